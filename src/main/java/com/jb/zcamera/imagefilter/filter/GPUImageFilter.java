package com.jb.zcamera.imagefilter.filter;

/**
 * Renderer stand-in: a filter keeps its parameters for a GL renderer that is not there; the
 * image passes through unchanged.
 */
public class GPUImageFilter {
}
