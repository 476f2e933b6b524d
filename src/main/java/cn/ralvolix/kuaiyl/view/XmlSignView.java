/*
 * Lays out an icon followed by white text at size 20, centered vertically, with an 8 dp gap
 * between them. Setting text or an icon makes that child visible and requests layout. The size and
 * margin setters only store values in fields for the getters to return; nothing in this class
 * applies them to its own layout params.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;

public class XmlSignView extends LinearLayout {
	TextView textView;
	ImageView iconView;
	/**
	 * Margins hold -1 until a setter stores a value.
	 */
	int left = -1;
	int right = -1;
	int top = -1;
	int bottom = -1;
	/**
	 * Width and height start as WRAP_CONTENT until setRange or the width and height setters change
	 * them.
	 */
	int width = LayoutParams.WRAP_CONTENT;
	int height = LayoutParams.WRAP_CONTENT;

	public XmlSignView(Context context) {
		super(context);
		initView();
	}

	public XmlSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(getContext());
		textView = new TextView(getContext());
		iconView.setPadding(0, 0, 0, 0);
		iconView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTextColor(getContext().getResources().getColor(R.color.white));
		textView.setTextSize(20);
		LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Converts 8 dp to pixels; for example, density 2.0 gives 16 px and density 1.5 gives 12
		// px.
		tParams.leftMargin = (int) (8 * getContext().getResources().getDisplayMetrics().density);
		addView(iconView, iParams);
		addView(textView, tParams);
	}

	public void setText(String _text) {
		textView.setText(_text);
		textView.setVisibility(VISIBLE);
		textView.requestLayout();
	}

	public void setIcon(Drawable _icon) {
		iconView.setImageDrawable(_icon);
		iconView.setVisibility(VISIBLE);
		iconView.requestLayout();
	}

	/**
	 * Sets the same two fields as setXmlWidth and setXmlHeight in one call.
	 */
	public void setRange(int _width, int _height) {
		width = _width;
		height = _height;
	}

	/**
	 * Arguments come in left, top, right, bottom order, the same order setPadding uses.
	 */
	public void setMargin(int _left, int _top, int _right, int _bottom) {
		left = _left;
		right = _right;
		top = _top;
		bottom = _bottom;
	}

	public void setLeftMargin(int _px) {
		left = _px;
	}

	public void setTopMargin(int _px) {
		top = _px;
	}

	public void setRightMargin(int _px) {
		right = _px;
	}

	public void setBottomMargin(int _px) {
		bottom = _px;
	}

	public void setXmlWidth(int _px) {
		width = _px;
	}

	public void setXmlHeight(int _px) {
		height = _px;
	}

	public int getXmlWidth() {
		return width;
	}

	public int getXmlHeight() {
		return height;
	}

	public int getLeftMargin() {
		return left;
	}

	public int getTopMargin() {
		return top;
	}

	/**
	 * Returns the right margin stored by setMargin or setRightMargin, or -1 if neither was called.
	 */
	public int getRighMargint() {
		return right;
	}

	public int getBottomMargin() {
		return bottom;
	}

}
