package com.ixvino.android.xml;

import android.content.Context;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base for the XML tasks: keeps the context and the string resources of the messages
 * that the tasks show while and after parsing.
 */
public abstract class BaseSAXContentHandler extends DefaultHandler {

	protected Context parentContext;
	protected int finishedMessage_ResId, finishedDetails_ResId, ongoingMessage_ResId;

	public BaseSAXContentHandler(Context parentContext, int finishedMessageResId,
			int finishedDetailsResId, int ongoingMessageResId) {
		this.parentContext = parentContext;
		this.finishedMessage_ResId = finishedMessageResId;
		this.finishedDetails_ResId = finishedDetailsResId;
		this.ongoingMessage_ResId = ongoingMessageResId;
	}

	public String getFinishedMessageTitle() {
		return parentContext.getString(finishedMessage_ResId);
	}

	public String getFinishedMessage() {
		return parentContext.getString(finishedMessage_ResId) + "\n" + parentContext.getString(finishedDetails_ResId);
	}

	public String getOngoingMessageTitle() {
		return parentContext.getString(ongoingMessage_ResId);
	}

	public String getOngoingMessage() {
		return parentContext.getString(ongoingMessage_ResId) + "...";
	}
}
