/*
 * Keeps parallel lists of engine snapshots and log indexes, with a 1-based cursor: index 0 means
 * no entry is selected, and next and back move it within 1 to the list size. Example: with three
 * entries, one call to next from 0 makes getGameEngine return the first snapshot.
 */
package com.game.good.hearts;

import java.util.ArrayList;

public class ReplayData {

	Main main;

	ArrayList<GameEngine> engineList;
	ArrayList<Integer> logIndexList;
	int index;
	
	public ReplayData(Main main) {
		this.main = main;
		engineList = new ArrayList<GameEngine>();
		logIndexList = new ArrayList<Integer>();
		index = 0;
	}

	/**
	 * @brief 一覧にデータを追加
	 */
	public void addData(GameEngine engine, int logIndex) {
		engineList.add(engine);
		logIndexList.add(logIndex);
	}
	
	/**
	 * @brief ゲームデータの取得
	 */
	public GameEngine getGameEngine() {
		// A cursor out of range gives null here and -1 from getLogIndex instead of throwing.
		if ((index <= 0) || (engineList.size() <= 0) || (index > engineList.size())) {
			return null;
		}
		return engineList.get(index - 1);
	}

	/**
	 * @brief 局の取得
	 */
	public int getLogIndex() {
		if ((index <= 0) || (logIndexList.size() <= 0) || (index > logIndexList.size())) {
			return -1;
		}
		return logIndexList.get(index - 1);
	}

	/**
	 * @brief データの数の取得
	 */
	public int getSize() {
		return engineList.size();
	}

	/**
	 *	@brief スキップ一覧のインデックスを取得
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @brief 一覧を一つ戻る
	 */
	public void back() {
		// back never goes below 1, so once an entry is selected the cursor cannot return to 0.
		if (index > 1) {
			--index;
		}
	}

	/**
	 * @brief 一覧を一つ進む
	 */
	public void next() {
		if (engineList.size() > index) {
			++index;
		}
	}

}
