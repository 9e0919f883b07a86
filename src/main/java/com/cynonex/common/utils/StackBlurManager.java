package com.cynonex.common.utils;

import android.graphics.Bitmap;

/**
 * Stack blur: every pixel becomes the mean of its neighbours within radius, weighted by
 * radius + 1 - distance (a triangle), run across the rows then down the columns.
 */
public class StackBlurManager {
    private final Bitmap mImage;

    public StackBlurManager(Bitmap image) {
        mImage = image;
    }

    /** 返回模糊后的新图, 原图不变 */
    public Bitmap process(int radius) {
        int w = mImage.getWidth();
        int h = mImage.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        mImage.getPixels(pix, 0, w, 0, 0, w, h);
        // The first pass blurs the rows of pix into tmp. The second swaps width with height and
        // the strides to blur the columns of tmp back into pix.
        blur(pix, tmp, w, h, 1, w, radius);
        blur(tmp, pix, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** len pixels per line, step apart; lines lineStep apart */
    private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, sum = 0;
                for (int k = -r; k <= r; k++) {
                    // Neighbours past either end of a line clamp to the edge pixel, so edge
                    // colours count more than once.
                    int c = in[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    // With r = 2 the weights are 1,2,3,2,1, summing to 9. With r = 0 the weight is
                    // 1 and each pixel is copied.
                    int wt = r + 1 - Math.abs(k);
                    a += (c >>> 24) * wt;
                    red += ((c >> 16) & 0xff) * wt;
                    g += ((c >> 8) & 0xff) * wt;
                    b += (c & 0xff) * wt;
                    sum += wt;
                }
                // Integer division truncates, so every channel stays within 0..255.
                out[base + i * step] = (a / sum) << 24 | (red / sum) << 16 | (g / sum) << 8 | (b / sum);
            }
        }
    }
}
