package com.talsabex.camera.ad;

/** Options of one ad request; the app asks with the defaults. */
public class AdRequestConfig {
}
