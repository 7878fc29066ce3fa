package com.game.good.hearts;

import com.game.good.common.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One game's log: a header (date, the settings at the start, names and final scores) and a list of
 * key/value entries in play order. GameLog writes the header lines, then one line per entry, and
 * reads every line back through setDataString.
 *
 * Line format: "H\tkey\tvalue" for a header line and "D\tkey\tvalue" for an entry. Tabs, line
 * breaks and backslashes inside a key or value are escaped, so each line stays one line.
 */
public class GameLogData {

	static final String DELIM = "\t";
	static final String TYPE_HEADER = "H";
	static final String TYPE_DATA = "D";
	// 一覧に表示する日付（タブを含まない）
	static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";

	static final int PLAYER_NUMBER = 4;

	// ヘッダーのキー
	static final String KEY_DATE = "date";
	static final String KEY_OPPONENT = "opponent";
	static final String KEY_DIFFICULTY = "difficulty";
	static final String KEY_AI_LEVEL_W = "ai_level_w";
	static final String KEY_AI_LEVEL_N = "ai_level_n";
	static final String KEY_AI_LEVEL_E = "ai_level_e";
	static final String KEY_FIRST_DEALER = "first_dealer";
	static final String KEY_RESULT = "result";
	// players 1 to 4 = S, W, N, E
	static final String[] KEY_NAME = {"name_s", "name_w", "name_n", "name_e"};
	static final String[] KEY_SCORE = {"score_s", "score_w", "score_n", "score_e"};

	static final String[] KEY_SETTINGS = {
			KEY_OPPONENT, KEY_DIFFICULTY, KEY_AI_LEVEL_W, KEY_AI_LEVEL_N, KEY_AI_LEVEL_E,
			KEY_FIRST_DEALER, NetOnlineSettings.KEY_END_GAME, NetOnlineSettings.KEY_END_GAME_POINTS,
			NetOnlineSettings.KEY_END_GAME_DEALS, NetOnlineSettings.KEY_FIRST_TRICK,
			NetOnlineSettings.KEY_EXCHANGE, NetOnlineSettings.KEY_BREAKING_HEARTS,
			NetOnlineSettings.KEY_OMNIBUS, NetOnlineSettings.KEY_PENALTY_CARD,
			NetOnlineSettings.KEY_SHOOTING_MOON, NetOnlineSettings.KEY_SHOOTING_SUN,
			NetOnlineSettings.KEY_REVOKE};

	String date;
	HashMap<String, String> settings;
	String[] name;
	int[] score;
	boolean result; // 最終得点が設定済みならtrue
	ArrayList<Data> dataList;

	/**
	 * One entry of the log. toString gives the line GameLog writes.
	 */
	static class Data {
		String key;
		String value;

		Data(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return TYPE_DATA + DELIM + escape(key) + DELIM + escape(value);
		}
	}

