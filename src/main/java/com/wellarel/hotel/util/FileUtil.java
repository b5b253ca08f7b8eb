package com.wellarel.hotel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.net.Uri;

/**
 * Whole-file reads and writes for assets and the cache under the app's cache root.
 */
public class FileUtil {

    private static FileUtil sInstance;

    private FileUtil() {
    }

    /**
     * Synchronized so concurrent first calls get the same instance.
     */
    public static synchronized FileUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtil();
        }
        return sInstance;
    }

    /**
     * The asset's raw bytes; callers decode them (the city files are GBK).
     */
    public byte[] readAsset(Context context, String name) throws IOException {
        // The stream is closed even when reading fails.
        try (InputStream in = context.getAssets().open(name)) {
            return readAll(in);
        }
    }

    /**
     * Writes the bytes as given, creating the missing parent directories.
     */
    public void writeFileByByte(String path, byte[] data) throws IOException {
        File file = new File(path);
        // Existing directories are left as they are. An existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Copies what the content uri holds to the file at path and gives the path; null when it
     * cannot be read or written.
     */
    public String copyToFile(Context context, Uri uri, String path) {
        // Any failure to open, read or write gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            writeFileByByte(path, readAll(in));
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the file does not exist.
     */
    public byte[] readFileByByte(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    /**
     * The file as UTF-8 text, null when it does not exist.
     */
    public String readFileByString(String path) throws IOException {
        byte[] data = readFileByByte(path);
        return data == null ? null : new String(data, "UTF-8");
    }

    /**
     * Deletes everything under rootPath (cached replies, logs, saved images); the root stays.
     */
    public void clearCache(String rootPath) {
        // Goes depth first because a directory can only be deleted once it is empty. A missing
        // root or a plain file deletes nothing.
        File[] children = new File(rootPath).listFiles();
        if (children != null) {
            for (File child : children) {
                clearCache(child.getPath());
                child.delete();
            }
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and holds the whole content in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
