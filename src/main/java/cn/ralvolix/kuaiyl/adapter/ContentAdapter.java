/*
 * Backs a list whose row 0 is one cached ViewDuanziMain, built from the first
 * DeviceContentDetailResp with the hot and new comment lists and the DbMainContentResp. Every
 * later row is a ViewDuanziLike for its own item. Callers replace the public fields and set
 * isrefsh so that the next getView of row 0 pushes them into the cached view.
 */
package cn.ralvolix.kuaiyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.view.ViewDuanziLike;
import cn.ralvolix.kuaiyl.view.ViewDuanziMain;

import java.util.List;

public class ContentAdapter extends BaseAdapter {
	public List<DeviceContentDetailResp> list;
	private Context context;
	ViewDuanziMain viewDuanziMain;
	/**
	 * Never cleared here: while true, every getView of row 0 calls setcontent again.
	 */
	public boolean isrefsh = false;
	public List<CommentData> hotcomments;
	public List<CommentData> newcomments;
	public DbMainContentResp dbMainContent;
	View positionView;
	private View.OnLongClickListener commentLongClickListener;
	private View.OnLongClickListener conLongClickListener;

	public ContentAdapter(Context context,
			List<DeviceContentDetailResp> list,
			List<CommentData> _hotcomments,
			List<CommentData> _newcomments,
			DbMainContentResp _mDbMainContentResp,
			View _positionView,
			View.OnLongClickListener _commentLongClickListener,
			View.OnLongClickListener _conLongClickListener) {
		this.context = context;
		this.list = list;
		this.dbMainContent = _mDbMainContentResp;
		this.hotcomments = _hotcomments;
		this.newcomments = _newcomments;
		this.positionView = _positionView;
		this.commentLongClickListener = _commentLongClickListener;
		this.conLongClickListener = _conLongClickListener;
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

	/**
	 * Positions outside 0..size-1 return null instead of a view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < 0) {
			return null;
		} else if (position >= list.size()) {
			return null;
		}
		DeviceContentDetailResp content = list.get(position);
		if (position == 0) {
			// Built once from the first call's arguments; later data reaches it only through
			// setcontent when isrefsh is set.
			if (viewDuanziMain == null) {
				viewDuanziMain = new ViewDuanziMain(context, hotcomments,
						newcomments, dbMainContent, positionView, content,
						commentLongClickListener,
						conLongClickListener);
			}
			if (isrefsh) {
				viewDuanziMain
						.setcontent(hotcomments, newcomments, dbMainContent, content);
			}
			return viewDuanziMain;
		} else {
			// Marks the final row, e.g. with five items only position 4 gets islast true.
			boolean islast = false;
			if(position == list.size()-1){
				islast = true;
			}
			// Every branch below builds a new ViewDuanziLike, so a recycled convertView is
			// replaced rather than rebound.
			if (convertView == null) {

				convertView = new ViewDuanziLike(context, content, islast,conLongClickListener);

			} else {

				if (convertView.getClass() == ViewDuanziLike.class) {
					convertView = new ViewDuanziLike(context, content, islast,conLongClickListener);
				} else {
					convertView = new ViewDuanziLike(context, content, islast,conLongClickListener);
				}

			}
		}
		return convertView;
	}

}
