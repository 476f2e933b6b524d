/*
 * Draws the image as usual, then writes its content description centred over it in 14 sp text:
 * first as a dark grey stroke, then as white fill on the same spot. With no content description,
 * only the image is drawn.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image button whose picture is a placeholder: it writes its content description over the
 * picture, white with a dark outline, so that the word shows on any colour and hides with the view.
 */
public class WordImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		// The outline is a sixth of the text size thick, so 14 sp at a scale of 2 (28 px) gives
		// about 4.7 px.
		paint.setStrokeWidth(paint.getTextSize() / 6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			String word = getContentDescription().toString();
			// This baseline centres the glyphs vertically. Ascent is negative, so height 100 with
			// ascent -13 and descent 3 gives (100 + 13 − 3) / 2 = 55.
			float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(word, getWidth() / 2f, y, paint);
			// Fill is drawn second so it covers the inner half of the stroke, leaving a dark edge
			// around each letter. Style and colour are set again each time because both passes
			// share one Paint.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawText(word, getWidth() / 2f, y, paint);
		}
	}
}
