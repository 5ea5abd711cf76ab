package com.talsabex.camera.extra.bean;

/** An extra pack as the local records and the detail screens hold it; the same as ExtraItem. */
public class ExtraBean extends ExtraItem {
}
