/*
 * Shows the comment list for one piece of content, lets a signed-in user post comments or replies,
 * and, for topics, records whether the user sides for or against before commenting is allowed.
 * onCreate reads the content id and type from the launching intent, restores any stored stance
 * from the local database and requests the first page. commentCallBack parses the reply and posts
 * a message to handler, which builds one HotCommentView per comment. Scrolling to the bottom calls
 * onLoadMore, which bumps commentPage and repeats the request, with isloading deciding whether
 * another page may be fetched. Reply mode is state shared by the click listener, the text watcher
 * and both send paths: isCommentUser, comtxt and onclickCommentData are set and cleared together.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetCommentReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetCommentResp;
import cn.ralvolix.kuaiyl.model.normal.DeviceSendCommentReq;
import cn.ralvolix.kuaiyl.model.normal.UserInfoData;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.HotCommentView;
import cn.ralvolix.kuaiyl.view.ObservableScrollView;
import cn.ralvolix.kuaiyl.view.XListViewFooter;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class CommentActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener {
    @ViewInject(R.id.back_text)
    private LinearLayout back_text;
    /**
     * Placeholder shown when the first page has no latest comments; hidden again once any comment
     * is listed or posted.
     */
    @ViewInject(R.id.kong_comments)
    private RelativeLayout kong_comments;
    /**
     * Wrapper of the hottest section; hidden in onCreate and shown only when page one brings at
     * least one hot comment, whose views go into hot_comment.
     */
    @ViewInject(R.id.hot_view)
    private LinearLayout hot_view;
    @ViewInject(R.id.hot_comment)
    private LinearLayout hot_comment;
    @ViewInject(R.id.new_view_title)
    private LinearLayout new_view_title;
    /**
     * Holds new_comment and, when the first page is full, the loading footer appended after it.
     */
    @ViewInject(R.id.new_view)
    private LinearLayout new_view;
    @ViewInject(R.id.new_comment)
    private LinearLayout new_comment;
    /**
     * Scroll container whose bottom-edge events drive paging through onScrollChanged.
     */
    @ViewInject(R.id.src_content)
    private ObservableScrollView comment_scr;
    /**
     * Created only when the first page is full, so it stays null for short lists; later code
     * checks for null before hiding it.
     */
    public XListViewFooter mFooterView;
    @ViewInject(R.id.comment_txt)
    private EditText comment_txt;
    @ViewInject(R.id.comment_close)
    private ImageView comment_close;
    @ViewInject(R.id.comment_cend)
    private ImageView comment_cend;
    /**
     * Hottest comments from page one, kept so ishot can skip them when they also appear among the
     * latest comments.
     */
    private List<CommentData> hotComents = null;
    private List<CommentData> newComents = null;
    /**
     * Latest comments of a later page, handed from commentCallBack to handler message 2 and
     * cleared after rendering.
     */
    private List<CommentData> addComents = null;
    /**
     * "TOPIC" enables the stance flow and sends the stance as the comment opinion; any other type
     * sends snapId and snapType instead.
     */
    private String dataType;
    private int dataId;
    private int snapId;
    private String snapType;
    /**
     * Full text of the comment being sent, reply prefix included; read again by handler message 3
     * to draw the new comment.
     */
    private String strComment;
    /**
     * Sections requested from the server: both hottest and latest for page one, only latest once
     * onLoadMore has run.
     */
    private String dataField;
    /**
     * Id the server returns for a newly posted comment, stored before handler message 3 uses it.
     */
    private int commentid;
    /**
     * Send and close bar; the text watcher shows it while the input has text and hides it when the
     * input is empty.
     */
    @ViewInject(R.id.comment_tool)
    private RelativeLayout comment_tool;
    /**
     * Badge for the approving side; at most one of approve_c and oppose_c is made visible once a
     * stance is known.
     */
    @ViewInject(R.id.approve_c)
    private LinearLayout approve_c;
    @ViewInject(R.id.oppose_c)
    private LinearLayout oppose_c;
    @ViewInject(R.id.comment_group)
    private LinearLayout comment_group;
    @ViewInject(R.id.approve)
    private LinearLayout approve;
    @ViewInject(R.id.oppose)
    private LinearLayout oppose;
    /**
     * Input row, shown only after a stance exists for topics; check is the row of stance buttons
     * shown instead.
     */
    @ViewInject(R.id.comment)
    private LinearLayout comment;
    @ViewInject(R.id.check)
    private LinearLayout check;
    @ViewInject(R.id.choose_txt)
    private TextView choose_txt;
    /**
     * Page number starting at 1; onLoadMore increments it before a request and commentCallBack
     * decrements it when a later page fails, so the retry asks for the same page.
     */
    private int commentPage = 1;
    /**
     * Sent as the page size and also used as the fullness test: a page with at least this many
     * latest comments means more may follow.
     */
    private int commentPagesize = 10;
    private boolean isinput = false;
    /**
     * True only while another page may be requested; onScrollChanged checks it before calling
     * onLoadMore.
     */
    private boolean isloading = false;
    /**
     * The user's stored stance for this topic; its action, POSITIVE or NEGATIVE, picks the badge
     * and is sent as the opinion of each new comment.
     */
    private DbActionData mActionData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ViewUtils.inject(this);
        // The code assumes the launching intent carries a bundle under the key "Bundle" with
        // dataId and dataType in it.
        Bundle b = getIntent().getBundleExtra("Bundle");
        dataId = b.getInt("dataId");
        dataType = b.getString("dataType");
        if (dataType.equals("TOPIC")) {
            try {
                // The lookup matches content id, type and the current user id, so each account
                // keeps its own stance per topic.
                mActionData = MyApplication.getDbUtilsInstance().findFirst(
                        Selector.from(DbActionData.class).where("dataId", "=", dataId).and("dataType", "=", dataType)
                                .and("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
                // No stance yet: the input row is replaced by the approve and oppose buttons, and
                // the hint is animated to point at them.
                if (mActionData == null) {
                    comment.setVisibility(View.GONE);
                    check.setVisibility(View.VISIBLE);
                    choose_txt.setVisibility(View.VISIBLE);
                    open();

                } else {
                    // A stance exists: the input row is shown with the badge and background colour
                    // of the chosen side, blue for POSITIVE and red otherwise.
                    comment.setVisibility(View.VISIBLE);
                    check.setVisibility(View.GONE);
                    if (mActionData.getAction().equals("POSITIVE")) {
                        approve_c.setVisibility(View.VISIBLE);
                        oppose_c.setVisibility(View.GONE);
                        comment_group.setBackgroundColor(Color.parseColor("#418BF9"));
                    } else {
                        approve_c.setVisibility(View.GONE);
                        oppose_c.setVisibility(View.VISIBLE);
                        comment_group.setBackgroundColor(Color.parseColor("#F05053"));
                    }
                }
            } catch (DbException e) {
            }
        } else {
            // Snap fields are read only for non-topic content; they are sent with each new comment
            // in sendComment.
            snapId = b.getInt("snapId");
            snapType = b.getString("snapType");
        }
        // Both stay hidden until data or typed text gives them something to show.
        hot_view.setVisibility(View.GONE);
        comment_tool.setVisibility(View.GONE);
        // The first request asks for both sections at once; onLoadMore narrows this to LATEST for
        // later pages.
        dataField = "HOTTEST,LATEST";
        getComment();
        comment_scr.setScrollViewListener(this);
        // The input box is registered too, so long-pressing it opens the same copy and report menu
        // as the comments.
        registerForContextMenu(comment_txt);
        comment_txt.addTextChangedListener(textWatcher);
        comment_txt.setOnEditorActionListener(onEditorActionListener);
    }

    // 选择提示上下跳动几次，动画结束后隐藏
    private void open() {
        // One LayoutParams object is reused by every animation frame, only its margins change.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Integer values from 0 to 20 spread over five seconds; the update listener below turns
        // the first few into position changes.
        ValueAnimator animator = ValueAnimator.ofInt(0, 20).setDuration(5000);
        // Measuring with UNSPECIFIED gives the hint's natural size even if it has not been laid
        // out yet.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        choose_txt.measure(w, h);
        final int height = choose_txt.getMeasuredHeight();
        final int width = choose_txt.getMeasuredWidth();
        // Centres the hint horizontally and places it 75dp above the bottom edge; for a 1080 pixel
        // wide screen and a 300 pixel wide hint, left is (1080 - 300) / 2 = 390.
        final int left = (Utils.getMetrics(this).widthPixels - width) / 2;
        final int top = Utils.getMetrics(this).heightPixels - height - Utils.dip2px(this, 75);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                choose_txt.setVisibility(View.GONE);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int i = (Integer) valueAnimator.getAnimatedValue();
                if (i < 6) {
                    // Even values keep the hint at top and odd values lift it 20 pixels, so values
                    // 0 to 5 give three up and down hops.
                    int bounceTop = top - (i % 2) * 20;
                    lp.setMargins(left, bounceTop, 0, 0);
                    choose_txt.setLayoutParams(lp);
                } else if (i == 6) {
                    lp.setMargins(left, top, 0, 0);
                    choose_txt.setLayoutParams(lp);
                }
            }
        });
        animator.start();
    }

    /**
     * Linear scan of the hot list by comment id; returns false when there is no hot list, so
     * nothing is skipped before page one has loaded.
     */
    private boolean ishot(CommentData c) {
        if (hotComents != null && hotComents.size() > 0) {
            for (int i = 0; i < hotComents.size(); i++) {
                if (hotComents.get(i).getId() == c.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @OnClick({ R.id.back_text, R.id.approve, R.id.oppose, R.id.comment_close, R.id.comment_cend, R.id.check })
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                // The keyboard is closed before finishing so it does not stay over the previous
                // screen.
                Utils.CloseInput(CommentActivity.this, comment_txt);
                finish();
                break;
            case R.id.approve:
                // Logged-in state is a shared preference that must hold the exact string "true";
                // any other value sends the user to the login screen.
                if (MyApplication.getSharedPreferences("islog").equals("true")) {
                    try {
                        // Sends LIKE to the server, then stores a POSITIVE stance locally and
                        // switches the bar to the blue input row without waiting for the server.
                        ActionUtils.doZang(dataId, "TOPIC", "LIKE");
                        mActionData = new DbActionData();
                        // Each stance record gets a fresh id; the stance for the next visit is
                        // found by the data id, type and user query in onCreate.
                        mActionData.setId(UUIDUtil.getUUIDSample());
                        mActionData.setAction("POSITIVE");
                        mActionData.setDataId(dataId);
                        mActionData.setDataType("TOPIC");
                        mActionData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
                        MyApplication.getDbUtilsInstance().saveOrUpdate(mActionData);
                        comment.setVisibility(View.VISIBLE);
                        check.setVisibility(View.GONE);
                        choose_txt.setVisibility(View.GONE);
                        approve_c.setVisibility(View.VISIBLE);
                        oppose_c.setVisibility(View.GONE);
                        comment_group.setBackgroundColor(Color.parseColor("#418BF9"));
                    } catch (Exception e) {
                    }
                } else {
                    // Not logged in: opens the login screen with the slide-up transition used by
                    // every login redirect here.
                    Intent i = new Intent(CommentActivity.this, LoginActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
                }
                break;
            case R.id.oppose:
                if (MyApplication.getSharedPreferences("islog").equals("true")) {
                    try {
                        // Mirror of the approve case: DISLIKE is sent, NEGATIVE stored and the bar
                        // turns red with the oppose badge.
                        ActionUtils.doZang(dataId, "TOPIC", "DISLIKE");
                        mActionData = new DbActionData();
                        mActionData.setId(UUIDUtil.getUUIDSample());
                        mActionData.setAction("NEGATIVE");
                        mActionData.setDataId(dataId);
                        mActionData.setDataType("TOPIC");
                        mActionData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
                        MyApplication.getDbUtilsInstance().saveOrUpdate(mActionData);
                        comment.setVisibility(View.VISIBLE);
                        check.setVisibility(View.GONE);
                        choose_txt.setVisibility(View.GONE);
                        approve_c.setVisibility(View.GONE);
                        oppose_c.setVisibility(View.VISIBLE);
                        comment_group.setBackgroundColor(Color.parseColor("#F05053"));
                    } catch (Exception e) {
                    }
                } else {
                    Intent i = new Intent(CommentActivity.this, LoginActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
                }
                break;
            case R.id.comment_close:
                // Reply flags are cleared before setText("") so the text watcher does not restore
                // the reply prefix; the watcher then hides the bar because the text is empty.
                isinput = false;
                comment_tool.setVisibility(View.GONE);
                Utils.CloseInput(CommentActivity.this, comment_txt);
                isCommentUser = false;
                comtxt = null;
                comment_txt.setText("");
                break;
            case R.id.comment_cend:
                if (MyApplication.getSharedPreferences("islog").equals("true")) {
                    strComment = comment_txt.getText().toString();
                    if (isCommentUser) {
                        // In reply mode the text must be longer than the prefix: for author "Ann"
                        // the prefix "回复 Ann: " has 8 characters, so 8 characters are rejected and
                        // 9 are accepted.
                        if (strComment.length() <= comtxt.length()) {
                            Toast.makeText(CommentActivity.this, "请输入回复内容！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (strComment == null || strComment.length() < 1) {
                        Toast.makeText(CommentActivity.this, "请输入吐槽内容！", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Any exception while building or sending the request is swallowed,
                            // leaving the typed text in place.
                            sendComment();
                            Utils.CloseInput(CommentActivity.this, comment_txt);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Intent i = new Intent(CommentActivity.this, LoginActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
                }
                break;
        }
    }

    /**
     * Runs on the thread that built the activity, so messages from the network callbacks can touch
     * views; what 1 renders page one, 2 appends a later page, 3 shows a just-posted comment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1:
                        // Missing lists become empty ones, so a page-one reply without a section
                        // is treated as having none.
                        if (hotComents == null) {
                            hotComents = new ArrayList<CommentData>();
                        }
                        if (newComents == null) {
                            newComents = new ArrayList<CommentData>();
                        }
                        if (hotComents.size() == 0) {
                            hot_view.setVisibility(View.GONE);
                        } else {
                            hot_view.setVisibility(View.VISIBLE);
                            for (int i = 0; i < hotComents.size(); i++) {
                                HotCommentView hotCommentView = new HotCommentView(CommentActivity.this, hotComents.get(i), commentClickListener, commentLongClickListener);
                                hot_comment.addView(hotCommentView);
                                // Only the content view of each comment is registered, so the copy
                                // and report menu opens from the comment text.
                                registerForContextMenu(hotCommentView.comment_content);
                            }
                        }
                        if (newComents.size() == 0) {
                            // With no latest comments the empty placeholder shows, even if hot
                            // comments were listed above.
                            kong_comments.setVisibility(View.VISIBLE);
                            new_view_title.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < newComents.size(); i++) {
                                // Comments already shown as hot are skipped; if ids 5 and 9 are
                                // hot and the latest are 9, 8 and 5, only 8 is added here.
                                if (!ishot(newComents.get(i))) {
                                    HotCommentView hotCommentView = new HotCommentView(CommentActivity.this, newComents.get(i), commentClickListener, commentLongClickListener);
                                    new_comment.addView(hotCommentView);
                                    registerForContextMenu(hotCommentView.comment_content);
                                }
                            }
                            kong_comments.setVisibility(View.GONE);
                            new_view_title.setVisibility(View.VISIBLE);
                            // A full first page adds the footer and enables paging: 10 latest
                            // comments with page size 10 do, 7 do not.
                            if (newComents.size() >= commentPagesize) {
                                mFooterView = new XListViewFooter(CommentActivity.this);
                                mFooterView.setState(100);
                                new_view.addView(mFooterView);
                                isloading = true;
                            }
                        }
                        break;
                    case 2:
                        if (addComents != null && addComents.size() > 0) {
                            for (int i = 0; i < addComents.size(); i++) {
                                // Later pages are appended below, again skipping hot comments.
                                if (!ishot(addComents.get(i))) {
                                    HotCommentView hotCommentView = new HotCommentView(CommentActivity.this, addComents.get(i), commentClickListener, commentLongClickListener);
                                    new_comment.addView(hotCommentView);
                                    registerForContextMenu(hotCommentView.comment_content);
                                }
                            }
                            // A short page ends paging: 4 comments with page size 10 hide the
                            // footer and clear isloading for good.
                            if (addComents.size() < commentPagesize) {
                                mFooterView.setVisibility(View.GONE);
                                isloading = false;
                            }
                        } else if (mFooterView != null) {
                            mFooterView.setVisibility(View.GONE);
                            isloading = false;
                        }
                        // Emptied so the next page starts from a clean list.
                        addComents.clear();
                        break;
                    case 3:
                        // The posted comment is drawn from local data instead of reloading: the
                        // sent text, the id from the server, zero likes and the current time.
                        CommentData data = new CommentData();
                        data.setContent(strComment);
                        data.setId(commentid);
                        data.setLikes(0);
                        data.setDataId(dataId);
                        data.setCreateTime(Utils.getCurrenttime());
                        data.setDataType(dataType);
                        if (dataType.equals("TOPIC")) {
                            data.setOpinion(mActionData.getAction());
                        }
                        data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
                        data.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
                        // Author name and avatar come from the user info JSON kept in shared
                        // preferences.
                        if (MyApplication.getSharedPreferences("islog").equals("true")) {
                            UserInfoData infoData = JSON.parseObject(MyApplication.getSharedPreferences("userinfo"), UserInfoData.class);
                            data.setAuthor(infoData.getNickname());
                            data.setAvatarUrl(infoData.getAvatarUrl());
                        }
                        HotCommentView hotCommentView = new HotCommentView(CommentActivity.this, data, commentClickListener, commentLongClickListener);
                        registerForContextMenu(hotCommentView.comment_content);
                        // Inserted at index 0 so the new comment is first in the latest section.
                        new_comment.addView(hotCommentView, 0);
                        kong_comments.setVisibility(View.GONE);
                        new_view_title.setVisibility(View.VISIBLE);
                        // Reply state and input are reset in the same order as the close button,
                        // flags before clearing the text.
                        isinput = false;
                        comment_tool.setVisibility(View.GONE);
                        isCommentUser = false;
                        comtxt = null;
                        comment_txt.setText("");
                        // For EPISODE content MyConstant.setComment is also called after a
                        // successful post.
                        if ("EPISODE".equals(snapType)) {
                            MyConstant.setComment();
                        }
                        Utils.CloseInput(CommentActivity.this, comment_txt);
                        Toast.makeText(CommentActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
                        break;
                }

            } catch (Exception e) {
            }
        }
    };


    private RequestCallBack<String> commentCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // For later pages paging is re-enabled up front, so a rejected or unparsable reply
            // still lets the next bottom scroll retry; branches below turn it off when the list
            // has ended.
            if (commentPage != 1)
                isloading = true;
            // Only a 200 status with a non-null body is parsed; the data field of the envelope
            // holds a second JSON document with the comment lists.
            if (responseInfo.statusCode == 200) {
                String result = responseInfo.result;
                if (result != null) {
                    BaseResponse parseObject = JSON.parseObject(result, BaseResponse.class);
                    if (parseObject.getResult()) {
                        DeviceGetCommentResp deviceGetCommentResp = JSON.parseObject(parseObject.getData(), DeviceGetCommentResp.class);
                        try {
                            // Page one replaces both lists and renders everything through message
                            // 1.
                            if (commentPage == 1) {
                                if (deviceGetCommentResp.getHottestComments() != null) {
                                    hotComents = JSON.parseArray(deviceGetCommentResp.getHottestComments(), CommentData.class);
                                }
                                if (deviceGetCommentResp.getLatestComments() != null) {
                                    newComents = JSON.parseArray(deviceGetCommentResp.getLatestComments(), CommentData.class);
                                }
                                handler.sendEmptyMessage(1);
                            } else {
                                // Later pages only read the latest section; message 2 appends it.
                                if (deviceGetCommentResp.getLatestComments() != null) {
                                    addComents = JSON.parseArray(deviceGetCommentResp.getLatestComments(), CommentData.class);
                                    handler.sendEmptyMessage(2);
                                } else {
                                    // No latest section on a later page ends paging; the footer
                                    // exists only if page one was full.
                                    if (mFooterView != null) {
                                        mFooterView.setVisibility(View.GONE);
                                        isloading = false;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if (commentPage != 1) {
                        // 这一页没有取到，下次滚到底时再请求同一页
                        commentPage--;
                    }
                }
            } else if (commentPage != 1) {
                // A non-200 status on a later page steps back one page; isloading was not touched
                // in this path, so a retry depends on its earlier value.
                commentPage--;
            }

        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed later page steps back and re-enables paging so the next bottom scroll
            // requests the same page again; a failed first page is not retried.
            if (commentPage != 1) {
                commentPage--;
                isloading = true;
            }
        }
    };

    /**
     * Builds the list request from the current dataField, commentPage and page size plus the
     * device and user ids from shared preferences, and posts it with commentCallBack as the
     * receiver.
     */
    private void getComment() {
        DeviceGetCommentReq req = new DeviceGetCommentReq();
        req.setCaller("android");
        req.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
        req.setDataId(dataId);
        req.setDataType(dataType);
        req.setDataField(dataField);
        req.setPageSize(commentPagesize);
        req.setPageNumber(commentPage);
        req.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
        try {
            MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
                    "https://api.comments.example/api/content/get_comment_list", Utils.getRequestParams(req),
                    commentCallBack);
        } catch (Exception e) {

        }
    }

    /**
     * True while the input holds a reply to another comment; the send paths then check the prefix
     * and sendComment adds the reply target.
     */
    boolean isCommentUser = false;
    /**
     * The coloured reply prefix put into the input; the text watcher keeps the input from becoming
     * shorter than it.
     */
    SpannableStringBuilder comtxt = null;

    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each comment view carries its CommentData as the tag; it becomes the reply target.
            onclickCommentData = (CommentData) v.getTag();
            isCommentUser = true;
            // For author "Ann" the input becomes "回复 Ann: " in grey, and the keyboard opens so the
            // reply is typed after it.
            comtxt = Utils.setTextColor("回复 " + onclickCommentData.getAuthor() + ": ", Color.parseColor("#999999"));
            comment_txt.setText(comtxt);
            Utils.OpenInput(CommentActivity.this, comment_txt);

        }
    };

    View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Remembers which comment was long-pressed for the context menu; returning false
            // leaves the long press unconsumed.
            onclickCommentData = (CommentData) v.getTag();
            return false;
        }
    };
    /**
     * Last comment clicked or long-pressed; used as the reply target and by both context menu
     * items.
     */
    CommentData onclickCommentData;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The same two items are offered for every registered view, including the input box.
        menu.add(0, 1, 0, "复制文字");
        menu.add(0, 2, 0, "举报内容");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            // Item 1 copies the remembered comment's content to the clipboard; item 2 reports it
            // by id with the type COMMENT; errors are swallowed and true marks the selection
            // handled.
            switch (item.getItemId()) {
                case 1:
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(onclickCommentData.getContent());
                    Toast.makeText(CommentActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ActionUtils.doJb(onclickCommentData.getId(), "COMMENT");
                    Toast.makeText(CommentActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {

        }
        return true;

    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // DONE and SEND follow the same checks as the send button; true is returned for every
            // action, so no key action falls through to default handling.
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_SEND:
                    if (MyApplication.getSharedPreferences("islog").equals("true")) {
                        strComment = comment_txt.getText().toString();
                        if (isCommentUser) {
                            if (strComment.length() <= comtxt.length()) {
                                Toast.makeText(CommentActivity.this, "请输入回复内容！", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        }
                        if (strComment == null || strComment.length() < 1) {
                            Toast.makeText(CommentActivity.this, "请输入吐槽内容！", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                sendComment();
                                Utils.CloseInput(CommentActivity.this, comment_txt);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        Intent i = new Intent(CommentActivity.this, LoginActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
                    }
                    break;

            }
            return true;
        }
    };

    /**
     * Exceptions from building or sending the request reach the caller; both callers catch and
     * drop them.
     */
    public void sendComment() throws Exception {
        DeviceSendCommentReq baseCheckRequest = new DeviceSendCommentReq();
        baseCheckRequest.setCaller("android");
        baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
        baseCheckRequest.setDataId(dataId);
        baseCheckRequest.setDataType(dataType);
        // Topics send the stored stance as opinion; other content sends its snap id and type.
        if (dataType.equals("TOPIC")) {
            baseCheckRequest.setOpinion(mActionData.getAction());
        } else {
            baseCheckRequest.setSnapId(snapId);
            baseCheckRequest.setSnapType(snapType);
        }
        baseCheckRequest.setContent(strComment);
        // Reply fields are added only in reply mode with a remembered target; the content still
        // carries the typed prefix.
        if (isCommentUser) {
            if (onclickCommentData != null) {
                baseCheckRequest.setReplyCid(onclickCommentData.getId());
                baseCheckRequest.setReplyUid(onclickCommentData.getKylUid());
                baseCheckRequest.setReplyAuthor(onclickCommentData.getAuthor());
            }
        }
        baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
        MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://api.comments.example/api/content/operate/comment", Utils.getRequestParams(baseCheckRequest),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure only a toast is shown; the typed text stays for another try.
                        Toast.makeText(CommentActivity.this, "发表失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        if (response.statusCode == 200) {
                            String result = response.result;
                            if (result != null) {
                                BaseResponse parseObject = JSON.parseObject(result, BaseResponse.class);
                                if (parseObject.getResult()) {
                                    // On success the data field holds the new comment id as a
                                    // decimal string, which message 3 needs to draw the comment.
                                    commentid = Integer.parseInt(parseObject.getData());
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        }
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting into the reply prefix restores it: removing the colon from the 8-character
            // "回复 Ann: " leaves 7 characters, so the prefix is set back; that setText runs this
            // watcher again, which stops because the length is then equal.
            if (isCommentUser) {
                if (comtxt != null) {
                    if (s.toString().length() < comtxt.length()) {
                        comment_txt.setText(comtxt);
                    }
                }
            }
            // The send bar is visible exactly when the input has text.
            if (s.toString().equals("")) {
                comment_tool.setVisibility(View.GONE);
            } else {
                comment_tool.setVisibility(View.VISIBLE);
            }
            // The cursor is moved to the end after every change, so after a prefix restore typing
            // continues after it.
            CharSequence text = comment_txt.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    };

    /**
     * Analytics page tracking; the page name given here must match the one ended in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Hides the send bar when isinput is set, then closes the keyboard before the default back
        // handling finishes the screen.
        if (isinput) {
            isinput = false;
            comment_tool.setVisibility(View.GONE);
        }
        Utils.CloseInput(CommentActivity.this, comment_txt);
        super.onBackPressed();
    }

    // 触发加载事件
    public void onLoadMore() {
        // After page one, only the latest section is requested, since the hot list is shown once.
        dataField = "LATEST";
        commentPage++;
        // Clearing the flag before the request means further bottom-of-scroll events cannot start
        // a second load for the same page. commentCallBack sets it back to true on success or failure,
        // and the handler clears it for good once a short page arrives.
        isloading = false;
        getComment();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The bottom is reached when the scroll offset plus the visible height equals the content
        // height: with 2400 pixels of content in a 1600 pixel view, y = 800 triggers a load if
        // paging is enabled.
        int height = scrollView.getHeight();
        int contentHeight = comment_scr.getChildAt(0).getMeasuredHeight();
        if (y + height == contentHeight) {
            if (isloading)
                onLoadMore();
        }
    }
}
