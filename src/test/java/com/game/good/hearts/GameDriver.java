package com.game.good.hearts;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper while the game thread plays, until a condition holds.
 */
class GameDriver {

	static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	static final String[] SUITS = {"", "S", "H", "D", "C"};

	static void waitFor(Main main, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; panel state " + main.vPanel.state);
			}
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
	 * Touches the middle of a button as Main receives it.
	 */
	static void tap(Main main, DrawBitmap button) {
		int x = button.getPosX() + button.getStartX() + button.getWidth() / 2;
		int y = button.getPosY() + button.getStartY() + button.getHeight() / 2;
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static String cardName(Card card) {
		return RANKS[card.getRank() - 1] + SUITS[card.getSuit()];
	}
}
