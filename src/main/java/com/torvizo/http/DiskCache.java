/*
 * Stores byte arrays as files under one directory, one file per string key, named by hashing the
 * key. An in-memory set marks which keys count as cached. write stores a file and indexes its key.
 * get serves only indexed keys, while read and exists go straight to the disk. markCached
 * re-indexes a key whose file is already present, and clear empties the set but leaves the files.
 * All public methods synchronize on the instance, so the set and file access are used by one
 * thread at a time.
 */
package com.torvizo.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import org.apache.http.util.ByteArrayBuffer;

public class DiskCache {
    // 最大文件缓存在1M
    private static final int MAX_CACHE_FILE_SIZE = 1024 * 1024;


    /**
     * A null directory passes ensureDir; java.io.File then resolves each hashed name on its own.
     */
    private final File cacheDir;
    /**
     * contains and get consult only this set; exists and read consult only the disk.
     */
    private HashSet<String> indexedKeys = new HashSet<String>();

    public DiskCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public synchronized void clear() {
        indexedKeys.clear();
    }

    public synchronized boolean contains(String key) {
        return indexedKeys.contains(key);
    }

    public synchronized boolean exists(String key) {
        return ensureDir() && new File(cacheDir, hashFileName(key)).exists();
    }

    public synchronized byte[] get(String key) {
        // An unindexed key returns null even when its file exists; markCached can add it back.
        return indexedKeys.contains(key) ? read(key) : null;
    }

    /**
     * 读取磁盘缓存文件数据
     *
     * @param key 唯一key，获取磁盘文件名
     * @return file cache value
     */
    public synchronized byte[] read(String key) {
        if (ensureDir()) {
            File file = new File(cacheDir, hashFileName(key));
            if (file.exists()) {
                long length = file.length();
                // Files of 1 MiB (1048576 bytes) or more return null and stay indexed.
                if (length < MAX_CACHE_FILE_SIZE) {
                    try {
                        // The buffer starts at the file length, so a full read needs no growth.
                        ByteArrayBuffer baf = new ByteArrayBuffer((int) length);
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len;
                            while ((len = fis.read(buffer)) != -1) {
                                // An interrupted thread stops the loop, and the bytes read so far
                                // are returned.
                                if (Thread.currentThread().isInterrupted())
                                    break;
                                baf.append(buffer, 0, len);
                            }
                        } finally {
                            AsyncHttpClient.silentCloseInputStream(fis);
                        }
                        return baf.toByteArray();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Logger.warn("wtf? no cache file found, but cache index exists: %s", key);
                // Unindexing the key makes later get calls return null without touching the disk.
                indexedKeys.remove(key);
            }
        }

        return null;
    }

    /**
     * Chunk size used by read.
     */
    protected static final int BUFFER_SIZE = 4096;

    /**
     * 文件数据写入磁盘文件
     *
     * @param key 唯一key，获取磁盘文件名
     * @param data 写入数据
     */
    public synchronized void write(String key, byte[] data) {
        // Null or empty keys are ignored. The key is indexed before the file is written; a later
        // read that finds no file drops it again.
        if (ensureDir() && !TextUtils.isEmpty(key)) {
            indexedKeys.add(key);
            File file = new File(cacheDir, hashFileName(key));
            try {
                // FileOutputStream truncates an existing file, so writing the same key replaces
                // its data.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    AsyncHttpClient.silentCloseOutputStream(fos);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String hashFileName(String key) {
        // Splits the key at length/2 and joins the decimal hash codes of both halves: "abcd" gives
        // 3105 for "ab" and 3169 for "cd", so the file is 31053169. A negative hash code keeps its
        // minus sign. A null key throws NullPointerException here, and read and exists do not
        // check for one.
        int halfIndex = key.length() / 2;
        return String.valueOf(key.substring(0, halfIndex).hashCode()) + "" + String.valueOf(key.substring(halfIndex).hashCode());
    }

    /**
     * 更新目录
     *
     * @return 目录是否可用
     */
    private boolean ensureDir() {
        // True when the directory exists or was just created.
        return cacheDir == null || cacheDir.exists() || cacheDir.mkdirs();
    }

    /**
     * @param key 唯一key
     */
    public synchronized void markCached(String key) {
        // Re-indexes a key only if its file is already on disk, for example after clear emptied
        // the set; an empty or already indexed key is left alone.
        if (!TextUtils.isEmpty(key) && !indexedKeys.contains(key) && ensureDir()) {
            File file = new File(cacheDir, hashFileName(key));
            if (file.exists())
                indexedKeys.add(key);
        }
    }

}
