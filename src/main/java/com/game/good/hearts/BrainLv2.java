/*
 * Chooses cards for a computer Hearts player: which cards to pass before play, which card to play
 * in each trick, and whether to add or deduct when shooting the moon. init must run first to set
 * the seat and reset card memory. checkTrickCard then records the table cards in checkRemaining,
 * and getTrickCard walks a fixed chain of lead or follow strategies, taking the first non-null
 * card. memoryTrick, run once a trick is complete, removes its cards from memory and marks in
 * checkSuit the players who did not follow suit. Several steps are skipped at random through
 * checkMiss, so play is not fully predictable.
 */
package com.game.good.hearts;

import java.util.Random;

public class BrainLv2 implements Brain {
	/**
	 * Chances fed to checkMiss: letting a risky spade through the safety check, skipping the
	 * all-lose dump, and skipping the last-player swap.
	 */
	static final int MISS_RATE_AGAINST_SPADE = 10;
	static final int MISS_RATE_ALL_LOSE = 50;
	static final int MISS_RATE_LAST_PLAYER = 50;

	Main main;
	int direction;
	/**
	 * For each seat and suit (index suit - 1), whether that player may still hold the suit; init
	 * resets it to true and memoryTrick clears it.
	 */
	boolean[][] checkSuit = new boolean[GameEngine.SEAT_COUNT][4];
	/**
	 * Cards this player has not yet seen; initRemaining fills it, and each slot is set to null
	 * once that card is played or seen in hand.
	 */
	Card[] checkRemaining = new Card[GameEngine.DECK_SIZE];

	public BrainLv2(Main main) {
		this.main = main;
	}
	
	public void init(int direction){
		this.direction = direction;
		// 預設每位玩家都可能持有各花色
		for(int i = 0; i < checkSuit.length; i++)
			for(int j = 0; j < checkSuit[i].length; j++)
				checkSuit[i][j] = true;
		// 重置人為記牌
		initRemaining();
	}
	
	/**
	 * Returns the keys of the EXCHANGE_COUNT cards with the highest exchange rank. Every hand slot
	 * is passed to getExchangeRank, so the hand must have no null slots and at least
	 * EXCHANGE_COUNT cards.
	 */
	public int[] getExchange() {
		int[] exchange = new int[GameEngine.EXCHANGE_COUNT]; // 待回應
		Card[] hands = main.engine.getHandByPlayer(direction);
		Card[] cardList = new Card[hands.length]; // 待排序
		int[] rankList = new int[hands.length]; // 排序參考

		for(int i  = 0; i < hands.length; i++) {
			cardList[i] = hands[i];
			rankList[i] = getExchangeRank(hands, hands[i]);
		}
		// order by RANK, big --> small
		for(int i = 1; i < cardList.length; i++) {
			// Insertion sort by descending rank: each new card moves toward the front while it
			// outranks its neighbour. Equal ranks are never swapped, so ties keep hand order.
			int j = i;
			while(j > 0) {
				if(rankList[j] > rankList[j - 1]) {
					int tmpRank = rankList[j];
					rankList[j] = rankList[j - 1];
					rankList[j - 1] = tmpRank;
					Card tmpCard = cardList[j];
					cardList[j] = cardList[j - 1];
					cardList[j - 1] = tmpCard;
				}
				j--;
			}
		}
		for(int i = 0; i < exchange.length; i++)
			exchange[i] = cardList[i].getKey();
		return exchange;
	}
	
	/**
	 * Scores a card for passing, highest first. Spade A, K and Q score 100, 99 and 98, so they
	 * sort ahead of any lower checkRank score used for the other cards.
	 */
	int getExchangeRank(Card[] hands, Card card) {
		// 黑桃 A、K、Q 優先交換出去
		if(card.getSuit() == Card.SUIT_SPADE && main.engine.checkRank(card) >= 12) {

			int value = card.getRank();
			if(value == 1) // ACE
				return 100;
			if(value == 13) // KING
				return 99;
			if(value == 12) // QUEEN
				return 98;
		}
		// 方片J規則下，方片J與方片Q、K、A盡量留在手上
		if(main.settings.getNetOmnibus() && card.getSuit() == Card.SUIT_DIAMOND) {
			// With the omnibus rule on, diamond J scores -1 and diamond Q, K and A score 0, which
			// puts them at the end of the sort so they are kept.
			if(card.getRank() == 11) // J
				return -1;
			if(main.engine.checkRank(card) >= 12) // Q、K、A
				return 0;
		}
		// 其他依牌力排序
		return main.engine.checkRank(card);
	}

