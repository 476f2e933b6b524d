/*
 * Full-screen viewer for one image, given by the "image" extra, with optional "w" and "h" sizes
 * used to scale the view height. A loading placeholder sits at index 0 of the container above a
 * hidden PhotoView. GIFs are shown from GIF_DIR through the handler's message 1; a web GIF is
 * downloaded there first unless a valid copy already exists. Other images are loaded by
 * ImageLoaderOperate, and AnimateFirstDisplayListener makes the same placeholder-to-view swap.
 * Saving copies the GIF or writes the shown bitmap into IMAGE_DIR, registers it with MediaStore,
 * and then saveHandler shows a toast and closes the screen. Tapping the placeholder or the photo
 * also closes the screen.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.ImgLoading;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.DonwGifTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowWebImageActivity extends CancelBaseActivity {
	@ViewInject(R.id.c_image) private RelativeLayout group_img;
	@ViewInject(R.id.save) private TextView save;
	@ViewInject(R.id.save_image) private ImageView save_image;
	private PhotoView imageView;
	private String imagePath = null;
	private String name;
	/**
	 * Set in onCreate from the extension, and decides which branch click takes when saving.
	 */
	private boolean isgif = true;
	// 图片来自网络（http 或 https），不是本地文件
	private boolean isweb;
	/**
	 * Height given to the PhotoView: the screen height, or the image's height scaled to the screen
	 * width when that is taller.
	 */
	private int viewHeight;
	/**
	 * Created on the main thread, so any code holding it can post to the UI thread. Message 1
	 * removes the placeholder at index 0, reveals the PhotoView and loads GIF_DIR plus name, so
	 * name must be set before this message is sent.
	 */
	Handler handler= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				group_img.removeViewAt(0);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageURI(Uri.parse("file://"+MyConstant.GIF_DIR+name));
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_image);
		ViewUtils.inject(this);
		imagePath = getIntent().getStringExtra("image");
		String extension;
		// URLs (http or https) take the text after the last dot. Local paths take the first three
		// characters of the file name, e.g. "/d/gif_42" gives "gif".
		isweb = imagePath.contains("http://") || imagePath.contains("https://");
		// With no dot anywhere, lastIndexOf returns -1 and the whole path becomes the extension.
		if(isweb) extension = imagePath.substring(imagePath.lastIndexOf(".")+1);
		else extension = imagePath.substring(imagePath.lastIndexOf("/")+1).substring(0, 3);
		imageView = new PhotoView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int imgWidth = getIntent().getIntExtra("w", 0);
		int imgHeight = getIntent().getIntExtra("h", 0);
		viewHeight = Utils.getMetrics(this).heightPixels;
		Log.d("getView",imagePath);
		// A width of 0 means no size was passed, and the view keeps the screen height.
		if( imgWidth!=0 )
		{
			// Multiplying before dividing keeps integer precision. Example: screen width 1080 and
			// an image 600 by 2400 give 1080*2400/600 = 4320. With a screen height of 1920 that
			// becomes the view height, or 4096 on one device brand, with 96000 as the upper limit
			// for all devices.
			int fullHeight = Utils.getMetrics(this).widthPixels*imgHeight/imgWidth;
			if( fullHeight>viewHeight )
			{
				if( Build.BRAND.equals("Meizu") && fullHeight>=4096 ) viewHeight = 4096;
				else                                          viewHeight = fullHeight;
			}
			if( viewHeight>96000 )
				viewHeight = 96000;
		}
		ImgLoading imgLoading= new ImgLoading(this,Utils.getMetrics(this).widthPixels,Utils.getMetrics(this).heightPixels-60);
		// Must be at index 0, because both the handler and AnimateFirstDisplayListener remove the
		// child at index 0 to drop the placeholder.
		group_img.addView(imgLoading, 0);
		imageView.setVisibility(View.GONE);
		group_img.addView(imageView,new RelativeLayout.LayoutParams(Utils.getMetrics(this).widthPixels,viewHeight));
		// Lets the user leave while the image is still loading.
		imgLoading.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		imageView.setOnPhotoTapListener(listener);
		if(extension.equals("gif"))
		{
			isgif = true;
			if(isweb)
			{
				File gifDir = new File(MyConstant.GIF_DIR);
				if(!gifDir.exists()) gifDir.mkdirs();
				name = Utils.getUrlName(imagePath);
				// When DonwGifTask.isGif accepts the file already cached at this path, it is shown
				// at once. Otherwise a download is started whose listener receives the
				// placeholder, the view, the target path and the handler.
				if(DonwGifTask.isGif(MyConstant.GIF_DIR+name))
				{
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imageView;
					handler.sendMessage(msg);
				}
				else
				{
					DonwGifTask.setSaveFile(imagePath,MyConstant.GIF_DIR+name, new DonwGifTask.myDownloadListener(imgLoading,imageView,MyConstant.GIF_DIR+name,handler,this,imgWidth,viewHeight));
				}
			}
			else
			{
				// For a local GIF only the file name is kept, and the handler then loads that name
				// from GIF_DIR, not from imagePath.
				name = imagePath.substring(imagePath.lastIndexOf("/")+1);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = imageView;
				handler.sendMessage(msg);
			}
		}
		else
		{
			isgif = false;
			ImageLoaderOperate.getInstance(this).loaderImageloaddz(imagePath, imageView, imgLoading,this,
							new AnimateFirstDisplayListener(),Utils.getMetrics(this).widthPixels,viewHeight);
		}
	}
	@OnClick({ R.id.save_image, R.id.save }) 
	public void click(View v) {
		switch (v.getId()) {
		case R.id.save:
		case R.id.save_image:
			if(isgif)
			{
				// Example: name "abc" is saved as IMAGE_DIR plus "abc.gif". If that file already
				// exists, nothing is copied, but the success toast still shows and the screen
				// still closes.
				String toFileName = name+".gif";
				File file = new File(MyConstant.IMAGE_DIR+toFileName);
				if(!file.exists())
				{
					Utils.copyFile(MyConstant.GIF_DIR+name, MyConstant.IMAGE_DIR+toFileName);
					ContentValues values = new ContentValues(7); 
					values.put(MediaStore.Images.Media.TITLE, toFileName); 
					values.put(MediaStore.Images.Media.DISPLAY_NAME, toFileName); 
					values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime()); 
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif"); 
					// The bucket id is the hash of the IMAGE_DIR string, so every image saved here
					// lands in one gallery bucket.
					values.put(MediaStore.Images.Media.BUCKET_ID, MyConstant.IMAGE_DIR.hashCode()); 
					values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, toFileName); 
					values.put("_data", MyConstant.IMAGE_DIR+toFileName);
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
				}
				saveHandler.sendEmptyMessage(2);
				break;
			}
			// The leading slash is kept, for example "/a.jpg" from a path ending in "/a.jpg", so
			// it joins IMAGE_DIR directly. Local paths also get ".jpg" appended.
			String fileName = imagePath.substring(imagePath.lastIndexOf("/"),imagePath.length());
			if(!isweb)
				fileName = fileName + ".jpg";
			File f = new File(MyConstant.IMAGE_DIR + fileName);
			// A file that already exists is never rewritten; the screen just closes with a notice.
			if(f.exists())
			{
				Toast.makeText(this, "此图片已保存！", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
			try {
				// With no drawable yet, nothing is saved and the screen stays open. An IOException
				// also leaves it open, with a failure toast.
				if(imageView.getDrawable()!=null) {
					imageView.setDrawingCacheEnabled(true);
					BitmapDrawable drawable=(BitmapDrawable) imageView.getDrawable();
					Bitmap bitmap=drawable.getBitmap();
					imageView.setDrawingCacheEnabled(false);
					Utils.saveImgFile(bitmap, MyConstant.IMAGE_DIR, fileName);
					ContentValues values = new ContentValues(7); 
					values.put(MediaStore.Images.Media.TITLE, fileName); 
					values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName); 
					values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().getTime()); 
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); 
					values.put(MediaStore.Images.Media.BUCKET_ID, MyConstant.IMAGE_DIR.hashCode()); 
					values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, fileName); 
					values.put("_data", MyConstant.IMAGE_DIR + fileName);
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
					saveHandler.sendEmptyMessage(1);
				}
				
			} catch (IOException e) {
				Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	/**
	 * Code 1 follows a JPEG save and code 2 follows a GIF save; both show the same toast and close
	 * with a fade. The message is posted from the click handler, so it runs after the click
	 * returns.
	 */
	Handler saveHandler= new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 1:
				Toast.makeText(ShowWebImageActivity.this, "已保存至手机相册>kylimg", Toast.LENGTH_SHORT).show();
				ShowWebImageActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case 2:
				Toast.makeText(ShowWebImageActivity.this, "已保存至手机相册>kylimg", Toast.LENGTH_SHORT).show();
				ShowWebImageActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}
	};
	/**
	 * Runs only for non-GIF images. A null bitmap leaves the placeholder in place. A bitmap
	 * replaces the placeholder at index 0 and is shown, and it fades in only the first time its
	 * URI is seen by this listener. A new listener is made in each onCreate, so the list starts
	 * empty for every screen.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				group_img.removeViewAt(0);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(loadedImage);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * A tap anywhere on the photo closes the viewer with the same fade used when leaving
	 * elsewhere.
	 */
	PhotoViewAttacher.OnPhotoTapListener listener = new PhotoViewAttacher.OnPhotoTapListener()
	{

		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	};
	/**
	 * Pairs the analytics page start with the page end in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("ShowWebImageActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("ShowWebImageActivity");
		MobclickAgent.onPause(this);
	}
}
