// Stand-in for the scalable video view library (not served): how the video fills the view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    /** Stretched to the view. */
    FIT_XY,
    /** Scaled to cover the view, centred and cut at the edges. */
    CENTER_CROP
}