	/**
	 * Memory is updated before the card is chosen, so the safety checks see the current table.
	 */
	public int checkTrickCard(){
		// 記下桌面已出的牌
		discardCardListFromRemaining(main.engine.layout.getCard());
		// A full hand means this player has not played yet this deal, so its own cards are marked
		// seen. From then on, "not in checkRemaining" also covers cards held in hand.
		Card[] hands = main.engine.getHandByPlayer(direction);
		// 第一圈時記下自己的手牌
		if(main.engine.getCardCount(hands) == GameEngine.HAND_SIZE)
			discardCardListFromRemaining(hands);
		return getTrickCard().getKey();
	}

	/**
	 * Tries the strategies in order and returns the first non-null card; the playable flags come
	 * from setEnableTrickCard on the engine's current hand.
	 */
	Card getTrickCard(){
		Card[] checkCard = main.engine.getHand();
		boolean[] ableTrick = new boolean[checkCard.length];
		// 只有一張可出時直接出
		if(setEnableTrickCard(checkCard, ableTrick) == 1)
			return getMinCard(checkCard, ableTrick);

		// A lead player of -1 means this player leads. It tries the lowest non-penalty, non-risky
		// card, then the lowest non-risky card, then the lowest card other than spade Q, and last
		// the lowest playable card.
		if(main.engine.getLeadPlayer() == -1) { // 領導牌
			Card card = checkLeadLoseWithoutPenalty(checkCard, ableTrick);
			if(card != null)
				return card;
			Card trickLose = checkLeadLose(checkCard, ableTrick);
			if(trickLose != null)
				return trickLose;
			return getMinCard(checkCard, ableTrick);
		}
		Card card;
		// all lose
		card = checkFollowAllLose(checkCard, ableTrick);
		if(card != null)
			return card;
		// dangerous card
		card = checkFollowDangerousCard(checkCard, ableTrick);
		if(card != null)
			return card;
		// lose trick card
		card = checkFollowLose(checkCard, ableTrick);
		if(card != null)
			return card;
		// win trick card
		card = checkFollowWin(checkCard, ableTrick);
		if(card != null)
			return card;
		// no win and lose trick card
		return getMaxCard(checkCard, ableTrick);
	}
	
	/**
	 * Picks the lowest checkRank among playable cards that are not penalty cards, are not held
	 * back by the omnibus rule and pass checkSafeCardAgainstSpade; returns null if none qualifies.
	 */
	Card checkLeadLoseWithoutPenalty(Card[] hands, boolean[] canTrick) {
		Card countCard = null;
		int countRank = 0;
		for(int i = 0; i < hands.length; i++)  {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			// check penalty card, no dangerous card
			if(main.engine.checkPenaltyCard(hands[i]) ||
					!checkSafeCardAgainstSpade(hands[i]))
				continue;
			int rank = main.engine.checkRank(hands[i]);
			if(countCard == null || rank < countRank) {
				countCard = hands[i];
				countRank = rank;
			}
		}
		if(countCard != null)
			return countCard; // 領導牌最小
		return null;
	}
	
	/**
	 * Same search as checkLeadLoseWithoutPenalty but allows penalty cards. If nothing qualifies it
	 * falls back to getMinCardExceptSpade12, which can also return null.
	 */
	Card checkLeadLose(Card[] hands, boolean[] canTrick) {
		// 找出最小點
		Card countCard = null;
		int countRank = 0;
		for(int i = 0; i < hands.length; i++) {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			if(!checkSafeCardAgainstSpade(hands[i]))
				continue;
			// 領導牌最小值
			int rank = main.engine.checkRank(hands[i]);
			if(countCard == null || rank < countRank) {
				countCard = hands[i];
				countRank = rank;
			}
		}
		if(countCard != null)
			return countCard; // 領導牌最小
		// 殘牌最小 (非黑桃Q)
		return getMinCardExceptSpade12(hands, canTrick);
	}

