/*
 * Runs once when the application process starts, before any activity exists. It passes
 * Utils.overrideFont three pairs, each a default typeface name (SERIF, MONOSPACE, SANS_SERIF) and
 * a font file path, always with the application context.
 */
package com.valderix.dictacorder;

import android.app.Application;

import com.valderix.dictacorder.utils.Utils;

public class DictacorderApplication extends Application {

    private static final String FONT_COMFORTAA_PATH = "fonts/Comfortaa.ttf";
    private static final String FONT_GOTHAM_NARROW_BOOK_PATH = "fonts/GothamNarrowBook.otf";
    private static final String FONT_GOTHAM_NARROW_LIGHT_PATH = "fonts/GothamNarrowLight.otf";
    private static final String FONT_SERIF_NAME = "SERIF";
    private static final String FONT_MONOSPACE_NAME = "MONOSPACE";
    private static final String FONT_SANS_NAME = "SANS_SERIF";

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.overrideFont(getApplicationContext(), FONT_SERIF_NAME, FONT_COMFORTAA_PATH);
        Utils.overrideFont(getApplicationContext(), FONT_MONOSPACE_NAME, FONT_GOTHAM_NARROW_BOOK_PATH);
        Utils.overrideFont(getApplicationContext(), FONT_SANS_NAME, FONT_GOTHAM_NARROW_LIGHT_PATH);
    }
}
