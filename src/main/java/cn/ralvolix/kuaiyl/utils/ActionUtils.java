/*
 * Sends per-item user actions (collect, share, opinion, comment like, inform, removals) to the
 * content API, answers local questions from the on-device database, and runs two small view
 * animations. Every network method follows one path: it builds a request stamped with caller
 * "android" and the kylUid and kylDsn read from MyApplication's shared preferences, turns it into
 * parameters with Utils.getRequestParams, and POSTs it asynchronously, so the method returns
 * before the server answers. Removal requests instead wrap their payload in a BaseRequest carrying
 * a millisecond id and a sign derived from it. Only doCollect writes back, saving the row that
 * isAction later queries.
 */
package cn.ralvolix.kuaiyl.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DbOffline;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceActionReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceDelCollectReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceDelCommentReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceZangReq;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ActionUtils
{

	/**
	 * Posts a signed removal of the given collect id; the callback parses the reply but changes no
	 * local state, so callers must update their own views.
	 */
	public static void doDelCollect(int collectId) throws Exception
	{
		final BaseRequest<DeviceDelCollectReq> baseCheckRequest = new BaseRequest<DeviceDelCollectReq>();
		// One timestamp serves as both the request id and the input to Utils.getSign, so the two
		// always agree; two calls within the same millisecond get the same id.
		final long id = System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setSign(Utils.getSign(id));
		final DeviceDelCollectReq delCollect = new DeviceDelCollectReq();
		delCollect.setCollectId(collectId);

		// Both identity values are read at call time, so after a change of account the next
		// request already carries the new values.
		delCollect.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		delCollect.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setData(delCollect);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/personal/remove_collect",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        // A reply is parsed only on HTTP 200 with a non-null body; any other
				        // status falls through with no effect.
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
					        }

				        }
			        }
		        });
	}

	/**
	 * Sends an opinion on a data item, putting action into the opinion field with the item id and
	 * type; unlike the removal calls, the request carries no BaseRequest wrapper and no sign.
	 */
	public static void doZang(int dataid, String datatype, String action) throws Exception
	{
		final DeviceZangReq baseCheckRequest = new DeviceZangReq();
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setDataId(dataid);
		baseCheckRequest.setDataType(datatype);
		baseCheckRequest.setOpinion(action);
		baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/content/operate/opinion",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
					        }

				        }
			        }
		        });

	}

	/**
	 * Same shape as doZang but sent to the comment-like endpoint with only the data id set,
	 * leaving data type and opinion unset.
	 */
	public static void doCommentZang(int dataid) throws Exception
	{
		final DeviceZangReq baseCheckRequest = new DeviceZangReq();
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setDataId(dataid);
		baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/content/operate/like_comment",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
					        }

				        }
			        }
		        });
	}

	/**
	 * Records a collect on the server and caches it locally only when the server reports success.
	 * This method fills in only the action id, so for isAction to find the row later the caller
	 * must already have set its dataId, dataType, action and kylUid.
	 */
	public static void doCollect(int dataid, String datatype, final DbActionData data)
	        throws Exception
	{
		final DeviceActionReq baseCheckRequest = new DeviceActionReq();
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setDataId(dataid);
		baseCheckRequest.setDataType(datatype);
		baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/content/operate/collect",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
						        if (res)
						        {
							        // The response data must be the numeric action id as text,
							        // e.g. "57" becomes 57; non-numeric text makes
							        // Integer.parseInt throw inside the callback, and then nothing
							        // is saved.
							        data.setActionId(Integer.parseInt(parseObject.getData()));
							        try
							        {
								        // saveOrUpdate inserts or updates the row; a DbException
								        // is caught here and the row is simply not stored.
								        MyApplication.getDbUtilsInstance().saveOrUpdate(data);
							        }
							        catch (DbException e)
							        {
							        }
						        }
					        }

				        }
			        }
		        });
	}

	/**
	 * Reports a share using the same unsigned DeviceActionReq as doCollect, but stores nothing
	 * locally.
	 */
	public static void doShare(int dataid, String datatype) throws Exception
	{
		final DeviceActionReq baseCheckRequest = new DeviceActionReq();
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setDataId(dataid);
		baseCheckRequest.setDataType(datatype);
		baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/content/operate/share",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
					        }

				        }
			        }
		        });
	}

	/**
	 * Builds the same request as doShare and posts it to the inform endpoint; the parsed reply is
	 * not used further.
	 */
	public static void doJb(int dataid, String datatype) throws Exception
	{

		final DeviceActionReq baseCheckRequest = new DeviceActionReq();
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setDataId(dataid);
		baseCheckRequest.setDataType(datatype);
		baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/content/operate/inform",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
					        }

				        }
			        }
		        });
	}

	/**
	 * Signed removal of a comment; the context is used only for the failure toast, which appears
	 * when the HTTP request fails, not when the server answers with a false result.
	 */
	public static void doDelComment(final int commentId, final Context con) throws Exception
	{
		final BaseRequest<DeviceDelCommentReq> baseCheckRequest = new BaseRequest<DeviceDelCommentReq>();
		final long id = System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setSign(Utils.getSign(id));
		final DeviceDelCommentReq delComment = new DeviceDelCommentReq();
		delComment.setCommentId(commentId);
		delComment.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		baseCheckRequest.setData(delComment);
		delComment.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
		        "http://api.host.example/api/personal/remove_comment",
		        Utils.getRequestParams(baseCheckRequest),
		        new RequestCallBack<String>()
		        {
			        @Override
			        public void onFailure(HttpException error, String msg)
			        {
				        // The toast runs in the callback, so the passed context must still be
				        // usable when the reply arrives.
				        Toast.makeText(con, "删除评论失败！", Toast.LENGTH_SHORT).show();
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo)
			        {
				        if (responseInfo.statusCode == 200)
				        {

					        String result = responseInfo.result;
					        if (result != null)
					        {

						        BaseResponse parseObject = JSON.parseObject(result,
						                BaseResponse.class);
						        boolean res = parseObject.getResult();
					        }

				        }
			        }
		        });
	}

	/**
	 * Answers from the local database alone whether the current kylUid has a stored row with this
	 * item id, type and action. doCollect is one writer of such rows. A missing row or any
	 * DbException yields false.
	 */
	public static boolean isAction(int dataid, String datatype, String action)
	{
		boolean result = false;
		try
		{
			DbActionData data = MyApplication
			        .getDbUtilsInstance()
			        .findFirst(
			                Selector.from(DbActionData.class)
			                        .where("dataId", "=", dataid)
			                        .and("dataType", "=", datatype)
			                        .and("action", "=", action)
			                        .and("kylUid", "=",
			                                MyApplication.getSharedPreferenceslong("kylUid")));

			if (data != null)
			{
				result = true;
			}
		}
		catch (DbException e)
		{
		}
		return result;
	}

	/**
	 * Looks up the DbOffline row by its primary key dataid and returns its isOfffinish flag; a
	 * missing row or a database error gives false.
	 */
	public static boolean isOffline(int dataid)
	{
		boolean result = false;
		try
		{
			DbOffline dbOffline = MyApplication.getDbUtilsInstance().findById(DbOffline.class,
			        dataid);
			if (dbOffline != null)
			{
				result = dbOffline.isOfffinish();
			}
		}
		catch (DbException e)
		{
		}
		return result;
	}

	/**
	 * Moves the view vertically by distance pixels over time milliseconds, with positive values
	 * moving down. The view is made visible at the start and GONE at the end, so it always
	 * finishes hidden. Only translation is applied; nothing is scaled.
	 */
	public static void addScaleAnimation(final View v, int distance, int time)
	{

		Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, distance);
		translateAnimation.setDuration(time);
		// Fill-after keeps the final frame drawn, but onAnimationEnd hides the view, and the
		// view's layout position never changes.
		translateAnimation.setFillAfter(true);

		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				v.setVisibility(View.GONE);
			}
		});

		// setAnimation attaches the animation and startNow sets its start time to the present, so
		// it plays from the next draw.
		v.setAnimation(translateAnimation);
		translateAnimation.startNow();
	}

	/**
	 * Pops the view: it grows from 1.0 to 1.2 around its center in 300 ms, flips the selected
	 * state at the peak, then shrinks back to 1.0 in another 300 ms, about 600 ms in all.
	 */
	public static void centerScaleAnimation(final View v, final boolean selected)
	{

		// RELATIVE_TO_SELF with 0.5 on both axes puts the pivot at the view's center, so it scales
		// evenly outward on every side.
		final Animation centerScaleAnimationout = new ScaleAnimation(1, 1.2f, 1, 1.2f,
		        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		final Animation centerScaleAnimationin = new ScaleAnimation(1.2f, 1, 1.2f, 1,
		        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		centerScaleAnimationout.setDuration(300);
		// Fill-after holds the 1.2 scale until the shrink animation replaces it, so the view does
		// not snap back to normal size between the two halves.
		centerScaleAnimationout.setFillAfter(true);
		centerScaleAnimationin.setDuration(300);
		centerScaleAnimationin.setFillAfter(true);

		centerScaleAnimationout.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Because the selected state changes while the view is at full size, any
				// state-based drawable swaps at the peak of the pop.
				v.setSelected(selected);
				v.setAnimation(centerScaleAnimationin);
				centerScaleAnimationin.startNow();
			}
		});

		v.setAnimation(centerScaleAnimationout);
		centerScaleAnimationout.startNow();
	}

}
