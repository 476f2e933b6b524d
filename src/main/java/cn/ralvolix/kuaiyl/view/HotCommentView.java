/*
 * Shows one comment row: avatar, author, filtered text, like count, and an approve or oppose icon
 * taken from the comment's opinion. The constructor stores the comment and the two listeners,
 * inflates the row layout and binds the data. setContent lets the same view show another comment
 * by updating the tag and rebinding. Tapping the like count adds one like locally, records the
 * action in the local database and then sends it to the server.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.exception.DbException;

public class HotCommentView extends LinearLayout{
	private Context context ;
	public CommentData content ;
	private OnClickListener mClickListener ;
	public TextView comment_content ;
	private TextView comment_user ;
	private TextView comment_zang ;
	public ImageView is_rove ;
	private TextView zang_add ;
	private CircleImageView userView ;
	public boolean ishot = true ;
	private OnLongClickListener commentLongClickListener ;
	/**
	 * Listeners must be passed in here because initView attaches them once; setContent repeats
	 * only the data binding.
	 */
	public HotCommentView(Context _context,CommentData _content,OnClickListener l,OnLongClickListener _commentLongClickListener) {
		super(_context);
		 context = _context ;
		 content = _content ;
		 mClickListener = l ;
		 commentLongClickListener = _commentLongClickListener ;
		initView() ;
	}
	private void initView() {
		View convertView = View.inflate(context, R.layout.comment_item, null);
		comment_content = (TextView) convertView.findViewById(R.id.comment_content);
		comment_user = (TextView) convertView.findViewById(R.id.comment_user);
		comment_zang = (TextView) convertView.findViewById(R.id.comment_zang);
		zang_add = (TextView) convertView.findViewById(R.id.zang_add);
		is_rove = (ImageView) convertView.findViewById(R.id.is_rove);
		userView = (CircleImageView) convertView.findViewById(R.id.comment_userimage);
		// The comment is stored as the text view's tag so the shared click and long-click
		// listeners can tell which comment was touched.
		comment_content.setTag(content);
		comment_content.setOnClickListener(mClickListener);
		comment_content.setOnLongClickListener(commentLongClickListener);
		addView(convertView);
		initData() ;
	}
	
	public void setContent(CommentData _content) {
		content = _content ;
		comment_content.setTag(content);
		initData() ;
	}
	private void initData() {
		ImageLoaderOperate.getInstance(context).loaderImage(content.getAvatarUrl(),userView);
		comment_user.setText(content.getAuthor());
		comment_content.setText(Utils.htmlTagFilter(content.getContent()));
		comment_zang.setText(content.getLikes()+"") ;
		// The like button starts selected if a LIKE_COMMENT action on this comment id is already
		// recorded, which blocks a second like.
		comment_zang.setSelected(ActionUtils.isAction(content.getId(), "COMMENT", "LIKE_COMMENT")) ;
		comment_zang.setTag(content);
		
		// A null opinion or the literal string "null" hides the icon; POSITIVE shows the approve
		// icon and any other value shows the oppose icon.
		if(content.getOpinion() != null && !content.getOpinion().equals("null")){
			is_rove.setVisibility(View.VISIBLE);
			if(content.getOpinion().equals("POSITIVE")){
				is_rove.setImageResource(R.drawable.approve_icon);
			}else{
				is_rove.setImageResource(R.drawable.oppose_icon);
			}
		}else{
			is_rove.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind; it reads the comment from the tag rather than from
		// the field, so it acts on the comment bound last.
		comment_zang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				CommentData cdata = (CommentData) v.getTag();
				TextView t = (TextView) v ;
				// Only an unselected button reacts, so each view gives at most one like; for
				// example, 7 likes becomes 8 and the button stays selected.
				if(!t.isSelected()){
					ActionUtils.addScaleAnimation( zang_add, -150, 1000);
					t.setSelected(true) ;
					cdata.setLikes(cdata.getLikes()+1) ;
					t.setText(cdata.getLikes()+"");
					DbActionData data = new DbActionData();
					data.setId(UUIDUtil.getUUIDSample()) ;
					data.setAction("LIKE_COMMENT");
					data.setDataId(cdata.getId());
					data.setDataType("COMMENT") ;
					data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid")) ;
					// Both the action record and the updated comment are saved; database errors
					// are swallowed, so the on-screen count stays incremented either way.
					try {
						MyApplication.getDbUtilsInstance().saveOrUpdate(data) ;
						MyApplication.getDbUtilsInstance().saveOrUpdate(cdata) ;
					} catch (DbException e) {
						
					}
					// The server call runs after the local save, and its failures are also
					// ignored.
					try {
						ActionUtils.doCommentZang(cdata.getId()) ;
					} catch (Exception e) {
					
					}
			}
		}});
	}
	
}
