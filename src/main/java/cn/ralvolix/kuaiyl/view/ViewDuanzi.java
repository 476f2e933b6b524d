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
    boolean isfirst = true;
    private Context context;
    private ContentDate mDbMainContentResp;
    private DeviceContentDetailResp deviceContentDetailResp;

    private RequestCallBack<String> getFocuscallBack = new RequestCallBack<String>() {

        @Override
        public void onFailure(HttpException arg0, String arg1) {

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (responseInfo.statusCode == 200) {
                String result = responseInfo.result;
                if (result != null) {
                    try {
                        BaseResponse bback = JSON.parseObject(result, BaseResponse.class);
                        if (bback.getResult()) {
                            DeviceSnapDetailResp sJsonObject = JSON.parseObject(bback.getData(), DeviceSnapDetailResp.class);
                            dbMainContent = JSON.parseObject(sJsonObject.getContentSnap(), DbMainContentResp.class);
                            List<DeviceContentDetailResp> lables = JSON.parseArray(sJsonObject.getContentInfos(), DeviceContentDetailResp.class);
                            List<CommentData> hotCommentDatas = new ArrayList<>();
                            List<CommentData> newCommentDatas = new ArrayList<>();
                            if (sJsonObject.getHottestComments() != null) {
                                hotCommentDatas = JSON.parseArray(sJsonObject.getHottestComments(), CommentData.class);
                            }
                            if (sJsonObject.getLatestComments() != null) {
                                newCommentDatas = JSON.parseArray(sJsonObject.getLatestComments(), CommentData.class);
                            }

                            if (mContentAdapter == null) {
                                mContentAdapter = new ContentAdapter(context, lables, hotCommentDatas, newCommentDatas, dbMainContent, PostionView, commentLongClickListener, conLongClickListener);
                                content.setAdapter(mContentAdapter);
                            } else {
                                mContentAdapter.dbMainContent = dbMainContent;
                                mContentAdapter.hotcomments = hotCommentDatas;
                                mContentAdapter.isrefsh = true;
                                mContentAdapter.list = lables;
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
    Handler lhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //首次时添加头部View，然后刷新列表
                {
                    if (isfirst) {
                        isfirst = false;
                        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        PostionView.measure(w, h);
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PostionView.getHeight());
                        ViewDuanzi.this.addView(heardView, layoutParams);
                    }
                    content.setAdapter(mContentAdapter);
                    handler.sendEmptyMessage(1);
                }

                break;

            }
        }
    };
    View heardView;
    private DbMainContentResp dbMainContent;
    private Handler handler;
    private View.OnLongClickListener commentLongClickListener;
    private View.OnLongClickListener conLongClickListener;
    View PostionView;

    public ViewDuanzi(Context _context, Handler _handler, ContentDate _mDbMainContentResp, View _PostionView, View.OnLongClickListener _commentLongClickListener, View.OnLongClickListener _conLongClickListener) {
        super(_context);
        context = _context;
        this.mDbMainContentResp = _mDbMainContentResp;
        handler = _handler;
        PostionView = _PostionView;
        commentLongClickListener = _commentLongClickListener;
        conLongClickListener = _conLongClickListener;



        initView();
    }


    private void initView() {
        heardView = View.inflate(context, R.layout.view_duanzi, null);
        content = (ListView) heardView.findViewById(R.id.content);
        content.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        handler.sendEmptyMessage(4);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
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
        if (mDbMainContentResp.isIsoff()) {
            DeviceSnapDetailResp sJsonObject = null;
            try {
                sJsonObject = (DeviceSnapDetailResp) MyApplication.getDbUtilsInstance().findFirst(DeviceSnapDetailResp.class, WhereBuilder.b("_id", "=", mDbMainContentResp.getId()));
            } catch (Exception e) {
                Log.d("getView", String.valueOf(e.getMessage()));
            }

            if (sJsonObject != null) {
                dbMainContent = JSON.parseObject(sJsonObject.getContentSnap(), DbMainContentResp.class);

                List<DeviceContentDetailResp> lables = JSON.parseArray(sJsonObject.getContentInfos(), DeviceContentDetailResp.class);
                List<CommentData> hotCommentDatas = new ArrayList<>();
                List<CommentData> newCommentDatas = new ArrayList<>();
                if (sJsonObject.getHottestComments() != null) {
                    hotCommentDatas = JSON.parseArray(sJsonObject.getHottestComments(), CommentData.class);
                }
                if (sJsonObject.getLatestComments() != null) {
                    newCommentDatas = JSON.parseArray(sJsonObject.getLatestComments(), CommentData.class);
                }

                if (mContentAdapter == null) {
                    mContentAdapter = new ContentAdapter(context, lables, hotCommentDatas, newCommentDatas, dbMainContent, PostionView, commentLongClickListener, conLongClickListener);
                    content.setAdapter(mContentAdapter);
                } else {
                    mContentAdapter.dbMainContent = dbMainContent;
                    mContentAdapter.hotcomments = hotCommentDatas;
                    mContentAdapter.isrefsh = true;
                    mContentAdapter.list = lables;
                    mContentAdapter.newcomments = newCommentDatas;
                }
                Log.d("getView", "offline");
                // 头部高度取自 PostionView，等它布局完成后再发消息
                PostionView.post(new Runnable() {
                    @Override
                    public void run() {
                        lhander.sendEmptyMessage(1);
                    }
                });
            } else {
                getdeatail();
            }
        } else {
            getdeatail();
        }
    }


    private void getdeatail() {

        DeviceContentDetailReq mDeviceFocusReq = new DeviceContentDetailReq();
        mDeviceFocusReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
        if (MyApplication.getSharedPreferenceslong("kylUid") != 0) {
            mDeviceFocusReq.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
        }
        mDeviceFocusReq.setCaller("android");
        mDeviceFocusReq.setSnapId(mDbMainContentResp.getId());

        try {
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://3api.funapp.example/api/content/snap_detail", Utils.getRequestParams(mDeviceFocusReq), getFocuscallBack);

        } catch (Exception e) {
        }
    }

    public void setcontent(ContentDate _mDbMainContentResp) {
        this.mDbMainContentResp = _mDbMainContentResp; 
        initData();
    }
}
