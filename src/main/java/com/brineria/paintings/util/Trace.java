/*
 * Forwards debug messages to Log.d only when BuildConfig.DEBUG is true, and drops them otherwise.
 */
package com.brineria.paintings.util;

import android.util.Log;

import com.brineria.paintings.BuildConfig;

/**
 * Debug logging that is silent in release builds.
 */
public class Trace {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}
}
