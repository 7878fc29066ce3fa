package com.game.good.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

	static AlertDialog dialog() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void choose(int item) {
		Shadows.shadowOf(dialog()).clickOnItem(item);
	}

	/**
	 * A free port for the TCP/IP host.
	 */
	final String port = freePort();

	static String freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return String.valueOf(socket.getLocalPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Main start(String opponent) throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("opponent", opponent).putString("animation", "6").putString("animation_trick", "0")
				.putString("discoverable", "5").putString("port", port).commit();
		Main main = Robolectric.buildActivity(Hearts.class).setup().visible().get().main;
		GameDriver.waitFor(main, () -> main.net != null && dialog() != null);
		return main;
	}

	/**
	 * The host hosts a new game for one player and two computer players, and waits.
	 */
	Main startHost(String opponent) throws InterruptedException {
		Main main = start(opponent);
		click(DialogInterface.BUTTON_POSITIVE);
		choose(0);
		click(DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	/**
	 * The host waits for one player and takes two computer players; the client adds 127.0.0.1 to
	 * its host list and connects.
	 */
	void connectTCP() throws InterruptedException {
		host = startHost("3");

		client = start("3");
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		((TextView) dialog().findViewById(R.id.text_host)).setText("127.0.0.1");
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEGATIVE);
		click(DialogInterface.BUTTON_NEUTRAL);

		confirmSeating();
		GameDriver.waitFor(client, () -> client.vPanel.netFlg && client.engine.getPlaying());
	}

	/**
	 * OK on the host's seating dialog keeps the seats.
	 */
	void confirmSeating() throws InterruptedException {
		GameDriver.waitFor(host, () -> {
			AlertDialog d = dialog();
			return d != null && (d == host.tcpip.serverSeatingDialog || d == host.bluetooth.serverSeatingDialog);
		});
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Copies what one socket writes into the other's input, as the radio link would. A pipe whose
	 * last writer thread has ended reports "broken" until the next write, so reading goes on.
	 */
	static void pipe(InputStream from, OutputStream to) {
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
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Plays the local player's part: three cards to pass, a legal card, the moon's add.
	 */
	static void playLocal(Main main) {
		PanelView panel = main.vPanel;
		GameEngine e = main.engine;
		if (panel.state != GeneralPanelView.STATE_MYTURN || !panel.isInputReady()) {
			return;
		}
		synchronized (e) {
			if (e.getPhase() == GameEngine.PHASE_EXCHANGE) {
				panel.selected[0] = panel.selected[1] = panel.selected[2] = true;
				panel.passFlg = true;
			} else if (e.getPhase() == GameEngine.PHASE_PLAY) {
				for (int i = 0; i < GameEngine.HAND_SIZE; i++) {
					if (e.enableCard(0, i) == 1) {
						panel.playIndex = i;
						break;
					}
				}
			} else if (e.getPhase() == GameEngine.PHASE_DEAL_END) {
				panel.shootChoice = GameEngine.SHOOTING_CHOICE_ADD;
			}
		}
	}

	@Test
	public void dealOverTCP() throws Exception {
		connectTCP();
		int seat = client.vPanel.netSeat;
		assertTrue(seat > 0);
		assertEquals(1, host.net.getPlayerType()[0]);
		assertEquals(2, host.net.getPlayerType()[seat]);
		GameDriver.waitFor(host, () -> {
			playLocal(host);
			playLocal(client);
			return host.engine.getScoreHistoryCount() == 1 && client.engine.getScoreHistoryCount() == 1;
		});
		int sum = 0;
		for (int g = 0; g < 4; g++) {
			assertEquals(host.engine.getTotalScore(g), client.engine.getTotalScore((g - seat + 4) % 4));
			sum += host.engine.getTotalScore(g);
		}
		assertTrue(sum == 26 || sum == 78);
	}

	@Test
	public void hostResumesSavedGame() throws Exception {
		connectTCP();
		GameDriver.waitFor(host, () -> {
			playLocal(host);
			playLocal(client);
			return host.engine.getTrickCount() == 1 && client.engine.getTrickCount() == 1;
		});
		host.quit();
		GameDriver.waitFor(host, () -> host.isCleaned() && !client.vPanel.netFlg);
		String saved = HeartsTest.hands(host);
		AlertDialog lost = dialog();

		// The host starts again and resumes; the client sets up again from the lost-connection message.
		host = start("3");
		assertEquals(saved, HeartsTest.hands(host));
		click(DialogInterface.BUTTON_POSITIVE);
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.waitFor(client, () -> dialog() != lost);
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEUTRAL);
		confirmSeating();
		GameDriver.waitFor(client, () -> client.engine.getTrickCount() == 1);
		int seat = client.vPanel.netSeat;
		String[] hosts = saved.split(",");
		String[] clients = HeartsTest.hands(client).split(",");
		for (int i = 0; i < 13; i++) {
			assertEquals(hosts[seat * 13 + i], clients[i]);
		}
	}

	@Test
	public void startOverBluetooth() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Shadows.shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		host = startHost("2");
		client = start("2");
		choose(1);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEUTRAL);

		GameDriver.waitFor(client, () -> client.bluetooth.clientThread.connection != null);
		BluetoothSocket hostSide = Shadows.shadowOf(host.bluetooth.serverThread.serverSocket).deviceConnected(device);
		BluetoothSocket clientSide = client.bluetooth.clientThread.clientSocket;
		pipe(Shadows.shadowOf(clientSide).getOutputStreamSink(), Shadows.shadowOf(hostSide).getInputStreamFeeder());
		pipe(Shadows.shadowOf(hostSide).getOutputStreamSink(), Shadows.shadowOf(clientSide).getInputStreamFeeder());

		confirmSeating();
		GameDriver.waitFor(client, () -> client.vPanel.netFlg && client.engine.getPlaying());
		int seat = client.vPanel.netSeat;
		assertEquals(HeartsTest.hands(host).split(",")[seat * 13],
				HeartsTest.hands(client).split(",")[0]);
	}

	@Test
	public void clientLosingItsHostStops() throws Exception {
		connectTCP();
		host.tcpip.clean();
		GameDriver.waitFor(client, () -> !client.vPanel.netFlg);
		assertEquals(GeneralPanelView.STATE_NONE, client.vPanel.state);
		AlertDialog lost = dialog();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tcp_err_lost_connection),
				Shadows.shadowOf(lost).getMessage().toString());
	}
}
