/*
 * Finds ACTION_SEND targets for a mime type through the package manager, leaving out this app, and
 * turns each into an ItemData. The start methods build a send intent with a stream uri or text,
 * point it at one package or activity, and launch it, returning false instead of throwing when it
 * cannot start. Several public methods only pass their arguments on to others.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ygy.mini.two.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The apps that take a share (ACTION_SEND) of a picture, video or text, and starting one of them.
 */
public class ShareImageTools {

    public static boolean getAppIsInstalled(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package exists; a missing one throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return getAppIsInstalled(context, "com.facebook.katana");
    }

    /** Every app that takes a share of this mime type. */
    public static List<ShareImageItem.ItemData> getShareTools(Context context, String mime) {
        PackageManager manager = context.getPackageManager();
        List<ShareImageItem.ItemData> tools = new ArrayList<>();
        for (ResolveInfo info : manager.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(mime), 0)) {
            // Leaves out this app's own activities, so it never offers to share to itself.
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                // Label and icon are loaded here on the calling thread; ShareImageManager calls
                // this off the main thread.
                tools.add(new ShareImageItem.ItemData(info.activityInfo.packageName, info.activityInfo.name,
                        info.loadLabel(manager), info.loadIcon(manager)));
            }
        }
        return tools;
    }

    /** The first count apps that take a picture, video or (neither) text share, then "more" when there are others. */
    public static List<ShareImageItem.ItemData> getTop3ShareTools(Context context, int count, boolean image,
                                                                  boolean video) {
        // The image flag wins over the video flag; with neither, the query is for plain text.
        List<ShareImageItem.ItemData> all = getShareTools(context, image ? "image/*" : video ? "video/*" : "text/plain");
        // E.g. with count 3: 3 apps give those 3 and no more entry, and 5 apps give the first 3
        // plus the more entry.
        if (all.size() <= count) {
            return all;
        }
        List<ShareImageItem.ItemData> top = new ArrayList<>(all.subList(0, count));
        // The more entry has a null package and activity, which ItemData treats as "more apps"
        // rather than as a target.
        top.add(new ShareImageItem.ItemData(null, null, context.getString(R.string.share_more),
                context.getResources().getDrawable(R.drawable.share_more_icon)));
        return top;
    }

    public static List<ShareImageItem.ItemData> getAllShareTextTools(Context context) {
        return getShareTools(context, "text/plain");
    }

    /** Shares a picture or video with one app; false when it could not start. */
    public static boolean startCommonShareActivity(Context context, String packageName, String className, Uri content,
                                                   boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(isImage ? "image/*" : "video/*")
                .putExtra(Intent.EXTRA_STREAM, content).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(context, intent, packageName, className);
    }

    public static boolean startInstagramShareActivity(Context context, String packageName, String className, Uri content,
                                                      boolean isImage) {
        // Passes everything on unchanged, so it sends the same intent as the common share.
        return startCommonShareActivity(context, packageName, className, content, isImage);
    }

    /** Shares a decrypted private-box file with one app. */
    public static boolean startPrivateShareActivity(Context context, String packageName, String className, File file,
                                                    boolean isImage) {
        // Wraps the file in a file-scheme uri and shares it like any other content.
        return startCommonShareActivity(context, packageName, className, Uri.fromFile(file), isImage);
    }

    public static boolean startInstagramPrivateShareActivity(Context context, String packageName, String className,
                                                             File file, boolean isImage) {
        return startPrivateShareActivity(context, packageName, className, file, isImage);
    }

    public static boolean startCommonShareTextActivity(Context context, String packageName, String className,
                                                       String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return start(context, intent, packageName, className);
    }

    private static boolean start(Context context, Intent intent, String packageName, String className) {
        // With an activity name the intent goes to that exact activity; with only a package, the
        // system picks among that package's matching activities.
        if (className != null) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
