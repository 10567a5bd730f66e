package com.dorvolin.release.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUtils {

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

    public static boolean writeFile(Context context, String fileName, String content) {
        if (content == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content))
            return false;
        FileOutputStream fos = null;
        boolean flag = false;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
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
}
