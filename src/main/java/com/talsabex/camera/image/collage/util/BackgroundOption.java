package com.talsabex.camera.image.collage.util;

/** One choice in a colour or background list (a collage background, a hair or lip colour). */
public abstract class BackgroundOption {
}
