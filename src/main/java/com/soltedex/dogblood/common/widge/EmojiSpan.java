/*
 * An ImageSpan whose line metrics and drawing position come from the drawable's bounds rather than
 * from the text baseline alone. The constructors only forward to ImageSpan. getSize widens the
 * line to fit the image and returns its width, and draw places the image using the line's top and
 * bottom. Both read getDrawable() and assume its bounds start at 0, as EmojiManager sets them.
 */
package com.soltedex.dogblood.common.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

	public EmojiSpan(Context context, Uri uri) {
		super(context, uri);
	}

	public EmojiSpan(Context context, Uri uri, int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	public EmojiSpan(Drawable drawable, String source) {
		super(drawable, source);
	}

	public EmojiSpan(Drawable drawable, String source, int verticalAlignment) {
		super(drawable, source, verticalAlignment);
	}

	public EmojiSpan(Drawable drawable) {
		super(drawable);
	}

	public EmojiSpan(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
	}

	public EmojiSpan(Bitmap b, int verticalAlignment) {
		super(b, verticalAlignment);
	}

	public EmojiSpan(Bitmap b) {
		super(b);
	}

	public EmojiSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	public EmojiSpan(Context context, Bitmap bitmap, int verticalAlignment) {
		super(context, bitmap, verticalAlignment);
	}

	public EmojiSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public EmojiSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();
		// When fm is given, ascent/top and descent/bottom are rewritten so the image spans the
		// line and sits a quarter of the font height above centre. For a 40 px font and a 54 px
		// image, below = 27 - 10 = 17 and above = 10 + 27 = 37.
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// 图片相对基线上下的高度
			int below = drHeight / 2 - fontHeight / 4;
			int above = fontHeight / 4 + drHeight / 2;

			fm.ascent = -above;
			fm.top = -above;
			fm.bottom = below;
			fm.descent = below;
		}
		// The advance width is rect.right, which equals the image width only when the left bound
		// is 0.
		return rect.right;
	}

	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		// One-eighth of the spare line height goes above the image. With bottom - top = 70 and a
		// 54 px image, (70 - 54) / 8 = 2, so the image starts 2 px below top.
		int transY = (bottom - top - b.getBounds().bottom) / 8 + top;
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
