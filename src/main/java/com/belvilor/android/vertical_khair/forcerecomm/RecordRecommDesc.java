/*
 * Moves app records through files in a hidden ".waqu" directory on external storage. Each record*
 * method turns a played video, kept video, history video, topic or playlist into one "~"-separated
 * string. It serializes that string with writeObject and returns the file name. The matching read*
 * method takes that name, deserializes the string through ForceRecommImport.openFilteredStream,
 * checks the field count, rebuilds the model, saves it through its DAO and deletes the file. Video
 * records may end with the name of a topic file, so reading a video also imports its topic. A
 * per-profile "recomm_" set file holds the package entries that recordToFile writes and imported()
 * checks.
 */
package com.belvilor.android.vertical_khair.forcerecomm;

import android.os.Environment;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 记录推广到本地信息
 */
public class RecordRecommDesc {

    /**
     * Single shared instance, built lazily by getInstance. The class has no other fields, so every
     * call works only on files and the DAOs.
     */
    private static RecordRecommDesc recommDesc;

    private RecordRecommDesc() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RecordRecommDesc getInstance() {
        if (recommDesc == null) {
            recommDesc = new RecordRecommDesc();
        }
        return recommDesc;
    }

    /**
     * 存储记录数据库
     */
    public void recordDBToFile() {
        // Copies only when external storage is mounted; otherwise the call does nothing. Every
        // storage method below starts with the same check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File sdLocal = Environment.getExternalStorageDirectory();
                // All files of this class live in this directory at the root of external storage.
                // The other methods rebuild the same path the same way.
                String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
                File recordDir = new File(rootDir);
                if (!recordDir.exists()) {
                    // The result of mkdirs is not checked. If the directory still cannot be used,
                    // the copy below throws and the catch logs it.
                    recordDir.mkdirs();
                }
                // Resolves the app's own database file by its configured name. copyFileToDirectory
                // writes it under the same file name inside .waqu, replacing any earlier copy
                // there.
                File dbRootFile = Application.getInstance().getDatabasePath(Config.DEFAULT_DATABASE);
                FileUtils.copyFileToDirectory(dbRootFile, recordDir);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 是否已经导入到统计底层
     */
    public boolean imported() {
        // Stays false unless a matching entry is found. A missing directory, missing file, empty
        // set, unreadable file or any exception therefore all yield false.
        boolean result = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                return false;
            }
            // The set file is per profile: "recomm_" followed by PrefsUtil.getProfile(). This is
            // the same name recordToFile creates and extends.
            final File recordImgFile = new File(rootDir, "recomm_" + PrefsUtil.getProfile());
            if (!recordImgFile.exists()) {
                return false;
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(recordImgFile);
                // As in every reader here, deserialization goes through
                // ForceRecommImport.openFilteredStream rather than a plain ObjectInputStream built
                // in this class.
                ois = ForceRecommImport.openFilteredStream(fis);
                // The file is expected to hold the LinkedHashSet<String> written by recordToFile.
                // Content of another type fails the cast, is logged by the catch and leaves result
                // false.
                LinkedHashSet<String> recordList = (LinkedHashSet<String>) ois.readObject();
                if (recordList == null || recordList.size() == 0) {
                    return false;
                }
                // An entry counts only if it starts with this app's package name and also ends
                // with ":imported". For example "pkg:/root:app.db", as recordToFile writes it,
                // does not match, while "pkg:/root:app.db:imported" does.
                for (String item : recordList) {
                    if (item.startsWith(Application.getInstance().getPackageName())
                            && item.endsWith(":imported")) {
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // The finally also runs on the early return for an empty set. Both streams are
                // closed on every path once opened, the object stream first.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 存储记录
     */
    public void recordToFile() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            // Same per-profile set file that imported() reads.
            File recordImgFile = new File(rootDir, "recomm_" + PrefsUtil.getProfile());
            // Builds this app's entry from the package name, the root directory from FileHelper
            // and the database name, joined by ":", for example "pkg:/root:app.db".
            StringBuilder record = new StringBuilder(Application.getInstance().getPackageName()).append(":");
            record.append(FileHelper.getRootDirectory()).append(":");
            record.append(Config.DEFAULT_DATABASE);
            try {
                // An existing set is extended rather than replaced, so entries already in it from
                // other package names are kept.
                if (recordImgFile.exists()) {
                    FileInputStream fis = new FileInputStream(recordImgFile);
                    ObjectInputStream ois = ForceRecommImport.openFilteredStream(fis);
                    // Reads the whole set into memory before any rewrite, so writing to the same
                    // file below loses nothing that was read.
                    LinkedHashSet<String> recordList = (LinkedHashSet<String>) ois.readObject();
                    // A null deserialized set is treated as empty, so this package's entry is
                    // still added.
                    if (recordList == null) {
                        recordList = new LinkedHashSet<String>(1);
                    }
                    boolean canWrite = true;
                    // Any entry that already starts with this package name, including one ending
                    // in ":imported", blocks the write. Repeated calls therefore never add a
                    // second entry for this package.
                    for (String item : recordList) {
                        if (item.startsWith(Application.getInstance().getPackageName())) {
                            canWrite = false;
                            break;
                        }
                    }
                    if (canWrite) {
                        recordList.add(record.toString());
                        writeObject(recordImgFile, recordList);
                    }
                    ois.close();
                    fis.close();
                } else {
                    // First write: creates the file and stores a one-element set holding just this
                    // package's entry.
                    recordImgFile.createNewFile();
                    LinkedHashSet<String> recordList = new LinkedHashSet<String>(1);
                    recordList.add(record.toString());
                    writeObject(recordImgFile, recordList);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Writes one object with Java serialization, truncating whatever the file held before. Every
     * caller wraps it in a catch that logs the exception.
     */
    private void writeObject(File file, Object object)
            throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(object);
        oos.flush();
        oos.close();
    }

    /**
     * 记录主动播放视频
     */
    public void recordPlayVideo(Video video) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            // One fixed file per profile, named "recomm_launch_video" plus the profile with no
            // separator. Each call overwrites the previously recorded video.
            File videoFile = new File(rootDir, "recomm_launch_video" + PrefsUtil.getProfile());
            try {
                if (!videoFile.exists()) {
                    // The file is created even when video is null; it then stays empty because
                    // nothing is written below.
                    videoFile.createNewFile();
                }
                if (video != null) {
                    StringBuilder data = new StringBuilder();
                    // Nine "~"-separated fields: wid, title, duration, play URLs, big image URL,
                    // create time, watch count, source type and topic cid. For example, wid "w1",
                    // title "a~b", duration 90, watchCount 0, sourceType 1 and no URLs, time or
                    // topic gives "w1~ab~90~null~null~null~0~1~null".
                    data.append(video.wid).append("~");
                    // The title loses any "~" so it cannot add separators. Empty text fields are
                    // written as "null" so no field is empty when the string is split again.
                    data.append(TextUtils.isEmpty(video.title) ? "null" : video.title.replaceAll("~", "")).append("~");
                    data.append(video.duration).append("~");
                    data.append(TextUtils.isEmpty(video.getPlayUrls()) ? "null" : video.getPlayUrls()).append("~");
                    data.append(TextUtils.isEmpty(video.bigImgUrl) ? "null" : video.bigImgUrl).append("~");
                    data.append(TextUtils.isEmpty(video.createTime) ? "null" : video.createTime).append("~");
                    data.append(video.watchCount).append("~");
                    data.append(video.sourceType).append("~");
                    Topic topic = video.getTopic();
                    data.append(topic == null ? "null" : topic.cid);
                    writeObject(videoFile, data.toString());
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 记录离线视频
     */
    public String recordKeepVideo(KeepVideo video) {
        // Returns null when video is null or storage is not mounted. Otherwise it returns the new
        // file's name, even if writing failed, because the catch only logs.
        String recordName = null;
        if (video != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            // Each call creates a new file: "kv_recomm_" + CLIENT_TAG + "_" + current time in
            // milliseconds. Two calls within the same millisecond get the same name, and the later
            // write replaces the earlier content.
            File videoFile = new File(rootDir, "kv_recomm_" + Config.CLIENT_TAG
                    + "_" + System.currentTimeMillis());
            try {
                if (!videoFile.exists()) {
                    videoFile.createNewFile();
                }
                StringBuilder data = new StringBuilder();
                // Thirteen fields: the nine of a played video (wid through topic cid), then
                // keepDownload, downloadStatus, tryCount and scaned, in the order readKeepVideo
                // parses them.
                data.append(video.wid).append("~");
                data.append(TextUtils.isEmpty(video.title) ? "null" : video.title.replaceAll("~", "")).append("~");
                data.append(video.duration).append("~");
                data.append(TextUtils.isEmpty(video.getPlayUrls()) ? "null" : video.getPlayUrls()).append("~");
                data.append(TextUtils.isEmpty(video.bigImgUrl) ? "null" : video.bigImgUrl).append("~");
                data.append(TextUtils.isEmpty(video.createTime) ? "null" : video.createTime).append("~");
                data.append(video.watchCount).append("~");
                data.append(video.sourceType).append("~");
                Topic topic = video.getTopic();
                data.append(topic == null ? "null" : topic.cid).append("~");
                data.append(video.keepDownload).append("~");
                data.append(video.downloadStatus).append("~");
                data.append(video.tryCount).append("~");
                data.append(video.scaned);
                // With a topic, recordLikeTopic first writes that topic's own file, and its name
                // is appended as a fourteenth field so readKeepVideo can import the topic too.
                // Without a topic the record stays at thirteen fields.
                if (topic != null) {
                    data.append("~").append(recordLikeTopic(topic));
                }
                writeObject(videoFile, data.toString());
            } catch (Exception e) {
                LogUtil.e(e);
            }
            recordName = videoFile.getName();
        }
        return recordName;
    }

    /**
     * 记录历史视频
     */
    public String recordHisVideo(HisVideo video) {
        // Same contract as recordKeepVideo: null when nothing is recorded, otherwise the new
        // "hv_recomm_" file name, returned even if the write threw.
        String recordName = null;
        if (video != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            File videoFile = new File(rootDir, "hv_recomm_" + Config.CLIENT_TAG + "_" + System.currentTimeMillis());
            try {
                if (!videoFile.exists()) {
                    videoFile.createNewFile();
                }
                StringBuilder data = new StringBuilder();
                // Twelve fields: the nine shared video fields, then localWatch, msec and
                // maxWatchDuration, in the order readHisVideo expects. A topic adds its record
                // file name as a thirteenth field.
                data.append(video.wid).append("~");
                data.append(TextUtils.isEmpty(video.title) ? "null" : video.title.replaceAll("~", "")).append("~");
                data.append(video.duration).append("~");
                data.append(TextUtils.isEmpty(video.getPlayUrls()) ? "null" : video.getPlayUrls()).append("~");
                data.append(TextUtils.isEmpty(video.bigImgUrl) ? "null" : video.bigImgUrl).append("~");
                data.append(TextUtils.isEmpty(video.createTime) ? "null" : video.createTime).append("~");
                data.append(video.watchCount).append("~");
                data.append(video.sourceType).append("~");
                Topic topic = video.getTopic();
                data.append(topic == null ? "null" : topic.cid).append("~");
                data.append(video.localWatch).append("~");
                data.append(video.msec).append("~");
                data.append(video.maxWatchDuration);
                if (topic != null) {
                    data.append("~").append(recordLikeTopic(topic));
                }

                writeObject(videoFile, data.toString());
            } catch (Exception e) {
                LogUtil.e(e);
            }
            recordName = videoFile.getName();
        }
        return recordName;
    }

    /**
     * 记录订阅频道
     */
    public String recordLikeTopic(Topic topic) {
        // Returns the new "topic_recomm_" file name, or null when topic is null or storage is not
        // mounted. The video recorders embed this name in their own records.
        String recordName = null;
        if (topic != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            File topicFile = new File(rootDir, "topic_recomm_" + Config.CLIENT_TAG
                    + "_" + System.currentTimeMillis());
            try {
                if (!topicFile.exists()) {
                    topicFile.createNewFile();
                }
                StringBuilder data = new StringBuilder();
                // Ten fields in the order readLikeTopic parses: cid, name, lastUpdate, videoCount,
                // likeCount, liked, headline, status, ver and seq.
                data.append(topic.cid).append("~");
                data.append(TextUtils.isEmpty(topic.name) ? "null" : topic.name).append("~");
                data.append(topic.lastUpdate).append("~");
                data.append(topic.videoCount).append("~");
                data.append(topic.likeCount).append("~");
                // Booleans are appended as "true" or "false", which Boolean.parseBoolean reads
                // back unchanged.
                data.append(topic.liked).append("~");
                data.append(topic.headline).append("~");
                // A status of 0 is stored as 2, and any other value as is. For example 0 becomes
                // "2" and 3 stays "3", so a topic recorded here is read back with a non-zero
                // status.
                data.append(topic.status == 0 ? 2 : topic.status).append("~");
                data.append(topic.ver).append("~");
                data.append(topic.seq);

                writeObject(topicFile, data.toString());
            } catch (Exception e) {
                LogUtil.e(e);
            }
            recordName = topicFile.getName();
        }
        return recordName;
    }

    /**
     * 记录保存收藏夹
     */
    public String recordKeepPlaylist(Playlist playlist) {
        // Returns the new "pl_recomm_" file name, or null when playlist is null or storage is not
        // mounted. The name is returned even if the write threw.
        String recordName = null;
        if (playlist != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            File playlistFile = new File(rootDir, "pl_recomm_" + Config.CLIENT_TAG
                    + "_" + System.currentTimeMillis());
            try {
                if (!playlistFile.exists()) {
                    playlistFile.createNewFile();
                }
                StringBuilder data = new StringBuilder();
                // Eight fields in the order readKeepPlaylist parses: id, name, image, total,
                // update, favCount, createTime and lastVideoWid. Only image and lastVideoWid are
                // replaced by "null" when empty.
                data.append(playlist.id).append("~");
                data.append(playlist.name).append("~");
                data.append(TextUtils.isEmpty(playlist.image) ? "null" : playlist.image).append("~");
                data.append(playlist.total).append("~");
                data.append(playlist.update).append("~");
                data.append(playlist.favCount).append("~");
                data.append(playlist.createTime).append("~");
                data.append(TextUtils.isEmpty(playlist.lastVideoWid) ? "null" : playlist.lastVideoWid);

                writeObject(playlistFile, data.toString());
            } catch (Exception e) {
                LogUtil.e(e);
            }
            recordName = playlistFile.getName();
        }
        return recordName;
    }

    /**
     * 解析离线视频
     */
    public void readKeepVideo(String fileName) {
        // Takes a name returned by recordKeepVideo. An empty name, unmounted storage, missing
        // directory or missing file all return without touching the database or deleting anything.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                return;
            }
            final File kvImgFile = new File(rootDir, fileName);
            if (!kvImgFile.exists()) {
                return;
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                KeepVideo kv = new KeepVideo();
                fis = new FileInputStream(kvImgFile);
                ois = ForceRecommImport.openFilteredStream(fis);
                // Reads the single String that writeObject stored and splits it on "~". Because
                // the writer stores empty text as "null", a well-formed record keeps its full
                // field count after the split.
                String[] objs = ((String) ois.readObject()).split("~");
                // 13 fields means a record without a topic and 14 a record with a topic file name.
                // Any other count skips the import, though finally still deletes the file.
                if (objs.length == 13 || objs.length == 14) {
                    kv.wid = objs[0];
                    // Text fields are kept as read, so a value written as "null" comes back as
                    // that four-letter string, not as Java null.
                    kv.title = objs[1];
                    // A non-numeric value in any parsed field throws NumberFormatException, which
                    // is caught below. Nothing is saved for this record, but the file is still
                    // deleted.
                    kv.duration = Long.parseLong(objs[2]);
                    kv.setPlayUrls(objs[3]);
                    kv.bigImgUrl = objs[4];
                    kv.createTime = objs[5];
                    kv.watchCount = Integer.parseInt(objs[6]);
                    kv.sourceType = Integer.parseInt(objs[7]);
                    // Only the topic cid is set on the video; the full topic is restored
                    // separately from the fourteenth field.
                    kv.cid = objs[8];
                    kv.keepDownload = Integer.parseInt(objs[9]);
                    kv.downloadStatus = Integer.parseInt(objs[10]);
                    kv.tryCount = Integer.parseInt(objs[11]);
                    kv.scaned = Integer.parseInt(objs[12]);
                    // The video is saved before its topic is read. readLikeTopic catches its own
                    // exceptions, so a bad topic file does not stop the video import.
                    KeepVideoDao.getInstance().saveOrUpdate(kv);

                    if (objs.length == 14) {
                        readLikeTopic(objs[13]);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // The record file is deleted on every path past the existence check: success, a
                // skipped field count, or an exception. Each record is consumed at most once.
                kvImgFile.delete();
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 解析历史视频
     */
    public void readHisVideo(String fileName) {
        // Mirrors readKeepVideo for history records written by recordHisVideo; an empty name
        // returns at once.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                return;
            }
            final File hvImgFile = new File(rootDir, fileName);
            if (!hvImgFile.exists()) {
                return;
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                HisVideo hv = new HisVideo();
                fis = new FileInputStream(hvImgFile);
                ois = ForceRecommImport.openFilteredStream(fis);
                String[] objs = ((String) ois.readObject()).split("~");
                // 12 fields means no topic and 13 means a topic file name follows. Other counts
                // skip the save, but the file is still deleted.
                if (objs.length == 12 || objs.length == 13) {
                    hv.wid = objs[0];
                    hv.title = objs[1];
                    hv.duration = Long.parseLong(objs[2]);
                    hv.setPlayUrls(objs[3]);
                    hv.bigImgUrl = objs[4];
                    hv.createTime = objs[5];
                    hv.watchCount = Integer.parseInt(objs[6]);
                    hv.sourceType = Integer.parseInt(objs[7]);
                    hv.cid = objs[8];
                    hv.localWatch = Integer.parseInt(objs[9]);
                    // msec and maxWatchDuration are parsed as long and localWatch as int, matching
                    // what recordHisVideo appended.
                    hv.msec = Long.parseLong(objs[10]);
                    hv.maxWatchDuration = Long.parseLong(objs[11]);
                    HisVideoDao.getInstance().saveOrUpdate(hv);

                    if (objs.length == 13) {
                        readLikeTopic(objs[12]);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // Deleted unconditionally here too, so a history record is consumed even when
                // parsing fails.
                hvImgFile.delete();
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 解析订阅频道
     */
    public void readLikeTopic(String fileName) {
        // Called directly or from the video readers with the name stored in a video record; an
        // empty name returns at once.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                return;
            }
            final File topicImgFilce = new File(rootDir, fileName);
            if (!topicImgFilce.exists()) {
                return;
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                Topic topic = new Topic();
                fis = new FileInputStream(topicImgFilce);
                ois = ForceRecommImport.openFilteredStream(fis);
                String[] objs = ((String) ois.readObject()).split("~");
                // Exactly ten fields are required; any other count skips the save, but finally
                // still deletes the file.
                if (objs.length == 10) {
                    topic.cid = objs[0];
                    topic.name = objs[1];
                    topic.lastUpdate = Long.parseLong(objs[2]);
                    topic.videoCount = Integer.parseInt(objs[3]);
                    topic.likeCount = Integer.parseInt(objs[4]);
                    topic.liked = Boolean.parseBoolean(objs[5]);
                    topic.headline = Boolean.parseBoolean(objs[6]);
                    topic.status = Integer.parseInt(objs[7]);
                    topic.ver = Integer.parseInt(objs[8]);
                    topic.seq = Integer.parseInt(objs[9]);
                    // The seq just read is replaced: the new topic gets one less than the seq of
                    // the first topic from getLikedTopics, or 0 when there are none. For example,
                    // a first liked topic with seq 5 makes the import 4.
                    List<Topic> likedTopics = TopicDao.getInstance().getLikedTopics();
                    topic.seq = CommonUtil.isEmpty(likedTopics) ? 0 : (likedTopics.get(0).seq - 1);
                    TopicDao.getInstance().saveOrUpdate(topic);
                }
            } catch (Exception e) {
                LogUtil.e(e);
                e.printStackTrace();
            } finally {
                // Each topic file is consumed once; a second call with the same name finds no file
                // and returns.
                topicImgFilce.delete();
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 解析保存收藏夹
     */
    public void readKeepPlaylist(String fileName) {
        // Imports a record written by recordKeepPlaylist. Empty names, unmounted storage and
        // missing files return without side effects.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdLocal = Environment.getExternalStorageDirectory();
            String rootDir = sdLocal.getAbsolutePath() + File.separator + ".waqu";
            File recordDir = new File(rootDir);
            if (!recordDir.exists()) {
                return;
            }
            final File playlistImgFile = new File(rootDir, fileName);
            if (!playlistImgFile.exists()) {
                return;
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                Playlist playlist = new Playlist();
                fis = new FileInputStream(playlistImgFile);
                ois = ForceRecommImport.openFilteredStream(fis);
                String[] objs = ((String) ois.readObject()).split("~");
                // Exactly eight fields. total, update, favCount and createTime must parse as
                // numbers, or the exception drops the record without saving.
                if (objs.length == 8) {
                    playlist.id = objs[0];
                    playlist.name = objs[1];
                    // image and lastVideoWid may come back as the text "null" when they were empty
                    // on write.
                    playlist.image = objs[2];
                    playlist.total = Integer.parseInt(objs[3]);
                    playlist.update = Long.parseLong(objs[4]);
                    playlist.favCount = Integer.parseInt(objs[5]);
                    playlist.createTime = Long.parseLong(objs[6]);
                    playlist.lastVideoWid = objs[7];
                    PlaylistDao.getInstance().saveOrUpdate(playlist);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                // The file is removed whatever the outcome, as in the other readers.
                playlistImgFile.delete();
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
