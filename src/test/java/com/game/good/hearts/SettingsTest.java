/*
 * Exercises the Preferences screen the way a player does. The screen is opened either from a
 * running Hearts game through the panel's Settings button, with its result handed back by hand, or
 * on its own. Values go through each preference's change listener before being stored. Afterwards
 * GameSettings, GameStats or the game itself is checked. The cases covered are: look changes
 * applied in place while a rule change starts a new game, reset to defaults, the statistics
 * dialogs, refused values, and a language switch that recreates the activity.
 */
package com.game.good.hearts;

import static com.game.good.hearts.GameDriver.southToPlay;
import static com.game.good.hearts.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.viptpt.card.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * The settings screen (Preferences) as the player uses it: values changed through each
 * preference's own change listener, its dialogs, and its result handed back to Hearts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsTest {

	/**
	 * Captured when the test class is built so that it can be put back after each test, since the
	 * language test switches the app to Japanese.
	 */
	final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * The settings screen opened from the panel's Settings button, and the request it came from.
	 */
	static class Screen {
		IntentForResult request;
		Preferences activity;

		Preference find(String key) {
			PreferenceFragment f = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
			return f.findPreference(key);
		}

		/**
		 * As the preference's dialog does on OK: the change listener decides, then the value is
		 * stored. Returns whether it was accepted.
		 */
		boolean change(String key, Object value) {
			// A listener that returns false stops the value from being stored, just as a refused
			// dialog entry is never saved.
			Preference p = find(key);
			Preference.OnPreferenceChangeListener l = p.getOnPreferenceChangeListener();
			if (l != null && !l.onPreferenceChange(p, value)) {
				return false;
			}
			// Any preference that is neither a list nor text is treated as a CheckBoxPreference,
			// so the value passed must then be a Boolean.
			if (p instanceof ListPreference) {
				((ListPreference) p).setValue((String) value);
			} else if (p instanceof EditTextPreference) {
				((EditTextPreference) p).setText((String) value);
			} else {
				((CheckBoxPreference) p).setChecked((Boolean) value);
			}
			return true;
		}

		/**
		 * Taps an entry that opens a dialog and returns that dialog.
		 */
		Dialog click(String key) {
			PreferenceFragment f = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
			// Acts as a tap on the entry, and idling the looper lets the dialog it opens appear.
			f.onPreferenceTreeClick(f.getPreferenceScreen(), find(key));
			shadowOf(Looper.getMainLooper()).idle();
			return ShadowDialog.getLatestDialog();
		}

		/**
		 * Leaves the screen and hands its result to the game, as onActivityResult gets it.
		 */
		void close(GeneralActivity game) {
			// Some changes, such as the language, finish the screen on their own, so finish is
			// called only if that has not happened.
			if (!activity.isFinishing()) {
				activity.finish();
			}
			// Uses request.intent, so this works only for a screen from open(); openAlone leaves
			// request null.
			shadowOf(game).receiveResult(request.intent, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Screen open(GeneralActivity game) {
		game.main.vPanel.clickOptions();
		Screen s = new Screen();
		// The Settings button starts Preferences for a result, and that request is kept so close
		// can answer it.
		s.request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), s.request.intent.getComponent().getClassName());
		s.activity = Robolectric.buildActivity(Preferences.class, s.request.intent).setup().get();
		return s;
	}

	/**
	 * A screen with no game behind it, used where only stored values and dialogs are checked.
	 */
	static Screen openAlone() {
		Screen s = new Screen();
		s.activity = Robolectric.buildActivity(Preferences.class).setup().get();
		return s;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * A single centre pixel is enough to tell whether the card back image has changed.
	 */
	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * A fresh GameSettings loaded from storage, so assertions see what was saved rather than what
	 * the screen holds in memory.
	 */
	static GameSettings saved() {
		GameSettings settings = new GameSettings(RuntimeEnvironment.getApplication());
		settings.load();
		return settings;
	}

	@Test
	public void lookChangeKeepsTheDealRuleChangeStartsANewGame() throws Exception {
		Hearts hearts = GameDriver.start();
		Main main = hearts.main;
		waitFor(main, () -> southToPlay(main));
		String deal = HeartsTest.hands(main);
		int back = centre(main.vPanel.bmpCardBack.getBitmap());

		Screen screen = open(hearts);
		assertTrue(screen.change("card_back", "5"));
		assertTrue(screen.change("bg_color", "101"));
		screen.close(hearts);

		// Applied in place: the same Main goes on.
		assertSame(main, hearts.main);
		assertEquals(5, main.settings.getCardBack());
		assertNotEquals(back, centre(main.vPanel.bmpCardBack.getBitmap()));
		assertEquals(101, main.settings.getBackgroundColor());
		assertNotNull(main.vPanel.bmpBackground.getBitmap());
		assertEquals(deal, HeartsTest.hands(main));
		assertTrue(southToPlay(main));

		screen = open(hearts);
		// Changing the exchange rule starts a new game: a different deal appears, it opens in the
		// exchange phase and the totals are zero.
		assertTrue(screen.change("exchange", "2"));
		screen.close(hearts);

		// A new deal that passes to the left, as the changed rule says.
		waitFor(main, () -> GameDriver.dealOnTable(main));
		assertNotEquals(deal, HeartsTest.hands(main));
		assertEquals(GameEngine.PHASE_EXCHANGE, main.engine.getPhase());
		assertEquals(0, main.engine.getTotalScore(0));
	}

	@Test
	public void resetRestoresTheDefaults() {
		// Non-default values are stored first, together with a system preference, so that reset
		// has something to undo.
		GameDriver.prefs("card_back", "5", "player_name", "Zed", "sound", "false", "difficulty", "7",
				"ai_level_w", "5", "zoom_width", "150");
		GameSettings.putSysprefString(RuntimeEnvironment.getApplication(), "custom_ai_level_w", "5");
		Screen screen = openAlone();
		assertEquals("Back 5", screen.find("card_back").getSummary().toString());

		AlertDialog dialog = (AlertDialog) screen.click("reset");
		// Confirming reset puts every value back to its default: card back 1, "Player", sound on,
		// difficulty 3, AI level 3, zoom 100, and "3" for the system preference.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		GameSettings settings = saved();
		assertEquals(1, settings.getCardBack());
		assertEquals("Player", settings.getPlayerName());
		assertTrue(settings.getSound());
		assertEquals(3, settings.getDifficulty());
		assertEquals(3, settings.getAILevelW());
		assertEquals(100, settings.getZoomWidth());
		assertEquals("3", GameSettings.getSysprefString(RuntimeEnvironment.getApplication(), "custom_ai_level_w", ""));
		assertEquals("Back 1", screen.find("card_back").getSummary().toString());
	}

	@Test
	public void statisticsDialogsShowGamesAndPlaces() {
		GameStats stats = new GameStats(RuntimeEnvironment.getApplication());
		stats.load();
		int level3 = stats.getGameTypeID(1, 3);
		int level5 = stats.getGameTypeID(1, 5);
		// Five games: four at level 3 finishing first, second, second and fourth, and one at level
		// 5 finishing first; only a first place counts as a win.
		int[][] games = {{level3, 1}, {level3, 2}, {level3, 2}, {level3, 4}, {level5, 1}};
		for (int[] game : games) {
			GameStatsData data = new GameStatsData();
			data.setGameTypeID(game[0]);
			data.setRank(game[1]);
			data.setWinner(game[1] == 1);
			stats.setGameStatsData(data);
		}
		stats.save();

		// The default difficulty is level 3.
		Screen screen = openAlone();
		// Only level-3 games are counted here, so the places read 1, 2, 0 and 1 out of 4.
		assertEquals("4", screen.find("games_played").getSummary().toString());
		Dialog played = screen.click("games_played");
		assertEquals("1", text(played, R.id.game_first));
		assertEquals("2", text(played, R.id.game_second));
		assertEquals("0", text(played, R.id.game_third));
		assertEquals("1", text(played, R.id.game_fourth));
		assertEquals("4", text(played, R.id.game_total));

		Dialog won = screen.click("games_won");
		// Traced: level 3 has 1 win in 4 games (25%), level 5 has 1 in 1, an unplayed level reads
		// 0/0 (0%) with no division by zero, and all games together give 2 in 5 (40%).
		assertEquals("1/4 (25%)", text(won, R.id.game_difficulty_3));
		assertEquals("1/1 (100%)", text(won, R.id.game_difficulty_5));
		assertEquals("0/0 (0%)", text(won, R.id.game_difficulty_1));
		assertEquals("2/5 (40%)", text(won, R.id.game_total));
	}

	@Test
	public void valueOutsideItsRangeIsRefused() {
		Screen screen = openAlone();
		// Refused values for the red level include one above 255, a negative number, a leading
		// zero, an empty string, a non-number and one too large for an int.
		for (String value : new String[] {"256", "-1", "007", "", "abc", "99999999999"}) {
			assertFalse(value, screen.change("bg_color_red", value));
		}
		// 255 is accepted, so the upper bound is included.
		assertTrue(screen.change("bg_color_red", "255"));
		assertFalse(screen.change("zoom_width", "49"));
		assertFalse(screen.change("zoom_height", "201"));
		assertFalse(screen.change("sound_volume", "101"));
		assertFalse(screen.change("animation_rate", "201"));
		assertFalse(screen.change("frame_rate", "0"));
		assertFalse(screen.change("player_name", " "));

		// Only the accepted red value reaches storage, and the other keys keep their defaults.
		GameSettings settings = saved();
		assertEquals(255, settings.getBackgroundColorRed());
		assertEquals(100, settings.getZoomWidth());
		assertEquals(100, settings.getSoundVolume());
		assertEquals(30, settings.getFrameRate());
		assertEquals("Player", settings.getPlayerName());
	}

	@Test
	public void switchingToJapaneseRestartsInJapanese() throws Exception {
		GameDriver.prefs(GameDriver.FAST);
		// The controller is kept because after the restart controller.get() returns the recreated
		// activity.
		ActivityController<Hearts> controller = Robolectric.buildActivity(Hearts.class).setup().visible();
		Hearts english = controller.get();
		waitFor(english.main, () -> southToPlay(english.main));
		String deal = HeartsTest.hands(english.main);

		Screen screen = open(english);
		assertEquals("Language", screen.find("language").getTitle().toString());
		assertTrue(screen.change("language", "3"));
		// The choice closes the screen at once and asks for a restart.
		assertTrue(screen.activity.isFinishing());
		// Choosing a language ends the screen with a result that asks the game to restart.
		assertTrue(shadowOf(screen.activity).getResultIntent().getBooleanExtra(GeneralActivity.INTENT_KEY_RESTART, false));
		screen.close(english);

		// The old activity is destroyed, and the new one resolves its strings in Japanese while
		// continuing the same deal.
		Hearts japanese = controller.get();
		assertNotSame(english, japanese);
		assertTrue(english.isDestroyed());
		assertEquals("設定", japanese.getString(R.string.menu_options));
		assertEquals("ja", japanese.getLanguage());
		// The game in progress goes on in the new activity.
		waitFor(japanese.main, () -> southToPlay(japanese.main));
		assertEquals(deal, HeartsTest.hands(japanese.main));

		screen = open(japanese);
		assertEquals("言語", screen.find("language").getTitle().toString());
		assertEquals("日本語", screen.find("language").getSummary().toString());
		// Switching back with "2" restores English strings in the next recreated activity.
		assertTrue(screen.change("language", "2"));
		screen.close(japanese);
		assertEquals("Settings", controller.get().getString(R.string.menu_options));
	}
}
