package com.dalnotia.golfshotlibrary.aerialimagery;

import android.graphics.Bitmap;

/**
 * Pixel work for the "focus view" of a hole image, done in place on a mutable bitmap:
 * focusViewEqualize spreads the brightness over the full range, and focusViewBlur blurs
 * everything away from the hole's center line, so the hole stands out.
 */
public class AerialRawImage {

    /**
     * Half width, in meters, of the sharp corridor along the center line.
     */
    private static final double FOCUS_HALF_WIDTH_METERS = 40.0;

    /**
     * Distance, in meters, over which the corridor fades into the blurred surroundings.
     */
    private static final double FOCUS_FADE_METERS = 30.0;

    /**
     * Blur radius, in meters, of the surroundings.
     */
    private static final double BLUR_RADIUS_METERS = 4.0;

    /**
     * Histogram equalization of the brightness. Each pixel's channels are scaled by the same
     * factor, so its hue stays.
     */
    public static void focusViewEqualize( Bitmap bitmap ) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] histogram = new int[256];
        for ( int i = 0; i < pixels.length; i++ ) {
            histogram[luminance(pixels[i])]++;
        }

        // The lowest brightness present maps to 0 and the highest to 255.
        int cdfMin = 0;
        for ( int i = 0; i < 256; i++ ) {
            if ( histogram[i] > 0 ) {
                cdfMin = histogram[i];
                break;
            }
        }
        int total = pixels.length;
        int[] lut = new int[256];
        long cumulative = 0;
        for ( int i = 0; i < 256; i++ ) {
            cumulative += histogram[i];
            if ( total == cdfMin ) {
                // One brightness only: nothing to spread.
                lut[i] = i;
            } else {
                lut[i] = (int) Math.max(0, Math.round((cumulative - cdfMin) * 255.0 / (total - cdfMin)));
            }
        }

        for ( int i = 0; i < pixels.length; i++ ) {
            int p = pixels[i];
            int y = luminance(p);
            if ( y == 0 ) {
                pixels[i] = 0xFF000000 | (lut[0] << 16) | (lut[0] << 8) | lut[0];
            } else {
                double scale = lut[y] / (double) y;
                int r = clamp((int) Math.round(((p >> 16) & 0xFF) * scale));
                int g = clamp((int) Math.round(((p >> 8) & 0xFF) * scale));
                int b = clamp((int) Math.round((p & 0xFF) * scale));
                pixels[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Blurs the image except along the path through points (image pixels, tee to green).
     * Pixels within FOCUS_HALF_WIDTH_METERS of the path stay sharp; farther out they fade into
     * the blurred image over FOCUS_FADE_METERS.
     */
    public static void focusViewBlur( Bitmap bitmap, PointD[] points, double metersPerPixel ) {
        if ( points.length == 0 ) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Two box blurs in a row come close to a gaussian blur.
        int radius = Math.max(1, (int) Math.round(BLUR_RADIUS_METERS / metersPerPixel));
        int[] blurred = new int[pixels.length];
        int[] temp = new int[pixels.length];
        boxBlur(pixels, temp, width, height, radius, true);
        boxBlur(temp, blurred, width, height, radius, false);
        boxBlur(blurred, temp, width, height, radius, true);
        boxBlur(temp, blurred, width, height, radius, false);

        double halfWidth = FOCUS_HALF_WIDTH_METERS / metersPerPixel;
        double fade = FOCUS_FADE_METERS / metersPerPixel;

        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                double d = distanceToPath(x, y, points);
                if ( d <= halfWidth ) {
                    continue;
                }
                double w = Math.min(1.0, (d - halfWidth) / fade);
                int i = y * width + x;
                pixels[i] = mix(pixels[i], blurred[i], w);
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    static int luminance( int p ) {
        return (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
    }

    static int clamp( int value ) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    static int mix( int p1, int p2, double w ) {
        int r = (int) Math.round(((p1 >> 16) & 0xFF) * (1 - w) + ((p2 >> 16) & 0xFF) * w);
        int g = (int) Math.round(((p1 >> 8) & 0xFF) * (1 - w) + ((p2 >> 8) & 0xFF) * w);
        int b = (int) Math.round((p1 & 0xFF) * (1 - w) + (p2 & 0xFF) * w);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Shortest distance, in pixels, from (x, y) to the polyline through points.
     */
    static double distanceToPath( double x, double y, PointD[] points ) {
        double best = Math.hypot(x - points[0].x, y - points[0].y);
        for ( int i = 1; i < points.length; i++ ) {
            PointD a = points[i - 1];
            PointD b = points[i];
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double lengthSquared = dx * dx + dy * dy;
            double t = 0;
            if ( lengthSquared > 0 ) {
                t = Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
            }
            double d = Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
            if ( d < best ) {
                best = d;
            }
        }
        return best;
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns; the window is cut at the edges.
     */
    static void boxBlur( int[] src, int[] dst, int width, int height, int radius, boolean horizontal ) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;

        for ( int line = 0; line < lines; line++ ) {
            int start = horizontal ? line * width : line;
            int sumR = 0, sumG = 0, sumB = 0, count = 0;

            // The window of position 0 covers 0..radius.
            for ( int k = 0; k <= radius && k < length; k++ ) {
                int p = src[start + k * step];
                sumR += (p >> 16) & 0xFF;
                sumG += (p >> 8) & 0xFF;
                sumB += p & 0xFF;
                count++;
            }

            for ( int k = 0; k < length; k++ ) {
                dst[start + k * step] = 0xFF000000 | ((sumR / count) << 16) | ((sumG / count) << 8) | (sumB / count);

                int leaving = k - radius;
                if ( leaving >= 0 ) {
                    int p = src[start + leaving * step];
                    sumR -= (p >> 16) & 0xFF;
                    sumG -= (p >> 8) & 0xFF;
                    sumB -= p & 0xFF;
                    count--;
                }
                int entering = k + radius + 1;
                if ( entering < length ) {
                    int p = src[start + entering * step];
                    sumR += (p >> 16) & 0xFF;
                    sumG += (p >> 8) & 0xFF;
                    sumB += p & 0xFF;
                    count++;
                }
            }
        }
    }

}
