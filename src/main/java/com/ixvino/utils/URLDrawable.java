package com.ixvino.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder handed out by SimpleImageGetter at once; it draws whatever drawable the download
 * puts into it later, within its own bounds.
 */
public class URLDrawable extends BitmapDrawable {

	public Drawable drawable;

	public URLDrawable(Resources res) {
		super(res, (Bitmap) null);
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.setBounds(getBounds());
			drawable.draw(canvas);
		}
	}
}
