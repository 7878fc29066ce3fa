package com.game.good.hearts;

import java.io.Serializable;

/**
 * The current trick: one slot per seat (0 = S, 1 = W, 2 = N, 3 = E), null while that seat has not
 * played to it.
 */
public class CardLayout implements Serializable {
	private static final long serialVersionUID = 1L;

	static final int SLOT_COUNT = 4;

	/**
	 * Indexed by seat, not by play order; GameEngine finds the first card through leadPlayer.
	 */
	Card[] card = new Card[SLOT_COUNT];

	/**
	 * The live array, indexed by seat; callers only read it.
	 */
	public Card[] getCard() {
		// No copy is made, so a write into the result changes the trick.
		return card;
	}

	public void setCard(int seat, Card card) {
		this.card[seat] = card;
	}

	/**
	 * Number of cards on the trick.
	 */
	public int getCount() {
		// 0 to 4; 4 is a full trick.
		int count = 0;
		for (int i = 0; i < card.length; i++) {
			if (card[i] != null) {
				count++;
			}
		}
		return count;
	}

	public void clear() {
		for (int i = 0; i < card.length; i++) {
			card[i] = null;
		}
	}
}