	/**
	 * This check is skipped 49 times in 100. Otherwise, if every playable non-omnibus card is of
	 * the winning card's suit and none beats it, the highest of them is played, shedding a high
	 * card that still loses. A single card of another suit, or a single winner, makes it return
	 * null.
	 */
	Card checkFollowAllLose(Card[] hands, boolean[] canTrick) {
		if(checkMiss(MISS_RATE_ALL_LOSE))
			return null;
		// 全輸
		boolean[] winAllTrick = new boolean[canTrick.length];
		Card leadCard = main.engine.getLeadCard();
		Card winCard = getTrickWinCard();
		int allLoseCount = 0;
		for(int i = 0; i < hands.length; i++) {
			winAllTrick[i] = false;
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			if(hands[i].getSuit() != winCard.getSuit())
				return null;
			// 有任何一張會贏就不是全輸
			if(main.engine.checkTrickCard(hands[i], winCard, leadCard) > 0)
				return null;
			winAllTrick[i] = true;
			allLoseCount++;
		}
		// 全輸時出最大的一張
		if(allLoseCount > 0)
			return getMaxCard(hands, winAllTrick);
		return null;
	}
	
	/**
	 * Runs only when void in the lead suit: it discards the playable non-omnibus card with the
	 * highest checkRank, since that card cannot win the trick.
	 */
	Card checkFollowDangerousCard(Card[] hands, boolean[] canTrick){
		Card countCard = null;
		int countRank = 0;
		//沒有同花色，可以考慮要不要丟難以處理的難走牌
		if(getSuitCount(hands, main.engine.getLeadCard().getSuit()) > 0)
			return null;

		for(int i=0;i<hands.length;i++) {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 必須要過濾方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			//找最危險點
			int rank = main.engine.checkRank(hands[i]);
			if(countCard == null || rank > countRank) {
				countCard = hands[i];
				countRank = rank;
			}
		}
		return countCard;
	}
	
	/**
	 * When following suit, plays the highest card that still loses to the current winner
	 * (checkTrickCard below zero). Returns null if every candidate would win or tie.
	 */
	Card checkFollowLose(Card[] hands, boolean[] canTrick) {
		Card leadCard = main.engine.getLeadCard();
		// 沒有同花色就不處理
		if(getSuitCount(hands, leadCard.getSuit()) == 0)
			return null;
		// 找最大的，盡可能閃躲場上最大拿分的
		Card winCard = getTrickWinCard();
		Card countCard = null;
		for(int i = 0; i < hands.length; i++) {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			if(main.engine.checkTrickCard(hands[i], winCard, leadCard) >= 0)
				continue;
			if(countCard == null ||
					main.engine.compareRank(countCard, hands[i]) < 0)
				countCard = hands[i]; // 輸牌中最大
		}
		if(countCard != null)
			return countCard;
		return null;
	}
	
	/**
	 * Plays the lowest card that beats the current winner, first among safe non-omnibus cards and
	 * then among any playable card. Either result goes through checkLastPlayerCard, which may swap
	 * it or turn it into null.
	 */
	Card checkFollowWin(Card[] hands, boolean[] canTrick) {
		// 沒有同花色就不處理
		Card leadCard = main.engine.getLeadCard(); // 領導牌
		if(getSuitCount(hands, leadCard.getSuit()) == 0)
			return null;
		// 找能贏牌的最小安全牌
		Card winCard = getTrickWinCard();
		Card countCard = null;
		for(int i = 0; i < hands.length; i++) {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			if(!checkSafeCardAgainstSpade(hands[i]))
				continue;
			if(main.engine.checkTrickCard(hands[i], winCard, leadCard) <= 0)
				continue;
			if(countCard == null ||
					main.engine.compareRank(countCard, hands[i]) > 0)
				countCard = hands[i];
		}
		if(countCard != null)
			return checkLastPlayerCard(hands, canTrick, countCard, winCard, leadCard);
		// 沒有安全牌時，改找任何能贏的最小牌
		for(int i = 0; i < hands.length; i++) {
			if(hands[i] == null || !canTrick[i])
				continue;
			if(main.engine.checkTrickCard(hands[i], winCard, leadCard) <= 0)
				continue;
			if(countCard == null ||
					main.engine.compareRank(countCard, hands[i]) > 0)
				countCard = hands[i];
		}
		return checkLastPlayerCard(hands, canTrick, countCard, winCard, leadCard);
	}
	
