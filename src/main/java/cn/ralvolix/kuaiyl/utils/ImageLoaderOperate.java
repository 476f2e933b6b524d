/*
 * Wraps Universal Image Loader's shared ImageLoader with preset display options and listeners.
 * getInstance must run first: on the first call while no context is stored, it keeps that context
 * and builds three option sets that differ only in their placeholder drawable, plus loadoptions
 * with no loading placeholder. The plain loaderImage calls pick one of the three sets at random
 * for each image. loaderImageloaddz uses loadoptions instead and forwards download progress to an
 * ImgLoading view. All of this state is static and shared by every caller.
 */
package cn.ralvolix.kuaiyl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.view.ImgLoading;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderOperate
{

	/**
	 * Created on the first getInstance call and returned on every call after it.
	 */
	public static ImageLoaderOperate instance = null;
	private static DisplayImageOptions	   options1, options2, options3;
	private static DisplayImageOptions loadoptions;

	protected ImageLoader				 imageLoader = ImageLoader.getInstance();
	private static Context con = null;
	private static Handler handler;

	public static ImageLoaderOperate getInstance(Context conn)
	{
		if (instance == null)
		{
			instance = new ImageLoaderOperate();
		}
		if (handler == null)
		{
			handler = new Handler();
		}
		// Options are built only while con is null, so later calls with another context neither
		// replace the stored context nor rebuild the options.
		if (con == null)
		{
			con = conn;
			// RoundedBitmapDisplayer(0) uses a corner radius of zero, so images keep square
			// corners.
			options1 = new DisplayImageOptions.Builder()
			        .showImageOnLoading(R.drawable.loading_pic)
			        .showImageForEmptyUri(R.drawable.loading_pic)
			        .showImageOnFail(R.drawable.loading_pic).cacheInMemory(true)
			        .cacheOnDisc(true).considerExifParams(true)
			        .displayer(new RoundedBitmapDisplayer(0)) // 圆角
			        .build();
			options2 = new DisplayImageOptions.Builder()
			        .showImageOnLoading(R.drawable.loading_pic_2)
			        .showImageForEmptyUri(R.drawable.loading_pic_2)
			        .showImageOnFail(R.drawable.loading_pic_2).cacheInMemory(true)
			        .cacheOnDisc(true).considerExifParams(true)
			        .displayer(new RoundedBitmapDisplayer(0)) // 圆角
			        .build();
			options3 = new DisplayImageOptions.Builder()
			        .showImageOnLoading(R.drawable.loading_pic_3)
			        .showImageForEmptyUri(R.drawable.loading_pic_3)
			        .showImageOnFail(R.drawable.loading_pic_3).cacheInMemory(true)
			        .cacheOnDisc(true).considerExifParams(true)
			        .displayer(new RoundedBitmapDisplayer(0)) // 圆角
			        .build();

			// No placeholder is shown during the download, while the ImgLoading view given to
			// loaderImageloaddz reports progress; R.drawable.load appears only for an empty URI or
			// a failure.
			loadoptions = new DisplayImageOptions.Builder()
			        .showImageOnLoading(null)
			        .showImageForEmptyUri(R.drawable.load).showImageOnFail(R.drawable.load)
			        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			        .displayer(new RoundedBitmapDisplayer(0)) // 圆角
			        .build();

		}
		return instance;
	}

	public void loaderImage(String imgurl, ImageView imgView)
	{
		DisplayImageOptions options;
		// Math.random() is in [0,1), so multiplying by 3 and truncating gives 0, 1 or 2 with equal
		// chance; for example 0.71 becomes 2.13, then 2, which selects options3.
		int dom = (int) (Math.random() * 3);
		if (dom == 0)
		{
			options = options1;
		}
		else
		{
			if (dom == 1)
			{
				options = options2;
			}
			else
			{
				options = options3;
			}
		}
		// A new listener is made per call, but its displayedImages list is static, so the fade-in
		// history is shared across all calls.
		imageLoader.displayImage(imgurl, imgView, options,
		        new AnimateFirstDisplayListener());
	}

	public void loaderImageloaddz(String imgurl, ImageView imgView, ImgLoading imgLoading,
	        Context _c, SimpleImageLoadingListener listener, int _w, int _h)
	{
		// _c, _w and _h go to the progress listener, whose constructor keeps only imgLoading.
		imageLoader.displayImage(imgurl, imgView, loadoptions, listener,
		        new MyImageLoadingProgressListener(_c, _w, _h, imgLoading));
	}

	/**
	 * Uses the caller's options as given, with no random placeholder, and the caller's listener
	 * replaces the fade-in one.
	 */
	public void loaderImage(String imgurl, ImageView imgView, DisplayImageOptions options,
	        SimpleImageLoadingListener simpleImageLoadingListener)
	{
		imageLoader.displayImage(imgurl, imgView, options, simpleImageLoadingListener);
	}

	public void loaderImage(String imgurl, ImageView imgView,
	        SimpleImageLoadingListener simpleImageLoadingListener)
	{
		DisplayImageOptions options;
		int dom = (int) (Math.random() * 3);
		if (dom == 0)
		{
			options = options1;
		}
		else
		{
			if (dom == 1)
			{
				options = options2;
			}
			else
			{
				options = options3;
			}
		}
		imageLoader.displayImage(imgurl, imgView, options, simpleImageLoadingListener);
	}

	// 创建动画
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Holds every URI that has been displayed, for the life of the process, so each URI fades
		 * in only on its first display.
		 */
		static final List<String> displayedImages = Collections
		        .synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// FIT_CENTER replaces whatever scale type the view had from its layout.
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Bitmaps taller than 4096 pixels pass through Utils.zoomin on one device brand
				// only; every other bitmap is set unchanged.
				if (loadedImage.getHeight() > 4096)
				{
					if (Build.BRAND.equals("Meizu"))
					{
						imageView.setImageBitmap(Utils.zoomin(loadedImage));
					}
					else
					{
						imageView.setImageBitmap(loadedImage);
					}
				}
				else
				{
					imageView.setImageBitmap(loadedImage);
				}

				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					// The 500 ms fade plays once; because the URI is then recorded, later loads of
					// the same image appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}

			}
		}
	}

	/**
	 * 获取图片加载进度
	 * 
	 * @param _c
	 *            主窗口上下文
	 * @param _w
	 *            目标图片宽
	 * @param _h
	 *            目标图片高
	 * @param _imgLoading
	 *            加载窗口
	 **/
	public class MyImageLoadingProgressListener implements ImageLoadingProgressListener
	{
		/**
		 * May be null, in which case progress updates are ignored.
		 */
		ImgLoading imgLoading;

		public MyImageLoadingProgressListener(Context _c, int _w, int _h,
		        ImgLoading _imgLoading)
		{
			imgLoading = _imgLoading;
		}

		@Override
		public void onProgressUpdate(final String imageUri, final View view,
		        final int current, final int total)
		{
			try
			{
				if (imgLoading != null)
				{
					// current and total are the byte counts the loader reports; an exception from
					// setProcess is logged and does not stop the load.
					imgLoading.setProcess(current, total);
				}
			}
			catch (Exception e)
			{
				if (e != null && e.getMessage() != null)
				{
					Log.d("onProgressUpdate", e.getMessage());
				}
			}
		}
	}
}
