package com.jiubang.commerce.ad.bean;

/** Stand-in for the ad SDK's offline ad entry (an app offer); none is ever served here. */
public class AdInfoBean {

    private final String icon, name, remdMsg, banner, downloadCountStr;

    public AdInfoBean(String icon, String name, String remdMsg, String banner, String downloadCountStr) {
        this.icon = icon;
        this.name = name;
        this.remdMsg = remdMsg;
        this.banner = banner;
        this.downloadCountStr = downloadCountStr;
    }

    public String getIcon() { return icon; }
    public String getName() { return name; }
    public String getRemdMsg() { return remdMsg; }
    public String getBanner() { return banner; }
    public String getDownloadCountStr() { return downloadCountStr; }
}
