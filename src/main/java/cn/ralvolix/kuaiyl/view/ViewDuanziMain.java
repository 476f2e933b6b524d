/*
 * A custom LinearLayout that renders one short text post as a single card, built from the supplied
 * detail and summary data and replaced later through setcontent. The constructor inflates the card
 * layout and binds its child views; initData then fills the comment section and initMainData fills
 * the title, body, counts, heat icons and an optional first image. The image is either a GIF
 * fetched through DonwGifTask or a still image loaded through ImageLoaderOperate. Either path
 * finishes by removing the loading placeholder, and the fields w, hi, isbig, lineh and name are
 * shared between the setup code and these asynchronous callbacks. Clicks record like and dislike
 * actions, open the comment screen, share, or open a full-screen image viewer.
 */
package cn.ralvolix.kuaiyl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.Activity.CommentActivity;
import cn.ralvolix.kuaiyl.Activity.ShowWebImageActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.ContentImage;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.BitmapUtil;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.DonwGifTask;
import pl.droidsonroids.gif.GifImageView;

/**
 * The Context passed in must be an Activity, because several methods cast it to register context
 * menus and override transitions.
 */
public class ViewDuanziMain extends LinearLayout {
    @ViewInject(R.id.type)
    private TextView type;
    @ViewInject(R.id.source)
    private TextView source;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.zang_view)
    private RelativeLayout zang_view;
    @ViewInject(R.id.zang_count)
    private TextView zang_count;
    @ViewInject(R.id.dao_view)
    private RelativeLayout dao_view;
    @ViewInject(R.id.hot_view)
    private LinearLayout hot_view;
    @ViewInject(R.id.dao_count)
    private TextView dao_count;
    @ViewInject(R.id.comment_view)
    private LinearLayout comment_view;
    @ViewInject(R.id.comment_count)
    private TextView comment_count;
    @ViewInject(R.id.share_view)
    private LinearLayout share_view;
    @ViewInject(R.id.share_count)
    private TextView share_count;
    @ViewInject(R.id.dao_add)
    private TextView dao_add;
    @ViewInject(R.id.zang_add)
    private TextView zang_add;
    @ViewInject(R.id.image1)
    private ImageView image1;
    @ViewInject(R.id.image2)
    private ImageView image2;
    @ViewInject(R.id.image3)
    private ImageView image3;
    @ViewInject(R.id.comment_img)
    private ImageView comment_img;
    @ViewInject(R.id.dao_img)
    private ImageView dao_img;
    @ViewInject(R.id.share_img)
    private ImageView share_img;
    @ViewInject(R.id.zang_img)
    private ImageView zang_img;
    @ViewInject(R.id.hot_comment)
    private LinearLayout hot_comment;
    @ViewInject(R.id.more_comment)
    private LinearLayout more_comment;
    @ViewInject(R.id.hot_view_title)
    private LinearLayout hot_view_title;
    @ViewInject(R.id.hot_view_title_img)
    private ImageView hot_view_title_img;
    @ViewInject(R.id.hot_view_title_txt)
    private TextView hot_view_title_txt;
    @ViewInject(R.id.content_image)
    private FrameLayout content_image;
    @ViewInject(R.id.big_image)
    private LinearLayout big_image;
    /**
     * 热评
     */
    private List<CommentData> hotcomments;
    /**
     * 最新评论
     */
    private List<CommentData> newcomments;
    /**
     * Summary record for the post; its id and title feed the comment and share actions, and its
     * heat values feed the heat icons.
     */
    private DbMainContentResp dbMainContent;
    private Context context;
    /**
     * Anchor view handed to the share popup as its display position.
     */
    View positionView;
    /**
     * Per-post detail that supplies the text, counts and images; click handlers change its like
     * and dislike counts in place.
     */
    private DeviceContentDetailResp deviceContentDetailResp;
    protected boolean isoff = false;
    /**
     * Passed to every comment row, so a long press on any comment goes to the caller.
     */
    private View.OnLongClickListener commentLongClickListener;
    /**
     * Attached to the body text view, which also carries the detail response as its tag, so the
     * caller can read which post was pressed.
     */
    private View.OnLongClickListener conLongClickListener;

    /**
     * All state is stored before initView runs, because initView calls initData, which reads these
     * fields at once.
     */
    public ViewDuanziMain(Context _context, List<CommentData> _hotcomments,
                          List<CommentData> _newcomments, DbMainContentResp _mDbMainContentResp,
                          View _positionView, DeviceContentDetailResp _deviceContentDetailResp,
                          View.OnLongClickListener _commentLongClickListener,
                          View.OnLongClickListener _conLongClickListener) {
        super(_context);
        this.context = _context;
        this.dbMainContent = _mDbMainContentResp;
        this.hotcomments = _hotcomments;
        this.newcomments = _newcomments;
        this.positionView = _positionView;
        this.deviceContentDetailResp = _deviceContentDetailResp;
        this.commentLongClickListener = _commentLongClickListener;
        this.conLongClickListener=_conLongClickListener;
        initView();
    }

    /**
     * The inflated layout must be added before ViewUtils.inject, so the annotated fields resolve
     * against this view's children. Any exception from initData is swallowed, leaving a partly
     * filled card rather than a crash.
     */
    private void initView() {
        View heardView = View.inflate(context, R.layout.duanzi_content_item,
                null);
        addView(heardView);
        this.setBackground(null);
        ViewUtils.inject(this);
        try {
            initData();
        } catch (Exception e) {
        }
    }

    /**
     * Like and dislike can be set only while neither is already selected, so a post takes at most
     * one vote from this view.
     */
    @OnClick({R.id.zang_view, R.id.dao_view, R.id.comment_view, R.id.share_view, R.id.more_comment})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.zang_view:
                // The count is raised and shown before the try block, so the screen changes even
                // if saving or sending the action throws.
                if (!dao_img.isSelected() && !zang_img.isSelected()) {
                    ActionUtils.addScaleAnimation(zang_add, -200, 1500);
                    zang_img.setSelected(true);
                    deviceContentDetailResp.setLikes(deviceContentDetailResp.getLikes() + 1);
                    zang_count.setText(deviceContentDetailResp.getLikes() + "");
                    try {
                        // The action is saved through the shared database helper, keyed by a fresh
                        // id, and also passed to ActionUtils.doZang. initMainData later reads it
                        // back through ActionUtils.isAction to restore the selected state.
                        DbActionData actionData = new DbActionData();
                        actionData.setId(UUIDUtil.getUUIDSample());
                        actionData.setAction("LIKE");
                        actionData.setDataId(deviceContentDetailResp.getId());
                        actionData.setDataType("INFO");
                        actionData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
                        MyApplication.getDbUtilsInstance().saveOrUpdate(actionData);
                        ActionUtils.doZang(deviceContentDetailResp.getId(), "INFO", "LIKE");
                    } catch (Exception e) {
                    }

                }
                break;
            case R.id.dao_view:
                if (!dao_img.isSelected() && !zang_img.isSelected()) {
                    // Mirrors the like branch, but with the opposite animation offset and the
                    // DISLIKE action.
                    ActionUtils.addScaleAnimation(dao_add, 200, 1500);
                    dao_img.setSelected(true);
                    deviceContentDetailResp.setDislikes(deviceContentDetailResp.getDislikes() + 1);
                    dao_count.setText(deviceContentDetailResp.getDislikes() + "");
                    try {
                        DbActionData actionData = new DbActionData();
                        actionData.setId(UUIDUtil.getUUIDSample());
                        actionData.setAction("DISLIKE");
                        actionData.setDataId(deviceContentDetailResp.getId());
                        actionData.setDataType("INFO");
                        actionData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
                        MyApplication.getDbUtilsInstance().saveOrUpdate(actionData);
                        ActionUtils.doZang(deviceContentDetailResp.getId(), "INFO", "DISLIKE");
                    } catch (Exception e) {
                    }

                }
                break;
            // The comment icon and the more-comments row both open CommentActivity with the same
            // bundle. The bundle carries the detail id as dataId and the summary id as snapId.
            case R.id.comment_view:
            case R.id.more_comment:
                Intent ic = new Intent(ViewDuanziMain.this.context,
                        CommentActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("from", 1);
                bd.putInt("dataId", deviceContentDetailResp.getId());
                bd.putInt("snapId", dbMainContent.getId());
                bd.putString("snapType", "EPISODE");
                bd.putString("dataType", "INFO");
                ic.putExtra("Bundle", bd);
                // The detail response and the comment-count view are handed to MyConstant before
                // the activity starts.
                MyConstant.setCommentView(deviceContentDetailResp, comment_count);
                ViewDuanziMain.this.context.startActivity(ic);
                break;
            case R.id.share_view:
                // Shares the summary title and cover picture, together with the detail content as
                // text, identified by the summary id and the EPISODE type.
                SharePopupWindow.getSInstance(context).Show(positionView, 0, dbMainContent.getTitle(), deviceContentDetailResp.getContent(),
                        "http://web.example/content/snap_detail/" + dbMainContent.getId(), dbMainContent
                                .getCoverPicUrl(), dbMainContent.getId(),
                        "EPISODE");
                break;
        }
    }

    /**
     * Hot comments take priority; the newest comments are shown only when the hot list is null or
     * empty. The main content is filled in either way.
     */
    private void initData() throws Exception {
        // 热评
        if (hotcomments != null && hotcomments.size() > 0) {
            ishot(true);
            hot_view.setVisibility(View.VISIBLE);
            // Each comment becomes a HotCommentView at full width. Its text view is registered for
            // the Activity's context menu, so a long press can show a menu there.
            for (int i = 0; i < hotcomments.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                HotCommentView hotCommentView = new HotCommentView(
                        ViewDuanziMain.this.context, hotcomments.get(i), null, commentLongClickListener);
                hot_comment.addView(hotCommentView, lp);
                ((Activity)ViewDuanziMain.this.context).registerForContextMenu(hotCommentView.comment_content);
            }
            more_comment.setVisibility(View.VISIBLE);
        } else {
            initNewcomment(newcomments);

        }
        initMainData(deviceContentDetailResp);
    }

    /**
     * Applies the new-comment title style. When this list is also empty, the whole comment section
     * is hidden, so no empty header appears.
     */
    private void initNewcomment(List<CommentData> comments) {
        // 新评
        if (comments != null && comments.size() > 0) {
            ishot(false);
            hot_view.setVisibility(View.VISIBLE);
            for (int i = 0; i < comments.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                HotCommentView hotCommentView = new HotCommentView(
                        ViewDuanziMain.this.context, comments.get(i), null, commentLongClickListener);
                hot_comment.addView(hotCommentView, lp);
                ((Activity)ViewDuanziMain.this.context).registerForContextMenu(hotCommentView.comment_content);
            }
            more_comment.setVisibility(View.VISIBLE);
        } else {
            hot_view.setVisibility(View.GONE);
        }
    }

    // 按是否热评设置评论标题样式
    private void ishot(boolean ishot) {
        if (ishot) {
            hot_view_title.setBackgroundColor(Color.parseColor("#fef5f5"));
            hot_view_title_img.setImageResource(R.drawable.fire_icon);
            hot_view_title_txt.setText(Utils.setTextColor("神吐槽", Color.parseColor("#f44336")));
        } else {
            hot_view_title.setBackgroundColor(Color.parseColor("#E8F6E9"));
            hot_view_title_img.setImageResource(R.drawable.new_comment_icon);
            hot_view_title_txt.setText(Utils.setTextColor("最新吐槽", Color.parseColor("#66B86C")));
        }
    }

    /**
     * Scaled display width and full scaled height of the first image. Both are read later by the
     * GIF listener and the crop in AnimateFirstDisplayListener.
     */
    float w = 0;
    int hi = 0;
    /**
     * True when the scaled image is taller than the maximum from getMaxH. The container is then
     * clipped to lineh, and big_image is shown once loading ends.
     */
    boolean isbig = false;
    int lineh;
    /**
     * Cache file name of the current GIF. The handler builds the file URI from this field, so it
     * must be set before any message is sent.
     */
    String name;

    /**
     * Clears everything the previous post left in the image container, then rebuilds it. Only the
     * first entry of the parsed image list is displayed.
     */
    protected void initMainData(DeviceContentDetailResp _deviceContentDetailResp) {
        deviceContentDetailResp = _deviceContentDetailResp;
        List<ContentImage> cimages = JSON.parseArray(
                deviceContentDetailResp.getContentImages(), ContentImage.class);
        big_image.setVisibility(View.GONE);
        isbig = false;
        // Removes children from the front until one remains. The child left over sits after the
        // two views added below, at index 2, so index 1 always holds the loading view that the
        // callbacks remove.
        while (content_image.getChildCount() > 1) {
            content_image.removeViewAt(0);
        }
        if (cimages != null && cimages.size() > 0) {
            ContentImage cimage = cimages.get(0);
            content_image.setVisibility(View.VISIBLE);
            // Example: on a 1080-pixel-wide screen where dip2px(30) returns 90, w is 990. A
            // 500×1000 image scales by 1.98, giving hi = 1980. If getMaxH(30) returns 1760, then
            // lineh is 1760 and isbig is true.
            w = Utils.getMetrics(context).widthPixels - Utils.dip2px(context, 30);
            // 根据屏幕大小获得图片高度
            float scaleWidth = w / cimage.getWidth();
            hi = (int) (cimage.getHeight() * scaleWidth);
            int h = getMaxH(30);
            if (hi > h) {
                lineh = h;
                isbig = true;
            } else {
                lineh = hi;
            }
            // The image view keeps the full scaled height hi, while the container below is capped
            // at lineh. A tall image is therefore cut off at the bottom of the container.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            imageParams.width = (int) w;
            imageParams.height = hi;
            // Loading placeholder sized to the visible area. It sits at index 1 above the image
            // view and is removed once the image is ready.
            ImgLoading imgLoading = new ImgLoading(context, (int) w, lineh);
            GifImageView g = new GifImageView(
                    context);
            g.setScaleType(ImageView.ScaleType.FIT_START);
            LinearLayout.LayoutParams imageParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            imageParams1.width = (int) w;
            imageParams1.height = lineh;
            imageParams1.setMargins(Utils.dip2px(context, 15), 0, Utils.dip2px(context, 15),
                    0);
            content_image.setLayoutParams(imageParams1);
            content_image.addView(g, 0, imageParams);
            content_image.addView(imgLoading, 1);
            String shareimg = cimage.getOssUrl();
            // The type is chosen only by the text after the last dot in the remote URL; an exact
            // "gif" takes the GIF path.
            String lastname = shareimg.substring(shareimg.lastIndexOf(".") + 1);
            if (lastname.equals("gif")) {
                File f = new File(MyConstant.GIF_DIR);
                if (!f.exists()) {
                    f.mkdirs();
                }
                name = Utils.getUrlName(cimage.getOssUrl());
                // In offline mode, an already saved file is shown directly through the handler;
                // otherwise the GIF is downloaded to the cache path. The download listener
                // receives the handler, views and sizes.
                if (deviceContentDetailResp.isIsoff()) {
                    if (!(new File(MyConstant.GIF_DIR + name)).exists()) {
                        DonwGifTask.setSaveFile(
                                cimage.getOssUrl(),
                                MyConstant.GIF_DIR + name,
                                new DonwGifTask.myDownloadListener(imgLoading, g, MyConstant.GIF_DIR + name,
                                        handler, context, (int) w, hi));
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = g;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Online, the cache is reused when DonwGifTask.isGif accepts the saved file;
                    // otherwise the GIF is fetched again.
                    if (DonwGifTask.isGif(MyConstant.GIF_DIR + name)) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = g;
                        handler.sendMessage(msg);
                    } else {
                        DonwGifTask.setSaveFile(
                                cimage.getOssUrl(),
                                MyConstant.GIF_DIR + name,
                                new DonwGifTask.myDownloadListener(imgLoading, g, MyConstant.GIF_DIR + name,
                                        handler, context, (int) w, hi));
                    }
                }

            } else {
                // Still images come from the local path with a file scheme in offline mode,
                // otherwise from the remote URL, each with its own completion listener.
                if (deviceContentDetailResp.isIsoff()) {
                    ImageLoaderOperate.getInstance(context).loaderImageloaddz("file://" + cimage.getPath(), g,
                            imgLoading, context,
                            new AnimateFirstDisplayListener(cimage), (int) w, hi);
                } else {
                    ImageLoaderOperate.getInstance(context).loaderImageloaddz(cimage.getOssUrl(), g,
                            imgLoading, context,
                            new AnimateFirstDisplayListener(cimage), (int) w, hi);
                }
            }
            // The image, the overflow indicator and the loading view all carry the ContentImage as
            // their tag, so one shared click listener can open the viewer from any of them.
            big_image.setTag(cimage);
            g.setTag(cimage);
            g.setOnClickListener(imageClick);
            big_image.setOnClickListener(imageClick);
            imgLoading.setTag(cimage);
            imgLoading.setOnClickListener(imageClick);
        } else {
            content_image.setVisibility(View.GONE);
        }
        // Title fallback order is: title, then summary, then processed content, then a fixed
        // placeholder. A summary or content longer than 17 characters shows only its first 16
        // characters; exactly 17 shows in full.
        if (deviceContentDetailResp.getTitle() != null
                && deviceContentDetailResp.getTitle().length() >= 1) {
            title.setText(deviceContentDetailResp.getTitle());
        } else if (deviceContentDetailResp.getSummary() != null
                && deviceContentDetailResp.getSummary().length() >= 1) {
            if (deviceContentDetailResp.getSummary().length() > 17) {
                title.setText(deviceContentDetailResp
                        .getSummary().substring(0, 16));
            } else {
                title.setText(deviceContentDetailResp
                        .getSummary());
            }
        } else if (deviceContentDetailResp.getContent() != null
                && deviceContentDetailResp.getContent().length() >= 1) {
            String co = Utils.getdzContent(deviceContentDetailResp.getContent());
            if (co.length() > 17) {
                title.setText(co.substring(0, 16));
            } else {
                title.setText(co);
            }
        } else {
            title.setText("无标题");
        }
        type.setText(deviceContentDetailResp.getKeywordName());
        source.setText(deviceContentDetailResp.getSource());
        content.setText(Utils.getdzContent(deviceContentDetailResp.getContent()));
        content.setTag(deviceContentDetailResp);
        content.setOnLongClickListener(conLongClickListener);
        ((Activity)ViewDuanziMain.this.context).registerForContextMenu(content);
        zang_count.setText(deviceContentDetailResp.getLikes() + "");
        dao_count.setText(deviceContentDetailResp.getDislikes() + "");
        comment_count.setText(deviceContentDetailResp.getComments() + "");
        // The vote icons are restored from the stored actions, so they stay selected when the post
        // is shown again.
        zang_img.setSelected(ActionUtils.isAction(
                deviceContentDetailResp.getId(),
                "INFO", "LIKE"));
        dao_img.setSelected(ActionUtils.isAction(
                deviceContentDetailResp.getId(),
                "INFO", "DISLIKE"));
        // The heat ratio is rounded to one decimal place. Example: hot value 30 and average 20
        // give 1.5, which shows image2 and image3. Below 1.0, or with no summary data, no icons
        // appear; 3.0 or more shows all three.
        double hot = 0;
        if (dbMainContent != null) {
            hot = Utils.roundDouble(
                    getHot(dbMainContent.getHotValue(),
                            dbMainContent.getAvgHotValue()), 1);
        }
        if (hot < 1.0) {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
        } else if (hot < 1.5 && hot >= 1.0) {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.VISIBLE);
        } else if (hot < 3.0 && hot >= 1.5) {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
        } else {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
        }
    }

    // 获得热度值（当前热度 / 平均热度）
    private float getHot(float curr, float avg) {

        if (avg != 0) {
            return curr / avg;

        } else {
            return 0;
        }

    }

    /**
     * Message 1 means the GIF file is ready. The handler removes the loading view at index 1,
     * shows the overflow indicator for tall images, and points the GifImageView at the cached file
     * named by the field name.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            GifImageView g = (GifImageView) msg.obj;
            switch (msg.what) {
                case 1:
                    ViewDuanziMain.this.content_image.removeViewAt(1);
                    if (isbig) {
                        big_image.setVisibility(View.VISIBLE);
                    } else {
                        big_image.setVisibility(View.GONE);
                    }
                    if (g != null) {
                        g.setImageURI(Uri.parse("file://" + MyConstant.GIF_DIR
                                + name));
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Opens ShowWebImageActivity with a fade transition. It passes the local path in offline mode
     * or the remote URL otherwise, along with the original width and height.
     */
    OnClickListener imageClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ContentImage contentImage = (ContentImage) v.getTag();
            Intent intent = new Intent();
            if (deviceContentDetailResp.isIsoff()) {
                intent.putExtra("image", "file://" + contentImage.getPath());
            } else {
                intent.putExtra("image", contentImage.getOssUrl());
            }

            intent.putExtra("w", contentImage.getWidth());
            intent.putExtra("h", contentImage.getHeight());
            intent.setClass(context, ShowWebImageActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    };

    /**
     * Image-loader callback for still images. It removes the loading placeholder and shows the
     * bitmap, cropped for tall images, fading it in the first time a URI is shown.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        ContentImage cimage;
        /**
         * This list belongs to one listener instance, and each load creates a new listener, so it
         * only records URIs already faded in through that instance.
         */
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        public AnimateFirstDisplayListener(ContentImage _cimage) {
            cimage = _cimage;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      final Bitmap loadedImage) {
            if (loadedImage != null) {
                final ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (loadedImage != null) {
                    // Removes the loading view at index 1, matching the child order set up in
                    // initMainData.
                    ViewDuanziMain.this.content_image.removeViewAt(1);
                    if (isbig) {
                        // For a tall image the crop to w by hi is posted to the handler, while the
                        // overflow indicator is shown immediately.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(BitmapUtil.RegionDecoderCrop(loadedImage, (int) w,
                                        hi));
                            }
                        });
                        big_image.setVisibility(View.VISIBLE);
                    } else {
                        big_image.setVisibility(View.GONE);
                        imageView.setImageBitmap(loadedImage);
                    }
                } else {
                    if (deviceContentDetailResp.isIsoff()) {
                        ImageLoaderOperate.getInstance(context).loaderImageloaddz("file://" + cimage.getPath(), imageView,
                                (ImgLoading) ViewDuanziMain.this.content_image.getChildAt(1), context,
                                new AnimateFirstDisplayListener(cimage), (int) w, hi);
                    } else {
                        ImageLoaderOperate.getInstance(context).loaderImageloaddz(cimage.getOssUrl(), imageView,
                                (ImgLoading) ViewDuanziMain.this.content_image.getChildAt(1), context,
                                new AnimateFirstDisplayListener(cimage), (int) w, hi);
                    }
                }
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

    }

    /**
     * Rebinds this card to a different post. Old comment rows are cleared first so initData does
     * not add them twice; exceptions are swallowed as in initView.
     */
    public void setcontent(List<CommentData> _hotcomments, List<CommentData> _newcomments, DbMainContentResp _mDbMainContentResp,
                           DeviceContentDetailResp _deviceContentDetailResp) {
        dbMainContent = _mDbMainContentResp;
        hotcomments = _hotcomments;
        newcomments = _newcomments;
        deviceContentDetailResp = _deviceContentDetailResp;
        try {
            hot_comment.removeAllViews();
            initData();
        } catch (Exception e) {
        }
    }

    /**
     * Maximum image height is the screen height scaled by the ratio of usable width to screen
     * width. Example: width 1080, dip2px(30) of 90 and height 1920 give 1920 × 990/1080 = 1760.
     */
    private int getMaxH(int kongw) {
        float screenWidth = Utils.getMetrics(context).widthPixels;
        float w = screenWidth - Utils.dip2px(context, kongw);
        // 按屏幕宽度缩放比例计算最大高度
        float scaleWidth = w / screenWidth;
        return (int) (Utils.getMetrics(context).heightPixels * scaleWidth);
    }
}
