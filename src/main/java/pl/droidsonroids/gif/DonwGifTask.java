/*
 * Downloads a URL to a local path through the application's shared HTTP utility and passes
 * progress, success and failure on to a listener. Each successful download is recorded in the
 * database, keyed by its path. isGif later treats a path as a known download only when the file
 * exists and that record is found. myDownloadListener sends progress to a loading view and, on
 * completion, posts a message carrying the image view to a handler supplied by the caller.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.model.db.DbGifData;
import cn.ralvolix.kuaiyl.view.ImgLoading;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DonwGifTask {

    /**
     * Every callback is an empty default, so subclasses override only the events they need.
     */
    public static class DownloadListener {
        public void pushProgress(long progress, long max) {
        }

        public void completed() {
        }

        public void cancel() {
        }
    }

    private static Handler handler;
    public static void setSaveFile(final String urlStr, final String path, final DownloadListener downloadListener) {
        if (handler == null)
            handler = new Handler();

        MyApplication.getHttpUtilsInstance().download(urlStr, path, true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {
                downloadListener.cancel();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The listener hears of completion before the record is saved, so isGif may still
                // return false inside completed().
                downloadListener.completed();
                DbGifData gifData = new DbGifData();
                // The path doubles as the primary key, so downloading again to the same path
                // updates the existing row instead of adding one.
                gifData.setId(path);
                gifData.setPath(path);
                gifData.setUrl(urlStr);

                try {
                    MyApplication.getDbUtilsInstance().saveOrUpdate(gifData);
                } catch (DbException db) {
                    // A failed save is only printed; the file stays on disk but isGif will not
                    // report it.
                    db.printStackTrace();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The callback gives total before current, while the listener takes progress first
                // and the maximum second.
                downloadListener.pushProgress(current, total);
            }
        });
    }

    public static boolean isGif(String id) {
        boolean found = false;
        File file = new File(id);
        if (file.exists()) {
            try {
                // A database error falls through silently and leaves found false.
                DbGifData gifData = MyApplication.getDbUtilsInstance().findById(DbGifData.class, id);
                if (gifData != null) {
                    found = true;
                }
            } catch (DbException db) {
            }
        }
        return found;
    }

    public static class myDownloadListener extends DownloadListener {
        public myDownloadListener(final ImgLoading imgLoading, final ImageView g, final String path, final Handler gHandler, Context mContext, final int width, int h) {
            this.imgLoading = imgLoading;
            this.gHandler = gHandler;
            this.g = g;
        }

        private final ImgLoading imgLoading;
        private Handler gHandler;
        private ImageView g;

        @Override
        public void pushProgress(long progress, long max) {
            imgLoading.setProcess(progress, max);
        }

        @Override
        public void completed() {
            // The receiving handler has to check for what == 1 and cast obj back to an ImageView.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = g;
            gHandler.sendMessage(msg);
        }

        @Override
        public void cancel() {
            // Failure resets the indicator to 0 of 100.
            imgLoading.setProcess(0, 100);
        }
    }
}
