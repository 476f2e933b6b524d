/*
 * Keeps articles and their images cached for offline reading as a started, sticky service. Intent
 * actions set a shared state code, and a runnable posted to the main-thread handler reads that
 * code to resume or stop the download manager's downloads and, while fewer than 36 offline
 * articles are unread, start another article fetch. A fetched article list is saved to the
 * database, and each article then either has its HTML snapshot rewritten to point at local copies
 * of its scripts, styles and images, or has its detail record and image list requested and queued.
 * File targets are checked against their cache directory before being queued.
 */
package cn.ralvolix.kuaiyl.csservices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.ContentImage;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbTWHtmlData;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.db.MainContentImage;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.ContentType;
import cn.ralvolix.kuaiyl.model.normal.DeviceContentDetailReq;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 离线缓存service
 */
public class OfflineServices extends Service {

    private DownloadManager downloadManager;// 下载管理器
    /**
     * The state is read only when offRunnable runs, so the last value written before the handler
     * runs it wins; onCreate, onStartCommand and contentCallBack all write it.
     */
    private int state = 1;// 缓存服务状态 ： 1.开始或恢复 2.暂停 3.开始或恢复并下载文章 4.单纯下载文章

    Handler handler = new Handler();//主线程消息传递
    /**
     * The runnable is posted on the main handler, so each state's download action runs on one
     * thread; any exception is logged with the current state instead of ending the service.
     */
    Runnable offRunnable = new Runnable() {//根据状态启动或暂停下载
        @Override
        public void run() {
            try {
                switch (state) {
                    case 1:
                        downloadManager.resumeAllDownload();
                        break;
                    case 2:
                        downloadManager.stopAllDownload();
                        break;
                    case 3:
                        downloadManager.resumeAllDownload();
                        getMain();// 开始下载文章
                        break;
                    case 4:
                        // State 4 checks the network again, so no article fetch starts if the
                        // connection has left Wi-Fi since the state was set.
                        if (Utils.getNetType(OfflineServices.this).equals(OfflineServices.WIFI)) {
                            getMain();// 开始下载文章
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d("OfflineServices", "state " + state, e);
            }
        }
    };

    /**
     * These strings are the intent actions handled by onStartCommand; WIFI is also the value
     * compared with Utils.getNetType.
     */
    public static final String WIFI = "wifi";
    public static final String NOWIFI = "nowifi";
    public static final String ADD_OFFLINE = "addoffineline";


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        // The manager must be set before the runnable is posted, because states 1, 2 and 3 call it
        // directly.
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        // 判断离线图片文件夹是否存在
        File file = new File(MyConstant.OFFLINE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 判断gif动图文件夹是否存在
        File file2 = new File(MyConstant.GIF_DIR);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        // 判断离线网页文件夹是否存在
        File file1 = new File(MyConstant.HTML_DIR);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        try {
            // The first pass runs only on Wi-Fi; otherwise the service waits for an action through
            // onStartCommand. An error here is swallowed, leaving state at 1 and nothing posted.
            if (Utils.getNetType(this).equals(OfflineServices.WIFI)) {
                long count = MyApplication.getDbUtilsInstance().count(DbMainContentResp.class, WhereBuilder.b("isOffline", "=", true).and("isreading", "=", false));
                // 36 is the target number of offline articles still unread: below it, downloads
                // resume and more articles are fetched (state 3); at or above it, downloads only
                // resume (state 1).
                if (count < 36) {
                    state = 3;
                } else {
                    state = 1;
                }
                handler.post(offRunnable);
            }
        } catch (Exception e) {
        }
    }

    private void getMain() {
    }


    /**
     * Handles an article list: each item is flagged offline and saved, its cover is queued under
     * download type 4 and recorded, and its body is fetched either as an HTML snapshot for content
     * type 1 or as a detail record with images for other types.
     */
    private RequestCallBack<String> contentCallBack = new RequestCallBack<String>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            int statusCode = responseInfo.statusCode;
            if (statusCode == 200) {
                String result = responseInfo.result;
                try {
                    if (result != null) {
                        BaseResponse response = JSON.parseObject(result, BaseResponse.class);
                        if (response.getResult()) {
                            List<DbMainContentResp> list = JSON.parseArray(response.getData(), DbMainContentResp.class);
                            // An exception anywhere in this loop, such as a missing content type,
                            // jumps to the outer catch, skipping the remaining items and the
                            // recount below.
                            for (DbMainContentResp deviceMainContentResp : list) {
                                deviceMainContentResp.setOffline(true);
                                try {
                                    MyApplication.getDbUtilsInstance().saveOrUpdate(deviceMainContentResp);
                                } catch (Exception e) {

                                }
                                // The cover record keeps the remote URL in localUrl and the local
                                // file in path, with isfinish false until the download completes.
                                MainContentImage coverImage = new MainContentImage();
                                coverImage.setLocalUrl(deviceMainContentResp.getCoverPicUrl());
                                coverImage.setId(deviceMainContentResp.getId());
                                coverImage.setIsfinish(false);
                                String filename = Utils.getUrlName(deviceMainContentResp.getCoverPicUrl());
                                coverImage.setPath(MyConstant.OFFLINE_DIR + filename);
                                //下载
                                if (isInDir(MyConstant.OFFLINE_DIR, filename)) {
                                    try {
                                        downloadManager.addNewDownload(deviceMainContentResp.getCoverPicUrl(), filename, MyConstant.OFFLINE_DIR + filename, true, deviceMainContentResp.getId(), 4);
                                        MyApplication.getDbUtilsInstance().saveOrUpdate(coverImage);
                                    } catch (DbException e1) {
                                    }
                                }
                                //解析内容类型
                                ContentType contentType = JSON.parseObject(deviceMainContentResp.getContentType(), ContentType.class);
                                if (contentType.getId() != 1) {
                                    //获取并缓存文章的内容及图片
                                    getcontent(contentType.getId(), deviceMainContentResp.getRefIds(), deviceMainContentResp.getId());
                                } else {
                                    String url = "http://3web.kuaiyule.cn/content/article_snap/" + deviceMainContentResp.getId() + "?client=android";
                                    getcontent(url, deviceMainContentResp.getId());
                                }
                            }
                        }
                    }
                    // Recounting after the batch shows whether the 36 threshold is still unmet; if so,
                    // the runnable fetches more articles in state 4.
                    long count2 = MyApplication.getDbUtilsInstance().count(DbMainContentResp.class, WhereBuilder.b("isOffline", "=", true).and("isreading", "=", false));
                    if (count2 < 36) {
                        state = 4;
                        handler.post(offRunnable);
                    }
                } catch (Exception e) {
                }
            }
        }

        //请求异常后的回调方法
        @Override
        public void onFailure(HttpException error, String msg) {
        }
    };

