package com.talsabex.camera.utils;

/** The same short messages as ToastHelper, under the name the beauty tools use. */
public class TipHelper extends ToastHelper {
}
