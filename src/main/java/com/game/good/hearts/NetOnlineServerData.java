/*
 * Holds one online server's entry (id, name, address, port, state, comment and room count) as
 * plain fields that are filled and read through the accessors, with no checks or conversion.
 */
package com.game.good.hearts;

/**
 * @file NetOnlineServerData.java
 * @brief 通信対戦のサーバーデータ
 */
public class NetOnlineServerData {

	/**
	 * The fields are package-private, so code in com.game.good.hearts can read or write them
	 * directly without the accessors.
	 */
	int id;
	String name;
	String address;
	int port;
	int state;
	String comment;
	int roomCount;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(int count) {
		roomCount = count;
	}
}
