/*
 * Shows DbTableData names as label items, all drawn with the one selected state given at
 * construction. Setting isAnimation before a refresh makes the last item scale in once.
 */
package cn.ralvolix.kuaiyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbTableData;

import java.util.List;

public class DefLableAdapter extends BaseAdapter {

	// 为 true 时，新加入的最后一个关键词放大出现
	public boolean isAnimation;
	private List<DbTableData> list;
	private Context context;
	private boolean selected;

	public DefLableAdapter(Context context, List<DbTableData> list, boolean selected) {
		this.context = context;
		this.list = list;
		this.selected = selected;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none is recycled; the text and selected state are set
			// on every call either way.
			convertView = View.inflate(context, R.layout.lable_def_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.lable_name);
		name.setText(list.get(position).getName());
		name.setSelected(selected);
		// The flag works once: it is cleared when the last row draws, so later redraws do not
		// replay it. The item scales from 0 to full size about its own centre over 300 ms.
		if (isAnimation && position == list.size() - 1) {
			isAnimation = false;
			ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			name.startAnimation(animation);
		}
		return convertView;
	}
}
