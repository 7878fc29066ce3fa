package com.game.good.hearts;

import java.util.Random;

/**
 * The brain of one computer seat: holds the brain of the chosen AI level and passes every call
 * on. init takes the player number (2..4) and hands the brain its seat (player number - 1).
 */
public class BrainManager implements Brain {

	/**
	 * One generator is shared by every instance, for the level 6 draw and RandomBrain's card
	 * choice.
	 */
	private static final Random random = new Random();

	Main main;
	Brain brain;

	public BrainManager(Main main) {
		this.main = main;
		// Level 3 is set at once so brain is never null before initLevel runs.
		setLevel(GameSettings.AI_LEVEL3);
	}

	/**
	 * Sets the level of this player number from the settings: the network levels while the panel
	 * is in a network game, otherwise the local ones.
	 */
	public void initLevel(int playerNum) {
		if (main.vPanel.netFlg) {
			setLevel(main.settings.getNetAILevel(playerNum));
		} else {
			setLevel(main.settings.getAILevel(playerNum));
		}
	}

	/**
	 * 1 a random legal card, 2 BrainLv2, 3 BrainLv2 without its misses, 4 BrainLv4, 5 BrainLv5,
	 * 6 one of 1..5 drawn now. Any other value gives level 3.
	 */
	public void setLevel(int level) {
		if (level == GameSettings.AI_LEVELX) {
			// The draw is made on every call, so each setLevel or initLevel can give a different
			// level.
			level = GameSettings.AI_LEVEL1 + random.nextInt(5);
		}
		switch (level) {
		case GameSettings.AI_LEVEL1:
			brain = new RandomBrain(main);
			break;
		case GameSettings.AI_LEVEL2:
			brain = new BrainLv2(main);
			break;
		case GameSettings.AI_LEVEL4:
			brain = new BrainLv4(main);
			break;
		case GameSettings.AI_LEVEL5:
			brain = new BrainLv5(main);
			break;
		default:
			// Overriding checkMiss to false is all that separates level 3 from level 2.
			brain = new BrainLv2(main) {
				@Override
				boolean checkMiss(int trickMiss) {
					return false;
				}
			};
			break;
		}
	}

	@Override
	public void init(int playerNum) {
		// Brains take the seat (0..3), not the player number (1..4).
		brain.init(playerNum - 1);
	}

	/**
	 * For a game restored in mid-deal: init, then drops the own hand and every card already
	 * played from the brain's memory (the void table cannot be rebuilt).
	 */
	public void initResume(int playerNum) {
		init(playerNum);
		GameEngine engine = main.engine;
		// Only in the play phase are the hand, the trick and the piles dropped from the brain's
		// memory.
		if (engine.getPhase() != GameEngine.PHASE_PLAY) {
			return;
		}
		discard(engine.getHandByPlayer(playerNum - 1));
		discard(engine.layout.getCard());
		for (int seat = 0; seat < GameEngine.SEAT_COUNT; seat++) {
			discard(engine.getWasteByPlayer(seat));
		}
	}

	void discard(Card[] cards) {
		// RandomBrain keeps no memory and gets nothing here; the level 3 subclass takes the
		// BrainLv2 branch.
		if (brain instanceof BrainLv2) {
			((BrainLv2) brain).discardCardListFromRemaining(cards);
		} else if (brain instanceof BrainLv4) {
			((BrainLv4) brain).discardCardListFromRemaining(cards);
		} else if (brain instanceof BrainLv5) {
			((BrainLv5) brain).discardCardListFromRemaining(cards);
		}
	}

	@Override
	public int[] getExchange() {
		return brain.getExchange();
	}

	@Override
	public int checkTrickCard() {
		return brain.checkTrickCard();
	}

	@Override
	public void memoryTrick() {
		brain.memoryTrick();
	}

	@Override
	public int checkShootingMoon() {
		return brain.checkShootingMoon();
	}

	/**
	 * Level 1: a random legal card, the three highest cards passed, and always "add".
	 */
	private static class RandomBrain implements Brain {
		Main main;
		int direction;

		RandomBrain(Main main) {
			this.main = main;
		}

		@Override
		public void init(int direction) {
			this.direction = direction;
		}

		@Override
		public int[] getExchange() {
			// Cloned so the sort below does not reorder the engine's hand or its received marks.
			Card[] hand = main.engine.getHandByPlayer(direction).clone();
			for (int i = 1; i < hand.length; i++) {
				// Insertion sort, highest rank first, empty slots last; with 13 cards, slots 0..2
				// hold the three highest.
				for (int j = i; j > 0 && compare(hand[j], hand[j - 1]) > 0; j--) {
					Card tmp = hand[j];
					hand[j] = hand[j - 1];
					hand[j - 1] = tmp;
				}
			}
			return new int[] { hand[0].getKey(), hand[1].getKey(), hand[2].getKey() };
		}

		int compare(Card a, Card b) {
			if (a == null || b == null) {
				// A null compares lower than any card, so empty slots sink to the end.
				return (a == null) ? -1 : 1;
			}
			return main.engine.compareRank(a, b);
		}

		@Override
		public int checkTrickCard() {
			Card[] hand = main.engine.getHand();
			int[] legal = new int[hand.length];
			int count = 0;
			for (int i = 0; i < hand.length; i++) {
				// Only 1 counts as legal, so a revoke (2) is never chosen.
				if (hand[i] != null && main.engine.enableCardTrick(i) == 1) {
					legal[count++] = i;
				}
			}
			// nextInt(0) throws IllegalArgumentException, so this must run only when the seat to
			// play has a legal card.
			return hand[legal[random.nextInt(count)]].getKey();
		}

		@Override
		public void memoryTrick() {
		}

		@Override
		public int checkShootingMoon() {
			// Deduct is never chosen.
			return GameEngine.SHOOTING_CHOICE_ADD;
		}
	}
}
