/*
 * run first collects every file below srcDir and adds up their lengths. It then writes each file
 * as one zip entry and reports progress after each one. The listener hears onComplete or onFailed
 * from the task's thread. overwrite must be set before start, since run reads it first.
 */
package my.alvinex.common.util.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's files, by their paths below it, into a file; an existing file stays unless
 * overwrite is set.
 */
public class ArchiveTask extends Thread {
    public boolean overwrite;
    private final File srcDir;
    private final File destZip;
    private final ArchiveListener listener;

    public ArchiveTask(File srcDir, String destZipPath, ArchiveListener listener) {
        this.srcDir = srcDir;
        this.destZip = new File(destZipPath);
        this.listener = listener;
    }

    private static void listFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses into folders; empty folders give no entry, so they are not in the zip.
                if (child.isDirectory()) {
                    listFiles(child, files);
                } else {
                    files.add(child);
                }
            }
        }
    }

    @Override
    public void run() {
        // An existing zip counts as done: onComplete comes with no progress.
        if (destZip.exists() && !overwrite) {
            listener.onComplete();
            return;
        }
        List<File> files = new ArrayList<>();
        listFiles(srcDir, files);
        // An empty folder gives total 0 and a zip with no entries, still reported by onComplete.
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        try {
            destZip.getParentFile().mkdirs();
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip));
            try {
                long done = 0;
                byte[] buffer = new byte[8192];
                for (File file : files) {
                    // Entry names are paths relative to srcDir with '/' separators; with srcDir
                    // /a/b, /a/b/lib/x.so is stored as lib/x.so.
                    out.putNextEntry(new ZipEntry(srcDir.toURI().relativize(file.toURI()).getPath()));
                    FileInputStream in = new FileInputStream(file);
                    try {
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                    // done grows by whole file lengths; with files of 3 and 1 bytes the calls are
                    // (3, 4) then (4, 4).
                    listener.onProgress(done += file.length(), total);
                }
            } finally {
                out.close();
            }
            listener.onComplete();
        } catch (IOException e) {
            // Any IOException, from creating folders, reading or writing, ends with onFailed.
            listener.onFailed();
        }
    }
}
