/*
 * Online service whose roomType is set to public after the base constructor runs.
 */
package com.game.good.hearts;

public class NetOnlineServicePublic extends NetOnlineService {

	/**
	 * @brief コンストラクタ
	 */
	public NetOnlineServicePublic(Main main) {
		super(main);
		roomType = ROOM_TYPE_PUBLIC;
	}

}
