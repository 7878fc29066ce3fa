// Stands in for the game's online server, which cannot be had here. It answers the requests that
// NetOnlineService sends over the same lines and keeps its rooms in memory.
package com.game.good.hearts.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the online game server on 127.0.0.1. It lists one server, itself, so every later
 * request comes back to it. The lobby requests are answered on their own connection; "create room"
 * and "connect room" keep theirs for the room: "ready", data relay, "change state", "close".
 *
 * Start: java -cp target/classes com.game.good.hearts.server.OnlineServer [port], or in process
 * with new OnlineServer(port).start() (port 0 takes a free one).
 */
public class OnlineServer implements Runnable {

	static final int SERVER_ID = 1;

	final ServerSocket serverSocket;
	final List<Room> rooms = new ArrayList<>();
	final List<Socket> sockets = new ArrayList<>();
	int lastRoomId;

	static class Room {
		int id, type, max;
		String owner, ownerId, password, playerNumber, info;
		final List<Member> members = new ArrayList<>();
		boolean started, closed;

		boolean isOpen() {
			return !started && !closed && members.size() < max;
		}

		/** A public room admits everyone, a private one its id and password. */
		boolean admits(String id, String pw) {
			return type == 0 || (ownerId.equals(id) && password.equals(pw));
		}
	}

	static class Member {
		final OutputStream out;
		boolean ready;

		Member(OutputStream out) {
			this.out = out;
		}

		/** A member that has gone fails silently; its own thread reports it. */
		synchronized void send(String line, byte[] data) {
			try {
				out.write(line.getBytes(StandardCharsets.UTF_8));
				if (data != null) {
					out.write(data);
				}
				out.flush();
			} catch (IOException e) {
			}
		}

		/** A lobby reply: the byte length, a newline and the payload. */
		void reply(String payload) {
			byte[] data = payload.getBytes(StandardCharsets.UTF_8);
			send(data.length + "\n", data);
		}
	}

	public OnlineServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Serves on a daemon thread. */
	public OnlineServer start() {
		Thread t = new Thread(this, "online-server");
		t.setDaemon(true);
		t.start();
		return this;
	}

	/** Stops listening and drops every connection. */
	public synchronized void close() {
		try {
			serverSocket.close();
			for (Socket s : sockets) {
				s.close();
			}
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			while (true) {
				Socket s = serverSocket.accept();
				synchronized (this) {
					sockets.add(s);
				}
				Thread t = new Thread(() -> serve(s), "online-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
		}
	}

	void serve(Socket socket) {
		Room room = null;
		Member me = null;
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			Member member = new Member(s.getOutputStream());
			String[] f = readLine(in);
			synchronized (this) {
				room = lobby(f, member);
			}
			me = member;
			// The room's traffic, until the member's socket closes.
			while (room != null) {
				f = readLine(in);
				byte[] data = f[0].equals(">") ? in.readNBytes(Integer.parseInt(f[2])) : null;
				synchronized (this) {
					inRoom(room, me, f, data);
				}
			}
		} catch (IOException | RuntimeException e) {
		}
		synchronized (this) {
			sockets.remove(socket);
			if (room != null && !room.closed) {
				closeRoom(room, me, "disconnect\t" + room.members.indexOf(me) + "\n");
			}
		}
	}

	/**
	 * Answers a lobby request; gives the room that create room or connect room has entered.
	 */
	Room lobby(String[] f, Member me) {
		switch (f[0]) {
		case "get message":
			me.reply("");
			break;
		case "get server":
			me.reply(SERVER_ID + "\tstand-in\t127.0.0.1\t" + getPort() + "\t0\t\t" + waitingRooms());
			break;
		case "get room count":
			me.send(waitingRooms() + "\n", null);
			break;
		case "get room list":
			StringBuilder list = new StringBuilder();
			for (Room r : rooms) {
				if (r.isOpen() && r.type == Integer.parseInt(f[3]) && r.admits(f[4], f[5])) {
					list.append(r.id).append("\tR").append(r.id).append('\t').append(r.owner).append('\t')
							.append(r.playerNumber).append('\t').append(r.max).append("\t\t").append(SERVER_ID)
							.append('\n');
				}
			}
			// A private id and password that match no room are refused.
			if (list.length() == 0 && !f[3].equals("0")) {
				me.send("#30\n", null);
			} else {
				me.reply(list.toString());
			}
			break;
		case "get room info":
			Room r = find(f);
			if (r == null) {
				me.send("#40\n", null);
			} else {
				me.reply(r.info);
			}
			break;
		case "create room":
			r = new Room();
			r.id = ++lastRoomId;
			r.owner = f[1];
			r.type = Integer.parseInt(f[3]);
			r.ownerId = f[4];
			r.password = f[5];
			r.playerNumber = f[6];
			r.max = Integer.parseInt(f[7]);
			r.info = f[9];
			r.members.add(me);
			rooms.add(r);
			me.reply(String.valueOf(r.id));
			return r;
		case "connect room":
			r = find(f);
			if (r == null) {
				me.send("#60\n", null);
				break;
			}
			r.members.add(me);
			int count = r.members.size();
			me.reply((count - 1) + "\t" + count + "\t" + r.max);
			for (Member m : r.members) {
				m.send("connection\t" + count + "\n", null);
			}
			return r;
		}
		return null;
	}

	/**
	 * The open room of "get room info" or "connect room": id, code, type, id and password.
	 */
	Room find(String[] f) {
		for (Room r : rooms) {
			if (r.isOpen() && String.valueOf(r.id).equals(f[1]) && ("R" + r.id).equals(f[2])
					&& String.valueOf(r.type).equals(f[3]) && r.admits(f[4], f[5])) {
				return r;
			}
		}
		return null;
	}

	void inRoom(Room room, Member me, String[] f, byte[] data) {
		if (room.closed) {
			return;
		}
		int k = room.members.indexOf(me);
		switch (f[0]) {
		case "ready":
			me.ready = true;
			boolean all = room.members.size() == room.max;
			for (Member m : room.members) {
				all &= m.ready;
			}
			if (all && !room.started) {
				room.started = true;
				for (Member m : room.members) {
					m.send("start\n", null);
				}
			}
			break;
		case ">":
			String head = "<\t" + k + "\t" + data.length + "\n";
			for (int j = 0; j < room.members.size(); j++) {
				if (j != k && (f[1].equals("@") || f[1].equals(String.valueOf(j)))) {
					room.members.get(j).send(head, data);
				}
			}
			break;
		case "change state":
			sendOthers(room, me, "change state\t" + k + "\t" + f[1] + "\n");
			break;
		case "close":
			closeRoom(room, me, "close\n");
			break;
		}
	}

	void closeRoom(Room room, Member me, String line) {
		room.closed = true;
		rooms.remove(room);
		sendOthers(room, me, line);
	}

	void sendOthers(Room room, Member me, String line) {
		for (Member m : room.members) {
			if (m != me) {
				m.send(line, null);
			}
		}
	}

	int waitingRooms() {
		int n = 0;
		for (Room r : rooms) {
			n += r.isOpen() ? 1 : 0;
		}
		return n;
	}

	/** One request line, its fields split at the tabs; the stream ending first throws. */
	static String[] readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				throw new IOException("closed");
			}
			line.append((char) b);
		}
		return new String(line.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
				.split("\t", -1);
	}

	public static void main(String[] args) throws IOException {
		OnlineServer server = new OnlineServer(args.length > 0 ? Integer.parseInt(args[0]) : 14438);
		System.out.println("Hearts online stand-in on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