	/**
	 * Returns null 49 times in 100, which makes getTrickCard fall through to getMaxCard. When this
	 * player plays last and the chosen card does not lose, nobody can beat it afterwards. It then
	 * plays its highest card other than spade Q instead, shedding a strong card at no cost.
	 */
	Card checkLastPlayerCard(Card[] hands, boolean[] canTrick, Card counterCard, Card winCard, Card leadCard) {
		if(counterCard == null)
			return null;
		if(checkMiss(MISS_RATE_LAST_PLAYER))
			return null;
		// 最後出牌且確定會贏時，改出非黑桃Q的最大牌
		if(checkLastPlayer() && main.engine.checkTrickCard(counterCard, winCard, leadCard) >= 0) {
			Card returnCard = getMaxCardExceptSpade12(hands, canTrick);
			if(returnCard != null)
				return returnCard;
		}
		return counterCard;
	}
	
	/**
	 * Returns false for a risky spade unless checkMiss lets it through (9 in 100). While spade Q
	 * is unseen, spades with checkRank 13 or more are risky because they could take the queen.
	 * Once spade Q is seen, which includes holding it, spade Q itself is risky.
	 */
	boolean checkSafeCardAgainstSpade(Card card) {
		// 黑桃Q還沒出現
		if(existCardInRemaining(Card.SUIT_SPADE, 12)) {
			// 黑桃A、K有可能吃到黑桃Q
			if(card.getSuit() == Card.SUIT_SPADE &&	main.engine.checkRank(card) >= 13) {
				// 危險牌不要輕易出
				return checkMiss(MISS_RATE_AGAINST_SPADE);
			} else {
				return true;
			}
		} else {
			if(card.getSuit() == Card.SUIT_SPADE &&	card.getRank() == 12) {
				// 有 SPADE_QUEEN 都要小心
				return checkMiss(MISS_RATE_AGAINST_SPADE);
			} else {
				return true;
			}
		}
	}

	/**
	 * Layout slots are indexed by seat, so any other seat that is still empty means someone plays
	 * after this player.
	 */
	boolean checkLastPlayer() {
		Card[] tableCards = main.engine.layout.getCard();
		//有人還沒出牌，不是最後一個
		for(int i = 0; i < tableCards.length; i++) {
			if(i == direction)
				continue;
			if(tableCards[i] == null)
				return false;
		}
		return true;
	}

	int getSuitCount(Card[] hands, int suit) {
		int count = 0;
		for(int i = 0; i < hands.length; i++) {
			if(hands[i] == null)
				continue;
			if(hands[i].getSuit() == suit)
				count++;
		}
		return count;
	}
	
	boolean existSuitAndRank(Card[] hands, int suit, int number) {
		for(int i = 0; i < hands.length; i++) {
			if(hands[i] == null)
				continue;
			if(hands[i].getSuit() == suit &&
					hands[i].getRank() == number)
				return true;
		}
		return false;
	}
	
	boolean existPenaltyCard(Card[] checkCard) {
		for(int i = 0; i < checkCard.length; i++) {
			if(checkCard[i] == null)
				continue;
			if(main.engine.checkPenaltyCard(checkCard[i]))
				return true;
		}
		return false;
	}

	/**
	 * Starts from the lead card and keeps each table card of the same suit that beats the current
	 * best, so the result is the highest lead-suit card on the table; off-suit cards never replace
	 * it.
	 */
	Card getTrickWinCard(){
		Card leadCard = main.engine.getLeadCard();
		Card[] tableCards = main.engine.layout.getCard();
		Card compareCard = leadCard;
		for(int i = 0; i < tableCards.length; i++) {
			if(tableCards[i] == null)
				continue;
			if(compareCard.getSuit() == tableCards[i].getSuit() &&
					main.engine.checkTrickCard(compareCard, tableCards[i], leadCard) < 0)
				compareCard = tableCards[i];
		}
		return compareCard;
	}
	
