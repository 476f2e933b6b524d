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

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int arg0, View convertView, ViewGroup arg2) {
		DbInfomationData data = list.get(arg0);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.notification_item, null);
		}
		((TextView) convertView.findViewById(R.id.not_title)).setText(data.getTitle());
		// 未读的消息显示新标记
		convertView.findViewById(R.id.not_new).setVisibility(data.isHasRead() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
