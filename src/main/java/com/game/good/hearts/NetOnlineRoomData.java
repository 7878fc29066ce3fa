/*
 * Plain holder for one online room's values, filled through setters and read back through getters
 * with no checks; NetOnlineSettings reads its player and connection numbers to word the room's
 * condition, player line and AI line.
 */
package com.game.good.hearts;

/**
 * @file NetOnlineRoomData.java
 * @brief 通信対戦の部屋データ
 */
public class NetOnlineRoomData {

	int id;
	String ownerName;
	int playerNumber;
	/**
	 * connectionNumber selects the two-, three- or four-player text in NetOnlineSettings.
	 */
	int connectionNumber;
	String condition;
	String roomCode;
	int serverID;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public void setRoomCode(String code) {
		roomCode = code;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String name) {
		ownerName = name;
	}

	public int getPlayerNumber() {
		return playerNumber;
	}

	public void setPlayerNumber(int num) {
		playerNumber = num;
	}

	public int getConnectionNumber() {
		return connectionNumber;
	}

	public void setConnectionNumber(int num) {
		connectionNumber = num;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int id) {
		serverID = id;
	}
}
