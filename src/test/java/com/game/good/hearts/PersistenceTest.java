/*
 * Checks that GameSettings, GameStats and GameLog keep their data in the Robolectric application
 * context. Settings are read three ways: with nothing stored, after the settings screen's XML
 * defaults are written, and after preferences are edited directly. Stats recorded for one game
 * type survive a save and a reload into a new instance. Three logged games with 2 passed to
 * addGameLogData leave two headers and delete the oldest file.
 */
package com.game.good.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.viptpt.card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsLoadDefaultsAndChangedPreference() {
		GameSettings settings = new GameSettings(context);
		// Nothing has been stored yet, so these values are the defaults GameSettings falls back
		// on.
		settings.load();
		assertEquals(1, settings.getOpponent());
		assertEquals(3, settings.getRevoke());
		assertEquals(100, settings.getEndGamePoints());
		assertTrue(settings.getSave());
		assertEquals("Player", settings.getPlayerName());

		// The defaults of the settings screen agree with the resource defaults.
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
		settings.load();
		assertEquals(3, settings.getRevoke());
		assertEquals(120, settings.getDiscoverableDuration());

		// List preferences are stored as strings, so "1" is written and load turns it into the int
		// 1.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("revoke", "1").putBoolean("omnibus", true).commit();
		settings.load();
		assertEquals(1, settings.getRevoke());
		assertTrue(settings.getOmnibus());
	}

	@Test
	public void statsSaveAndLoad() {
		GameStats stats = new GameStats(context);
		stats.load();
		GameStatsData data = new GameStatsData();
		data.setGameTypeID(3);
		data.setRank(1);
		data.setWinner(true);
		// The same data object is passed twice, first as a win in first place and then as a loss
		// in third, so one game type gets two entries.
		stats.setGameStatsData(data);
		data.setRank(3);
		data.setWinner(false);
		stats.setGameStatsData(data);
		stats.save();

		GameStats loaded = new GameStats(context);
		loaded.load();
		// Traced: one win out of two games gives 1 and 2, places 1 and 3 fill the first and third
		// rank slots, and 1 of 2 is a 50% win rate.
		assertEquals(1, loaded.getWins(3));
		assertEquals(2, loaded.getTotal(3));
		assertEquals(Arrays.toString(new long[] {1, 0, 1, 0}), Arrays.toString(loaded.getRank(3)));
		assertEquals(50, loaded.getWinsRate(3));
	}

	@Test
	public void logSavesGameAndPurgesOldest() {
		GameSettings settings = new GameSettings(context);
		settings.load();
		GameLog log = new GameLog(context);
		String[] files = new String[3];
		for (int i = 0; i < 3; i++) {
			log.initData(settings);
			GameLogData data = log.data;
			data.addData("deal", "game" + i);
			data.setResult(new String[] {"S", "W", "N", "E"}, new int[] {10 + i, 20, 30, 40});
			// The game is added with 2 passed in, and its header is read back at once to learn the
			// file name it was saved under.
			log.addGameLogData(2);
			files[i] = log.getGameLogHeaderLastData().fileName;
		}

		ArrayList<GameLogHeader> headers = log.getGameLogHeaderList();
		// After three games only two headers remain, oldest first, and the first game's file has
		// been removed from the app's files.
		assertEquals(2, headers.size());
		assertEquals(files[1], headers.get(0).fileName);
		assertFalse(Arrays.asList(context.fileList()).contains(files[0]));

		GameLogData read = log.getGameLogData(files[2]);
		assertNotNull(read);
		// The third game was scored {12, 20, 30, 40}, so the first seat has the lowest score,
		// takes rank 1 and wins, and the first value added was "game2".
		assertEquals(1, read.getRankS());
		assertTrue(read.getWinS());
		assertEquals(12, read.getScore(1));
		assertEquals("game2", read.getValue(0));
	}
}