	/**
	 * Marks each non-null slot whose index the engine accepts (enableCardTrick returns 1) and
	 * returns how many were marked. Null slots keep the array's default false.
	 */
	int setEnableTrickCard(Card[] hands, boolean[] canTrick) {
		int count = 0;
		for(int i = 0; i < hands.length; i++){
			if(hands[i] == null)
				continue;
			if(main.engine.enableCardTrick(i) == 1) {
				canTrick[i] = true;
				count++;
			} else {
				canTrick[i] = false;
			}
		}
		return count;
	}
	
	// 尋找非黑桃Q的最大值
	Card getMaxCardExceptSpade12(Card[] hands, boolean[] canTrick) {
		Card countCard = null;
		for(int i = 0; i < hands.length; i++)  {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			if(hands[i].getSuit() == Card.SUIT_SPADE && hands[i].getRank() == 12)
				continue;
			// Only a strictly greater checkRank replaces the current pick, so among equal ranks
			// the first card in hand order wins.
			if(countCard == null || compareCardRank(countCard, hands[i]) < 0)
				countCard = hands[i];
		}
		return countCard;
	}
	
	// 尋找非黑桃Q的最小值
	Card getMinCardExceptSpade12(Card[] hands, boolean[] canTrick) {
		Card countCard = null;
		for(int i = 0; i < hands.length; i++)  {
			if(hands[i] == null || !canTrick[i])
				continue;
			// 方片J相關重要牌
			if(checkOmnibusImportantCard(hands, hands[i]))
				continue;
			if(hands[i].getSuit() == Card.SUIT_SPADE && hands[i].getRank() == 12)
				continue;
			if(countCard == null || compareCardRank(countCard, hands[i]) > 0)
				countCard = hands[i];
		}
		return countCard;
	}
	
	Card getMaxCard(Card[] hands, boolean[] canTrick) {
		Card countCard = null;
		for(int i = 0; i < hands.length; i++)  {
			if(hands[i] == null || !canTrick[i])
				continue;
			if(countCard == null ||
					compareCardRank(countCard, hands[i]) < 0)
				countCard = hands[i];
		}
		return countCard;
	}
	
	Card getMinCard(Card[] hands, boolean[] canTrick) {
		Card countCard = null;
		for(int i = 0; i < hands.length; i++)  {
			if(hands[i] == null || !canTrick[i])
				continue;
			if(countCard == null ||
					compareCardRank(countCard, hands[i]) > 0)
				countCard = hands[i];
		}
		return countCard;
	}
	
	/**
	 * Three-way comparison of engine checkRank values: 1, -1 or 0.
	 */
	int compareCardRank(Card countCard, Card card) {
		int rank1 = main.engine.checkRank(countCard);
		int rank2 = main.engine.checkRank(card);
		if(rank1 > rank2)
			return 1;
		if(rank1 < rank2)
			return -1;
		return 0;
	}

	/**
	 * Expects a complete trick, because each tableCards[i] is read without a null check. The
	 * position i in playerList is also used as the table slot and the checkSuit row. A player who
	 * played off the lead suit is marked void in that suit.
	 */
	public void memoryTrick(){
		Card[] tableCards = main.engine.layout.getCard();
		discardCardListFromRemaining(tableCards);
		int leadPlayer = main.engine.getLeadPlayer();
		Card leadCard = main.engine.getLeadCard();
		int[] playerList = main.engine.getAllPlayerList();
		for(int i = 0; i < playerList.length; i++) {
			if(leadPlayer == playerList[i])
				continue;
			if(leadCard.getSuit() == tableCards[i].getSuit())
				continue;
			// 沒跟出領導花色，表示已經沒有該花色
			checkSuit[i][leadCard.getSuit() - 1] = false;
		}
	}
	