    /**
     * 获取内容
     */
    private void getcontent(int contype, String ids, int snapid) {
        // The request carries the saved kylDsn preference and the article id; the content type is
        // not sent and travels in the callback instead.
        DeviceContentDetailReq creq = new DeviceContentDetailReq();
        creq.setCaller("android");
        creq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
        creq.setSnapId(snapid);
        try {
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://3api.kuaiyule.cn/api/content/snap_detail", Utils.getRequestParams(creq), new ContentCallBack(contype, snapid));
        } catch (Exception e) {
            Log.d("erreor", String.valueOf(e.getMessage()));
        }
    }

    /**
     * 生成内容callback
     */
    public class ContentCallBack extends RequestCallBack<String> {
        /**
         * These fields hold the request's content type and article id until the response arrives,
         * since the response body does not carry the type.
         */
        private int contype;
        private int snapid;

        public ContentCallBack(int _contype, int _snapid) {
            contype = _contype;
            snapid = _snapid;
        }

        //请求成功后的回调方法
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            int statusCode = responseInfo.statusCode;
            if (statusCode == 200) {
                String result = responseInfo.result;
                if (result != null) {
                    try {
                        BaseResponse response = JSON.parseObject(result, BaseResponse.class);
                        if (response.getResult()) {
                            List<DeviceContentDetailResp> lists = JSON.parseArray(response.getData(), DeviceContentDetailResp.class);
                            for (DeviceContentDetailResp deviceContentResp : lists) {
                                // Type 2 content is saved without touching its images. Otherwise,
                                // a null image list marks the detail finished at once, and a
                                // present list queues each image under this article id.
                                if (contype != 2) {
                                    if (deviceContentResp.getContentImages() == null) {
                                        deviceContentResp.setFinish(true);
                                    } else {
                                        List<ContentImage> cimages = JSON.parseArray(deviceContentResp.getContentImages(), ContentImage.class);
                                        for (ContentImage cimage : cimages) {
                                            addImage(cimage, deviceContentResp.getId(), contype);
                                        }
                                    }
                                }
                                try {
                                    MyApplication.getDbUtilsInstance().saveOrUpdate(deviceContentResp);
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        //请求异常后的回调方法
        @Override
        public void onFailure(HttpException error, String msg) {
        }
    }

    /**
     * 下载文章里面的图片
     */
    private void addImage(ContentImage cimage, int id, int contentType) {
        // The image record is tagged with its article id and type as a string, and isfinish stays
        // false until the download completes.
        cimage.setContentid(id);
        cimage.setContentType(contentType + "");
        cimage.setIsfinish(false);
        String filename = Utils.getUrlName(cimage.getOssUrl());
        String path = "";
        // The extension is whatever follows the last dot; with no dot, lastIndexOf gives -1 and
        // the whole name is compared. Example: 'a.GIF' yields 'GIF', which is not 'gif', so it
        // goes to OFFLINE_DIR.
        String extension = filename.substring(filename.lastIndexOf(".") + 1);
        String dir;
        if (extension.equals("gif")) {
            dir = MyConstant.GIF_DIR;
        } else {
            dir = MyConstant.OFFLINE_DIR;
        }
        // A name that resolves outside the chosen directory returns before any path, download or
        // record is set.
        if (!isInDir(dir, filename)) {
            return;
        }
        path = dir + filename;
        cimage.setPath(path);
        //下载
        try {
            downloadManager.addNewDownload(cimage.getOssUrl(), filename, path, true, cimage.getId(), contentType);
        } catch (DbException e) {
            return;
        }
        // The image record is saved only once its download is queued.
        try {
            MyApplication.getDbUtilsInstance().saveOrUpdate(cimage);
        } catch (DbException e) {
        }
    }

    /**
     * 获取内容
     */
    private void getcontent(String url, final int id) {
        // The snapshot record is saved with isfinish false before parsing, so it exists even when
        // goHtml throws.
        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        int statusCode = responseInfo.statusCode;
                        if (statusCode == 200) {
                            final String result = responseInfo.result;
                            final DbTWHtmlData mData = new DbTWHtmlData();
                            mData.setIsfinish(false);
                            mData.setSpid(id);
                            mData.setUrl(url);
                            // Example: id 57 gives HTML_DIR followed by '57.html'; fetching the
                            // same id again overwrites that file.
                            final String path = new StringBuilder(MyConstant.HTML_DIR).append(id).append(".html").toString();
                            mData.setPath(path);
                            try {
                                MyApplication.getDbUtilsInstance().saveOrUpdate(mData);
                            } catch (Exception e) {
                            }
                            try {
                                // Content type 1 is passed so every file queued from this snapshot
                                // carries the snapshot type.
                                goHtml(result, getApplicationContext(), 1, path, id);
                            } catch (Exception e) {

                            }
                        }
                    }
                });
    }

    //jsoup解析网页
    private void goHtml(final String html, final Context con, int contype, String path, int id) throws Exception {
        // Every head src and href and every body src is rewritten to a local path and its remote
        // file queued; the document is written out only after all rewrites, so the saved page
        // refers to local copies.
        final Document doc = Jsoup.parse(html);
        if (doc != null) {
            //解析头部引入文件js,css
            Elements heads = doc.getElementsByTag("head");
            for (Element head : heads) {
                // Both lists are selected before any attribute changes, so the loops below read
                // the original remote URLs.
                Elements href = head.select("[href]");
                Elements scr = head.select("[src]");
                for (Element sElement : scr) {
                    String imgurl = sElement.attr("src");
                    String filename = getUrlName(imgurl);
                    // Head scripts are always pointed at CSS_DIR, and downloaded only when the local
                    // file does not exist yet.
                    if (!isInDir(MyConstant.CSS_DIR, filename)) {
                        continue;
                    }
                    sElement.attr("src", MyConstant.CSS_DIR + filename);
                    File file = new File(MyConstant.CSS_DIR + filename);
                    //判断文件是否存在
                    if (!file.exists()) {
                        //如果文件不存在，开始下载
                        downloadManager.addNewDownload(imgurl, filename, MyConstant.CSS_DIR + filename, true, id, contype);
                    }
                }
                // Unlike head scripts, linked head files are queued whether or not the local file
                // already exists.
                for (Element hElement : href) {
                    String imgurl = hElement.attr("href");
                    String filename = getUrlName(imgurl);
                    if (!isInDir(MyConstant.CSS_DIR, filename)) {
                        continue;
                    }
                    hElement.attr("href", MyConstant.CSS_DIR + filename);
                    downloadManager.addNewDownload(imgurl, filename, MyConstant.CSS_DIR + filename, true, id, contype);
                }
            }
            //解析body下面的图片
            Elements element = doc.getElementsByTag("body");
            for (Element body : element) {
                //解析中的图片
                Elements scr = body.select("[src]");
                for (Element image : scr) {
                    String imgurl = image.attr("src");
                    // Body images are named with Utils.getUrlName rather than this class's
                    // getUrlName used for head files, and are stored under OFFLINE_DIR.
                    String filename = Utils.getUrlName(imgurl);
                    if (!isInDir(MyConstant.OFFLINE_DIR, filename)) {
                        continue;
                    }
                    image.attr("src", MyConstant.OFFLINE_DIR + filename);
                    downloadManager.addNewDownload(imgurl, filename, MyConstant.OFFLINE_DIR + filename, true, id, contype);
                }
            }
            //生成我们想要的网页
            save(doc, con, path);
        }
    }

    //判断文件是否位于指定文件夹内
    private static boolean isInDir(String dir, String filename) {
        try {
            // Canonical paths resolve '..' and symbolic links, and dir + filename is joined
            // without a separator, so dir must end with one. Example: dir '/c/img/' with
            // '../x.png' gives '/c/x.png', which lacks the '/c/img/' prefix, so false; an empty
            // name resolves to the directory itself and is also false.
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + filename).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    //根据url生成文件名称
    public static String getUrlName(String url) {
        String name = "";
        String timeString = "";
        // The query is kept as a name prefix after dropping '?' and the next two characters.
        // Example: '.../js/app.js?v=12' gives '12' plus 'app.js', so '12app.js'. A null URL, or
        // fewer than two characters after '?', throws and is swallowed, returning an empty name
        // that isInDir rejects.
        try {
            if (url.contains("?")) {
                timeString = url.substring(url.lastIndexOf("?") + 3);
                url = url.substring(0, url.lastIndexOf("?"));
            }
            name = timeString + url.substring(url.lastIndexOf("/") + 1);
            Log.d("filename", name);
        } catch (Exception e) {
        }
        return name;
    }

    //保存页面
    private static void save(final Document doc, Context con, String path) throws Exception {
        // Append is false, so any existing file at path is replaced, and the text is written as
        // UTF-8.
        File myCaptureFile = new File(path);
        FileOutputStream fos = new FileOutputStream(myCaptureFile, false);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
        // If write throws, the file is still closed and the exception goes up to the caller.
        try {
            osw.write(doc.html());
        } finally {
            osw.close();
        }
    }


    @Override
    public void onDestroy() {
        // Downloads are left running here; in this class only state 2 stops them.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, in which case state is untouched and
        // nothing is posted.
        if (intent != null) {
            String action = intent.getAction();
            if (OfflineServices.WIFI.equals(action)) {
                long count = 0;
                try {
                    // If counting fails the count stays 0, which is below 36 and selects the
                    // fetching state 3.
                    count = MyApplication.getDbUtilsInstance().count(DbMainContentResp.class, WhereBuilder.b("isOffline", "=", true).and("isreading", "=", false));
                } catch (DbException e) {
                }
                if (count < 36) {
                    state = 3;
                } else {
                    state = 1;
                }
            } else if (OfflineServices.NOWIFI.equals(action)) {
                state = 2;
            } else if (OfflineServices.ADD_OFFLINE.equals(action)) {
                long count = 0;
                try {
                    count = MyApplication.getDbUtilsInstance().count(DbMainContentResp.class, WhereBuilder.b("isOffline", "=", true).and("isreading", "=", false));
                } catch (DbException e) {
                }
                if (count < 36) {
                    // At 36 or more, state is left as it was, yet the runnable is still posted
                    // below and repeats the previous state's action.
                    state = 4;
                }
            }
            // Any non-null intent posts the runnable, including an unknown action, which reruns
            // the current state.
            handler.post(offRunnable);
        }
        // Sticky return lets the system restart the service after it is killed, reaching onCreate
        // again.
        return Service.START_STICKY;
    }
}
