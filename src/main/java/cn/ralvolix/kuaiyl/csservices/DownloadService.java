/*
 * Creates one DownloadManager on the first call and returns that same instance afterwards. The
 * method is synchronized so concurrent first calls cannot create two, and only the first call's
 * context is passed on.
 */
package cn.ralvolix.kuaiyl.csservices;

import android.content.Context;

/**
 * 提供全局唯一的下载管理器
 */
public class DownloadService {
    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }
        return downloadManager;
    }
}
