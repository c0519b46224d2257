/*
 * Base state for SAX handlers that import feed entries: counts of added and modified elements, the
 * current feed's source details, and the resource ids used to build the finished message.
 */
package com.ixvino.android.xml;

import android.content.Context;

public abstract class BasicSAXContentHandler extends BaseSAXContentHandler {

  protected int addedElts = 0, modifiedElts = 0;
  protected int newEntriesAdded_ResId, modifiedEntries_ResId;

  protected String rssUrl = "", rssSourceName = "";
  protected int rssSource_id = 0;
  protected String siteBaseUrl = "";
  protected String rssSource_keywords = "";

  protected boolean skipRemainingEntries = false;
  protected int ongoingMessage_ResId;

  protected String authority = "";

  public BasicSAXContentHandler(Context parentContext,  int newEntriesAdded_ResId,
                                int modifiedEntries_ResId, int ongoingMessageResId) {
    super(parentContext, newEntriesAdded_ResId, modifiedEntries_ResId, ongoingMessageResId);

    this.newEntriesAdded_ResId = newEntriesAdded_ResId;
    this.modifiedEntries_ResId = modifiedEntries_ResId;
  }

  /**
   * siteBaseUrl becomes the URL up to its last slash, so "a/b/c.xml" gives "a/b"; a URL with no
   * slash keeps the earlier value. skipRemainingEntries is cleared for each new source.
   */
  protected void setRssSourceParams(String rssSourceName, String rssUrl, String rssSource_keywords, int rssSource_id) {
    this.rssUrl = rssUrl;
    this.rssSourceName = rssSourceName;
    this.rssSource_id = rssSource_id;
    if(this.rssUrl.contains("/"))
      this.siteBaseUrl = this.rssUrl.substring(0,this.rssUrl.lastIndexOf("/"));
    this.rssSource_keywords = rssSource_keywords;

    skipRemainingEntries = false;
  }

  public String getFinishedMessage() {

    return (addedElts) + " " + parentContext.getString(newEntriesAdded_ResId) + "\n"
            + (modifiedElts) + " " + parentContext.getString(modifiedEntries_ResId);
  }
}
