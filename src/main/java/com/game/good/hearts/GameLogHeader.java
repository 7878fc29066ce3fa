/*
 * One index entry, written as a single line of date, winner flag, rank and data-file name joined
 * by tabs; setDataString reads that line back.
 */
package com.game.good.hearts;

import com.game.good.common.Common;

// Logデータのインデックス。実データとは別のファイルに持つ。
public class GameLogHeader {
	static final String DELIM = "\t";

	String date;
	boolean winner;
	int rank;
	String fileName; // 実データファイル名

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return this.date;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}
	
	public boolean getWinner() {
		return this.winner;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public int getRank() {
		return this.rank;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public void setDataString(String dataString) {
		// The -1 limit keeps trailing empty fields, so an empty fileName still gives four fields.
		// A non-numeric rank throws NumberFormatException, and a winner other than "true" becomes
		// false.
		String[] fields = dataString.split(DELIM, -1);
		this.date = fields[0];
		this.winner = Boolean.parseBoolean(fields[1]);
		this.rank = Integer.parseInt(fields[2]);
		this.fileName = fields[3];
	}

	public String getDataString() {
		return Common.joinStringArray(new String[]{
				this.date,
				String.valueOf(this.winner),
				String.valueOf(this.rank),
				this.fileName}, DELIM);

	}
	
}
