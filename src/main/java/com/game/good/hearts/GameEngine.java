package com.game.good.hearts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The whole state of a game of Hearts and its rules.
 *
 * Seats are 0..3 = S, W, N, E and play goes clockwise (seat + 1); the player number of a seat,
 * as getTurn() returns it, is seat + 1. A card's key is (suit - 1) * 13 + (rank - 1). The rules are
 * read through the getNet* getters of the settings when they apply; an unset value (0) counts as
 * the default rule.
 *
 * The object is also the drawing lock of the panel, so a loaded game is copied into it with
 * setState rather than replacing it.
 */
public class GameEngine implements Serializable {
	/**
	 * fromBytes reads toBytes output only while the serial form matches; a mismatch fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	static final int PHASE_NONE = 0;
	static final int PHASE_EXCHANGE = 1;
	static final int PHASE_PLAY = 2;
	static final int PHASE_DEAL_END = 3;
	static final int PHASE_GAME_END = 4;

	static final int EXCHANGE_TYPE_NONE = 0;
	static final int EXCHANGE_TYPE_LEFT = 1;
	static final int EXCHANGE_TYPE_RIGHT = 2;
	static final int EXCHANGE_TYPE_ACROSS = 3;

	/**
	 * penalty_card 2 allows hearts and the spade Q on the first trick; 1 (the default) allows them
	 * only when nothing else can be played. GameSettings has no constants for it.
	 */
	static final int PENALTY_CARD_ALLOWED = 2;

	static final int SHOOTING_CHOICE_ADD = 1;
	static final int SHOOTING_CHOICE_DEDUCT = 2;

	static final int SEAT_COUNT = 4;
	static final int HAND_SIZE = 13;
	static final int DECK_SIZE = 52;
	static final int EXCHANGE_COUNT = 3;
	/**
	 * Rank 2 in the key formula: the second key of the club block.
	 */
	static final int KEY_TWO_OF_CLUBS = (Card.SUIT_CLUB - 1) * 13 + (2 - 1);

	static final int POINT_HEART = 1;
	static final int POINT_SPADE_QUEEN = 13;
	static final int POINT_DIAMOND_JACK = -10;

	static final int DEFAULT_END_GAME_POINTS = 100;
	static final int DEFAULT_END_GAME_DEALS = 10;

	/**
	 * Order of the suits in a sorted hand, by suit number: spades, hearts, clubs, diamonds, so the
	 * colours alternate.
	 */
	static final int[] SORT_SUIT_ORDER = { 0, 0, 1, 3, 2 };

	private static final Random random = new Random();

	/**
	 * Not serialised; fromBytes sets it again, since an engine read back has it null.
	 */
	transient Main main;

	/**
	 * The current trick.
	 */
	CardLayout layout;

	/** The 52 cards by key; the hands, trick and piles hold these objects. */
	Card[] deck;
	/** Fixed 13 slots per seat; a played card leaves null. */
	Card[][] hand;
	/** Per hand slot: the card was received in this deal's exchange. */
	boolean[][] received;
	/** Per seat: the three keys to pass, or null while not chosen. */
	int[][] exchangeCards;
	/** Per seat: the cards taken this deal, wasteCount[seat] of them. */
	Card[][] waste;
	/**
	 * wasteCount[seat] is the next free slot of waste[seat]; 52 slots fit a seat that takes every
	 * trick.
	 */
	int[] wasteCount;

	int[] totalScore;
	int[] dealScore;
	ArrayList<int[]> scoreHistory;

	int phase;
	boolean playing;
	/** The first dealer of the previous game, -1 before any game. */
	int prevFirstDealer;
	int firstDealer;
	int dealer;
	int dealCount;
	int exchangeType;
	int turnSeat;
	int leadPlayer;
	int trickCount;
	boolean heartsBroken;
	int revokePlayer;
	int shootingPlayer;
	boolean shootingSun;

	public GameEngine(Main main) {
		this.main = main;
		layout = new CardLayout();
		deck = new Card[DECK_SIZE];
		// Worked: key 25 gives suit 25 / 13 + 1 = 2 and rank 25 % 13 + 1 = 13.
		for (int key = 0; key < DECK_SIZE; key++) {
			Card card = new Card();
			card.setKey(key);
			card.setSuit(key / 13 + 1);
			card.setRank(key % 13 + 1);
			deck[key] = card;
		}
		hand = new Card[SEAT_COUNT][HAND_SIZE];
		received = new boolean[SEAT_COUNT][HAND_SIZE];
		exchangeCards = new int[SEAT_COUNT][];
		waste = new Card[SEAT_COUNT][DECK_SIZE];
		wasteCount = new int[SEAT_COUNT];
		totalScore = new int[SEAT_COUNT];
		dealScore = new int[SEAT_COUNT];
		scoreHistory = new ArrayList<int[]>();
		// With -1 the clockwise default picks (-1 + 1) % 4 = 0, South, for the first game.
		prevFirstDealer = -1;
		phase = PHASE_NONE;
		playing = false;
		// clearDeal needs the layout and every array above already allocated.
		clearDeal();
	}

