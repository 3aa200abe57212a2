package com.fenletia.piclock.activities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/** Zips the vault for a backup, choosing which kinds of files go in, and unzips a backup. */
public class Zipunzip {

    /**
     * Zips the files of the vault folders (SafeBox1, SafeBoxfake) under root, with their paths
     * below root: those in Photos, Videos, Audios, Database (the notes) and Documents, each when
     * its flag is set.
     */
    public static void zipDirectory(File root, File zip, boolean includePhoto, boolean includeVideo,
                                    boolean includeAudio, boolean includeNote, boolean includeDoc) throws IOException {
        List<String> kinds = new ArrayList<>();
        if (includePhoto) kinds.add("Photos");
        if (includeVideo) kinds.add("Videos");
        if (includeAudio) kinds.add("Audios");
        if (includeNote) kinds.add("Database");
        if (includeDoc) kinds.add("Documents");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, root, "", kinds, 0);
        }
    }

    private static void add(ZipOutputStream out, File dir, String path, List<String> kinds, int depth) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (depth == 1 && !kinds.contains(file.getName())) continue;
            String name = path + file.getName();
            if (file.isDirectory()) {
                add(out, file, name + "/", kinds, depth + 1);
            } else if (depth > 1) {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /** Extracts every entry of zip into dir, keeping the paths. */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }
}
