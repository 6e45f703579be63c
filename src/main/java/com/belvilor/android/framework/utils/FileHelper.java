/*
 * Manages the app's storage layout under a root directory path held in preferences, and the video,
 * apk and preview files kept there. Every directory getter appends a fixed subfolder to
 * getRootDirectory(), so all paths move together when checkRootPath saves a new root. A video is
 * stored as one or more files whose names start with its id, and a file named id plus ".0" marks
 * it as present. The lookup, length, copy and delete helpers all match files by that name prefix.
 * The remaining helpers measure free space and folder sizes, format byte counts and map file
 * extensions to MIME types.
 */
package com.belvilor.android.framework.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileHelper {

    /**
     * Preference key read by getRootDirectory and checkRootPath and written by checkRootPath, all
     * through PrefsUtil.
     */
    public static final String ROOT_FILE_PATH = "root_file_path";

    public static void init() {
        // Creates the seven subfolders under the root saved at the time of the call; folders that
        // already exist are left as they are.
        mkDirs(getImagesDir());
        mkDirs(getOfflineDir());
        mkDirs(getAppDir());
        mkDirs(getDownloadingDir());
        mkDirs(getPreviewDir());
        mkDirs(getRealDownloadsDir());
        mkDirs(getAdPreviewDir());
    }

    public static String getImagesDir() {
        // Each getter ends with a slash so callers can append a file name directly, as
        // downloadOfflineVideo does with wid + ".0".
        return getRootDirectory() + "/images/";
    }

    public static String getOfflineDir() {
        return getRootDirectory() + "/videos/";
    }

    public static String getRealDownloadsDir() {
        return getRootDirectory() + "/real_downloads/";
    }

    public static String getAppDir() {
        return getRootDirectory() + "/app/";
    }

    public static String getDownloadingDir() {
        return getRootDirectory() + "/downloading/";
    }

    public static String getPreviewDir() {
        return getRootDirectory() + "/preview/";
    }

    public static String getAdPreviewDir() {
        return getRootDirectory() + "/ad_preview/";
    }

    public static void mkDirs(String dirPath) {
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 取得主存储区根目录
     *
     * @return
     */
    public static String getRootDirectory() {
        // Reads the stored root on every call with no caching, so a root saved by checkRootPath
        // takes effect at once for every directory getter.
        return PrefsUtil.getStringPrefs(ROOT_FILE_PATH, "");
    }

    /**
     * 得到磁盘空间大小
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableDiskCount() {
        long count = 0;
        File root = new File(getRootDirectory());
        // When the root is missing, mkdirs is tried; 0 is returned only if the folder neither
        // exists nor could be created.
        if (root.exists() || root.mkdirs()) {
            StatFs sf = new StatFs(root.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Both factors are long here, so the product does not overflow int: 2,000,000 free
            // blocks of 4096 bytes give 8,192,000,000.
            count = availCount * blockSize;
        }
        return count;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableDirCount(String dir) {
        long count = 0;
        File f = new File(dir);
        // Unlike getAvailableDiskCount, this does not create the folder; a missing path or a plain
        // file returns 0.
        if (f.exists() && f.isDirectory()) {
            StatFs sf = new StatFs(f.getPath());
            long blockSize = sf.getBlockSize();

            long availCount = sf.getAvailableBlocks();
            count = availCount * blockSize;
        }
        return count;
    }

    /**
     * 取得文件或者文件目录的大小
     *
     * @param f
     * @return
     */
    public static long getDirSize(File f) {
        long size = 0;
        // Recursion sums file lengths through every nested folder; a missing path, an empty folder
        // or a folder whose listing returns null adds 0.
        if (f.exists()) {
            if (f.isDirectory()) {
                File files[] = f.listFiles();
                if (files == null || files.length == 0) {
                    return size;
                }
                for (File file : files) {
                    size = size + getDirSize(file);
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }


    /**
     * format the file size with a B, K, M or G suffix.
     *
     * @param fileSize
     * @return
     */
    public static String formatFileSize(long fileSize, String format, boolean b) {
        String fileSizeStr;
        // Zero skips the pattern and yields "0M", or "0" without a suffix, whatever format was
        // passed.
        if (fileSize == 0) {
            fileSizeStr = b ? "0M" : "0";
        } else {
            DecimalFormat df = new DecimalFormat(format);

            // Thresholds are 1024, 1024² and 1024³. With "#.0", 1536 becomes 1.5 and prints
            // "1.5K", while 500 prints "500.0B"; negative sizes also fall into this first branch.
            if (fileSize < 1024)
                fileSizeStr = df.format((double) fileSize) + (b ? "B" : "");
            else if (fileSize < 1048576)
                fileSizeStr = df.format((double) fileSize / 1024) + (b ? "K" : "");
            else if (fileSize < 1073741824)
                fileSizeStr = df.format((double) fileSize / 1048576) + (b ? "M" : "");
            else
                fileSizeStr = df.format((double) fileSize / 1073741824) + (b ? "G" : "");
        }

        return fileSizeStr;
    }

    public static String formatFileSize(long fileSize, String format) {
        return formatFileSize(fileSize, format, true);
    }

    public static String formatFileSize(long fileSize) {
        // The default pattern "#.0" keeps one decimal place.
        return formatFileSize(fileSize, "#.0");
    }

    public static String formatFileSize(long fileSize, boolean b) {
        return formatFileSize(fileSize, "#.0", b);
    }

    /**
     * delete local file.
     *
     * @param fileName
     * @return
     */
    public static boolean delete(String fileName) {
        boolean hasFile = false;
        File f = new File(fileName);
        if (f.exists()) {
            try {
                // Renaming to name plus "_del" vacates the original path before
                // FileUtils.forceDelete removes the renamed file; if the rename fails, a plain
                // File.delete is used instead.
                File fileDel = new File(f.getAbsolutePath() + "_del");
                if (f.renameTo(fileDel)) {
                    FileUtils.forceDelete(fileDel);
                } else {
                    f.delete();
                }
                // Set once either branch finishes without throwing, whatever File.delete returned;
                // when forceDelete throws it stays false and a plain delete of the original path
                // is attempted.
                hasFile = true;
            } catch (Exception e) {
                LogUtil.e(e);
                f.delete();
            }
        }
        return hasFile;
    }

    public static boolean deleteVideoForDir(String wid, String localDir) {
        boolean result = false;
        // Only files directly in the folder whose names start with wid are deleted; the result is
        // the outcome of the latest such delete, and false when none match or the folder is
        // missing.
        if (!localDir.endsWith(File.separator)) {
            localDir += File.separator;
        }
        File localFile = new File(localDir);
        if (localFile.exists() && localFile.isDirectory()) {
            File[] files = localFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().startsWith(wid)) {
                        result = file.delete();
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 某个视频WID的文件片段列表
     *
     * @param wid
     * @param localDir
     * @return
     */
    public static List<File> getVideoSegments(String wid, String localDir) {
        List<File> segments;
        File localFile = new File(localDir);
        // The empty cases return the immutable Collections.emptyList, so only a successful listing
        // yields a list callers can add to; File.listFiles gives no ordering, so segments are not
        // sorted by number.
        if (localFile.exists() && localFile.isDirectory()) {
            File[] files = localFile.listFiles();
            if (files == null) {
                segments = Collections.emptyList();
            } else {
                segments = new ArrayList<File>();
                for (File file : files) {
                    if (file.isFile() && file.getName().startsWith(wid)) {
                        segments.add(file);
                    }
                }
            }
        } else {
            segments = Collections.emptyList();
        }
        return segments;
    }

    /**
     * 返回视频所在目录
     */
    public static String getVideoExistsDir(String wid) {
        String localDir = "";
        // The offline folder is checked before real downloads, so a video present in both is
        // reported in the offline one; when neither matches, the empty string makes getVideoLength
        // return 0.
        if (FileHelper.downloadOfflineVideo(wid)) {
            localDir = getOfflineDir();
        } else if (FileHelper.downloadRealDownVideo(wid)) {
            localDir = getRealDownloadsDir();
        }
        return localDir;
    }

    /**
     * 视频的长度
     *
     * @param wid
     * @return
     */
    public static long getVideoLength(String wid) {
        return getVideoLength(wid, getVideoExistsDir(wid));
    }

    public static long getVideoLength(String wid, String localDir) {
        long length = 0;
        // Sums lengths of files directly inside localDir whose names begin with wid; as a prefix
        // match, wid "12" also counts a file named "123.0".
        if (!TextUtils.isEmpty(localDir)) {
            File localFileDir = new File(localDir);
            File[] files = localFileDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().startsWith(wid)) {
                        length += file.length();
                    }
                }
            }
        }
        return length;
    }

    /**
     * 复制或者移动视频文件
     *
     * @param localDir  视频文件所在本地目录
     * @param targetDir 目标目录
     * @param wid       视频Id
     * @param isMove    是否移动
     * @return
     */
    public static boolean copyVideoFile(String localDir, String targetDir, String wid, boolean isMove) {
        boolean result = false;
        File localFileDir = new File(localDir);
        if (localFileDir.exists() && localFileDir.isDirectory()) {
            File targetFileDir = new File(targetDir);
            // The target folder is created up front; moveFileToDirectory is also told to create
            // it.
            if (!targetFileDir.exists() || !targetFileDir.isDirectory()) {
                targetFileDir.mkdirs();
            }
            File[] files = localFileDir.listFiles();
            if (files != null) {
                try {
                    // A failure on any file ends the loop and returns false, leaving files already
                    // copied or moved at the target; a folder with no matching files still returns
                    // true.
                    for (File file2 : files) {
                        if (file2.isFile() && file2.getName().startsWith(wid)) {
                            if (isMove) {
                                FileUtils.moveFileToDirectory(file2, targetFileDir, true);
                            } else {
                                FileUtils.copyFileToDirectory(file2, targetFileDir);
                            }
                        }
                    }
                    result = true;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
        return result;
    }

    /**
     * 移动目录，目标已经存在的目录将被删除
     *
     * @param currentDir
     * @param targetDir
     * @return
     */
    public static boolean moveDir(String currentDir,
                                  String targetDir) {
        File currentFile = new File(currentDir);
        File targetFile = new File(targetDir);
        try {
            //删除目标目录下
            FileUtils.deleteDirectory(targetFile);
            FileUtils.moveDirectory(currentFile, targetFile);
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * check video if download success.
     *
     * @param wid
     * @return
     */
    public static boolean downloadVideo(String wid) {
        // A video counts as downloaded when segment "<wid>.0" exists in the offline folder or the
        // real-downloads folder.
        return FileHelper.downloadOfflineVideo(wid) || FileHelper.downloadRealDownVideo(wid);
    }

    public static boolean downloadRealDownVideo(String wid) {
        File file = new File(getRealDownloadsDir() + wid + ".0");
        return file.exists();
    }

    public static boolean downloadOfflineVideo(String wid) {
        File file = new File(getOfflineDir() + wid + ".0");
        return file.exists();
    }

    /**
     * check video if is preview.
     *
     * @param wid
     * @return
     */
    public static boolean downloadPreviewVideo(String wid) {
        // Preview and ad-preview entries are looked up by the bare wid, with no segment suffix.
        File file = new File(getPreviewDir() + wid);
        return file.exists();
    }

    public static boolean downloadAdPreviewVideo(String wid) {
        File file = new File(getAdPreviewDir() + wid);
        return file.exists();
    }

    /**
     * check whether the apk exists in the app dir.
     *
     * @param apkName
     * @return
     */
    public static boolean downloadApk(String apkName) {
        File file = new File(getAppDir() + apkName);
        return file.exists();
    }

    /**
     * get media file type
     *
     * @param filePath
     * @return
     */
    public static String getMIMEType(String filePath) {
        return getMIMEType(new File(filePath));
    }

    public static String getMIMEType(File f) {
        String type;
        //获取后缀名前的分隔符"."在fileName中的位置。
        String fileName = f.getName();
        String end = fileName
                .substring(fileName.lastIndexOf(".") + 1, fileName.length())
                .toLowerCase();
        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    public static void checkRootPath() {
        // Runs only when the stored root does not exist. A lone card is saved first, then each
        // external card overwrites the key in list order, so the last external card wins; with
        // several cards and none external, nothing is saved.
        if (!(new File(PrefsUtil.getStringPrefs(ROOT_FILE_PATH, ""))).exists()) {
            List<SDCardManager.SDCardInfo> sdCardList = SDCardManager.getExternalStorageDirectory();
            if (sdCardList.size() == 1) {
                PrefsUtil.saveStringPrefs(ROOT_FILE_PATH, sdCardList.get(0).path);
            }
            for (SDCardManager.SDCardInfo info : sdCardList) {
                if (info.isExternal) {
                    PrefsUtil.saveStringPrefs(ROOT_FILE_PATH, info.path);
                }
            }
        }
    }
}
