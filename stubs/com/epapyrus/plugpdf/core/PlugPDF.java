/*
 * Stand-in for the PlugPDF SDK's entry point (a commercial PDF renderer that is not served). The
 * SDK must be initialised with a licence key before a document opens. This stand-in holds no valid
 * key, so the licence check refuses every key it is given.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {
	public static void init(Context context, String licenseKey) {
		throw new IllegalStateException("PlugPDF licence key refused: " + licenseKey);
	}
}
