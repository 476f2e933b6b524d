/*
 * Declares a single no-argument callback that implementers receive when an image has been touched.
 */
package cn.ralvolix.kuaiyl.view;

/**
 * 检测imageview事件的接口
 */
public interface OnImageTouchedListener {
	public void onImageTouched();
}
