package com.game.good.hearts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.viptpt.card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * Two programs in one process play over the network: the host (with two computer seats) and a
 * client.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDisplay.class, qualifiers = "w960dp-h540dp-land-mdpi")
public class NetworkTest {

	Main host;
	Main client;
	/**
	 * The activity last built, and the host's.
	 */
	ActivityController<Hearts> built;
	/**
	 * Kept apart from built, which is overwritten once the client's activity is built.
	 */
	ActivityController<Hearts> hostActivity;
	/**
	 * The rows of the host's last seating dialog, S, W, N, E.
	 */
	CharSequence[] seating;

	static AlertDialog dialog() {
		// Runs the main looper's pending work first, so a dialog posted by the game is shown
		// before the latest one is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		// Lets the click's follow-up work run, so the next dialog is up before the caller reads
		// it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void choose(int item) {
		// This only picks the row; callers press the dialog's buttons themselves.
		Shadows.shadowOf(dialog()).clickOnItem(item);
	}

	/**
	 * A free port for the TCP/IP host.
	 */
	final String port = freePort();

	/**
	 * Port 0 makes the system pick a free port. The socket closes on return, so the host can bind
	 * the same port.
	 */
	static String freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Main start(String opponent) throws InterruptedException {
		Main main = open(opponent);
		GameDriver.waitFor(main, () -> main.net != null && dialog() != null);
		return main;
	}

	Main open(String opponent) {
		// These are written before the activity is built so that it reads them. Host and client
		// share one port value, so they meet on it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("opponent", opponent).putString("animation", "6").putString("animation_trick", "0")
				.putString("discoverable", "5").putString("port", port).commit();
		built = Robolectric.buildActivity(Hearts.class).setup().visible();
		return built.get().main;
	}

	/**
	 * The host hosts a new game for one player and two computer players (choice 0), or two
	 * players and one computer player (choice 1), and waits.
	 */
	Main startHost(String opponent, int players) throws InterruptedException {
		Main main = start(opponent);
		// OK, then the player count, then OK again.
		click(DialogInterface.BUTTON_POSITIVE);
		choose(players);
		click(DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	/**
	 * A client adds 127.0.0.1 to its host list and connects.
	 */
	Main joinTCP() throws InterruptedException {
		Main main = start("3");
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		((TextView) dialog().findViewById(R.id.text_host)).setText("127.0.0.1");
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEGATIVE);
		click(DialogInterface.BUTTON_NEUTRAL);
		return main;
	}

	/**
	 * The host waits for one player and takes two computer players; the client connects.
	 */
	void connectTCP() throws InterruptedException {
		host = startHost("3", 0);
		// Saved now, because joinTCP builds the client and overwrites built.
		hostActivity = built;
		client = joinTCP();
		confirmSeating();
		// The client counts as started only once it is in network mode and its engine is playing.
		GameDriver.waitFor(client, () -> client.vPanel.netFlg && client.engine.getPlaying());
	}

	/**
	 * OK on the host's seating dialog keeps the seats.
	 */
	void confirmSeating() throws InterruptedException {
		GameDriver.waitFor(host, () -> {
			AlertDialog d = dialog();
			// Either transport's seating dialog is accepted, so this serves both TCP/IP and
			// Bluetooth.
			return d != null && (d == host.tcpip.serverSeatingDialog || d == host.bluetooth.serverSeatingDialog);
		});
		// The rows are read before OK dismisses the dialog.
		seating = Shadows.shadowOf(dialog()).getItems();
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The other side stops the game and shows the lost-connection message.
	 */
	static void waitLost(Main main) throws InterruptedException {
		GameDriver.waitFor(main, () -> !main.vPanel.netFlg && main.tcpip.errorDialog != null);
		assertEquals(GeneralPanelView.STATE_NONE, main.vPanel.state);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tcp_err_lost_connection),
				Shadows.shadowOf(main.tcpip.errorDialog).getMessage().toString());
	}

