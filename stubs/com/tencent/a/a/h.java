// Stand-in for obfuscated Tencent SDK class com.tencent.a.a.h: accepts the day directories ("yyyy-MM-dd") of a log tracer.
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;

class h implements FileFilter {
	public boolean accept(File file) {
		return file.isDirectory() && g.a(file) != -1L;
	}
}
