/*
 * Flattens a list of Category objects into one scrolling list in which each category takes
 * getItemCount() rows. The first of those rows is the category header, and the rest are
 * DbMainContentResp items fetched by offset. getItemViewType sorts rows into header, plain item,
 * grades and share. getView then inflates a header, binds a recycled item row through ViewHolder,
 * or returns one cached ViewGrades or ViewShare. Row 0 is replaced by the MainViewPager when one
 * was given.
 */
package cn.ralvolix.kuaiyl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.Category;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.MainViewPager;
import cn.ralvolix.kuaiyl.view.ViewGrades;
import cn.ralvolix.kuaiyl.view.ViewShare;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainContentAdapter extends BaseAdapter {
	public List<Category> list;
	private Context context;
	private final static int TYPE_ITEM = 1;
	private final static int TYPE_CATEGORY_ITEM = 0;
	private ViewGrades mViewGrades;
	private ViewShare mViewShare;
	public MainViewPager mainViewPager;

	public MainContentAdapter(Context context,
			List<Category> list, MainViewPager mainViewPager) {
		this.context = context;
		this.list = list;
		this.mainViewPager = mainViewPager;
	}

	/**
	 * Sums the row counts of all categories; a null or empty list gives 0.
	 */
	public int getCount() {
		int count = 0;
		if(list!=null){
			for(Category category : list){
				count += category.getItemCount();
			}
		}
		return count;
	}
	
	/**
	 * Finds which category holds a flat position by subtracting each category's count in turn.
	 * With counts [3,4], position 5 passes the first category (5 > 2), becomes 2 and returns 1.
	 * Positions past the end return 0.
	 */
	public int getgroup(int position) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				int n = list.get(i).getItemCount();
				if (position <= n -1)
					return i;
				position -= n;
			}
		}
		return 0;
	}
	
	
	/**
	 * Walks the categories as getgroup does, but returns the offset inside the found category
	 * minus one. The header row therefore gives -1, and with counts [3,4] position 5 (offset 2)
	 * gives 1.
	 */
	public int getchind(int position) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				int n = list.get(i).getItemCount();
				if (position <= n - 1) {
					return position - 1;
				}
				position -= n;
			}
		}
		return 0;
	}

	/**
	 * With counts [3,4], position 3 has offset 0 in the second category and returns that Category,
	 * while position 4 returns category.getItem(1). getItem therefore receives offsets counted
	 * with the header as 0. A position equal to getCount() passes the bounds check but matches no
	 * category and yields null.
	 */
	public Object getItem(int position) {
		if (list != null && position >= 0 && position <= getCount()) {
			int i = 0;
			Category category = null;
			for (Category c : list) {
				category = c;
				int count = category.getItemCount();
				if(position - i < count){
					if (position - i == 0) {
						return category;
					} else {
						return category.getItem(position - i);
					}
				}
				i += count;
			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}


	/**
	 * The loop reports type 0 when the position is the first row of any category. Otherwise the
	 * row is cast to DbMainContentResp and gives 2 for grades, 3 for shares and 1 for anything
	 * else. Positions outside the range return 10.
	 */
	@Override
	public int getItemViewType(int position) {
		if (list != null && position >= 0 && position <= getCount()) {
			int i = 0;
			Category category = null;
			for (Category c : list) {
				category = c;
				int count = category.getItemCount();
				if (position - i == 0) {
					return TYPE_CATEGORY_ITEM;
				}
				i += count;
			}
			DbMainContentResp dMainContentResp = (DbMainContentResp) getItem(position);
			if (dMainContentResp != null && dMainContentResp.isIsgrades()) {
				return 2;
			}
			if (dMainContentResp != null && dMainContentResp.isIsshares()) {
				return 3;
			}
			return TYPE_ITEM;
		}
		return 10;
	}

	
	/**
	 * Covers types 0 to 3: header, item, grades and share.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < 0) {
			return null;
		} else if (position >= getCount()) {
			return null;
		}
		// Row 0 is the first category's header position, and it shows the pager instead whenever
		// one exists.
		if (position == 0 && mainViewPager != null)
			return mainViewPager;
		View view = convertView;
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_ITEM:
			ViewHolder viewHolder;
			if (convertView == null) {
				view = View.inflate(context, R.layout.main_content_item, null);
				viewHolder = new ViewHolder();
				viewHolder.type = (TextView) view.findViewById(R.id.type);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.source = (TextView) view.findViewById(R.id.source);
				viewHolder.image = (ImageView) view.findViewById(R.id.image);
				viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
				viewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
				viewHolder.image3 = (ImageView) view.findViewById(R.id.image3);
				viewHolder.offline = (ImageView) view.findViewById(R.id.offline);
				view.setTag(viewHolder);
			} else {
				// A recycled view without a ViewHolder tag is inflated anew, so the cast in the
				// else branch only ever sees a tag set by this method.
				if (convertView.getTag() == null) {
					view = View.inflate(context, R.layout.main_content_item,
							null);
					viewHolder = new ViewHolder();
					viewHolder.type = (TextView) view.findViewById(R.id.type);
					viewHolder.title = (TextView) view.findViewById(R.id.title);
					viewHolder.source = (TextView) view
							.findViewById(R.id.source);
					viewHolder.image = (ImageView) view.findViewById(R.id.image);
					viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
					viewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
					viewHolder.image3 = (ImageView) view.findViewById(R.id.image3);
					viewHolder.offline = (ImageView) view.findViewById(R.id.offline);
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}
			DbMainContentResp mainContentResp = (DbMainContentResp) getItem(position);
			// Items recorded as read show their title in lighter gray (#999999), and unread items
			// show #333333.
			if (Utils.isRead(mainContentResp.getId())) {
				viewHolder.title
						.setText(Utils.setTextColor(mainContentResp.getTitle(),
								Color.parseColor("#999999")));
			} else {
				viewHolder.title
						.setText(Utils.setTextColor(mainContentResp.getTitle(),
								Color.parseColor("#333333")));
			}
			viewHolder.source.setText(mainContentResp.getSource());
			viewHolder.type.setText(mainContentResp.getKeywordName());
			ImageLoaderOperate.getInstance(this.context).loaderImage(
					mainContentResp.getCoverPicUrl(), viewHolder.image,
					new AnimateFirstDisplayListener());
			// The heat ratio is hotValue over avgHotValue, passed through Utils.roundDouble with
			// 1. For example, 120 over 50 gives 2.4 and shows image2 and image3.
			double hot = Utils.roundDouble(getHot(
					mainContentResp.getHotValue(),
					mainContentResp.getAvgHotValue()), 1);
			// Below 1.0 shows no heat icon, [1.0, 1.5) shows image3 only, [1.5, 3.0) shows image2
			// and image3, and 3.0 or more shows all three.
			if (hot < 1.0) {
				viewHolder.image1.setVisibility(View.GONE);
				viewHolder.image2.setVisibility(View.GONE);
				viewHolder.image3.setVisibility(View.GONE);
			} else if ( hot<1.5 && hot >= 1.0) {
				viewHolder.image1.setVisibility(View.GONE);
				viewHolder.image2.setVisibility(View.GONE);
				viewHolder.image3.setVisibility(View.VISIBLE);
			} else if (hot<3.0 && hot >= 1.5){
				viewHolder.image1.setVisibility(View.GONE);
				viewHolder.image2.setVisibility(View.VISIBLE);
				viewHolder.image3.setVisibility(View.VISIBLE);
			}else{
				viewHolder.image1.setVisibility(View.VISIBLE);
				viewHolder.image2.setVisibility(View.VISIBLE);
				viewHolder.image3.setVisibility(View.VISIBLE);
			}
			if(ActionUtils.isOffline(mainContentResp.getId())){
				viewHolder.offline.setVisibility(View.VISIBLE);
			}else{
				viewHolder.offline.setVisibility(View.GONE);
			}
			break;
		case TYPE_CATEGORY_ITEM:
			// Header rows are inflated on every call and ignore convertView; the label is the
			// category id followed by "精选".
			view = View.inflate(context, R.layout.main_content_cateitem, null);
			Category category = (Category) getItem(position);
			TextView tView = (TextView) view.findViewById(R.id.cate);
			tView.setText(category.getId() + "精选");
			break;
		case 2:
			// The same ViewGrades instance is returned for every grades row and is created on
			// first use; case 3 does the same with ViewShare.
			if (mViewGrades == null) {
				mViewGrades = new ViewGrades(this.context);
			}
			return mViewGrades;
		case 3:
			if (mViewShare == null) {
				mViewShare = new ViewShare(this.context, parent);
			}
			return mViewShare;
		}
		return view;
	}

	
    /**
     * A zero average returns 0 instead of dividing, which puts the item in the no-icon band.
     */
    private float getHot(float hotValue,float avgHotValue){
    	if(avgHotValue!=0){
    		return hotValue/avgHotValue;
    	}
    	return 0;
    }

	/**
	 * Sets the loaded bitmap center-cropped and fades it in over 500 ms the first time this
	 * listener sees its URI. Each getView passes a new listener, so its list starts empty for
	 * every load.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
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
	 * Holds the row's child views so a recycled item row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		TextView type, title, source;
		ImageView image,image1,image2,image3,offline;
	}
}
