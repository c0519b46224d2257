package com.ixvino.android.xml;

/**
 * Implement this interface to re-launch an AsyncTask after the preceding AsyncTask has finished.
 *
 */
public interface AsyncTaskLauncher {
  /**
   * To be implemented by the class launching an AsyncTask that needs to be launched after
   * the execution of this task has finished
   */
  public void onPostExecute();
}
