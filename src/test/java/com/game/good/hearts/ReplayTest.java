/*
 * Plays one whole game, then starts and saves a second game. It then opens the played game from
 * the game log on the settings screen and replays it in a second Hearts activity. The replay must
 * step through all 13 tricks to the scores that were played, and closing it must leave the save
 * file exactly as it was. Activity results and started intents are handed over by hand through
 * Robolectric shadows, with the main looper idled where posted work must run.
 */
package com.game.good.hearts;

import static com.game.good.hearts.GameDriver.playSouthUntil;
import static com.game.good.hearts.GameDriver.start;
import static com.game.good.hearts.GameDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.viptpt.card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class ReplayTest {

	/**
	 * Total scores in seat order, compared as a whole with assertArrayEquals.
	 */
	static int[] totals(GameEngine e) {
		return new int[] { e.getTotalScore(0), e.getTotalScore(1), e.getTotalScore(2), e.getTotalScore(3) };
	}

	@Test
	public void loggedGameIsListedAndReplayedLeavingTheSavedGame() throws Exception {
		// With end_game 2 and end_game_deals 1 the game is over after a single deal, which is what
		// the wait for STATE_GAMEEND relies on.
		Hearts hearts = start("end_game", "2", "end_game_deals", "1", "shooting_moon", "2");
		Main main = hearts.main;
		playSouthUntil(main, () -> main.vPanel.state == GeneralPanelView.STATE_GAMEEND);
		// Taken before the next game starts, because the new game resets the engine's totals and
		// ranks.
		int[] played = totals(main.engine);
		int rank = main.engine.getRank(0);

		// A new game in progress is saved.
		GameDriver.touch(main, 1, 1 + main.getStartPosYPlusDiffY());
		// Waits until the new deal is in play, with South to move and holding all 13 cards.
		waitFor(main, () -> GameDriver.southToPlay(main) && main.engine.getCardCount(main.engine.getHandByPlayer(0)) == 13);
		main.vPanel.setSaveFlg();
		File save = hearts.getFileStreamPath("hearts_save");
		// Waiting for the flag to clear as well as for the file makes sure the write has finished
		// before the bytes are read.
		waitFor(main, () -> save.exists() && !main.vPanel.saveFlg);
		byte[] saved = Files.readAllBytes(save.toPath());

		// The log list shows the game with its date and rank; its score dialog offers Replay.
		hearts.showPreference();
		// Robolectric does not launch the activity, so the started intent is taken from the shadow
		// and built into a Preferences activity.
		Intent request = Shadows.shadowOf(hearts).getNextStartedActivity();
		Preferences prefs = Robolectric.buildActivity(Preferences.class, request).setup().get();
		prefs.showDialogLog();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		String item = Shadows.shadowOf(list).getItems()[0].toString();
		// Rank 1 is labelled with the winner string, and any other rank uses RANK_LABELS[rank -
		// 1]; for example rank 3 gives RANK_LABELS[2].
		String label = rank == 1 ? prefs.getString(R.string.str_winner) : prefs.getString(PanelView.RANK_LABELS[rank - 1]);
		assertTrue(item, item.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d " + label));
		Shadows.shadowOf(list).clickOnItem(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.isFinishing());
		// The result is passed to Hearts by hand, and that makes Hearts start the replay activity
		// fetched next.
		Shadows.shadowOf(hearts).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(prefs).getResultIntent());

		// The replay instance steps through the deal to the final scores and back.
		Intent replayIntent = Shadows.shadowOf(hearts).getNextStartedActivity();
		Hearts replayHearts = Robolectric.buildActivity(Hearts.class, replayIntent).setup().visible().get();
		PanelView replay = replayHearts.main.vPanel;
		// The replay controls are used only once the replay panel has reached STATE_AITURN.
		waitFor(replayHearts.main, () -> replay.state == GeneralPanelView.STATE_AITURN);
		replay.clickReplayPlay();
		assertFalse(replay.checkReplayBack());
		assertEquals(13, replayHearts.main.engine.getCardCount(replayHearts.main.engine.getHandByPlayer(0)));
		int tricks = 0;
		// Each step that leaves a full trick is counted, and a deal must yield 13 of them.
		while (replay.checkReplayNext()) {
			replay.clickReplayNext();
			tricks += replayHearts.main.engine.isTrickFull() ? 1 : 0;
		}
		assertEquals(13, tricks);
		assertArrayEquals(played, totals(replayHearts.main.engine));
		// One step back shows the last trick full again, but every total is back to zero, so the
		// scores are applied only on the final step.
		replay.clickReplayBack();
		assertTrue(replayHearts.main.engine.isTrickFull());
		assertArrayEquals(new int[4], totals(replayHearts.main.engine));

		replayHearts.main.quit();
		waitFor(replayHearts.main, replayHearts::isFinishing);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The replay must not have written over the game saved earlier.
		assertArrayEquals(saved, Files.readAllBytes(save.toPath()));
	}
}
