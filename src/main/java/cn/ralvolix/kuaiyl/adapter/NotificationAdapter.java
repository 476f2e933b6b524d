/*
 * Lists DbInfomationData messages by title with a mark on unread ones. The list is public so a
 * caller can change it and then notify the adapter.
 */
package cn.ralvolix.kuaiyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbInfomationData;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	public List<DbInfomationData> list;
	private Context context;

	public NotificationAdapter(Context context, List<DbInfomationData> list) {
		this.context = context;
		this.list = list;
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
		DbInfomationData data = list.get(position);
		if (convertView == null) {
			// Recycled views are reused as they are; the title and the unread mark are set again
			// on every call, so no stale state carries over.
			convertView = View.inflate(context, R.layout.notification_item, null);
		}
		((TextView) convertView.findViewById(R.id.not_title)).setText(data.getTitle());
		// 未读的消息显示新标记
		convertView.findViewById(R.id.not_new).setVisibility(data.isHasRead() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
