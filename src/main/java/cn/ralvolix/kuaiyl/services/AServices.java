/*
 * Runs in the background to keep a small queue of unread "shuttle" items and to save content for
 * offline reading. Work runs as runnables on one main-thread Handler: offRunnable fetches
 * notifications once and tops up shuttle items, offmainRunnable downloads details or article pages
 * for items not yet saved, and delRunnable purges offline copies older than a week. Network
 * callbacks write results through the shared DbUtils instance and queue image downloads on the
 * DownloadManager. A DbOffline row keyed by content id marks an item as claimed, so each item is
 * fetched at most once until it is purged.
 */
package cn.ralvolix.kuaiyl.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.csservices.DownloadInfo;
import cn.ralvolix.kuaiyl.csservices.DownloadManager;
import cn.ralvolix.kuaiyl.csservices.DownloadService;
import cn.ralvolix.kuaiyl.model.db.ContentImage;
import cn.ralvolix.kuaiyl.model.db.DbInfomationData;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbOffline;
import cn.ralvolix.kuaiyl.model.db.DbTWHtmlData;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceContentDetailReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetNotificationReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceShuttleReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceSnapDetailResp;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AServices extends Service {
	/**
	 * Shared queue for image downloads, obtained in onCreate; message 1 resumes it and message 2
	 * stops it.
	 */
	private DownloadManager downloadManager;

	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());

		// The storage directories are created before any runnable can write HTML or queue
		// downloads into them.
		File off = new File(MyConstant.OFFLINE_DIR);
		if (!off.exists()) {
			off.mkdirs();
		}
		File gif = new File(MyConstant.GIF_DIR);
		if (!gif.exists()) {
			gif.mkdirs();
		}
		File html = new File(MyConstant.HTML_DIR);
		if (!html.exists()) {
			html.mkdirs();
		}

		File css = new File(MyConstant.CSS_DIR);
		if (!css.exists()) {
			css.mkdirs();
		}
		try {
			// Drops shuttle items that were already read; a database error here is ignored so
			// startup still continues.
			db.delete(
					DbMainContentResp.class,
					WhereBuilder.b("isshuttle", "=", true).and("isreading",
							"=", true));
		} catch (DbException e) {
		}
		// Posted in this order onto the same Handler, so the shuttle top-up runs first, then the
		// offline pass, then the purge.
		handler.post(offRunnable);
		handler.post(offmainRunnable);
		handler.post(delRunnable);
		// At startup, paused downloads are resumed only when the network type reports wifi.
		if (Utils.getNetType(this).equals(WIFI)) {
			handler.sendEmptyMessage(1);
		}
	}

	public static final String UPDATE_SHUTTLE = "shuttle";
	public static final String WIFI = "wifi";
	public static final String NO_WIFI = "nowifi";
	public static final String OFFLINE = "offline";
	public static final String START_OFFLINE = "startoffline";

	/**
	 * Makes the notification request happen only on the first offRunnable run of this service
	 * instance.
	 */
	boolean isfirst = true;
	/**
	 * Set by the OFFLINE action to force one offline pass even when the "open_offline" preference
	 * is off; offmainRunnable clears it.
	 */
	boolean isoffline = false;

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, so that case does
		// nothing beyond the restart.
		if (intent != null) {
			String action = intent.getAction();
			try {
				// Network-change actions also top up shuttle items, then queue message 1 to resume
				// or message 2 to stop all downloads.
				if (UPDATE_SHUTTLE.equals(action)) {
					handler.post(offRunnable);
				} else if (WIFI.equals(action)) {
					handler.post(offRunnable);
					handler.sendEmptyMessage(1);
				} else if (NO_WIFI.equals(action)) {
					handler.post(offRunnable);
					handler.sendEmptyMessage(2);
				} else if (START_OFFLINE.equals(action)) {
					handler.post(offmainRunnable);
				} else if (OFFLINE.equals(action)) {
					isoffline = true;
					handler.post(offmainRunnable);
				}
			} catch (Exception e) {
			}

		}
		return START_STICKY;
	}

	/**
	 * Created as a field on the thread that builds the service, so all posted runnables and
	 * messages run serially on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					downloadManager.resumeAllDownload();
					break;

				case 2:
					downloadManager.stopAllDownload();
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		};
	};
	/**
	 * Each successful shuttle response posts this again, so requests repeat until at least three
	 * unread shuttle items exist.
	 */
	Runnable offRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (isfirst) {
					isfirst = false;
					getNotification();
				}
				// With a count of 0, 1 or 2 another batch is requested; at 3 or more the loop
				// stops.
				if (getShuttleCount() < 3) {
					getShuttle();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * For each expired DbOffline row it deletes the snap detail, the saved HTML file and row, and
	 * every downloaded file and DownloadInfo row with the same id.
	 */
	Runnable delRunnable = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				long currenttime = System.currentTimeMillis() - 604800000;// 7
																			// 天前
				Date date = new Date(currenttime);
				String curstring = Utils.format.format(date);
				// The cutoff is compared as a formatted string, so only a format that sorts
				// chronologically selects the right rows.
				List<DbOffline> list = db.findAll(DbOffline.class,
						WhereBuilder.b("offtime", "<", curstring));
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						DbOffline offline = list.get(i);
						db.delete(DeviceSnapDetailResp.class,
								WhereBuilder.b("_id", "=", offline.getId()));
						DbTWHtmlData tw = db.findFirst(DbTWHtmlData.class,
								WhereBuilder.b("_id", "=", offline.getId()));
						if (tw != null) {
							File file = new File(tw.getPath());
							if (file.exists()) {
								file.delete();
							}
							db.delete(tw);
						}

						List<DownloadInfo> mdownList = db.findAll(
								DownloadInfo.class,
								WhereBuilder.b("fileid", "=", offline.getId()));
						if (mdownList != null && mdownList.size() > 0) {
							for (DownloadInfo download : mdownList) {
								File file = new File(
										download.getFileSavePath());
								if (file.exists()) {
									file.delete();
								}
								db.delete(download);
							}
						}

						// The DbOffline row goes last; any exception above aborts the whole pass,
						// leaving the row so a later run retries the purge.
						db.delete(offline);
					}
				} else {
					return;
				}
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Picks main-content rows that are neither shuttle items nor already offline and saves each
	 * one for offline reading.
	 */
	Runnable offmainRunnable = new Runnable() {

		public void run() {

			if (isoffline || MyApplication.getSharedPreferencesboolean("open_offline")) {
				// Cleared before the work so a single OFFLINE action triggers exactly one pass.
				isoffline = false;
				try {
					List<DbMainContentResp> snaps = db.findAll(
							DbMainContentResp.class,
							WhereBuilder.b("isshuttle", "=", false).and(
									"isOffline", "=", false));
					if (snaps != null && snaps.size() > 0) {
						for (DbMainContentResp data : snaps) {
							// A DbOffline row already existing means another path claimed this id,
							// so no second fetch is started.
							if (!isOfflineSaved(data.getId())) {

								// The claim row is written before the request is sent, so a
								// repeated run or the shuttle path will skip this id.
								DbOffline dbOff = new DbOffline();
								dbOff.setId(data.getId());
								dbOff.setIsshuttle(true);
								dbOff.setOffline(true);
								dbOff.setOfftime(Utils.getCurrenttime());
								try {
									db.saveOrUpdate(dbOff);
								} catch (DbException e) {
								}
								// EPISODE items are fetched as structured snap details; all other
								// types are fetched as an HTML article page.
								if (data.getContentType().equals("EPISODE")) {
									getDetail(data.getId());
								} else {
									// The page URL carries the content id plus the stored kylDsn
									// and kylUid preferences as query parameters.
									String url = "http://3web.example/content/article_snap/"
											+ data.getId()
											+ "?cilent=android&kyldsn="
											+ MyApplication
													.getSharedPreferences("kylDsn")
											+ "&kyluid="
											+ MyApplication
													.getSharedPreferenceslong("kylUid");
									getcontent(url, data.getId());
								}

							}
							// Marked offline even when the id was already claimed, so the row
							// never matches this query again.
							try {
								data.setOffline(true);
								db.saveOrUpdate(data);
							} catch (DbException e) {
							}
						}
					} else {
						return;
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * The request id is the current time in milliseconds and the signature is derived from that
	 * same id.
	 */
	private void getNotification() {
		BaseRequest<DeviceGetNotificationReq> mBaseRequest = new BaseRequest<DeviceGetNotificationReq>();
		DeviceGetNotificationReq mDeviceGetNotificationReq = new DeviceGetNotificationReq();
		long id = System.currentTimeMillis();
		mBaseRequest.setId(id);
		mBaseRequest.setCaller("android");
		mBaseRequest.setSign(Utils.getSign(id));
		mDeviceGetNotificationReq.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		mDeviceGetNotificationReq.setKylUid(MyApplication
				.getSharedPreferenceslong("kylUid"));
		mBaseRequest.setData(mDeviceGetNotificationReq);

		try {
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://3api.example/api/terminal/news_list", Utils.getRequestParams(mBaseRequest),
					callBack);
		} catch (Exception e) {

		}
	}

	/**
	 * Stores each notification unless Utils.isHaveNotifi reports its news id as already present; a
	 * database error ends the loop for the rest.
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			if (responseInfo.statusCode == 200) {
				String msg = responseInfo.result;
				if (null != msg) {
					BaseResponse response = JSON.parseObject(msg,
							BaseResponse.class);
					if (response.getResult()) {
						List<DbInfomationData> list = JSON.parseArray(
								response.getData(), DbInfomationData.class);
						if (list != null && list.size() > 0) {
							try {
								for (int i = 0; i < list.size(); i++) {
									DbInfomationData mInfomationData = list
											.get(i);
									if(!Utils.isHaveNotifi(mInfomationData.getNewsId()))
									{
										MyApplication.getDbUtilsInstance().saveOrUpdate(
											mInfomationData);
									}

								}
							} catch (DbException e) {
							}
						}
					}
				}
			}
		}
	};

	// 未读的穿梭内容数量
	private long getShuttleCount() {
		// A database error counts as zero unread items, which makes offRunnable request a new
		// batch.
		try {
			long count = db.count(
					DbMainContentResp.class,
					WhereBuilder.b("isshuttle", "=", true).and("isreading",
							"=", false));
			return count;
		} catch (DbException e) {
			return 0;
		}
	}


	/**
	 * Asks for up to five shuttle items, identifying the client by channel, version name and
	 * device keys.
	 */
	protected void getShuttle() {

		DeviceShuttleReq shuttleReq = new DeviceShuttleReq();
		shuttleReq.setCaller("android");
		shuttleReq.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		// kylUid is sent only when a nonzero value is stored.
		if (MyApplication.getSharedPreferenceslong("kylUid") != 0)
			shuttleReq.setKylUid(MyApplication
					.getSharedPreferenceslong("kylUid"));
		shuttleReq.setFilterSize(5);
		shuttleReq.setClientType("ANDROID");
		shuttleReq.setClientVersion(Utils.getVerName(this));
		shuttleReq.setClientChannel(MyApplication.getChannel());

		try {
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"http://3api.example/api/content/shuttle_snap_list",
					Utils.getRequestParams(shuttleReq),
					shuttleCallBack);
		} catch (Exception e) {

		}
	}

	/**
	 * Saves new shuttle items, claims and fetches those not yet saved offline, then posts
	 * offRunnable to check the count again.
	 */
	private RequestCallBack<String> shuttleCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed request reposts offRunnable at once, so retries continue until a request
			// succeeds.
			handler.post(offRunnable);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			if (responseInfo.statusCode == 200) {
				String msg = responseInfo.result;
				if (null != msg) {
					BaseResponse response = JSON.parseObject(msg,
							BaseResponse.class);
					if (response.getResult()) {

						List<DbMainContentResp> snaps = JSON.parseArray(
								response.getData(), DbMainContentResp.class);
						if (snaps != null && snaps.size() > 0) {
							for (DbMainContentResp data : snaps) {
								// Ids already stored as shuttle items are skipped entirely,
								// including the offline fetch.
								if (!isHave(data.getId())) {
									if (!isOfflineSaved(data.getId())) {

										DbOffline dbOff = new DbOffline();
										dbOff.setId(data.getId());
										dbOff.setIsshuttle(true);
										dbOff.setOffline(true);
										dbOff.setOfftime(Utils.getCurrenttime());
										try {
											db.saveOrUpdate(dbOff);
										} catch (DbException e) {
										}
										if (data.getContentType().equals(
												"EPISODE")) {

											getDetail(data.getId());
										} else {
											String url = "http://3web.example/content/article_snap/"
													+ data.getId()
													+ "?cilent=android&kyldsn="
													+ MyApplication
															.getSharedPreferences("kylDsn")
													+ "&kyluid="
													+ MyApplication
															.getSharedPreferenceslong("kylUid");
											getcontent(url, data.getId());
										}

									}
									try {
										data.setOffline(true);
										// Saved as a shuttle item, so it counts toward the unread
										// total that drives the loop.
										data.setIsshuttle(true);
										db.saveOrUpdate(data);
									} catch (DbException e) {
									}
								}
							}
						}
					}
				}
				// Posted only for status 200; any other status ends the request loop until an
				// action or restart posts offRunnable again.
				handler.post(offRunnable);
			}

		}
	};
	/**
	 * Assigned during construction, before onCreate, which already reads it.
	 */
	DbUtils db = MyApplication.getDbUtilsInstance();



	/**
	 * The snap id travels in the DetailCallBack so the response can be linked back to its content
	 * row.
	 */
	private void getDetail(long id) {
		DeviceContentDetailReq detailReq = new DeviceContentDetailReq();
		detailReq.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		if (MyApplication.getSharedPreferenceslong("kylUid") != 0)
			detailReq.setKylUid(MyApplication
					.getSharedPreferenceslong("kylUid"));
		detailReq.setCaller("android");
		detailReq.setSnapId(id);
		try {
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"http://3api.example/api/content/snap_detail",
					Utils.getRequestParams(detailReq),
					new DetailCallBack(id));
		} catch (Exception e) {

		}
	}

	/**
	 * Stores a snap detail with local image paths and queues those images; if none exist it marks
	 * the item finished at once.
	 */
	private class DetailCallBack extends RequestCallBack<String> {
		long snapid;

		public DetailCallBack(long snap) {
			this.snapid = snap;
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			if (responseInfo.statusCode == 200) {
				String msg = responseInfo.result;
				if (null != msg) {
					try {
						BaseResponse response = JSON.parseObject(msg,
								BaseResponse.class);
						if (response.getResult()) {

							DeviceSnapDetailResp snapDetail = JSON
									.parseObject(response.getData(),
											DeviceSnapDetailResp.class);
							List<DeviceContentDetailResp> infos = JSON
									.parseArray(
											snapDetail.getContentInfos(),
											DeviceContentDetailResp.class);
							if (infos != null && infos.size() > 0) {
								// Stays true only when no content info carries an image, meaning
								// nothing is left to download.
								boolean ishaveimage = true;
								for (int i = 0; i < infos.size(); i++) {
									DeviceContentDetailResp data = infos
											.get(i);

									List<ContentImage> cimages = JSON
											.parseArray(data.getContentImages(),
													ContentImage.class);
									if (cimages != null && cimages.size() > 0) {
										ishaveimage = false;
										// Only the first image of each content info is kept and
										// downloaded.
										ContentImage cimage = cimages.get(0);
										cimage.setContentid(snapid);
										cimage.setIsfinish(false);
										String filename = Utils.getUrlName(cimage
												.getOssUrl());
										String path;
										// A file name starting with "gif" goes to GIF_DIR, any
										// other to OFFLINE_DIR; a name under three characters
										// throws and the outer catch ends processing.
										if (filename.substring(0, 3).equals(
												"gif")) {
											path = MyConstant.GIF_DIR
													+ filename;
										} else {
											path = MyConstant.OFFLINE_DIR
													+ filename;
										}
										cimage.setPath(path);
										try {
											// The download is queued only when the resolved path
											// stays inside one of the two image directories.
											if (isInsideDir(MyConstant.GIF_DIR, path)
													|| isInsideDir(MyConstant.OFFLINE_DIR, path)) {
												downloadManager.addNewDownload(
														cimage.getOssUrl(),
														filename, path, true,
														snapid, 0);
											}
										} catch (DbException e) {
										}
										try {
											MyApplication
													.getDbUtilsInstance()
													.saveOrUpdate(cimage);

										} catch (DbException e) {
										}
										// The image list is replaced by the one image carrying its
										// local path, so the stored detail points at the
										// downloaded file.
										cimages.clear();
										cimages.add(cimage);
										data.setContentImages(JSON
												.toJSONString(cimages));
										data.setIsoff(true);
									}
								}
								snapDetail.setSnapid(snapid);
								snapDetail.setContentInfos(JSON
										.toJSONString(infos));
								try {
									MyApplication.getDbUtilsInstance()
											.saveOrUpdate(snapDetail);
								} catch (DbException e) {
								}

								// With images, the finished flags are left for the download side
								// to set; here they are set immediately.
								if (ishaveimage) {
									DbMainContentResp mainContent = MyApplication
											.getDbUtilsInstance().findById(
													DbMainContentResp.class,
													snapid);
									mainContent.setOfffinish(true);
									MyApplication.getDbUtilsInstance()
											.saveOrUpdate(mainContent);
									DbOffline dbOffline = MyApplication
											.getDbUtilsInstance().findById(
													DbOffline.class, snapid);
									if (dbOffline != null) {
										dbOffline.setOfffinish(true);
										dbOffline
												.setFinishtime(Utils
														.getCurrenttime());
										MyApplication
												.getDbUtilsInstance()
												.saveOrUpdate(dbOffline);
									}
								}

							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Saves a DbTWHtmlData row for the page, then rewrites and writes the HTML through goHtml.
	 */
	private void getcontent(final String url, final int id) {

		MyApplication.getHttpUtilsInstance().send(
				HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (responseInfo.statusCode == 200) {
							String data = responseInfo.result;

							DbTWHtmlData mData = new DbTWHtmlData();
							mData.setIsfinish(false);
							mData.setSpid(id);
							mData.setUrl(url);
							// One HTML file per content id, for example id 42 gives HTML_DIR +
							// "42.html".
							String path = MyConstant.HTML_DIR + id + ".html";
							mData.setPath(path);
							try {
								MyApplication.getDbUtilsInstance().saveOrUpdate(
										mData);
							} catch (Exception e) {
							}
							try {
								// Content type 1 is passed to every image download queued for this
								// page.
								goHtml(data, getApplicationContext(), 1, path, id);
							} catch (Exception e) {

							}

						}
					}
				});
	}

	// 将页面引用的资源改为本地路径并下载，然后保存页面
	private void goHtml(String data, Context con, int contype, String path,
			int id) throws Exception {

		Document doc = Jsoup.parse(data);
		boolean ishaveimage = true;
		if (doc != null) {

			Elements heads = doc.getElementsByTag("head");
			for (Element head : heads) {

				// Head resources with src or href are pointed at CSS_DIR and fetched only when no
				// file of that name exists yet.
				Elements href = head.select("[href]");
				Elements scr = head.select("[src]");
				for (Element sElement : scr) {

					String imgurl = sElement.attr("src");
					String filename = getUrlName(imgurl);
					// Names that resolve outside CSS_DIR keep their original URL and are not
					// downloaded.
					if (!isInsideDir(MyConstant.CSS_DIR, MyConstant.CSS_DIR + filename)) {
						continue;
					}
					sElement.attr("src", MyConstant.CSS_DIR + filename);
					File file = new File(MyConstant.CSS_DIR + filename);
					if (!file.exists()) {
						down(imgurl, MyConstant.CSS_DIR + filename);
					}
				}
				for (Element hElement : href) {

					String imgurl = hElement.attr("href");
					String filename = getUrlName(imgurl);
					if (!isInsideDir(MyConstant.CSS_DIR, MyConstant.CSS_DIR + filename)) {
						continue;
					}
					hElement.attr("href", MyConstant.CSS_DIR + filename);
					File file = new File(MyConstant.CSS_DIR + filename);
					if (!file.exists()) {
						down(imgurl, MyConstant.CSS_DIR + filename);
					}
				}
			}

			Elements element = doc.getElementsByTag("body");
			for (Element body : element) {

				Elements scr = body.select("[src]");
				Elements datascr = body.select("[data-src]");
				for (Element image : scr) {

					String imgurl = image.attr("src");
					// Body sources containing ".js" are treated like head resources rather than
					// images.
					if (imgurl.contains(".js")) {
						String filename = getUrlName(imgurl);
						if (!isInsideDir(MyConstant.CSS_DIR, MyConstant.CSS_DIR + filename)) {
							continue;
						}
						image.attr("src", MyConstant.CSS_DIR + filename);
						File file = new File(MyConstant.CSS_DIR + filename);
						if (!file.exists()) {
							down(imgurl, MyConstant.CSS_DIR + filename);
						}
						continue;
					}

					// Image names come from Utils.getUrlName, not this class's getUrlName used for
					// CSS_DIR names.
					String filename = Utils.getUrlName(imgurl);
					String pathString;
					if (filename.substring(0, 3).equals("gif")) {
						pathString = MyConstant.GIF_DIR + filename;
					} else {
						pathString = MyConstant.OFFLINE_DIR + filename;
					}
					if (!isInsideDir(MyConstant.GIF_DIR, pathString)
							&& !isInsideDir(MyConstant.OFFLINE_DIR, pathString)) {
						continue;
					}
					// Any accepted body image means downloads remain, so the finished flags are
					// not set here.
					ishaveimage = false;
					image.attr("src", pathString);
					downloadManager.addNewDownload(imgurl, filename, pathString,
							true, id, contype);
				}
				// data-src images are handled the same way as src images.
				for (Element image : datascr) {

					String imgurl = image.attr("data-src");
					String filename = Utils.getUrlName(imgurl);
					String pathString;

					if (filename.substring(0, 3).equals("gif")) {
						pathString = MyConstant.GIF_DIR + filename;
					} else {
						pathString = MyConstant.OFFLINE_DIR + filename;
					}
					if (!isInsideDir(MyConstant.GIF_DIR, pathString)
							&& !isInsideDir(MyConstant.OFFLINE_DIR, pathString)) {
						continue;
					}
					ishaveimage = false;
					image.attr("data-src", pathString);
					downloadManager.addNewDownload(imgurl, filename, pathString,
							true, id, contype);
				}
			}

			// A page with no accepted body images is marked finished in both DbMainContentResp and
			// DbOffline right away.
			if (ishaveimage) {
				DbMainContentResp mainContent = MyApplication
						.getDbUtilsInstance().findById(
								DbMainContentResp.class, id);
				mainContent.setOfffinish(true);
				MyApplication.getDbUtilsInstance().saveOrUpdate(
						mainContent);
				DbOffline dbOffline = MyApplication.getDbUtilsInstance()
						.findById(DbOffline.class, id);
				if (dbOffline != null) {
					dbOffline.setOfffinish(true);
					dbOffline.setFinishtime(Utils.getCurrenttime());
					MyApplication.getDbUtilsInstance().saveOrUpdate(dbOffline);
				}
			}
			// The document is written after all attributes are rewritten, so the saved page
			// references local paths.
			save(doc, con, path);

		}
	}

	/**
	 * Downloads a resource to the given path with empty callbacks, so no result is recorded.
	 */
	private void down(final String url, String path) {
		MyApplication.getHttpUtilsInstance().download(url, path, true,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

					}
				});
	}

	/**
	 * Builds a file name from the last path segment, prefixed by the query text after its first
	 * two characters; for "a/b.png?t=123" it returns "123b.png".
	 */
	public static String getUrlName(String url) {
		String name = "";
		String timeString = "";
		try {

			if (url.contains("?")) {

				// The offset of 3 skips the "?" and the two characters after it.
				timeString = url.substring(url.lastIndexOf("?") + 3);
				url = url.substring(0, url.lastIndexOf("?"));
			}

			name = timeString + url.substring(url.lastIndexOf("/") + 1);
			Log.d("filename", name);
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed before
	 * comparing.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator rejects the directory itself and siblings sharing its prefix,
			// such as /x/off versus /x/offline.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Overwrites any existing file and writes the serialized document as UTF-8.
	 */
	private static void save(Document doc, Context con, String path)
			throws Exception {
		File myCaptureFile = new File(path);
		FileOutputStream fos = new FileOutputStream(myCaptureFile, false);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
		osw.write(doc.html());
		osw.close();
	}

	/**
	 * True only when a shuttle row with this id exists; a database error counts as absent.
	 */
	@SuppressWarnings("deprecation")
	public boolean isHave(int dataid) {
		DbMainContentResp data;
		try {
			data = db.findFirst(Selector.from(DbMainContentResp.class)
					.where("_id", "=", dataid)
					.and("isshuttle", "=", true));
			if (data != null) {
				return true;
			} else {
				return false;
			}
		} catch (DbException e) {
			return false;
		}

	}

	/**
	 * True when a DbOffline row with this id exists, meaning the item's offline fetch was already
	 * started.
	 */
	@SuppressWarnings("deprecation")
	public boolean isOfflineSaved(int dataid) {
		DbOffline data;
		try {
			data = db.findFirst(Selector.from(DbOffline.class).where("_id",
					"=", dataid));
			if (data != null) {
				return true;
			} else {
				return false;
			}
		} catch (DbException e) {
			return false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends an ordered broadcast with the given action and no required permission.
	 */
	public void sendBroadCast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendOrderedBroadcast(intent, null);
	}
}
