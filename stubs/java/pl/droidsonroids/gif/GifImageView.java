// Stand-in for android-gif-drawable's GifImageView, whose decoder is a native Android library that
// cannot load on the JVM: an ImageView that shows the GIF file's first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	/**
	 * Only this constructor exists, while the library's view also has the (Context, AttributeSet)
	 * form that LayoutInflater needs to build it from layout XML.
	 */
	public GifImageView(Context context) {
		super(context);
	}
}
