/*
 * getTargetPercent turns a finished stage into the bar's next target. With soDownloadSize 10,
 * hotResDownloadSize 30 and the others 0, the total is 40, so native libraries get 20 and assets
 * 60: stages 50, 10, 40 and 60 give 10, 30, 90 and 95. With gameDownloadSize 40 as well,
 * getMaxProgress gives 100 * 40 / 80 = 50.
 */
package my.alvinex.common.updateui;

/**
 * How the progress bar is shared among the update stages. The sizes are in MB; gameDownloadSize
 * is the size of the hot resources the game downloads itself (0: nothing), which HotResUpdater
 * finds.
 */
public class HotUpdateState {
    public static float gameDownloadSize;
    public static float dexDownloadSize;
    public static float soDownloadSize;
    public static float hotResDownloadSize;
    public static float necessaryResDownloadSize;

    private static float total() {
        return dexDownloadSize + soDownloadSize + hotResDownloadSize + necessaryResDownloadSize;
    }

    /** The bar's percent at the end of stage type; the downloads share 80% by their sizes. */
    public static float getTargetPercent(int currentPercent, int type) {
        float total = total();
        // With all four sizes 0 neither download gets a share, so stages 10 to 60 stay at 10 or
        // 15.
        float res = total > 0 ? 80 * hotResDownloadSize / total : 0;
        float so = total > 0 ? 80 * soDownloadSize / total : 0;
        // in the order the flow runs them (UpdateController.allResourcesReady)
        switch (type) {
            case 0:
                return currentPercent;
            case 50: // original apk unzipped
                return 10;
            case 10: // native libraries downloaded
                return 10 + so;
            case 40: // assets patch downloaded
                return 10 + so + res;
            case 60: // patched apk packed
                return 15 + so + res;
            case 80: // the game screen's download timer
                return getMaxProgress();
            default: // 81 initialising, 92 the game's own download
                return 100;
        }
    }

    /** Where the download timer stops: the rest of the bar is the game's own download. */
    public static float getMaxProgress() {
        return gameDownloadSize == 0 ? 100 : 100 * total() / (total() + gameDownloadSize);
    }
}
