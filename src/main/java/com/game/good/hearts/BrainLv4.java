/*
 * Picks cards for a Hearts player seated at direction: which cards to pass in the exchange, which
 * card to play in each trick, and how to answer a shooting-the-moon choice. It keeps two memories.
 * checkRemaining holds the cards it has not yet seen, and checkSuit records, per seat and suit,
 * whether that player may still hold the suit. init resets both; checkTrickCard and memoryTrick
 * remove the cards seen on the table, and memoryTrick also records voids. getTrickCard runs an
 * ordered cascade of checks, one set for leading and one for following, and plays the first
 * non-null result, falling back to the lowest or highest playable card. Most checks judge a card
 * by counting the unseen same-suit cards ranked below or above it, and they treat the spade 12
 * and, in the omnibus variant, the diamond 11 and the high diamonds with special care.
 */
package com.game.good.hearts;

public class BrainLv4 implements Brain {
    Main main;

    /**
     * Thresholds for the heuristics below. For example, COUNT_EXCHANGE_SPADE is both the low-spade
     * count below which high spades are passed and the count of lowest-in-suit cards that makes a
     * whole suit score 0 in the exchange.
     */
    static final int COUNT_DANGEROUS_SPADE = 3;
    static final int COUNT_SAFE_REMAINING_LOSE = 5;
    static final int COUNT_LEAD_LOSE = 4;
    static final int COUNT_EXCHANGE_SPADE = 4;
    static final int COUNT_SAFE_HIGH_RANK_MIN_SUIT = 2;
    static final int COUNT_SAFE_HIGH_RANK_REMAINING = 7;
    static final int COUNT_SAFE_SUIT_MIN_RANK = 4;
    static final int POINT_EXCHANGE_HEART = 1;
    static final int COUNT_SAFE_REMAINING_MIN_RANK = 3;
    static final int COUNT_MIN_CARD = 3;

    /**
     * Seat index of this player. It is used to fetch its own hand, to skip its own slot in the
     * table layout and player list, and to read its own total score.
     */
    int direction;

    /**
     * checkSuit[seat][suit - 1] stays true while that seat may still hold the suit. It only turns
     * false, either in memoryTrick when the seat fails to follow the lead or in
     * checkSuitFromRemaining when no unseen card of the suit is left, until init sets it back.
     */
    boolean[][] checkSuit = new boolean[GameEngine.SEAT_COUNT][4];
    /**
     * Cards not yet seen by this player, filled by the engine in initRemaining. A seen card is
     * nulled in place rather than removed, so every scan below skips null slots and counts only
     * what is left.
     */
    Card[] checkRemaining = new Card[GameEngine.DECK_SIZE];

    public BrainLv4(Main main) {
        this.main = main;
    }

    @Override
    public void init(int direction) {
        // Must run before each hand: both memories only shrink during play, so voids and removed
        // cards from an earlier hand would otherwise carry over.
        this.direction = direction;
        // Every seat starts as possibly holding every suit.
        for (int i = 0; i < checkSuit.length; i++) {
            for (int j = 0; j < checkSuit[i].length; j++) {
                checkSuit[i][j] = true;
            }
        }
        initRemaining();
    }

    @Override
    public int[] getExchange() {
        // Scores every hand card with getExchangeRank, sorts the cards by score from high to low,
        // and returns the keys of the first EXCHANGE_COUNT cards, so the highest scores are
        // passed.
        int[] exchangeKeys = new int[GameEngine.EXCHANGE_COUNT];
        Card[] card = main.engine.getHandByPlayer(direction);
        Card[] temp = new Card[card.length];
        int[] rank = new int[card.length];
        // temp and rank are parallel arrays; each swap below moves a score together with its card
        // so the pairing stays intact.
        for (int i = 0; i < card.length; i++) {
            temp[i] = card[i];
            rank[i] = getExchangeRank(card, card[i]);
        }
        // Descending insertion sort. The strict > leaves equal scores in hand order. For scores
        // [0, 100, 3] the result is [100, 3, 0], so the card scored 100 is passed first.
        for (int i = 1; i < temp.length; i++) {
            for (int j = i; j > 0; j--) {
                if (rank[j] > rank[j - 1]) {
                    int ti = rank[j];
                    rank[j] = rank[j - 1];
                    rank[j - 1] = ti;
                    Card tc = temp[j];
                    temp[j] = temp[j - 1];
                    temp[j - 1] = tc;
                }
            }
        }
        for (int i = 0; i < exchangeKeys.length; i++) {
            exchangeKeys[i] = temp[i].getKey();
        }
        return exchangeKeys;
    }

