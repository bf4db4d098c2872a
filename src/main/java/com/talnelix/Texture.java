/*
 * Holds an image's width, height, raw pixel bytes and Bitmap.Config, and turns that config into
 * one of the integer format codes declared here.
 */
package com.talnelix;

import android.graphics.Bitmap;

public class Texture {

    public static final int FORMAT_RGB = 1;
    public static final int FORMAT_RGB565 = 2;
    public static final int FORMAT_RGBA4444 = 3;
    public static final int FORMAT_RGBA8888 = 4;
    private int width;
    private int height;
    private byte[] data;
    private Bitmap.Config config;

    public Texture(final int width, final int height, final Bitmap.Config config, final byte[] data) {
        super();
        this.width = width;
        this.height = height;
        this.config = config;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Maps ARGB_4444, ARGB_8888 and RGB_565 to their codes; any other config, such as ALPHA_8,
     * falls through to -1, and FORMAT_RGB is never returned.
     */
    public int getFormat() {
        switch (config) {
            case ARGB_4444:
                return FORMAT_RGBA4444;
            case ARGB_8888:
                return FORMAT_RGBA8888;
            case RGB_565:
                return FORMAT_RGB565;
        }
        return -1;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
