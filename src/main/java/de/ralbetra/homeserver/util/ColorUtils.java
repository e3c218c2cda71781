package de.ralbetra.homeserver.util;

import android.graphics.Color;

/**
 * Utility class for color calculations.
 */
public abstract class ColorUtils {
    // modes for setRgbwComponent:
    public enum ModeRGBW {
        WHITE,
        RED,
        GREEN,
        BLUE
    }

    // modes for setHsbComponent:
    public enum ModeHSB {
        BRIGHTNESS,
        SATURATION
    }

    // modes for setHsbwComponent:
    public enum ModeHSBW {
        BRIGHTNESS_IGNORE_WHITE,
        SATURATION_IGNORE_WHITE
    }

    // modes for setHslComponent:
    public enum ModeHSL {
        BRIGHTNESS_HSL,
        SATURATION_HSL
    }

    // modes for setHslwComponent:
    public enum ModeHSLW {
        BRIGHTNESS_IGNORE_WHITE_HSL,
        SATURATION_IGNORE_WHITE_HSL
    }

    /**
     * Utility function to extract the HSL components from an RGB color.
     */
    private static float[] getHslComponents(final int color) {
        return rgbToHsl(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Utility function to extract the HSV components from an RGB color.
     */
    private static float[] getHsvComponents(final int color) {
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        final float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        return hsv;
    }

    /**
     * Return the brightness of a color in percent (with an intermediate conversion to HSB).
     */
    public static float getBrightnessPercent(final int color) {
        return getHsvComponents(color)[2] * 100;
    }

    /**
     * Return the lightness of a color in percent (with an intermediate conversion to HSL).
     */
    public static float getLightnessPercent(final int color) {
        return getHslComponents(color)[2];
    }

    /**
     * Return the saturation of a color in percent (with an intermediate conversion to HSB).
     */
    public static float getSaturationPercent(final int color) {
        return getHsvComponents(color)[1] * 100;
    }

    // scales a percent channel value (0-100) up to 0-255
    public static float getRedChannelScaled(final int color) {
        // The packed value holds percent channels (0-100) in each byte; the top byte is the red
        // channel, then green, blue and white. Example: a byte of 50 scales to 127.5.
        return ((color >> 16) & 0xff) * 255f / 100f;
    }

    public static float getGreenChannelScaled(final int color) {
        return ((color >> 8) & 0xff) * 255f / 100f;
    }

    public static float getBlueChannelScaled(final int color) {
        return (color & 0xff) * 255f / 100f;
    }

    public static float getAlphaChannelScaled(final int color) {
        return ((color >> 24) & 0xff) * 255f / 100f;
    }

    /**
     * In non-RGBW mode this returns the raw byte at bits 8-15; in RGBW mode the green percent sits
     * in the blue byte of the folded RGB result, so blue is read and rescaled to 0-100.
     */
    public static int getGreenValue(final int color, final boolean rgbwMode) {
        if (!rgbwMode) {
            return (color >> 8) & 0xff;
        } else {
            return (int) ((float) Color.blue(extractRgbFromRgbw(color)) * 100f / 255f);
        }
    }

    public static int getBrightnessValue(final int color, final boolean rgbwMode) {
        final int rgbColor;
        if (rgbwMode) {
            rgbColor = extractRgbFromRgbw(color);
        } else {
            // The top three bytes hold red, green and blue percents, so the getters named alpha,
            // red and green supply the r, g and b arguments here.
            rgbColor = Color.rgb((int) getAlphaChannelScaled(color), (int) getRedChannelScaled(color), (int) getGreenChannelScaled(color));
        }
        final float[] hsbValues = new float[3];
        Color.colorToHSV(rgbColor, hsbValues);
        return (int) (100f * hsbValues[2]); // hsbValues[2] = b
    }

    public static int getLightnessValue(final int color, final boolean rgbwMode) {
        final int r;
        final int g;
        final int b;

        if (rgbwMode) {
            // fold white (daylight) component into RGB
            final int rgb = extractRgbFromRgbw(color);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);
        } else {
            r = (int) getAlphaChannelScaled(color);
            g = (int) getRedChannelScaled(color);
            b = (int) getGreenChannelScaled(color);
        }

        final float[] hslValues = rgbToHsl(r, g, b);

        return (int) hslValues[2]; // hslValues[2] = l
    }

    /**
     * In RGBW mode red is read from the green byte of the folded RGB color, matching the byte
     * shift used by the channel getters.
     */
    public static int getRedValue(final int color, final boolean rgbwMode) {
        if (!rgbwMode) {
            return (color >> 16) & 0xff;
        } else {
            return (int) ((float) Color.green(extractRgbFromRgbw(color)) * 100f / 255f);
        }
    }

    /**
     * In RGBW mode this returns the red percent of the folded color, because the top byte holds
     * red.
     */
    public static int getAlphaValue(final int color, final boolean rgbwMode) {
        if (!rgbwMode) {
            return (color >> 24) & 0xff;
        } else {
            return (int) ((float) Color.red(extractRgbFromRgbw(color)) * 100f / 255f);
        }
    }

    public static int getSaturationValue(final int color, final boolean rgbwMode) {
        final int rgbColor;
        if (rgbwMode) {
            rgbColor = extractRgbFromRgbw(color);
        } else {
            rgbColor = Color.rgb((int) getAlphaChannelScaled(color), (int) getRedChannelScaled(color), (int) getGreenChannelScaled(color));
        }
        final float[] hsbValues = new float[3];
        Color.colorToHSV(rgbColor, hsbValues);
        return (int) (100f * hsbValues[1]); // hsbValues[1] = s
    }

    public static int getSaturationHslValue(final int color, final boolean rgbwMode) {
        final int r;
        final int g;
        final int b;

        if (rgbwMode) {
            // fold white (daylight) component into RGB
            final int rgb = extractRgbFromRgbw(color);
            r = Color.red(rgb);
            g = Color.green(rgb);
            b = Color.blue(rgb);
        } else {
            r = (int) getAlphaChannelScaled(color);
            g = (int) getRedChannelScaled(color);
            b = (int) getGreenChannelScaled(color);
        }

        final float[] hslValues = rgbToHsl(r, g, b);

        return (int) hslValues[1]; // hslValues[1] = s
    }

    public static int getBlueComponent(final int color) {
        return color & 0xff;
    }

    public static int getBlueComponentRaw(final int color) {
        return color & 0xff;
    }

    public static int withMaxBrightness(final int color) {
        final float[] hsbValues = getHsvComponents(color);
        hsbValues[2] = 1; // b

        return Color.HSVToColor(hsbValues);
    }

    public static int withMaxLightness(final int color) {
        final float[] hslValues = getHslComponents(color);
        // Only the local array changes; the literal 100 passed below is what takes effect.
        hslValues[2] = 100; // l

        // Any alpha other than 100 makes hslToColor return an opaque Color.rgb value with channels
        // 0-255.
        return hslToColor(hslValues[0], hslValues[1], 100, 255);
    }

    public static int withMaxSaturation(final int color) {
        final float[] hsbValues = getHsvComponents(color);
        hsbValues[1] = 1; // s
        return Color.HSVToColor(hsbValues);
    }

    public static int withMaxSaturationHsl(final int color) {
        final float[] hslValues = getHslComponents(color);
        hslValues[1] = 100; // s

        return hslToColor(hslValues[0], 100, hslValues[2], 255);
    }

    public static int withHalfBrightness(final int color) {
        final float[] hsbValues = getHsvComponents(color);
        hsbValues[2] = 0.5f; // b
        return Color.HSVToColor(hsbValues);
    }

    public static int withHalfLightness(final int color) {
        final float[] hslValues = getHslComponents(color);
        hslValues[2] = 50; // l
        return hslToColor(hslValues[0], hslValues[1], 50, 255);
    }

    public static int withHalfSaturation(final int color) {
        final float[] hsbValues = getHsvComponents(color);
        hsbValues[1] = 0.5f; // s
        return Color.HSVToColor(hsbValues);
    }

    public static int withHalfSaturationHsl(final int color) {
        final float[] hslValues = getHslComponents(color);
        hslValues[1] = 50; // s
        return hslToColor(hslValues[0], 50, hslValues[2], 255);
    }

    public static int withMinBrightness(final int color) {
        final float[] hsbValues = getHsvComponents(color);
        hsbValues[2] = 0; // b
        return Color.HSVToColor(hsbValues);
    }

    public static int withMinLightness(final int color) {
        final float[] hslValues = getHslComponents(color);
        hslValues[2] = 0; // l
        return hslToColor(hslValues[0], hslValues[1], 0, 255);
    }

    public static int withMinSaturation(final int color) {
        final float[] hsbValues = getHsvComponents(color);
        hsbValues[1] = 0; // s
        return Color.HSVToColor(hsbValues);
    }

    public static int withMinSaturationHsl(final int color) {
        final float[] hslValues = getHslComponents(color);
        hslValues[1] = 0; // s
        return hslToColor(hslValues[0], 0, hslValues[2], 255);
    }

    public static int passValueWhite(final ModeRGBW mode, final int color, final int value) {
        return value;
    }

    public static int passValueRed(final ModeRGBW mode, final int color, final int value) {
        return value;
    }

    public static int passValueGreen(final ModeRGBW mode, final int color, final int value) {
        return value;
    }

    public static int getRawColor(final int color) {
        return color;
    }

    public static int getRawColorCopy(final int color) {
        return color;
    }

    public static int getRawColorAlt(final int color) {
        return color;
    }

    /**
     * Takes and returns the percent-packed RGBW form. The white byte is scaled up and back down,
     * so truncation can shift it by one, e.g. 33 becomes 84 and then 32.
     */
    public static int setHsbComponent(final ModeHSB mode, final int color, final int value) {
        // channels are stored as percent values and scaled up to 0-255 for the HSB conversion
        final int r = (int) getAlphaChannelScaled(color);
        final int g = (int) getRedChannelScaled(color);
        final int b = (int) getGreenChannelScaled(color);
        final int w = (int) getBlueChannelScaled(color);

        final int rgb = Color.rgb(r, g, b);
        final float[] hsbValues = new float[3];
        Color.colorToHSV(rgb, hsbValues);

        switch (mode) {
            case BRIGHTNESS:
                // value is a percent, 0-100; HSV brightness and saturation use 0-1.
                hsbValues[2] = (float) value / 100f;
                break;

            case SATURATION:
                hsbValues[1] = (float) value / 100f;
                break;
        }
        final int resultColor = Color.HSVToColor(hsbValues);

        // pack the result back as percent values
        return (((int) ((float) Color.red(resultColor) * 100f / 255f)) << 24)
                + (((int) ((float) Color.green(resultColor) * 100f / 255f)) << 16)
                + (((int) ((float) Color.blue(resultColor) * 100f / 255f)) << 8)
                + (int) (w * 100f / 255f);
    }

    /**
     * Same as setHsbComponent, but the white byte is copied as-is instead of round-tripping
     * through 0-255, so it never drifts.
     */
    public static int setHsbwComponent(final ModeHSBW mode, final int color, final int value) {
        final int rgbColor = Color.rgb((int) getAlphaChannelScaled(color), (int) getRedChannelScaled(color), (int) getGreenChannelScaled(color));

        final float[] hsbValues = new float[3];
        Color.colorToHSV(rgbColor, hsbValues);

        switch (mode) {
            case BRIGHTNESS_IGNORE_WHITE:
                hsbValues[2] = (float) value / 100f;
                break;
            case SATURATION_IGNORE_WHITE:
                hsbValues[1] = (float) value / 100f;
                break;
        }
        final int resultColor = Color.HSVToColor(hsbValues);

        // pack the result back as percent values and keep the white channel unchanged
        return (((int) ((float) Color.red(resultColor) * 100f / 255f)) << 24)
                + (((int) ((float) Color.green(resultColor) * 100f / 255f)) << 16)
                + (((int) ((float) Color.blue(resultColor) * 100f / 255f)) << 8)
                + (color & 0xff);
    }

    public static int setHslComponent(final ModeHSL mode, final int color, final int value) {
        final int a = (int) getAlphaChannelScaled(color);
        final int r = (int) getRedChannelScaled(color);
        final int g = (int) getGreenChannelScaled(color);

        // rgbToHsl expects 0-255 inputs and returns saturation and lightness on 0-100, so value is
        // used without rescaling.
        final float[] hslValues = rgbToHsl(a, r, g);

        switch (mode) {
            case BRIGHTNESS_HSL:
                // don't change hue
                hslValues[2] = value;
                break;

            case SATURATION_HSL:
                // don't change hue
                hslValues[1] = value;
                break;
        }

        // Alpha 100 returns percent channels in the upper three bytes with the white byte zero.
        return hslToColor(hslValues[0], hslValues[1], hslValues[2], 100);
    }

    public static int setHslwComponent(final ModeHSLW mode, final int color, final int value) {
        final int a = (int) getAlphaChannelScaled(color);
        final int r = (int) getRedChannelScaled(color);
        final int g = (int) getGreenChannelScaled(color);

        final float[] hslValues = rgbToHsl(a, r, g);

        switch (mode) {
            case BRIGHTNESS_IGNORE_WHITE_HSL:
                // don't change hue
                hslValues[2] = value;
                break;

            case SATURATION_IGNORE_WHITE_HSL:
                // don't change hue
                hslValues[1] = value;
                break;
        }

        final int w = getBlueComponent(color);
        // The result's low byte is always zero, so adding w restores the white channel without a
        // carry.
        return hslToColor(hslValues[0], hslValues[1], hslValues[2], 100) + w;
    }

    /**
     * Converts hue, saturation and luminance values to a color value.
     *
     * @param hue
     * hue in degrees
     * @param saturation
     * saturation from 0 to 100
     * @param lightness
     * lightness from 0 to 100
     * @param alpha
     * scale of the channels; 100 packs percent values into the upper three bytes,
     * any other value builds an opaque color via Color.rgb
     * @return color as int value
     */
    private static int hslToColor(final float hue, float saturation, float lightness, int alpha) {
        // The modulo keeps hue in [0, 360) for positive input; a negative hue stays negative, and
        // hueToRgbChannel wraps it once.
        final float h = (hue % 360f) / 360f;
        final float ss = saturation / 100f;
        final float ll = lightness / 100f;

        float q;
        if (ll < 0.5) {
            q = ll * (1 + ss);
        } else {
            q = ll + ss - (ll * ss);
        }
        final float p = 2 * ll - q;

        // Clamping to 0 here, and to 1 when packing, keeps out-of-range saturation or lightness
        // from producing a negative or overflowing byte.
        float r = Math.max(0, hueToRgbChannel(p, q, h + (1.0f / 3.0f)));
        float g = Math.max(0, hueToRgbChannel(p, q, h));
        float b = Math.max(0, hueToRgbChannel(p, q, h - (1.0f / 3.0f)));
        if (alpha == 100) {
            // percent values packed into the upper three bytes
            return ((int) (Math.min(r, 1f) * alpha) << 24)
                    + ((int) (Math.min(g, 1f) * alpha) << 16)
                    + ((int) (Math.min(b, 1f) * alpha) << 8);
        } else {
            return Color.rgb((int) (Math.min(r, 1f) * alpha), (int) (Math.min(g, 1f) * alpha), (int) (Math.min(b, 1f) * alpha));
        }
    }

    /**
     * Calculates a specific rgb color channel value out of two known channel values.
     *
     * @return color channel value from 0 to 1
     */
    private static float hueToRgbChannel(float p, float q, float t) {
        // t is wrapped into [0, 1] once only; an offset more than one unit outside that range is
        // not fully wrapped.
        if (t < 0) t += 1;

        if (t > 1) t -= 1;

        if (t * 6.0f < 1) return p + (q - p) * 6 * t;
        if (t * 2.0f < 1) return q;
        if (t * 3.0f < 2) return p + (q - p) * 6 * (2.0f / 3.0f - t);
        return p;
    }

    public static int toRgbColor(final int color) {
        return Color.rgb((int) getAlphaChannelScaled(color), (int) getRedChannelScaled(color), (int) getGreenChannelScaled(color));
    }

    /**
     * Convert RGB color to HSL color.
     *
     * @return float array with [hue, saturation, lightness] values
     */
    private static float[] rgbToHsl(float r, float g, float b) {
        float rr = r / 255f;
        float gg = g / 255f;
        float bb = b / 255f;

        float min = Math.min(rr, Math.min(gg, bb));
        float max = Math.max(rr, Math.max(gg, bb));

        float h;
        if (max == min) {
            h = 0f;
        } else if (max == rr) {
            // Adding 360 before the modulo keeps the red-dominant hue positive. Example: r=255,
            // g=0, b=128 gives about -30, which becomes 330.
            h = (60f * (gg - bb) / (max - min) + 360f) % 360f;
        } else if (max == gg) {
            h = 60f * (bb - rr) / (max - min) + 120f;
        } else if (max == bb) {
            h = 60f * (rr - gg) / (max - min) + 240f;
        } else {
            h = 0f;
        }

        // Lightness is the midpoint of max and min, e.g. pure red gives (1 + 0) / 2 = 0.5.
        final float l = (max + min) / 2f;

        float s;
        if (max == min) {
            s = 0f;
        } else if (l <= 0.5f) {
            s = (max - min) / (max + min);
        } else {
            s = (max - min) / (2f - max - min);
        }

        // H is given on [0, 360], s and l on [0, 100]:
        return new float[]{h, s * 100, l * 100};
    }

    public static int setRgbwComponent(final ModeRGBW mode, final int color, final int value) {
        switch (mode) {
            case WHITE:
                // value must fit one byte, 0-255, and is not masked; a larger value carries into
                // the neighbouring channel.
                return (color & 0xffffff00) + value;
            case RED:
                // Shifting value into the top byte can make the int negative, which is valid for
                // the packed form.
                return (color & 0x00ffffff) + (value << 24);
            case GREEN:
                return (color & 0xff00ffff) + (value << 16);
            case BLUE:
                return (color & 0xffff00ff) + (value << 8);
        }
        // Unreachable for a non-null mode; a null mode throws NullPointerException at the switch
        // before this line.
        return 0;
    }

    /**
     * Adds the white (daylight) channel to the RGB channels and scales them down
     * proportionally if one of them would exceed 255.
     */
    public static int extractRgbFromRgbw(int color) {
        float r = getAlphaChannelScaled(color);
        float g = getRedChannelScaled(color);
        float b = getGreenChannelScaled(color);
        float w = getBlueChannelScaled(color);

        float targetMax = 255f;
        float rr = r;
        float gg = g;
        float bb = b;
        rr += w;
        gg += w;
        bb += w;
        // check whether adding white overflows a channel
        float overflow = 0;
        // The later checks compare against targetMax + overflow, so overflow only grows when a
        // channel exceeds the previous worst one; the exact maximum is recomputed below anyway.
        if (rr > targetMax) {
            overflow = rr - targetMax;
        }
        if (gg > targetMax + overflow) {
            overflow = gg - targetMax;
        }
        if (bb > targetMax + overflow) {
            overflow = bb - targetMax;
        }
        if (overflow > 0) {
            // normalize RGB: use RGB ratio and contract to cut the brightness overflow
            float rgbMax = (rr > gg) ? rr : gg;
            rgbMax = (bb > rgbMax) ? bb : rgbMax;
            overflow = rgbMax - targetMax;
            // Each channel is reduced by the same fraction, overflow / rgbMax, so the largest
            // drops to about 255 and the RGB ratios hold. Example: rr=300, gg=150 gives a fraction
            // of 0.15, so 300 becomes 255 and 150 becomes 128.
            rr -= (int) (overflow / rgbMax * rr);
            gg -= (int) (overflow / rgbMax * gg);
            bb -= (int) (overflow / rgbMax * bb);
        }

        // Values are truncated to ints here and capped at 255, since the (int) casts on the
        // reductions above can leave the top channel one unit above 255.
        return Color.rgb(Math.min((int) rr, 255), Math.min((int) gg, 255), Math.min((int) bb, 255));
    }

    /**
     * Packs the four channel values into one int and converts it with extractRgbFromRgbw.
     */
    public static int makeColorWithoutWhite(final int alpha, final int r, final int g, final int b) {
        // The packed layout is red, green, blue, white from high byte to low, each a percent.
        // Despite the parameter names, alpha is treated as red and b as white.
        final int rgbw = (alpha << 24) + (r << 16) + (g << 8) + b;
        return extractRgbFromRgbw(rgbw);
    }
}
