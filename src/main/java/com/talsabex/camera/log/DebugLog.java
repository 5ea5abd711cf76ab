package com.talsabex.camera.log;

/** The same log as Logger, under the name the preview uses. */
public class DebugLog extends Logger {
}
