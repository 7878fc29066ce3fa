/*
 * Converts the current game rules to and from the text sent with an online room. getInfoString
 * reads every rule from GameSettings and joins the rules as comma-separated key=value pairs;
 * getInfoValue splits that same text apart and turns each known key into a localized title and
 * value, preceded by a player-count line. The two stay in step through the KEY_ constants, so a
 * new rule has to be added to both. getConditionValue and the package-private helpers format
 * single pieces from a NetOnlineRoomData.
 */
package com.game.good.hearts;

import android.content.res.Resources;

import com.game.good.common.Common;
import com.viptpt.card.R;

import java.util.ArrayList;

public class NetOnlineSettings {

	/**
	 * These keys are the names used in the info string; getInfoValue ignores any key it does not
	 * match.
	 */
	static final String KEY_NET_AI_LEVEL = "net_ai_level";
	static final String KEY_END_GAME = "end_game";
	static final String KEY_END_GAME_POINTS = "end_game_points";
	static final String KEY_END_GAME_DEALS = "end_game_deals";
	static final String KEY_FIRST_TRICK = "first_trick";
	static final String KEY_EXCHANGE = "exchange";
	static final String KEY_BREAKING_HEARTS = "breaking_hearts";
	static final String KEY_OMNIBUS = "omnibus";
	static final String KEY_PENALTY_CARD = "penalty_card";
	static final String KEY_SHOOTING_MOON = "shooting_moon";
	static final String KEY_SHOOTING_SUN = "shooting_sun";
	static final String KEY_REVOKE = "revoke";

	Main main;

	/**
	 * @brief コンストラクタ
	 */
	public NetOnlineSettings(Main main) {
		this.main = main;
	}

	/**
	 * @brief 条件の文字列を取得
	 */
	public String getConditionString() {
		return "";
	}

	/**
	 * @brief 接続状況の取得
	 */
	public String getConditionValue(NetOnlineRoomData data) {
		String value = String.valueOf(data.getConnectionNumber());
		// The online_condition string holds a #connection_number# placeholder, which is replaced
		// with the room's connection count, for example 3.
		return main.context.getString(R.string.online_condition).replace(
				"#connection_number#", value);
	}

	/**
	 * @brief ゲームの設定情報の取得
	 */
	public String getInfoString() {
		GameSettings settings = main.settings;
		int netAILevel = settings.getNetAILevel();
		int endGame = settings.getEndGame();
		int endGamePoints = settings.getEndGamePoints();
		int endGameDeals = settings.getEndGameDeals();
		int firstTrick = settings.getFirstTrick();
		int exchange = settings.getExchange();
		boolean breakingHearts = settings.getBreakingHearts();
		boolean omnibus = settings.getOmnibus();
		int penaltyCard = settings.getPenaltyCard();
		int shootingMoon = settings.getShootingMoon();
		boolean shootingSun = settings.getShootingSun();
		int revoke = settings.getRevoke();

		ArrayList<String> info = new ArrayList<String>();
		info.add(KEY_NET_AI_LEVEL + "=" + netAILevel);
		info.add(KEY_END_GAME + "=" + endGame);

		// Only the limit that applies is sent: points mode adds end_game_points, deals mode adds
		// end_game_deals, and any other mode sends both.
		if (endGame == GameSettings.END_GAME_POINTS) {
			info.add(KEY_END_GAME_POINTS + "=" + endGamePoints);
		} else if (endGame == GameSettings.END_GAME_DEALS) {
			info.add(KEY_END_GAME_DEALS + "=" + endGameDeals);
		} else {
			info.add(KEY_END_GAME_POINTS + "=" + endGamePoints);
			info.add(KEY_END_GAME_DEALS + "=" + endGameDeals);
		}

		info.add(KEY_FIRST_TRICK + "=" + firstTrick);
		info.add(KEY_EXCHANGE + "=" + exchange);
		// Booleans are written with Common.convertBooleanToString, and getInfoValue reads them
		// back with convertStringToBoolean, so both sides must use the same pair.
		info.add(KEY_BREAKING_HEARTS + "="
				+ Common.convertBooleanToString(breakingHearts));
		info.add(KEY_OMNIBUS + "=" + Common.convertBooleanToString(omnibus));
		info.add(KEY_PENALTY_CARD + "=" + penaltyCard);
		info.add(KEY_SHOOTING_MOON + "=" + shootingMoon);
		info.add(KEY_SHOOTING_SUN + "=" + Common.convertBooleanToString(shootingSun));
		info.add(KEY_REVOKE + "=" + revoke);

		// Pairs are joined with commas, so no value may contain a comma or an equals sign, or
		// getInfoValue will split the text in the wrong places.
		return Common.joinStringArray(info.toArray(new String[0]), ",");
	}

