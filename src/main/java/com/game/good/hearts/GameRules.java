package com.game.good.hearts;

import android.content.Context;
import android.content.res.Resources;

import com.viptpt.card.R;

/**
 * Display labels for the rules in force (the online room info and the Rules button). Each label is
 * the entry text of the matching list in the settings, or the same enabled/disabled text the
 * settings show. Nothing here throws: an unknown value gives the value itself.
 */
public class GameRules {

	Context context;

	/**
	 * @brief コンストラクタ
	 */
	public GameRules(Context context) {
		this.context = context;
	}

	// net_ai_level uses the same list as difficulty (1-5, 6 random, 7 custom)
	public String getNetAILevel(String value) {
		return getListEntry(R.array.difficulty_entries, R.array.difficulty_values, value);
	}

	public String getEndGame(String value) {
		return getListEntry(R.array.end_game_entries, R.array.end_game_values, value);
	}

	// 点数はそのまま表示
	public String getEndGamePoints(String value) {
		return (value == null) ? "" : value;
	}

	// 局数はそのまま表示
	public String getEndGameDeals(String value) {
		return (value == null) ? "" : value;
	}

	public String getFirstTrick(String value) {
		return getListEntry(R.array.first_trick_entries, R.array.first_trick_values, value);
	}

	public String getExchange(String value) {
		return getListEntry(R.array.exchange_entries, R.array.exchange_values, value);
	}

	public String getBreakingHearts(boolean value) {
		if (value) {
			return getString(R.string.p_breaking_hearts_enable);
		}
		return getString(R.string.p_breaking_hearts_disable);
	}

	public String getOmnibus(boolean value) {
		if (value) {
			return getString(R.string.p_omnibus_enable);
		}
		return getString(R.string.p_omnibus_disable);
	}

	public String getPenaltyCard(String value) {
		return getListEntry(R.array.penalty_card_entries, R.array.penalty_card_values, value);
	}

	public String getShootingMoon(String value) {
		return getListEntry(R.array.shooting_moon_entries, R.array.shooting_moon_values, value);
	}

	public String getShootingSun(boolean value) {
		if (value) {
			return getString(R.string.p_shooting_sun_enable);
		}
		return getString(R.string.p_shooting_sun_disable);
	}

	public String getRevoke(String value) {
		return getListEntry(R.array.revoke_entries, R.array.revoke_values, value);
	}

	/**
	 * @brief 設定値に対応するリストの表示文字列を取得
	 */
	String getListEntry(int entriesId, int valuesId, String value) {
		if (value == null) {
			return "";
		}
		try {
			Resources r = context.getResources();
			String[] entries = r.getStringArray(entriesId);
			String[] values = r.getStringArray(valuesId);
			for (int i = 0; (i < values.length) && (i < entries.length); i++) {
				if (values[i].equals(value.trim())) {
					return entries[i];
				}
			}
		} catch (Exception e) {
		}
		// An unknown value is shown as it is.
		return value;
	}

	String getString(int id) {
		try {
			return context.getResources().getString(id);
		} catch (Exception e) {
			return "";
		}
	}

}
