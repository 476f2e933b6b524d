/*
 * A ListView that wraps each adapter row in a horizontal container holding the row and a hidden
 * strip of buttons, and shows the strip when the row is dragged left past the touch slop.
 * setAdapter wraps the caller's adapter so every row passes through SwipeRow. Buttons are built
 * once per SwipeRow from the menu creator, and taps on them are reported with the row's bound
 * position. At most one row's menu is open, tracked in openRow, and rebinding a row closes its
 * menu.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows open a menu when swiped to the left, with the XListView pull members.
 */
public class SwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onRemove(int position);
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Read only when a SwipeRow is constructed, so it must be set before the list creates rows;
	 * rows built earlier keep an empty menu.
	 */
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX;
	/**
	 * List position under the finger at ACTION_DOWN, or INVALID_POSITION when the press lands
	 * outside any row.
	 */
	private int downPosition;
	/**
	 * The row whose menu is showing, kept so that opening another row can hide it.
	 */
	private SwipeRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Both screens call their own onLoadMore from a scroll listener at the list's end, so the
	// pull settings and the listener are taken and not kept.
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void setXListViewListener(IXListViewListener listener) {
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Count, items, ids and observers all go to the caller's adapter, so notifyDataSetChanged
		// on it refreshes this list. The wrapper reports BaseAdapter's single view type.
		super.setAdapter(new BaseAdapter() {
			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled SwipeRow hands its old content back as convertView so the caller's
				// adapter can reuse it; if the adapter returns that same view, bind leaves the
				// row's children as they are.
				SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
				row.bind(position, adapter.getView(position, row.content, parent));
				return row;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Subtracting the first visible position turns the list position into a child index.
			// For an invalid or off-screen position getChildAt gives null, which the instanceof
			// check rejects.
			View child = getChildAt(downPosition - getFirstVisiblePosition());
			// 左滑超过触摸阈值时打开该行的菜单
			if (downPosition != INVALID_POSITION && child instanceof SwipeRow
					&& downX - ev.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// Opening a different row hides the menu that was open. With a slop of 16 px, a
				// press at x 300 opens the menu once the finger passes x 283.
				if (openRow != null && openRow != child) {
					openRow.menu.setVisibility(View.GONE);
				}
				openRow = (SwipeRow) child;
				openRow.menu.setVisibility(View.VISIBLE);
				// 滑动打开菜单后取消列表的这次触摸，抬起时不再点击该行
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Returning true consumes the move, so ListView does not also scroll from it;
				// later moves in the same gesture pass the same test and are consumed too.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** One row: the adapter's view, with the menu beside it, hidden until a swipe. */
	private class SwipeRow extends LinearLayout {
		/**
		 * The adapter's view for the bound position; bind compares against it to avoid rebuilding
		 * the children.
		 */
		View content;
		final LinearLayout menu;
		/**
		 * Position from the last bind, read when a menu button is tapped.
		 */
		int position;

		SwipeRow(Context context) {
			super(context);
			menu = new LinearLayout(context);
			// Each row gets its own SwipeMenu, so the creator runs once per row object, not once
			// per position.
			final SwipeMenu swipeMenu = new SwipeMenu();
			if (menuCreator != null) {
				menuCreator.create(swipeMenu);
			}
			for (int i = 0; i < swipeMenu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = swipeMenu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setBackgroundResource(item.getBackground());
				button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
				// Every button shows this same fixed text; the item's title size and colour style
				// it, and its icon sits to the left.
				button.setText("删除");
				button.setTextSize(item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap closes the menu, then reports the position, this row's SwipeMenu
						// and the button's index.
						menu.setVisibility(View.GONE);
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, swipeMenu, index);
						}
					}
				});
				menu.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			menu.setVisibility(View.GONE);
		}

		void bind(int position, View view) {
			this.position = position;
			// Hiding the menu on every bind keeps a recycled row from showing the menu opened on
			// its previous position.
			menu.setVisibility(View.GONE);
			if (view != content) {
				removeAllViews();
				content = view;
				// The content takes weight 1 with a width of 0, so when the menu becomes visible
				// the content narrows to make room instead of sliding.
				addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
		}
	}
}
