/*
 * A plain holder of one entry's row id, owning dictionary, source word, meaning and details,
 * filled through setters; the id, dictionary id and meaning can be read back.
 */
package com.ixvino.android.lingualib.model;

/**
 * A row of the entries table.
 */
public class DictionaryEntry {

	private long id;
	/**
	 * The row id of the dictionary that this entry belongs to.
	 */
	private long dictId;
	private String sourceWord;
	private String meaning;
	private String details;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDictId() {
		return dictId;
	}

	public void setDictId(long dictId) {
		this.dictId = dictId;
	}

	public void setSourceWord(String sourceWord) {
		this.sourceWord = sourceWord;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