	/**
	 * Copies what one socket writes into the other's input, as the radio link would. A pipe whose
	 * last writer thread has ended reports "broken" until the next write, so reading goes on.
	 */
	static void pipe(InputStream from, OutputStream to) {
		// One thread per direction. End of stream stops it. Each chunk is flushed so the other
		// side can read it at once.
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1024];
			while (true) {
				try {
					int n = from.read(buf);
					if (n < 0) {
						return;
					}
					to.write(buf, 0, n);
					to.flush();
				} catch (IOException e) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		});
		// Daemon, so a thread still blocked in read does not keep the JVM alive after the test.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Plays the local player's part: three cards to pass, a legal card, the moon's add.
	 */
	static void playLocal(Main main) {
		PanelView panel = main.vPanel;
		GameEngine e = main.engine;
		// Does nothing unless it is this side's turn and input is ready, so a polling loop can
		// call it on every pass.
		if (panel.state != GeneralPanelView.STATE_MYTURN || !panel.isInputReady()) {
			return;
		}
		// Phase checks and panel choices are made while holding the engine's monitor, so the
		// engine cannot change its phase between the check and the choice.
		synchronized (e) {
			if (e.getPhase() == GameEngine.PHASE_EXCHANGE) {
				// Selects the first three cards of the hand as the pass.
				panel.selected[0] = panel.selected[1] = panel.selected[2] = true;
				panel.passFlg = true;
			} else if (e.getPhase() == GameEngine.PHASE_PLAY) {
				for (int i = 0; i < GameEngine.HAND_SIZE; i++) {
					// Plays the first card that enableCard reports as 1.
					if (e.enableCard(0, i) == 1) {
						panel.playIndex = i;
						break;
					}
				}
			} else if (e.getPhase() == GameEngine.PHASE_DEAL_END) {
				// After a shot moon, this picks adding the points to the others.
				panel.shootChoice = GameEngine.SHOOTING_CHOICE_ADD;
			}
		}
	}

	@Test
	public void dealOverTCP() throws Exception {
		connectTCP();
		int seat = client.vPanel.netSeat;
		// Seat 0 is the host's own, so the client always gets a later seat.
		assertTrue(seat > 0);
		assertEquals(1, host.net.getPlayerType()[0]);
		assertEquals(2, host.net.getPlayerType()[seat]);
		for (int s = 1; s < 4; s++) {
			// On the host, type 1 marks its own seat, 2 the client's seat, and 5 or more a
			// computer seat.
			if (host.net.getPlayerType()[s] >= 5) {
				// getAIName counts seats from 1, hence s + 1.
				String name = host.settings.getAIName(s + 1);
				assertTrue(seating[s].toString(), seating[s].toString().contains(": " + name + " "));
				assertEquals(name, host.vPanel.getName(s));
				// The client sees the table turned so that it sits at 0. Host seat s is client
				// seat (s - seat + 4) % 4, so with seat 2, host seat 1 is client seat 3.
				assertEquals(name, client.vPanel.getName((s - seat + 4) % 4));
			}
		}
		GameDriver.waitFor(host, () -> {
			playLocal(host);
			playLocal(client);
			// Done when one deal has been scored on both sides.
			return host.engine.getScoreHistoryCount() == 1 && client.engine.getScoreHistoryCount() == 1;
		});
		int sum = 0;
		for (int g = 0; g < 4; g++) {
			assertEquals(host.engine.getTotalScore(g), client.engine.getTotalScore((g - seat + 4) % 4));
			sum += host.engine.getTotalScore(g);
		}
		// A deal gives out 26 points. When the moon is shot with the add choice, 26 goes to each
		// of the three others: 3 * 26 = 78.
		assertTrue(sum == 26 || sum == 78);
	}

	/**
	 * A look setting rebuilds the host's screen during a game of one deal: the client loses its
	 * host; the rebuilt host listens on the same port again and resumes the saved game; the
	 * client's log of the resumed game replays to its final scores.
	 */
	@Test
	public void hostRebuiltInAGameResumesItAndTheClientsLogReplays() throws Exception {
		// A game ends after one deal, so the resumed game can be played to its end.
		GameDriver.prefs("end_game", "2", "end_game_deals", "1");
		connectTCP();
		GameDriver.waitFor(host, () -> {
			playLocal(host);
			playLocal(client);
			// Stops after the first trick, so the rebuild happens mid-deal.
			return host.engine.getTrickCount() == 1 && client.engine.getTrickCount() == 1;
		});
		SettingsTest.Screen screen = SettingsTest.open(host.context);
		// The change must be accepted for the rebuild to happen at all.
		assertTrue(screen.change("theme", "2"));
		screen.close(host.context);
		// Read before the rebuild, to compare against the resumed game.
		String saved = HeartsTest.hands(host);
		waitLost(client);

		// The rebuilt host hosts and resumes; the client sets up again from the lost-connection message.
		host = hostActivity.get().main;
		GameDriver.waitFor(host, () -> host.tcpip.startDialog != null);
		assertEquals(saved, HeartsTest.hands(host));
		host.tcpip.startDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		AlertDialog lost = client.tcpip.errorDialog;
		lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the lost-connection message has been replaced by the next setup dialog.
		GameDriver.waitFor(client, () -> dialog() != lost);
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEUTRAL);
		confirmSeating();
		GameDriver.waitFor(client, () -> client.engine.getTrickCount() == 1);
		int seat = client.vPanel.netSeat;
		// The host's string holds the client's seat at seat*13 onward; the client sees its own
		// hand at 0 to 12.
		String[] hosts = saved.split(",");
		String[] clients = HeartsTest.hands(client).split(",");
		for (int i = 0; i < 13; i++) {
			assertEquals(hosts[seat * 13 + i], clients[i]);
		}

		GameDriver.waitFor(host, () -> {
			playLocal(host);
			playLocal(client);
			return host.vPanel.state == GeneralPanelView.STATE_GAMEEND
					&& client.vPanel.state == GeneralPanelView.STATE_GAMEEND;
		});
		// The two programs share one folder here, so the client's log is kept under a name of its own.
		client.log.saveData("client_log", client.log.data);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hearts.class)
				.putExtra(GeneralActivity.INTENT_KEY_REPLAY, true).putExtra(GeneralActivity.INTENT_KEY_REPLAY_FILENAME, "client_log");
		Main replay = Robolectric.buildActivity(Hearts.class, intent).setup().visible().get().main;
		// A replay opens in STATE_AITURN. Play starts it, and Next steps until no step is left.
		GameDriver.waitFor(replay, () -> replay.vPanel.state == GeneralPanelView.STATE_AITURN);
		replay.vPanel.clickReplayPlay();
		while (replay.vPanel.checkReplayNext()) {
			replay.vPanel.clickReplayNext();
		}
		assertArrayEquals(ReplayTest.totals(client.engine), ReplayTest.totals(replay.engine));
	}

	@Test
	public void startOverBluetooth() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A bonded device, so the client has a device in its list to choose.
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// The host's Bluetooth is off: the prompt that turns it on pauses the game while it is up.
		Shadows.shadowOf(adapter).setEnabled(false);
		GameDriver.prefs("turning_on", "true");
		host = open("2");
		ActivityController<Hearts> activity = built;
		// The request to turn Bluetooth on shows up as an activity started for a result.
		GameDriver.waitFor(host, () -> Shadows.shadowOf(activity.get()).peekNextStartedActivityForResult() != null);
		IntentForResult enable = Shadows.shadowOf(activity.get()).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		// Pause, turn on, deliver the result, resume: the order the system prompt would cause by
		// covering the activity.
		activity.pause();
		Shadows.shadowOf(adapter).setEnabled(true);
		Shadows.shadowOf(activity.get()).receiveResult(enable.intent, Activity.RESULT_OK, null);
		activity.resume();
		click(DialogInterface.BUTTON_POSITIVE);
		choose(0);
		click(DialogInterface.BUTTON_POSITIVE);

		client = start("2");
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEUTRAL);

		// The host side is accepted only once the client has made its connection object.
		GameDriver.waitFor(client, () -> client.bluetooth.clientThread.connection != null);
		// Shadow sockets do not talk to each other, so the pipes below carry bytes both ways.
		BluetoothSocket hostSide = Shadows.shadowOf(host.bluetooth.serverThread.serverSocket).deviceConnected(device);
		BluetoothSocket clientSide = client.bluetooth.clientThread.clientSocket;
		pipe(Shadows.shadowOf(clientSide).getOutputStreamSink(), Shadows.shadowOf(hostSide).getInputStreamFeeder());
		pipe(Shadows.shadowOf(hostSide).getOutputStreamSink(), Shadows.shadowOf(clientSide).getInputStreamFeeder());

		confirmSeating();
		GameDriver.waitFor(client, () -> client.vPanel.netFlg && client.engine.getPlaying());
		int seat = client.vPanel.netSeat;
		// The first card of the client's hand matches the host's entry for the client's seat.
		assertEquals(HeartsTest.hands(host).split(",")[seat * 13],
				HeartsTest.hands(client).split(",")[0]);
	}

	/**
	 * A client that cancels while the host still waits for another player gives its place back.
	 */
	@Test
	public void clientCancellingWhileWaitingFreesItsPlace() throws Exception {
		// Choice 1 leaves a second player's place open, so the host is still waiting after one
		// client joins.
		host = startHost("3", 1);
		client = joinTCP();
		GameDriver.waitFor(host, () -> host.tcpip.serverThread.connectedCount == 1);
		client.tcpip.clientConnectingDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.waitFor(host, () -> host.tcpip.serverThread.connectedCount == 0);
	}

	@Test
	public void clientLosingItsHostStops() throws Exception {
		connectTCP();
		// Cleans up only the host's TCP/IP service, not the activity.
		host.tcpip.clean();
		waitLost(client);
	}

	/**
	 * The client's Opponents button, then Computer: a game against the computer, played by touch;
	 * the host loses its client.
	 */
	@Test
	public void opponentsButtonToComputerLeavesTheNetworkGame() throws Exception {
		// The FAST settings let the touch play below finish quickly.
		GameDriver.prefs(GameDriver.FAST);
		connectTCP();
		GameDriver.tap(client, client.vPanel.bmpBtnOpponents);
		choose(0);
		GameDriver.waitFor(client, () -> client.net == null && GameDriver.dealOnTable(client));
		assertFalse(client.vPanel.netFlg);
		// Three tricks played by touch show the game goes on without the network.
		GameDriver.playSouthUntil(client, () -> client.engine.getTrickCount() >= 3);
		waitLost(host);
	}

	/**
	 * The host's opponent set to Computer in Settings: the same, with no lost-connection message
	 * of its own; the client loses its host.
	 */
	@Test
	public void opponentSettingToComputerLeavesTheNetworkGame() throws Exception {
		GameDriver.prefs(GameDriver.FAST);
		connectTCP();
		SettingsTest.Screen screen = SettingsTest.open(host.context);
		assertTrue(screen.change("opponent", "1"));
		screen.close(host.context);
		// Play goes on by touch after the change, so the host runs its own game.
		GameDriver.playSouthUntil(host, () -> host.engine.getTrickCount() >= 3);
		assertFalse(host.vPanel.netFlg);
		// The host left by choice, so no lost-connection message is shown there.
		assertNull(host.tcpip.errorDialog);
		waitLost(client);
	}
}
