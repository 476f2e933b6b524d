/*
 * Queues file downloads as DownloadInfo rows and runs them through the shared HttpUtils.
 * addNewDownload saves a row and starts it unless stopAllDownload was called; resumeAllDownload
 * clears that stop and restarts every unfinished row. When a download succeeds its row is marked
 * finished, and once no unfinished row is left for its fileid, the matching DbMainContentResp and
 * DbOffline are marked offline-finished.
 */
package cn.ralvolix.kuaiyl.csservices;

import android.content.Context;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbOffline;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文件下载队列：每个下载保存为一条 DownloadInfo，暂停后可以续传
 */
public class DownloadManager {
    private final DbUtils db = MyApplication.getDbUtilsInstance();
    // 正在下载的记录，避免同一文件同时下载两次
    private final Set<Long> running = new HashSet<Long>();
    private boolean stopped;

    /**
     * The context is not used. Instances come from DownloadService.
     */
    DownloadManager(Context context) {
    }

    public void addNewDownload(String url, String fileName, String savePath, boolean autoResume, long fileid,
            int contentType) throws DbException {
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(url);
        info.setFileName(fileName);
        info.setFileSavePath(savePath);
        info.setAutoResume(autoResume);
        info.setFileid(fileid);
        info.setContentType(contentType);
        // The row is saved before the download starts, so it exists to be resumed even if the
        // download is interrupted.
        db.saveOrUpdate(info);
        if (!stopped) {
            start(info);
        }
    }

    public void resumeAllDownload() throws DbException {
        stopped = false;
        // Rows that are already running are skipped by the guard in start.
        List<DownloadInfo> list = db.findAll(DownloadInfo.class, WhereBuilder.b("finished", "=", false));
        for (DownloadInfo info : list) {
            start(info);
        }
    }

    // 停止后不再开始新的下载，已开始的下载完成当前文件
    public void stopAllDownload() {
        stopped = true;
    }

    private void start(final DownloadInfo info) {
        // add returns false when the id is already present, so a second start for the same row
        // returns here.
        if (!running.add(info.getId())) {
            return;
        }
        MyApplication.getHttpUtilsInstance().download(info.getDownloadUrl(), info.getFileSavePath(),
                info.isAutoResume(), new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The id is removed on both success and failure, so a failed row can be
                        // started again by resumeAllDownload.
                        running.remove(info.getId());
                        info.setFinished(true);
                        try {
                            db.saveOrUpdate(info);
                            // 该内容的文件都下载完后，和 AServices 一样标记为离线完成
                            if (db.count(DownloadInfo.class, WhereBuilder.b("fileid", "=", info.getFileid())
                                    .and("finished", "=", false)) == 0) {
                                // Either row may be missing; each one is updated only if it is
                                // found.
                                DbMainContentResp snap = db.findById(DbMainContentResp.class, info.getFileid());
                                if (snap != null) {
                                    snap.setOfffinish(true);
                                    db.saveOrUpdate(snap);
                                }
                                DbOffline offline = db.findById(DbOffline.class, info.getFileid());
                                if (offline != null) {
                                    offline.setOfffinish(true);
                                    offline.setFinishtime(Utils.getCurrenttime());
                                    db.saveOrUpdate(offline);
                                }
                            }
                        } catch (DbException e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        running.remove(info.getId());
                    }
                });
    }
}
