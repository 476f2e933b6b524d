/*
 * Shows one joke item in a list: an optional title, the text, the first attached image or gif, and
 * like and dislike counters with one-vote buttons. The constructor inflates the layout and wires
 * the vote buttons once, then initData binds the item; SetContent rebinds a reused view to another
 * item by calling initData again. initData sizes the image frame, stacks a new image view under a
 * loading view, and starts either a gif download or an image load. The handler or
 * AnimateFirstDisplayListener later removes the loading view and shows the result. The fields w,
 * hi, lineh, isbig and name are set by initData and read by those later callbacks, so they
 * describe the item bound last.
 */
package cn.ralvolix.kuaiyl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.Activity.ShowWebImageActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.ContentImage;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.BitmapUtil;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.DonwGifTask;
import pl.droidsonroids.gif.GifImageView;

public class ViewDuanziLike extends RelativeLayout {
	protected boolean isoff=false;
	private DeviceContentDetailResp deviceContentDetailResp;
	private FrameLayout content_image;
	private LinearLayout big_image;
	private RelativeLayout zang_view;
	private RelativeLayout dao_view;
	private ImageView zang_img;
	private ImageView dao_img;
	private TextView title;
	private TextView content;
	private TextView title_line;
	private TextView zang_count;
	private TextView zang_add;
	private TextView dao_add;
	private TextView down;
	private TextView dao_count;
	private Context context;
	private View.OnLongClickListener conLongClickListener;
	private boolean islast=false;
	/**
	 * isbig, w, hi and lineh are computed per item in initData and read afterwards by the handler
	 * and the image listener.
	 */
	boolean isbig=false;
	float w=0;
	int hi=0;
	int lineh;
	/**
	 * File name of the current gif inside MyConstant.GIF_DIR; the handler builds its file URI from
	 * this field, so it always points at the gif of the item bound last.
	 */
	String name;
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * creates the view. A what of 1 carries the gif view in obj and means the file at GIF_DIR +
	 * name is ready.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			final GifImageView mGifImageView = (GifImageView) msg.obj;
			switch (msg.what) {
			case 1:
					// a gif of an item shown before SetContent no longer sits here: leave the new layout
					if (mGifImageView != null && mGifImageView.getParent() != content_image) {
						break;
					}
					// drop the loading placeholder and show the downloaded gif
					content_image.removeViewAt(1);
					if(isbig){
						big_image.setVisibility(View.VISIBLE);
					}else{
						big_image.setVisibility(View.GONE);
					}
					if (mGifImageView!=null)
					mGifImageView.setImageURI(Uri.parse("file://"
							+ MyConstant.GIF_DIR + name));
				break;

			default:
				break;
			}
		};
	}; 
	/**
	 * The context is later cast to Activity for the context menu, image clicks and the transition,
	 * so it must be an Activity.
	 */
	public ViewDuanziLike(Context _context, DeviceContentDetailResp _deviceContentDetailResp,
			boolean _islast,View.OnLongClickListener _conLongClickListener) {
		super(_context);
		this.deviceContentDetailResp = _deviceContentDetailResp;
		this.islast=_islast;
		this.context = _context;
		this.conLongClickListener=_conLongClickListener;
		this.initView();
	}
	
	private void initView() {
		View heardView = View.inflate(context,
				R.layout.duanzi_like_item, null);
		content_image = (FrameLayout) heardView
				.findViewById(R.id.content_image);
		big_image = (LinearLayout) heardView.findViewById(R.id.big_image);
		zang_view = (RelativeLayout) heardView.findViewById(R.id.zang_view);
		dao_view = (RelativeLayout) heardView.findViewById(R.id.dao_view);
		zang_img = (ImageView) heardView.findViewById(R.id.zang_img);
		dao_img = (ImageView) heardView.findViewById(R.id.dao_img);
		title = (TextView) heardView.findViewById(R.id.title);
		content = (TextView) heardView.findViewById(R.id.content);
		title_line=(TextView) heardView.findViewById(R.id.title_line);
		zang_count = (TextView) heardView.findViewById(R.id.zang_count);
		zang_add = (TextView) heardView.findViewById(R.id.zang_add);
		dao_add = (TextView) heardView.findViewById(R.id.dao_add);
		down = (TextView) heardView.findViewById(R.id.down);
		dao_count = (TextView) heardView.findViewById(R.id.dao_count);
		zang_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A vote is taken only while neither button is selected, so this view gives each
				// item at most one like or dislike; the count is raised locally before the record
				// is saved and sent.
				if (!dao_img.isSelected()&&!zang_img.isSelected()) {
					zang_img.setSelected(true);
                       deviceContentDetailResp.setLikes(deviceContentDetailResp.getLikes()+1);
                       zang_count.setText(deviceContentDetailResp.getLikes()+"");
					// Any failure in the animation, the local save or ActionUtils.doZang is
					// dropped, leaving the raised count and the selected button in place.
					try {
						ActionUtils.addScaleAnimation(zang_add,-150,1000);
						DbActionData data = new DbActionData();
						data.setId(UUIDUtil.getUUIDSample());
						data.setAction("LIKE");
						data.setDataId(deviceContentDetailResp.getId());
						data.setDataType("INFO");
						data.setKylUid(MyApplication.getSharedPreferenceslong(
								"kylUid"));
						// Stores a LIKE record under a fresh id with the item id and the kylUid
						// preference, then reports the vote through ActionUtils.doZang.
						MyApplication.getDbUtilsInstance().saveOrUpdate(data);
						ActionUtils.doZang(deviceContentDetailResp.getId(),"INFO","LIKE");
					} catch (Exception e) {
						
					}

				}
			}
		});
		dao_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the like button, but with DISLIKE, the dislike counter and an animation
				// offset of 150 instead of -150.
				if (!dao_img.isSelected()&&!zang_img.isSelected()) {
					dao_img.setSelected(true);
                       deviceContentDetailResp.setDislikes(deviceContentDetailResp.getDislikes()+1);
                       dao_count.setText(deviceContentDetailResp.getDislikes()+"");
					try {
						ActionUtils.addScaleAnimation(dao_add,150,1000);
						DbActionData data = new DbActionData();
						data.setId(UUIDUtil.getUUIDSample());
						data.setAction("DISLIKE");
						data.setDataId(deviceContentDetailResp.getId());
						data.setDataType("INFO");
						data.setKylUid(MyApplication.getSharedPreferenceslong(
								"kylUid"));
						MyApplication.getDbUtilsInstance().saveOrUpdate(data);
						ActionUtils.doZang(deviceContentDetailResp.getId(),"INFO","DISLIKE");
					} catch (Exception e) {
						
					}
				}
			}
		});
		
		 // The inflated layout is given the full screen width in pixels.
		 LayoutParams layoutParams = new LayoutParams(Utils.getMetrics(context).widthPixels, LayoutParams.WRAP_CONTENT);
         
		this.addView(heardView, layoutParams); 
		setBackground(null);
		// An exception from initData, such as from malformed image JSON, is dropped; whatever was
		// bound before the failure stays on screen.
		try {
			initData();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebinds this view to another item; the vote listeners from initView read the
	 * deviceContentDetailResp field, so they act on the new item.
	 */
	public void SetContent(DeviceContentDetailResp _deviceContentDetailResp,boolean _islast){
		this.deviceContentDetailResp = _deviceContentDetailResp;
		this.islast=_islast;
		try {
			initData();
		} catch (Exception e) {
		}
	}
	/**
	 * Parses contentImages as a JSON array of ContentImage and shows only the first entry; a null
	 * or empty result hides the image frame.
	 */
	private void initData() throws Exception{
		List<ContentImage> cimages = JSON.parseArray(
				deviceContentDetailResp.getContentImages(), ContentImage.class);
		big_image.setVisibility(View.GONE);
		isbig=false;
		// remove image views left over from a previous item, keeping the last child
		while (content_image.getChildCount()>1) {
			content_image.removeViewAt(0);
		}
		if (cimages != null && cimages.size() > 0) {
			ContentImage cimage = cimages.get(0);
			content_image.setVisibility(View.VISIBLE);
			// w is the screen width less 30dp and hi the image height scaled to w. Example: 1080px
			// wide at density 3 gives w = 990; a 495x1000 image scales by 2 to hi = 2000. On a
			// 1920px screen getMaxH(30) is 1760, so lineh = 1760 and isbig is true.
			w =(Utils.getMetrics(context).widthPixels-Utils.dip2px(context,30));
			float scaleWidth = w / cimage.getWidth();
			hi = (int) (cimage.getHeight() *scaleWidth);
			int h=getMaxH(30);
			if(hi>h){
				lineh=h;
				isbig=true;
			}else{
				lineh=hi;
			}
			// The image view keeps the full scaled height hi while the frame gets lineh, so a tall
			// image is clipped by the frame.
			FrameLayout.LayoutParams imageParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);imageParams.width =(int) w; imageParams.height = hi; 
			ImgLoading imgLoading =new ImgLoading(context,(int) w, lineh);
			GifImageView g=new GifImageView(context);
            g.setScaleType(ImageView.ScaleType.FIT_START);
            LinearLayout.LayoutParams imageParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			imageParams1.width =(int) w; imageParams1.height = lineh;
			imageParams1.setMargins(Utils.dip2px(context, 15),0, Utils.dip2px(context, 15), 0);
			content_image.setLayoutParams(imageParams1);
			 // The image goes under the loading view at index 1; the handler and the listener
			 // remove index 1 once the picture is ready.
			 content_image.addView(  g,0,imageParams);
			 content_image.addView(  imgLoading ,1);
			 String	shareimg = cimage.getOssUrl();
				// Takes the text after the last dot; with no dot lastIndexOf gives -1 and the
				// whole URL is compared. The match is case-sensitive, so an upper-case GIF suffix
				// takes the image loader path.
				String lastname=shareimg.substring(shareimg.lastIndexOf(".")+1);
				if(lastname.equals("gif")){

					File f = new File(MyConstant.GIF_DIR);
					if (!f.exists()) {
						f.mkdirs();
					}
					 name=Utils.getUrlName(cimage.getOssUrl());

					// For an item flagged isIsoff the file only has to exist; otherwise
					// DonwGifTask.isGif must accept the file before it is reused instead of
					// downloaded.
					if(deviceContentDetailResp.isIsoff()){
						if(!new File(MyConstant.GIF_DIR+name).exists()){
                        	DonwGifTask.setSaveFile(cimage.getOssUrl(), MyConstant.GIF_DIR+name, new DonwGifTask.myDownloadListener(imgLoading,g,MyConstant.GIF_DIR+name,handler,context,(int)w,hi));
                        }else {
                    		// The gif is already on disk, so the message the handler expects is
                    		// posted straight away.
                    		Message msg = new Message();
        					msg.what = 1;
        					msg.obj = g;
        					handler.sendMessage(msg);
                        }
					}else{
						if(!DonwGifTask.isGif(MyConstant.GIF_DIR+name)){
                        	DonwGifTask.setSaveFile(cimage.getOssUrl(), MyConstant.GIF_DIR+name, new DonwGifTask.myDownloadListener(imgLoading,g,MyConstant.GIF_DIR+name,handler,context,(int)w,hi));
                        }else {
                    		Message msg = new Message();
        					msg.what = 1;
        					msg.obj = g;
        					handler.sendMessage(msg);
                        }
					}	
				} else {
					// Flagged items load from the local path as a file URI, the others from the
					// OSS URL, with the same listener and size.
					if (deviceContentDetailResp.isIsoff()) { 
						ImageLoaderOperate.getInstance(context).loaderImageloaddz("file://" + cimage.getPath(), g, imgLoading, context, new AnimateFirstDisplayListener(cimage),(int)w,hi);
					} else {
						Log.d("getView", cimage.getOssUrl()+deviceContentDetailResp.getHotValue());
						ImageLoaderOperate.getInstance(context).loaderImageloaddz(cimage.getOssUrl(), g, imgLoading, context, new AnimateFirstDisplayListener(cimage),(int)w,hi);
					}
				}
			 // Every click target carries the ContentImage as its tag, which imageClick reads.
			 big_image.setTag(cimage);
			 g.setTag(cimage);
			 g.setOnClickListener(imageClick);
			 imgLoading.setTag(cimage);
			 imgLoading.setOnClickListener(imageClick);
			 big_image.setOnClickListener(imageClick);
		} else {
			content_image.setVisibility(View.GONE);
		}
		// The title is shown only when its processed text does not already appear inside the
		// processed content.
		if (deviceContentDetailResp.getTitle() != null
				&& !Utils.getdzContent(deviceContentDetailResp.getContent()).trim().contains(Utils.getdzContent(deviceContentDetailResp.getTitle()).trim())) {
			title.setText(deviceContentDetailResp.getTitle());
			title.setVisibility(View.VISIBLE);
			title_line.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
			title_line.setVisibility(View.INVISIBLE);
		}
		if (deviceContentDetailResp.getContent() != null) {
			content.setText(Utils.getdzContent(deviceContentDetailResp.getContent()));
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}
		// The content tag carries the whole item for the long-click listener supplied by the
		// caller.
		content.setTag(deviceContentDetailResp);
		content.setOnLongClickListener(conLongClickListener);	
		((Activity)context).registerForContextMenu(content);
		
		zang_count.setText(deviceContentDetailResp.getLikes() + "");
		dao_count.setText(deviceContentDetailResp.getDislikes() + "");
		// Button selection is restored from ActionUtils.isAction on each bind, so a reused view
		// does not keep the previous item's vote.
		zang_img.setSelected(ActionUtils.isAction(
				deviceContentDetailResp.getId(), "INFO",
				"LIKE"));
		dao_img.setSelected(ActionUtils.isAction(
				deviceContentDetailResp.getId(), "INFO",
				"DISLIKE"));
		// The spacer under the last item is 55dp tall, under any other item 5dp.
		if(islast){
			LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 55));
			down.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 5));
			down.setLayoutParams(lp);
		}
	}

	// screen height scaled by the same ratio as the usable width
	private int getMaxH(int kongw){
		float screenWidth = Utils.getMetrics(context).widthPixels;
		float w=screenWidth-Utils.dip2px(context,kongw);
		// Example: 1080px wide less 30dp at density 3 gives 990/1080, about 0.917, so a 1920px
		// height becomes 1760.
		float scaleWidth = w / screenWidth;
		return (int) (Utils.getMetrics(context).heightPixels * scaleWidth);
	}
	OnClickListener imageClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Items flagged isIsoff pass a file URI of the local path, the others the OSS URL,
			// together with the image's own width and height.
			ContentImage contentImage = (ContentImage) v.getTag();
			Intent intent = new Intent();
			if(deviceContentDetailResp.isIsoff()){
				intent.putExtra("image", "file://"+contentImage.getPath());
			}else{
				intent.putExtra("image",contentImage.getOssUrl());
			}

			intent.putExtra("w", contentImage.getWidth());
			intent.putExtra("h", contentImage.getHeight());
			intent.setClass(context, ShowWebImageActivity.class);
			// The fade transition that follows casts the context to Activity.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(android.R.anim.fade_in,  
					android.R.anim.fade_out);
		}
	};
	/**
	 * Image-loader callback for pictures that are not gifs, created for each load with the image
	 * it loads.
	 */
	private class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {
		/**
		 * URIs this listener instance has already faded in.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		ContentImage cimage;
		public AnimateFirstDisplayListener(ContentImage _cimage) {
			this.cimage=_cimage;
		}


		@Override
		public void onLoadingComplete(String imageUri, final View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				final ImageView imageView = (ImageView) view;
				// an image of an item shown before SetContent no longer sits here
				if (imageView.getParent() != content_image) {
					return;
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
				if (loadedImage != null) {
					// The loading view at index 1 is removed; a tall image is cropped to w by hi
					// through BitmapUtil.RegionDecoderCrop on the handler, and big_image is shown
					// over it.
					content_image.removeViewAt(1);
					if(isbig){
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(BitmapUtil.RegionDecoderCrop(
										loadedImage, (int)w, hi));	
							}
						});
						big_image.setVisibility(View.VISIBLE);
					}else{
						big_image.setVisibility(View.GONE);
						imageView.setImageBitmap(loadedImage);
					}
				} else {
					if (deviceContentDetailResp.isIsoff()) {
						ImageLoaderOperate.getInstance(context).loaderImageloaddz("file://" + cimage.getPath(), imageView, null, context, new AnimateFirstDisplayListener(cimage),(int)w,hi);
					} else {
						ImageLoaderOperate.getInstance(context).loaderImageloaddz(cimage.getOssUrl(), imageView, null, context, new AnimateFirstDisplayListener(cimage),(int)w,hi);
					}
				}
				// The fade-in runs only the first time this listener sees a URI.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