    /**
     * A higher score means the card is passed sooner. A score of 0 keeps the card, and -1 sorts it
     * below even those.
     */
    int getExchangeRank(Card[] hand, Card card) {
        // If the hand holds COUNT_EXCHANGE_SPADE or more cards of this suit that no unseen card of
        // the suit undercuts, every card of the suit scores 0 and is kept.
        if (getMinRankCount(hand, card.getSuit(), null) >= COUNT_EXCHANGE_SPADE) {
            return 0;
        }
        // 黑桃 Q 以上
        if (card.getSuit() == Card.SUIT_SPADE && main.engine.checkRank(card) >= 12) {
            // High spades are passed only while the hand has fewer than COUNT_EXCHANGE_SPADE
            // spades below rank 12. getRank 1 scores 100, 13 scores 99 and 12 scores 98, far above
            // any same-suit count, so they head the sort.
            if (getLowSpadeCount(hand) < COUNT_EXCHANGE_SPADE) {
                switch (card.getRank()) {
                case 1:
                    return 100;
                case 13:
                    return 99;
                case 12:
                    return 98;
                }
            }
        }
        // In the omnibus variant the diamond 11 scores -1 so it is passed last. Diamonds of
        // checkRank 12 or more score 0 because checkOmnibusImportantCard reserves them while the
        // diamond 11 is unseen.
        if (main.settings.getNetOmnibus() && card.getSuit() == Card.SUIT_DIAMOND) {
            if (card.getRank() == 11) {
                return -1;
            }
            else if (main.engine.checkRank(card) >= 12) {
                return 0;
            }
        }
        // Spades not returned above (low spades, or high spades covered by enough low ones) score
        // 0.
        if (card.getSuit() == Card.SUIT_SPADE) {
            return 0;
        }
        // Otherwise the score is the number of unseen same-suit cards ranked below the card, so
        // cards high in their suit score more. Hearts with a positive count get
        // POINT_EXCHANGE_HEART extra: a heart with 5 lower unseen hearts scores 6, tying a club
        // with 6 lower clubs, and that tie keeps hand order.
        int winCount = getWinCount(hand, card);
        if (winCount > 0 && card.getSuit() == Card.SUIT_HEART) {
            return winCount + POINT_EXCHANGE_HEART;
        }
        return winCount;
    }

    @Override
    public int checkTrickCard() {
        // Table cards are dropped from the unseen list before deciding. discardCardFromRemaining
        // ignores cards already removed, so memoryTrick discarding the same cards later changes
        // nothing.
        discardCardListFromRemaining(main.engine.layout.getCard());
        Card[] hand = main.engine.getHandByPlayer(direction);
        // A full hand is taken to mean this player's first play of the hand; its own cards are
        // removed then, so from here on checkRemaining holds only cards this player cannot see.
        if (main.engine.getCardCount(hand) == GameEngine.HAND_SIZE) {
            discardCardListFromRemaining(hand);
        }
        return getTrickCard().getKey();
    }

