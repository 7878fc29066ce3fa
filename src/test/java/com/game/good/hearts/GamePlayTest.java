/*
 * Plays whole Hearts deals and games under Robolectric through GameDriver, touching South's cards
 * and buttons the way a player would, then checks the engine, the stored stats, the game log, the
 * save data and toasts. Each test writes its preferences before the activity is built, waits on
 * the main looper until a seat is to act, and then lets GameDriver play South on until a condition
 * holds while the other seats play on the game thread.
 */
package com.game.good.hearts;

import static com.game.good.hearts.GameDriver.playSouthUntil;
import static com.game.good.hearts.GameDriver.southToPlay;
import static com.game.good.hearts.GameDriver.start;
import static com.game.good.hearts.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.viptpt.card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game as the player meets it: Hearts, Main, the panel's thread and touch input, the engine
 * and the brains together. South plays its first legal card by touch unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class GamePlayTest {

	@Test
	public void wholeGameEndsWithRanksStatsAndLog() throws Exception {
		Main main = start("end_game", "2", "end_game_deals", "1", "shooting_moon", "2").main;
		GameEngine e = main.engine;
		int type = main.stats.getGameTypeID(main.settings);
		long games = main.stats.getTotal(type);
		int logs = main.log.getGameLogHeaderList().size();

		playSouthUntil(main, () -> main.vPanel.state == GeneralPanelView.STATE_GAMEEND);
		assertTrue(e.isGameEnd());
		assertFalse(e.getPlaying());
		int sum = e.getTotalScore(0) + e.getTotalScore(1) + e.getTotalScore(2) + e.getTotalScore(3);
		// A single deal hands out 26 penalty points in all; 78 is the case where one seat shoots
		// the moon and each of the other three is charged 26.
		assertTrue("total " + sum, sum == 26 || sum == 78);
		for (int seat = 0; seat < 4; seat++) {
			// A seat's expected rank is 1 plus the number of seats with a strictly lower total, so
			// tied seats share a rank: totals 0, 5, 5, 16 give ranks 1, 2, 2, 4.
			int rank = 1;
			for (int other = 0; other < 4; other++) {
				rank += e.getTotalScore(other) < e.getTotalScore(seat) ? 1 : 0;
			}
			assertEquals(rank, e.getRank(seat));
		}
		// A fresh GameStats loaded from the context shows that the finished game's count was
		// stored, not only kept in memory.
		GameStats stats = new GameStats(main.context);
		stats.load();
		assertEquals(games + 1, stats.getTotal(type));

		ArrayList<GameLogHeader> headers = main.log.getGameLogHeaderList();
		assertEquals(logs + 1, headers.size());
		// The header at the old list size is the one this game added; its scores are read with
		// seats numbered from 1.
		GameLogData data = main.log.getGameLogData(headers.get(logs).fileName);
		for (int seat = 0; seat < 4; seat++) {
			assertEquals(e.getTotalScore(seat), data.getScore(seat + 1));
		}
		assertEquals(e.getRank(0), data.getRankS());
	}

	@Test
	public void southPassesThreeCardsAndPlaysATrickByTouch() throws Exception {
		Main main = start("exchange", "2").main;
		GameEngine e = main.engine;
		assertEquals(GameEngine.PHASE_EXCHANGE, e.getPhase());
		// Three cards other than the club 2, so West cannot play one before South's first turn.
		Card[] south = e.getHandByPlayer(0);
		List<Card> passed = new ArrayList<Card>();
		// The loop runs until three cards have been tapped, skipping the club 2 wherever it sits
		// in the hand.
		for (int i = 0; passed.size() < 3; i++) {
			if (south[i].getKey() != GameEngine.KEY_TWO_OF_CLUBS) {
				passed.add(south[i]);
				GameDriver.tapCard(main, i);
			}
		}
		GameDriver.tap(main, main.vPanel.bmpBtnPass);

		waitFor(main, () -> southToPlay(main));
		// The passed cards have all arrived in seat 1's hand.
		assertTrue(Arrays.asList(e.getHandByPlayer(1)).containsAll(passed));
		for (Card card : passed) {
			assertFalse(Arrays.asList(south).contains(card));
		}
		playSouthUntil(main, () -> e.getTrickCount() == 1);
		int taken = 0;
		for (int seat = 0; seat < 4; seat++) {
			taken += e.getWasteByPlayer(seat).length;
		}
		// Exactly one trick has been taken, so the waste piles hold four cards between them and
		// South keeps 12 of its 13.
		assertEquals(4, taken);
		assertEquals(12, e.getCardCount(e.getHandByPlayer(0)));
	}

	/**
	 * A prompt over the game (a system dialog) pauses and resumes the activity only: the game goes
	 * on by touch.
	 */
	@Test
	public void gameGoesOnByTouchAfterAPrompt() throws Exception {
		GameDriver.prefs(GameDriver.FAST);
		ActivityController<Hearts> activity = Robolectric.buildActivity(Hearts.class).setup().visible();
		Main main = activity.get().main;
		waitFor(main, () -> southToPlay(main));
		// Pausing and then resuming the controller stands in for a dialog covering the game; the
		// game must still take South's touches afterwards.
		activity.pause().resume();
		playSouthUntil(main, () -> main.engine.getCardCount(main.engine.getHandByPlayer(0)) == 12);
	}

	/**
	 * South's first card off the led suit while it could follow, after playing on until there is
	 * one.
	 */
	static int offSuitCard(Main main) throws InterruptedException {
		playSouthUntil(main, () -> southToPlay(main) && offSuit(main.engine) >= 0);
		return offSuit(main.engine);
	}

	static int offSuit(GameEngine e) {
		Card lead = e.getLeadCard();
		Card[] hand = e.getHandByPlayer(0);
		// The loop looks only when a card has been led and South still holds that suit; otherwise
		// it returns -1.
		for (int i = 0; lead != null && e.getSuitCount(hand, lead.getSuit()) > 0 && i < hand.length; i++) {
			if (hand[i] != null && hand[i].getSuit() != lead.getSuit()) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void illegalCardRefusedThenRevokeAcceptedAndPenalised() throws Exception {
		Hearts hearts = start();
		Main main = hearts.main;
		GameEngine e = main.engine;
		int index = offSuitCard(main);
		GameDriver.tapCard(main, index);
		assertEquals(hearts.getString(R.string.msg_card_not_playable), ShadowToast.getTextOfLatestToast());
		assertNotNull(e.getHandByPlayer(0)[index]);
		// The refused card stays in the hand, and South's slot on the table remains empty.
		assertNull(e.layout.getCard()[0]);

		// Revoke enabled in the settings: a new game, in which the off-suit card is played.
		GameDriver.prefs("revoke", "1");
		// Rereading the preferences starts a new game with revoke allowed.
		hearts.doPreference();
		int revoke = offSuitCard(main);
		Card[] hand = e.getHandByPlayer(0);
		GameDriver.tapCard(main, revoke);
		waitFor(main, () -> hand[revoke] == null);
		assertEquals(0, e.getRevokePlayer());
		playSouthUntil(main, () -> e.getPhase() == GameEngine.PHASE_NONE);
		// The revoke is charged to South alone: all 26 points go to South and none to the other
		// seats.
		assertEquals("[26, 0, 0, 0]", Arrays.toString(new int[] { e.getTotalScore(0), e.getTotalScore(1),
				e.getTotalScore(2), e.getTotalScore(3) }));
	}

	/**
	 * Puts each seat's hand, waste pile and total score together with the cards on the table, the
	 * turn and the trick count into one string, so that equal strings show the whole table was
	 * restored.
	 */
	static String table(GameEngine e) {
		StringBuilder sb = new StringBuilder();
		for (int seat = 0; seat < 4; seat++) {
			sb.append(GameDriver.keys(e.getHandByPlayer(seat))).append(GameDriver.keys(e.getWasteByPlayer(seat)))
					.append(e.getTotalScore(seat)).append('|');
		}
		return sb.append(GameDriver.keys(e.layout.getCard())).append(e.getTurn()).append(e.getTrickCount()).toString();
	}

	static void quit(Hearts hearts) throws InterruptedException {
		GameDriver.tap(hearts.main, hearts.main.vPanel.bmpBtnQuit);
		waitFor(hearts.main, hearts::isFinishing);
	}

	@Test
	public void quitMidDealResumesOnNextStartOnlyWithSave() throws Exception {
		Hearts first = start();
		GameEngine e = first.main.engine;
		// Waits until play is in the middle of a deal: at least one trick is done, a lead player
		// is set and South is to play.
		playSouthUntil(first.main, () -> southToPlay(first.main) && e.getTrickCount() > 0 && e.getLeadPlayer() >= 0);
		String table = table(e);
		quit(first);

		Hearts second = start();
		assertEquals(table, table(second.main.engine));
		quit(second);

		// With saving off, the new game starts from its first trick and no save data is left.
		Main third = start("save", "false").main;
		assertEquals(0, third.engine.getTrickCount());
		assertFalse(third.save.existData());
	}
}
