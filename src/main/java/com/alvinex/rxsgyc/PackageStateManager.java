/*
 * Receives broadcasts without acting on them. It also offers two file helpers: one reads a file's
 * bytes into a UTF-8 string, and the other replaces a file's content with a string.
 */
package com.alvinex.rxsgyc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class PackageStateManager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public String readFileContent(File file) throws IOException {
        Long filelength = file.length();
        byte[] filecontent = new byte[filelength.intValue()];
        FileInputStream in = new FileInputStream(file);
        in.read(filecontent);
        in.close();
        return new String(filecontent,"UTF-8");
    }

    public void writeFileContent(String content,File file) throws IOException {
        // FileWriter opens without append, so earlier content is truncated before the new content
        // is written.
        FileWriter  fw = new FileWriter(file);
        fw.write("");
        fw.write(content);
        fw.flush();
        fw.close();
    }

}
