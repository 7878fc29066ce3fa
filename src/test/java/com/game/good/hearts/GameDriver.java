package com.game.good.hearts;

import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper while the game thread plays, until a condition holds.
 */
class GameDriver {

	/**
	 * Indexed by rank minus one, so rank 12 with suit 2 gives "QS".
	 */
	static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	static final String[] SUITS = {"", "S", "H", "D", "C"};

	/**
	 * Quick play: no animations and no pause after a trick, no confirmations, one tap plays a
	 * card, no passing.
	 */
	static final String[] FAST = {"animation", "6", "animation_trick", "0", "frame_rate", "100", "confirm", "false",
			"control", "3", "exchange", "5"};

	/**
	 * Stores preferences as key, value pairs; "true" and "false" as booleans.
	 */
	static void prefs(String... kv) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Arguments come in key, value pairs; an odd count fails on the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			// Only exact "true" or "false" become booleans; numbers stay strings.
			if (kv[i + 1].matches("true|false")) {
				editor.putBoolean(kv[i], Boolean.parseBoolean(kv[i + 1]));
			} else {
				editor.putString(kv[i], kv[i + 1]);
			}
		}
		// A synchronous commit, so the activity built next reads these values.
		editor.commit();
	}

	/**
	 * Builds Hearts with FAST and then the given preferences, and waits until a seat is to act.
	 */
	static Hearts start(String... kv) throws InterruptedException {
		// FAST goes first so that the given pairs override any of its keys.
		prefs(FAST);
		prefs(kv);
		Hearts hearts = Robolectric.buildActivity(Hearts.class).setup().visible().get();
		waitFor(hearts.main, () -> dealOnTable(hearts.main));
		return hearts;
	}

	static void waitFor(Main main, BooleanSupplier condition) throws InterruptedException {
		// A 60-second wall-clock limit; the failure reports the panel state.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; panel state " + main.vPanel.state);
			}
			// Runs the work queued on the main looper, then sleeps so the game thread can advance.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The deal animation is over and a seat is to act.
	 */
	static boolean dealOnTable(Main main) {
		int state = main.vPanel.state;
		return main.engine.getPlaying() && (state == GeneralPanelView.STATE_MYTURN || state == GeneralPanelView.STATE_AITURN);
	}

	/**
	 * South is to play a card and no choice of its is pending.
	 */
	static boolean southToPlay(Main main) {
		return main.vPanel.state == GeneralPanelView.STATE_MYTURN && main.vPanel.isInputReady()
				&& main.engine.getPhase() == GameEngine.PHASE_PLAY;
	}

	/**
	 * At each of South's turns until done holds, taps South's first legal card and waits until it
	 * has left the hand.
	 */
	static void playSouthUntil(Main main, BooleanSupplier done) throws InterruptedException {
		while (true) {
			// Checks done first, so a finished condition returns even when South is also to act.
			waitFor(main, () -> done.getAsBoolean() || southToPlay(main));
			if (done.getAsBoolean()) {
				return;
			}
			Card[] hand = main.engine.getHandByPlayer(0);
			int i = 0;
			// Relies on South holding a card that enableCard reports as 1 whenever southToPlay
			// holds.
			while (hand[i] == null || main.engine.enableCard(0, i) != 1) {
				i++;
			}
			final int played = i;
			tapCard(main, played);
			// Watches the array read before the tap, until the played slot is null.
			waitFor(main, () -> hand[played] == null);
		}
	}

	/**
	 * Touches South's card at its left edge, which the next card leaves uncovered.
	 */
	static void tapCard(Main main, int index) {
		PanelView panel = main.vPanel;
		DrawBitmap card = panel.handPos(0, main.engine.getHandByPlayer(0), index);
		// One pixel right of the card's left edge, at half its height, offset by Main's start
		// position.
		touch(main, main.getStartPosXPlusDiffX() + card.getPosX() + 1,
				main.getStartPosYPlusDiffY() + card.getPosY() + panel.cardHeight / 2);
	}

	/**
	 * Touches the middle of a button as Main receives it.
	 */
	static void tap(Main main, DrawBitmap button) {
		touch(main, button.getPosX() + button.getStartX() + button.getWidth() / 2,
				button.getPosY() + button.getStartY() + button.getHeight() / 2);
	}

	static void touch(Main main, int x, int y) {
		// A down then an up at the same point make one tap.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Lets whatever the tap posted to the main looper run before returning.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static String keys(Card[] cards) {
		StringBuilder sb = new StringBuilder();
		for (Card card : cards) {
			// Empty slots show as "-", so the string records slot positions as well as cards.
			sb.append(card == null ? "-" : card.getKey()).append(',');
		}
		return sb.toString();
	}

	static String cardName(Card card) {
		return RANKS[card.getRank() - 1] + SUITS[card.getSuit()];
	}
}
