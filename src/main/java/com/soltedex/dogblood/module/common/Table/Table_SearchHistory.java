/*
 * Search history row in Table_SearchHistory, with word and InsertTime mapped to columns of those
 * names.
 */
package com.soltedex.dogblood.module.common.Table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Table_SearchHistory")
public class Table_SearchHistory extends Table_Base {

	@Column(column = "word")
	public String	word;

	@Column(column = "InsertTime")
	public long			InsertTime;

	/**
	 * New entries are stamped with the current time in milliseconds. The other constructor
	 * restores a stored row with its own id and time.
	 */
	public Table_SearchHistory(String word) {
		this.word = word;
		this.InsertTime = System.currentTimeMillis();
	}

	public Table_SearchHistory(int id, String word, long insert) {
		this.id = id;
		this.word = word;
		this.InsertTime = insert;
	}

	/**
	 * @return the word
	 */
	public String getWord() {
		return word;
	}

	/**
	 * @param word
	 *            the word to set
	 */
	public void setWord(String word) {
		this.word = word;
	}

}