	/**
	 * A deep copy through serialisation: it shares no array and no card with this engine. Main is
	 * attached to the copy.
	 */
	public GameEngine copy() {
		try {
			return fromBytes(toBytes(), main);
		} catch (IOException | ClassNotFoundException e) {
			// NotSerializableException, an IOException, surfaces here as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The engine serialised: for a copy, or for a network client.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(this);
		// close flushes the stream's buffered data before the bytes are taken.
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * An engine read back from toBytes, with Main attached.
	 */
	public static GameEngine fromBytes(byte[] data, Main main) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		GameEngine engine = (GameEngine) in.readObject();
		in.close();
		// Must be set before any rule is read, since every rule goes through main.settings.
		engine.main = main;
		return engine;
	}

	/**
	 * Turns the table so that seat n becomes seat 0: a network client sees the host's game from its
	 * own seat.
	 */
	public void turnTable(int n) {
		// Cloned because the layout is rewritten in place; the live array would give back slots
		// already overwritten.
		Card[] trick = layout.getCard().clone();
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			layout.setCard(seat, trick[(seat + n) % SEAT_COUNT]);
		}
		// Only the outer arrays are new; the per-seat rows move as they are.
		hand = (Card[][]) turn(hand, n);
		received = (boolean[][]) turn(received, n);
		exchangeCards = (int[][]) turn(exchangeCards, n);
		waste = (Card[][]) turn(waste, n);
		wasteCount = (int[]) turn(wasteCount, n);
		totalScore = (int[]) turn(totalScore, n);
		dealScore = (int[]) turn(dealScore, n);
		for (int i = 0; i < scoreHistory.size(); i++) {
			scoreHistory.set(i, (int[]) turn(scoreHistory.get(i), n));
		}
		// Worked: with n = 1, old seat 1 becomes 0 and old seat 0 becomes 3.
		prevFirstDealer = turnedSeat(prevFirstDealer, n);
		firstDealer = turnedSeat(firstDealer, n);
		dealer = turnedSeat(dealer, n);
		turnSeat = turnedSeat(turnSeat, n);
		leadPlayer = turnedSeat(leadPlayer, n);
		revokePlayer = turnedSeat(revokePlayer, n);
		shootingPlayer = turnedSeat(shootingPlayer, n);
	}

