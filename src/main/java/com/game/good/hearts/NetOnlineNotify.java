/*
 * Background task that asks the online server how many rooms exist: it connects, sends one request
 * line, reads one reply line as an integer and, when the count has changed, forces the panel to
 * redraw and stores the count in the static roomCount shared by all instances. Any failure is
 * swallowed and leaves the count as it was, and the socket is closed in every case. checkFlg stays
 * true until the task ends.
 */
package com.game.good.hearts;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetOnlineNotify extends AsyncTask {
		
	static final String REQ_GET_ROOM_COUNT = "get room count";

	/**
	 * Static so that getRoomCount returns the last result without needing a task instance.
	 */
	static int roomCount = 0;

	OutputStream outStream;
	InputStream inStream;
	Socket socket;

	Main main;
	boolean checkFlg;

	public NetOnlineNotify(Main main) {
		this.main = main;
		checkFlg = true;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			connect();
			request();
			int count = Integer.parseInt(read());
			if (count != roomCount) {
				main.vPanel.forceDrawView();
				roomCount = count;
			}
		} catch (Exception e) {
		} finally {
			close();
		}
		checkFlg = false;
		return null;
	}
	
	public static int getRoomCount() {
		return roomCount;
	}

	public boolean getCheckFlg() {
		return checkFlg;
	}

	void connect() throws IOException {
		InetSocketAddress addr = new InetSocketAddress(
				InetAddress.getByName(GameSettings.ONLINE_START_HOST), GameSettings.ONLINE_START_PORT
				);
		socket = new Socket();
		socket.bind(null);
		socket.connect(addr);
		outStream = socket.getOutputStream();
		inStream = socket.getInputStream();
	}

	void request() throws IOException {
		StringBuffer buf = new StringBuffer();
		// The request is three tab-separated fields ending in a newline: the command, the game
		// name and a fixed "0".
		buf.append(REQ_GET_ROOM_COUNT).append("\t");
		buf.append(GameSettings.ONLINE_GAME_NAME).append("\t");
		buf.append("0").append("\n");
		outStream.write(buf.toString().getBytes());
		outStream.flush();
	}

	String read() throws IOException {
		int b;
		StringBuilder buf = new StringBuilder();
		// Bytes are collected until a newline; reaching the end of the stream first throws, so a
		// partial reply is never parsed.
		while ((b = inStream.read()) != -1) {
			if ((byte) b == '\n') {
				return buf.toString();
			}
			buf.append((char) b);
		}
		throw new IOException();
	}
	
	/**
	 * Each stream is set to null after closing, so a second call does nothing.
	 */
	void close() {
		if (outStream != null) {
			try { outStream.close(); } catch (IOException e) {}
			outStream = null;
		}
		if (inStream != null) {
			try { inStream.close(); } catch (IOException e) {}
			inStream = null;
		}
		if (socket != null) {
			try { socket.close(); } catch (IOException e) {}
			socket = null;
		}
	}
}
