/*
 * A plain holder of one dictionary's id, name, languages and description, filled through setters;
 * only the id and the target language can be read back.
 */
package com.ixvino.android.lingualib.model;

/**
 * A row of the dictionaries table.
 */
public class Dictionary {

	/**
	 * The row id, which is 0 until setId is called.
	 */
	private long id;
	private String name;
	private String sourceLang;
	private String targetLang;
	private String description;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceLang(String sourceLang) {
		this.sourceLang = sourceLang;
	}

	public String getTargetLang() {
		return targetLang;
	}

	public void setTargetLang(String targetLang) {
		this.targetLang = targetLang;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
