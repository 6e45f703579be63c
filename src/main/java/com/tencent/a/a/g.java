/*
 * Manages a tree of log files under a root directory, with one directory per day named by the
 * yyyy-MM-dd formatter, each holding numbered files such as "1" plus the extension. a() finds the
 * file to write for the current time: it creates the day directory, sorts the files and takes the
 * last one. It moves to the next number once that file passes the size limit, and deletes the
 * earliest files over the count limit. b() hands day directories older than the maximum age to
 * com.tencent.a.c.a.a. The constructor overwrites each setting's default with its arguments.
 */
package com.tencent.a.a;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class g
{
  private static FileFilter b_3 = new h();
  private static SimpleDateFormat a_3 = com.tencent.a.c.b.a("yyyy-MM-dd");
  private int i = 10;
  private Comparator<? super File> m = new j(this);
  private int f = 4096;
  private String j = ".log";
  private long g = 10000L;
  private FileFilter l = new i(this);
  private long k = 9223372036854775807L;
  private int e = 2147483647;
  private int d = 2147483647;
  private String c = "Tracer.File";
  private File h;
  
  public g(File dir, int maxFileCount, int maxFileSize, int bufferSize, String tag, long flushInterval, int backupCount, String extension, long maxAge)
  {
    c(dir);
    b(maxFileCount);
    a(maxFileSize);
    c(bufferSize);
    a(tag);
    b(flushInterval);
    d(backupCount);
    b(extension);
    c(maxAge);
  }
  
  private File d(long time)
  {
    return e(a(time));
  }
  
  // Picks the newest log file of the day directory, rolls over to the next index
  // when it is too large, and deletes the oldest files beyond the count limit.
  private File e(File dir)
  {
    File[] files = b(dir);
    if ((files == null) || (files.length == 0))
    {
      // An empty or unlistable day directory starts at file "1" plus the extension; the file
      // itself is not created here.
      return new File(dir, "1" + j());
    }
    a(files);
    File file = files[(files.length - 1)];
    // This is negative when there are fewer files than the limit, so nothing is deleted.
    int deleteCount = files.length - e();
    if ((int)file.length() > d())
    {
      // Example: if the last file "3.log" is over the size limit, the result is "4.log", and one
      // more early file is deleted so the count stays within the limit.
      file = new File(dir, f(file) + 1 + j());
      deleteCount += 1;
    }
    for (int index = 0; index < deleteCount; index++) {
      // Deletes the first deleteCount entries, in the order set by comparator m.
      files[index].delete();
    }
    return file;
  }
  
  public static long a(File file)
  {
    try
    {
      // Returns the time parsed from the name, or -1 if the name doesn't parse.
      long time = a_3.parse(file.getName()).getTime();
      return time;
    }
    catch (Exception ex) {}
    return -1L;
  }
  
  public File a()
  {
    return d(System.currentTimeMillis());
  }
  
  public int i()
  {
    return this.i;
  }
  
  public int f()
  {
    return this.f;
  }
  
  public File a(long time)
  {
    File file = new File(h(), a_3.format(Long.valueOf(time)));
    // Creates the day directory, and the root too if it is missing.
    file.mkdirs();
    return file;
  }
  
  public File h()
  {
    return this.h;
  }
  
  public String j()
  {
    return this.j;
  }
  
  public long g()
  {
    return this.g;
  }
  
  public long k()
  {
    return this.k;
  }
  
  public int e()
  {
    return this.e;
  }
  
  public int d()
  {
    return this.d;
  }
  
  public String c()
  {
    return this.c;
  }
  
  public File[] b(File dir)
  {
    return dir.listFiles(this.l);
  }
  
  public void d(int backupCount)
  {
    this.i = backupCount;
  }
  
  public void c(int bufferSize)
  {
    this.f = bufferSize;
  }
  
  public void c(File dir)
  {
    this.h = dir;
  }
  
  public void b(String extension)
  {
    this.j = extension;
  }
  
  public void b(long flushInterval)
  {
    this.g = flushInterval;
  }
  
  public void c(long maxAge)
  {
    this.k = maxAge;
  }
  
  public void b(int maxFileCount)
  {
    this.e = maxFileCount;
  }
  
  public void a(int maxFileSize)
  {
    this.d = maxFileSize;
  }
  
  public void a(String tag)
  {
    this.c = tag;
  }
  
  public void b()
  {
    // With no root directory, or one that can't be listed, there is nothing to check.
    if (h() == null) {
      return;
    }
    File[] dirs = h().listFiles(b_3);
    if (dirs == null) {
      return;
    }
    for (File dir : dirs)
    {
      long time = a(dir);
      // Age is measured from the time parsed from the directory name.
      if (System.currentTimeMillis() - time > k()) {
        com.tencent.a.c.a.a(dir);
      }
    }
  }
  
  public File[] a(File[] files)
  {
    Arrays.sort(files, this.m);
    return files;
  }
  
  static int f(File file)
  {
    try
    {
      // Reads the number before the first dot: "12.log" gives 12, while a name with no dot or a
      // non-numeric prefix gives -1, so the next file is numbered 0.
      int index = Integer.parseInt(file.getName().substring(0, file.getName().indexOf('.')));
      return index;
    }
    catch (Exception ex) {}
    return -1;
  }
}
