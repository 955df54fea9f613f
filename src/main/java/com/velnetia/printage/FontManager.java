package com.velnetia.printage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Typefaces loaded once from the app's assets (fonts/...) and kept. The markAs... methods give a
 * TextView, or every TextView inside a ViewGroup, the icon font that draws the glyphs of the
 * string resources, or the default font back.
 */
public class FontManager {

    /** One icon font serves the N and 5N callers too. */
    static final String ICON_FONT = "fonts/icon.ttf";

    static HashMap<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    public static void markAsIconContainer(View v) {
        markAsContainer(v, getTypeface(v.getContext(), ICON_FONT));
    }

    public static void markAsIconContainerN(View v) {
        markAsContainer(v, getTypeface(v.getContext(), ICON_FONT));
    }

    public static void markAsIconContainer5N(View v) {
        markAsContainer(v, getTypeface(v.getContext(), ICON_FONT));
    }

    public static void markAsDefaultFontContainer(View v) {
        markAsContainer(v, Typeface.DEFAULT);
    }

    static void markAsContainer(View v, Typeface typeface) {
        if (v instanceof TextView) ((TextView) v).setTypeface(typeface);
        else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) markAsContainer(group.getChildAt(i), typeface);
        }
    }
}