    /**
     * Each check returns null when its situation does not apply, so the order of the calls sets
     * priority. When only one card is playable, getMinCard simply returns it.
     */
    Card getTrickCard() {
        Card[] hand = main.engine.getHand();
        boolean[] enableCard = new boolean[hand.length];
        if (setEnableTrickCard(hand, enableCard) == 1) {
            return getMinCard(hand, enableCard);
        }
        else if (main.engine.getLeadPlayer() == -1) {
            Card card = checkLeadOmnibusWin(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkLeadSafeCardMaxRank(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkLeadLoseWithoutPenalty(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkLeadLose(hand, enableCard);
            if (card != null) {
                return card;
            }
            // Reached only when checkLeadLose ends in a null from getMinCardExceptSpade12, for
            // example when every playable card is the spade 12 or a reserved omnibus diamond.
            return getMinCard(hand, enableCard);
        }
        else {
            Card card = checkFollowOmnibusWin(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkFollowDangerousSpade(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkFollowAllLose(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkFollowPenaltyCard(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkFollowDangerousCard(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkFollowLose(hand, enableCard);
            if (card != null) {
                return card;
            }
            card = checkFollowWin(hand, enableCard);
            if (card != null) {
                return card;
            }
            // When no rule fits while following, the highest playable card is played.
            return getMaxCard(hand, enableCard);
        }
    }

    Card checkLeadOmnibusWin(Card[] hand, boolean[] enableCard) {
        // Applies only in the omnibus variant; otherwise it returns null at once.
        if (!main.settings.getNetOmnibus()) {
            return null;
        }
        if (existSuitAndRank(hand, Card.SUIT_DIAMOND, 11)) {
            // checkMaxRankFromRemaining is false when no diamonds are unseen, hence the extra
            // count test. Either way, no unseen diamond can beat the held diamond 11.
            if (checkMaxRankFromRemaining(getCardBySuitAndRank(hand, Card.SUIT_DIAMOND, 11))
                    || getSuitCountFromRemaining(Card.SUIT_DIAMOND) == 0) {
                // While the spade 12 is still unseen, this lead is not attempted.
                if (existCardInRemaining(Card.SUIT_SPADE, 12)) {
                    return null;
                }
                for (int i = 0; i < hand.length; i++) {
                    if (hand[i] == null) {
                        continue;
                    }
                    if (enableCard[i] == false) {
                        continue;
                    }
                    if (hand[i].getSuit() != Card.SUIT_DIAMOND) {
                        continue;
                    }
                    if (main.engine.checkRank(hand[i]) == 11) {
                        return hand[i];
                    }
                }
            }
        }
        else {
            // Without the diamond 11 in hand: if it is the only unseen diamond and the spade 12 is
            // no longer unseen, leading a diamond of checkRank 12 or more leaves its holder no
            // other diamond to follow with. Any other unseen diamond makes this return null.
            if (existCardInRemaining(Card.SUIT_DIAMOND, 11)) {
                if (getSuitCountFromRemaining(Card.SUIT_DIAMOND) != 1) {
                    return null;
                }
                if (existCardInRemaining(Card.SUIT_SPADE, 12)) {
                    return null;
                }
                for (int i = 0; i < hand.length; i++) {
                    if (hand[i] == null) {
                        continue;
                    }
                    if (enableCard[i] == false) {
                        continue;
                    }
                    if (hand[i].getSuit() != Card.SUIT_DIAMOND) {
                        continue;
                    }
                    // The first qualifying diamond in hand order is led, not necessarily the
                    // highest one.
                    if (main.engine.checkRank(hand[i]) >= 12) {
                        return hand[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Leads a card of getRank 1 or 13 that passes checkSafeHighRankCard, choosing the one with the
     * most unseen lower same-suit cards. A card with no lower unseen cards is skipped, and with
     * the strict > the first card found wins a tie.
     */
    Card checkLeadSafeCardMaxRank(Card[] hand, boolean[] enableCard) {
        int maxWinCount = 0;
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (hand[i].getRank() == 1 || hand[i].getRank() == 13) {
                if (checkSafeHighRankCard(hand, hand[i])) {
                    int winCount = getWinCount(hand, hand[i]);
                    if (winCount <= 0) {
                        continue;
                    }
                    if (winCount > maxWinCount) {
                        card = hand[i];
                        maxWinCount = winCount;
                    }
                }
            }
        }
        return card;
    }

    /**
     * Leads a non-penalty card that passes the spade check and has at least COUNT_LEAD_LOSE unseen
     * higher same-suit cards, choosing the one with the most. Suits with no unseen cards are
     * skipped because no other player can follow them.
     */
    Card checkLeadLoseWithoutPenalty(Card[] hand, boolean[] enableCard) {
        int maxLoseCount = 0;
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (!main.engine.checkPenaltyCard(hand[i])) {
                if (checkSafeCardAgainstSpade(hand[i])) {
                    if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) {
                        continue;
                    }
                    int loseCount = getLoseCount(hand, hand[i]);
                    if (loseCount < COUNT_LEAD_LOSE) {
                        continue;
                    }
                    if (loseCount > maxLoseCount) {
                        card = hand[i];
                        maxLoseCount = loseCount;
                    }
                }
            }
        }
        return card;
    }

    /**
     * Three stages. The first is like checkLeadLoseWithoutPenalty but allows penalty cards and any
     * positive lose count. The second drops the omnibus filter. The last falls back to the lowest
     * card that is neither the spade 12 nor reserved.
     */
    Card checkLeadLose(Card[] hand, boolean[] enableCard) {
        Card card = null;
        int maxLoseCount = 0;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (checkSafeCardAgainstSpade(hand[i])) {
                if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) {
                    continue;
                }
                int loseCount = getLoseCount(hand, hand[i]);
                if (loseCount <= 0) {
                    continue;
                }
                if (loseCount > maxLoseCount) {
                    card = hand[i];
                    maxLoseCount = loseCount;
                }
            }
        }
        if (card != null) {
            return card;
        }
        // In the second pass a lose count of 0 is accepted, so any spade-safe card in a suit that
        // still has unseen cards qualifies. The first such card seeds the maximum, and later cards
        // replace it only with a strictly higher count.
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkSafeCardAgainstSpade(hand[i])) {
                if (getSuitCountFromRemaining(hand[i].getSuit()) == 0) {
                    continue;
                }
                int loseCountFromRemaining = getLoseCountFromRemaining(hand[i]);
                if (card == null) {
                    card = hand[i];
                    maxLoseCount = loseCountFromRemaining;
                }
                else if (loseCountFromRemaining > maxLoseCount) {
                    card = hand[i];
                    maxLoseCount = loseCountFromRemaining;
                }
            }
        }
        if (card != null) {
            return card;
        }
        return getMinCardExceptSpade12(hand, enableCard);
    }

    /**
     * Omnibus variant only. Tries to win a trick that can take the diamond 11, without chasing one
     * that holds or may draw the spade 12.
     */
    Card checkFollowOmnibusWin(Card[] hand, boolean[] enableCard) {
        if (!main.settings.getNetOmnibus()) {
            return null;
        }
        Card[] tableCards = main.engine.layout.getCard();
        // If the spade 12 is already on the table, no attempt is made to win this trick.
        if (existSuitAndRank(tableCards, Card.SUIT_SPADE, 12)) {
            return null;
        }
        Card leadCard = main.engine.getLeadCard();
        Card winCard = getTrickWinCard();
        if (existSuitAndRank(hand, Card.SUIT_DIAMOND, 11)) {
            Card card = getCardBySuitAndRank(hand, Card.SUIT_DIAMOND, 11);
            // A positive checkTrickCard result is read as the first card beating the second. Here
            // the diamond 11 must beat the current winner and be the top unseen diamond, and
            // either the spade 12 must be gone from the unseen cards or no opponent still to play
            // may hold spades.
            if (main.engine.checkTrickCard(card, winCard, leadCard) > 0
                    && checkMaxRankFromRemaining(card)) {
                if (!existCardInRemaining(Card.SUIT_SPADE, 12) || !checkOpponentHaveSuitForTrick(Card.SUIT_SPADE)) {
                    for (int i = 0; i < hand.length; i++) {
                        if (hand[i] == null) {
                            continue;
                        }
                        if (enableCard[i] == false) {
                            continue;
                        }
                        if (hand[i].getSuit() == Card.SUIT_DIAMOND
                                && main.engine.checkRank(hand[i]) == 11) {
                            return hand[i];
                        }
                    }
                }
            }
            if (existCardInRemaining(Card.SUIT_SPADE, 12)) {
                return null;
            }
            // When the diamond 11 is the top diamond or no diamonds are unseen, the highest
            // playable card that wins the trick is played instead, ranked by engine.compareRank.
            if (checkMaxRankFromRemaining(card)
                    || getSuitCountFromRemaining(Card.SUIT_DIAMOND) == 0) {
                card = null;
                for (int i = 0; i < hand.length; i++) {
                    if (hand[i] == null) {
                        continue;
                    }
                    if (enableCard[i] == false) {
                        continue;
                    }
                    if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
                        if (card == null) {
                            card = hand[i];
                        }
                        else if (main.engine.compareRank(hand[i], card) > 0) {
                            card = hand[i];
                        }
                    }
                }
                if (card != null) {
                    return card;
                }
            }
        }
        else {
            // When this player lacks the diamond 11 but it is on the table, the highest card that
            // wins the trick is played to capture it.
            if (existSuitAndRank(tableCards, Card.SUIT_DIAMOND, 11)) {
                Card card = null;
                for (int i = 0; i < hand.length; i++) {
                    if (hand[i] == null) {
                        continue;
                    }
                    if (enableCard[i] == false) {
                        continue;
                    }
                    if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
                        if (card == null) {
                            card = hand[i];
                        }
                        else if (main.engine.compareRank(hand[i], card) > 0) {
                            card = hand[i];
                        }
                    }
                }
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * When this player holds cards of the lead suit, it plays the spade 12 if that card does not
     * beat the current winner (result <= 0). Otherwise it returns null.
     */
    Card checkFollowDangerousSpade(Card[] hand, boolean[] enableCard) {
        Card leadCard = main.engine.getLeadCard();
        if (getSuitCount(hand, leadCard.getSuit()) == 0) {
            return null;
        }
        Card trickCard = getTrickWinCard();
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) {
                if (main.engine.checkTrickCard(hand[i], trickCard, leadCard) <= 0) {
                    return hand[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the highest card only when every playable, non-reserved card is in the winning
     * card's suit and loses to it, so the largest card that still ducks is shed.
     */
    Card checkFollowAllLose(Card[] hand, boolean[] enableCard) {
        boolean[] tagCard = new boolean[enableCard.length];
        int counter = 0;
        Card leadCard = main.engine.getLeadCard();
        Card trickCard = getTrickWinCard();
        for (int i = 0; i < hand.length; i++) {
            // tagCard slots are cleared first so that null, unplayable and reserved cards are
            // never chosen by getMaxCard.
            tagCard[i] = false;
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            // One playable card in another suit, or one that would win, ends the check with null.
            // Reserved omnibus cards are ignored rather than ending it.
            if (hand[i].getSuit() != trickCard.getSuit()) {
                return null;
            }
            if (main.engine.checkTrickCard(hand[i], trickCard, leadCard) > 0) {
                return null;
            }
            tagCard[i] = true;
            counter++;
        }
        // If every playable card was reserved, counter stays 0 and the result is null.
        if (counter > 0) {
            return getMaxCard(hand, tagCard);
        }
        return null;
    }

    /**
     * Only when void in the lead suit: the spade 12 is discarded if at least one unseen spade
     * ranks below it.
     */
    Card checkFollowPenaltyCard(Card[] hand, boolean[] enableCard) {
        Card leadCard = main.engine.getLeadCard();
        if (getSuitCount(hand, leadCard.getSuit()) > 0) {
            return null;
        }
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (hand[i].getSuit() == Card.SUIT_SPADE && hand[i].getRank() == 12) {
                if (getWinCount(hand, hand[i]) > 0) {
                    return hand[i];
                }
            }
        }
        return null;
    }

    /**
     * Only when void in the lead suit: discards the card with the most unseen lower same-suit
     * cards, skipping cards with none.
     */
    Card checkFollowDangerousCard(Card[] hand, boolean[] enableCard) {
        Card card = null;
        Card leadCard = main.engine.getLeadCard();
        if (getSuitCount(hand, leadCard.getSuit()) > 0) {
            return null;
        }
        int maxWinCount = 0;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            int winCount = getWinCountFromRemaining(hand[i]);
            if (winCount == 0) {
                continue;
            }
            if (winCount > maxWinCount) {
                card = hand[i];
                maxWinCount = winCount;
            }
            else if (winCount == maxWinCount) {
                if (hand[i].getSuit() == Card.SUIT_HEART) {
                    card = hand[i];
                }
            }
        }
        return card;
    }

    /**
     * While holding the lead suit, picks the highest playable card that loses to the current
     * winner (checkTrickCard < 0). The pick is replaced whenever engine.compareRank puts it below
     * hand[i].
     */
    Card checkFollowLose(Card[] hand, boolean[] enableCard) {
        Card card = null;
        Card leadCard = main.engine.getLeadCard();
        if (getSuitCount(hand, leadCard.getSuit()) == 0) {
            return null;
        }
        Card winCard = getTrickWinCard();
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (main.engine.checkTrickCard(hand[i], winCard, leadCard) < 0) {
                if (card == null) {
                    card = hand[i];
                }
                else if (main.engine.compareRank(card, hand[i]) < 0) {
                    card = hand[i];
                }
            }
        }
        return card;
    }

    /**
     * While holding the lead suit, picks the lowest card that wins the trick. The first pass
     * accepts only cards that pass the spade check, and the second pass accepts any winning card.
     * The result then goes to checkLastPlayerCard.
     */
    Card checkFollowWin(Card[] hand, boolean[] enableCard) {
        Card card = null;
        Card leadCard = main.engine.getLeadCard();
        if (getSuitCount(hand, leadCard.getSuit()) == 0) {
            return null;
        }
        Card winCard = getTrickWinCard();
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (!checkSafeCardAgainstSpade(hand[i])) {
                continue;
            }
            if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
                if (card == null) {
                    card = hand[i];
                }
                else if (main.engine.compareRank(card, hand[i]) > 0) {
                    card = hand[i];
                }
            }
        }
        if (card != null) {
            return checkLastPlayerCard(hand, enableCard, card, winCard, leadCard);
        }
        // card is still null here, because the first pass found nothing.
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (main.engine.checkTrickCard(hand[i], winCard, leadCard) > 0) {
                if (card == null) {
                    card = hand[i];
                }
                else if (main.engine.compareRank(card, hand[i]) > 0) {
                    card = hand[i];
                }
            }
        }
        return checkLastPlayerCard(hand, enableCard, card, winCard, leadCard);
    }

    /**
     * When this player plays last and the chosen card is not beaten (result >= 0), nothing can
     * follow to take the trick. The highest playable card other than the spade 12 and reserved
     * omnibus cards is played instead, if one exists; otherwise the chosen card stands.
     */
    Card checkLastPlayerCard(Card[] hand, boolean enableCard[], Card card, Card winCard, Card leadCard) {
        if (card == null) {
            return null;
        }
        if (checkLastPlayer()) {
            int ret = main.engine.checkTrickCard(card, winCard, leadCard);
            if (ret >= 0) {
                Card maxCard = getMaxCardExceptSpade12(hand, enableCard);
                if (maxCard != null) {
                    return maxCard;
                }
            }
        }
        return card;
    }

    // 計算低於 Q 的黑桃張數
    int getLowSpadeCount(Card[] hand) {
        int counter = 0;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (hand[i].getSuit() != Card.SUIT_SPADE) {
                continue;
            }
            if (main.engine.checkRank(hand[i]) < 12) {
                counter++;
            }
        }
        return counter;
    }

    // 檢查最高點數水準
    boolean checkSafeHighRankCard(Card[] hand, Card card) {
        int suit = card.getSuit();
        if (suit == Card.SUIT_HEART) {
            return false;
        }
        if (!checkSafeCardAgainstSpade(card)) {
            return false;
        }
        if (getSuitCountFromRemaining(suit) < COUNT_SAFE_HIGH_RANK_REMAINING) {
            return false;
        }
        if (!checkAllOpponentHaveSuitForTrick(suit)) {
            return false;
        }
        return true;
    }

    // 檢查對黑桃 Q 是否安全
    boolean checkSafeCardAgainstSpade(Card card) {
        // While the spade 12 is unseen and an opponent still to play may hold spades, spades of
        // checkRank 13 or more are unsafe because they could catch it. Once the spade 12 is not
        // unseen (played, or held in this hand), the spade 12 itself is the unsafe card.
        if (existCardInRemaining(Card.SUIT_SPADE, 12)) {
            if (checkOpponentHaveSuitForTrick(Card.SUIT_SPADE)) {
                if (card.getSuit() == Card.SUIT_SPADE
                        && main.engine.checkRank(card) >= 13) {
                    return false;
                }
            }
        }
        else {
            if (card.getSuit() == Card.SUIT_SPADE
                    && card.getRank() == 12) {
                return false;
            }
        }
        return true;
    }

    // 檢查是否全部對手有對應的花色
    boolean checkAllOpponentHaveSuitForTrick(int suit) {
        // Only seats whose table slot is empty, meaning they still have to play this trick, are
        // checked. Seats that already played do not matter.
        Card[] card = main.engine.layout.getCard();
        for (int i = 0; i < card.length; i++) {
            if (i == direction) {
                continue;
            }
            if (card[i] == null) {
                if (checkSuit[i][suit - 1] == false) {
                    return false;
                }
            }
        }
        return true;
    }

    // 檢查是否有對手有對應的花色
    boolean checkOpponentHaveSuitForTrick(int suit) {
        // True as soon as one seat still to play is not known void in the suit.
        Card[] card = main.engine.layout.getCard();
        for (int i = 0; i < card.length; i++) {
            if (i == direction) {
                continue;
            }
            if (card[i] == null) {
                if (checkSuit[i][suit - 1]) {
                    return true;
                }
            }
        }
        return false;
    }

    // 檢查是否最後一個打的人
    boolean checkLastPlayer() {
        // True when every other seat's slot on the table is filled.
        Card[] card = main.engine.layout.getCard();
        for (int i = 0; i < card.length; i++) {
            if (i == direction) {
                continue;
            }
            if (card[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when an opponent still to play may hold the suit at index 1 of checkSuit, or
     * may hold the suit at index 0 while the spade 12 is unseen. Otherwise it returns true.
     */
    boolean checkSafePlayer() {
        Card[] card = main.engine.layout.getCard();
        for (int i = 0; i < card.length; i++) {
            if (i == direction) {
                continue;
            }
            if (card[i] == null) {
                if (checkSuit[i][1]) {
                    return false;
                }
                if (!existCardInRemaining(Card.SUIT_SPADE, 12)) {
                    continue;
                }
                if (checkSuit[i][0]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when the suit still has unseen cards and none of them ranks below the card, so the card
     * is the lowest of its suit still in play.
     */
    boolean checkMinRank(Card card) {
        if (getSuitCountFromRemaining(card.getSuit()) == 0) {
            return false;
        }
        if (!checkMinRankFromRemaining(card)) {
            return false;
        }
        return true;
    }

    /**
     * The hand argument is not read; the result depends only on the unseen cards.
     */
    int getWinCount(Card[] hand, Card card) {
        return getWinCountFromRemaining(card);
    }

    int getLoseCount(Card[] hand, Card card) {
        return getLoseCountFromRemaining(card);
    }
    
    // 算出指定花色中最小點數的張數
    int getMinRankCount(Card[] cards, int suit, Card card) {
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (card != null) {
                if (cards[i].getKey() == card.getKey()) {
                    continue;
                }
            }
            if (cards[i].getSuit() != suit) {
                continue;
            }
            if (checkMinRank(cards[i])) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the cards of the suit that no unseen same-suit card outranks.
     */
    int getMaxRankCount(Card[] cards, int suit) {
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (cards[i].getSuit() != suit) {
                continue;
            }
            if (checkMaxRankFromRemaining(cards[i])) {
                count++;
            }
        }
        return count;
    }

    int getSuitCount(Card[] cards, int suit) {
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (cards[i].getSuit() == suit) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first card matching getRank (not checkRank) and suit, or null.
     */
    Card getCardBySuitAndRank(Card[] cards, int suit, int rank) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (cards[i].getSuit() != suit) {
                continue;
            }
            if (cards[i].getRank() != rank) {
                continue;
            }
            return cards[i];
        }
        return null;
    }

    boolean existSuitAndRank(Card[] cards, int suit, int rank) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (cards[i].getSuit() != suit) {
                continue;
            }
            if (cards[i].getRank() != rank) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True if any card counts as a penalty card by engine.checkPenaltyCard.
     */
    boolean existPenaltyCard(Card[] cards) {
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (main.engine.checkPenaltyCard(cards[i])) {
                return true;
            }
        }
        return false;
    }

    // 在桌面採集中求贏的最大點牌
    Card getTrickWinCard() {
        // Starts from the lead card and keeps the best card of the current pick's suit. Cards of
        // other suits are skipped, and a negative checkTrickCard result means the table card beats
        // the pick.
        CardLayout layout = main.engine.layout;
        Card leadCard = main.engine.getLeadCard();
        Card[] card = layout.getCard();
        Card trickCard = leadCard;
        for (int i = 0; i < card.length; i++) {
            if (card[i] == null) {
                continue;
            }
            if (trickCard.getSuit() != card[i].getSuit()) {
                continue;
            }
            int ret = main.engine.checkTrickCard(trickCard, card[i], leadCard);
            if (ret < 0) {
                trickCard = card[i];
            }
        }
        return trickCard;
    }

    // 檢查是否可出牌
    int setEnableTrickCard(Card[] cards, boolean[] enableCard) {
        // The engine judges playability by hand index. Null slots keep false from the freshly
        // allocated array. A count of 1 makes getTrickCard play that card at once.
        int enableCount = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] == null) {
                continue;
            }
            if (main.engine.enableCardTrick(i) == 1) {
                enableCard[i] = true;
                enableCount++;
            }
            else {
                enableCard[i] = false;
            }
        }
        return enableCount;
    }

    /**
     * Returns null when nothing qualifies, so callers fall back to another rule.
     */
    Card getMaxCardExceptSpade12(Card[] hand, boolean[] enableCard) {
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (hand[i].getSuit() == Card.SUIT_SPADE
                    && hand[i].getRank() == 12) {
                continue;
            }
            if (card == null) {
                card = hand[i];
            }
            else if (compareCardRank(card, hand[i]) < 0) {
                card = hand[i];
            }
        }
        return card;
    }

    Card getMinCardExceptSpade12(Card[] hand, boolean[] enableCard) {
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (checkOmnibusImportantCard(hand, hand[i])) {
                continue;
            }
            if (hand[i].getSuit() == Card.SUIT_SPADE
                    && hand[i].getRank() == 12) {
                continue;
            }
            if (card == null) {
                card = hand[i];
            }
            else if (compareCardRank(card, hand[i]) > 0) {
                card = hand[i];
            }
        }
        return card;
    }

    Card getMaxCard(Card[] hand, boolean[] enableCard) {
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (card == null) {
                card = hand[i];
            }
            else if (compareCardRank(card, hand[i]) < 0) {
                card = hand[i];
            }
        }
        return card;
    }

    Card getMinCard(Card[] hand, boolean[] enableCard) {
        Card card = null;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] == null) {
                continue;
            }
            if (enableCard[i] == false) {
                continue;
            }
            if (card == null) {
                card = hand[i];
            }
            else if (compareCardRank(card, hand[i]) > 0) {
                card = hand[i];
            }
        }
        return card;
    }

    /**
     * Compares only engine.checkRank values and ignores suit, so the min and max pickers mix
     * suits: a club of checkRank 9 counts as lower than a heart of checkRank 10.
     */
    int compareCardRank(Card card1, Card card2) {
        int rank1 = main.engine.checkRank(card1);
        int rank2 = main.engine.checkRank(card2);
        if (rank1 > rank2) {
            return 1;
        }
        else if (rank1 < rank2) {
            return -1;
        }
        return 0;
    }

    /**
     * Expects every table slot to be filled, because the non-leading slots are read below without
     * a null check.
     */
    @Override
    public void memoryTrick() {
        Card[] tableCards = main.engine.layout.getCard();            // 取得桌面牌
        discardCardListFromRemaining(tableCards);
        int leadPlayer = main.engine.getLeadPlayer();
        Card leadCard = main.engine.getLeadCard();
        int[] list = main.engine.getAllPlayerList();
        for (int i = 0; i < list.length; i++) {
            if (leadPlayer == list[i]) {
                continue;
            }
            // A player who did not follow the lead suit is marked as void in that suit for the
            // rest of the hand. The leader is skipped because the lead card defines the suit. This
            // assumes tableCards is indexed the same way as the player list.
            if (leadCard.getSuit() != tableCards[i].getSuit()) {
                checkSuit[i][leadCard.getSuit() - 1] = false;
            }
        }
    }

    // 初始化剩餘牌
    void initRemaining() {
        // The engine fills checkRemaining; afterwards it only loses entries, as cards are seen.
        main.engine.initCardList(checkRemaining);
    }

    // 從剩餘牌中移除已知的牌
    void discardCardListFromRemaining(Card[] card) {
        for (int i = 0; i < card.length; i++) {
            if (card[i] == null) {
                continue;
            }
            discardCardFromRemaining(card[i]);
        }
    }

    // 從剩餘牌中移除已知的一張牌
    void discardCardFromRemaining(Card card) {
        // Nulls the entry matching key, suit and rank. When none matches, the loop ends with i
        // equal to the array length and nothing changes, so removing a card twice is a no-op.
        if (card == null) {
            return;
        }
        int i = 0;
        for (i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (card.getKey() == checkRemaining[i].getKey()) {
                if (card.getSuit() == checkRemaining[i].getSuit()) {
                    if (card.getRank() == checkRemaining[i].getRank()) {
                        break;
                    }
                }
            }
        }
        if (i >= checkRemaining.length) {
            return;
        }
        checkRemaining[i] = null;
    }

    // 檢查剩餘花色
    void checkSuitFromRemaining() {
        // Once no unseen card of a suit is left, every seat, this one included, is marked void in
        // it. The loop relies on the suit constants running contiguously from SUIT_SPADE to
        // SUIT_CLUB.
        for (int i = Card.SUIT_SPADE; i <= Card.SUIT_CLUB; i++) {
            int count = getSuitCountFromRemaining(i);
            if (count == 0) {
                for (int j = 0; j < checkSuit.length; j++) {
                    checkSuit[j][i - 1] = false;
                }
            }
        }
    }

    // 檢查剩餘牌中是否存在指定花色點數
    boolean existCardInRemaining(int suit, int rank) {
        // Returns false once the card has been played or, after the own hand has been removed,
        // when it sits in this hand.
        for (int i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (checkRemaining[i].getSuit() == suit) {
                if (checkRemaining[i].getRank() == rank) {
                    return true;
                }
            }
        }
        return false;
    }

    // 算出指定花色在剩餘中的張數
    int getSuitCountFromRemaining(int suit) {
        int count = 0;
        for (int i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (checkRemaining[i].getSuit() == suit) {
                count++;
            }
        }
        return count;
    }

    // 檢查最小點數
    boolean checkMinRankFromRemaining(Card card) {
        // False when the suit has no unseen cards. Otherwise true only if no unseen same-suit card
        // ranks lower. With unseen checkRank values 5 and 9, a card of checkRank 3 returns true
        // and one of checkRank 7 returns false.
        if (getSuitCountFromRemaining(card.getSuit()) == 0) {
            return false;
        }
        for (int i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (checkRemaining[i].getSuit() != card.getSuit()) {
                continue;
            }
            int ret = compareCardRank(checkRemaining[i], card);
            if (ret < 0) {
                return false;
            }
        }
        return true;
    }

    // 檢查最大點數
    boolean checkMaxRankFromRemaining(Card card) {
        // Mirror of checkMinRankFromRemaining: false when the suit has no unseen cards, and
        // otherwise true only if no unseen same-suit card ranks higher.
        if (getSuitCountFromRemaining(card.getSuit()) == 0) {
            return false;
        }
        for (int i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (checkRemaining[i].getSuit() != card.getSuit()) {
                continue;
            }
            int ret = compareCardRank(checkRemaining[i], card);
            if (ret > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts unseen same-suit cards ranked below the card. With unseen checkRank values 3, 7 and
     * 12, a card of checkRank 10 gets a win count of 2 and, from getLoseCountFromRemaining, a lose
     * count of 1.
     */
    int getWinCountFromRemaining(Card card) {
        int counter = 0;
        for (int i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (checkRemaining[i].getSuit() != card.getSuit()) {
                continue;
            }
            int ret = compareCardRank(checkRemaining[i], card);
            if (ret < 0) {
                counter++;
            }
        }
        return counter;
    }

    int getLoseCountFromRemaining(Card card) {
        int counter = 0;
        for (int i = 0; i < checkRemaining.length; i++) {
            if (checkRemaining[i] == null) {
                continue;
            }
            if (checkRemaining[i].getSuit() != card.getSuit()) {
                continue;
            }
            int ret = compareCardRank(checkRemaining[i], card);
            if (ret > 0) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Omnibus variant only. While the diamond 11 is unseen, diamonds of checkRank 12 or more are
     * reserved to capture it. Once it is not unseen, the diamond 11 itself is reserved. Most
     * choosers skip reserved cards.
     */
    boolean checkOmnibusImportantCard(Card[] cards, Card card) {
        if (!main.settings.getNetOmnibus()) {
            return false;
        }
        if (existCardInRemaining(Card.SUIT_DIAMOND, 11)) {
            if (card.getSuit() == Card.SUIT_DIAMOND && main.engine.checkRank(card) >= 12) {
                return true;
            }
        }
        else {
            if (card.getSuit() == Card.SUIT_DIAMOND && card.getRank() == 11) {
                return true;
            }
        }
        return false;
    }

    boolean checkPlayerShootingMoonDeduct() {
        // With a total of 0 the answer is always false.
        int score = main.engine.getTotalScore(direction);
        if (score == 0) {
            return false;
        }
        int[] list = main.engine.getAllPlayerList();
        int shootingMoonScore = main.engine.getShootingMoonScore();
        for (int i = 0; i < list.length; i++) {
            int player = list[i];
            if (direction == player) {
                continue;
            }
            // True if this player's total exceeds some opponent's total plus that opponent's trick
            // score from waste plus the shooting-moon score. For example, 60 against 20 + 5 + 30 =
            // 55 gives true.
            if (score > main.engine.getTotalScore(player)
                    + main.engine.getTrickScoreFromWaste(player)
                    + shootingMoonScore) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int checkShootingMoon() {
        // Setting 1 returns 2 (deduct) when the deduct test passes and 1 (add) otherwise,
        // setting 2 always returns 1, and setting 3 returns 2.
        if (main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_OR_DEDUCT && checkPlayerShootingMoonDeduct()) {
            return GameEngine.SHOOTING_CHOICE_DEDUCT;
        }
        else if (main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_OR_DEDUCT || main.settings.getNetShootingMoon() == GameSettings.SHOOTING_MOON_ADD_ONLY) {
            return GameEngine.SHOOTING_CHOICE_ADD;
        }
        else {
            return GameEngine.SHOOTING_CHOICE_DEDUCT;
        }
    }

}
