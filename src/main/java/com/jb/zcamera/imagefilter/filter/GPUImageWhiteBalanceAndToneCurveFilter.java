/*
 * Combines an inherited tone curve with a white balance held in an inner filter, which the
 * temperature and tint setters write to.
 */
package com.jb.zcamera.imagefilter.filter;

/** Renderer stand-in: white balance followed by a tone curve. */
public class GPUImageWhiteBalanceAndToneCurveFilter extends GPUImageToneCurveFilter {

    /**
     * This class is not itself a GPUImageWhiteBalanceFilter, so callers that test for that type
     * must test for this class separately.
     */
    private final GPUImageWhiteBalanceFilter whiteBalance = new GPUImageWhiteBalanceFilter();

    public void setTemperature(float temperature) {
        whiteBalance.setTemperature(temperature);
    }

    public void setTint(float tint) {
        whiteBalance.setTint(tint);
    }

    public GPUImageWhiteBalanceFilter getWhiteBalance() {
        return whiteBalance;
    }
}
