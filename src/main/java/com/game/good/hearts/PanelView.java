package com.game.good.hearts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.Base64;

import com.game.good.common.Common;
import com.viptpt.card.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Hearts table: S (the local player, seat 0) at the bottom, W, N and E around, the trick in the
 * middle. Seats are 0..3 = S, W, N, E; player numbers are seat + 1.
 *
 * Everything the panel shows is derived from the engine (phase, turn, trick), so a game restored by
 * GameSave continues from initNewgameEnd. The local player's input is recorded by clickEvent and
 * the touch methods on the UI thread and picked up by myturn on the game thread, which alone
 * changes the engine.
 */
public class PanelView extends GeneralPanelView {

	/**
	 * アニメーションの種類（anmManagerのカテゴリ）
	 */
	static final int AC_DEAL = 1;
	static final int AC_EXCHANGE = 2;
	static final int AC_PLAY = 3;
	static final int AC_TRICK_WAIT = 4;
	static final int AC_TRICK = 5;
	static final int AC_BACK = 6;

	/**
	 * Network messages, tab-separated; seats in the host's numbering. "name" goes from a client to
	 * the host, "init" (seat, player index, types, names, rules) from the host to each client, the
	 * others to all: "deal" (the log's deal entry), "exchange" (seat, keys), "play" (seat, key),
	 * "moon" (the add/deduct choice) and "resume" (the saved game, serialized in Base64).
	 */
	static final String NET_NAME = "name";
	static final String NET_INIT = "init";
	static final String NET_DEAL = "deal";
	static final String NET_EXCHANGE = "exchange";
	static final String NET_PLAY = "play";
	static final String NET_MOON = "moon";
	static final String NET_RESUME = "resume";

	static final int[] RANK_LABELS = { R.string.str_game_first, R.string.str_game_second,
			R.string.str_game_third, R.string.str_game_fourth };

	/**
	 * Read by the network services when the host resumes a saved game; saved by GameSave.
	 */
	int netSavedPlayerIndex;
	/**
	 * The seats' types and names of the network game, saved with it for the host's resume.
	 */
	int[] netSavedType;
	String[] netSavedName;
	/**
	 * The online rematch phase: the "room closed" dialog shows only while this is true.
	 */
	boolean netOnlineRematch;
	/**
	 * The state each member of the online room last reported (NetOnlineService.STATE_*), by
	 * player type 1..4 (the host's numbering); cleared with each new game.
	 */
	int[] netOnlineState = new int[5];
	/**
	 * This device's seat in the host's numbering (0 on the host), the step of the network set-up
	 * and the names the host has received from its clients, by connection slot.
	 */
	int netSeat;
	int netInitStep;
	String[] netNames;
	/**
	 * The replay instance's steps: the logged game's table after each deal, pass, trick and score.
	 */
	ReplayData replay;

	DrawBitmap bmpBtnPass, bmpBtnDeal, bmpBtnAdd, bmpBtnDeduct, bmpBtnRevoke, bmpScore;
	/** Pass arrows by target seat (W, N, E). */
	DrawBitmap[] bmpArrow;

	/**
	 * Table layout in pixels from the start position: hand centre and card step, trick slot and
	 * label anchor per seat.
	 */
	int tableWidth, tableHeight, raise;
	int[] handX, handY, handStep, trickX, trickY, labelX, labelY;

	/**
	 * The local player's input: selected cards (to pass, or raised with tap twice), the card to
	 * play, the card dragged and where it is, and the Pass, Add/Deduct and continue taps.
	 */
	boolean[] selected = new boolean[GameEngine.HAND_SIZE];
	int playIndex = -1;
	int dragIndex = -1;
	int dragX, dragY, dragOffX, dragOffY;
	boolean passFlg, backFlg, nextFlg;
	int shootChoice;

	/** The seat whose card is flying in an AC_PLAY animation. */
	int animSeat;

	public PanelView(Main main) {
		super(main);
	}

	@Override
	void initComponent() {
		BitmapManager bm = main.bmpManager;
		bmpBtnPass = new DrawBitmap(main, bm.bmpBtnPass);
		bmpBtnDeal = new DrawBitmap(main, bm.bmpBtnDeal);
		bmpBtnAdd = new DrawBitmap(main, bm.bmpBtnAdd);
		bmpBtnDeduct = new DrawBitmap(main, bm.bmpBtnDeduct);
		bmpBtnRevoke = new DrawBitmap(main, bm.bmpBtnRevoke);
		bmpScore = new DrawBitmap(main, bm.bmpScore);
		bmpArrow = new DrawBitmap[] { null, new DrawBitmap(main, bm.bmpBtnArrowW),
				new DrawBitmap(main, bm.bmpBtnArrowN), new DrawBitmap(main, bm.bmpBtnArrowE) };

		// The design frame in pixels, less the button bar.
		int bar = (main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_DISABLE) ? 0 : bmpBtnNewgame.getHeight();
		int tw = tableWidth = (int) (main.getBaseWidth() * main.getRatioX());
		int th = tableHeight = (int) (main.getBaseHeight() * main.getRatioY()) - bar;
		int cw = cardWidth;
		int ch = cardHeight;
		int m = ch / 10;
		raise = ch / 5;

		// A full hand spans at most 3/5 of the table, so the corners keep room for the labels.
		int stepX = (tw * 3 / 5 - cw) / 12;
		int stepY = (th * 3 / 5 - ch) / 12;
		// South's horizontal step may reach half a card, North's only a third. W and E step
		// vertically.
		handStep = new int[] { Math.min(cw / 2, stepX), Math.min(ch / 5, stepY), Math.min(cw / 3, stepX),
				Math.min(ch / 5, stepY) };
		handX = new int[] { tw / 2 - cw / 2, m, tw / 2 - cw / 2, tw - cw - m };
		handY = new int[] { th - ch - m, th / 2 - ch / 2, m, th / 2 - ch / 2 };
		int cx = tw / 2 - cw / 2;
		int cy = th / 2 - ch / 2;
		// W and E sit 3/5 of a card left and right of the centre, S a quarter card lower and N a
		// quarter card higher, so the four trick cards overlap without hiding one another.
		trickX = new int[] { cx, cx - cw * 3 / 5, cx, cx + cw * 3 / 5 };
		trickY = new int[] { cy + ch / 4, cy, cy - ch / 4, cy };
		// Each label sits clockwise before its hand: S bottom right, W under its hand, N top left,
		// E above its hand. S and E are anchored by their bottom right corner.
		labelX = new int[] { tw - m, m, m, tw - m };
		// Six steps are half of the 12 gaps of a full hand, so the W label clears the end of a
		// 13-card column and the E label clears its other end.
		labelY = new int[] { th - m, handY[1] + 6 * handStep[1] + ch + m, m, handY[3] - 6 * handStep[3] - m };

		// The buttons sit above South's hand with room for a raised card, so a raised card never
		// covers them.
		int y = handY[0] - raise - m - bmpBtnPass.getHeight();
		main.setPositionWithoutRatio(bmpBtnPass, (tw - bmpBtnPass.getWidth()) / 2, y);
		main.setPositionWithoutRatio(bmpBtnDeal, (tw - bmpBtnDeal.getWidth()) / 2, y);
		main.setPositionWithoutRatio(bmpBtnAdd, tw / 2 - m / 2 - bmpBtnAdd.getWidth(), y);
		main.setPositionWithoutRatio(bmpBtnDeduct, tw / 2 + m / 2, y);
		// Slot 0 is null because South never passes to itself; arrows are indexed by target seat
		// 1..3.
		for (int seat = 1; seat < bmpArrow.length; seat++) {
			DrawBitmap a = bmpArrow[seat];
			main.setPositionWithoutRatio(a, (tw - a.getWidth()) / 2, (th - a.getHeight()) / 2);
		}
	}

	@Override
	void initNewgame(boolean flg) {
		// The engine is also read on the UI thread (clickEvent, touchEventUp), so every change
		// takes its lock.
		synchronized (main.engine) {
			main.engine.initGame();
		}
		if (!main.context.isReplayMode()) {
			main.log.initData(main.settings);
		}
		Arrays.fill(netOnlineState, 0);
		initSelectedCard();
		initMotionLayout();
	}

	@Override
	void initBrain() {
		// Brain managers are indexed by player number (seat + 1). Only W, N and E (2..4) have one.
		for (int p = 2; p <= 4; p++) {
			main.getBrainManager(p).initLevel(p);
		}
	}

