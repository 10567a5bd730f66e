/*
 * The static helpers read and write whole files, give storage sizes in MB and delete folder trees;
 * copyStream is shared, and UnzipTask uses it with a stream whose close does nothing. A FileCopier
 * instance only runs copy. Its callback must be set before copy starts, since the thread reads it
 * when it finishes.
 */
package my.alvinex.common.util;

import android.content.Context;
import android.os.Environment;

import com.dorvolin.release.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * File helpers of the update engine's data folder, and a copy that runs on its own thread and
 * reports to its callback.
 */
public class FileCopier {
    public interface CopyCallback {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    private CopyCallback callback;

    /**
     * The context is not used; every call gives a new copier with no callback.
     */
    public static FileCopier create(Context context) {
        return new FileCopier();
    }

    public void setCallback(CopyCallback callback) {
        this.callback = callback;
    }

    public void copy(final String src, final String dst) {
        new Thread() {
            @Override
            public void run() {
                try {
                    File target = new File(dst);
                    // Creates the target's missing folders; an existing target file is
                    // overwritten.
                    target.getParentFile().mkdirs();
                    copyStream(new FileInputStream(src), new FileOutputStream(target));
                    callback.onSuccess();
                } catch (IOException e) {
                    // Only an IOException reaches the callback, which then gets the exception's
                    // message; that message may be null.
                    callback.onFailure(e.getMessage());
                }
            }
        }.start();
    }

    /** Copies in to out and closes both. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static String getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The free space of the storage, in MB. */
    public static float getAvailableSpace(Context context) {
        // Bytes are divided by 1048576, so 2147483648 free bytes give 2048.
        return new File(getStorageRoot(context)).getUsableSpace() / 1048576f;
    }

    public static float convertSize(int bytes) {
        return bytes / 1048576f;
    }

    public static String readText(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            // Each line gets a newline, so the text ends with one unless the reader was empty.
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /** Gives an empty object when the file can't be read as JSON. */
    public static JSONObject readJson(File file) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                return new JSONObject(readText(reader));
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // A missing file, a read error and text that is not a JSON object all end here.
            Logger.error(file + " 读取失败", e);
            return new JSONObject();
        }
    }

    /**
     * Replaces the whole file, creating its folders first; failures are only logged.
     */
    public static void writeString(String text, File file) {
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.error(file + " 写入失败", e);
        }
    }

    public static void deleteFile(File file, boolean recursive) {
        File[] children = file.listFiles();
        // Children go first because File.delete removes only empty folders. Without recursive, a
        // folder with contents stays; a plain file lists as null and is simply deleted.
        if (recursive && children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        file.delete();
    }
}
