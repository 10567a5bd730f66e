package my.alvinex.common.status;

/**
 * The state of the update flow (the stage that last succeeded or failed), which the error
 * window's retry button switches on; Normal, UnitySplash and UnityUpdate are the window modes.
 */
public enum ErrorCode {
    Normal,
    UnitySplash,
    UnityUpdate,
    Version_Loading,
    Version_Load_Success,
    Versoin_Download_Failed,
    Versoin_Parse_Failed,
    NecessaryRes_Load_Success,
    NecessaryRes_Load_Failed,
    androidAssest_Success,
    androidAssest_failed,
    apkInstallFailed,
    dex_Load_Success,
    dex_Load_Failed,
    so_Loading,
    so_Load_Success,
    so_Load_Failed,
    sourceAPK_Unzip_Success,
    sourceAPK_Unzip_Failed,
    unzip_reszip_failed
}
