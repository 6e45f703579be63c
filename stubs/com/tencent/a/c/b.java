// Stand-in for obfuscated Tencent SDK class com.tencent.a.c.b: date helpers.
package com.tencent.a.c;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class b {
	public static SimpleDateFormat a(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}
}