	void initRemaining() {
		main.engine.initCardList(checkRemaining);
	}
	
	//從記牌中移除已出現的牌
	void discardCardListFromRemaining(Card[] cardList) {
		for(int i = 0; i < cardList.length; i++) {
			if(cardList[i] == null)
				continue;
			discardCardFromRemaining(cardList[i]);
		}
	}
	
	//針對特定牌移除
	void discardCardFromRemaining(Card card) {
		if(card == null)
			return;
		int removePosition = 0;
		// Linear search matching key, suit and rank. Only the first match is cleared, and a card
		// that was already cleared or never present leaves the array unchanged.
		for(removePosition = 0; removePosition < checkRemaining.length; removePosition++) {
			if(checkRemaining[removePosition] == null)
				continue;
			if(card.getKey() == checkRemaining[removePosition].getKey() &&
					card.getSuit() == checkRemaining[removePosition].getSuit() &&
					card.getRank() == checkRemaining[removePosition].getRank())
				break;
		}
		if(removePosition >= checkRemaining.length)
			return;
		checkRemaining[removePosition] = null;
	}
	
	//特定花色點數是否還在記牌中
	boolean existCardInRemaining(int suit, int rank) {
		int i = 0;
		for(i = 0; i < checkRemaining.length; i++) {
			if(checkRemaining[i] == null)
				continue;
			if(checkRemaining[i].getSuit() == suit &&
					checkRemaining[i].getRank() == rank)
				return true;
		}
		return false;
	}

	/**
	 * Draws 1 to 100 from a new Random on each call and returns true when the rate is strictly
	 * above the draw. So a rate of 10 fires on draws 1 to 9 (9 in 100), and 50 fires on draws 1 to
	 * 49.
	 */
	boolean checkMiss(int trickMiss) {
		int trickCheck = new Random().nextInt(100) + 1;
		if(trickMiss > trickCheck)
			return true;
		return false;
	}
	
	/**
	 * With omnibus on, returns true for diamonds to hold back. While diamond J is unseen, these
	 * are diamonds with checkRank 12 or more, which could take it; once the J is seen or held,
	 * only the J itself.
	 */
	boolean checkOmnibusImportantCard(Card[] hands, Card card) {
		if(!main.settings.getNetOmnibus())
			return false;
		if(existCardInRemaining(Card.SUIT_DIAMOND, 11)) { // 方片J還沒出現
			if(card.getSuit() == Card.SUIT_DIAMOND &&
					main.engine.checkRank(card) >= 12)
				return true;
		} else {
			if(card.getSuit() == Card.SUIT_DIAMOND &&
					card.getRank() == 11)
				return true;
		}
		return false;
	}
	
	/**
	 * True when this player has points and some opponent's total, plus trick score from waste,
	 * plus shootingMoonScore, is still below this player's score. For example, own 60 against 20 +
	 * 5 + 26 = 51 gives true.
	 */
	boolean checkPlayerShootingMoonDeduct(){
		int score = main.engine.getTotalScore(direction);
		if(score == 0)
			return false;
		int shootingMoonScore = main.engine.getShootingMoonScore();
		int[] playerList = main.engine.getAllPlayerList();
		for(int i = 0; i < playerList.length; i++){
			if(direction == playerList[i])
				continue;
			int playerOtherScore = main.engine.getTotalScore(playerList[i]) +
									main.engine.getTrickScoreFromWaste(playerList[i]) +
									shootingMoonScore;
			if(score > playerOtherScore)
				return true;
		}
		return false;
	}
	
	/**
	 * Return value: 1 (add) or 2 (deduct). Setting 1 deducts when the deduction check passes and
	 * adds otherwise; setting 2 adds and setting 3 deducts.
	 */
	public int checkShootingMoon(){
		if(main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_OR_DEDUCT &&
				checkPlayerShootingMoonDeduct()){
			return GameEngine.SHOOTING_CHOICE_DEDUCT;
		}
		if(main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_OR_DEDUCT || main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_ONLY){
			return GameEngine.SHOOTING_CHOICE_ADD;
		}
		return GameEngine.SHOOTING_CHOICE_DEDUCT;
	}
}
