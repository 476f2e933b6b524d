/*
 * Shows one content item's detail list, which holds the main content, info rows and the hottest
 * and latest comments. The list comes from a snapshot stored in the local database when the item
 * is flagged offline, and from a POST request otherwise. Both paths decode the same JSON fields
 * into a ContentAdapter, which is created once and afterwards has its fields replaced. They then
 * send message 1 to lhander, which attaches the inflated layout on the first load only, sizing it
 * from positionView. lhander then reassigns the adapter so the list redraws, and forwards message
 * 1 to the owner's handler. The owner's handler also receives message 4 when scrolling stops on
 * the last row.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.adapter.ContentAdapter;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.ContentDate;
import cn.ralvolix.kuaiyl.model.normal.DeviceContentDetailReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceSnapDetailResp;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ViewDuanzi extends LinearLayout {
    @ViewInject(R.id.content)
    private ListView content;
    protected boolean isoff = false;
    ContentAdapter mContentAdapter = null;
    /**
     * Guards the one-time attach of heardView; it is cleared on the first message 1, so later
     * loads only refresh the list.
     */
    boolean isfirst = true;
    private Context context;
    private ContentDate contentDate;
    private DeviceContentDetailResp deviceContentDetailResp;

    /**
     * Decodes the response in two stages: data holds a snapshot whose fields are themselves JSON
     * strings, decoded again into the main content, the info rows and the two comment lists. A
     * non-200 status, a null body or a false result sends no message and leaves the view as it
     * was.
     */
    private RequestCallBack<String> detailCallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException error, String msg) {

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.statusCode == 200) {
                String result = responseInfo.result;
                if (result != null) {
                    try {
                        BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
                        if (baseResponse.getResult()) {
                            DeviceSnapDetailResp snapDetail = JSON.parseObject(baseResponse.getData(), DeviceSnapDetailResp.class);
                            dbMainContent = JSON.parseObject(snapDetail.getContentSnap(), DbMainContentResp.class);
                            List<DeviceContentDetailResp> infos = JSON.parseArray(snapDetail.getContentInfos(), DeviceContentDetailResp.class);
                            // The lists start empty, so a snapshot without comments still gives
                            // the adapter non-null lists.
                            List<CommentData> hotCommentDatas = new ArrayList<>();
                            List<CommentData> newCommentDatas = new ArrayList<>();
                            if (snapDetail.getHottestComments() != null) {
                                hotCommentDatas = JSON.parseArray(snapDetail.getHottestComments(), CommentData.class);
                            }
                            if (snapDetail.getLatestComments() != null) {
                                newCommentDatas = JSON.parseArray(snapDetail.getLatestComments(), CommentData.class);
                            }

                            // On later loads the existing adapter keeps its identity and only its
                            // fields and isrefsh change; the visible redraw comes from lhander
                            // reassigning it.
                            if (mContentAdapter == null) {
                                mContentAdapter = new ContentAdapter(context, infos, hotCommentDatas, newCommentDatas, dbMainContent, positionView, commentLongClickListener, conLongClickListener);
                                content.setAdapter(mContentAdapter);
                            } else {
                                mContentAdapter.dbMainContent = dbMainContent;
                                mContentAdapter.hotcomments = hotCommentDatas;
                                mContentAdapter.isrefsh = true;
                                mContentAdapter.list = infos;
                                mContentAdapter.newcomments = newCommentDatas;
                            }

                            lhander.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        Log.d("getView", String.valueOf(e.getMessage()));
                    }
                }
            }
        }

    };
    /**
     * The handler is bound to the looper of the thread that constructs this view, and it only acts
     * on message 1.
     */
    Handler lhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //首次时添加头部View，然后刷新列表
                {
                    if (isfirst) {
                        isfirst = false;
                        // Measuring with UNSPECIFIED lets positionView take its natural size, but
                        // the height given to heardView comes from getHeight, which reflects
                        // positionView's last layout rather than this measurement.
                        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        positionView.measure(w, h);
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, positionView.getHeight());
                        ViewDuanzi.this.addView(heardView, layoutParams);
                    }
                    // Reassigning the adapter makes the ListView rebuild its rows from the
                    // adapter's current fields, which is how replaced data becomes visible.
                    content.setAdapter(mContentAdapter);
                    // The owner's handler is told after every completed load, whether the data
                    // came from the database or the network.
                    handler.sendEmptyMessage(1);
                }

                break;

            }
        }
    };
    /**
     * Inflated layout that holds the ListView; it becomes a child of this view only when lhander
     * first handles message 1.
     */
    View heardView;
    private DbMainContentResp dbMainContent;
    private Handler handler;
    private View.OnLongClickListener commentLongClickListener;
    private View.OnLongClickListener conLongClickListener;
    View positionView;

    public ViewDuanzi(Context _context, Handler _handler, ContentDate _contentDate, View _positionView, View.OnLongClickListener _commentLongClickListener, View.OnLongClickListener _conLongClickListener) {
        super(_context);
        context = _context;
        this.contentDate = _contentDate;
        handler = _handler;
        positionView = _positionView;
        commentLongClickListener = _commentLongClickListener;
        conLongClickListener = _conLongClickListener;



        initView();
    }


    private void initView() {
        heardView = View.inflate(context, R.layout.view_duanzi, null);
        // The list is looked up directly in the inflated layout, which is not yet attached to this
        // view.
        content = (ListView) heardView.findViewById(R.id.content);
        content.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // With 10 rows, position 9 must be visible when scrolling stops. Message 4 is
                    // sent every time this happens, with no check for repeats.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        handler.sendEmptyMessage(4);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Load errors during construction are logged, so the constructor still returns a view,
        // possibly without an adapter.
        try {
            initData();
        } catch (Exception e) {
            Log.d("getView", String.valueOf(e.getMessage()));
        }
    }

    public String getContent() {
        return deviceContentDetailResp.getContent();
    }

    private void initData() {
        // An offline item reads its snapshot by id from the local database. A missing row falls
        // back to the network, just as an item without the flag does.
        if (contentDate.isIsoff()) {
            DeviceSnapDetailResp snapDetail = null;
            try {
                snapDetail = MyApplication.getDbUtilsInstance().findFirst(DeviceSnapDetailResp.class, WhereBuilder.b("_id", "=", contentDate.getId()));
            } catch (Exception e) {
                Log.d("getView", String.valueOf(e.getMessage()));
            }

            if (snapDetail != null) {
                // Same decoding as in detailCallBack, applied to the stored snapshot.
                dbMainContent = JSON.parseObject(snapDetail.getContentSnap(), DbMainContentResp.class);

                List<DeviceContentDetailResp> infos = JSON.parseArray(snapDetail.getContentInfos(), DeviceContentDetailResp.class);
                List<CommentData> hotCommentDatas = new ArrayList<>();
                List<CommentData> newCommentDatas = new ArrayList<>();
                if (snapDetail.getHottestComments() != null) {
                    hotCommentDatas = JSON.parseArray(snapDetail.getHottestComments(), CommentData.class);
                }
                if (snapDetail.getLatestComments() != null) {
                    newCommentDatas = JSON.parseArray(snapDetail.getLatestComments(), CommentData.class);
                }

                if (mContentAdapter == null) {
                    mContentAdapter = new ContentAdapter(context, infos, hotCommentDatas, newCommentDatas, dbMainContent, positionView, commentLongClickListener, conLongClickListener);
                    content.setAdapter(mContentAdapter);
                } else {
                    mContentAdapter.dbMainContent = dbMainContent;
                    mContentAdapter.hotcomments = hotCommentDatas;
                    mContentAdapter.isrefsh = true;
                    mContentAdapter.list = infos;
                    mContentAdapter.newcomments = newCommentDatas;
                }
                Log.d("getView", "offline");
                // 头部高度取自 positionView，等它布局完成后再发消息
                positionView.post(new Runnable() {
                    @Override
                    public void run() {
                        lhander.sendEmptyMessage(1);
                    }
                });
            } else {
                getDetail();
            }
        } else {
            getDetail();
        }
    }


    private void getDetail() {

        DeviceContentDetailReq detailReq = new DeviceContentDetailReq();
        detailReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
        // A stored uid of 0 means no user, so the field is left unset in that case.
        if (MyApplication.getSharedPreferenceslong("kylUid") != 0) {
            detailReq.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
        }
        detailReq.setCaller("android");
        // The item's id is sent as the snapshot id.
        detailReq.setSnapId(contentDate.getId());

        try {
            // The reply is handled in detailCallBack, whose onFailure does nothing, so a failed
            // request leaves the list as it was.
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://3api.funapp.example/api/content/snap_detail", Utils.getRequestParams(detailReq), detailCallBack);

        } catch (Exception e) {
        }
    }

    /**
     * Reloads through the same offline-or-network choice and reuses the existing adapter. Because
     * isfirst is already false, heardView is not attached again. Unlike the constructor path,
     * exceptions from initData are not caught here.
     */
    public void setcontent(ContentDate _contentDate) {
        this.contentDate = _contentDate; 
        initData();
    }
}
