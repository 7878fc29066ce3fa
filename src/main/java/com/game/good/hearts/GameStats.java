/*
 * Keeps per-game-type counts of wins, finished games and finishing ranks 1 to 4 in three parallel
 * tables, and saves them to two private app files. A caller maps settings to a type ID with
 * getGameTypeID, fills a GameStatsData with that ID and the result, and passes it to
 * setGameStatsData to update all three tables. save and load then write and read the files. The
 * win-rate methods turn the counts for all types, a chosen set or one type into an integer
 * percentage.
 */
package com.game.good.hearts;

import android.content.Context;

import com.game.good.common.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class GameStats {
	/**
	 * Supplies the files directory and file streams for save, load, existFile and deleteFile, so
	 * it must be non-null before any of them run.
	 */
	Context context;
	
	// ゲーム種別毎の勝利回数
	long[] wins = new long[GAME_TYPE_NUMBER];
	// ゲーム種別毎の終了回数
	long[] total = new long[GAME_TYPE_NUMBER];
	// ゲーム種別毎のランク取得回数
	long[][] rank = new long[GAME_TYPE_NUMBER][4];

	// 勝利回数と終了回数の区切り文字
	static final String DELIM_WINS = ":";
	// ランク取得回数の区切り文字
	static final String DELIM_RANK = ",";
	// ゲーム統計のファイル名
	static final String FILENAME_WINS = "stats";
	// ランク統計のファイル名
	static final String FILENAME_RANK = "rank";
	// ゲームの種別数
	static final int GAME_TYPE_NUMBER = 8; 
	
	public GameStats(Context context) {
		this.context = context;
	}

	// 初期化
	public void initData() {
		// Zeroes every counter in all three tables; loadWins and loadRank also call it when
		// reading fails.
		for (int i = 0; i < wins.length; i++) {
			wins[i] = 0;
		}
		for (int i = 0; i < total.length; i++) {
			total[i] = 0;
		}
		for (int i = 0; i < rank.length; i++) {
			for (int j = 0; j < rank[i].length; j++) {
				rank[i][j] = 0;
			}
		}
	}
	
	// 勝利数の取得
	public long getWins() {
		int w = 0;
		for (int i = 0; i < wins.length; i++) {
			w += wins[i];
		}
		return w;
	}
	
	// 勝利数の取得(条件指定)
	public long getWins(int[] type) {
		long w = 0;
		// Each entry must be a type ID from 0 to 7, and a repeated ID is counted once per
		// occurrence.
		for (int i = 0; i < type.length; i++) {
			w += wins[type[i]];
		}
		return w;
	}

	// 勝利数の取得(条件指定)
	public long getWins(int type) {
		return wins[type];
	}

	// 終了数の取得
	public long getTotal() {
		int w = 0;
		for (int i = 0; i < total.length; i++) {
			w += total[i];
		}
		return w;
	}

	// 終了数の取得(条件指定)
	public long getTotal(int[] type) {
		long w = 0;
		for (int i = 0; i < type.length; i++) {
			w += total[type[i]];
		}
		return w;
	}

	// 終了数の取得(条件指定)
	public long getTotal(int type) {
		return total[type];
	}

	// 勝率の取得
	public int getWinsRate() {
		return getWinsRate(getWins(), getTotal());
	}
	
	// 勝率の取得(条件指定)
	public int getWinsRate(int[] type) {
		return getWinsRate(getWins(type), getTotal(type));
	}
	
	// 勝率の取得(条件指定)
	public int getWinsRate(int type) {
		return getWinsRate(wins[type], total[type]);
	}

	// ランク取得回数の取得(条件指定)
	public long[] getRank(int type) {
		// Returns the live row, not a copy, so writes into it change the stored counts; slot 0
		// counts first-place finishes.
		return rank[type];
	}

	// ゲーム統計（勝利/終了/ランク）の設定
	public void setGameStatsData(GameStatsData data) {
		// The ID must be 0 to 7 and the rank 1 to 4, because rank - 1 indexes the four-slot row;
		// e.g. a second-place loss on type 3 bumps total[3] and rank[3][1] but not wins[3].
		int id = data.getGameTypeID();
		if (data.getWinner()) {
			wins[id]++;
		}
		total[id]++;
		rank[id][data.getRank() - 1]++;
	}
	
	// GameSettingsからゲーム種別IDを取得
	public int getGameTypeID(GameSettings settings) {
		return getGameTypeID(settings.getOpponent(), settings.getDifficulty());
	}
	
	public void save() {
		saveWins();
		saveRank();
	}
	
	// Winsの保存
	void saveWins() {
		PrintWriter writer = null;
		try {
			// The old file is removed first, then one line per type is written as wins,
			// DELIM_WINS, total, e.g. "12:30", which is the layout loadWins parses back.
			if (existFile(FILENAME_WINS)) {
				deleteFile(FILENAME_WINS);
			}
			writer = new PrintWriter(context.openFileOutput(FILENAME_WINS, Context.MODE_PRIVATE));
			for (int i = 0; i < wins.length; i++) {
				writer.println(Long.toString(wins[i]) + DELIM_WINS + Long.toString(total[i]));
			}
			writer.flush();
		} catch (IOException ex) {
		} finally {
			if (writer != null) {
				writer.close();
			}				
		}
	}
		
	// Rankの保存
	void saveRank() {
		PrintWriter writer = null;
		try {
			if (existFile(FILENAME_RANK)) {
				deleteFile(FILENAME_RANK);
			}
			writer = new PrintWriter(context.openFileOutput(FILENAME_RANK, Context.MODE_PRIVATE));
			for (int i = 0; i < rank.length; i++) {
				// Each line holds one type's four rank counts, which loadRank splits on
				// DELIM_RANK.
				writer.println(Common.joinLongArray(rank[i], DELIM_RANK));
			}
			writer.flush();
		} catch (IOException ex) {
		} finally {
			if (writer != null) {
				writer.close();
			}				
		}
	}
	
	public void load() {
		// Wins load before ranks, so an IOException in loadWins that clears every table is
		// followed by a fresh read of the rank file.
		loadWins();
		loadRank();
	}
	
	// Winsの読み込み
	void loadWins() {
		BufferedReader reader = null;
		try {
			// With no saved file the counters keep the values they already have.
			if (!existFile(FILENAME_WINS)) {
				return;
			}
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILENAME_WINS)));
			for (int i = 0; i < wins.length; i++) {
				String line = reader.readLine();
				// A file with fewer than eight lines leaves the remaining types unchanged.
				if (line == null) {
					break;
				}
				String[] fields = line.split(DELIM_WINS);
				wins[i] = Long.parseLong(fields[0]);
				total[i] = Long.parseLong(fields[1]);
			}
		} catch (IOException ex) {
			initData();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
			}
		}
	}
		
	// Rankの読み込み
	void loadRank() {
		BufferedReader reader = null;
		try {
			if (!existFile(FILENAME_RANK)) {
				return;
			}
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILENAME_RANK)));

			for (int i = 0; i < rank.length; i++) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				String[] fields = line.split(DELIM_RANK);
				// Fields past the fourth are skipped, and a shorter line leaves its later counts
				// as they were.
				for (int j = 0; j < fields.length; j++) {
					if (j < rank[i].length) { 
						rank[i][j] = Long.parseLong(fields[j]);
					}
				}
			}
		} catch (IOException ex) {
			// This reset also clears the wins and totals that loadWins has just read.
			initData();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
			}
		}
	}
	
	// ファイルの存在確認
	boolean existFile(String name) {
        // Builds the path under the files directory, where openFileOutput writes.
        String filePath = context.getFilesDir().getPath() + "/" + name;
        File file = new File(filePath);
		return file.exists();
	}

	// ファイルの削除
	boolean deleteFile(String name) {
        return context.deleteFile(name);
	}
	
	// 対戦相手と難易度からゲーム種別IDへ変換
	public int getGameTypeID(int opponent, int difficulty) {
		// Every network opponent maps to ID 0 whatever the difficulty; local games map levels 1 to
		// 5 to IDs 1 to 5, custom to 6 and random to 7, and any other value falls back to 0, so
		// each result fits the eight table slots.
		if (opponent == GameSettings.OPPONENT_BLUETOOTH) {return 0;}
		if (opponent == GameSettings.OPPONENT_TCPIP) {return 0;}
		if (opponent == GameSettings.OPPONENT_ONLINE_PRIVATE) {return 0;}
		if (opponent == GameSettings.OPPONENT_ONLINE_PUBLIC) {return 0;}
		if (difficulty == GameSettings.DIFFICULTY_LEVEL1) {return 1;}
		if (difficulty == GameSettings.DIFFICULTY_LEVEL2) {return 2;}
		if (difficulty == GameSettings.DIFFICULTY_LEVEL3) {return 3;}
		if (difficulty == GameSettings.DIFFICULTY_LEVEL4) {return 4;}
		if (difficulty == GameSettings.DIFFICULTY_LEVEL5) {return 5;}
		if (difficulty == GameSettings.DIFFICULTY_CUSTOM) {return 6;}
		if (difficulty == GameSettings.DIFFICULTY_RANDOM) {return 7;}
		return 0;
	}

	// 勝率の取得(共通)
	public int getWinsRate(long w, long t) {
		// The percentage is truncated: 3 wins in 7 games gives 3 / 7 * 100 = 42.86, returned as
		// 42; with no games 0 is returned instead of dividing by zero.
		if (t == 0) {
			return 0;
		}
		return (int) ((float) w / (float) t * 100);
	}
	
}
