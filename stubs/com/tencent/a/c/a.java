// Stand-in for obfuscated Tencent SDK class com.tencent.a.c.a: file helpers (recursive delete).
package com.tencent.a.c;

import java.io.File;

public class a {
	public static void a(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				a(child);
			}
		}
		file.delete();
	}
}