	/**
	 * @brief ゲームの設定情報の取得
	 */
	public String getInfoValue(NetOnlineRoomData data, String info) {
		// The empty string is returned when anything in the loop throws, so partial text is never
		// shown.
		String value = "";

		try {
			GameRules rules = new GameRules(main.context);
			StringBuilder sb = new StringBuilder();
			// The player line comes first, followed by a blank line, then one entry for each
			// recognized pair.
			sb.append(getInfoPlayer(data) + "\n\n");
			String[] infoLines = info.split(",");
			for (int i = 0; i < infoLines.length; i++) {
				String item = infoLines[i];
				// An item without "=" leaves parts with one element, so reading parts[1] throws
				// and the catch below empties the whole result.
				String[] parts = item.split("=");
				if (parts[0].equals(KEY_NET_AI_LEVEL)) {
					// The AI level is shown only when existAIPlayer finds a computer seat in the
					// room.
					if (existAIPlayer(data)) {
						String tmp = rules.getNetAILevel(parts[1]);
						sb.append(getInfoItemString(R.string.p_net_ai_level, tmp) + "\n");
					}
				} else if (parts[0].equals(KEY_END_GAME)) {
					String tmp = rules.getEndGame(parts[1]);
					sb.append(getInfoItemString(R.string.p_end_game, tmp) + "\n");
				} else if (parts[0].equals(KEY_END_GAME_POINTS)) {
					String tmp = rules.getEndGamePoints(parts[1]);
					sb.append(getInfoItemString(R.string.p_end_game_points, tmp) + "\n");
				} else if (parts[0].equals(KEY_END_GAME_DEALS)) {
					String tmp = rules.getEndGameDeals(parts[1]);
					sb.append(getInfoItemString(R.string.p_end_game_deals, tmp) + "\n");
				} else if (parts[0].equals(KEY_FIRST_TRICK)) {
					String tmp = rules.getFirstTrick(parts[1]);
					sb.append(getInfoItemString(R.string.p_first_trick, tmp) + "\n");
				} else if (parts[0].equals(KEY_EXCHANGE)) {
					String tmp = rules.getExchange(parts[1]);
					sb.append(getInfoItemString(R.string.p_exchange, tmp) + "\n");
				} else if (parts[0].equals(KEY_BREAKING_HEARTS)) {
					// Boolean rules are converted back from their string form before GameRules
					// words them.
					boolean param = Common.convertStringToBoolean(parts[1]);
					String tmp = rules.getBreakingHearts(param);
					sb.append(getInfoItemString(R.string.p_breaking_hearts, tmp) + "\n");
				} else if (parts[0].equals(KEY_OMNIBUS)) {
					boolean param = Common.convertStringToBoolean(parts[1]);
					String tmp = rules.getOmnibus(param);
					sb.append(getInfoItemString(R.string.p_omnibus, tmp) + "\n");
				} else if (parts[0].equals(KEY_PENALTY_CARD)) {
					String tmp = rules.getPenaltyCard(parts[1]);
					sb.append(getInfoItemString(R.string.p_penalty_card, tmp) + "\n");
				} else if (parts[0].equals(KEY_SHOOTING_MOON)) {
					String tmp = rules.getShootingMoon(parts[1]);
					sb.append(getInfoItemString(R.string.p_shooting_moon, tmp) + "\n");
				} else if (parts[0].equals(KEY_SHOOTING_SUN)) {
					boolean param = Common.convertStringToBoolean(parts[1]);
					String tmp = rules.getShootingSun(param);
					sb.append(getInfoItemString(R.string.p_shooting_sun, tmp) + "\n");
				} else if (parts[0].equals(KEY_REVOKE)) {
					String tmp = rules.getRevoke(parts[1]);
					sb.append(getInfoItemString(R.string.p_revoke, tmp) + "\n");
				}
			}
			value = sb.toString();
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * @brief ゲームの設定情報のプレイヤー数
	 */
	String getInfoPlayer(NetOnlineRoomData data) {
		int connectionNumber = data.getConnectionNumber();
		String value = "";
		Resources r = main.context.getResources();
		// Connection counts 2, 3 and 4 map to their player texts; any other count gives an empty
		// line.
		if (connectionNumber == 2) {
			value = r.getString(R.string.online_item_players_two_ai);
		} else if (connectionNumber == 3) {
			value = r.getString(R.string.online_item_players_three_ai);
		} else if (connectionNumber == 4) {
			value = r.getString(R.string.online_item_players_four);
		}
		return value;
	}

	/**
	 * @brief AIプレイヤーの有無判定
	 */
	boolean existAIPlayer(NetOnlineRoomData data) {
		int playerNumber = data.getPlayerNumber();
		int connectionNumber = data.getConnectionNumber();
		boolean exist = true;
		// There is no AI when playerNumber is 2 or equals connectionNumber; for example,
		// playerNumber 4 with connectionNumber 3 leaves one seat to the AI and returns true.
		if ((playerNumber == 2) || (playerNumber == connectionNumber)) {
			exist =  false;
		}
		return exist;
	}

	/**
	 * @brief ゲームの設定情報の値の取得
	 */
	String getInfoItemString(int id, String value) {
		Resources r = main.context.getResources();
		StringBuilder sb = new StringBuilder();
		// Each item is a title line followed by a value line; callers add another newline, which
		// leaves a blank line between items.
		sb.append(r.getString(id)).append("\n");
		sb.append(value).append("\n");
		return sb.toString();
	}

}
