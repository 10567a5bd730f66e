/*
 * Turns one '#'-separated resource-list line into public fields, keeping the defaults when the
 * line is too short or a number fails to parse.
 */
package my.alvinex.common.update.version;

import com.dorvolin.release.util.Logger;

/**
 * 一行资源记录，以#分隔：第1项为版本号，第2项为文件大小，
 * 第5项为是否需要执行预更新（1代表需要），第6项为文件名
 **/
public class ResourceRecord {

    public String newVersion = "";
    public long fileSize = 0;
    public long isNeedPreUpdate = 0;
    public String fileName = "";

    public ResourceRecord(String line) {
        parse(line);
    }

    public void parse(String line) {
        String[] items = line.split("#");
        // Needs at least six fields: "1.2#300#x#y#1#a.zip" gives version 1.2, size 300, flag 1 and
        // name a.zip, with the third and fourth fields ignored; a size of "abc" is logged and
        // leaves 0.
        if (items.length > 5) {
            newVersion = items[0];
            try {
                fileSize = Long.parseLong(items[1]);
            } catch (Exception ex) {
                Logger.error(newVersion + ":fileSize解析异常");
            }

            try {
                isNeedPreUpdate = Long.parseLong(items[4]);
            } catch (Exception ex) {
                Logger.error(newVersion + ":isNeedPreUpdate解析异常");
            }

            fileName = items[5];
        }
    }
}
