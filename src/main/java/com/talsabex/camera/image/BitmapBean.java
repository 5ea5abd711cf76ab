/*
 * Holds one gallery entry's media fields plus a private ad kind, and flattens to a Parcel so
 * entries can travel in intents and bundles. The ad kind is written only through the setIs methods
 * and read through the is methods.
 */
package com.talsabex.camera.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media item (photo, GIF, video) of a list, or an ad page placed among them.
 */
public class BitmapBean implements Parcelable {

    /**
     * adType holds one of these codes. AD_NONE marks a real media item, and every other value
     * marks an ad page.
     */
    private static final int AD_NONE = 0, AD_FACEBOOK = 1, AD_ADMOB = 2, AD_NATIVE_CONTENT = 3,
            AD_NATIVE_APP_INSTALL = 4;

    /** MediaStore row id (0 when the item has none). */
    public long mId;
    public int mType;
    public String mPath;
    public Uri mUri;
    public int mDegree;
    /** False once the item failed to load. */
    public boolean mIsAble = true;
    /** Pixel size, 0 while unknown. */
    public int mWidth;
    public int mHeight;
    /** Date taken, in milliseconds. */
    public long mDate;

    private int adType = AD_NONE;

    public BitmapBean() {
    }

    public boolean isAd() {
        return adType != AD_NONE;
    }

    public boolean isFaceBookAd() {
        return adType == AD_FACEBOOK;
    }

    public boolean isAdmobAd() {
        return adType == AD_ADMOB;
    }

    public boolean isNativeContentAd() {
        return adType == AD_NATIVE_CONTENT;
    }

    public boolean isNativeAppInstallAd() {
        return adType == AD_NATIVE_APP_INSTALL;
    }

    public void setIsFaceBookAd() {
        adType = AD_FACEBOOK;
    }

    public void setIsAdmobAd() {
        adType = AD_ADMOB;
    }

    public void setIsNativeContentAd() {
        adType = AD_NATIVE_CONTENT;
    }

    public void setIsNativeAppInstallAd() {
        adType = AD_NATIVE_APP_INSTALL;
    }

    /** Two beans are the same item when they have the same uri, or without uris the same path. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapBean)) {
            return false;
        }
        BitmapBean other = (BitmapBean) o;
        // If either bean has a uri, only the uris are compared, so a bean with a uri never equals
        // one without. For example, two beans with the same path, one of them holding a uri, are
        // different.
        if (mUri != null || other.mUri != null) {
            return mUri != null && mUri.equals(other.mUri);
        }
        // Without uris, beans match on path and ad kind, and a null path never matches.
        return mPath != null && mPath.equals(other.mPath) && adType == other.adType;
    }

    @Override
    public int hashCode() {
        // Hashes the uri first, then the path, then the ad code, in the same order of precedence
        // as equals.
        return mUri != null ? mUri.hashCode() : mPath != null ? mPath.hashCode() : adType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, field for field; a
        // new field has to go in at the same spot in both.
        dest.writeLong(mId);
        dest.writeInt(mType);
        dest.writeString(mPath);
        dest.writeParcelable(mUri, flags);
        dest.writeInt(mDegree);
        dest.writeInt(mIsAble ? 1 : 0);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeLong(mDate);
        dest.writeInt(adType);
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            BitmapBean bean = new BitmapBean();
            bean.mId = in.readLong();
            bean.mType = in.readInt();
            bean.mPath = in.readString();
            bean.mUri = in.readParcelable(Uri.class.getClassLoader());
            bean.mDegree = in.readInt();
            // The boolean travels as an int, and any non-zero value is read as true.
            bean.mIsAble = in.readInt() != 0;
            bean.mWidth = in.readInt();
            bean.mHeight = in.readInt();
            bean.mDate = in.readLong();
            bean.adType = in.readInt();
            return bean;
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };
}