	/**
	 * A new game is dealt; a restored one goes on where it was saved. A network game waiting for
	 * its connection (state NONE) does nothing here.
	 */
	@Override
	void initNewgameEnd() {
		setTitleBar();
		if (main.context.isReplayMode()) {
			startReplay();
			return;
		}
		if (state != STATE_PLAY) {
			return;
		}
		if (!main.engine.getPlaying()) {
			startDeal();
			return;
		}
		resumeDeal();
	}

	/**
	 * A restored game goes on where it was saved.
	 */
	void resumeDeal() {
		for (int p = 2; p <= 4; p++) {
			main.getBrainManager(p).initResume(p);
		}
		continueDeal();
	}

	/**
	 * A new game that is no longer a network game, or one of another network type, ends the
	 * connection, as quitting does, and the panel's network game.
	 */
	@Override
	void doNewgame() {
		// The order matches the opponent setting: when checkNet(false) holds, opponent 2..5
		// selects index 0..3.
		NetService[] nets = { main.bluetooth, main.tcpip, main.onlinePrivate, main.onlinePublic };
		NetService next = checkNet(false) ? nets[main.settings.getOpponent() - 2] : null;
		// Keeping the same service keeps its connection, so a new game of the same network type
		// starts without reconnecting.
		if (main.net != null && main.net != next) {
			main.net.stop();
			main.net = null;
			setNetFlg(false);
		}
	}

	@Override
	boolean isSaved() {
		return main.settings.getSave() && !main.context.isReplayMode();
	}

	@Override
	void setTitleBar() {
		main.context.handler.post(new Runnable() {
			public void run() {
				main.context.setTitleBarText(main.settings.getPlayerName());
			}
		});
	}

	/**
	 * Parks the loop while the bitmaps are swapped (only when it runs).
	 */
	public void resizeBitmapPre() {
		if (initFlg && isAlive()) {
			stopRunState();
		}
	}

	public void resizeBitmapPost() {
		resumeRunState();
		forceDrawView();
	}

	void changeBitmapScore() {
		BitmapManager bm = main.bmpManager;
		bm.recycleScore();
		bm.loadScore();
		bmpScore.setBitmap(bm.bmpScore);
	}

	void initSelectedCard() {
		Arrays.fill(selected, false);
		playIndex = -1;
		dragIndex = -1;
		passFlg = false;
		backFlg = false;
		nextFlg = false;
		shootChoice = 0;
	}

	// ------------------------------------------------------------------ game flow (game thread)

	/**
	 * Enters state s: at once, or when the running animation stops.
	 */
	void goState(int s) {
		// nextState is set first because stopping the animation hands over to nextState; setting
		// it after the stop would enter the old one.
		nextState = s;
		if (state == STATE_ANIMATION) {
			anmManager.stop();
		} else {
			state = s;
		}
		forceDrawView();
	}

	void startMotion(int category, int type) {
		anmManager.init(category, type);
		startAnimation();
	}

	/**
	 * Deals the next hand: the brains are set up for it and the cards fly one by one from the
	 * dealer's side to the hands, each seat's in hand order.
	 */
	void startDeal() {
		startDeal(null);
	}

	/**
	 * A network client deals the hands the host sent, in the form of the log's deal entry.
	 */
	void startDeal(String hostDeal) {
		GameEngine e = main.engine;
		synchronized (e) {
			if (hostDeal == null) {
				e.deal();
			} else {
				dealFrom(e, hostDeal);
			}
			for (int p = 2; p <= 4; p++) {
				main.getBrainManager(p).init(p);
			}
		}
		int dealer = e.getDealer();
		// The entry is "dealer;S;W;N;E" with each hand's keys joined by ",". On the host netSeat
		// is 0, so its seats are already the host's numbering and one string serves as both the
		// log entry and the message.
		StringBuilder sb = new StringBuilder().append(dealer);
		for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
			sb.append(';').append(keys(e.getHandByPlayer(seat)));
		}
		log("deal", sb.toString());
		// Only the dealing side sends, so a client never echoes the deal it received.
		if (hostDeal == null && isNetGame()) {
			sendNet(NET_DEAL + "\t" + sb);
		}

