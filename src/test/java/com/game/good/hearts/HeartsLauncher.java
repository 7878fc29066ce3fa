package com.game.good.hearts;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: builds Hearts on a landscape screen, lets the game run until the first deal
 * is on the table, prints each seat's hand and writes the screen to target/hearts.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class HeartsLauncher {

	/**
	 * Seat names by seat number, 0 to 3, the index that getHandByPlayer takes.
	 */
	static final String[] SEATS = {"South", "West", "North", "East"};

	@Test
	public void start() throws Exception {
		Hearts hearts = Robolectric.buildActivity(Hearts.class).setup().visible().get();
		Main main = hearts.main;
		GameDriver.waitFor(main, () -> GameDriver.dealOnTable(main));
		for (int seat = 0; seat < 4; seat++) {
			StringBuilder sb = new StringBuilder(SEATS[seat] + ":");
			for (Card card : main.engine.getHandByPlayer(seat)) {
				// A hand can hold empty slots as null; they are left out of the printed line.
				if (card != null) {
					sb.append(' ').append(GameDriver.cardName(card));
				}
			}
			System.out.println(sb);
		}
		// The run state stops before this last draw, so the capture is made from a settled frame.
		main.vPanel.stopRunState();
		main.drawView(true);
		Bitmap bitmap = ShadowDisplay.getBitmap(main);
		try (FileOutputStream out = new FileOutputStream("target/hearts.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/hearts.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
