// Stand-in for obfuscated Tencent SDK class com.tencent.a.a.i: accepts the numbered log files ("N" + extension) of a day.
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;

class i implements FileFilter {
	private final g a;

	i(g tracer) {
		a = tracer;
	}

	public boolean accept(File file) {
		return file.getName().endsWith(a.j()) && g.f(file) != -1;
	}
}
