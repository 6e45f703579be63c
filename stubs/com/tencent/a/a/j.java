// Stand-in for obfuscated Tencent SDK class com.tencent.a.a.j: orders log files by their number, oldest first.
package com.tencent.a.a;

import java.io.File;
import java.util.Comparator;

class j implements Comparator<File> {
	j(g tracer) {
	}

	public int compare(File f1, File f2) {
		return g.f(f1) - g.f(f2);
	}
}
