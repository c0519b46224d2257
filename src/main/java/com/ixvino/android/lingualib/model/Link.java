package com.ixvino.android.lingualib.model;

/**
 * A row of the links table: a link of some kind from one entry to another.
 */
public class Link {

	private long id;
	private long srcEntryId;
	private long tgtEntryId;
	private String linkKind;

	public void setId(long id) {
		this.id = id;
	}

	public void setSrcEntryId(long srcEntryId) {
		this.srcEntryId = srcEntryId;
	}

	public long getTgtEntryId() {
		return tgtEntryId;
	}

	public void setTgtEntryId(long tgtEntryId) {
		this.tgtEntryId = tgtEntryId;
	}

	public String getLinkKind() {
		return linkKind;
	}

	public void setLinkKind(String linkKind) {
		this.linkKind = linkKind;
	}
}
