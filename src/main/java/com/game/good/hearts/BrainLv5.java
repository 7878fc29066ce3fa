/*
 * Picks cards for one computer-controlled Hearts seat: which cards to pass in the exchange, which
 * card to play on each trick, and which choice to make on a shooting-the-moon hand. Two pieces of
 * memory carry over between calls. checkRemaining is the deck minus every card this seat has seen
 * so far. checkSuit holds a flag per seat and suit that is cleared once that seat is known to be
 * out of that suit. init must run first to reset both; checkTrickCard and memoryTrick strike seen
 * cards off, and memoryTrick also records voids from each finished trick. getTrickCard then walks
 * an ordered chain of lead or follow heuristics whose win, lose, lowest and highest counts are all
 * measured against checkRemaining.
 */
package com.game.good.hearts;

/**
 * Implements Brain through init, getExchange, checkTrickCard, memoryTrick and checkShootingMoon;
 * every other method is package-private support for those entry points and reads the shared
 * checkRemaining and checkSuit state.
 */
public class BrainLv5 implements Brain {

	/**
	 * The COUNT_ values are card-count cut-offs read by the heuristics below, and DIFF_TOP_SCORE
	 * is the score margin used by checkTopPlayer; COUNT_EXCHANGE_SPADE is read twice in
	 * getExchangeRank, once as a lowest-card cut-off and once as a low-spade cut-off.
	 */
	static final int POINT_EXCHANGE_HEART			= 1;
	static final int DIFF_TOP_SCORE					= 5;
	static final int COUNT_MIN_CARD					= 3;
	static final int COUNT_VOID_LEAD				= 3;
	static final int COUNT_VOID_FOLLOW				= 3;
	static final int COUNT_SAFE_REMAINING_LOSE		= 5;
	static final int COUNT_SAFE_REMAINING_MIN_RANK	= 3;
	static final int COUNT_EXCHANGE_SPADE			= 4;
	static final int COUNT_SAFE_SUIT_MIN_RANK		= 4;
	static final int COUNT_SAFE_HIGH_RANK_REMAINING	= 7;
	static final int COUNT_LEAD_LOSE				= 4;
	static final int COUNT_DANGEROUS_SPADE			= 3;
	static final int COUNT_SAFE_HIGH_RANK_MIN_SUIT	= 2;
	static final int COUNT_LITTLE_SAFE_HIGH_RANK_REMAINING = 4;

	/**
	 * Source of the engine (hands, trick layout, scores, rank rules) and the settings (omnibus and
	 * shooting-moon options) that every decision reads.
	 */
	Main main;
	/**
	 * Seat of this player; it is compared with entries of getAllPlayerList and also used as an
	 * index into layout and checkSuit, so those arrays must share the same seat order.
	 */
	int direction;
	/**
	 * Indexed [seat][suit - 1]; true means the seat may still hold that suit. Cleared by
	 * memoryTrick when a seat fails to follow the lead suit and by checkSuitFromRemaining once no
	 * unseen card of a suit is left.
	 */
	boolean[][] checkSuit;
	/**
	 * Deck-sized array filled by the engine in initRemaining; each slot is set to null when that
	 * card is seen, so the non-null entries are the cards still unaccounted for.
	 */
	Card[] checkRemaining;

	/**
	 * Until init runs, every checkSuit flag is false and checkRemaining holds only nulls, so every
	 * suit would look exhausted to the helpers.
	 */
	public BrainLv5(Main main) {
		checkSuit = new boolean[GameEngine.SEAT_COUNT][4];
		checkRemaining = new Card[GameEngine.DECK_SIZE];
		this.main = main;
	}

	/**
	 * Resets memory for a new hand: all seats are assumed to hold every suit again and the full
	 * deck is reloaded into checkRemaining.
	 */
	@Override
	public void init(int direction) {
		this.direction = direction;
		for (int i = 0; i < checkSuit.length; i++) {
			for (int j = 0; j < checkSuit[i].length; j++) {
				checkSuit[i][j] = true;
			}
		}
		initRemaining();
	}

	/**
	 * Ranks every card with getExchangeRank, sorts the hand by that score in descending order and
	 * returns the keys of the first EXCHANGE_COUNT cards. The hand must contain no null slots,
	 * since each card is dereferenced, and must hold at least EXCHANGE_COUNT cards. The own hand
	 * leaves checkRemaining only in checkTrickCard, so if this runs before the first trick the
	 * counts include this seat's own cards.
	 */
	@Override
	public int[] getExchange() {
		int[] exchange = new int[GameEngine.EXCHANGE_COUNT];
		Card[] hand = main.engine.getHandByPlayer(direction);
		Card[] sortHand = new Card[hand.length];
		int[] exchangeRank = new int[hand.length];
		for (int i = 0; i < hand.length; i++) {
			sortHand[i] = hand[i];
			exchangeRank[i] = getExchangeRank(hand, hand[i]);
		}
		// Adjacent-swap insertion sort on the parallel arrays; swapping only on a strictly greater
		// score keeps equal-scored cards in hand order, so ties pass the earlier card.
		for (int i = 1; i < sortHand.length; i++) {
			for (int j = i; j > 0; j--) {
				if (exchangeRank[j] > exchangeRank[j - 1]) {
					int tempRank = exchangeRank[j];
					exchangeRank[j] = exchangeRank[j - 1];
					exchangeRank[j - 1] = tempRank;

					Card tempCard = sortHand[j];
					sortHand[j] = sortHand[j - 1];
					sortHand[j - 1] = tempCard;
				}
			}
		}
		// With scores 100, 99, 4, 2, 0 for example, the three highest-scored cards are passed
		// (assuming EXCHANGE_COUNT is three).
		for (int i = 0; i < exchange.length; i++) {
			exchange[i] = sortHand[i].getKey();
		}
		return exchange;
	}

	/**
	 * Higher result means pass sooner. A suit in which the hand holds at least
	 * COUNT_EXCHANGE_SPADE cards with no lower unseen card scores 0. High spades (checkRank 12 or
	 * more) are scored 100, 99 or 98 for ranks 1, 13 and 12 when fewer than COUNT_EXCHANGE_SPADE
	 * low spades guard them. Under omnibus the diamond rank 11 scores -1 so it sorts last, and
	 * high diamonds 0. Other spades score 0, and the rest score their getWinCount, with hearts one
	 * higher when positive, e.g. a heart with win count 3 scores 4.
	 */
	int getExchangeRank(Card[] hand, Card card) {
		if (getMinRankCount(hand, card.getSuit(), null) >= COUNT_EXCHANGE_SPADE) { return 0; }
		// The rank-1 test inside this block can only match if the engine gives a rank-1 spade a
		// checkRank of 12 or more; a spade guarded by enough low spades falls through to the spade
		// rule below and scores 0.
		if (card.getSuit() == Card.SUIT_SPADE && main.engine.checkRank(card) >= 12 && getLowSpadeCount(hand) < COUNT_EXCHANGE_SPADE) {
			if (card.getRank() == 1) { return 100; }
			if (card.getRank() == 13) { return 99; }
			if (card.getRank() == 12) { return 98; }
		}
		if (main.settings.getNetOmnibus() == true && card.getSuit() == Card.SUIT_DIAMOND) {
			if (card.getRank() == 11) { return -1; }
			if (main.engine.checkRank(card) >= 12) { return 0; }
		}
		if (card.getSuit() == Card.SUIT_SPADE) { return 0; }
		int win = getWinCount(hand, card);
		if (win > 0 && card.getSuit() == Card.SUIT_HEART) { win++; }
		return win;
	}

	/**
	 * Strikes the cards already on the table off checkRemaining, and on the first call of a hand
	 * (hand still full) also the seat's own cards, before choosing. Striking a card twice is
	 * harmless because a second discard finds no match.
	 */
	@Override
	public int checkTrickCard() {
		discardCardListFromRemaining(main.engine.layout.getCard());
		Card[] hand = main.engine.getHandByPlayer(direction);
		if (main.engine.getCardCount(hand) == GameEngine.HAND_SIZE) {
			discardCardListFromRemaining(hand);
		}
		return getTrickCard().getKey();
	}

