/*
 * Runs the Hearts activity on a simulated landscape screen and checks the first deal, the New Game
 * button and the Quit button. Each test goes through start(), which waits until a deal is on the
 * table. hands() flattens all four seats into one string, which the tests use to tell one deal
 * from another. Each button tap opens a confirmation dialog, whose positive button is clicked
 * before the test waits on the game's state.
 */
package com.game.good.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class HeartsTest {

	Hearts start() throws InterruptedException {
		Hearts hearts = Robolectric.buildActivity(Hearts.class).setup().visible().get();
		GameDriver.waitFor(hearts.main, () -> GameDriver.dealOnTable(hearts.main));
		return hearts;
	}

	/**
	 * Reads seats 0 to 3 in order and writes each slot's card key, or "-" for an empty slot, each
	 * followed by a comma. Two calls therefore match only when every seat holds the same cards in
	 * the same slots.
	 */
	static String hands(Main main) {
		StringBuilder sb = new StringBuilder();
		for (int seat = 0; seat < 4; seat++) {
			for (Card card : main.engine.getHandByPlayer(seat)) {
				sb.append(card == null ? "-" : card.getKey()).append(',');
			}
		}
		return sb.toString();
	}

	@Test
	public void firstDealIsDealtAndDrawn() throws Exception {
		Main main = start().main;
		Set<Integer> keys = new HashSet<Integer>();
		for (int seat = 0; seat < 4; seat++) {
			Card[] hand = main.engine.getHandByPlayer(seat);
			assertEquals(13, main.engine.getCardCount(hand));
			for (Card card : hand) {
				keys.add(card.getKey());
			}
		}
		// Four hands of 13 giving 52 distinct keys means no card was dealt twice.
		assertEquals(52, keys.size());

		// South's last card is drawn face up over the table.
		Bitmap screen = ShadowDisplay.getBitmap(main);
		PanelView panel = main.vPanel;
		DrawBitmap last = panel.handPos(0, main.engine.getHandByPlayer(0), 12);
		// Screen point is the board's start position plus the card's position plus half a card, so
		// it lies at the card's centre; the pixel one card height higher lies above the card, so
		// different colours show the card was painted.
		int x = main.getStartPosXPlusDiffX() + last.getPosX() + panel.cardWidth / 2;
		int y = main.getStartPosYPlusDiffY() + last.getPosY() + panel.cardHeight / 2;
		assertNotEquals(screen.getPixel(x, y - panel.cardHeight), screen.getPixel(x, y));
	}

	@Test
	public void newGameFromButtonBarDealsAgain() throws Exception {
		Hearts hearts = start();
		Main main = hearts.main;
		String before = hands(main);
		GameDriver.tap(main, main.vPanel.bmpBtnNewgame);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The old deal already satisfies dealOnTable, so the wait also needs the hands to differ
		// from before.
		GameDriver.waitFor(main, () -> GameDriver.dealOnTable(main) && !hands(main).equals(before));
		assertEquals(1, main.engine.getDealCount());
	}

	@Test
	public void quitFromButtonBarAsksThenFinishes() throws Exception {
		Hearts hearts = start();
		GameDriver.tap(hearts.main, hearts.main.vPanel.bmpBtnQuit);
		// The tap alone does not finish the activity; only the dialog's positive button does.
		assertFalse(hearts.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.waitFor(hearts.main, hearts::isFinishing);
		assertTrue(hearts.main.isCleaned());
	}
}
