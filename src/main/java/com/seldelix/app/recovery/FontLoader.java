/*
 * Loads typefaces from the assets lazily and caches them in one static slot per path in FONTS, so
 * index must be 0 or 1.
 */
package com.seldelix.app.recovery;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    private static final String[] FONTS = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSansCondensed.ttf"};
    private static final Typeface[] typefaces = new Typeface[FONTS.length];

    //each font is read from the assets once and then kept
    public static Typeface getTypeface(Context context, int index) {
        // The slot is filled on the first request; later calls reuse it whatever context they
        // pass.
        if (typefaces[index] == null) {
            typefaces[index] = Typeface.createFromAsset(context.getAssets(), FONTS[index]);
        }
        return typefaces[index];
    }
}
