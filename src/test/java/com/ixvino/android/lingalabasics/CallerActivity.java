package com.ixvino.android.lingalabasics;

import android.app.Activity;
import android.view.View;

import com.ixvino.android.http.HttpTaskLauncher;
import com.ixvino.android.utils.ui.PictureDownloadListener;

/** A caller of the library's network tasks, which hand their results to such a context. */
public class CallerActivity extends Activity implements HttpTaskLauncher, PictureDownloadListener {

	int responseStatus;
	String responseContent;
	View downloadedInto;

	public void onHttpTaskComplete(int responseStatus, String response, String responseContent) {
		this.responseStatus = responseStatus;
		this.responseContent = responseContent;
	}

	public void pictureDownloadComplete(View containingView) {
		downloadedInto = containingView;
	}
}
