/*
 * Static file helpers that read a whole file into memory, delete a tree depth-first, and add up
 * the file sizes in a tree. The delete and size walks recurse through listFiles, which gives null
 * for plain files and for folders that cannot be listed, so both walks stop there.
 */
package com.soltedex.dogblood.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The whole file's bytes, or null when it cannot be read.
     */
    public static byte[] readFileBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at end of stream; a short read just appends fewer bytes.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing file also lands here, because FileNotFoundException is an IOException.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Deletes the file, or the folder with everything inside it.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because File.delete refuses a folder that still has entries.
        file.delete();
    }

    /**
     * Total size of the files under the folder, in KB.
     */
    public static long getFolderSizeKb(File folder) {
        // Integer division drops the remainder, so 2047 bytes give 1 KB.
        return getSizeBytes(folder) / 1024;
    }

    private static long getSizeBytes(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file adds its length, while a missing path or a folder that cannot be listed
            // counts as 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSizeBytes(child);
        }
        return size;
    }
}