	/**
	 * New seat k takes old seat (k + n) % 4; the elements themselves are not copied.
	 */
	static Object turn(Object seats, int n) {
		Object turned = Array.newInstance(seats.getClass().getComponentType(), SEAT_COUNT);
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			Array.set(turned, seat, Array.get(seats, (seat + n) % SEAT_COUNT));
		}
		return turned;
	}

	static int turnedSeat(int seat, int n) {
		// Negative values (-1 for none) stay; adding SEAT_COUNT keeps the result non-negative when
		// seat < n.
		return (seat < 0) ? seat : (seat - n + SEAT_COUNT) % SEAT_COUNT;
	}

	/**
	 * Takes over the whole state of other (a loaded game or a snapshot) while this object, its
	 * layout and Main stay. Nothing is shared with other afterwards.
	 */
	public void setState(GameEngine other) {
		// Copied first so no array is shared with other; the layout object is kept and filled slot
		// by slot.
		GameEngine src = other.copy();
		for (int i = 0; i < CardLayout.SLOT_COUNT; i++) {
			layout.setCard(i, src.layout.getCard()[i]);
		}
		// One serialisation stream keeps shared references, so the hands, trick and piles still
		// point into this deck.
		deck = src.deck;
		hand = src.hand;
		received = src.received;
		exchangeCards = src.exchangeCards;
		waste = src.waste;
		wasteCount = src.wasteCount;
		totalScore = src.totalScore;
		dealScore = src.dealScore;
		scoreHistory = src.scoreHistory;
		phase = src.phase;
		playing = src.playing;
		prevFirstDealer = src.prevFirstDealer;
		firstDealer = src.firstDealer;
		dealer = src.dealer;
		dealCount = src.dealCount;
		exchangeType = src.exchangeType;
		turnSeat = src.turnSeat;
		leadPlayer = src.leadPlayer;
		trickCount = src.trickCount;
		heartsBroken = src.heartsBroken;
		revokePlayer = src.revokePlayer;
		shootingPlayer = src.shootingPlayer;
		shootingSun = src.shootingSun;
	}

	/**
	 * Starts a new game: totals 0, no deal yet, not playing, and the first dealer chosen from the
	 * settings.
	 */
	public void initGame() {
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			totalScore[seat] = 0;
			dealScore[seat] = 0;
		}
		scoreHistory.clear();
		dealCount = 0;
		playing = false;
		phase = PHASE_NONE;
		// Must come before prevFirstDealer is overwritten, since the clockwise default reads it.
		firstDealer = chooseFirstDealer();
		prevFirstDealer = firstDealer;
		dealer = firstDealer;
		// With dealCount 0 the next deal() uses firstDealer as dealer.
		clearDeal();
	}

	/**
	 * CLOCKWISE (and an unknown value) takes the seat after the previous game's first dealer, South
	 * for the first game.
	 */
	int chooseFirstDealer() {
		switch (main.settings.getFirstDealer()) {
		case GameSettings.FIRST_DEALER_PLAYER:
			return 0;
		case GameSettings.FIRST_DEALER_AI_WEST:
			return 1;
		case GameSettings.FIRST_DEALER_AI_NORTH:
			return 2;
		case GameSettings.FIRST_DEALER_AI_EAST:
			return 3;
		case GameSettings.FIRST_DEALER_RANDOM:
			return random.nextInt(SEAT_COUNT);
		default:
			return (prevFirstDealer + 1) % SEAT_COUNT;
		}
	}

	void clearDeal() {
		layout.clear();
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			Arrays.fill(hand[seat], null);
			Arrays.fill(received[seat], false);
			exchangeCards[seat] = null;
			Arrays.fill(waste[seat], null);
			wasteCount[seat] = 0;
		}
		exchangeType = EXCHANGE_TYPE_NONE;
		turnSeat = 0;
		leadPlayer = -1;
		trickCount = 0;
		heartsBroken = false;
		revokePlayer = -1;
		shootingPlayer = -1;
		shootingSun = false;
	}

	/**
	 * The next deal: the dealer (the first dealer, then clockwise), a shuffled deck dealt one card
	 * at a time from the player after the dealer, sorted hands and this deal's exchange. The phase
	 * becomes EXCHANGE, with the local player to choose, or PLAY with the first leader to play.
	 * The brains are not called here.
	 */
	public void deal() {
		int[] order = new int[DECK_SIZE];
		for (int i = 0; i < DECK_SIZE; i++) {
			order[i] = i;
		}
		// Fisher-Yates: j is drawn from 0..i, so every order of the 52 keys is equally likely.
		for (int i = DECK_SIZE - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int tmp = order[i];
			order[i] = order[j];
			order[j] = tmp;
		}
		// Only the first deal of a game uses firstDealer; later deals move the dealer one seat
		// clockwise.
		deal((dealCount > 0) ? (dealer + 1) % SEAT_COUNT : firstDealer, order);
	}

	/**
	 * Deals the cards in the given key order, one at a time from the seat after the dealer. A
	 * network client deals what the host sends.
	 */
	public void deal(int dealer, int[] order) {
		this.dealer = dealer;
		// Incremented before getDealExchangeType, which reads dealCount - 1; the first deal gets
		// index 0.
		dealCount++;
		clearDeal();

		// order must hold each key 0..51 exactly once; it is not checked here.
		for (int i = 0; i < DECK_SIZE; i++) {
			Card card = deck[order[i]];
			// The same card objects serve every deal, so the flag is reset each time.
			card.setReverse(false);
			// Worked: with dealer 3, card 0 goes to seat 0 slot 0 and card 4 to seat 0 slot 1;
			// each seat fills slots 0..12.
			hand[(dealer + 1 + i) % SEAT_COUNT][i / SEAT_COUNT] = card;
		}
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			sortHand(seat);
		}

		exchangeType = getDealExchangeType();
		if (exchangeType != EXCHANGE_TYPE_NONE) {
			phase = PHASE_EXCHANGE;
			// Seat 0 so getHand() returns the local player's hand while passing.
			turnSeat = 0;
		} else {
			phase = PHASE_PLAY;
			turnSeat = getFirstLeader();
		}
		playing = true;
	}

	/**
	 * STANDARD (and an unknown value) cycles left, right, across and hold by deal.
	 */
	int getDealExchangeType() {
		switch (main.settings.getNetExchange()) {
		case GameSettings.EXCHANGE_LEFT:
			return EXCHANGE_TYPE_LEFT;
		case GameSettings.EXCHANGE_RIGHT:
			return EXCHANGE_TYPE_RIGHT;
		case GameSettings.EXCHANGE_OPPOSITE:
			return EXCHANGE_TYPE_ACROSS;
		case GameSettings.EXCHANGE_NONE:
			return EXCHANGE_TYPE_NONE;
		default:
			final int[] cycle = { EXCHANGE_TYPE_LEFT, EXCHANGE_TYPE_RIGHT, EXCHANGE_TYPE_ACROSS,
					EXCHANGE_TYPE_NONE };
			// Deal 1 left, 2 right, 3 across, 4 hold, 5 left again. dealCount 0 would index -1 and
			// throw.
			return cycle[(dealCount - 1) % cycle.length];
		}
	}

	/**
	 * TWO_OF_CLUB (the default): the holder of the club 2; FOREHAND: the player after the dealer.
	 */
	int getFirstLeader() {
		if (main.settings.getNetFirstTrick() == GameSettings.FIRST_TRICK_FOREHAND) {
			return (dealer + 1) % SEAT_COUNT;
		}
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			if (getHandIndex(seat, KEY_TWO_OF_CLUBS) >= 0) {
				return seat;
			}
		}
		// Reached only if no hand holds the club 2.
		return (dealer + 1) % SEAT_COUNT;
	}

	/**
	 * Sorts by suit (spades, hearts, clubs, diamonds) and, inside a suit, by ace-high rank: the
	 * sort setting chooses descending (the default) or ascending, and SORT_DISABLE keeps the deal
	 * order. The received marks move with their cards; empty slots go last.
	 */
	void sortHand(int seat) {
		int sort = main.settings.getAutoSort();
		if (sort == GameSettings.SORT_DISABLE) {
			return;
		}
		boolean ascending = (sort == GameSettings.SORT_ASCENDING);
		Card[] cards = hand[seat];
		boolean[] marks = received[seat];
		// Insertion sort is stable, and the marks swap with their cards so received[seat][i] stays
		// with hand[seat][i].
		for (int i = 1; i < cards.length; i++) {
			for (int j = i; j > 0
					&& getSortValue(cards[j], ascending) < getSortValue(cards[j - 1], ascending); j--) {
				Card tmpCard = cards[j];
				cards[j] = cards[j - 1];
				cards[j - 1] = tmpCard;
				boolean tmpMark = marks[j];
				marks[j] = marks[j - 1];
				marks[j - 1] = tmpMark;
			}
		}
	}

	int getSortValue(Card card, boolean ascending) {
		if (card == null) {
			return Integer.MAX_VALUE;
		}
		// Worked: descending, an ace gives 15 - 14 = 1 and sorts before a 2 (13); ascending, the 2
		// comes first.
		int rank = ascending ? checkRank(card) : 15 - checkRank(card);
		// Ranks stay below 100, so suits never interleave; null's MAX_VALUE puts empty slots last.
		return SORT_SUIT_ORDER[card.getSuit()] * 100 + rank;
	}

	public int getPhase() {
		return phase;
	}

	/**
	 * True from the first deal of a game to its end, including a game restored by GameSave.
	 */
	public boolean getPlaying() {
		return playing;
	}

	/**
	 * The dealer's seat; before the first deal, the seat that will deal it.
	 */
	public int getDealer() {
		return dealer;
	}

	/**
	 * Deals started in this game.
	 */
	public int getDealCount() {
		return dealCount;
	}

	public Card[] getHandByPlayer(int seat) {
		return hand[seat];
	}

	/**
	 * The hand of the seat to play (the local player's during the exchange).
	 */
	public Card[] getHand() {
		return hand[turnSeat];
	}

	/**
	 * The player number (seat + 1) to act; 1 is the local player.
	 */
	public int getTurn() {
		return turnSeat + 1;
	}

	public int getTurnSeat() {
		return turnSeat;
	}

	int getHandIndex(int seat, int key) {
		Card[] cards = hand[seat];
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] != null && cards[i].getKey() == key) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The seat that receives this seat's cards: left seat + 1, right seat + 3, across seat + 2.
	 */
	public int getExchangeTarget(int seat) {
		switch (exchangeType) {
		case EXCHANGE_TYPE_LEFT:
			return (seat + 1) % SEAT_COUNT;
		case EXCHANGE_TYPE_RIGHT:
			return (seat + 3) % SEAT_COUNT;
		case EXCHANGE_TYPE_ACROSS:
			return (seat + 2) % SEAT_COUNT;
		default:
			// No exchange: the cards stay with their own seat.
			return seat;
		}
	}

	/**
	 * Stores the three keys a seat passes; no card moves until exchange(). Throws
	 * IllegalArgumentException unless they are three different cards of that hand.
	 */
	public void setExchangeCards(int seat, int[] keys) {
		if (keys == null || keys.length != EXCHANGE_COUNT) {
			throw new IllegalArgumentException("three cards are passed");
		}
		for (int i = 0; i < keys.length; i++) {
			if (getHandIndex(seat, keys[i]) < 0) {
				throw new IllegalArgumentException("card " + keys[i] + " is not in hand " + seat);
			}
			for (int j = 0; j < i; j++) {
				if (keys[i] == keys[j]) {
					throw new IllegalArgumentException("card " + keys[i] + " passed twice");
				}
			}
		}
		// Cloned so the caller's later changes cannot alter keys already checked.
		exchangeCards[seat] = keys.clone();
	}

	/**
	 * The keys set for this deal, or null.
	 */
	public int[] getExchangeCards(int seat) {
		return exchangeCards[seat];
	}

	public boolean checkExchangeReady() {
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			if (exchangeCards[seat] == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves every seat's three cards at once into the free slots of the target hand, marks them
	 * received, sorts, and starts the play with the first leader.
	 */
	public void exchange() {
		// Ignored until all four seats have chosen.
		if (phase != PHASE_EXCHANGE || !checkExchangeReady()) {
			return;
		}
		// Every seat's cards leave before any arrive, so a received card cannot be passed on
		// again.
		Card[][] passed = new Card[SEAT_COUNT][EXCHANGE_COUNT];
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			// Reset so only this exchange's cards carry the mark.
			Arrays.fill(received[seat], false);
			for (int i = 0; i < EXCHANGE_COUNT; i++) {
				// Found, since setExchangeCards checked each key against this hand and no card
				// moves before this.
				int index = getHandIndex(seat, exchangeCards[seat][i]);
				passed[seat][i] = hand[seat][index];
				hand[seat][index] = null;
			}
		}
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			int target = getExchangeTarget(seat);
			int next = 0;
			// The target has exactly three slots freed above.
			for (int index = 0; index < HAND_SIZE && next < EXCHANGE_COUNT; index++) {
				if (hand[target][index] == null) {
					hand[target][index] = passed[seat][next++];
					received[target][index] = true;
				}
			}
		}
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			sortHand(seat);
		}
		phase = PHASE_PLAY;
		turnSeat = getFirstLeader();
	}

	/**
	 * The card in that slot was received in this deal's exchange.
	 */
	public boolean isReceived(int seat, int index) {
		// A mark on an emptied slot reads false.
		return received[seat][index] && hand[seat][index] != null;
	}

	/**
	 * For the hand of the seat to play: 1 legal, 2 playable only as a revoke, 0 not playable.
	 */
	public int enableCardTrick(int index) {
		return enableCard(turnSeat, index);
	}

	/**
	 * Whether the seat could play hand slot index to the current trick: 1 legal, 2 a revoke
	 * (an off-suit card while able to follow, with revoke enabled), 0 not playable.
	 */
	public int enableCard(int seat, int index) {
		// A bad index gives 0 rather than throwing.
		if (phase != PHASE_PLAY || index < 0 || index >= hand[seat].length) {
			return 0;
		}
		Card[] cards = hand[seat];
		Card card = cards[index];
		// A seat that has already played to this trick cannot play again.
		if (card == null || layout.getCard()[seat] != null) {
			return 0;
		}
		Card leadCard = getLeadCard();
		if (leadCard == null) {
			// The first lead of a deal must be the club 2 unless FOREHAND.
			if (trickCount == 0
					&& main.settings.getNetFirstTrick() != GameSettings.FIRST_TRICK_FOREHAND) {
				return (card.getKey() == KEY_TWO_OF_CLUBS) ? 1 : 0;
			}
			return checkLegalCard(cards, card, Card.SUIT_NONE, true) ? 1 : 0;
		}
		int suit = leadCard.getSuit();
		// Void in the led suit: any card, limited only by the first-trick penalty rule.
		if (getSuitCount(cards, suit) == 0) {
			return checkLegalCard(cards, card, Card.SUIT_NONE, false) ? 1 : 0;
		}
		if (card.getSuit() != suit) {
			// Off-suit while still holding the led suit; allowed, as 2, only with revoke enabled.
			return (main.settings.getNetRevoke() == GameSettings.REVOKE_ENABLE) ? 2 : 0;
		}
		return checkLegalCard(cards, card, suit, false) ? 1 : 0;
	}

	/**
	 * Applies, in turn, the hearts-breaking rule to a lead and the penalty-card rule to the first
	 * trick, each only while some card of the hand still passes it. suit limits the candidates to
	 * the led suit, or SUIT_NONE for any card.
	 */
	boolean checkLegalCard(Card[] cards, Card card, int suit, boolean lead) {
		// The hearts rule applies only to a lead, the penalty rule only to the first trick.
		boolean noHeart = lead && !heartsBroken && main.settings.getNetBreakingHearts();
		boolean noPenalty = trickCount == 0
				&& main.settings.getNetPenaltyCard() != PENALTY_CARD_ALLOWED;
		// A hand with only hearts to lead is freed from the rule.
		if (noHeart && !existCard(cards, suit, true, false)) {
			noHeart = false;
		}
		// Checked with the hearts decision already made: the penalty rule lifts only when no card
		// passes both.
		if (noPenalty && !existCard(cards, suit, noHeart, true)) {
			noPenalty = false;
		}
		return checkCardCondition(card, suit, noHeart, noPenalty);
	}

	boolean existCard(Card[] cards, int suit, boolean noHeart, boolean noPenalty) {
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] != null && checkCardCondition(cards[i], suit, noHeart, noPenalty)) {
				return true;
			}
		}
		return false;
	}

	boolean checkCardCondition(Card card, int suit, boolean noHeart, boolean noPenalty) {
		if (suit != Card.SUIT_NONE && card.getSuit() != suit) {
			return false;
		}
		if (noHeart && card.getSuit() == Card.SUIT_HEART) {
			return false;
		}
		if (noPenalty && checkPenaltyCard(card)) {
			return false;
		}
		return true;
	}

	int getSuitCount(Card[] cards, int suit) {
		int count = 0;
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] != null && cards[i].getSuit() == suit) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The seat to play plays getHand()[index] to the trick. The first card makes it the leader; a
	 * heart breaks hearts; a revoke is recorded. The turn moves clockwise unless the trick is full.
	 */
	public void playCard(int index) {
		Card card = hand[turnSeat][index];
		// A full trick must be closed with endTrick before the next card.
		if (card == null || phase != PHASE_PLAY || isTrickFull()) {
			return;
		}
		// Read before the card leaves the hand; only the first revoke of the deal is kept.
		// Legality is not checked here, so callers test enableCard first.
		if (enableCard(turnSeat, index) == 2 && revokePlayer == -1) {
			revokePlayer = turnSeat;
		}
		hand[turnSeat][index] = null;
		received[turnSeat][index] = false;
		layout.setCard(turnSeat, card);
		if (leadPlayer == -1) {
			leadPlayer = turnSeat;
		}
		// Any heart played breaks hearts, an off-suit discard included.
		if (card.getSuit() == Card.SUIT_HEART) {
			heartsBroken = true;
		}
		// On a full trick turnSeat stays with the fourth player until endTrick moves it to the
		// winner.
		if (!isTrickFull()) {
			turnSeat = (turnSeat + 1) % SEAT_COUNT;
		}
	}

	public boolean isTrickFull() {
		return layout.getCount() == SEAT_COUNT;
	}

	/**
	 * The seat of the highest card of the led suit on the trick, -1 while it is empty.
	 */
	public int getTrickWinner() {
		Card leadCard = getLeadCard();
		if (leadCard == null) {
			return -1;
		}
		Card[] cards = layout.getCard();
		// Starts from the leader; only a strictly higher card of the led suit replaces it.
		int winner = leadPlayer;
		for (int seat = 0; seat < cards.length; seat++) {
			if (cards[seat] != null && checkTrickCard(cards[seat], cards[winner], leadCard) > 0) {
				winner = seat;
			}
		}
		return winner;
	}

	/**
	 * The winner takes the full trick into its pile and leads the next one. After the 13th trick
	 * the shooter is found and the phase is DEAL_END.
	 */
	public void endTrick() {
		if (!isTrickFull()) {
			return;
		}
		int winner = getTrickWinner();
		Card[] cards = layout.getCard();
		for (int i = 0; i < SEAT_COUNT; i++) {
			// Stored from the leader on, so the pile keeps play order. Worked: leader 2 gives
			// seats 2, 3, 0, 1.
			waste[winner][wasteCount[winner]++] = cards[(leadPlayer + i) % SEAT_COUNT];
		}
		layout.clear();
		leadPlayer = -1;
		turnSeat = winner;
		trickCount++;
		if (trickCount >= HAND_SIZE) {
			// Runs while the piles are full; endDeal clears them.
			checkShooting();
			phase = PHASE_DEAL_END;
		}
	}

	public int getTrickCount() {
		return trickCount;
	}

	/**
	 * The cards the seat has taken this deal, in trick order.
	 */
	public Card[] getWasteByPlayer(int seat) {
		// A copy of the used part, so the caller cannot change the pile.
		return Arrays.copyOf(waste[seat], wasteCount[seat]);
	}

	/**
	 * After a revoke nobody shoots. Taking every trick shoots the sun when that rule is on; taking
	 * every heart and the spade Q shoots the moon.
	 */
	void checkShooting() {
		shootingPlayer = -1;
		shootingSun = false;
		if (revokePlayer != -1) {
			return;
		}
		// 13 hearts and the spade Q: 14.
		int penaltyCount = getPenaltyCardCount(deck, DECK_SIZE);
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			// Checked first, since a seat with all 52 cards also holds every penalty card.
			if (main.settings.getNetShootingSun() && wasteCount[seat] == DECK_SIZE) {
				shootingPlayer = seat;
				shootingSun = true;
				return;
			}
			if (getPenaltyCardCount(waste[seat], wasteCount[seat]) == penaltyCount) {
				shootingPlayer = seat;
			}
		}
	}

	int getPenaltyCardCount(Card[] cards, int count) {
		int penalty = 0;
		for (int i = 0; i < count; i++) {
			if (checkPenaltyCard(cards[i])) {
				penalty++;
			}
		}
		return penalty;
	}

	/**
	 * The seat that shot the moon (or the sun) in the last finished deal, -1 if none or after a
	 * revoke.
	 */
	public int getShootingPlayer() {
		return shootingPlayer;
	}

	public boolean isShootingSun() {
		return shootingSun;
	}

	/**
	 * True when the shooter chooses between add and deduct (ADD_OR_DEDUCT, also for an unset
	 * rule).
	 */
	public boolean checkShootingChoice() {
		int rule = main.settings.getNetShootingMoon();
		// No choice without a shooter.
		return shootingPlayer >= 0 && rule != GameSettings.SHOOTING_MOON_ADD_ONLY
				&& rule != GameSettings.SHOOTING_MOON_DEDUCT_ONLY;
	}

	/**
	 * The first seat that revoked in this deal, or -1.
	 */
	public int getRevokePlayer() {
		return revokePlayer;
	}

	/**
	 * Scores the finished deal, adds it to the totals and the history and clears the piles. A
	 * revoker takes the moon score and everyone else 0. A shooter's hearts and spade Q count 0;
	 * the moon score (twice that for the sun) is added to every other player, or deducted from the
	 * shooter but never below a total of 0. choice (SHOOTING_CHOICE_ADD or _DEDUCT) is read only
	 * under ADD_OR_DEDUCT. Then the phase is GAME_END and the game no longer playing when it is
	 * over, otherwise NONE until the next deal().
	 */
	public void endDeal(int choice) {
		if (phase != PHASE_DEAL_END) {
			return;
		}
		int[] score = new int[SEAT_COUNT];
		if (revokePlayer != -1) {
			// The revoker takes 26, the others 0; card points are ignored.
			score[revokePlayer] = getShootingMoonScore();
		} else {
			for (int seat = 0; seat < SEAT_COUNT; seat++) {
				score[seat] = getTrickScoreFromWaste(seat);
			}
			if (shootingPlayer != -1) {
				int shooter = shootingPlayer;
				int amount = shootingSun ? getShootingMoonScore() * 2 : getShootingMoonScore();
				// Removes the shooter's 26 penalty points; an omnibus diamond J (-10) still
				// counts.
				for (int i = 0; i < wasteCount[shooter]; i++) {
					if (checkPenaltyCard(waste[shooter][i])) {
						score[shooter] -= getCardPoint(waste[shooter][i]);
					}
				}
				if (getShootingMode(choice) == SHOOTING_CHOICE_DEDUCT) {
					int total = totalScore[shooter] + score[shooter];
					// Worked: total 10, deal 0, amount 26 takes off min(26, 10) = 10 and leaves 0;
					// a total at or below 0 loses nothing.
					score[shooter] -= Math.min(amount, Math.max(total, 0));
				} else {
					for (int seat = 0; seat < SEAT_COUNT; seat++) {
						if (seat != shooter) {
							score[seat] += amount;
						}
					}
				}
			}
		}
		for (int seat = 0; seat < SEAT_COUNT; seat++) {
			dealScore[seat] = score[seat];
			totalScore[seat] += score[seat];
			// Piles are cleared after scoring; the phase change below keeps a deal from being
			// scored twice.
			Arrays.fill(waste[seat], null);
			wasteCount[seat] = 0;
		}
		// The array itself is stored; nothing else writes to it afterwards.
		scoreHistory.add(score);
		if (checkGameEnd()) {
			phase = PHASE_GAME_END;
			playing = false;
		} else {
			phase = PHASE_NONE;
		}
	}

	int getShootingMode(int choice) {
		switch (main.settings.getNetShootingMoon()) {
		case GameSettings.SHOOTING_MOON_ADD_ONLY:
			return SHOOTING_CHOICE_ADD;
		case GameSettings.SHOOTING_MOON_DEDUCT_ONLY:
			return SHOOTING_CHOICE_DEDUCT;
		default:
			// Any choice but DEDUCT counts as ADD.
			return (choice == SHOOTING_CHOICE_DEDUCT) ? SHOOTING_CHOICE_DEDUCT : SHOOTING_CHOICE_ADD;
		}
	}

	/**
	 * POINTS (the default): a total has reached the limit; DEALS: the number of deals is played;
	 * POINTS_DEALS: either.
	 */
	boolean checkGameEnd() {
		int rule = main.settings.getNetEndGame();
		// Every rule but DEALS checks points, so an unknown value acts as POINTS.
		if (rule != GameSettings.END_GAME_DEALS) {
			int limit = main.settings.getNetEndGamePoints();
			// 0 or a negative limit means 100.
			if (limit <= 0) {
				limit = DEFAULT_END_GAME_POINTS;
			}
			for (int seat = 0; seat < SEAT_COUNT; seat++) {
				if (totalScore[seat] >= limit) {
					return true;
				}
			}
		}
		if (rule == GameSettings.END_GAME_DEALS || rule == GameSettings.END_GAME_POINTS_DEALS) {
			int deals = main.settings.getNetEndGameDeals();
			if (deals <= 0) {
				deals = DEFAULT_END_GAME_DEALS;
			}
			// dealCount counts deals started, which here equals deals scored.
			if (dealCount >= deals) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The last scored deal's points of the seat.
	 */
	public int getDealScore(int seat) {
		return dealScore[seat];
	}

	/**
	 * The game total of the completed deals.
	 */
	public int getTotalScore(int seat) {
		return totalScore[seat];
	}

	public int getScoreHistoryCount() {
		return scoreHistory.size();
	}

	public boolean isGameEnd() {
		return phase == PHASE_GAME_END;
	}

	/**
	 * 1 + the number of strictly lower totals, so ties share a rank.
	 */
	public int getRank(int seat) {
		// Lower total ranks better. Worked: totals 10, 20, 20, 30 give ranks 1, 2, 2, 4.
		int rank = 1;
		for (int i = 0; i < SEAT_COUNT; i++) {
			if (totalScore[i] < totalScore[seat]) {
				rank++;
			}
		}
		return rank;
	}

	public boolean isWinner(int seat) {
		return getRank(seat) == 1;
	}

	/**
	 * Ace-high strength: 2..10 as is, J 11, Q 12, K 13, A 14.
	 */
	public int checkRank(Card card) {
		// Rank 1 is the ace.
		return (card.getRank() == 1) ? 14 : card.getRank();
	}

	/**
	 * Sign of the rank difference, suits ignored: > 0 when a is higher.
	 */
	public int compareRank(Card a, Card b) {
		return Integer.signum(checkRank(a) - checkRank(b));
	}

	/**
	 * Would card beat other in a trick led by lead? > 0 card wins, < 0 other wins, 0 for the same
	 * rank or when neither follows. Only the led suit wins; without a lead card, card's suit counts
	 * as led.
	 */
	public int checkTrickCard(Card card, Card other, Card lead) {
		int suit = (lead != null) ? lead.getSuit() : card.getSuit();
		boolean cardFollows = (card.getSuit() == suit);
		boolean otherFollows = (other.getSuit() == suit);
		if (cardFollows && otherFollows) {
			return compareRank(card, other);
		}
		if (cardFollows) {
			return 1;
		}
		if (otherFollows) {
			return -1;
		}
		// Neither follows: getTrickWinner keeps its current winner.
		return 0;
	}

	/**
	 * The first card of the current trick, null while it is empty.
	 */
	public Card getLeadCard() {
		if (leadPlayer == -1) {
			return null;
		}
		return layout.getCard()[leadPlayer];
	}

	/**
	 * The seat that led the current trick, -1 while it is empty.
	 */
	public int getLeadPlayer() {
		return leadPlayer;
	}

	/**
	 * Number of non-null entries.
	 */
	public int getCardCount(Card[] cards) {
		int count = 0;
		for (int i = 0; i < cards.length; i++) {
			if (cards[i] != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Fills list with the whole deck, by key.
	 */
	public void initCardList(Card[] list) {
		// Stops at the shorter of list and deck.
		for (int i = 0; i < list.length && i < DECK_SIZE; i++) {
			list[i] = deck[i];
		}
	}

	public int[] getAllPlayerList() {
		// A new array each call.
		return new int[] { 0, 1, 2, 3 };
	}

	/**
	 * The plain sum of getCardPoint over the cards the seat has taken this deal.
	 */
	public int getTrickScoreFromWaste(int seat) {
		int score = 0;
		for (int i = 0; i < wasteCount[seat]; i++) {
			score += getCardPoint(waste[seat][i]);
		}
		return score;
	}

	/**
	 * The points of every heart and the spade Q: 26.
	 */
	public int getShootingMoonScore() {
		// 13 * 1 + 13 = 26.
		return 13 * POINT_HEART + POINT_SPADE_QUEEN;
	}

	/**
	 * Hearts and the spade Q; never the diamond J.
	 */
	public boolean checkPenaltyCard(Card card) {
		// The diamond J is not a penalty card, so it never counts toward shooting.
		return card.getSuit() == Card.SUIT_HEART
				|| (card.getSuit() == Card.SUIT_SPADE && card.getRank() == 12);
	}

	/**
	 * Heart 1, spade Q 13, diamond J -10 under omnibus, otherwise 0.
	 */
	public int getCardPoint(Card card) {
		if (card.getSuit() == Card.SUIT_HEART) {
			return POINT_HEART;
		}
		if (card.getSuit() == Card.SUIT_SPADE && card.getRank() == 12) {
			return POINT_SPADE_QUEEN;
		}
		if (card.getSuit() == Card.SUIT_DIAMOND && card.getRank() == 11
				&& main.settings.getNetOmnibus()) {
			return POINT_DIAMOND_JACK;
		}
		return 0;
	}
}
