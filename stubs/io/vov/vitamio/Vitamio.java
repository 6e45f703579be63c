// Stand-in for Vitamio's io.vov.vitamio.Vitamio: no native decoders to unpack, so initialisation always succeeds.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean initialize(Context ctx) {
		return true;
	}
}
