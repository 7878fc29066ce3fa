package com.game.good.hearts;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;

/**
 * Keeps the online login data and the game in progress in private files, through Java
 * serialisation.
 */
public class GameSave {
	/**
	 * The names must not clash with GameStats ("stats", "rank"), NetTCPIPService ("tcpip") or
	 * GameLog ("log_hearts_index", "log_hearts_save", and every "log_hearts_data_" name).
	 */
	static final String FILENAME_SYSTEM = "hearts_system";
	static final String FILENAME_DATA = "hearts_save";

	Main main;

	public GameSave(Main main) {
		this.main = main;
	}

	public void saveSystemData() throws IOException {
		GameSaveSystemData data = new GameSaveSystemData();
		data.saveData(main.onlinePrivate);
		ObjectOutputStream out = new ObjectOutputStream(
				main.context.openFileOutput(FILENAME_SYSTEM, Context.MODE_PRIVATE));
		try {
			out.writeObject(data);
		} finally {
			out.close();
		}
	}

	public void loadSystemData() throws IOException, ClassNotFoundException {
		GameSaveSystemData data;
		ObjectInputStream in = new ObjectInputStream(main.context.openFileInput(FILENAME_SYSTEM));
		try {
			data = (GameSaveSystemData) in.readObject();
		} finally {
			in.close();
		}
		data.loadData(main.onlinePrivate);
	}

	public boolean existSystemData() {
		return exist(FILENAME_SYSTEM);
	}

	public void deleteSystemData() {
		delete(FILENAME_SYSTEM);
	}

	/**
	 * The game in progress: the engine and what the panel needs to resume it over the network
	 * (netSavedPlayerIndex and the seats' types and names).
	 */
	public void saveData() throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(
				main.context.openFileOutput(FILENAME_DATA, Context.MODE_PRIVATE));
		try {
			synchronized (main.engine) {
				out.writeObject(main.engine);
			}
			out.writeInt(main.vPanel.netSavedPlayerIndex);
			out.writeObject(main.vPanel.netSavedType);
			out.writeObject(main.vPanel.netSavedName);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies the saved game into main.engine, which stays the same object (it is the drawing
	 * lock), and restores the panel's network seats.
	 */
	public void loadData() throws IOException, ClassNotFoundException {
		GameEngine engine;
		int netSavedPlayerIndex;
		int[] netSavedType;
		String[] netSavedName;
		ObjectInputStream in = new ObjectInputStream(main.context.openFileInput(FILENAME_DATA));
		try {
			engine = (GameEngine) in.readObject();
			netSavedPlayerIndex = in.readInt();
			netSavedType = (int[]) in.readObject();
			netSavedName = (String[]) in.readObject();
		} finally {
			in.close();
		}
		synchronized (main.engine) {
			main.engine.setState(engine);
		}
		main.vPanel.netSavedPlayerIndex = netSavedPlayerIndex;
		main.vPanel.netSavedType = netSavedType;
		main.vPanel.netSavedName = netSavedName;
	}

	public boolean existData() {
		return exist(FILENAME_DATA);
	}

	public void deleteData() {
		delete(FILENAME_DATA);
	}

	boolean exist(String name) {
		return main.context.getFileStreamPath(name).exists();
	}

	void delete(String name) {
		try {
			main.context.deleteFile(name);
		} catch (Exception e) {
		}
	}
}
