/*
 * Reads a local text file or an HTTP resource into a String, and reports a path's disk space in
 * whole GB. The methods share no state beyond the log tag and the GB divisor. A missing local file
 * yields "", while a network read yields null on any I/O failure.
 */
package com.fentaria.bases.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具: 读文本文件, 读网络文本, 磁盘容量
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 2^30 bytes; dividing by it truncates, so 1.9 GB of space reports as 1.
     */
    private static final long GB = 1024L * 1024L * 1024L;

    /**
     * 读取文本文件 (UTF-8) 的全部内容, 行之间以换行连接; 文件不存在或读取失败时返回 ""
     */
    public static String ReadTxtFile(String path) {
        File file = new File(path);
        // A directory or missing path is turned away here, before any stream is opened.
        if (!file.isFile()) {
            Log.d(TAG, "ReadTxtFile no file: " + path);
            return "";
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline goes in only once content is non-empty, so no trailing newline is
                // added and leading blank lines drop out: the lines "" and "x" give "x".
                if (content.length() > 0) {
                    content.append("\n");
                }
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * 以 GET 读取网络文本 (UTF-8); 失败时返回 null
     */
    public static String httpReadFile(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // The timeouts are 10 s to connect and 20 s per read; getInputStream throws on HTTP
            // error statuses, so those also end in null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // All bytes are collected before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "httpReadFile " + url + " : " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 路径所在磁盘的可用空间, 单位 GB (取整); 路径不存在时为 0
     */
    public static long getFreeSpace(String path) {
        return new File(path).getUsableSpace() / GB;
    }

    /**
     * 路径所在磁盘的总空间, 单位 GB (取整); 路径不存在时为 0
     */
    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace() / GB;
    }
}
