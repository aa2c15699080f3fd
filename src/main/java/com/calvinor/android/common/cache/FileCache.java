/*
 * Stores one file per url in a named folder under the cache dir; each file is named by the
 * 32-hex-digit MD5 of the url's UTF-8 bytes. write replaces the file's contents, and readText
 * returns them decoded as UTF-8, optionally only when the file was modified within a given age. If
 * the folder could not be created, enabled is false, reads return null and writes do nothing.
 */
package com.calvinor.android.common.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Caches responses as files in a folder of the app's cache dir, one file per url (named by the
 * url's MD5).
 */
public final class FileCache {

    private final File dir;

    /**
     * Public, so callers can turn the cache off; getFile then returns null for every url.
     */
    public boolean enabled;

    public FileCache(Context context, String name) {
        dir = new File(context.getCacheDir(), name);
        enabled = dir.isDirectory() || dir.mkdirs();
    }

    public File getFile(String url) {
        if (!enabled) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x pads with zeros, so digests that start with zero bytes still give 32
            // characters; signum 1 keeps the BigInteger positive.
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String readText(String url) {
        return readText(url, Long.MAX_VALUE);
    }

    /**
     * Null when nothing is cached for url or the file is older than maxAgeMs.
     */
    public String readText(String url, long maxAgeMs) {
        File file = getFile(url);
        // Age is measured from the last write: with maxAgeMs of 60000, a file written 61 seconds
        // ago counts as missing.
        if (file == null || !file.isFile() || System.currentTimeMillis() - file.lastModified() > maxAgeMs) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void write(String url, byte[] data) {
        File file = getFile(url);
        if (file == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
        }
    }
}
