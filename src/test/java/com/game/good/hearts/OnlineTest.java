/*
 * Runs the room server in this process on a free local port and drives two Hearts activities
 * against it through their online dialogs. The static block fixes the server's address and port in
 * system properties, and startServer asserts that GameSettings took that host before opening the
 * server on its port. A test builds a host that creates a room, through the private service for
 * opponent "4" and the public one otherwise, then a client that finds and joins it. The small
 * helpers wait for a dialog that a service keeps in a field, then click its buttons or items and
 * run the main looper. After every test both programs' online services are cleaned and the server
 * is closed.
 */
package com.game.good.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.game.good.hearts.server.OnlineServer;
import com.viptpt.card.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.function.Supplier;

/**
 * Two programs in one process meet on the online stand-in server (stubs/), started here on a free
 * port: the host creates a room, the client joins it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class OnlineTest {

	// Before GameSettings loads. Maven's run (pom.xml) has set both already.
	static {
		System.setProperty("hearts.online.host", "127.0.0.1");
		// A port already set is kept. Otherwise ServerSocket(0) gets a free port from the system
		// and closes at once, so the server can bind it.
		if (System.getProperty("hearts.online.port") == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("hearts.online.port", String.valueOf(s.getLocalPort()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	OnlineServer server;
	Main host;
	Main client;

	@Before
	public void startServer() throws IOException {
		assertEquals("127.0.0.1", GameSettings.ONLINE_START_HOST);
		server = new OnlineServer(GameSettings.ONLINE_START_PORT).start();
	}

	@After
	public void stopServer() {
		// Host or client may still be null when a test failed before building it.
		for (Main main : new Main[] { host, client }) {
			if (main != null) {
				// Both services are cleaned because a test may have used either one.
				main.onlinePublic.clean();
				main.onlinePrivate.clean();
			}
		}
		server.close();
	}

	/**
	 * Waits until the service shows the dialog.
	 */
	static AlertDialog shown(Main main, Supplier<AlertDialog> dialog) throws InterruptedException {
		// The supplier is read again on each poll, so a dialog that the service creates or
		// replaces later is still seen.
		GameDriver.waitFor(main, () -> dialog.get() != null && dialog.get().isShowing());
		return dialog.get();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the click posted, so the next dialog exists before the
		// caller looks for it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok(AlertDialog dialog) {
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static void choose(AlertDialog dialog, int item) {
		Shadows.shadowOf(dialog).clickOnItem(item);
		ok(dialog);
	}

	/**
	 * The save-ID box is checked, which lets privateRoomRefusesAWrongPassword later see the ID
	 * restored by loadSystemData.
	 */
	static void login(AlertDialog dialog, String id, String password) {
		((TextView) dialog.findViewById(R.id.text_id)).setText(id);
		((TextView) dialog.findViewById(R.id.text_password)).setText(password);
		((CheckBox) dialog.findViewById(R.id.checkbox_save_id)).setChecked(true);
		ok(dialog);
	}

	Main start(String opponent, String name, String... prefs) throws InterruptedException {
		GameDriver.prefs("opponent", opponent, "online_name", name, "animation", "6", "animation_trick", "0");
		GameDriver.prefs(prefs);
		return Robolectric.buildActivity(Hearts.class).setup().visible().get().main;
	}

	/**
	 * The host's room: "create a room", then two players and two computer players.
	 */
	Main createRoom(String opponent, String... prefs) throws InterruptedException {
		Main main = start(opponent, "Ann", prefs);
		// Opponent "4" uses the private service; any other value uses the public one.
		NetOnlineService net = opponent.equals("4") ? main.onlinePrivate : main.onlinePublic;
		choose(shown(main, () -> net.connectionTypeDialog), 0);
		choose(shown(main, () -> net.serverPlayerDialog), 0);
		return main;
	}

	/**
	 * The client joins the first room of the list, after its info.
	 */
	static void joinRoom(Main main, AlertDialog list) throws InterruptedException {
		NetOnlineService net = (NetOnlineService) main.net;
		ok(list);
		// The first OK leads to a new dialog held in the same field. While the field still holds
		// the old list the supplier gives null, so shown waits for the replacement, and OK on it
		// joins.
		ok(shown(main, () -> net.roomListDialog != list ? net.roomListDialog : null));
	}

	void meetInPublicRoom(String... hostPrefs) throws InterruptedException {
		host = createRoom("5", hostPrefs);
		shown(host, () -> host.onlinePublic.waitingDialog);
		// Opponent "1" is followed by clickOnline, so the client reaches the room through the
		// Online button.
		client = start("1", "Bob");
		client.vPanel.clickOnline();
		ok(shown(client, () -> client.onlinePublic.connectionTypeDialog));
		joinRoom(client, shown(client, () -> client.onlinePublic.roomListDialog));
		GameDriver.waitFor(client, () -> GameDriver.dealOnTable(host) && GameDriver.dealOnTable(client));
	}

	/**
	 * Both play their South to the end of the game; both have the same totals.
	 */
	void playGame() throws InterruptedException {
		GameDriver.waitFor(host, () -> {
			NetworkTest.playLocal(host);
			NetworkTest.playLocal(client);
			return host.vPanel.state == GeneralPanelView.STATE_GAMEEND
					&& client.vPanel.state == GeneralPanelView.STATE_GAMEEND;
		});
		int seat = client.vPanel.netSeat;
		for (int g = 0; g < 4; g++) {
			// Host seat g is client seat (g - seat + 4) % 4. For example, with the client at seat
			// 2, host seat 0 is client seat 2 and host seat 3 is client seat 1.
			assertEquals(host.engine.getTotalScore(g), client.engine.getTotalScore((g - seat + 4) % 4));
		}
	}

	/**
	 * The client comes through the Online button. Games of one deal: both say yes to a rematch,
	 * which deals again; then the client says no while the host is still asked, and the host is
	 * told that the room closed. The results keep the names of the game.
	 */
	@Test
	public void publicRoomPlaysAGameAndARematch() throws Exception {
		meetInPublicRoom("end_game", "2", "end_game_deals", "1");
		int seat = client.vPanel.netSeat;
		assertEquals("Bob", host.vPanel.getName(seat));
		// The host sits at seat 0, which the client sees as (0 - seat + 4) % 4, or 4 - seat for
		// seats 1 to 3.
		assertEquals("Ann", client.vPanel.getName(4 - seat));
		playGame();
		ok(shown(host, () -> host.onlinePublic.rematchDialog));
		ok(shown(client, () -> client.onlinePublic.rematchDialog));
		// An empty score history on both sides, with cards on the table, shows that the rematch
		// started a new game.
		GameDriver.waitFor(host, () -> host.engine.getScoreHistoryCount() == 0 && GameDriver.dealOnTable(host)
				&& client.engine.getScoreHistoryCount() == 0 && GameDriver.dealOnTable(client));
		assertEquals(HeartsTest.hands(host).split(",")[client.vPanel.netSeat * 13],
				HeartsTest.hands(client).split(",")[0]);

		playGame();
		shown(host, () -> host.onlinePublic.rematchDialog);
		// The host's rematch dialog stays unanswered while the client declines.
		click(shown(client, () -> client.onlinePublic.rematchDialog), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog closed = shown(host, () -> host.onlinePublic.closeDialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.online_msg_closed),
				Shadows.shadowOf(closed).getMessage().toString());
		ok(closed);
		// Neither side is in a network game any more, but the names shown stay as they were in the
		// game.
		assertFalse(host.vPanel.netFlg || client.vPanel.netFlg);
		seat = client.vPanel.netSeat;
		assertEquals("Bob", host.vPanel.getName(seat));
		assertEquals("Ann", client.vPanel.getName(4 - seat));
		shown(host, () -> host.onlinePublic.connectionTypeDialog);
	}

	@Test
	public void privateRoomRefusesAWrongPassword() throws Exception {
		host = createRoom("4");
		NetOnlineService h = host.onlinePrivate;
		login(shown(host, () -> h.inputPasswordDialog), "club", "spade");
		shown(host, () -> h.waitingDialog);

		client = start("4", "Bob");
		NetOnlineService c = client.onlinePrivate;
		ok(shown(client, () -> c.connectionTypeDialog));
		login(shown(client, () -> c.inputPasswordDialog), "club", "heart");
		AlertDialog none = shown(client, () -> c.roomListDialog);
		// With the wrong password the client's list has no rooms, since the host's room was made
		// with another password.
		assertEquals(0, none.getListView().getCount());
		click(none, DialogInterface.BUTTON_NEGATIVE);

		ok(shown(client, () -> c.connectionTypeDialog));
		login(shown(client, () -> c.inputPasswordDialog), "club", "spade");
		AlertDialog list = shown(client, () -> c.roomListDialog);
		assertEquals(1, list.getListView().getCount());
		joinRoom(client, list);
		ok(shown(host, () -> h.serverSeatingDialog));
		GameDriver.waitFor(client, () -> GameDriver.dealOnTable(host) && GameDriver.dealOnTable(client));

		// Blanking the ID, then loading the saved data, shows that the saved ID comes back.
		h.userID = "";
		host.vPanel.loadSystemData();
		assertEquals("club", h.userID);
	}

	@Test
	public void roomCountReachesThePanel() throws Exception {
		// The count is static, so it is reset here; otherwise a value left by another test could
		// end the wait early.
		NetOnlineNotify.roomCount = 0;
		host = createRoom("5");
		shown(host, () -> host.onlinePublic.waitingDialog);
		host.vPanel.forceOnlineNotify();
		GameDriver.waitFor(host, () -> NetOnlineNotify.getRoomCount() == 1);
	}

	@Test
	public void memberThatLeavesIsReported() throws Exception {
		meetInPublicRoom();
		// Pausing the client's panel is enough for the host to show that Bob is away.
		client.vPanel.pausePanelView();
		GameDriver.waitFor(host, () -> "Bob is away".equals(host.vPanel.netOnlineNotice()));

		// Cleaning the client's service drops its connection, which the host reports as lost.
		client.onlinePublic.clean();
		AlertDialog lost = shown(host, () -> host.onlinePublic.errorDialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.online_err_lost_connection),
				Shadows.shadowOf(lost).getMessage().toString());
		assertEquals(NetOnlineService.STATE_DISCONNECT, host.vPanel.netOnlineState[2]);
		assertEquals("Bob left the game", host.vPanel.netOnlineNotice());
		ok(lost);
		assertFalse(host.vPanel.netFlg);
		shown(host, () -> host.onlinePublic.connectionTypeDialog);
	}
}
