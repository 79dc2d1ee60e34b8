package com.brineria.paintings.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The games' one typeface and text colour.
 */
public class FontUtil {
	private static final String FONT_ASSET = "fonts/DejaVuSerif.ttf";
	// Dark brown, readable on the layouts' cream background.
	private static final int TEXT_COLOR = 0xFF3E2723;

	public static Typeface getTypeFace(Context context) {
		return Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
	}

	public static int getTextColor() {
		return TEXT_COLOR;
	}
}
