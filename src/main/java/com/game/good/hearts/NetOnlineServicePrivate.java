/*
 * Online service whose roomType is set to private after the base constructor runs.
 */
package com.game.good.hearts;

public class NetOnlineServicePrivate extends NetOnlineService {

	public NetOnlineServicePrivate(Main main) {
		super(main);
		roomType = ROOM_TYPE_PRIVATE;
	}

}
