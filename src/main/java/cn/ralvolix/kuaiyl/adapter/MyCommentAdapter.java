/*
 * Lists the user's comments. Each row shows the comment text, the title of the content it belongs
 * to, the like count, a hot label, an approve or oppose icon, and an optional cover image. Tapping
 * the count likes the comment once. The tap raises the count in memory, animates zang_add and
 * saves a LIKE_COMMENT DbActionData record and the comment through the DbUtils instance. It then
 * calls ActionUtils.doCommentZang and sends message 3 to the supplied Handler. The selected state
 * of the count, read from the stored actions, is what blocks a second like.
 */
package cn.ralvolix.kuaiyl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;

import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter {

	public List<CommentData> list;
	private Context context;
	/**
	 * Receives the empty message 3 after every new like.
	 */
	private Handler hander;
	
	public MyCommentAdapter(Context context, List<CommentData> list, Handler _hander) {
		this.context = context;
		this.list = list;
		this.hander = _hander;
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

		if (position < 0) {
			return null;
		} else if (position >= list.size()) {
			return null;
		}
		CommentData content = list.get(position);
		ViewHolder viewHolder ;

		if (convertView == null) {

			convertView = View.inflate(context, R.layout.mycomment_item, null);
			viewHolder =new ViewHolder();
			viewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.comment_zang = (TextView) convertView.findViewById(R.id.comment_zang);
			viewHolder.txt_hot = (TextView) convertView.findViewById(R.id.txt_hot);
			viewHolder.zang_add = (TextView) convertView.findViewById(R.id.zang_add);
			viewHolder.is_rove = (ImageView) convertView.findViewById(R.id.is_rove);
			viewHolder.content_img = (ImageView) convertView.findViewById(R.id.content_img);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows come only from this method, so their tag is always a ViewHolder.
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.comment_content.setText(content.getContent());
		viewHolder.content.setText(content.getDataTitle());
		viewHolder.comment_zang.setText(content.getLikes()+"");
		// The hot label needs more than nine likes: 10 shows it and 9 does not.
		if (content.getLikes()>9) {
			viewHolder.txt_hot.setVisibility(View.VISIBLE);
		}else{
			viewHolder.txt_hot.setVisibility(View.GONE);
		}
		// A null opinion or the literal text "null" hides the icon; "POSITIVE" shows approve, and
		// any other value shows oppose.
		if(content.getOpinion()==null||content.getOpinion().equals("null")){
			viewHolder.is_rove.setVisibility(View.GONE);
			
		}else{
			viewHolder.is_rove.setVisibility(View.VISIBLE);
			if (content.getOpinion().equals("POSITIVE")) {
				
				viewHolder.is_rove.setImageResource(R.drawable.approve_icon);
			}else{
				viewHolder.is_rove.setImageResource(R.drawable.oppose_icon);
			}
		}
		// A null cover URL hides the image; otherwise the loader fills it and fades in URIs not
		// yet displayed.
		if(content.getDataCoverPicUrl()==null){
			viewHolder.content_img.setVisibility(View.GONE);
		}else{
			viewHolder.content_img.setVisibility(View.VISIBLE);
			ImageLoaderOperate.getInstance(context).loaderImage(content.getDataCoverPicUrl(), viewHolder.content_img, new AnimateFirstDisplayListener());
		}
		// Marked selected when a LIKE_COMMENT action for this comment id is already stored.
		viewHolder.comment_zang.setSelected(ActionUtils.isAction(content.getId(), "COMMENT", "LIKE_COMMENT"));
		// The click handler reads the comment from this tag, so it always acts on the row's
		// current item after recycling.
		viewHolder.comment_zang.setTag(content);
		final TextView  zang_add = viewHolder.zang_add;
		viewHolder.comment_zang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentData cdata = (CommentData) v.getTag();
				TextView t = (TextView) v;
				// An already selected count ignores the tap, so each comment is liked at most
				// once.
				if(!t.isSelected()){
					ActionUtils.addScaleAnimation(zang_add, -150, 1000);
					// The count is raised before saving, e.g. 9 becomes 10, but the hot label is
					// only updated by the next getView.
					cdata.setLikes(cdata.getLikes()+1);
					t.setSelected(true);
					t.setText(cdata.getLikes()+"");
					DbActionData data = new DbActionData();
					data.setId(UUIDUtil.getUUIDSample());
					data.setAction("LIKE_COMMENT");
					data.setDataId(cdata.getId());
					data.setDataType("COMMENT");
					data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
				    // Database errors are swallowed, and the server call and message 3 still
				    // follow even when the save or the call fails.
				    try {
						MyApplication.getDbUtilsInstance().saveOrUpdate(data);
						MyApplication.getDbUtilsInstance().saveOrUpdate(cdata);
					    } catch (DbException e) {}
				    try {
						ActionUtils.doCommentZang(cdata.getId());
					   } catch (Exception e) {}
				    hander.sendEmptyMessage(3);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder{
		TextView comment_content,content,comment_zang,txt_hot,zang_add;
		ImageView is_rove,content_img;
	}
	
	
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

/**
 * Static, so one list is shared by every listener in the process. Each URI therefore fades in only
 * on its first completed load.
 */
static final List<String> displayedImages = Collections
		.synchronizedList(new LinkedList<String>());

@Override
public void onLoadingComplete(String imageUri, View view,
		Bitmap loadedImage) {
	if (loadedImage != null ) {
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
}