		Card[] cards = new Card[GameEngine.DECK_SIZE];
		DrawBitmap[] from = new DrawBitmap[cards.length];
		DrawBitmap[] to = new DrawBitmap[cards.length];
		int[] player = new int[cards.length];
		DrawBitmap deck = pos(trickX[dealer], trickY[dealer]);
		for (int i = 0; i < cards.length; i++) {
			// Cards go round starting from the dealer's left. With dealer 2 (N), card 0 goes to E,
			// card 1 to S, card 2 to W and card 3 to N. Card i fills hand slot i / 4.
			int seat = (dealer + 1 + i) % GameEngine.SEAT_COUNT;
			int k = i / GameEngine.SEAT_COUNT;
			cards[i] = view(e.getHandByPlayer(seat)[k], faceDown(seat));
			from[i] = deck;
			to[i] = slotPos(seat, k, GameEngine.HAND_SIZE, false);
			player[i] = AD_SOUTH2 + seat;
		}
		setMotionDeal(cards, from, to, player, new int[] { AD_SOUTH2, AD_WEST, AD_NORTH, AD_EAST }, handX, handY,
				handStep, new boolean[GameEngine.SEAT_COUNT], new float[GameEngine.SEAT_COUNT]);
		startMotion(AC_DEAL, AT_DEAL);
	}

	/**
	 * Deals the hands of a deal entry "dealer;S keys;W;N;E" (seats in the host's numbering).
	 */
	void dealFrom(GameEngine e, String deal) {
		String[] f = deal.split(";");
		// The dealer is turned into this device's numbering, and each local seat's hand is read
		// from field 1 + toGlobal(seat). With netSeat 1, local S reads field 2.
		int dealer = toLocal(Integer.parseInt(f[0]));
		int[] order = new int[GameEngine.DECK_SIZE];
		for (int i = 0; i < order.length; i++) {
			// order lists the keys in the same sequence startDeal flies the cards, card i being
			// slot i / 4 of the seat it goes to.
			order[i] = Integer.parseInt(f[1 + toGlobal((dealer + 1 + i) % GameEngine.SEAT_COUNT)].split(",")[i / GameEngine.SEAT_COUNT]);
		}
		e.deal(dealer, order);
	}

	/**
	 * Moves on from a settled table: the AI passes (chosen together, before any card moves), the
	 * next turn, the end of the deal, or the results waiting for a tap.
	 */
	void continueDeal() {
		GameEngine e = main.engine;
		switch (e.getPhase()) {
		case GameEngine.PHASE_EXCHANGE:
			// Seat 0 passes through passCards, and remote seats' passes arrive through doNet. Here
			// only this device's computers choose, before anything is animated.
			for (int seat = 1; seat < GameEngine.SEAT_COUNT; seat++) {
				if (isAI(seat)) {
					int[] keys = main.getBrainManager(seat + 1).getExchange();
					synchronized (e) {
						e.setExchangeCards(seat, keys);
					}
					sendExchange(seat, keys);
				}
			}
			goState(STATE_MYTURN);
			break;
		case GameEngine.PHASE_PLAY:
			goState(getThinkState());
			break;
		case GameEngine.PHASE_DEAL_END:
			endOfDeal();
			break;
		default:
			goState(STATE_MYTURN);
			break;
		}
	}

	/**
	 * An AI that shot the moon chooses before the deal is scored; the local player chooses with
	 * the Add and Deduct buttons.
	 */
	void endOfDeal() {
		GameEngine e = main.engine;
		int shooter = e.getShootingPlayer();
		// Shooter 0 is the local player, who chooses by tapping Add or Deduct. With no shooter, or
		// no choice to make, the deal is scored with 0.
		if (shooter == 0 && e.checkShootingChoice()) {
			goState(STATE_MYTURN);
		} else if (shooter > 0 && isAI(shooter)) {
			int choice = main.getBrainManager(shooter + 1).checkShootingMoon();
			// The choice is sent before scoring, so every device scores the deal the same way.
			sendNet(NET_MOON + "\t" + choice);
			scoreDeal(choice);
		} else if (shooter > 0 && e.checkShootingChoice()) {
			// A remote player or the host's computer chooses.
			goState(STATE_NET);
		} else {
			scoreDeal(0);
		}
	}

	/**
	 * Scores the deal and shows the results; at the end of the game the ranks go to the stats and
	 * the game to the log.
	 */
	void scoreDeal(int choice) {
		GameEngine e = main.engine;
		synchronized (e) {
			e.endDeal(choice);
		}
		// A "moon" entry is logged whenever someone shot, even with choice 0. The replay scores a
		// deal with 0 only when the next entry is not "moon".
		if (e.getShootingPlayer() >= 0) {
			log("moon", String.valueOf(choice));
		}
		if (e.getPhase() != GameEngine.PHASE_GAME_END) {
			// A network client waits for the host's next deal.
			goState(isNetGame() && !isHost() ? STATE_NET : STATE_MYTURN);
			return;
		}
		GameStatsData data = new GameStatsData();
		data.setGameTypeID(main.stats.getGameTypeID(main.settings));
		data.setWinner(e.isWinner(0));
		data.setRank(e.getRank(0));
		main.stats.setGameStatsData(data);
		main.stats.save();

		String[] names = new String[GameEngine.SEAT_COUNT];
		int[] scores = new int[GameEngine.SEAT_COUNT];
		for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
			names[seat] = getName(seat);
			scores[seat] = e.getTotalScore(seat);
		}
		if (main.log.data != null) {
			main.log.data.setResult(names, scores);
			main.log.addGameLogData(main.settings.getLogSize());
		}
		goState(STATE_GAMEEND);
		// At the end of an online game, clickEvent does not start a new game (newgameFlg stays
		// false); the service's next() runs the rematch on the UI thread.
		if (isOnline()) {
			// The online room asks for a rematch instead of a tap.
			netOnlineRematch = true;
			main.context.handler.post(new Runnable() {
				public void run() {
					main.net.next();
				}
			});
		}
	}

	/**
	 * Carries out the local player's choice. The choice is cleared only once its step has started,
	 * so no further input is taken meanwhile (isInputReady).
	 */
	@Override
	void myturn() {
		// A lost connection stops the game before any local input is carried out, so nothing is
		// sent on a dead connection.
		if (isNetGame() && !checkNetConnection()) {
			errorNet();
			return;
		}
		switch (main.engine.getPhase()) {
		case GameEngine.PHASE_EXCHANGE:
			if (passFlg) {
				passCards();
				// Each flag is cleared only after its step has changed the state, so isInputReady
				// stays false throughout and the UI thread cannot queue a second choice.
				passFlg = false;
			}
			break;
		case GameEngine.PHASE_PLAY:
			// Read once: the UI thread writes playIndex only while it is -1.
			int index = playIndex;
			if (backFlg) {
				cardBack();
				backFlg = false;
			} else if (index >= 0) {
				playCard(index);
				playIndex = -1;
			}
			break;
		case GameEngine.PHASE_DEAL_END:
			int choice = shootChoice;
			if (choice != 0) {
				sendNet(NET_MOON + "\t" + choice);
				scoreDeal(choice);
				shootChoice = 0;
			}
			break;
		default:
			if (nextFlg) {
				startDeal();
				nextFlg = false;
			}
			break;
		}
	}

	/**
	 * The computer plays its seat; a remote player's card comes through doNet.
	 */
	@Override
	void aiturn() {
		GameEngine e = main.engine;
		if (replay != null) {
			// A step advances only while there is one left and once the trick animation time plus
			// 1000 has passed.
			if (checkReplayNext() && checkReplayWaitFlg(main.settings.getAnimationTrick() + 1000)) {
				replay.next();
				showReplay();
			}
			return;
		}
		// This device does not play the turn seat, so its card is awaited as a message.
		if (!isAI(e.getTurnSeat())) {
			doNet();
			return;
		}
		int key = main.getBrainManager(e.getTurn()).checkTrickCard();
		playCard(e.getHandIndex(e.getTurnSeat(), key));
	}

	/**
	 * The local player's three cards join the AI's, every set moves at once and the passed cards
	 * fly to their new places.
	 */
	void passCards() {
		GameEngine e = main.engine;
		Card[] hand = e.getHandByPlayer(0);
		int[] keys = new int[GameEngine.EXCHANGE_COUNT];
		// clickEvent allows Pass only with exactly EXCHANGE_COUNT cards selected, so keys is
		// always filled; they are taken in hand order.
		for (int i = 0, n = 0; i < hand.length && n < keys.length; i++) {
			if (selected[i]) {
				keys[n++] = hand[i].getKey();
			}
		}
		synchronized (e) {
			e.setExchangeCards(0, keys);
		}
		sendExchange(0, keys);
		// A remote pass is still missing. doNet runs exchangeCards when the last one arrives.
		if (e.checkExchangeReady()) {
			exchangeCards();
		} else {
			goState(STATE_NET);
		}
	}

	/**
	 * Every set moves at once and the passed cards fly to their new places.
	 */
	void exchangeCards() {
		GameEngine e = main.engine;
		// Seat 0's set only gives the length; every seat passes EXCHANGE_COUNT cards.
		int[] keys = e.getExchangeCards(0);
		Card[] cards = new Card[GameEngine.SEAT_COUNT * keys.length];
		DrawBitmap[] from = new DrawBitmap[cards.length];
		DrawBitmap[] to = new DrawBitmap[cards.length];
		StringBuilder sb = new StringBuilder();
		for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
			int[] passed = e.getExchangeCards(seat);
			Card[] h = e.getHandByPlayer(seat);
			for (int j = 0; j < passed.length; j++) {
				// The from positions must be taken before e.exchange() moves the cards, and the to
				// positions after it. Swapping these steps makes every card fly from or to the
				// wrong place.
				int index = e.getHandIndex(seat, passed[j]);
				cards[seat * GameEngine.EXCHANGE_COUNT + j] = view(h[index], faceDown(seat));
				from[seat * GameEngine.EXCHANGE_COUNT + j] = handPos(seat, h, index);
				// The log entry is "S keys;W;N;E", each set joined by ",", the form parseKeys
				// reads back in the replay.
				sb.append(j == 0 ? (seat == 0 ? "" : ";") : ",").append(passed[j]);
			}
		}
		log("exchange", sb.toString());
		synchronized (e) {
			e.exchange();
		}
		// Selection is cleared; handPos now raises the received cards through isReceived until the
		// first play.
		Arrays.fill(selected, false);
		for (int i = 0; i < cards.length; i++) {
			// Card i was passed by seat i / EXCHANGE_COUNT and lands in that seat's target hand.
			int target = e.getExchangeTarget(i / GameEngine.EXCHANGE_COUNT);
			to[i] = handPos(target, e.getHandByPlayer(target), e.getHandIndex(target, cards[i].getKey()));
		}
		setMotionMoveAll(cards, from, to);
		startMotion(AC_EXCHANGE, AT_MOVE_ALL);
	}

	/**
	 * The seat to play plays hand slot index: the card flies to its trick slot (turned face up if
	 * it was face down) while the rest of the hand closes up. Both are drawn by drawLayout.
	 */
	void playCard(int index) {
		GameEngine e = main.engine;
		int seat = e.getTurnSeat();
		boolean back = faceDown(seat);
		Card[] hand = e.getHandByPlayer(seat);
		Card card = view(hand[index], back);
		// A card that was dragged starts its flight where it was dropped, not from its hand slot.
		DrawBitmap from = (seat == 0 && index == dragIndex) ? pos(dragX, dragY) : handPos(seat, hand, index);
		// The rest of the hand is counted and placed before e.playCard removes the card; restTo is
		// placed after it, so the remaining cards slide into their closed-up slots.
		Card[] rest = new Card[e.getCardCount(hand) - 1];
		DrawBitmap[] restFrom = new DrawBitmap[rest.length];
		DrawBitmap[] restTo = new DrawBitmap[rest.length];
		for (int i = 0, j = 0; i < hand.length; i++) {
			if (hand[i] != null && i != index) {
				rest[j] = view(hand[i], back);
				restFrom[j++] = handPos(seat, hand, i);
			}
		}
		synchronized (e) {
			e.playCard(index);
		}
		log("play", seat + ";" + card.getKey());
		// Only cards this device chose are sent, in the host's numbering. A remote seat's card
		// came in as a message, and sending it back would repeat it on the other devices.
		if (seat == 0 || isAI(seat)) {
			sendNet(NET_PLAY + "\t" + toGlobal(seat) + "\t" + card.getKey());
		}
		if (seat == 0) {
			Arrays.fill(selected, false);
			dragIndex = -1;
		}
		for (int i = 0, j = 0; i < hand.length; i++) {
			if (hand[i] != null) {
				restTo[j++] = handPos(seat, hand, i);
			}
		}
		main.soundManager.play(SoundManager.SE_CARD1);

		// drawLayout skips this seat's hand and trick slot while the play motion draws them.
		animSeat = seat;
		DrawBitmap to = pos(trickX[seat], trickY[seat]);
		if (back) {
			setMotionPlayCardFlip(card, from, to, AM_LAYOUT, false, 0, 0, rest, restFrom, restTo, false, 0);
			startMotion(AC_PLAY, AT_PLAY_CARD_FLIP);
		} else {
			setMotionPlayCard(card, from, to, AM_LAYOUT, false, 0, 0, rest, restFrom, restTo, false, 0);
			startMotion(AC_PLAY, AT_PLAY_CARD);
		}
	}

	/**
	 * A dragged card that is not played goes back to the hand.
	 */
	void cardBack() {
		Card[] hand = main.engine.getHandByPlayer(0);
		// With nothing dragged there is nothing to move back; myturn still clears backFlg.
		if (dragIndex < 0) {
			return;
		}
		setMotionMove(view(hand[dragIndex], false), pos(dragX, dragY), handPos(0, hand, dragIndex));
		startMotion(AC_BACK, AT_MOVE);
	}

	/**
	 * After the played card has landed: the next turn, or with a full trick every AI remembers it,
	 * the trick stays a moment and goes to its winner.
	 */
	@Override
	void process() {
		switch (anmManager.getCategory()) {
		case AC_PLAY:
			initMotionLayout();
			// With a full trick, every brain records it before takeTrick's endTrick clears it, and
			// the cards stay for the trick animation time first.
			if (!main.engine.isTrickFull()) {
				continueDeal();
				break;
			}
			for (int p = 2; p <= 4; p++) {
				main.getBrainManager(p).memoryTrick();
			}
			setMotionWait(main.settings.getAnimationTrick());
			anmManager.init(AC_TRICK_WAIT, AT_WAIT);
			break;
		case AC_TRICK_WAIT:
			takeTrick();
			break;
		case AC_BACK:
			dragIndex = -1;
			goState(STATE_MYTURN);
			break;
		default:
			// The ends of the deal, exchange and trick motions.
			continueDeal();
			break;
		}
	}

	void takeTrick() {
		GameEngine e = main.engine;
		Card[] trick = e.layout.getCard();
		Card[] cards = new Card[GameEngine.SEAT_COUNT];
		DrawBitmap[] from = new DrawBitmap[GameEngine.SEAT_COUNT];
		DrawBitmap[] to = new DrawBitmap[GameEngine.SEAT_COUNT];
		int winner = e.getTrickWinner();
		// The trick gathers at the middle slot of a full hand at the winner's side.
		DrawBitmap pile = slotPos(winner, GameEngine.HAND_SIZE / 2, GameEngine.HAND_SIZE, false);
		for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
			cards[seat] = view(trick[seat], false);
			from[seat] = pos(trickX[seat], trickY[seat]);
			to[seat] = pile;
		}
		// The trick's cards and its winner are read before endTrick, which clears them.
		synchronized (e) {
			e.endTrick();
		}
		setMotionMoveAll(cards, from, to);
		anmManager.init(AC_TRICK, AT_MOVE_ALL);
	}

	// ------------------------------------------------------------------ input (UI thread)

	@Override
	boolean clickEvent(int x, int y) {
		if (state == STATE_GAMEEND) {
			// In an online room the rematch dialog decides instead, so a tap does not start a new
			// game.
			newgameFlg = !isOnline();
			return true;
		}
		if (!isInputReady()) {
			return false;
		}
		GameEngine e = main.engine;
		// The lock keeps the game thread from changing the hand while a tap is mapped onto it. The
		// flags set here are consumed by myturn.
		synchronized (e) {
			switch (e.getPhase()) {
			case GameEngine.PHASE_EXCHANGE:
				int count = 0;
				for (boolean s : selected) {
					count += s ? 1 : 0;
				}
				if (bmpBtnPass.containsPos(x, y)) {
					if (count == GameEngine.EXCHANGE_COUNT) {
						passFlg = true;
					} else {
						toast(R.string.msg_pass_three);
					}
				} else {
					int i = hitCard(x, y);
					// A selected card can always be unselected. A new one is selected only while
					// fewer than EXCHANGE_COUNT are selected.
					if (i >= 0 && (selected[i] || count < GameEngine.EXCHANGE_COUNT)) {
						selected[i] = !selected[i];
					}
				}
				break;
			case GameEngine.PHASE_PLAY:
				clickCard(hitCard(x, y), x, y);
				break;
			case GameEngine.PHASE_DEAL_END:
				if (bmpBtnAdd.containsPos(x, y)) {
					shootChoice = GameEngine.SHOOTING_CHOICE_ADD;
				} else if (bmpBtnDeduct.containsPos(x, y)) {
					shootChoice = GameEngine.SHOOTING_CHOICE_DEDUCT;
				}
				break;
			default:
				nextFlg = true;
				break;
			}
		}
		forceDrawView();
		return true;
	}

	/**
	 * Tap once plays the card, tap twice raises it first, tap and drag picks it up.
	 */
	void clickCard(int index, int x, int y) {
		if (index < 0) {
			return;
		}
		int control = main.settings.getControl();
		// The offset keeps the card where it was grabbed. A tap 10 pixels right of the card's left
		// edge gives dragOffX = 10, so the card does not jump under the finger.
		if (control == GameSettings.CONTROL_TAP_AND_DRAG) {
			DrawBitmap p = handPos(0, main.engine.getHandByPlayer(0), index);
			dragIndex = index;
			dragX = p.getPosX();
			dragY = p.getPosY();
			dragOffX = x - main.getStartPosXPlusDiffX() - dragX;
			dragOffY = y - main.getStartPosYPlusDiffY() - dragY;
		} else if (control == GameSettings.CONTROL_TAP2 && !selected[index]) {
			Arrays.fill(selected, false);
			selected[index] = true;
		} else {
			choose(index);
		}
	}

	/**
	 * Plays the card if the rules allow it (a revoke too, when revoke is enabled).
	 */
	void choose(int index) {
		// enableCard returns 0 for a card the rules do not allow.
		if (main.engine.enableCard(0, index) == 0) {
			toast(R.string.msg_card_not_playable);
		} else {
			playIndex = index;
		}
	}

	public void touchEventMove(int x, int y) {
		if (dragIndex < 0 || !isInputReady()) {
			return;
		}
		dragX = x - main.getStartPosXPlusDiffX() - dragOffX;
		dragY = y - main.getStartPosYPlusDiffY() - dragOffY;
		forceDrawView();
	}

	/**
	 * A card dropped half a card above the hand is played; otherwise it goes back.
	 */
	public void touchEventUp(int x, int y) {
		if (dragIndex < 0 || !isInputReady()) {
			return;
		}
		synchronized (main.engine) {
			// For example, with handY[0] = 800 and cardHeight = 150, a card is played only when
			// its top is dropped above 650.
			if (dragY < handY[0] - cardHeight / 2) {
				choose(dragIndex);
			}
			// A drop that did not play the card sends it back through myturn's cardBack.
			backFlg = playIndex < 0;
		}
	}

	/**
	 * The local player is to act and no choice is waiting for myturn.
	 */
	boolean isInputReady() {
		return state == STATE_MYTURN && playIndex < 0 && !passFlg && !backFlg && !nextFlg && shootChoice == 0;
	}

	/**
	 * The local player's card under (x, y), the topmost first, or -1.
	 */
	int hitCard(int x, int y) {
		x -= main.getStartPosXPlusDiffX();
		y -= main.getStartPosYPlusDiffY();
		Card[] hand = main.engine.getHandByPlayer(0);
		// Later slots are drawn over earlier ones, so searching from the end finds the card that
		// is visible on top.
		for (int i = hand.length - 1; i >= 0; i--) {
			if (hand[i] == null) {
				continue;
			}
			DrawBitmap p = handPos(0, hand, i);
			if (x >= p.getPosX() && x < p.getPosX() + cardWidth && y >= p.getPosY() && y < p.getPosY() + cardHeight) {
				return i;
			}
		}
		return -1;
	}

	void toast(final int resId) {
		main.context.handler.post(new Runnable() {
			public void run() {
				showToast(resId);
			}
		});
	}

	/**
	 * The rules in force, with the labels of the settings.
	 */
	@Override
	void clickRules() {
		GameSettings s = main.settings;
		GameRules rules = new GameRules(main.context);
		StringBuilder sb = new StringBuilder();
		// The Net settings are shown because applyRules writes the rules in force into them, for
		// local, network and replay games alike.
		appendRule(sb, R.string.p_end_game, rules.getEndGame(String.valueOf(s.getNetEndGame())));
		// A game ending by deals has no points limit to show, and one ending by points has no deal
		// count.
		if (s.getNetEndGame() != GameSettings.END_GAME_DEALS) {
			appendRule(sb, R.string.p_end_game_points, rules.getEndGamePoints(String.valueOf(s.getNetEndGamePoints())));
		}
		if (s.getNetEndGame() != GameSettings.END_GAME_POINTS) {
			appendRule(sb, R.string.p_end_game_deals, rules.getEndGameDeals(String.valueOf(s.getNetEndGameDeals())));
		}
		appendRule(sb, R.string.p_first_trick, rules.getFirstTrick(String.valueOf(s.getNetFirstTrick())));
		appendRule(sb, R.string.p_exchange, rules.getExchange(String.valueOf(s.getNetExchange())));
		appendRule(sb, R.string.p_breaking_hearts, rules.getBreakingHearts(s.getNetBreakingHearts()));
		appendRule(sb, R.string.p_omnibus, rules.getOmnibus(s.getNetOmnibus()));
		appendRule(sb, R.string.p_penalty_card, rules.getPenaltyCard(String.valueOf(s.getNetPenaltyCard())));
		appendRule(sb, R.string.p_shooting_moon, rules.getShootingMoon(String.valueOf(s.getNetShootingMoon())));
		appendRule(sb, R.string.p_shooting_sun, rules.getShootingSun(s.getNetShootingSun()));
		appendRule(sb, R.string.p_revoke, rules.getRevoke(String.valueOf(s.getNetRevoke())));
		new AlertDialog.Builder(main.context).setTitle(R.string.menu_rules).setMessage(sb.toString())
				.setPositiveButton(R.string.str_ok, null).show();
	}

	void appendRule(StringBuilder sb, int titleId, String value) {
		sb.append(main.context.getString(titleId)).append(": ").append(value).append('\n');
	}

	/**
	 * Chooses the opponent; a change is saved as the "opponent" setting and starts a new game.
	 */
	@Override
	void clickOpponents() {
		String[] items = main.context.getResources().getStringArray(R.array.opponent_entries);
		new AlertDialog.Builder(main.context).setTitle(R.string.menu_opponents)
				.setSingleChoiceItems(items, main.settings.getOpponent() - 1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which + 1 == main.settings.getOpponent()) {
							return;
						}
						// The preference is stored as a string; commit writes it before
						// settings.load reads it back.
						PreferenceManager.getDefaultSharedPreferences(main.context).edit()
								.putString("opponent", String.valueOf(which + 1)).commit();
						main.settings.load();
						clickNewgame(false);
					}
				}).show();
	}

	// ------------------------------------------------------------------ drawing

	@Override
	void drawLayout(Canvas c) {
		GameEngine e = main.engine;
		int category = (state == STATE_ANIMATION) ? anmManager.getCategory() : AC_NOTHING;
		for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
			drawLabel(c, seat);
			// The deal and a played card's hand are drawn by their motions; passed cards are hidden
			// at their new places until they land.
			if (category != AC_DEAL && !(category == AC_PLAY && seat == animSeat)) {
				drawHand(c, seat, category == AC_EXCHANGE);
			}
		}
		Card[] trick = e.layout.getCard();
		int lead = e.getLeadPlayer();
		// The trick is drawn from the lead seat onward, so each later card overlaps the one played
		// before it.
		for (int i = 0; lead >= 0 && i < GameEngine.SEAT_COUNT; i++) {
			int seat = (lead + i) % GameEngine.SEAT_COUNT;
			if (trick[seat] != null && !(category == AC_PLAY && seat == animSeat)) {
				drawCard(c, trick[seat], false, trickX[seat], trickY[seat]);
			}
		}
		if (category == AC_PLAY) {
			drawPlayMotion(c);
		}
		// The dragged card is drawn last so it stays on top. During AC_BACK it is not drawn here.
		if (dragIndex >= 0 && category != AC_BACK && e.getHandByPlayer(0)[dragIndex] != null) {
			drawCard(c, e.getHandByPlayer(0)[dragIndex], false, dragX, dragY);
		}

		int phase = e.getPhase();
		if (state == STATE_MYTURN && phase == GameEngine.PHASE_EXCHANGE) {
			// The arrow index is the target seat 1..3 of South's pass.
			bmpArrow[e.getExchangeTarget(0)].drawBitmap(c);
			bmpBtnPass.drawBitmap(c);
		} else if (state == STATE_MYTURN && phase == GameEngine.PHASE_DEAL_END) {
			bmpBtnAdd.drawBitmap(c);
			bmpBtnDeduct.drawBitmap(c);
			drawResults(c, false);
		} else if (state == STATE_MYTURN && phase == GameEngine.PHASE_NONE) {
			bmpBtnDeal.drawBitmap(c);
			drawResults(c, true);
		} else if (state == STATE_NET && phase == GameEngine.PHASE_NONE) {
			drawResults(c, true);
		} else if (state == STATE_GAMEEND || (replay != null && phase != GameEngine.PHASE_PLAY)) {
			drawResults(c, true);
		}
	}

	/**
	 * The score plate with the game total, the name under it, and the revoke mark.
	 */
	void drawLabel(Canvas c, int seat) {
		boolean names = main.settings.getShowingNames();
		TextPaint tpName = getInfoLineTextPaint(getFontSizeName());
		int w = bmpScore.getWidth();
		int h = bmpScore.getHeight();
		int nameHeight = names ? getInfoLineTextHeight(tpName) : 0;
		// S and E are anchored by their bottom right corner, so their revoke mark goes to the left
		// of the plate and the others' to the right.
		boolean anchoredBottomRight = (seat == 0 || seat == 3);
		int x = anchoredBottomRight ? labelX[seat] - w : labelX[seat];
		int y = anchoredBottomRight ? labelY[seat] - h - nameHeight : labelY[seat];
		main.drawBitmapWithoutRatio(c, bmpScore, x, y);
		drawText(c, getInfoLineTextPaint(getFontSizeInfo()), String.valueOf(main.engine.getTotalScore(seat)),
				x + w / 2, y + h / 2);
		if (names) {
			drawText(c, tpName, getName(seat), x + w / 2, y + h + nameHeight / 2);
		}
		if (main.engine.getRevokePlayer() == seat) {
			main.drawBitmapWithoutRatio(c, bmpBtnRevoke, anchoredBottomRight ? x - bmpBtnRevoke.getWidth() : x + w, y);
		}
	}

	void drawHand(Canvas c, int seat, boolean hideReceived) {
		GameEngine e = main.engine;
		Card[] hand = e.getHandByPlayer(seat);
		boolean back = faceDown(seat);
		// N and E lie in reverse, so they are drawn from the other end to keep the corners visible.
		for (int j = 0; j < hand.length; j++) {
			// N and E are drawn from the last slot, because slotPos lays them out in reverse.
			int i = (seat < 2) ? j : hand.length - 1 - j;
			// The dragged card is left out of the hand; drawLayout draws it at the finger.
			if (hand[i] == null || (hideReceived && e.isReceived(seat, i)) || (seat == 0 && i == dragIndex)) {
				continue;
			}
			DrawBitmap p = handPos(seat, hand, i);
			drawCard(c, hand[i], back, p.getPosX(), p.getPosY());
		}
	}

	/**
	 * The AM_LAYOUT play motion: the closing hand, then the flying (or turning) card on top.
	 */
	void drawPlayMotion(Canvas c) {
		MotionMoveAllLayout all = mMoveAllLayout;
		MotionFlipLayout flip = mFlipLayout;
		MotionMoveLayout move = mMoveLayout;
		if (all != null) {
			for (int i = 0; i < all.card.length; i++) {
				if (all.card[i] != null) {
					drawCard(c, all.card[i], all.card[i].getReverse(), all.posX[i], all.posY[i]);
				}
			}
		}
		if (flip != null && flip.card != null) {
			main.drawBitmapResizeWithoutRatio(c, flip.reverse ? bmpCardBack : getDrawBitmapCard(flip.card), flip.posX,
					flip.posY, flip.rate, 1f);
		} else if (move != null && move.card != null) {
			drawCard(c, move.card, move.card.getReverse(), move.posX, move.posY);
		}
	}

	/**
	 * The scores of the last deal (with the ranks at the end of the game) and who shot the moon;
	 * before the deal is scored only the latter.
	 */
	void drawResults(Canvas c, boolean scored) {
		GameEngine e = main.engine;
		ArrayList<String> lines = new ArrayList<String>();
		if (scored) {
			lines.add(text(R.string.str_deal_number, e.getScoreHistoryCount()));
			for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
				String line = text(R.string.str_deal_score, getName(seat), e.getDealScore(seat), e.getTotalScore(seat));
				if (e.isGameEnd()) {
					// A rank runs 1..4, so rank - 1 indexes RANK_LABELS.
					line += "  " + main.context.getString(RANK_LABELS[e.getRank(seat) - 1]);
				}
				lines.add(line);
			}
		}
		int shooter = e.getShootingPlayer();
		if (shooter >= 0) {
			lines.add(text(e.isShootingSun() ? R.string.str_shot_sun : R.string.str_shot_moon, getName(shooter)));
		}
		TextPaint tp = getInfoLineTextPaint(getFontSizeInfo());
		int lineHeight = getInfoLineTextHeight(tp) * 5 / 4;
		// The block is centred vertically. For example, 5 lines of 40 pixels on a 800-pixel table
		// start at 400 - 40 * 4 / 2 = 320 and end at 480.
		int y = tableHeight / 2 - lineHeight * (lines.size() - 1) / 2;
		for (String line : lines) {
			drawText(c, tp, line, tableWidth / 2, y);
			y += lineHeight;
		}
	}

	/**
	 * The online notification: rooms waiting on the server.
	 */
	@Override
	void drawLayoutForeground(Canvas c) {
		String notice = netOnlineNotice();
		int rooms = NetOnlineNotify.getRoomCount();
		if (notice != null) {
			drawNotification(c, notice);
		} else if (!netFlg && rooms > 0) {
			drawNotification(c, text(R.string.msg_online_rooms, rooms));
		}
	}

	/**
	 * An info line centred on (cx, cy) of the table.
	 */
	void drawText(Canvas c, TextPaint tp, String text, int cx, int cy) {
		int w = getInfoLineTextWidth(tp, text);
		int h = getInfoLineTextHeight(tp);
		int x = main.getStartPosXPlusDiffX() + cx - w / 2;
		int y = main.getStartPosYPlusDiffY() + cy - h / 2;
		drawInfoLineText(c, tp, text, w, h, x, y, x + w, y);
	}

	void drawCard(Canvas c, Card card, boolean back, int x, int y) {
		main.drawBitmapWithoutRatio(c, back ? bmpCardBack : getDrawBitmapCard(card), x, y);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Where hand slot index of the seat is drawn: its place among the cards left, raised for the
	 * local player's selected cards and, until the first play, the received ones.
	 */
	DrawBitmap handPos(int seat, Card[] hand, int index) {
		int n = 0;
		int k = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] != null) {
				// k is the card's position among the cards still in hand. If the 4th remaining
				// card sits in slot 6, k = 3.
				k += (i < index) ? 1 : 0;
				n++;
			}
		}
		// n == HAND_SIZE holds only until the first card is played, so received cards are raised
		// only during the first trick.
		boolean raised = seat == 0
				&& (selected[index] || (n == GameEngine.HAND_SIZE && main.engine.isReceived(0, index)));
		return slotPos(seat, k, n, raised);
	}

	/**
	 * The k-th of n cards of a hand, laid out as the deal motion lays them out (N and E in reverse).
	 */
	DrawBitmap slotPos(int seat, int k, int n, boolean raised) {
		int x = handX[seat];
		int y = handY[seat];
		int step = handStep[seat];
		if (seat % 2 == 0) {
			// Even seats lie horizontally and odd ones vertically. N and E count from the far end,
			// so with n = 13, k = 0 takes position 12.
			x = getHandStartPos(x, step, n) + step * (seat == 0 ? k : n - k - 1);
		} else {
			y = getHandStartPos(y, step, n) + step * (seat == 1 ? k : n - k - 1);
		}
		return pos(x, raised ? y - raise : y);
	}

	DrawBitmap pos(int x, int y) {
		DrawBitmap p = new DrawBitmap(main);
		p.setPosX(x);
		p.setPosY(y);
		return p;
	}

	/**
	 * A copy of the card for a motion, face down or up.
	 */
	Card view(Card card, boolean back) {
		Card v = new Card();
		v.copy(card);
		v.setReverse(back);
		return v;
	}

	/**
	 * The opponents' hands are face down unless the face_down setting is off.
	 */
	boolean faceDown(int seat) {
		return seat != 0 && main.settings.getAutoFaceDown();
	}

	String getName(int seat) {
		// A finished game keeps the names it was played with (setResult), also once the network
		// game has been released.
		if (main.context.isReplayMode() || (main.engine.isGameEnd() && !isNetGame() && main.log.data != null)) {
			return main.log.data.getName(seat + 1);
		}
		if (isNetGame() && main.net.getPlayerName() != null) {
			// The service's names are indexed by seat in the host's numbering.
			return main.net.getPlayerName()[toGlobal(seat)];
		}
		return (seat == 0) ? main.settings.getPlayerName() : main.settings.getAIName(seat + 1);
	}

	/**
	 * A string resource with #1#, #2#, … replaced, as showToast does.
	 */
	String text(int resId, Object... args) {
		String s = main.context.getString(resId);
		for (int i = 0; i < args.length; i++) {
			s = s.replace("#" + (i + 1) + "#", String.valueOf(args[i]));
		}
		return s;
	}

	String keys(Card[] cards) {
		StringBuilder sb = new StringBuilder();
		for (Card card : cards) {
			sb.append(sb.length() == 0 ? "" : ",").append(card.getKey());
		}
		return sb.toString();
	}

	/**
	 * Records a log entry for the replay: "deal" (dealer;the four hands), "exchange" (the keys each
	 * seat passed), "play" (seat;key), "moon" (the add/deduct choice) and, on a client that joins
	 * a resumed game, "resume" (the table it resumes, serialized in Base64).
	 */
	void log(String key, String value) {
		if (main.log.data != null) {
			main.log.data.addData(key, value);
		}
	}

	// ------------------------------------------------------------------ network game

	boolean isNetGame() {
		return netFlg && main.net != null;
	}

	boolean isHost() {
		// Connection type 0 is the host or room owner.
		return main.net.getConnectionType() == 0;
	}

	boolean isOnline() {
		return isNetGame() && main.net instanceof NetOnlineService;
	}

	/**
	 * This player's name for the others: the online name in an online room.
	 */
	String netName() {
		return (main.net instanceof NetOnlineService) ? main.settings.getOnlineName() : main.settings.getPlayerName();
	}

	int toGlobal(int seat) {
		// For example, with netSeat 2, local W (1) is host seat 3, and toLocal(3) gives 1 back.
		// Adding SEAT_COUNT keeps the result from going negative.
		return (seat + netSeat) % GameEngine.SEAT_COUNT;
	}

	int toLocal(int seat) {
		return (seat - netSeat + GameEngine.SEAT_COUNT) % GameEngine.SEAT_COUNT;
	}

	/**
	 * Whether this device's computer plays the seat: any seat but South in a local game, the
	 * computer seats on the network host.
	 */
	boolean isAI(int seat) {
		if (!isNetGame()) {
			return seat != 0;
		}
		// Types 5 and up are computer seats, and only the host plays them. On a client every other
		// seat is remote.
		return isHost() && main.net.getPlayerType()[toGlobal(seat)] >= 5;
	}

	/**
	 * Sends a message to the others in a network game; a local game sends nothing.
	 */
	void sendNet(String msg) {
		if (!isNetGame()) {
			return;
		}
		try {
			main.net.write(msg);
		} catch (IOException e) {
			errorNet();
		}
	}

	void sendExchange(int seat, int[] keys) {
		// A pass always has EXCHANGE_COUNT (three) keys, written "a,b,c" to match parseKeys.
		sendNet(NET_EXCHANGE + "\t" + toGlobal(seat) + "\t" + keys[0] + "," + keys[1] + "," + keys[2]);
	}

	/**
	 * The three keys of a pass, "a,b,c" as the log and the network messages write them.
	 */
	int[] parseKeys(String keys) {
		String[] k = keys.split(",");
		return new int[] { Integer.parseInt(k[0]), Integer.parseInt(k[1]), Integer.parseInt(k[2]) };
	}

	/**
	 * The connection is up (GeneralActivity.startNet): the set-up starts in doNetInit.
	 */
	void startNet() {
		if (main.net == main.onlinePrivate) {
			// The room's id and password are kept now if the player asked for it.
			saveSystemData();
		}
		setNetFlg(true);
		netInitStep = 0;
		// doNetInit now runs from step 0 on the game thread.
		state = STATE_NET_INIT;
	}

	/**
	 * The set-up. A client sends its name and waits for "init". The host collects the names, seats
	 * the players (the seating dialog calls netServerInitEnd), then sends each client its "init".
	 */
	@Override
	void doNetInit() {
		NetService net = main.net;
		try {
			if (!isHost()) {
				if (netInitStep == 0) {
					net.write(NET_NAME + "\t" + netName());
					netInitStep = 1;
				}
				String msg = net.read();
				if (msg != null && msg.startsWith(NET_INIT + "\t")) {
					// The fields are seat, player index, types, names and rules. The -1 limit
					// keeps trailing empty fields, so f[5] exists even when the rules string is
					// empty.
					String[] f = msg.split("\t", -1);
					net.setPlayerIndex(Integer.parseInt(f[2]));
					String[] types = f[3].split(",");
					int[] type = new int[types.length];
					for (int i = 0; i < type.length; i++) {
						type[i] = Integer.parseInt(types[i]);
					}
					net.setPlayerType(type);
					net.setPlayerName(f[4].split(","));
					startNetGame(Integer.parseInt(f[1]), f[5]);
				}
			} else if (netInitStep == 0 && net.checkAllConnect()) {
				// netNames is indexed by connection slot, the slot of player type 2 being 0.
				netNames = new String[net.getPlayerCount()];
				netInitStep = 1;
			} else if (netInitStep == 1) {
				boolean all = true;
				for (int k = 0; k < netNames.length; k++) {
					String msg = net.readFromClient(k);
					if (msg != null && msg.startsWith(NET_NAME + "\t")) {
						// Commas become spaces because the names travel joined by "," in "init".
						netNames[k] = msg.substring(NET_NAME.length() + 1).replace(",", " ");
					}
					all &= netNames[k] != null;
				}
				if (all) {
					int[] type = net.getPlayerType();
					String[] name = new String[type.length];
					for (int i = 0; i < type.length; i++) {
						// Type 1 is the host's own name, 2..4 a client's name by slot type - 2,
						// and any other type a computer name for the seat.
						name[i] = (type[i] == 1) ? netName()
								: (type[i] <= 4) ? netNames[type[i] - 2] : main.settings.getAIName(i + 1);
					}
					net.setPlayerName(name);
					if (net.checkResume() && netSavedType != null) {
						net.setResumingData(netSavedType, netSavedName);
					} else {
						net.shufflePlayer();
					}
					nameComputerSeats(net);
					// Step 2 waits until the seating dialog's netServerInitEnd sets step 3.
					netInitStep = 2;
					main.context.handler.post(new Runnable() {
						public void run() {
							main.net.setServerSeatingDialog();
						}
					});
				}
			} else if (netInitStep == 3) {
				// The names are set again because the seating dialog may have moved computer
				// seats.
				nameComputerSeats(net);
				String rules = new NetOnlineSettings(main).getInfoString();
				int[] type = net.getPlayerType();
				// head is shared by all clients; each client's message starts with its own seat in
				// the host's numbering.
				String head = net.getPlayerIndex() + "\t" + Common.joinStringArray(toStrings(type), ",") + "\t"
						+ Common.joinStringArray(net.getPlayerName(), ",") + "\t" + rules;
				for (int seat = 1; seat < type.length; seat++) {
					if (type[seat] >= 2 && type[seat] <= 4) {
						net.writeToClient(net.getConnectionIndex(type[seat]), NET_INIT + "\t" + seat + "\t" + head);
					}
				}
				// The host is seat 0 of its own numbering.
				startNetGame(0, rules);
			}
		} catch (IOException e) {
			errorNet();
		}
	}

	/**
	 * Each computer seat carries the name of the seat it is in (the host's numbering), after the
	 * seats have been shuffled, restored or swapped.
	 */
	void nameComputerSeats(NetService net) {
		int[] type = net.getPlayerType();
		String[] name = net.getPlayerName();
		for (int i = 0; i < type.length; i++) {
			if (type[i] >= 5) {
				name[i] = main.settings.getAIName(i + 1);
			}
		}
	}

	String[] toStrings(int[] values) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			s[i] = String.valueOf(values[i]);
		}
		return s;
	}

	/**
	 * The seating is done: the host sends the set-up from the game thread.
	 */
	void netServerInitEnd() {
		netInitStep = 3;
	}

	void netServerInitCancel() {
		setNetFlg(false);
		state = STATE_NONE;
	}

	/**
	 * Sets the rules of a "key=value,..." string (NetOnlineSettings.getInfoString) as the rules in
	 * force.
	 */
	void applyRules(String rules) {
		GameSettings s = main.settings;
		for (String item : rules.split(",")) {
			String[] kv = item.split("=");
			String k = kv[0];
			int v = Integer.parseInt(kv[1]);
			if (k.equals(NetOnlineSettings.KEY_END_GAME)) {
				s.setNetEndGame(v);
			} else if (k.equals(NetOnlineSettings.KEY_END_GAME_POINTS)) {
				s.setNetEndGamePoints(v);
			} else if (k.equals(NetOnlineSettings.KEY_END_GAME_DEALS)) {
				s.setNetEndGameDeals(v);
			} else if (k.equals(NetOnlineSettings.KEY_FIRST_TRICK)) {
				s.setNetFirstTrick(v);
			} else if (k.equals(NetOnlineSettings.KEY_EXCHANGE)) {
				s.setNetExchange(v);
			} else if (k.equals(NetOnlineSettings.KEY_BREAKING_HEARTS)) {
				s.setNetBreakingHearts(Common.convertStringToBoolean(kv[1]));
			} else if (k.equals(NetOnlineSettings.KEY_OMNIBUS)) {
				s.setNetOmnibus(Common.convertStringToBoolean(kv[1]));
			} else if (k.equals(NetOnlineSettings.KEY_PENALTY_CARD)) {
				s.setNetPenaltyCard(v);
			} else if (k.equals(NetOnlineSettings.KEY_SHOOTING_MOON)) {
				s.setNetShootingMoon(v);
			} else if (k.equals(NetOnlineSettings.KEY_SHOOTING_SUN)) {
				s.setNetShootingSun(Common.convertStringToBoolean(kv[1]));
			} else if (k.equals(NetOnlineSettings.KEY_REVOKE)) {
				s.setNetRevoke(v);
			}
		}
	}

	/**
	 * Both sides play by the host's rules, from seat netSeat of the host's numbering; the host
	 * deals.
	 */
	void startNetGame(int seat, String rules) throws IOException {
		NetService net = main.net;
		netSeat = seat;
		// Kept so GameSave can save the seating and names with the game, for the host to resume
		// it.
		netSavedPlayerIndex = net.getPlayerIndex();
		netSavedType = net.getPlayerType();
		netSavedName = net.getPlayerName();
		applyRules(rules);
		// Only the host resumes, and only when a saved game is still in progress; otherwise a new
		// game starts.
		boolean resume = isHost() && net.checkResume() && main.engine.getPlaying();
		if (resume) {
			initBrain();
		} else {
			newgameInit();
		}
		main.context.handler.post(new Runnable() {
			public void run() {
				main.net.showConnected();
			}
		});
		if (resume) {
			byte[] saved;
			synchronized (main.engine) {
				// The snapshot is taken under the lock so the UI thread cannot read it
				// half-changed.
				saved = main.engine.toBytes();
			}
			net.write(NET_RESUME + "\t" + Base64.encodeToString(saved, Base64.NO_WRAP));
			resumeDeal();
		} else if (isHost()) {
			startDeal();
		} else {
			// A client waits in STATE_NET for the host's "deal" or "resume".
			state = STATE_NET;
		}
	}

	/**
	 * The label of an AI level setting 1..6 ("Level n", "Random").
	 */
	String netGetAILevelString(int level) {
		String[] labels = main.context.getResources().getStringArray(R.array.ai_level_entries);
		return (level >= 1 && level <= labels.length) ? labels[level - 1] : "";
	}

	/**
	 * OK on the online lost-connection dialog: the game is over (if the game thread has not
	 * stopped it yet); the service offers the rooms again.
	 */
	void doNetOnlineDisconnect(int roomType, int connectionType) {
		if (netFlg) {
			errorNet();
		}
	}

	/**
	 * Yes to the online rematch: it starts once every member of the room has said yes.
	 */
	void setOnlineRematch() {
		// This player's own answer is kept under its own player type, the index
		// doNetOnlineChangeState uses for the others.
		netOnlineState[main.net.getPlayerType()[netSeat]] = NetOnlineService.STATE_REMATCH_OK;
		checkOnlineRematch();
	}

	/**
	 * No rematch, or the room closed: this player leaves the room (NetService.end sends "close"
	 * while it runs) and the network game is over.
	 */
	void setOnlineRematchCancel() {
		netOnlineRematch = false;
		final NetService net = main.net;
		// The network is used off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				net.end();
			}
		}).start();
		setNetFlg(false);
	}

	/**
	 * Once this player and every other member have said yes, the set-up starts again in the same
	 * room (GeneralActivity.startNet), as after "start".
	 */
	synchronized void checkOnlineRematch() {
		int[] type = main.net.getPlayerType();
		// Starting from netOnlineRematch means a yes that arrives after a cancel starts nothing.
		// Computer seats (types above 4) never answer, so they count as yes.
		boolean all = netOnlineRematch;
		for (int t : type) {
			all &= t > 4 || netOnlineState[t] == NetOnlineService.STATE_REMATCH_OK;
		}
		if (all) {
			netOnlineRematch = false;
			main.context.startNet();
		}
	}

	/**
	 * A member of the online room reported its state, on the service's thread: away, back, gone,
	 * or its rematch answer. One that has gone has also closed the room's connection, which stops
	 * the game (checkNetConnection); a refused rematch is followed by "close".
	 */
	void doNetOnlineChangeState(int index, int state) {
		netOnlineState[index] = state;
		if (state == NetOnlineService.STATE_REMATCH_OK) {
			checkOnlineRematch();
		} else if (state == NetOnlineService.STATE_REMATCH_CANCEL) {
			setNetFlg(false);
		}
		forceDrawView();
	}

	/**
	 * The notification line for a member of the online room that is away or has left, or null.
	 */
	String netOnlineNotice() {
		String[] name = (main.net == null) ? null : main.net.getPlayerName();
		int[] type = (name == null) ? null : main.net.getPlayerType();
		for (int i = 0; type != null && i < type.length; i++) {
			// Computer seats report no state.
			int s = (type[i] <= 4) ? netOnlineState[type[i]] : 0;
			if (s == NetOnlineService.STATE_PAUSE || s == NetOnlineService.STATE_DISCONNECT) {
				return text(s == NetOnlineService.STATE_PAUSE ? R.string.msg_online_away : R.string.msg_online_left,
						name[i]);
			}
		}
		return null;
	}

	/**
	 * The others in an online room learn that this player is away or back (off the UI thread,
	 * which may not use the network).
	 */
	@Override
	public void pausePanelView() {
		super.pausePanelView();
		if (isOnline()) {
			reportOnlineState(false);
		}
	}

	@Override
	public void resumePanelView() {
		// pauseFlg is read before super changes it, so "back" is sent only when the panel really
		// was paused and is no longer.
		boolean paused = pauseFlg;
		super.resumePanelView();
		if (isOnline() && paused && !pauseFlg) {
			reportOnlineState(true);
		}
	}

	void reportOnlineState(final boolean back) {
		final NetService net = main.net;
		new Thread(new Runnable() {
			public void run() {
				if (back) {
					net.resume();
				} else {
					net.pause();
				}
			}
		}).start();
	}

	/**
	 * A message from the others: the host's deal, a pass, a card played or a moon choice.
	 */
	@Override
	void doNet() {
		String msg;
		try {
			if (!checkNetConnection()) {
				errorNet();
				return;
			}
			msg = main.net.read();
		} catch (IOException ex) {
			errorNet();
			return;
		}
		if (msg == null) {
			return;
		}
		GameEngine e = main.engine;
		String[] f = msg.split("\t");
		if (f[0].equals(NET_DEAL)) {
			startDeal(f[1]);
		} else if (f[0].equals(NET_EXCHANGE)) {
			synchronized (e) {
				e.setExchangeCards(toLocal(Integer.parseInt(f[1])), parseKeys(f[2]));
			}
			// The exchange runs here only if the local player has already passed; otherwise
			// passCards runs it once the local pass is in.
			if (e.getExchangeCards(0) != null && e.checkExchangeReady()) {
				exchangeCards();
			}
		} else if (f[0].equals(NET_PLAY)) {
			// Remote cards arrive in turn order, so the key is looked up in the turn seat's hand.
			playCard(e.getHandIndex(e.getTurnSeat(), Integer.parseInt(f[2])));
		} else if (f[0].equals(NET_MOON)) {
			scoreDeal(Integer.parseInt(f[1]));
		} else if (f[0].equals(NET_RESUME)) {
			try {
				GameEngine saved = GameEngine.fromBytes(Base64.decode(f[1], Base64.NO_WRAP), main);
				synchronized (e) {
					e.setState(saved);
					// The host's table is turned into this device's numbering before it is logged,
					// so the replay shows the table as this player saw it.
					e.turnTable(netSeat);
					log(NET_RESUME, Base64.encodeToString(e.toBytes(), Base64.NO_WRAP));
				}
			} catch (IOException | ClassNotFoundException ex) {
				errorNet();
				return;
			}
			resumeDeal();
		}
	}

	/**
	 * The connection is lost: the network game stops; the lost-connection message sets up again.
	 */
	@Override
	void doNetError() {
		setNetFlg(false);
	}

	// ------------------------------------------------------------------ replay

	/**
	 * The replay instance starts here: init() leaves it idle.
	 */
	@Override
	void init() {
		super.init();
		if (main.context.checkReplayActivity()) {
			startReplay();
		}
	}

	/**
	 * The replay instance keeps the game in progress.
	 */
	@Override
	public void deleteData() {
		if (!main.context.isReplayMode()) {
			super.deleteData();
		}
	}

	/**
	 * Loads the logged game and plays it again on its own rules, keeping the table after each
	 * deal, pass, trick and score; the replay then steps through them (aiturn).
	 */
	void startReplay() {
		main.log.loadDataByFileName(main.context.getReplayFileName());
		GameLogData d = main.log.data;
		if (d == null) {
			state = STATE_NONE;
			return;
		}
		StringBuilder rules = new StringBuilder();
		for (String k : GameLogData.KEY_SETTINGS) {
			rules.append(rules.length() == 0 ? "" : ",").append(k).append('=').append(d.getHeaderValue(k));
		}
		applyRules(rules.toString());
		setNetFlg(true);

		ReplayData r = new ReplayData(main);
		GameEngine e = new GameEngine(main);
		e.initGame();
		int size = d.getDataList().size();
		// The extra pass after the last entry scores a final deal that has no "moon" entry.
		for (int i = 0; i <= size; i++) {
			String key = (i < size) ? d.getKey(i) : "";
			// A deal that ended with no "moon" entry next is scored with 0, as scoreDeal(0) scored
			// it when it was played.
			if (e.getPhase() == GameEngine.PHASE_DEAL_END && !key.equals("moon")) {
				e.endDeal(0);
				r.addData(e.copy(), i);
			}
			if (i == size) {
				break;
			}
			String[] f = ((String) d.getValue(i)).split(";");
			if (key.equals("deal")) {
				dealFrom(e, (String) d.getValue(i));
			} else if (key.equals("exchange")) {
				for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
					e.setExchangeCards(seat, parseKeys(f[seat]));
				}
				e.exchange();
			} else if (key.equals("play")) {
				e.playCard(e.getHandIndex(e.getTurnSeat(), Integer.parseInt(f[1])));
				if (!e.isTrickFull()) {
					// Single plays get no step of their own; a step is taken only once the trick
					// is full.
					continue;
				}
			} else if (key.equals("moon")) {
				e.endDeal(Integer.parseInt(f[0]));
			} else if (key.equals(NET_RESUME)) {
				try {
					e.setState(GameEngine.fromBytes(Base64.decode(f[0], Base64.NO_WRAP), main));
				} catch (IOException | ClassNotFoundException ex) {
					state = STATE_NONE;
					return;
				}
			}
			r.addData(e.copy(), i);
			if (e.isTrickFull()) {
				// The full trick is kept in its step and cleared only after it, so the next play
				// starts a new trick.
				e.endTrick();
			}
		}
		replay = r;
		replay.next();
		showReplay();
		// aiturn now moves through the steps.
		state = STATE_AITURN;
	}

	/**
	 * Shows the current step of the replay.
	 */
	void showReplay() {
		synchronized (main.engine) {
			main.engine.setState(replay.getGameEngine());
		}
		main.log.setDataIndex(replay.getLogIndex());
		forceDrawView();
	}

	@Override
	boolean checkReplayPlay() {
		return checkReplayNext();
	}

	@Override
	boolean checkReplayBack() {
		// next() has already run once for the first step, so going back stops at index 1.
		return replay != null && replay.getIndex() > 1;
	}

	@Override
	boolean checkReplayNext() {
		return replay != null && replay.getIndex() < replay.getSize();
	}

	@Override
	void clickReplayPlay() {
		setReplayStopFlg(!replayStopFlg);
		forceDrawView();
	}

	@Override
	void clickReplayBack() {
		replay.back();
		showReplay();
	}

	@Override
	void clickReplayNext() {
		replay.next();
		showReplay();
	}
}
