package com.talsabex.camera.log;

/** The same log as Logger, under the name the community screens use. */
public class LogUtils extends Logger {
}
