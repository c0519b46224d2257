package com.ixvino.android.http;

/**
 * Implemented by a context that starts an HttpPostFormDataTask and wants the server's answer.
 */
public interface HttpTaskLauncher {
	public void onHttpTaskComplete(int responseStatus, String response, String responseContent);
}