	/**
	 * If exactly one card is legal it is played at once. Otherwise the lead or follow chain is
	 * tried in order and the first non-null answer wins, so moving a check earlier gives it
	 * priority over every later rule. Each check receives the same enableTrick mask and must only
	 * return a card whose flag is true.
	 */
	Card getTrickCard() {
		Card[] hand = main.engine.getHand();
		boolean[] enableTrick = new boolean[hand.length];
		if (setEnableTrickCard(hand, enableTrick) == 1) {
			return getMinCard(hand, enableTrick);
		}
		Card card;
		// no lead player yet: this player leads the trick
		if (main.engine.getLeadPlayer() == -1) {
			if ((card = checkLeadShootingMoon(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadShootingMoonWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadOmnibusWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadLoseHand(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadSafeCardMaxRankAll(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadSafeCardMaxRank(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadVoidWithSpade12(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadVoid(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadSafeCardWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadFishingQueen(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadMinCard(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadMinCardSafeSuit(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadMinCardAllLose(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadLittleSafeCard(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadLoseWithoutPenalty(hand, enableTrick)) != null) { return card; }
			if ((card = checkLeadLose(hand, enableTrick)) != null) { return card; }
			return getMinCard(hand, enableTrick);
		} else {
			if ((card = checkFollowShootingMoon(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowShootingMoonDefense(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowOmnibusWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowBeatTop(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowLoseHand(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowDangerousSpade(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowAllWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowAllLose(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowLastWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowMaxRank(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowSafeWin(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowSpadeMax(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowPenaltyCard(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowVoidWithSpade12(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowCardMaxAll(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowVoid(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowDangerousCard(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowLose(hand, enableTrick)) != null) { return card; }
			if ((card = checkFollowWin(hand, enableTrick)) != null) { return card; }
			// Reached only when every follow heuristic returned null; plays the highest legal card
			// by checkRank.
			return getMaxCard(hand, enableTrick);
		}
	}

	/**
	 * Runs only if this seat is the sole scorer or nobody has scored, and only if every suit with
	 * unseen cards is fully covered by top cards in hand. It leads the highest legal card that is
	 * top of its suit; failing that, any legal card of a suit with no unseen cards left.
	 */
	Card checkLeadShootingMoon(Card[] hand, boolean[] enableTrick) {
		if (checkShootingMoonPlayer(direction) != true && checkScoreAllZero() != true) { return null; }
		if (checkAllWinShootingMoon(hand, null) != true) { return null; }
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkMaxRankFromRemaining(hand[i]) != true) { continue; }
			if (result == null || main.engine.compareRank(hand[i], result) > 0) {
				result = hand[i];
			}
		}
		if (result != null) {
			return result;
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) {
				return hand[i];
			}
		}
		return null;
	}

	/**
	 * Runs only for the sole scorer. Hearts must be exhausted or covered one-for-one by top hearts
	 * in hand, and the spade 12 must no longer be unseen. If the hand holds it, that card must be
	 * top of the unseen spades or spades must be gone, otherwise nothing is led. It leads the
	 * spade 12 when allowed, else the highest legal heart, or null when no heart is legal.
	 */
	Card checkLeadShootingMoonWin(Card[] hand, boolean[] enableTrick) {
		if (checkShootingMoonPlayer(direction) != true) { return null; }
		int remainingCount = getSuitCountFromRemaining(Card.SUIT_HEART);
		if (remainingCount == 0 || getMaxRankCount(hand, Card.SUIT_HEART) - remainingCount >= 0) {
			if (existCardInRemaining(Card.SUIT_SPADE, 12) != true) {
				boolean allWinSpade12 = false;
				if (existSuitAndRank(hand, Card.SUIT_SPADE, 12) == true) {
					if (checkMaxRankFromRemaining(getCardBySuitAndRank(hand, Card.SUIT_SPADE, 12)) == true || getSuitCountFromRemaining(Card.SUIT_SPADE) == 0) {
						allWinSpade12 = true;
					} else { return null; }
				}
				Card result = null;
				for (int i = 0; i < hand.length; i++) {
					if (hand[i] == null || enableTrick[i] != true) { continue; }
					if (allWinSpade12 == true && hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) {
						return hand[i];
					}
					if (hand[i].getSuit() != Card.SUIT_HEART) { continue; }
					if (result == null || main.engine.compareRank(result, hand[i]) < 0) {
						result = hand[i];
					}
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Omnibus only. Holding the diamond rank 11 as top diamond (or with diamonds exhausted), it
	 * leads that card unless the spade 12 is still unseen and checkSafeHighRankCard1 rejects the
	 * jack. Without it, when the rank-11 diamond is the only unseen diamond and the spade 12 is
	 * already out, it leads a diamond with checkRank 12 or more.
	 */
	Card checkLeadOmnibusWin(Card[] hand, boolean[] enableTrick) {
		if (main.settings.getNetOmnibus() == false) { return null; }
		if (existSuitAndRank(hand, Card.SUIT_DIAMOND, 11) == true) {
			Card diamondJack = getCardBySuitAndRank(hand, Card.SUIT_DIAMOND, 11);
			if (checkMaxRankFromRemaining(diamondJack) == true || getSuitCountFromRemaining(Card.SUIT_DIAMOND) == 0) {
				if (existCardInRemaining(Card.SUIT_SPADE, 12) == true && checkSafeHighRankCard1(hand, diamondJack) != true) { return null; }
				for (int i = 0; i < hand.length; i++) {
					if (hand[i] == null || enableTrick[i] != true) { continue; }
					// Matches by checkRank 11 while the surrounding test used getRank 11, so the
					// card found here depends on the engine's rank mapping for diamonds.
					if (hand[i].getSuit() == Card.SUIT_DIAMOND && main.engine.checkRank(hand[i]) == 11) { return hand[i]; }
				}
			}
		} else if (existCardInRemaining(Card.SUIT_DIAMOND, 11) == true && getSuitCountFromRemaining(Card.SUIT_DIAMOND) == 1 && existCardInRemaining(Card.SUIT_SPADE, 12) != true) {
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] == null || enableTrick[i] != true) { continue; }
				if (hand[i].getSuit() == Card.SUIT_DIAMOND && main.engine.checkRank(hand[i]) >= 12) { return hand[i]; }
			}
		}
		return null;
	}

	/**
	 * When no card in hand can win any trick (checkAllLose over the whole hand), leads the first
	 * legal card that is lowest of its suit among unseen cards, keeping omnibus-reserved diamonds
	 * back.
	 */
	Card checkLeadLoseHand(Card[] hand, boolean[] enableTrick) {
		if (checkAllLose(hand, null) != true) { return null; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkMinRank(hand[i]) == true) { return hand[i]; }
		}
		return null;
	}

	/**
	 * Candidate leads must be top of their suit, belong to a suit where checkAllMaxRankSuit holds
	 * (at most two held, each beating half the unseen cards), pass the spade-length and high-rank
	 * safety tests, and sit in a suit not already safe. Among them the highest positive win count
	 * wins; ties keep the earlier card.
	 */
	Card checkLeadSafeCardMaxRankAll(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkAllMaxRankSuit(hand, hand[i].getSuit()) != true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkMaxRankFromRemaining(hand[i]) != true) { continue; }
			if (checkSafeHighRankCard1(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount <= 0 || winCount <= maxWin) { continue; }
			maxWin = winCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Same filters as checkLeadSafeCardMaxRankAll minus the checkAllMaxRankSuit requirement, so
	 * any top-of-suit card that passes the safety tests can be chosen by highest positive win
	 * count.
	 */
	Card checkLeadSafeCardMaxRank(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkMaxRankFromRemaining(hand[i]) != true) { continue; }
			if (checkSafeHighRankCard1(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount <= 0 || winCount <= maxWin) { continue; }
			maxWin = winCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Only while holding the spade 12: leads a card that is the only one of its suit in hand, so
	 * that suit empties, provided at least COUNT_VOID_LEAD cards of it are unseen. The spade 12
	 * itself is excluded, and a heart only qualifies if hearts remain unseen and it is the lowest.
	 * The first candidate is taken even with win count 0; later ones replace it only with a
	 * strictly higher count.
	 */
	Card checkLeadVoidWithSpade12(Card[] hand, boolean[] enableTrick) {
		if (existSuitAndRank(hand, Card.SUIT_SPADE, 12) != true) { return null; }
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { continue; }
			if (hand[i].getSuit() == Card.SUIT_HEART && (getSuitCountFromRemaining(Card.SUIT_HEART) == 0 || checkMinRank(hand[i]) != true)) { continue; }
			if (getSuitCount(hand, hand[i].getSuit()) > 1) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) < COUNT_VOID_LEAD) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (result == null || winCount > maxWin) {
				result = hand[i];
				maxWin = winCount;
			}
		}
		return result;
	}

	/**
	 * Singleton-suit lead without the spade 12 condition, but stricter: the card needs a positive
	 * win count that is at least half the unseen cards of its suit (integer division, so 7 unseen
	 * needs 3), must not be the lowest of the suit, and must pass the spade-length, safe-suit and
	 * high-rank checks.
	 */
	Card checkLeadVoid(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (getSuitCount(hand, hand[i].getSuit()) > 1) { continue; }
			int suitCount = getSuitCountFromRemaining(hand[i].getSuit());
			if (suitCount < COUNT_VOID_LEAD) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount == 0) { continue; }
			if (checkMinRank(hand[i]) == true) { continue; }
			if (winCount < (suitCount / 2)) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkSafeHighRankCard1(hand, hand[i]) != true) { continue; }
			if (result == null || winCount > maxWin) {
				result = hand[i];
				maxWin = winCount;
			}
		}
		return result;
	}

	/**
	 * Broadest high-card lead that still demands checkSafeHighRankCard1; picks the highest
	 * positive win count across all suits that are not already safe.
	 */
	Card checkLeadSafeCardWin(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkSafeHighRankCard1(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount <= 0 || winCount <= maxWin) { continue; }
			maxWin = winCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * When the spade 12 is still unseen, there are fewer than three unseen spades, and the hand
	 * holds at least as many low spades (checkRank below 12) as there are unseen spades, it leads
	 * the lowest low spade. E.g. two unseen spades and two low spades held leads the smaller low
	 * spade. Spades whose removal would leave every other card top of its suit are skipped.
	 */
	Card checkLeadFishingQueen(Card[] hand, boolean[] enableTrick) {
		if (existCardInRemaining(Card.SUIT_SPADE, 12) != true) { return null; }
		int remainingCount = getSuitCountFromRemaining(Card.SUIT_SPADE);
		if (getLowSpadeCount(hand) < remainingCount) { return null; }
		if (remainingCount < 3) {
			Card result = null;
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] == null || enableTrick[i] != true) { continue; }
				if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
				if (hand[i].getSuit() != Card.SUIT_SPADE || main.engine.checkRank(hand[i]) >= 12) { continue; }
				if (checkAllWin(hand, hand[i]) == true) { continue; }
				if (result == null || main.engine.compareRank(hand[i], result) < 0) {
					result = hand[i];
				}
			}
			if (result != null) { return result; }
		}
		return null;
	}

	/**
	 * Like checkLeadSafeCardWin but uses checkSafeHighRankCard2, which needs the card to beat at
	 * least half the unseen cards of its suit instead of requiring two safe suits in hand.
	 */
	Card checkLeadWin(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkSafeHighRankCard2(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount <= 0 || winCount <= maxWin) { continue; }
			maxWin = winCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Leads a lowest-of-suit card from a suit where the hand holds at least as many such lowest
	 * cards as there are unseen cards of that suit. E.g. 2 unseen and 2 held lowest qualifies, 3
	 * unseen does not. Among candidates the smallest getLoseCount wins, ties keep the earlier
	 * card.
	 */
	Card checkLeadMinCard(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int minLose = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkMinRank(hand[i]) != true) { continue; }
			int sameSuitCount = getMinRankCount(hand, hand[i].getSuit(), null);
			int suitCount = getSuitCountFromRemaining(hand[i].getSuit());
			if (suitCount == 0) { continue; }
			if (suitCount > sameSuitCount) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			if (result != null && loseCount >= minLose) { continue; }
			minLose = loseCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Fallback to checkLeadMinCard: any lowest-of-suit card in a suit where the hand holds at
	 * least two such cards, chosen by smallest getLoseCount.
	 */
	Card checkLeadMinCardSafeSuit(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int minLose = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkMinRank(hand[i]) != true) { continue; }
			if (getMinRankCount(hand, hand[i].getSuit(), null) <= 1) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			if (result != null && loseCount >= minLose) { continue; }
			minLose = loseCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Leads a non-heart high card when no opponent void in its suit may still hold the suit stored
	 * at checkSuit column 1, at least COUNT_LITTLE_SAFE_HIGH_RANK_REMAINING cards of the suit are
	 * unseen, and checkEffectiveCard accepts it; highest positive win count wins.
	 */
	Card checkLeadLittleSafeCard(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkLittleSafeHighRankCard(hand[i]) != true) { continue; }
			if (checkEffectiveCard(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount <= 0 || winCount <= maxWin) { continue; }
			maxWin = winCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Applies only if every card of a suit with unseen cards is the lowest of its suit; then leads
	 * the first legal lowest card. Cards of exhausted suits do not block the first loop.
	 */
	Card checkLeadMinCardAllLose(Card[] hand, boolean[] enableTrick) {
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) > 0 && checkMinRank(hand[i]) != true) { return null; }
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkMinRank(hand[i]) == true) { return hand[i]; }
		}
		return null;
	}

	/**
	 * Leads a non-penalty card from a suit with unseen cards that has at least COUNT_LEAD_LOSE
	 * unseen higher cards after pairing (getLoseCount). minLose holds the largest such count so
	 * far, so the card most likely to be overtaken is chosen.
	 */
	Card checkLeadLoseWithoutPenalty(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int minLose = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (main.engine.checkPenaltyCard(hand[i]) == true) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			if (loseCount < COUNT_LEAD_LOSE || loseCount <= minLose) { continue; }
			minLose = loseCount;
			result = hand[i];
		}
		return result;
	}

	/**
	 * Three passes with looser filters, each returning when it finds a card. The first uses
	 * getLoseCount with spade-length and omnibus filters; the second uses the raw
	 * getLoseCountFromRemaining and drops the spade-length filter; the third drops the suit and
	 * omnibus filters and takes the first card even at zero. minLose is still 0 at the start of
	 * each later pass because an earlier success returns. If all fail, the lowest card other than
	 * the spade 12 is led.
	 */
	Card checkLeadLose(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		int minLose = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			if (loseCount <= 0 || loseCount <= minLose) { continue; }
			minLose = loseCount;
			result = hand[i];
		}
		if (result != null) { return result; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) { continue; }
			int loseCount = getLoseCountFromRemaining(hand[i]);
			if (loseCount <= 0 || loseCount <= minLose) { continue; }
			minLose = loseCount;
			result = hand[i];
		}
		if (result != null) { return result; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			int loseCount = getLoseCountFromRemaining(hand[i]);
			if (result == null || loseCount > minLose) {
				minLose = loseCount;
				result = hand[i];
			}
		}
		if (result != null) { return result; }
		return getMinCardExceptSpade12(hand, enableTrick);
	}

	/**
	 * Runs only for the sole scorer or when nobody has scored. Each legal card is removed in turn
	 * and the rest of the hand must still cover every unseen suit with top cards; one failure
	 * abandons the whole rule. Otherwise it plays the highest legal card that beats the current
	 * trick winner.
	 */
	Card checkFollowShootingMoon(Card[] hand, boolean[] enableTrick) {
		if (checkShootingMoonPlayer(direction) != true && checkScoreAllZero() != true) { return null; }
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkAllWinShootingMoon(hand, hand[i]) != true) { return null; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
				if (result == null || main.engine.compareRank(hand[i], result) > 0) {
					result = hand[i];
				}
			}
		}
		return result;
	}

	/**
	 * Applies only when no legal card beats the current winner and no card in hand has any unseen
	 * lower card, so the hand cannot take tricks. When some player is sole scorer and the winning
	 * card can no longer be beaten, the rest decides what to shed.
	 */
	Card checkFollowShootingMoonDefense(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) { return null; }
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (getWinCountFromRemaining(hand[i]) > 0) { return null; }
		}
		Card[] layout = main.engine.layout.getCard();
		int trickWinPlayer = getTrickWinPlayer();
		if (existShootingMoonPlayer() == true && checkAbsoluteWinCard(winCard) == true) {
			// If the winner is the sole scorer, a non-heart other than the spade 12 is thrown. If
			// the trick already has a penalty card but the winner is someone else, nothing is
			// chosen here.
			if (existPenaltyCard(layout) == true || checkShootingMoonPlayer(trickWinPlayer) == true) {
				if (checkShootingMoonPlayer(trickWinPlayer) == true) {
					for (int i = 0; i < hand.length; i++) {
						if (hand[i] == null || enableTrick[i] != true) { continue; }
						if (hand[i].getSuit() != Card.SUIT_HEART) {
							if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { continue; }
							return hand[i];
						}
					}
				}
			} else {
				// No penalty card in the trick and the winner is not the sole scorer: a heart goes
				// on the trick first, else the spade 12, so those points land with a player other
				// than the sole scorer.
				for (int i = 0; i < hand.length; i++) {
					if (hand[i] == null || enableTrick[i] != true) { continue; }
					if (hand[i].getSuit() == Card.SUIT_HEART) { return hand[i]; }
				}
				for (int i = 0; i < hand.length; i++) {
					if (hand[i] == null || enableTrick[i] != true) { continue; }
					if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { return hand[i]; }
				}
			}
		}
		return null;
	}

	/**
	 * Omnibus only, and never when the spade 12 is already on the table. Holding the diamond rank
	 * 11, it plays that card if it beats the winner, is top of the unseen diamonds, and either the
	 * spade 12 is gone or no opponent still to play can hold spades.
	 */
	Card checkFollowOmnibusWin(Card[] hand, boolean[] enableTrick) {
		if (main.settings.getNetOmnibus() == false) { return null; }
		Card[] layout = main.engine.layout.getCard();
		if (existSuitAndRank(layout, Card.SUIT_SPADE, 12) == true) { return null; }
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		if (existSuitAndRank(hand, Card.SUIT_DIAMOND, 11) == true) {
			Card diamondJack = getCardBySuitAndRank(hand, Card.SUIT_DIAMOND, 11);
			if (main.engine.checkTrickCard(diamondJack, winCard, leadCard) > 0) {
				if (checkMaxRankFromRemaining(diamondJack) == true) {
					if (existCardInRemaining(Card.SUIT_SPADE, 12) != true || checkOpponentHaveSuitForTrick(Card.SUIT_SPADE) != true) {
						for (int i = 0; i < hand.length; i++) {
							if (hand[i] == null || enableTrick[i] != true) { continue; }
							if (hand[i].getSuit() == Card.SUIT_DIAMOND && main.engine.checkRank(hand[i]) == 11) { return hand[i]; }
						}
					}
				}
			}
			// Second route while holding the diamond rank 11: with the spade 12 gone and the jack
			// top or diamonds exhausted, plays the highest card that beats the winner.
			if (existCardInRemaining(Card.SUIT_SPADE, 12) != true) {
				if (checkMaxRankFromRemaining(diamondJack) == true || getSuitCountFromRemaining(Card.SUIT_DIAMOND) == 0) {
					Card result = null;
					for (int i = 0; i < hand.length; i++) {
						if (hand[i] == null || enableTrick[i] != true) { continue; }
						if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
							if (result == null || main.engine.compareRank(hand[i], result) > 0) { result = hand[i]; }
						}
					}
					if (result != null) { return result; }
				}
			}
		} else if (existSuitAndRank(layout, Card.SUIT_DIAMOND, 11) == true) {
			Card result = null;
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] == null || enableTrick[i] != true) { continue; }
				if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
					if (result == null || main.engine.compareRank(hand[i], result) > 0) { result = hand[i]; }
				}
			}
			if (result != null) { return result; }
		}
		return null;
	}

	/**
	 * Same entry conditions as checkFollowShootingMoonDefense: nothing in hand can win now or
	 * later. If the winner is within DIFF_TOP_SCORE of the best score and cannot be overtaken, the
	 * spade 12 and then a heart go to that winner. Otherwise it sheds a non-heart other than the
	 * spade 12, then any non-heart, then the spade 12; if only hearts are legal it returns null.
	 */
	Card checkFollowBeatTop(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) { return null; }
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (getWinCountFromRemaining(hand[i]) > 0) { return null; }
		}
		if (checkTopPlayer(getTrickWinPlayer()) == true && checkAbsoluteWinCard(winCard) == true) {
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] == null || enableTrick[i] != true) { continue; }
				if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
				if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { return hand[i]; }
			}
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] == null || enableTrick[i] != true) { continue; }
				if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
				if (hand[i].getSuit() == Card.SUIT_HEART) { return hand[i]; }
			}
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() != Card.SUIT_HEART) {
				if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { continue; }
				return hand[i];
			}
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() != Card.SUIT_HEART) { return hand[i]; }
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { return hand[i]; }
		}
		return null;
	}

	/**
	 * Holding the lead suit and unable to win any trick with the hand, plays the highest legal
	 * card that does not beat the current winner (checkTrickCard at most 0).
	 */
	Card checkFollowLoseHand(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		if (checkAllLose(hand, null) != true) { return null; }
		Card winCard = getTrickWinCard();
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) <= 0) {
				if (result == null || main.engine.compareRank(hand[i], result) > 0) {
					result = hand[i];
				}
			}
		}
		return result;
	}

	/**
	 * When following suit, the spade 12 is played at once if it would not take the trick.
	 */
	Card checkFollowDangerousSpade(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		Card winCard = getTrickWinCard();
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12 && main.engine.checkTrickCard(hand[i], winCard, leadCard) <= 0) {
				return hand[i];
			}
		}
		// Otherwise, with the spade 12 still unseen, no penalty card in the trick and no opponent
		// still to play able to hold spades, it sheds a spade with checkRank 13 or more. That
		// happens only if the spade holding fails checkSafeSpadeLength and the rest of the hand is
		// not all top cards.
		if (existCardInRemaining(Card.SUIT_SPADE, 12) != true) { return null; }
		if (existPenaltyCard(main.engine.layout.getCard()) == true) { return null; }
		if (checkOpponentHaveSuitForTrick(Card.SUIT_SPADE) == true) { return null; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && checkSafeSpadeLength(hand, hand[i]) != true && checkAllWin(hand, hand[i]) != true) {
				if (main.engine.checkRank(hand[i]) >= 13) { return hand[i]; }
			}
		}
		return null;
	}

	/**
	 * Applies only if no legal card loses to the winner (checkTrickCard never below 0). It keeps
	 * the highest card other than the spade 12 and spades rejected by checkSafeCardAgainstSpade.
	 * That card is returned if every such card is top of its suit, or if no opponent still to play
	 * can hold the lead suit; it may be null when all legal cards were filtered.
	 */
	Card checkFollowAllWin(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		Card maxTrickCard = null;
		boolean allWin = true;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) < 0) { return null; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			if (maxTrickCard == null || main.engine.compareRank(maxTrickCard, hand[i]) < 0) { maxTrickCard = hand[i]; }
			if (checkMaxRankFromRemaining(hand[i]) != true) {
				allWin = false;
			}
		}
		if (allWin == true) { return maxTrickCard; }
		if (checkOpponentHaveSuitForTrick(leadCard.getSuit()) == true) { return null; }
		return maxTrickCard;
	}

	/**
	 * Applies only when every legal, non-reserved card is in the winning card's suit and none
	 * beats it; then plays the highest of them, since it still loses. Any off-suit or winning card
	 * aborts the rule.
	 */
	Card checkFollowAllLose(Card[] hand, boolean[] enableTrick) {
		boolean[] enableCard = new boolean[enableTrick.length];
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		int enableCount = 0;
		for (int i = 0; i < hand.length; i++) {
			enableCard[i] = false;
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() != winCard.getSuit()) { return null; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) { return null; }
			enableCard[i] = true;
			enableCount++;
		}
		if (enableCount > 0) { return getMaxCard(hand, enableCard); }
		return null;
	}

	/**
	 * Holding the lead suit, picks the lowest card whose removal leaves a hand that can win
	 * nothing while not all top cards. If that card would take the trick, it also needs a
	 * pointless trick, a non-penalty card, spade safety, and either every opponent still to play
	 * holding the suit or checkSafePlayer. The result then passes through checkLastPlayerCard.
	 */
	Card checkFollowLastWin(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		Card winCard = getTrickWinCard();
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkAllLose(hand, hand[i]) == true && checkAllWin(hand, hand[i]) != true) {
				if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
					if (checkTrickAllZero() != true) { continue; }
					if (main.engine.checkPenaltyCard(hand[i]) == true) { continue; }
					if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
					if (checkAllOpponentHaveSuitForTrick(hand[i].getSuit()) != true && checkSafePlayer() != true) { continue; }
				}
				if (result == null || main.engine.compareRank(hand[i], result) < 0) {
					result = hand[i];
				}
			}
		}
		return checkLastPlayerCard(hand, enableTrick, result, winCard, leadCard);
	}

	/**
	 * Holding the lead suit, picks the lowest card that is top of its suit and passes the
	 * high-rank and effectiveness checks; when the trick already holds a penalty card, cards that
	 * would take it are skipped.
	 */
	Card checkFollowMaxRank(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		boolean penaltyInTrick = existPenaltyCard(main.engine.layout.getCard());
		Card winCard = getTrickWinCard();
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (penaltyInTrick == true) {
				if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) { continue; }
			}
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkMaxRankFromRemaining(hand[i]) != true) { continue; }
			if (checkSafeHighRankCard1(hand, hand[i]) != true) { continue; }
			if (checkEffectiveCard(hand, hand[i]) != true) { continue; }
			if (result == null || main.engine.compareRank(hand[i], result) < 0) {
				result = hand[i];
			}
		}
		return checkLastPlayerCard(hand, enableTrick, result, winCard, leadCard);
	}

	/**
	 * Chooses by highest positive win count, breaking ties toward the lower card; result is never
	 * null at a tie because the first candidate always raises maxWin above 0. Cards that would
	 * take a trick already holding a penalty card are skipped, and the pick goes through
	 * checkLastPlayerCard.
	 */
	Card checkFollowSafeWin(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		boolean penaltyInTrick = existPenaltyCard(main.engine.layout.getCard());
		Card winCard = getTrickWinCard();
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (penaltyInTrick == true) {
				if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) { continue; }
			}
			if (checkSafeSuit(hand, hand[i].getSuit()) == true) { continue; }
			if (checkSafeHighRankCard2(hand, hand[i]) != true) { continue; }
			if (checkEffectiveCard(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount == 0) { continue; }
			if (winCount > maxWin || (winCount == maxWin && main.engine.compareRank(result, hand[i]) > 0)) {
				result = hand[i];
				maxWin = winCount;
			}
		}
		return checkLastPlayerCard(hand, enableTrick, result, winCard, leadCard);
	}

	/**
	 * Void in the lead suit with the spade 12 still unseen: discards a spade with checkRank 13 or
	 * more, provided it has a positive win count.
	 */
	Card checkFollowSpadeMax(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) > 0) { return null; }
		if (existCardInRemaining(Card.SUIT_SPADE, 12) != true) { return null; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && main.engine.checkRank(hand[i]) >= 13) {
				if (getWinCount(hand, hand[i]) > 0) { return hand[i]; }
			}
		}
		return null;
	}

	/**
	 * Void in the lead suit: discards the spade 12 when it has a positive win count.
	 */
	Card checkFollowPenaltyCard(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) > 0) { return null; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) {
				if (getWinCount(hand, hand[i]) > 0) { return hand[i]; }
			}
		}
		return null;
	}

	/**
	 * Void in the lead suit and holding the spade 12: discards a singleton of a suit with at least
	 * COUNT_VOID_FOLLOW unseen cards, skipping cards whose removal leaves only top cards, and
	 * prefers the highest win count; the first candidate is taken even at zero.
	 */
	Card checkFollowVoidWithSpade12(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) > 0) { return null; }
		if (existSuitAndRank(hand, Card.SUIT_SPADE, 12) != true) { return null; }
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (getSuitCount(hand, hand[i].getSuit()) > 1) { continue; }
			int suitCount = getSuitCountFromRemaining(hand[i].getSuit());
			if (suitCount < COUNT_VOID_FOLLOW) { continue; }
			if (checkAllWin(hand, hand[i]) == true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (result == null || winCount > maxWin) {
				result = hand[i];
				maxWin = winCount;
			}
		}
		return result;
	}

	/**
	 * Void in the lead suit: among suits passing checkAllMaxRankSuit with at least
	 * COUNT_SAFE_HIGH_RANK_REMAINING unseen cards, discards the card with the highest positive win
	 * count. A tie goes to a heart (a later heart replaces an earlier one), otherwise to the lower
	 * getLoseCount.
	 */
	Card checkFollowCardMaxAll(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) > 0) { return null; }
		Card result = null;
		int maxWin = 0;
		int minLose = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkAllMaxRankSuit(hand, hand[i].getSuit()) != true) { continue; }
			int suitCount = getSuitCountFromRemaining(hand[i].getSuit());
			if (suitCount < COUNT_SAFE_HIGH_RANK_REMAINING) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount == 0) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			boolean safeCard = false;
			if (winCount > maxWin) {
				safeCard = true;
			} else if (winCount == maxWin && hand[i].getSuit() == Card.SUIT_HEART) {
				safeCard = true;
			} else if (winCount == maxWin && loseCount < minLose) {
				safeCard = true;
			}
			if (safeCard == true) {
				result = hand[i];
				maxWin = winCount;
				minLose = loseCount;
			}
		}
		return result;
	}

	/**
	 * Void in the lead suit: discards a singleton with positive win count that is not the lowest
	 * of its suit, beats at least half the unseen cards of its suit, and whose removal does not
	 * leave only top cards.
	 */
	Card checkFollowVoid(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) > 0) { return null; }
		Card result = null;
		int maxWin = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (getSuitCount(hand, hand[i].getSuit()) > 1) { continue; }
			int suitCount = getSuitCountFromRemaining(hand[i].getSuit());
			if (suitCount < COUNT_VOID_FOLLOW) { continue; }
			if (checkAllWin(hand, hand[i]) == true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount == 0) { continue; }
			if (checkMinRank(hand[i]) == true) { continue; }
			if (winCount < (suitCount / 2)) { continue; }
			if (result == null || winCount > maxWin) {
				result = hand[i];
				maxWin = winCount;
			}
		}
		return result;
	}

	/**
	 * Void in the lead suit; three passes. The first picks the highest getWinCount, the second the
	 * highest raw getWinCountFromRemaining, both with heart-then-lower-lose tie breaks. The last
	 * picks the lowest getLoseCount in a suit with unseen cards. maxWin and minLose carry forward
	 * but are still 0 whenever an earlier pass found nothing.
	 */
	Card checkFollowDangerousCard(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) > 0) { return null; }
		Card result = null;
		Card maxWinCard = null;
		int maxWin = 0;
		int minLose = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			int winCount = getWinCount(hand, hand[i]);
			if (winCount == 0) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			boolean highSafeCard = false;
			if (winCount > maxWin) {
				highSafeCard = true;
			} else if (winCount == maxWin && hand[i].getSuit() == Card.SUIT_HEART) {
				highSafeCard = true;
			} else if (winCount == maxWin && loseCount < minLose) {
				highSafeCard = true;
			}
			if (highSafeCard == true) {
				maxWinCard = hand[i];
				maxWin = winCount;
				minLose = loseCount;
			}
		}
		if (maxWinCard != null) { return maxWinCard; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			int winCount = getWinCountFromRemaining(hand[i]);
			if (winCount == 0) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			boolean highSafeCard = false;
			if (winCount > maxWin) {
				highSafeCard = true;
			} else if (winCount == maxWin && hand[i].getSuit() == Card.SUIT_HEART) {
				highSafeCard = true;
			} else if (winCount == maxWin && loseCount < minLose) {
				highSafeCard = true;
			}
			if (highSafeCard == true) {
				maxWinCard = hand[i];
				maxWin = winCount;
				minLose = loseCount;
			}
		}
		if (maxWinCard != null) { return maxWinCard; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) { continue; }
			int loseCount = getLoseCount(hand, hand[i]);
			if (result == null || loseCount < minLose) {
				minLose = loseCount;
				result = hand[i];
			}
		}
		return result;
	}

	/**
	 * Holding the lead suit, plays the highest card that still loses to the current winner, first
	 * among cards passing the spade-length check and then among all legal cards.
	 */
	Card checkFollowLose(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		Card result = null;
		Card winCard = getTrickWinCard();
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) < 0) {
				if (result == null || main.engine.compareRank(result, hand[i]) < 0) {
					result = hand[i];
				}
			}
		}
		if (result != null) { return result; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) < 0) {
				if (result == null || main.engine.compareRank(result, hand[i]) < 0) {
					result = hand[i];
				}
			}
		}
		return result;
	}

	/**
	 * Holding the lead suit, plays the lowest card that beats the current winner, trying strict
	 * filters first (spade length, spade safety, effectiveness), then only spade safety, then
	 * none; each pass's choice goes through checkLastPlayerCard.
	 */
	Card checkFollowWin(Card[] hand, boolean[] enableTrick) {
		Card leadCard = main.engine.getLeadCard();
		if (getSuitCount(hand, leadCard.getSuit()) == 0) { return null; }
		Card result = null;
		Card winCard = getTrickWinCard();
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (checkSafeSpadeLength(hand, hand[i]) != true) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			if (checkEffectiveCard(hand, hand[i]) != true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
				if (result == null || main.engine.compareRank(result, hand[i]) > 0) {
					result = hand[i];
				}
			}
		}
		if (result != null) { return checkLastPlayerCard(hand, enableTrick, result, winCard, leadCard); }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkSafeCardAgainstSpade(hand[i]) != true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
				if (result == null || main.engine.compareRank(result, hand[i]) > 0) {
					result = hand[i];
				}
			}
		}
		if (result != null) { return checkLastPlayerCard(hand, enableTrick, result, winCard, leadCard); }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
				if (result == null || main.engine.compareRank(result, hand[i]) > 0) {
					result = hand[i];
				}
			}
		}
		return checkLastPlayerCard(hand, enableTrick, result, winCard, leadCard);
	}

	/**
	 * If no opponent still to play can hold the chosen card's suit, the outcome of the trick is
	 * already fixed for that suit. A losing card is kept; a winning card is swapped for the
	 * highest legal card other than the spade 12, since the trick is taken anyway. In every other
	 * case the card is returned unchanged; null in gives null out.
	 */
	Card checkLastPlayerCard(Card[] hand, boolean[] enableTrick, Card resultCard, Card winCard, Card leadCard) {
		if (resultCard == null) { return null; }
		if (checkOpponentHaveSuitForTrick(resultCard.getSuit()) != true) {
			if (main.engine.checkTrickCard(resultCard, winCard, leadCard) < 0) { return resultCard; }
			Card card = getMaxCardExceptSpade12(hand, enableTrick);
			if (card != null) { return card; }
		}
		return resultCard;
	}

	/**
	 * Counts cards of one suit currently on the table.
	 */
	int getCardCount(int suit) {
		Card[] layout = main.engine.layout.getCard();
		int count = 0;
		for (int i = 0; i < layout.length; i++) {
			if (layout[i] == null) { continue; }
			if (layout[i].getSuit() == suit) { count++; }
		}
		return count;
	}

	/**
	 * Low spades are those with checkRank below 12.
	 */
	int getLowSpadeCount(Card[] hand) {
		int count = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && main.engine.checkRank(hand[i]) < 12) { count++; }
		}
		return count;
	}

	/**
	 * Sorts a copy of the hand by ascending checkRank, with null slots pushed to the end as rank
	 * 100. It then returns the lowest min(held, unseen) cards of the suit. E.g. holding 5 clubs
	 * with 3 clubs unseen returns the 3 lowest clubs; with none unseen the array is empty.
	 */
	Card[] getEffectiveHand(Card[] hand, int suit) {
		Card[] sortHand = new Card[hand.length];
		for (int i = 0; i < sortHand.length; i++) {
			sortHand[i] = hand[i];
		}
		for (int i = 1; i < sortHand.length; i++) {
			for (int j = i; j > 0; j--) {
				int rank1 = sortHand[j - 1] != null ? main.engine.checkRank(sortHand[j - 1]) : 100;
				int rank2 = sortHand[j] != null ? main.engine.checkRank(sortHand[j]) : 100;
				if (rank1 > rank2) {
					Card tempCard = sortHand[j];
					sortHand[j] = sortHand[j - 1];
					sortHand[j - 1] = tempCard;
				}
			}
		}
		int suitCount = getSuitCount(hand, suit);
		int maxRemaining = getSuitCountFromRemaining(suit);
		if (maxRemaining < suitCount) { suitCount = maxRemaining; }
		Card[] result = new Card[suitCount];
		int index = 0;
		for (int i = 0; i < sortHand.length; i++) {
			if (index >= result.length) { break; }
			if (sortHand[i] == null) { continue; }
			if (suit == sortHand[i].getSuit()) {
				result[index] = sortHand[i];
				index++;
			}
		}
		return result;
	}

	/**
	 * A card counts as effective when no opponent still to play can hold its suit, or when it is
	 * among the lowest cards of the suit returned by getEffectiveHand, matched by suit and
	 * getRank.
	 */
	boolean checkEffectiveCard(Card[] hand, Card card) {
		if (checkEffectiveSuit(card.getSuit()) == true) {
			return true;
		} else {
			Card[] effectiveHand = getEffectiveHand(hand, card.getSuit());
			if (existSuitAndRank(effectiveHand, card.getSuit(), card.getRank()) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False as soon as any opponent whose table slot is still empty may hold the suit; true when
	 * every opponent has played or is known void.
	 */
	boolean checkEffectiveSuit(int suit) {
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (i == direction) { continue; }
			if (layout[i] == null && checkSuit[i][suit - 1] == true) { return false; }
		}
		return true;
	}

	/**
	 * True only if the suit has unseen cards, the hand holds at most two of it, and each held card
	 * beats at least half the unseen cards after pairing. E.g. 6 unseen needs a win count of 3 per
	 * card.
	 */
	boolean checkAllMaxRankSuit(Card[] hand, int suit) {
		int remainingCount = getSuitCountFromRemaining(suit);
		if (remainingCount == 0) { return false; }
		if (getSuitCount(hand, suit) > 2) { return false; }
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (suit == hand[i].getSuit()) {
				if (getWinCount(hand, hand[i]) < remainingCount / 2) { return false; }
			}
		}
		return true;
	}

	boolean containsPenaltyCard(Card[] hand) {
		boolean existPenaltyCard = false;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (main.engine.checkPenaltyCard(hand[i])) { existPenaltyCard = true; }
		}
		return existPenaltyCard;
	}

	/**
	 * Removes checkCard (by key) from a copy of the hand and requires, for each suit still
	 * present, that the number of top-of-suit cards be at least the number of unseen cards. E.g. 2
	 * unseen clubs with 3 held clubs above both passes. Suits with nothing unseen are ignored.
	 */
	boolean checkAllWinShootingMoon(Card[] hand, Card checkCard) {
		Card[] exceptHand = new Card[hand.length];
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] != null && (checkCard == null || hand[i].getKey() != checkCard.getKey())) {
				exceptHand[i] = hand[i];
			} else {
				exceptHand[i] = null;
			}
		}
		for (int i = 0; i < exceptHand.length; i++) {
			if (exceptHand[i] == null) { continue; }
			int suit = hand[i].getSuit();
			int remainingCount = getSuitCountFromRemaining(suit);
			if (remainingCount == 0) { continue; }
			int winCount = getMaxRankCount(exceptHand, suit);
			if (winCount - remainingCount < 0) { return false; }
		}
		return true;
	}

	/**
	 * True when every card other than checkCard is top of its suit or belongs to an exhausted
	 * suit; null checkCard tests the whole hand.
	 */
	boolean checkAllWin(Card[] hand, Card checkCard) {
		Card[] exceptHand = new Card[hand.length];
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] != null && (checkCard == null || hand[i].getKey() != checkCard.getKey())) {
				exceptHand[i] = hand[i];
			} else {
				exceptHand[i] = null;
			}
		}
		for (int i = 0; i < exceptHand.length; i++) {
			if (exceptHand[i] == null) { continue; }
			if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) { continue; }
			if (checkMaxRankFromRemaining(hand[i]) != true) { return false; }
		}
		return true;
	}

	/**
	 * True when no card other than checkCard has a positive getWinCount, computed against the
	 * reduced hand; cards of exhausted suits are ignored.
	 */
	boolean checkAllLose(Card[] hand, Card checkCard) {
		Card[] exceptHand = new Card[hand.length];
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] != null && (checkCard == null || hand[i].getKey() != checkCard.getKey())) {
				exceptHand[i] = hand[i];
			} else {
				exceptHand[i] = null;
			}
		}
		for (int i = 0; i < exceptHand.length; i++) {
			if (exceptHand[i] == null) { continue; }
			if (getSuitCountFromRemaining(exceptHand[i].getSuit()) == 0) { continue; }
			if (getWinCount(exceptHand, exceptHand[i]) > 0) { return false; }
		}
		return true;
	}

	/**
	 * Rejects hearts, spades unsafe against the spade 12, and suits with fewer than
	 * COUNT_LITTLE_SAFE_HIGH_RANK_REMAINING unseen cards. For every opponent known void in this
	 * suit, that opponent must also be out of the suit stored at checkSuit column 1, whatever its
	 * position in the trick.
	 */
	boolean checkLittleSafeHighRankCard(Card card) {
		if (card.getSuit() == Card.SUIT_HEART) { return false; }
		if (checkSafeCardAgainstSpade(card) != true) return false;
		int suit = card.getSuit();
		if (getSuitCountFromRemaining(suit) < COUNT_LITTLE_SAFE_HIGH_RANK_REMAINING) { return false; }
		for (int i = 0; i < checkSuit.length; i++) {
			if (i == direction) { continue; }
			if (checkSuit[i][suit - 1] != true) {
				if (checkSuit[i][1] == true) { return false; }
			}
		}
		return true;
	}

	/**
	 * Beyond the shared non-heart, spade-safety and COUNT_SAFE_HIGH_RANK_REMAINING tests, the hand
	 * must not become all top cards without this card. It must also hold escape cards in at least
	 * COUNT_SAFE_HIGH_RANK_MIN_SUIT different suits. An escape card is one that is lowest of its
	 * suit or has at least COUNT_SAFE_REMAINING_LOSE unseen higher cards, in a suit with at least
	 * COUNT_SAFE_REMAINING_MIN_RANK unseen.
	 */
	boolean checkSafeHighRankCard1(Card[] hand, Card card) {
		int suit = card.getSuit();
		if (suit == Card.SUIT_HEART) { return false; }
		if (checkSafeCardAgainstSpade(card) != true) return false;
		int suitCount = getSuitCountFromRemaining(suit);
		if (suitCount < COUNT_SAFE_HIGH_RANK_REMAINING) { return false; }
		// Passes when every opponent still to play may hold the suit, or when checkSafePlayer
		// finds none of them able to take dangerous cards.
		if (checkAllOpponentHaveSuitForTrick(suit) != true && checkSafePlayer() != true) { return false; }
		if (checkAllWin(hand, card) == true) { return false; }
		boolean[] safeSuit = new boolean[4];
		for (int i = 0; i < safeSuit.length; i++) {
			safeSuit[i] = false;
		}
		int safeSuitCount = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (checkMinRank(hand[i]) == true || getLoseCountFromRemaining(hand[i]) >= COUNT_SAFE_REMAINING_LOSE) {
				int heldSuit = hand[i].getSuit();
				if (safeSuit[heldSuit - 1] != true && getSuitCountFromRemaining(heldSuit) >= COUNT_SAFE_REMAINING_MIN_RANK) {
					safeSuit[heldSuit - 1] = true;
					safeSuitCount++;
				}
			}
		}
		if (safeSuitCount >= COUNT_SAFE_HIGH_RANK_MIN_SUIT) { return true; }
		return false;
	}

	/**
	 * Same gate as checkSafeHighRankCard1, but instead of counting escape suits it requires the
	 * card to beat at least half the unseen cards of its suit; with 8 unseen the win count must
	 * reach 4.
	 */
	boolean checkSafeHighRankCard2(Card[] hand, Card card) {
		int suit = card.getSuit();
		if (suit == Card.SUIT_HEART) { return false; }
		if (checkSafeCardAgainstSpade(card) != true) return false;
		int suitCount = getSuitCountFromRemaining(suit);
		if (suitCount < COUNT_SAFE_HIGH_RANK_REMAINING) { return false; }
		if (checkAllOpponentHaveSuitForTrick(suit) != true && checkSafePlayer() != true) { return false; }
		if (checkAllWin(hand, card) == true) { return false; }
		int winCount = getWinCount(hand, card);
		if (winCount < (suitCount / 2)) { return false; }
		return true;
	}

	/**
	 * Safe means the hand holds at least COUNT_SAFE_SUIT_MIN_RANK lowest cards in the suit, or at
	 * least as many as there are unseen cards. An exhausted suit gives 0 >= 0 and is therefore
	 * always safe, which makes the lead rules that skip safe suits also skip exhausted ones.
	 */
	boolean checkSafeSuit(Card[] hand, int suit) {
		int safeCount = getMinRankCount(hand, suit, null);
		if (safeCount >= COUNT_SAFE_SUIT_MIN_RANK) { return true; }
		int remainingCount = getSuitCountFromRemaining(suit);
		if (safeCount >= remainingCount) { return true; }
		return false;
	}

	/**
	 * Non-spades always pass. Spades pass if the suit is safe or low spades cover half the unseen
	 * spades (8 unseen needs 4). Otherwise, with the spade 12 unseen, holding spade rank 1 or 13
	 * fails; with it not unseen, holding the spade 12 fails.
	 */
	boolean checkSafeSpadeLength(Card[] hand, Card card) {
		if (card.getSuit() != Card.SUIT_SPADE) { return true; }
		if (checkSafeSuit(hand, Card.SUIT_SPADE) == true) { return true; }
		int suitCount = getSuitCountFromRemaining(Card.SUIT_SPADE);
		int lowSpade = getLowSpadeCount(hand);
		if (suitCount / 2 <= lowSpade) { return true; }
		if (existCardInRemaining(Card.SUIT_SPADE, 12) == true) {
			if (existSuitAndRank(hand, Card.SUIT_SPADE, 1) == true || existSuitAndRank(hand, Card.SUIT_SPADE, 13) == true) { return false; }
		} else {
			if (existSuitAndRank(hand, Card.SUIT_SPADE, 12) == true) { return false; }
		}
		return true;
	}

	/**
	 * While the spade 12 is unseen, a spade of checkRank 13 or more is unsafe if an opponent still
	 * to play may hold spades. Once it is not unseen, only the spade 12 itself is unsafe.
	 */
	boolean checkSafeCardAgainstSpade(Card card) {
		if (existCardInRemaining(Card.SUIT_SPADE, 12) == true) {
			if (checkOpponentHaveSuitForTrick(Card.SUIT_SPADE) && card.getSuit() == Card.SUIT_SPADE && main.engine.checkRank(card) >= 13) { return false; }
		} else {
			if (card.getSuit() == Card.SUIT_SPADE && card.getRank() == 12) { return false; }
		}
		return true;
	}

	/**
	 * Checks every seat including this one.
	 */
	boolean checkAllPlayerHaveSuit(int suit) {
		for (int i = 0; i < checkSuit.length; i++) {
			if (checkSuit[i][suit - 1] != true) { return false; }
		}
		return true;
	}

	/**
	 * Indexes checkSuit by position in the player list and compares that position with direction,
	 * so the list order must match seat numbers.
	 */
	int checkCountOpponentHaveSuit(int suit) {
		int[] players = main.engine.getAllPlayerList();
		int count = 0;
		for (int i = 0; i < players.length; i++) {
			if (i == direction) { continue; }
			if (checkSuit[i][suit - 1]) { count++; }
		}
		return count;
	}

	/**
	 * Only opponents whose table slot is empty are considered; seats that already played do not
	 * affect the result.
	 */
	boolean checkAllOpponentHaveSuitForTrick(int suit) {
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (i == direction) { continue; }
			if (layout[i] == null && checkSuit[i][suit - 1] != true) { return false; }
		}
		return true;
	}

	/**
	 * True if at least one opponent still to play may hold the suit.
	 */
	boolean checkOpponentHaveSuitForTrick(int suit) {
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (i == direction) { continue; }
			if (layout[i] == null && checkSuit[i][suit - 1]) { return true; }
		}
		return false;
	}

	/**
	 * False if any opponent still to play may hold the suit at checkSuit column 1, or, while the
	 * spade 12 is unseen, the suit at column 0.
	 */
	boolean checkSafePlayer() {
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (i == direction) { continue; }
			if (layout[i] == null) {
				if (checkSuit[i][1] == true) { return false; }
				if (existCardInRemaining(Card.SUIT_SPADE, 12) == true && checkSuit[i][0] == true) { return false; }
			}
		}
		return true;
	}

	/**
	 * Like checkSafePlayer but only looks at checkSuit column 1.
	 */
	boolean checkSafePlayerHeart() {
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (i == direction) { continue; }
			if (layout[i] == null && checkSuit[i][1] == true) { return false; }
		}
		return true;
	}

	/**
	 * Returns false for exhausted suits; since checkMinRankFromRemaining does the same, the result
	 * matches calling it directly.
	 */
	boolean checkMinRank(Card card) {
		if (getSuitCountFromRemaining(card.getSuit()) == 0) { return false; }
		return checkMinRankFromRemaining(card);
	}

	/**
	 * Estimates how many unseen lower cards this card can beat. First, unseen lower cards minus
	 * the hand's other lowest cards must stay positive, else 0. Each own card below this one then
	 * cancels the highest unseen card above it, and the unseen cards left below are counted. E.g.
	 * card at index 8, unseen at 2, 5 and 11, own card at 1: index 11 is cancelled and the result
	 * is 2.
	 */
	int getWinCount(Card[] hand, Card card) {
		int winCount = getWinCountFromRemaining(card);
		winCount -= getMinRankCount(hand, card.getSuit(), card);
		if (winCount <= 0) { return 0; }
		boolean[] checkDead = checkSuitCard(checkRemaining, card.getSuit());
		boolean[] checkHand = checkSuitCard(hand, card.getSuit());
		// Own cards are removed from the unseen map, which matters only while checkRemaining still
		// contains the hand.
		for (int i = 0; i < checkHand.length; i++) {
			if (checkHand[i] == true) { checkDead[i] = false; }
		}
		// Index is checkRank minus 2, so checkRank must lie between 2 and 14 for the 13-slot
		// arrays.
		int rank = main.engine.checkRank(card) - 2;
		for (int i = 0; i < checkHand.length; i++) {
			if (i == rank) { break; }
			if (checkHand[i] == true) {
				for (int j = checkDead.length - 1; j > i; j--) {
					if (checkDead[j] == true) {
						checkDead[j] = false;
						break;
					}
				}
			}
		}
		winCount = 0;
		for (int i = 0; i < rank; i++) {
			if (checkDead[i] == true) { winCount++; }
		}
		return winCount;
	}

	/**
	 * Uses the same pairing as getWinCount and then counts the unseen cards left above this card.
	 * E.g. card at index 4, unseen at 6, 9 and 12, own card at 1: index 12 is cancelled and the
	 * result is 2.
	 */
	int getLoseCount(Card[] hand, Card card) {
		int loseCount = 0;
		boolean[] checkDead = checkSuitCard(checkRemaining, card.getSuit());
		boolean[] checkHand = checkSuitCard(hand, card.getSuit());
		for (int i = 0; i < checkHand.length; i++) {
			if (checkHand[i] == true) { checkDead[i] = false; }
		}
		int rank = main.engine.checkRank(card) - 2;
		for (int i = 0; i < checkHand.length; i++) {
			if (i == rank) { break; }
			if (checkHand[i] == true) {
				for (int j = checkDead.length - 1; j > i; j--) {
					if (checkDead[j] == true) {
						checkDead[j] = false;
						break;
					}
				}
			}
		}
		for (int i = checkDead.length - 1; i > rank; i--) {
			if (checkDead[i] == true) { loseCount++; }
		}
		return loseCount;
	}

	/**
	 * 13-slot presence map of a suit indexed by checkRank minus 2; a checkRank outside 2 to 14
	 * throws an index exception.
	 */
	boolean[] checkSuitCard(Card[] hand, int suit) {
		boolean[] check = new boolean[13];
		for (int i = 0; i < check.length; i++) {
			check[i] = false;
		}
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (suit == hand[i].getSuit()) {
				check[main.engine.checkRank(hand[i]) - 2] = true;
			}
		}
		return check;
	}

	/**
	 * Counts held cards of the suit that have no lower unseen card, skipping checkCard by key;
	 * exhausted suits count 0.
	 */
	int getMinRankCount(Card[] hand, int suit, Card checkCard) {
		int count = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || (checkCard != null && hand[i].getKey() == checkCard.getKey())) { continue; }
			if (hand[i].getSuit() == suit) {
				if (checkMinRank(hand[i]) == true) { count++; }
			}
		}
		return count;
	}

	/**
	 * Counts held cards of the suit that no unseen card outranks; exhausted suits count 0.
	 */
	int getMaxRankCount(Card[] hand, int suit) {
		int count = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (hand[i].getSuit() == suit) {
				if (checkMaxRankFromRemaining(hand[i]) == true) { count++; }
			}
		}
		return count;
	}

	int getSuitCount(Card[] hand, int suit) {
		int count = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (hand[i].getSuit() == suit) { count++; }
		}
		return count;
	}

	/**
	 * Matches on getRank, not checkRank; returns the first match or null.
	 */
	Card getCardBySuitAndRank(Card[] hand, int suit, int rank) {
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (hand[i].getSuit() == suit && hand[i].getRank() == rank) {
				return hand[i];
			}
		}
		return null;
	}

	boolean existSuitAndRank(Card[] hand, int suit, int rank) {
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) { continue; }
			if (hand[i].getSuit() == suit && hand[i].getRank() == rank) {
				return true;
			}
		}
		return false;
	}

	boolean existPenaltyCard(Card[] hand) {
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) continue;
			if (main.engine.checkPenaltyCard(hand[i])) { return true; }
		}
		return false;
	}

	/**
	 * The winning card cannot be overtaken if it is top of its unseen suit or no opponent still to
	 * play may hold its suit.
	 */
	boolean checkAbsoluteWinCard(Card winCard) {
		if (checkMaxRankFromRemaining(winCard) == true) { return true; }
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (i == direction) { continue; }
			if (layout[i] == null && checkSuit[i][winCard.getSuit() - 1]) { return false; }
		}
		return true;
	}

	boolean existShootingMoonPlayer() {
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < players.length; i++) {
			if (checkShootingMoonPlayer(players[i])) { return true; }
		}
		return false;
	}

	/**
	 * A player is the sole scorer when their trick score is positive and every other player's is
	 * 0.
	 */
	boolean checkShootingMoonPlayer(int player) {
		if (main.engine.getTrickScoreFromWaste(player) == 0) { return false; }
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < players.length; i++) {
			if (player == players[i]) { continue; }
			if (main.engine.getTrickScoreFromWaste(players[i]) > 0) { return false; }
		}
		return true;
	}

	boolean checkTrickAllZero() {
		Card[] layout = main.engine.layout.getCard();
		for (int i = 0; i < layout.length; i++) {
			if (layout[i] == null) { continue; }
			if (main.engine.getCardPoint(layout[i]) > 0) { return false; }
		}
		return true;
	}

	boolean checkScoreAllZero() {
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < players.length; i++) {
			if (main.engine.getTrickScoreFromWaste(players[i]) > 0) { return false; }
		}
		return true;
	}

	/**
	 * True when the player's total plus trick score is at most DIFF_TOP_SCORE above every other
	 * player's. With scores 20, 30, 40, 50 only the player on 20 passes; the player on 30 fails
	 * because 25 exceeds 20.
	 */
	boolean checkTopPlayer(int player) {
		int playerScore = main.engine.getTotalScore(player) + main.engine.getTrickScoreFromWaste(player);
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < players.length; i++) {
			if (player == players[i]) { continue; }
			int otherScore = main.engine.getTotalScore(players[i]) + main.engine.getTrickScoreFromWaste(players[i]);
			if ((playerScore - DIFF_TOP_SCORE) > otherScore) { return false; }
		}
		return true;
	}

	/**
	 * Maps the winning card back to its seat by key; the layout index is looked up in
	 * getAllPlayerList. Returns -1 if the card is not on the table.
	 */
	int getTrickWinPlayer() {
		Card[] layout = main.engine.layout.getCard();
		Card winCard = getTrickWinCard();
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < layout.length; i++) {
			if (layout[i] == null) { continue; }
			if (layout[i].getKey() == winCard.getKey()) { return players[i]; }
		}
		return -1;
	}

	/**
	 * Starts from the lead card and only compares cards of the current winner's suit, so off-suit
	 * discards never become the winner.
	 */
	Card getTrickWinCard() {
		Card leadCard = main.engine.getLeadCard();
		Card[] layoutCard = main.engine.layout.getCard();
		Card maxCard = leadCard;
		for (int i = 0; i < layoutCard.length; i++) {
			if (layoutCard[i] == null) { continue; }
			if (maxCard.getSuit() == layoutCard[i].getSuit()) {
				if (main.engine.checkTrickCard(maxCard, layoutCard[i], leadCard) < 0) {
					maxCard = layoutCard[i];
				}
			}
		}
		return maxCard;
	}

	/**
	 * Null hand slots keep their false default; the return value is the number of legal cards,
	 * which getTrickCard uses to detect a forced play.
	 */
	int setEnableTrickCard(Card[] hand, boolean[] enableTrick) {
		int count = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) continue;
			if (main.engine.enableCardTrick(i) != 1) {
				enableTrick[i] = false;
			} else {
				enableTrick[i] = true;
				count++;
			}
		}
		return count;
	}

	/**
	 * Highest legal card by checkRank, excluding omnibus-reserved diamonds and the spade 12; ties
	 * keep the earlier card, null if none qualify.
	 */
	Card getMaxCardExceptSpade12(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { continue; }
			if (result == null || compareCardRank(result, hand[i]) < 0) {
				result = hand[i];
			}
		}
		return result;
	}

	/**
	 * Lowest legal card by checkRank with the same exclusions as getMaxCardExceptSpade12.
	 */
	Card getMinCardExceptSpade12(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (checkOmnibusImportantCard(hand, hand[i]) == true) { continue; }
			if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) { continue; }
			if (result == null || compareCardRank(result, hand[i]) > 0) {
				result = hand[i];
			}
		}
		return result;
	}

	/**
	 * Highest legal card by checkRank across all suits, no exclusions.
	 */
	Card getMaxCard(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (result == null || compareCardRank(result, hand[i]) < 0) {
				result = hand[i];
			}
		}
		return result;
	}

	Card getMinCard(Card[] hand, boolean[] enableTrick) {
		Card result = null;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || enableTrick[i] != true) { continue; }
			if (result == null || compareCardRank(result, hand[i]) > 0) {
				result = hand[i];
			}
		}
		return result;
	}

	/**
	 * Compares by the engine's checkRank only, so cards of different suits with equal rank compare
	 * as 0.
	 */
	int compareCardRank(Card card1, Card card2) {
		int rank1 = main.engine.checkRank(card1);
		int rank2 = main.engine.checkRank(card2);
		if (rank1 > rank2) { return 1; }
		if (rank1 < rank2) { return -1; }
		return 0;
	}

	/**
	 * Called with a complete trick on the table: strikes its cards off and, for each non-leader
	 * whose card differs from the lead suit, marks that seat void in the lead suit. Every layout
	 * slot must be filled, since each is dereferenced.
	 */
	@Override
	public void memoryTrick() {
		Card[] layout = main.engine.layout.getCard();
		discardCardListFromRemaining(layout);
		int leadPlayer = main.engine.getLeadPlayer();
		Card leadCard = main.engine.getLeadCard();
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < players.length; i++) {
			if (leadPlayer != players[i]) {
				if (leadCard.getSuit() != layout[i].getSuit()) {
					checkSuit[i][leadCard.getSuit() - 1] = false;
				}
			}
		}
	}

	void initRemaining() {
		main.engine.initCardList(checkRemaining);
	}

	/**
	 * Null entries are skipped so partly filled layouts can be passed.
	 */
	void discardCardListFromRemaining(Card[] cardList) {
		for (int i = 0; i < cardList.length; i++) {
			if (cardList[i] == null) { continue; }
			discardCardFromRemaining(cardList[i]);
		}
	}

	/**
	 * Matches key, suit and rank together and clears only the first match, then refreshes the void
	 * flags; a card already struck is a no-op apart from the refresh.
	 */
	void discardCardFromRemaining(Card card) {
		if (card == null) { return; }
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (card.getKey() == checkRemaining[i].getKey() && card.getSuit() == checkRemaining[i].getSuit() && card.getRank() == checkRemaining[i].getRank()) {
				checkRemaining[i] = null;
				break;
			}
		}
		checkSuitFromRemaining();
	}

	/**
	 * Assumes suit values run contiguously from SUIT_SPADE to SUIT_CLUB starting at 1; a suit with
	 * nothing unseen is marked absent for every seat, including this one.
	 */
	void checkSuitFromRemaining() {
		for (int i = Card.SUIT_SPADE; i <= Card.SUIT_CLUB; i++) {
			if (getSuitCountFromRemaining(i) == 0) {
				for (int j = 0; j < checkSuit.length; j++) {
					checkSuit[j][i - 1] = false;
				}
			}
		}
	}

	boolean existCardInRemaining(int suit, int rank) {
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (checkRemaining[i].getSuit() == suit && checkRemaining[i].getRank() == rank) { return true; }
		}
		return false;
	}

	int getSuitCountFromRemaining(int suit) {
		int count = 0;
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (checkRemaining[i].getSuit() == suit) { count++; }
		}
		return count;
	}

	/**
	 * Equal rank does not fail the test, so a card still listed in checkRemaining counts as lowest
	 * of itself.
	 */
	boolean checkMinRankFromRemaining(Card card) {
		if (getSuitCountFromRemaining(card.getSuit()) == 0) { return false; }
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (checkRemaining[i].getSuit() == card.getSuit()) {
				if (compareCardRank(checkRemaining[i], card) < 0) { return false; }
			}
		}
		return true;
	}

	/**
	 * Mirror of checkMinRankFromRemaining: false only if an unseen card of the suit outranks the
	 * card, or the suit is exhausted.
	 */
	boolean checkMaxRankFromRemaining(Card card) {
		if (getSuitCountFromRemaining(card.getSuit()) == 0) { return false; }
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (checkRemaining[i].getSuit() == card.getSuit()) {
				if (compareCardRank(checkRemaining[i], card) > 0) { return false; }
			}
		}
		return true;
	}

	/**
	 * Raw count of unseen same-suit cards ranked below the card, without the hand adjustments of
	 * getWinCount.
	 */
	int getWinCountFromRemaining(Card card) {
		int count = 0;
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (checkRemaining[i].getSuit() == card.getSuit()) {
				if (compareCardRank(checkRemaining[i], card) < 0) { count++; }
			}
		}
		return count;
	}

	int getLoseCountFromRemaining(Card card) {
		int count = 0;
		for (int i = 0; i < checkRemaining.length; i++) {
			if (checkRemaining[i] == null) { continue; }
			if (checkRemaining[i].getSuit() == card.getSuit()) {
				if (compareCardRank(checkRemaining[i], card) > 0) { count++; }
			}
		}
		return count;
	}

	/**
	 * Under omnibus, while the diamond rank 11 is unseen the diamonds with checkRank 12 or more
	 * are held back; once it is not unseen, the diamond rank 11 itself is held back. Reserved
	 * cards are skipped by most heuristics.
	 */
	boolean checkOmnibusImportantCard(Card[] hand, Card card) {
		if (main.settings.getNetOmnibus() == false) { return false; }
		if (existCardInRemaining(Card.SUIT_DIAMOND, 11) == true) {
			if (card.getSuit() == Card.SUIT_DIAMOND && main.engine.checkRank(card) >= 12) { return true; }
		} else {
			if (card.getSuit() == Card.SUIT_DIAMOND && card.getRank() == 11) { return true; }
		}
		return false;
	}

	/**
	 * False when this seat's total is 0. True if this seat's total exceeds some opponent's total
	 * plus trick score plus the shooting-moon score.
	 */
	boolean checkPlayerShootingMoonDeduct() {
		int deductScore = main.engine.getTotalScore(direction);
		if (deductScore == 0) { return false; }
		int moonScore = main.engine.getShootingMoonScore();
		int[] players = main.engine.getAllPlayerList();
		for (int i = 0; i < players.length; i++) {
			if (direction == players[i]) { continue; }
			if (deductScore > (main.engine.getTotalScore(players[i]) + main.engine.getTrickScoreFromWaste(players[i]) + moonScore)) { return true; }
		}
		return false;
	}

	/**
	 * Any shooting-moon setting other than the two compared here yields the deduct choice.
	 */
	@Override
	public int checkShootingMoon() {
		if (main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_OR_DEDUCT) {
			// 2 (deduct) when the deduct test passes, otherwise 1 (add); setting 2 gives 1 and
			// setting 3 gives 2.
			return checkPlayerShootingMoonDeduct() ? GameEngine.SHOOTING_CHOICE_DEDUCT : GameEngine.SHOOTING_CHOICE_ADD;
		} else if (main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_ONLY) {
			return GameEngine.SHOOTING_CHOICE_ADD;
		}
		return GameEngine.SHOOTING_CHOICE_DEDUCT;
	}

}
