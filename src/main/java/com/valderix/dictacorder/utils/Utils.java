package com.valderix.dictacorder.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class Utils {

    /**
     * Replaces the Typeface static field named fieldName (SERIF, MONOSPACE or SANS_SERIF) by the
     * typeface made from the asset, so every view that names that family uses the asset font.
     * Failures are only logged and the system font stays.
     */
    public static void overrideFont(Context context, String fieldName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
