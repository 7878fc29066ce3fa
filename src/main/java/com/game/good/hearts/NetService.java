package com.game.good.hearts;

import java.io.IOException;

/**
 * Transport shared by the network services (TCP/IP, Bluetooth and online). Main keeps the service
 * in use as a NetService, so the game talks to all three the same way.
 */
public interface NetService {

	/**
	 * @brief 初期化
	 */
	void init(int playerNumber);

	/**
	 * @brief 接続の準備（UIスレッドから呼ぶ）
	 */
	void prepare();

	/**
	 * In an online room, PanelView calls resume and pause from a thread of its own, never from the
	 * UI thread, to tell the other members this player is back or away.
	 */
	void resume();

	void pause();

	void next();

	/**
	 * PanelView calls end from a new thread when the player declines the online rematch or the
	 * room closes.
	 */
	void end();

	/**
	 * @brief 停止
	 */
	void stop();

	/**
	 * @brief 後処理
	 */
	void clean();

	void closeDialog();

	void releaseConnection();

	void changeState(int state);

	// 0: host or room owner, 1: client or joiner
	int getConnectionType();

	boolean isConnected();

	boolean isCleaned();

	boolean checkResume();

	boolean checkAllConnect();

	int getClientCount();

	int getAICount();

	int getPlayerCount();

	/**
	 * The connection slot of a client's player type (2..4); PanelView passes this slot to
	 * writeToClient to reach that client.
	 */
	int getConnectionIndex(int playerType);

	// direction: 1 = S, 2 = W, 3 = N, 4 = E
	int getPlayerIndex(int playerNumber, int direction);

	int getPlayerIndex();

	void setPlayerIndex(int index);

	int getPlayerType(int direction);

	/**
	 * Indexed by seat in the host's numbering: 1 is the host's own player, 2..4 a client, 5 and up
	 * a computer seat played by the host.
	 */
	int[] getPlayerType();

	void setPlayerType(int[] type);

	String[] getPlayerName();

	void setPlayerName(String[] name);

	void shufflePlayer();

	void setResumingData(int[] type, String[] name);

	void setServerSeatingDialog();

	void showConnected();

	void showLostConnectionMessage();

	// The read methods do not wait for data; isRemove false reads without removing.
	String read() throws IOException;

	String read(boolean isRemove) throws IOException;

	void write(String data) throws IOException;

	String readFromClient(int index) throws IOException;

	String readFromClient(int index, boolean isRemove) throws IOException;

	void writeToClient(int index, String data) throws IOException;

	String readFromServer() throws IOException;

	String readFromServer(boolean isRemove) throws IOException;

	void writeToServer(String data) throws IOException;

}
