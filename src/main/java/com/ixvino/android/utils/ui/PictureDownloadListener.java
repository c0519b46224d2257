package com.ixvino.android.utils.ui;

import android.view.View;

/**
 * Implemented by a context that shows downloaded pictures: told when a download has finished, so
 * that it can redraw the view holding them.
 */
public interface PictureDownloadListener {
	public void pictureDownloadComplete(View containingView);
}
