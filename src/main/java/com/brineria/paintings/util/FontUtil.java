/*
 * Gives the screens one shared typeface and text colour. The typeface is read from the font asset
 * on the first request and cached in a static field, so later calls ignore their context.
 */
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

	/**
	 * Static, so once loaded it lasts for the life of the process.
	 */
	private static Typeface typeface;

	/**
	 * Loaded from the asset once, then shared by every screen and flashcard page.
	 */
	public static Typeface getTypeFace(Context context) {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
		return typeface;
	}

	public static int getTextColor() {
		return TEXT_COLOR;
	}
}
