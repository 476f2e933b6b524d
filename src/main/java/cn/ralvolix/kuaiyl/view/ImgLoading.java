/*
 * Shows a loading image above a progress bar sized to the given width and height, and stretches
 * the progress image in proportion to current over total. A message queued from initView measures
 * the children after construction, hides the loading image when they would not fit the height, and
 * starts the bar at zero width.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ImgLoading extends LinearLayout {
	private Context context;
	View heardView;
	@ViewInject(R.id.loading)
	private ImageView loading;
	@ViewInject(R.id.process)
	private ImageView process; 
	@ViewInject(R.id.process_bar)
	private LinearLayout process_bar; 
	int width ;
	int wi ,hi ;
	
	public ImgLoading(Context _context,int _wi,int _hi) {
		super(_context);
		context = _context;
		wi = _wi ;
		hi =_hi ; 
		initView();
	}
	long current ;
	long total ;
	private void initView() {
		heardView = View.inflate(context, R.layout.img_load, null);
		// The bar's full length is wi minus 110dp; progress widths are fractions of this value.
		width = wi - Utils.dip2px(context, 110);
		loading = (ImageView) heardView.findViewById(R.id.loading);
		process = (ImageView) heardView.findViewById(R.id.process);
		process_bar = (LinearLayout) heardView.findViewById(R.id.process_bar);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				wi, hi);
		addView(heardView, layoutParams);
		// Queued rather than run inline, so the measuring in case 1 happens after the constructor
		// returns.
		hander.sendEmptyMessage(1) ;
		
	}
	
	public void setProcess(long _current,long _total){
		current = _current ;
		total = _total ;
		// For example, with width 400, current 30 and total 120, sc is 0.25 and the bar becomes
		// 100px wide; a total of 0 makes sc NaN or infinite, and the int cast turns those into 0
		// or Integer.MAX_VALUE.
		float sc = (float)current/total ;
		int f = (int) (sc*width) ;
		LayoutParams layoutParams = new LayoutParams(f,
				LayoutParams.WRAP_CONTENT);
		process.setLayoutParams(layoutParams); 
	}
	
	Handler hander = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int w = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				int h = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				loading.measure(w, h);
				int w1 = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				int h1 = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				process_bar.measure(w1, h1);
				// Unspecified measure specs give each child's natural height; if both heights plus
				// 30dp exceed hi, the loading image is hidden so the bar still fits.
				int hh = loading.getMeasuredHeight()+process_bar.getMeasuredHeight() + Utils.dip2px(context, 30) ;
				if(hh >hi ){
					loading.setVisibility(View.GONE) ;
				}
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,
						LayoutParams.WRAP_CONTENT);
				process.setLayoutParams(layoutParams1); 
				break;
			case 2:
				// Recomputes the width from the stored current and total with the same formula as
				// setProcess.
				float sc = (float)current/total ;
				int f = (int) (sc*width) ;
				LayoutParams layoutParams = new LayoutParams(f,
						LayoutParams.WRAP_CONTENT);
				process.setLayoutParams(layoutParams); 
				break ;
			default:
				break;
			}
		};
	};
}
