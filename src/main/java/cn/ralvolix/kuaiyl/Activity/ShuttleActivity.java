/*
 * Shows queued content items one at a time. Each item is the next row with isshuttle true and
 * isreading false; it is marked read in the local database, and the remaining rows stay in an
 * in-memory list. Items of type "EPISODE" are rendered by a ViewDuanzi and all others by a ViewTw;
 * each is built on first use and then refilled with a ContentDate. Both receive the shared
 * Handler, which swaps the loading view for the finished content and decides when the slide-in
 * next button appears. Long presses record in longitem which kind of text was pressed, so the
 * context menu can offer copy or report for it.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.ContentDate;
import cn.ralvolix.kuaiyl.services.AServices;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.ObservableScrollView;
import cn.ralvolix.kuaiyl.view.PullToRefreshView;
import cn.ralvolix.kuaiyl.view.ViewDuanzi;
import cn.ralvolix.kuaiyl.view.ViewLoading;
import cn.ralvolix.kuaiyl.view.ViewTw;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShuttleActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
        ObservableScrollView.ScrollViewListener {

    /**
     * Shown only when no item could be loaded at startup.
     */
    @ViewInject(R.id.kong_comments)
    private RelativeLayout kong_comments;
    @ViewInject(R.id.src_content)
    private ObservableScrollView src_content;
    @ViewInject(R.id.back_text)
    private LinearLayout back_text;
    @ViewInject(R.id.top_title)
    private RelativeLayout top_title;
    @ViewInject(R.id.duanzi_jb)
    private ImageView duanzi_jb;
    @ViewInject(R.id.next_img)
    private ImageView next_img;

    /**
     * The items a long press selected; the context menu actions read these, so each stays set
     * until the next long press of its kind.
     */
    DeviceContentDetailResp deviceContentDetailResp;
    CommentData onclickCommentData;

    /**
     * Records the pressed comment and sets longitem to 1 (copy or report). Returning false leaves
     * the long press unconsumed, so the platform can go on to show the view's context menu.
     */
    View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            onclickCommentData = (CommentData) v.getTag();
            longitem = 1;
            return false;
        }
    };
    /**
     * Which kind of long press is pending: 0 none, 1 comment, 2 main content, 3 web text. It is
     * reset to 0 when the menu closes.
     */
    int longitem = 0;

    /**
     * Same pattern as the comment listener, but for the main content, with longitem 2, which
     * offers copy only.
     */
    public View.OnLongClickListener conLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            deviceContentDetailResp = (DeviceContentDetailResp) v.getTag();
            longitem = 2;
            return false;
        }
    };

    private DbMainContentResp currentMainContent;
    private List<DbMainContentResp> currentMainContents;
    private ViewDuanzi mViewDuanzi;
    private ViewTw mTw;
    private ViewLoading viewLoading;
    private PopupWindow mPopupWindow;
    /**
     * True once message 1 has placed a loaded ViewDuanzi; until then, reaching the bottom of the
     * scroll view does not reveal the next button.
     */
    boolean idloadingdz = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duanzi);
        ViewUtils.inject(this);
        // The report icon is registered for a context menu, but its tap is handled by click, which
        // toggles the report popup.
        registerForContextMenu(duanzi_jb);

        viewLoading = new ViewLoading(this, src_content, true);
        // Hides the next button before any content is shown. Since isopen starts true, this call
        // takes the closing branch and moves the button past the right screen edge.
        open(false);
        currentMainContent = getDbMainContentResp();
        if(currentMainContent!=null){
            // The scroll view holds the loading view until the handler swaps in the finished
            // content.
            src_content.removeAllViews();
            src_content.addView(viewLoading);
            if (currentMainContent.getContentType().equals("EPISODE")) {
                mViewDuanzi = new ViewDuanzi(this, hander, convertDate(currentMainContent), src_content, commentLongClickListener, conLongClickListener);
            } else {
                mTw = new ViewTw(this, hander, convertDate(currentMainContent), src_content);
            }
        }else {
            kong_comments.setVisibility(View.VISIBLE);
        }
        // Starts the loading animation through message 3; this is sent even when nothing was
        // found.
        hander.sendEmptyMessage(3);
        src_content.setScrollViewListener(this);
    }

    /**
     * Takes the next item from the cached list or, when the list is null or empty, reloads unread
     * rows from the database and takes the first. The item is marked read and saved before it is
     * shown, so a later reload skips it; a failed save is ignored and the item is still returned.
     * Example: with four cached rows, one call leaves three and starts nothing, and the next
     * leaves two and starts the service. Returns null when no unread row exists.
     */
    private DbMainContentResp getDbMainContentResp(){
        DbMainContentResp mainContentResp = null;
        if (currentMainContents != null && currentMainContents.size() >= 1) {

            mainContentResp = currentMainContents.get(0);
            mainContentResp.setIsreading(true);
            try {
                MyApplication.getDbUtilsInstance().saveOrUpdate(mainContentResp);
            } catch (DbException e) {
            }
            currentMainContents.remove(0);
            // Below three remaining items, the service is asked for more.
            if (currentMainContents.size() < 3) {
                startservices();
            }
        } else {
            try {
                // The loaded list is cached and not queried again until it has been emptied.
                currentMainContents = MyApplication.getDbUtilsInstance().findAll(DbMainContentResp.class, WhereBuilder.b("isshuttle", "=", true).and("isreading", "=", false));
                if (currentMainContents.size() > 0) {
                    mainContentResp = currentMainContents.get(0);
                    mainContentResp.setIsreading(true);
                    MyApplication.getDbUtilsInstance().saveOrUpdate(mainContentResp);
                    currentMainContents.remove(0);
                    if (currentMainContents.size() < 3) {
                        startservices();
                    }
                    return mainContentResp;
                }
            } catch (DbException e) {
            }

            // Reached when the reload returned no unread rows, or failed and left no list, so an
            // empty result still starts the service.
            if (currentMainContents == null || currentMainContents.size() < 3) {
                startservices();
            }
        }
        return mainContentResp;
    }
    /**
     * Builds the menu from longitem: item 1 copies and item 2 reports, with report offered only
     * for comments. When longitem is 0, the menu stays empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (longitem == 1) {
            menu.add(0, 1, 0, "复制文字");
            menu.add(0, 2, 0, "举报内容");
        } else if (longitem == 2) {
            menu.add(0, 1, 0, "复制文字");
        } else if (longitem == 3) {
            menu.add(0, 1, 0, "复制文字");
        }
    }

    /**
     * Any exception, for example from a selection field that is still null, is swallowed, so no
     * toast appears. Returning true marks the item as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 1:
                    // 拿到剪切板管理器
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (longitem == 1) {
                        clip.setText(onclickCommentData.getContent());
                    } else if (longitem == 2) {
                        clip.setText(deviceContentDetailResp.getContent());
                    } else if (longitem == 3) {
                        clip.setText(commString);
                    }
                    Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Comments are reported with type "COMMENT"; the whole item is reported in
                    // showJB with "SNAP".
                    ActionUtils.doJb(onclickCommentData.getId(), "COMMENT");
                    Toast.makeText(this, "举报成功！", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Resets longitem so the next menu reflects only a new long press. Unregistering the web view
     * means a long press on it shows no menu until it is registered again.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        longitem = 0;
        if (mTw != null) {
            unregisterForContextMenu(mTw.contentWeb);
        }
    }

    String commString;

    /**
     * Stores the web text for a later copy and marks the pending menu as kind 3. It has to run
     * before the menu is built for the copy entry to appear.
     */
    public void webonlong(String commString) {
        longitem = 3;
        this.commString = commString;
    }

    /**
     * Starts AServices with action "shuttle". getDbMainContentResp calls this whenever fewer than
     * three items remain queued.
     */
    private void startservices(){
        Intent i = new Intent(this, AServices.class);
        i.setAction("shuttle");
        startService(i);
    }

    @OnClick({R.id.back_text,R.id.duanzi_jb,R.id.next_img})
    public void click(View view){
        switch (view.getId()) {
            case R.id.back_text:
                finish();
                Utils.OpenApp(this);
                break;

            case R.id.duanzi_jb:
                if (currentMainContent != null) {
                    showJB();
                }
                break;
            case R.id.next_img:
                // Hides the button and clears idloadingdz before loading. The button only returns
                // once the new content is signalled through the handler or the scroll position.
                open(false);
                idloadingdz=false;
                next();
                break;
        }
    }

    /**
     * Reuses the existing content views and refills them, creating each only on first use. When
     * the queue is empty it shows a toast and currentMainContent becomes null, which makes the
     * report icon do nothing.
     */
    private void next() {
        currentMainContent = getDbMainContentResp();
        if(currentMainContent!=null) {
            Log.d("getView",currentMainContent.getContentType());
            src_content.removeAllViews();
            src_content.addView(viewLoading);
            try {
                viewLoading.initData();
            }catch (Exception e){
            }
            // The type decides the renderer: "EPISODE" goes to ViewDuanzi and every other type
            // goes to ViewTw.
            if (currentMainContent.getContentType().equals("EPISODE")) {
                if(mViewDuanzi==null){
                    mViewDuanzi = new ViewDuanzi(this, hander, convertDate(currentMainContent), src_content, commentLongClickListener, conLongClickListener);
                }else {
                    mViewDuanzi.setcontent(convertDate(currentMainContent));
                }
            } else {
               if(mTw==null){
                   mTw = new ViewTw(this, hander, convertDate(currentMainContent), src_content);
               }else {
                   mTw.setcontent(convertDate(currentMainContent));
               }
            }
        }else {
            Toast.makeText(this,"已经是最后一个内容了！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The popup is built once and reused, and each call toggles it.
     */
    private void showJB() {
        if (mPopupWindow == null) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setBackgroundResource(R.drawable.more_menu_bg);
            linearLayout.setGravity(Gravity.CENTER);
            TextView vTextView = new TextView(this);
            vTextView.setText("举报");
            vTextView.setTextColor(Color.parseColor("#ffffff"));
            vTextView.setGravity(Gravity.CENTER);
            vTextView.setTextSize(22);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(this, 100), Utils.dip2px(this, 50));
            linearLayout.addView(vTextView, layoutParams);

            mPopupWindow = new PopupWindow(linearLayout, Utils.dip2px(this, 100), Utils.dip2px(this, 50));

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            // A background drawable together with outside touch lets a tap outside the popup
            // dismiss it.
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            vTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }

                    try {
                        ActionUtils.doJb(currentMainContent.getId(), "SNAP");
                    } catch (Exception e) {
                    }
                    Toast.makeText(ShuttleActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            // The x offset, measured from the anchor's left edge, ends the popup 15 dp short of
            // the screen width. At 1080 px wide and 3 px per dp: 1080 − 300 − 45 = 735, so the 300
            // px popup ends at 1035.
            mPopupWindow.showAsDropDown(top_title, Utils.getMetrics(this).widthPixels - Utils.dip2px(this, 100) - Utils.dip2px(this, 15), 0);
        }
    }

    /**
     * Slides next_img in from the right edge, or snaps it out, by setting the left margin of new
     * RelativeLayout params. isopen makes repeated calls with the same argument do nothing.
     */
    public void open(boolean open) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        next_img.measure(w1, h1);
        // Measured with UNSPECIFIED specs so the natural size is known before layout.
        final int imgWidth =  next_img.getMeasuredWidth();
        final int screenWidth =  Utils.getMetrics(this).widthPixels;
        // The button sits 80 dp plus its own height above the screen bottom.
        final int top = Utils.getMetrics(this).heightPixels - Utils.dip2px(this,80) - next_img.getMeasuredHeight();
        if (open &&!isopen) {
            isopen = true;
            // Example: with imgWidth 120 and screenWidth 1080, the left margin runs from 1080 to
            // 960 over 300 ms, and the end listener pins it at 960.
            ValueAnimator animator = ValueAnimator.ofInt(0, imgWidth).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lp.setMargins(screenWidth - imgWidth, top, 0, 0);
                    next_img.setLayoutParams(lp);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int i = (Integer) valueAnimator.getAnimatedValue();
                    lp.setMargins(screenWidth - i, top, 0, 0);
                    next_img.setLayoutParams(lp);
                }
            });
            animator.start();
        }else if(!open && isopen){
            isopen = false;
            // Closing skips the animation; a left margin of screenWidth puts the button fully
            // off-screen.
            lp.setMargins(screenWidth, top, 0, 0);
            next_img.setLayoutParams(lp);
        }
    }

    /**
     * Starts true so the first open(false) in onCreate takes the hiding branch.
     */
    boolean isopen = true;
    /**
     * Both content views get this handler, and its messages drive the display. 1 shows ViewDuanzi,
     * 2 shows ViewTw, 3 starts the loading animation and 4 shows the next button. 5 shows the
     * button only for "ARTICLE", and 6 shows it when the web page needs no scrolling.
     */
    Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        src_content.removeAllViews();
                        src_content.addView(mViewDuanzi);
                        // The scroll resets to the top so new content starts at its beginning.
                        src_content.setScrollY(0);
                        if(viewLoading!=null)
                        {
                            try{
                            viewLoading.stop();
                            }catch (Exception e){
                            }
                        }
                        // Enables the scroll-to-bottom reveal of the next button.
                        idloadingdz = true;
                    }catch (Exception e){
                        Log.d("getView","dz");
                    }
                    break;
                case 2:
                    try {
                        src_content.removeAllViews();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                        src_content.addView(mTw, layoutParams);
                       if(viewLoading!=null)
                        {
                            try{
                                viewLoading.stop();
                            }catch (Exception e){
                            }
                        }
                        // Queued as a separate message, so the fit check runs after this message
                        // finishes.
                        hander.sendEmptyMessage(6);
                    }catch (Exception e){
                        Log.d("getView","tw");
                    }
                    break;

                case 3:
                    if(viewLoading!=null)
                    {
                        try{
                            viewLoading.initData();
                        }catch (Exception e){
                        }
                    }
                    break;
                case 4:
                    open(true);
                    break;
                case 5:
                    if (currentMainContent.getContentType().equals("ARTICLE")) {
                        open(true);
                    }
                    break;
                case 6:
                    // The content height is multiplied by the scale to compare with the view's
                    // pixel height. For example, 400 at scale 2.0 gives 800, which fits a 1200 px
                    // view and reveals the button at once.
                    float webViewContentHeight = mTw.contentWeb.getContentHeight() * mTw.contentWeb.getScale();
                    int webViewHeight = mTw.contentWeb.getHeight();
                    if(webViewContentHeight <= webViewHeight){
                        open(true);
                    }
                    break;
            }
        }
    };
    /**
     * Copies only the id, cover URL, summary and offline flag; the content type stays on the
     * database row.
     */
    private ContentDate convertDate(DbMainContentResp mainContent) {
        ContentDate contentDate = new ContentDate();
        contentDate.setId(mainContent.getId());
        contentDate.setCoverPicUrl(mainContent.getCoverPicUrl());
        contentDate.setSummary(mainContent.getSummary());
        contentDate.setIsoff(ActionUtils.isOffline(mainContent.getId()));
        return contentDate;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause for analytics.
        MobclickAgent.onPageStart("ShuttleActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShuttleActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Shows the next button when the view is scrolled exactly to its bottom. For example, a child
     * 3000 px tall in an 1800 px view triggers at y 1200. This applies only to "EPISODE" items,
     * and only once idloadingdz is set.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        int scrollViewMeasuredHeight = scrollView.getHeight();
        int contentHeight = src_content.getChildAt(0).getMeasuredHeight();
        if (y + scrollViewMeasuredHeight == contentHeight) {
            if (currentMainContent != null && currentMainContent.getContentType().equals("EPISODE")&&idloadingdz) {
                hander.sendEmptyMessage(4);
            }
        }
    }
}
