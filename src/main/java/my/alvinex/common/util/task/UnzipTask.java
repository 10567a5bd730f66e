/*
 * run wraps the source in a counting stream, so read holds the compressed bytes consumed. After
 * each file is written, it reports that count against the bytes available at the start. Each entry
 * is copied through a stream whose close does nothing, because copyStream closes its input and the
 * zip stream must stay open for the next entry. Callbacks come on the thread that executes run,
 * which DownloadTask calls directly.
 */
package my.alvinex.common.util.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import my.alvinex.common.util.FileCopier;

/**
 * Unzips a stream into a folder, keeping the entries' paths; with setEntries only the entries
 * whose file names are listed. A stream from which no entry can be read (no zip) is an error. An
 * interrupted task stops and reports nothing.
 */
public class UnzipTask extends Thread {
    private final InputStream zip;
    private final File destDir;
    private final UnzipListener listener;
    private List<String> entries;
    private int read;

    public UnzipTask(InputStream zip, String destDir, UnzipListener listener) {
        this.zip = zip;
        this.destDir = new File(destDir);
        this.listener = listener;
    }

    public void setEntries(List<String> names) {
        entries = names;
    }

    @Override
    public void run() {
        if (zip == null) {
            listener.onSourceMissing();
            return;
        }
        try {
            // For a stream over a file this is the bytes left to read, so a 5000-byte zip reports
            // up to (5000, 5000).
            final int total = zip.available();
            ZipInputStream in = new ZipInputStream(new FilterInputStream(zip) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    read += Math.max(n, 0);
                    return n;
                }
            });
            try {
                boolean anyEntry = false;
                for (ZipEntry entry; (entry = in.getNextEntry()) != null && !isInterrupted(); ) {
                    anyEntry = true;
                    File out = new File(destDir, entry.getName());
                    // The filter checks only the last name, so listing x.so keeps both lib/x.so
                    // and x.so. Folder entries are skipped, since writing a file creates its
                    // parents.
                    if (entry.isDirectory() || (entries != null && !entries.contains(out.getName()))) {
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    FileCopier.copyStream(new FilterInputStream(in) {
                        @Override
                        public void close() {
                        }
                    }, new FileOutputStream(out));
                    listener.onProgress(read, total);
                }
                // A non-zip stream yields no entry and is reported as an error; an interrupt
                // before any entry is not.
                if (!anyEntry && !isInterrupted()) {
                    throw new ZipException("no zip entry");
                }
            } finally {
                // Also closes the source stream.
                in.close();
            }
            if (!isInterrupted()) {
                listener.onComplete();
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
