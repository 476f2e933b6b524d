/*
 * Builds an auto-scrolling banner with one page per DbFocusResp and a row of dot indicators, where
 * the current page's dot is selected. initData rebuilds the pages and dots from mContents, then
 * either creates the adapter and configures scrolling on first use or reuses the existing adapter.
 * It then jumps to page 0 and starts scrolling, and setContent calls it again for new data. curSel
 * tracks which dot is selected so that a page change can clear the old one.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainViewPager extends LinearLayout {
	private List<View> mviewpapers = new ArrayList<View>();
	private MyViewPagerAdapter myViewPagerAdapter;
	private AutoScrollViewPager viewpaper;
	private LinearLayout llayout;
	private Context context;
	private List<DbFocusResp> mContents ;
	private int curSel = 0 ;
	public MainViewPager(Context _context, List<DbFocusResp> _content) {
		super(_context);
		context = _context ;
		mContents = _content ;
		initView() ;
	}
	
	private void initView() {
		View convertView = View.inflate(context, R.layout.view_viewpager, null);
		viewpaper = (AutoScrollViewPager) convertView.findViewById(R.id.viewpaper);
		llayout = (LinearLayout) convertView.findViewById(R.id.llayout);
		int w = Utils.getMetrics(context).widthPixels ;
		// The banner is three fifths as tall as the screen is wide; for example, a width of 1080px
		// gives 648px.
		int h = w*3/5 ;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				w, h);
		addView(convertView, layoutParams);
		
		// Exceptions while building pages are swallowed, leaving the partly built pages and dots
		// in place.
		try {
			initData() ;
		} catch (Exception e) {
			
		}
	}
	
	public void setContent(List<DbFocusResp> _content) {
		mContents = _content ;
		try {
			initData() ;
		} catch (Exception e) {
			
		}
	}
	/**
	 * Dots are children of llayout in page order, so the dot at the new position is selected and
	 * the one at curSel cleared before curSel moves.
	 */
	ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			try {
				viewpaper.setCurrentItem(position);
				((ImageView) llayout.getChildAt(position)).setSelected(true);  
				((ImageView) llayout.getChildAt(curSel)).setSelected(false);  
				curSel = position ;
			} catch (Exception e) {
				
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	private void initData() throws Exception {
		mviewpapers.clear() ;
		llayout.removeAllViews() ;
		// Each item adds one page and one dot at the same index, so dot i always stands for page
		// i.
		for (int i = 0; i < mContents.size(); i++) {
			ViewPagerItemView view = new ViewPagerItemView(context,mContents.get(i));
				mviewpapers.add(view);
				ImageView radioButton = new ImageView(context); 
				radioButton.setImageResource(R.drawable.radiobutton_check);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(2, 0, 2, 0);
				
				llayout.addView(radioButton, params);
		}
			// Scroll settings and the page listener are applied only when the adapter is first
			// created; later rebuilds keep them.
			if(myViewPagerAdapter == null){
				myViewPagerAdapter = new MyViewPagerAdapter(mviewpapers);
				viewpaper.setAdapter(myViewPagerAdapter);
				// Auto-scroll waits 15000 ms between pages, cycles past the last page, and pauses
				// while touched.
				viewpaper.setInterval(15000);
				viewpaper.setCycle(true);
				viewpaper.setScrollDurationFactor(1.5);
				viewpaper.setStopScrollWhenTouch(true);
				viewpaper.setOnPageChangeListener(mChangeListener);
			}else{
				// Setting the adapter again makes the pager drop its old page views and request
				// the rebuilt ones.
				myViewPagerAdapter.mListViews= mviewpapers ;
				viewpaper.setAdapter(myViewPagerAdapter);
			}
			// With an empty list no page or dot is selected, but auto-scroll is still started.
			curSel = 0 ;
			if(mviewpapers.size() >0){
				viewpaper.setCurrentItem(0);
				((ImageView) llayout.getChildAt(0)).setSelected(true);  	
			}
			viewpaper.startAutoScroll(); 
	}
	
	public class MyViewPagerAdapter extends PagerAdapter {
		public List<View> mListViews;
	
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are prebuilt views, so the view itself is the key returned here and compared
			// by identity in isViewFromObject.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
	
		@Override
		public int getCount() {
			return mListViews.size();
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
