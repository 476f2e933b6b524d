/*
 * Lists the user's DbCollectData rows with a title and a cover image. The list is public so
 * callers can change it and then call notifyDataSetChanged.
 */
package cn.ralvolix.kuaiyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {

	public List<DbCollectData> list;
	private Context context;

	public MyCollectAdapter(Context context, List<DbCollectData> list) {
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
		// The row is read before the view check because both the title and the image depend on it.
		DbCollectData data = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mycollect_item, null);
		}
		((TextView) convertView.findViewById(R.id.collect_title)).setText(data.getDataTitle());
		ImageView image = (ImageView) convertView.findViewById(R.id.collect_image);
		// 没有封面时不显示图片
		if (data.getDataCoverPicUrl() == null) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			ImageLoaderOperate.getInstance(context).loaderImage(data.getDataCoverPicUrl(), image);
		}
		return convertView;
	}
}
