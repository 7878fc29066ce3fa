package com.game.good.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The rule branches, on the engine of a Main that is built but never laid out, so its game thread
 * does not run. Each deal is dealt by the engine, then the hands are laid out by hand, the first
 * hand going to the seat the engine chose to lead.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** The leader takes all 13 tricks. */
	static final String[] SUN = {
			"2C 3C 4C 5C 6C 7C 8C 9C 10C JC QC KC AC",
			"AS 2S 3S 4S 5S 6S 7S 8S 9S 10S JS QS KS",
			"2H 3H 4H 5H 6H 7H 8H 9H 10H JH QH KH AH",
			"AD 2D 3D 4D 5D 6D 7D 8D 9D 10D JD QD KD" };
	/**
	 * The third seat wins the first trick with the club A (and the diamond J on it), then leads
	 * only hearts; the leader takes every other trick, all hearts and the spade Q.
	 */
	static final String[] MOON = {
			"AH 2C 3C 4C 5C 6C 7C 8C 9C 10C JC QC KC",
			"AS 2S 3S 4S 5S 6S 7S 8S 9S 10S JS QS KS",
			"AC 2H 3H 4H 5H 6H 7H 8H 9H 10H JH QH KH",
			"JD AD 2D 3D 4D 5D 6D 7D 8D 9D 10D QD KD" };
	/** For the first tricks of heartsAndPenaltyCards. */
	static final String[] LEADS = {
			"2C 3C 4C 5C 6C 7C 8C 9C 10C JC 2H 3H 2D",
			"AS 2S 3S 4S 5S 6S 7S 8S 9S 10S JS QS 4H",
			"KS AD 3D 4D 5D 6D 7D 8D 9D 10D JD QD KD",
			"AC KC QC 5H 6H 7H 8H 9H 10H JH QH KH AH" };

	Main main;
	GameEngine e;

	@Before
	public void setUp() {
		// Set before the activity is created so its first settings load reads it; rules() reloads
		// the settings for later changes.
		GameDriver.prefs("exchange", "5");
		main = Robolectric.buildActivity(Hearts.class).create().get().main;
		e = main.engine;
		// The game thread does not run here, so the game is started by hand.
		e.initGame();
	}

	void rules(String... kv) {
		GameDriver.prefs(kv);
		main.settings.load();
	}

	static int key(String name) {
		// Both tables are looked up by position: suit position 1 and rank position 0 give key 0,
		// and each suit spans 13 keys.
		int suit = Arrays.asList(GameDriver.SUITS).indexOf(name.substring(name.length() - 1));
		int rank = Arrays.asList(GameDriver.RANKS).indexOf(name.substring(0, name.length() - 1)) + 1;
		return (suit - 1) * 13 + rank - 1;
	}

	/**
	 * Deals, then gives hands[k] to the k-th seat clockwise from the one to lead.
	 */
	void deal(String[] hands) {
		// The engine's own deal fixes the seat to lead, and the hands are swapped in only after.
		// That is why hands[0] holds the 2C in every table here.
		e.deal();
		for (int k = 0; k < 4; k++) {
			String[] names = hands[k].split(" ");
			Card[] hand = e.getHandByPlayer((e.getTurnSeat() + k) % 4);
			for (int i = 0; i < names.length; i++) {
				hand[i] = e.deck[key(names[i])];
			}
		}
	}

	int legal(String card) {
		return e.enableCardTrick(e.getHandIndex(e.getTurnSeat(), key(card)));
	}

	void play(String... cards) {
		for (String card : cards) {
			e.playCard(e.getHandIndex(e.getTurnSeat(), key(card)));
			e.endTrick();
		}
	}

	/**
	 * Deals hands, plays the first legal card at every turn and scores the deal with choice; the
	 * totals by seat.
	 */
	String score(String[] hands, int choice) {
		deal(hands);
		while (e.getPhase() == GameEngine.PHASE_PLAY) {
			int i = 0;
			// enableCardTrick gives 1 for a legal card. The assert fails the test if no card in
			// the hand is legal.
			while (e.enableCardTrick(i) != 1) {
				assertTrue("no legal card", ++i < GameEngine.HAND_SIZE);
			}
			e.playCard(i);
			e.endTrick();
		}
		e.endDeal(choice);
		return Arrays.toString(new int[] { e.getTotalScore(0), e.getTotalScore(1), e.getTotalScore(2),
				e.getTotalScore(3) });
	}

	@Test
	public void firstTrickLeader() {
		e.deal();
		assertTrue(e.getHandIndex(e.getTurnSeat(), GameEngine.KEY_TWO_OF_CLUBS) >= 0);
		deal(SUN);
		assertEquals(1, legal("2C"));
		assertEquals(0, legal("3C"));

		// Forehand: West deals, North leads what it likes.
		rules("first_trick", "2", "first_dealer", "3");
		e.initGame();
		deal(SUN);
		assertEquals(2, e.getTurnSeat());
		assertEquals(1, legal("3C"));
	}

	@Test
	public void heartsAndPenaltyCards() {
		deal(LEADS);
		play("2C");
		// Void in clubs on the first trick: no points while other cards are left, unless allowed.
		assertEquals(0, legal("QS"));
		assertEquals(0, legal("4H"));
		rules("penalty_card", "2");
		assertEquals(1, legal("QS"));
		assertEquals(1, legal("4H"));
		// The club Q tops the trick, so the fourth seat leads next.
		play("2S", "3D", "QC");

		// No heart led before one has been played, unless breaking hearts is off.
		assertEquals(0, legal("5H"));
		rules("breaking_hearts", "false");
		assertEquals(1, legal("5H"));
		rules("breaking_hearts", "true");
		// The club K wins again for the same seat, and the heart 4 laid on it breaks hearts.
		play("KC", "3C", "4H", "4D");
		assertEquals(1, legal("5H"));
	}

	@Test
	public void moonSunAndOmnibus() {
		// South deals first, so West, North, East, South and West lead (and shoot) in turn.
		rules("first_trick", "2", "first_dealer", "2", "end_game", "2");
		// A deduct never goes below 0.
		assertEquals("[0, 0, 0, 0]", score(MOON, GameEngine.SHOOTING_CHOICE_DEDUCT));
		// West (seat 1) took every trick but the first.
		assertEquals(1, e.getShootingPlayer());
		assertTrue(e.checkShootingChoice());
		// South takes the diamond J: -10 under omnibus.
		rules("omnibus", "true");
		// North shoots, so the other seats gain 26 each, and South gets 26 - 10 = 16.
		assertEquals("[16, 26, 0, 26]", score(MOON, GameEngine.SHOOTING_CHOICE_ADD));
		rules("omnibus", "false", "shooting_moon", "3");
		// Under shooting_moon 3 this moon deal changes no total and offers no choice.
		assertEquals("[16, 26, 0, 0]", score(MOON, GameEngine.SHOOTING_CHOICE_ADD));
		assertFalse(e.checkShootingChoice());
		// With the sun rule on, a moon without every trick is still a moon.
		rules("shooting_moon", "2", "shooting_sun", "true");
		assertEquals("[16, 52, 26, 26]", score(MOON, GameEngine.SHOOTING_CHOICE_DEDUCT));
		assertFalse(e.isShootingSun());
		// West takes all 13 tricks, so each other seat gains 52; for example, South goes from 16
		// to 16 + 52 = 68.
		assertEquals("[68, 52, 78, 78]", score(SUN, GameEngine.SHOOTING_CHOICE_ADD));
		assertTrue(e.isShootingSun());
	}

	/**
	 * A new game of deals moon deals (three seats take 26 each) under the given end rules: whether
	 * it is over.
	 */
	boolean endsAfter(int deals, String endGame, String points, String dealLimit) {
		rules("end_game", endGame, "end_game_points", points, "end_game_deals", dealLimit);
		e.initGame();
		for (int i = 0; i < deals; i++) {
			score(MOON, GameEngine.SHOOTING_CHOICE_ADD);
		}
		// getPlaying must be false exactly when the game is over.
		assertEquals(e.isGameEnd(), !e.getPlaying());
		return e.isGameEnd();
	}

	@Test
	public void gameEndsByPointsOrDeals() {
		// One moon deal gives three seats 26. end_game 1 ends once a total reaches the points, 2
		// ends after the deal count, and 3 ends at whichever comes first.
		assertTrue(endsAfter(1, "1", "26", "1"));
		for (int seat = 0; seat < 4; seat++) {
			// The shooter at 0 ranks first, and the three seats on 26 share second place.
			assertEquals(e.getTotalScore(seat) == 0 ? 1 : 2, e.getRank(seat));
		}
		assertFalse(endsAfter(1, "1", "27", "1"));
		assertFalse(endsAfter(1, "2", "26", "2"));
		assertTrue(endsAfter(2, "2", "26", "2"));
		assertTrue(endsAfter(1, "3", "26", "5"));
		assertTrue(endsAfter(1, "3", "100", "1"));
		assertFalse(endsAfter(1, "3", "27", "2"));
	}
}
