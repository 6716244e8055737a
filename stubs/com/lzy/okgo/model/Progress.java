// Part of the stand-in HTTP client (see com.lzy.okgo.OkGo): download progress, fraction from 0 to 1.
package com.lzy.okgo.model;

/**
 * Holds only the fraction, unlike OkGo's Progress, which also tracks sizes and speed.
 */
public class Progress {

    public final float fraction;

    public Progress(float fraction) {
        this.fraction = fraction;
    }
}
