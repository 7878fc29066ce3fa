/*
 * Carries one finished game's type ID, win flag and finishing rank to GameStats.setGameStatsData,
 * where the rank must be 1 to 4.
 */
package com.game.good.hearts;

public class GameStatsData {
	
	// ゲームの種別
	int gameTypeID;

	// 勝ったらtrue
	boolean winner;
	
	// 獲得した順位
	int rank;
	
	public void setGameTypeID(int id) {
		gameTypeID = id;
	}
	
	public int getGameTypeID() {
		return gameTypeID;
	}
	
	public void setWinner(boolean winner) {
		this.winner = winner;
	}
	
	public boolean getWinner() {
		return winner;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

}
