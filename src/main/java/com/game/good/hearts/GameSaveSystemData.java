/*
 * A serializable snapshot of the online login settings. It copies saveId to and from
 * NetOnlineServicePrivate, and copies the ID and password only when saveId is set; otherwise both
 * are blanked to "" in either direction.
 */
package com.game.good.hearts;

import java.io.Serializable;

class GameSaveSystemData implements Serializable {

	private static final long serialVersionUID = 1L;

	boolean netOnlineSaveID;
	String netOnlineID;
	String netOnlinePassword;

	public GameSaveSystemData() {
	}
	
	public void saveData(NetOnlineServicePrivate s) {
		this.netOnlineSaveID = s.saveId;
		if(this.netOnlineSaveID) {
			this.netOnlineID = s.userID;
			this.netOnlinePassword = s.userPassword;
		} else {
			this.netOnlineID = "";
			this.netOnlinePassword = "";
		}
	}
	
	public void loadData(NetOnlineServicePrivate s) {
		s.saveId = this.netOnlineSaveID;
		if(this.netOnlineSaveID) {
			s.userID = this.netOnlineID;
			s.userPassword = this.netOnlinePassword;
		} else {
			s.userID = "";
			s.userPassword = "";
		}
	}

}
