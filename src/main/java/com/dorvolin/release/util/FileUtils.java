/*
 * Reads, writes and deletes UTF-8 text files in two places: the app's private files directory,
 * reached through the Context, and paths under the external storage root. The external-storage
 * methods first need PermissionUtil to report storage permission and the storage to be mounted,
 * then resolve the relative path against that root. None of the methods throws; failures show up
 * as an empty string, false, or a no-op with a log line. Streams are closed in a finally block
 * through IoUtils.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Returns the whole file from the app's private files directory, or "" for a null context, an
     * empty name, a missing file or any read error, so an empty file and a failure look the same.
     */
    public static String readFile(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName))
            return "";
        String content = "";
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            InputStreamReader reader = new InputStreamReader(in, "utf-8");
            char[] tempchars = new char[512];
            int charread;
            while ((charread = reader.read(tempchars)) > -1) {
                // Chunks of up to 512 characters are appended until read returns -1 at the end of
                // the stream.
                content += new String(tempchars, 0, charread);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtils.close(in);
        }
        return content;
    }

    /**
     * Returns true only when every byte was written and flushed; a null context fails inside the
     * try and gives false.
     */
    public static boolean writeFile(Context context, String fileName, String content) {
        if (content == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content))
            return false;
        FileOutputStream fos = null;
        boolean flag = false;
        try {
            // MODE_PRIVATE replaces any earlier contents instead of appending to them.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Encoding as UTF-8 matches the decoding in readFile, so text round-trips between the
            // two.
            fos.write(content.getBytes("utf-8"));
            fos.flush();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            IoUtils.close(fos);
        }
        return flag;
    }

    /**
     * context must not be null, because the path is built outside the try; a file that does not
     * exist is skipped, and no result is logged for it.
     */
    public static void clearFile(Context context,String fileName){
        Logger.error("clear content from app file called");
        String absolutePath = context.getFilesDir().getAbsolutePath()+ File.separator+fileName;
        if(!TextUtils.isEmpty(absolutePath)){
            File file;
            try {
                file = new File(absolutePath);
                if(file.exists()){
                    boolean delete = file.delete();
                    Logger.error("clear content from app file path = "+absolutePath+", result :"+delete);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * filePath is relative to the external storage root. Returns "" for a null context, an empty
     * path, missing storage permission, unmounted storage, a missing file, or a directory.
     */
    public static String readFileFromSdCard(Context context, String filePath) {
        String result = "";
        if(context == null || TextUtils.isEmpty(filePath)){
            Logger.error("context = null");
            return "";
        }
        // Without permission this returns "" before touching storage, and nothing is logged.
        if(!PermissionUtil.hasStoragePermission(context))return result;
        String ext = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(ext)) {
            File sdDir = null;
            sdDir = Environment.getExternalStorageDirectory();
            File file = new File(sdDir, filePath);
            if (file.exists()) {
                if(file.isFile()){
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        InputStreamReader reader = new InputStreamReader(fis, "utf-8");
                        int len = -1;
                        char[] buffer = new char[512];
                        while ((len = reader.read(buffer)) > -1) {
                            // The file is decoded as UTF-8 as it is read, 512 chars at a time.
                            result = result + new String(buffer, 0, len);
                        }
                    } catch (Exception e) {
                        // A failure part-way keeps whatever was read before it, so the result may
                        // be a truncated file rather than "".
                        e.printStackTrace();
                    } finally {
                        IoUtils.closeQuietly(fis);
                    }
                }
            }

        }
        return result;
    }

    /**
     * Overwrites the file with the UTF-8 bytes of content. Returns false for null or empty content
     * or path, missing permission, unmounted storage, or a failed write.
     */
    public static boolean writeFileToSdCard(Context context, String filePath, String content) {
        boolean bool = false;
        if(content == null)return false;
        if(TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content))return false;
        if(!PermissionUtil.hasStoragePermission(context))return false;
        String ext = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(ext)) {
            File sdDir = Environment.getExternalStorageDirectory();
            File file = new File(sdDir, filePath);
            if (!file.exists()) {
                // Parent directories are created only when the file does not yet exist.
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates an existing file; if the parent directories could not
                // be made, it throws here and false is returned.
                fos = new FileOutputStream(file);
                fos.write(content.getBytes("utf-8"));
                fos.flush();
                bool = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
               IoUtils.closeQuietly(fos);
            }
        }
        return bool;
    }

    /**
     * Silently does nothing without storage permission or mounted storage. relativeFilePath is
     * appended to the storage root.
     */
    public static void deleteFileFromSdCard(Context context,String relativeFilePath) {
        Logger.error("clear content from sd card file called");
        if(!PermissionUtil.hasStoragePermission(context))return;
        String ext = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(ext)) {
            File sdDir = Environment.getExternalStorageDirectory();
            String filePath = sdDir.getAbsolutePath() + File.separator + relativeFilePath;
            if(!TextUtils.isEmpty(filePath)) {
                try{
                    File file = new File(filePath);
                    if(file.exists()){
                        // File.delete removes a file or an empty directory and reports false
                        // otherwise; the result is only logged, never returned.
                        boolean result = file.delete();
                        Logger.error("clear content file from sd card path = " + filePath + ", result :" + result);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