	public GameLogData() {
		date = "";
		settings = new HashMap<String, String>();
		name = new String[PLAYER_NUMBER];
		score = new int[PLAYER_NUMBER];
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			name[i] = "";
		}
		result = false;
		dataList = new ArrayList<Data>();
	}

	/**
	 * @brief ゲーム開始時の設定を記録
	 */
	public void setGameSettings(GameSettings s) {
		date = new SimpleDateFormat(DATE_FORMAT).format(new Date());

		settings.put(KEY_OPPONENT, String.valueOf(s.getOpponent()));
		settings.put(KEY_DIFFICULTY, String.valueOf(s.getDifficulty()));
		settings.put(KEY_AI_LEVEL_W, String.valueOf(s.getAILevelW()));
		settings.put(KEY_AI_LEVEL_N, String.valueOf(s.getAILevelN()));
		settings.put(KEY_AI_LEVEL_E, String.valueOf(s.getAILevelE()));
		settings.put(KEY_FIRST_DEALER, String.valueOf(s.getFirstDealer()));
		// The rules in force (the player's own rules against the AI, the agreed ones in a network
		// game, so call this after they are set), as NetOnlineSettings writes them.
		settings.put(NetOnlineSettings.KEY_END_GAME, String.valueOf(s.getNetEndGame()));
		settings.put(NetOnlineSettings.KEY_END_GAME_POINTS, String.valueOf(s.getNetEndGamePoints()));
		settings.put(NetOnlineSettings.KEY_END_GAME_DEALS, String.valueOf(s.getNetEndGameDeals()));
		settings.put(NetOnlineSettings.KEY_FIRST_TRICK, String.valueOf(s.getNetFirstTrick()));
		settings.put(NetOnlineSettings.KEY_EXCHANGE, String.valueOf(s.getNetExchange()));
		settings.put(NetOnlineSettings.KEY_BREAKING_HEARTS, Common.convertBooleanToString(s.getNetBreakingHearts()));
		settings.put(NetOnlineSettings.KEY_OMNIBUS, Common.convertBooleanToString(s.getNetOmnibus()));
		settings.put(NetOnlineSettings.KEY_PENALTY_CARD, String.valueOf(s.getNetPenaltyCard()));
		settings.put(NetOnlineSettings.KEY_SHOOTING_MOON, String.valueOf(s.getNetShootingMoon()));
		settings.put(NetOnlineSettings.KEY_SHOOTING_SUN, Common.convertBooleanToString(s.getNetShootingSun()));
		settings.put(NetOnlineSettings.KEY_REVOKE, String.valueOf(s.getNetRevoke()));

		// Names as set up locally; setResult replaces them (e.g. with the names of a network game).
		name[0] = toText(s.getPlayerName());
		for (int i = 1; i < PLAYER_NUMBER; i++) {
			name[i] = toText(s.getAIName(i + 1));
		}
	}

	/**
	 * @brief ログにデータを追加
	 */
	public void addData(String key, String value) {
		dataList.add(new Data(key, value));
	}

	/**
	 * @brief 対戦結果を設定（名前と最終得点、S, W, N, Eの順）
	 */
	public void setResult(String[] names, int[] scores) {
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			name[i] = toText(names[i]);
			score[i] = scores[i];
		}
		result = true;
	}

	public String getDate() {
		return date;
	}

	public List<Data> getDataList() {
		return dataList;
	}

	/**
	 * @brief データのキーの取得
	 */
	public String getKey(int index) {
		// Out of range gives null, so a replay cursor past the end reads nothing.
		if ((index < 0) || (index >= dataList.size())) {
			return null;
		}
		return dataList.get(index).key;
	}

	/**
	 * @brief データの値の取得
	 */
	public Object getValue(int index) {
		if ((index < 0) || (index >= dataList.size())) {
			return null;
		}
		return dataList.get(index).value;
	}

	/**
	 * @brief データの取得（toStringが1行分の文字列）
	 */
	public Object getData(int index) {
		return dataList.get(index);
	}

	/**
	 * @brief ヘッダーのキー一覧
	 */
	public String[] getKeyList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(KEY_DATE);
		for (int i = 0; i < KEY_SETTINGS.length; i++) {
			list.add(KEY_SETTINGS[i]);
		}
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			list.add(KEY_NAME[i]);
		}
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			list.add(KEY_SCORE[i]);
		}
		list.add(KEY_RESULT);
		return list.toArray(new String[0]);
	}

	/**
	 * @brief ヘッダー1行分の文字列
	 */
	public String getDataString(String key) {
		return TYPE_HEADER + DELIM + escape(key) + DELIM + escape(getHeaderValue(key));
	}

	String getHeaderValue(String key) {
		if (KEY_DATE.equals(key)) {
			return date;
		}
		if (KEY_RESULT.equals(key)) {
			return String.valueOf(result);
		}
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			if (KEY_NAME[i].equals(key)) {
				return name[i];
			}
			if (KEY_SCORE[i].equals(key)) {
				return String.valueOf(score[i]);
			}
		}
		String value = settings.get(key);
		return (value == null) ? "" : value;
	}

	/**
	 * @brief 1行分の文字列を読み込む（ヘッダーまたはデータ）
	 */
	public void setDataString(String line) {
		// A line that is neither a header nor an entry (e.g. an empty line) is skipped.
		String[] parts = line.split(DELIM, 3);
		if (parts.length < 3) {
			return;
		}
		String key = unescape(parts[1]);
		String value = unescape(parts[2]);
		if (parts[0].equals(TYPE_DATA)) {
			dataList.add(new Data(key, value));
		} else if (parts[0].equals(TYPE_HEADER)) {
			setHeaderValue(key, value);
		}
	}

	void setHeaderValue(String key, String value) {
		if (KEY_DATE.equals(key)) {
			date = value;
			return;
		}
		if (KEY_RESULT.equals(key)) {
			result = Boolean.parseBoolean(value);
			return;
		}
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			if (KEY_NAME[i].equals(key)) {
				name[i] = value;
				return;
			}
			if (KEY_SCORE[i].equals(key)) {
				// A broken number reads as 0 rather than failing the whole log.
				try {
					score[i] = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					score[i] = 0;
				}
				return;
			}
		}
		settings.put(key, value);
	}

	/**
	 * @brief 名前の取得（1:S, 2:W, 3:N, 4:E）
	 */
	public String getName(int player) {
		if ((player < 1) || (player > PLAYER_NUMBER)) {
			return "";
		}
		return name[player - 1];
	}

	/**
	 * @brief 最終得点の取得（1:S, 2:W, 3:N, 4:E）
	 */
	public int getScore(int player) {
		if ((player < 1) || (player > PLAYER_NUMBER)) {
			return 0;
		}
		return score[player - 1];
	}

	/**
	 * @brief 勝者の判定（1:S, 2:W, 3:N, 4:E）
	 */
	public boolean getWinner(int player) {
		return getRank(player) == 1;
	}

	/**
	 * @brief 南（プレイヤー1）の勝敗
	 */
	public boolean getWinS() {
		return getWinner(1);
	}

	/**
	 * @brief 南（プレイヤー1）の順位
	 */
	public int getRankS() {
		return getRank(1);
	}

	/**
	 * Lowest total wins: rank is 1 + the number of strictly lower totals, so ties share a rank.
	 * Without a result, or for an unknown player, the rank is 0.
	 */
	int getRank(int player) {
		if (!result || (player < 1) || (player > PLAYER_NUMBER)) {
			return 0;
		}
		int rank = 1;
		for (int i = 0; i < PLAYER_NUMBER; i++) {
			if (score[i] < score[player - 1]) {
				rank++;
			}
		}
		return rank;
	}

	static String toText(String str) {
		return (str == null) ? "" : str;
	}

	// タブ、改行、\を1行に収まる形に変換
	static String escape(String str) {
		str = toText(str);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static String unescape(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c == '\\') && (i + 1 < str.length())) {
				char n = str.charAt(++i);
				if (n == 't') {
					sb.append('\t');
				} else if (n == 'n') {
					sb.append('\n');
				} else if (n == 'r') {
					sb.append('\r');
				} else {
					sb.append(n);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
