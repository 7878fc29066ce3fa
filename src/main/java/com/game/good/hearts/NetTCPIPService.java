/*
 * Runs the TCP/IP lobby and message transport for a networked card game: a chain of Android
 * dialogs lets the device act as host or as client, and background threads then carry text
 * messages over sockets. As host, a ServerThread listens on the configured port until every remote
 * seat is filled, each accepted socket gets a Connection thread that queues incoming
 * length-prefixed messages, and read() relays any one client's message to the other clients. As
 * client, a ClientThread connects to a saved host and port entry and polls until the host's start
 * string arrives, then hands control to the game screen. Network threads report to the UI through
 * msgHandler, objSync guards the connection slots, and most show methods first call closeDialog()
 * and releaseConnection() to tear down what came before. Seat types are 1 for the local player, 2
 * to 4 for network players and 5 to 6 for AI.
 */
package com.game.good.hearts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viptpt.card.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

public class NetTCPIPService implements NetService {
	/**
	 * Name of the private app file that holds the saved hosts, one "host<TAB>port" entry per line,
	 * written by saveHostList() and read by loadHostList().
	 */
	static final String FILENAME = "tcpip";									// Host List 檔案名稱
	/**
	 * The host writes this to every client once all seats are filled; ClientThread keeps polling
	 * until it sees exactly this message and only then starts the game.
	 */
	static final String STR_BEGIN = "tcp:connected";						// 連線的識別字串
	/**
	 * Written by Connection.close() as a last message; the receiving Connection stops its loop on
	 * it and, on the host side, frees that client's seat.
	 */
	static final String STR_END = "bye";									// 結束連線的識別字串
	/**
	 * Number of random swap attempts in shufflePlayer(); attempts that pick the same seat twice
	 * are skipped, so fewer real swaps happen.
	 */
	static final int NET_SHUFFLE_COUNT = 400;								// 網路對戰時, 交換玩家位置的洗牌次數
	
	static final int NOINDEX = -1;											// 無索引值
	static final int MSG_CONNECTING = 1;									// 訊息代碼: 連線中
	static final int MSG_CONNECTED = 2;										// 訊息代碼: 已連線
	static final int MSG_FAILED_CONNECT_SERVER = 3;							// 訊息代碼: (伺服器)連線失敗
	static final int MSG_FAILED_CONNECT_CLIENT = 4;							// 訊息代碼: (客戶端)連線失敗
	static final int MSG_LOST_CONNECTION = 5;								// 訊息代碼: 失去連線
	static final int MSG_SHOW_DEVICE_NAME = 6;								// 訊息代碼: 顯示裝置名稱

	Main main;																// 程式主物件
	GeneralActivity context;												// 遊戲畫面
	
	/**
	 * Set false when ServerThread starts accepting and true only after the start string has been
	 * sent and the game screen has been started.
	 */
	boolean checkAllConnect;												// 伺服器端是否已連線完成
	/**
	 * 0 means this device is the host and 1 means it is a client; the start dialog writes it, and
	 * read(), write() and Connection.close() branch on it.
	 */
	int connectionType;														// 連線類型	
	/**
	 * Supported values are 2, 3 and 4; init() and getPlayerCount() have no branch for any other
	 * count.
	 */
	int playerNumber;														// 玩家總數(程式內指定)
	/**
	 * Indexed by seat as returned by getPlayerIndex(playerNumber, direction); each value is a seat
	 * type code, and initPlayerType() never repeats a code, which the seating swap relies on.
	 */
	int[] playerType;														// 玩家類型(程式內指定)	
	ArrayList<String> hostList = new ArrayList<String>();					// Host List
	String[] playerName;													// 玩家名稱(程式內指定)
	
	/**
	 * Selected row of the player-count dialog; getPlayerCount() turns it into the number of remote
	 * players, so it also sizes the host's connection array.
	 */
	int serverPlayerIndex;													// 伺服器端玩家選項索引值
	/**
	 * 0 is the new-game row and 1 the resume row of the resume dialog; several cancel paths and
	 * the seating lists behave differently when it is 1.
	 */
	int serverResumeIndex;													// 伺服器端繼續遊戲選項索引值
	/**
	 * Position in hostList shared by the device, edit and modify dialogs, so the entry picked in
	 * one is the one edited or connected to in the next.
	 */
	int clientDeviceIndex;													// 客戶端連線裝置選項索引值		
	
	/**
	 * One flag shared by every Connection: each Connection constructor sets it true and any
	 * Connection that closes or ends its loop sets it false, which makes read() on every
	 * Connection throw.
	 */
	boolean isConnected;													// 是否已連線
	/**
	 * Once set by clean() it is never cleared, and every Connection loop and read() checks it to
	 * stop.
	 */
	boolean isCleaned;														// 是否已清理
	boolean isStopped;														// 是否已停止
	
	/**
	 * Each dialog field holds the currently shown instance or null; closeDialog() and clean()
	 * cancel whichever are non-null and null them.
	 */
	AlertDialog startDialog;
	AlertDialog serverResumeDialog;
	AlertDialog serverPlayerDialog;
	AlertDialog serverWaitingDialog;
	AlertDialog serverSeatingDialog;
	AlertDialog serverSeatingItemDialog;
	AlertDialog clientDeviceDialog;
	AlertDialog clientEditDialog;
	AlertDialog clientAddDialog;
	AlertDialog clientModifyDialog;
	AlertDialog clientConnectingDialog;
	AlertDialog errorDialog;
	
	ServerThread serverThread;												// Server (伺服器端) 執行緒
	ClientThread clientThread;												// Client (客戶端) 執行緒
	/**
	 * A no-argument Handler binds to the looper of the thread that builds this object, so messages
	 * sent from the server, client and connection threads run their UI work on that thread.
	 */
	Handler msgHandler = new Handler() {									// 訊息控制器
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
			case MSG_CONNECTING:
				context.showTitleBarRightText(
					context.getString(R.string.tcp_title_connecting));
				break;
			case MSG_CONNECTED:
				context.showTitleBarRightText(
					context.getString(R.string.tcp_title_connected));
				break;
			case MSG_FAILED_CONNECT_SERVER:
				errorFailedServerDialog();
				break;
			case MSG_FAILED_CONNECT_CLIENT:
				errorFailedClientDialog();
				break;
			case MSG_LOST_CONNECTION:
				// A lost connection reported while the screen is already quitting is ignored, so
				// no error dialog appears on the way out.
				if ( context.isQuit ) return;
				errorLostConnectionDialog();
				break;
			case MSG_SHOW_DEVICE_NAME:
				// Once a connection exists the title bar keeps its connection status instead of
				// being overwritten.
				if ( isConnected ) return;
				context.showTitleBarRightText(getHostName());
				break;
			}
		}
    };
    
    /**
     * Rows of the swap dialog, built by initServerSeatingItemData(); the type and name arrays are
     * parallel, so a clicked row index gives the type to swap with.
     */
    String[] serverSeatingPlayerNameItem;									// 伺服器端排序選項的名稱資料
    int[] serverSeatingPlayerTypeItem;										// 伺服器端排序選項的類型資料
    /**
     * Type1 is the seat the host tapped and type2 the type chosen in the swap dialog; they start
     * equal so pressing OK without a choice swaps nothing.
     */
    int serverSeatingPlayerType1;											// 伺服器端排序選項的點選類型1
    int serverSeatingPlayerType2;											// 伺服器端排序選項的點選類型2
    /**
     * Working copies of the seating made by initServerSeatingData(); they are edited by each swap
     * and only copied into playerType and playerName when the seating dialog's OK is pressed.
     */
    String[] serverSeatingPlayerName;										// 伺服器端玩家排序暫存名稱資料
    int[] serverSeatingPlayerType;											// 伺服器端玩家排序暫存類型資料
    
    /**
     * Lock taken around every read and write on connection slots and around thread shutdown, so UI
     * calls and network threads never touch a slot while it is being filled or cleared.
     */
    Object objSync = new Object();											// 索取資源的基準物件
    /**
     * Used only by setWaitingMessage() to move waiting-dialog text updates from the server thread
     * onto the thread that owns the dialog.
     */
    Handler waitingHandler = new Handler();
	
	// 建構子
	public NetTCPIPService( Main main ) {
		this.main = main;
		context = main.context;
		
		checkAllConnect = false;
		connectionType = 0;
		serverPlayerIndex = 0;
		serverResumeIndex = 0;
		clientDeviceIndex = 0;
		isConnected = false;
		isCleaned = false;
		// Stays true until init() runs, so a stop() before init() returns without tearing anything
		// down.
		isStopped = true;
	}
	
	// 初始化
	public void init( int playerNumber ) {
		this.playerNumber = playerNumber;
		// Preselects the last row of the player-count dialog, the one with the most remote
		// players: 2 players gives 0, 3 gives 1 and 4 gives 2.
		if ( playerNumber == 2 ) {
			serverPlayerIndex = 0;
		} else if ( playerNumber == 3 ) {
			serverPlayerIndex = 1;
		} else if ( playerNumber == 4 ) {
			serverPlayerIndex = 2;
		}
		serverResumeIndex = 0;
		
		// Arms stop() for exactly one teardown.
		isStopped = false;
	}
	
	// 準備設定資料
	public void prepare() {
		// Any earlier lobby dialogs and sockets are dropped before the network check, so a failed
		// check leaves nothing half open.
		try {
			closeDialog();
			releaseConnection();
    		
    		ConnectivityManager connectivity =
    			(ConnectivityManager)context.getSystemService(
    					Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo info = connectivity.getActiveNetworkInfo();
    	    // Without an active, connected network the lobby is never shown and only the error
    	    // message appears.
    	    if ( info == null || !info.isConnected() ) {
    	    	context.showMessage(
    	    			R.string.tcp_title, R.string.tcp_err_connection);
    			return;
    	    }
    		
    		showStartDialog();
		} catch ( Exception ex ) {
			context.showMessage(R.string.tcp_title, R.string.tcp_err_connection);
		}
	}
	
	// 取得連線類型(連接端或設備端)
	public int getConnectionType() {
		return connectionType;
	}
	
	// 檢查是否已連線
	public boolean isConnected() {
		return isConnected;
	}
	
	// 檢查是否已清理資源
	public boolean isCleaned() {
		return isCleaned;
	}
	
	// 檢查是否繼續遊戲
	public boolean checkResume() {
		// True only when the host picked the resume row in the resume dialog.
		if ( serverResumeIndex == 1 ) {
			return true;
		} else {
			return false;
		}
	}
	
	// 取得客戶端數量
	public int getClientCount() {
		if ( serverThread != null ) {
			// The connection array is sized from getPlayerCount() when the ServerThread is built,
			// so this is the number of remote seats, not the number of clients connected so far;
			// it is 0 before any server thread exists.
			return serverThread.connection.length;
		} else {
			return 0;
		}
	}
	
	// 取得資料
	public String read() throws IOException {
		String data;
		
		// The host checks clients in slot order and returns the first queued message, relaying it
		// to every other client first so all clients see the same traffic; with three clients, a
		// message from slot 1 is written to slots 0 and 2. An empty slot makes readFromClient
		// throw, and null means no client had anything queued.
		if ( connectionType == 0 ) {
			// 伺服器端
			int playerCount = getPlayerCount();
			for ( int i = 0; i < playerCount; i++ ) {
				data = readFromClient(i);
				if ( data != null ) {
					for ( int j = 0; j < playerCount; j++ ) {
						if ( i != j ) writeToClient(j, data);
					}
					return data;
				}
			}
		} else {
			// 客戶端
			data = readFromServer();
			if ( data != null ) return data;
		}
		
		return null;
	}
	
	// 取得資料(可控制是否要移除已取得資料)
	public String read( boolean isRemove ) throws IOException {
		String data;
		
		if ( connectionType == 0 ) {
			// 伺服器端
			int playerCount = getPlayerCount();
			for ( int i = 0; i < playerCount; i++ ) {
				data = readFromClient(i, isRemove);
				if ( data != null ) {
					// 僅在移除資料時轉送給其他客戶端
					if ( isRemove ) {
						for ( int j = 0; j < playerCount; j++ ) {
							if ( i != j ) writeToClient(j, data);
						}
					}
					return data;
				}
			}
		} else {
			// 客戶端
			data = readFromServer(isRemove);
			if ( data != null ) return data;
		}
		
		return null;
	}
	
	// 傳送資料
	public void write(String data) throws IOException {
		// On the host the message goes to every client slot, and an empty slot makes writeToClient
		// throw before later slots are reached.
		if ( connectionType == 0 ) {
			// 伺服器端
			int playerCount = getPlayerCount();
			for ( int i = 0; i < playerCount; i++ ) {
				writeToClient(i, data);
			}
		} else {
			// 客戶端
			writeToServer(data);
		}
	}
	
	// 從指定客戶端取得資料
	public String readFromClient( int connectionIndex ) throws IOException {
		return readFromClient( connectionIndex, true );
	}
	
	// 從指定客戶端取得資料(可控制是否要移除已取得資料)
	public String readFromClient(
			int connectionIndex, boolean isRemove ) throws IOException {
		// An IOException here, rather than null, tells callers the slot has no connection, which
		// they cannot tell apart from an empty queue otherwise.
		synchronized ( objSync ) {
			if ( serverThread != null &&
					serverThread.connection[connectionIndex] != null ) {
				return serverThread.connection[connectionIndex].read(isRemove);
			} else {
				throw new IOException();
			}
		}
	}
	
	// 傳送資料到指定客戶端
	public void writeToClient(
			int connectionIndex, String data) throws IOException {
		synchronized ( objSync ) {
			if ( serverThread != null &&
					serverThread.connection[connectionIndex] != null ) {
				serverThread.connection[connectionIndex].write(data);
			} else {
				throw new IOException();
			}
		}
	}
	
	// 從伺服器端取得資料
	public String readFromServer() throws IOException {
		return readFromServer( true );
	}
	
	// 從伺服器端取得資料(可控制是否要移除已取得資料)
	public String readFromServer(boolean isRemove) throws IOException {
		// Throws when there is no client thread or its connection has been cleared by close(), so
		// a dropped link shows up as an error to the caller.
		synchronized ( objSync ) {
			if ( clientThread != null && clientThread.connection != null ) {
				return clientThread.connection.read(isRemove);
			} else {
				throw new IOException();
			}
		}
	}
	
	// 傳送資料到伺服器端
	public void writeToServer(String data) throws IOException {
		synchronized ( objSync ) {
			if ( clientThread != null && clientThread.connection != null ) {
				clientThread.connection.write(data);
			} else {
				throw new IOException();
			}
		}
	}
	
	// 取得連線玩家的數量
	public int getPlayerCount() {
		// Counts remote human players: 2 players always gives 1, and for 3 or 4 players the dialog
		// row index plus one, so 4 players with row 1 gives 2 remote players; any other
		// combination gives 0.
		if ( playerNumber == 2 ) {
			return 1;
		} else if ( playerNumber > 2 ) {
			if ( serverPlayerIndex == 0 ) {
				return 1;
			} else if ( serverPlayerIndex == 1 ) {
				return 2;
			} else if ( serverPlayerIndex == 2 ) {
				return 3;
			}
		}
		
		return 0;
	}
	
	// 取得電腦AI的數量
	public int getAICount() {
		int playerCount = getPlayerCount();
		// Seats left after the local player and the remote players, e.g. 4 players with row 0
		// gives 4 - 1 - 1 = 2 AI seats.
		return playerNumber - playerCount - 1;
	}
	
	// 初始化玩家類型
	void initPlayerType() {
		// Seat 0 is always the local player (type 1), remote players take types 2, 3, 4 in order
		// and AI fill the rest with 5 then 6; for example 4 players with row 1 gives {1, 2, 3, 5}.
		playerType = new int[playerNumber];
		if ( playerNumber == 2 ) {
			playerType[0] = 1;
			playerType[1] = 2;
		} else if ( playerNumber == 3 ) {
			playerType[0] = 1;
			if ( serverPlayerIndex == 0 ) {
				playerType[1] = 2;
				playerType[2] = 5;
			} else if ( serverPlayerIndex == 1 ) {
				playerType[1] = 2;
				playerType[2] = 3;
			}
		} else if ( playerNumber == 4 ) {
			playerType[0] = 1;
			if ( serverPlayerIndex == 0 ) {
				playerType[1] = 2;
				playerType[2] = 5;
				playerType[3] = 6;
			} else if ( serverPlayerIndex == 1 ) {
				playerType[1] = 2;
				playerType[2] = 3;
				playerType[3] = 5;
			} else if ( serverPlayerIndex == 2 ) {
				playerType[1] = 2;
				playerType[2] = 3;
				playerType[3] = 4;
			}
		}
	}
	
	// 取得指定方向玩家的類型索引值
	public int getPlayerType( int direction ) {
		// Returns 0 for a direction that has no seat at this player count, such as direction 3
		// with 3 players.
		int index = getPlayerIndex(playerNumber, direction);
		if ( index == NOINDEX ) {
			return 0;
		} else {
			return playerType[index];
		}
	}
	
	// 取得玩家選項索引值
	public int getPlayerIndex() {
		return serverPlayerIndex;
	}
	
	// 設定玩家選項索引值
	public void setPlayerIndex( int index ) {
		serverPlayerIndex = index;
	}
	
	// 取得玩家類型索引值
	public int[] getPlayerType() {
		return playerType;
	}
	
	// 設定玩家類型索引值
	public void setPlayerType( int[] data ) {
		playerType = data;
	}
	
	// 取得玩家名稱
	public String[] getPlayerName() {
		return playerName;
	}
	
	// 設定玩家名稱
	public void setPlayerName( String[] data ) {
		playerName = data;
	}
	
	// 洗牌交換玩家位置
	public void shufflePlayer() {
		// Both indexes fall in 1 to playerNumber - 1, so seat 0, the local player, never moves,
		// and type and name move together so each name stays with its type; with 2 players both
		// indexes are always 1 and nothing changes.
		for ( int i = 0; i < NET_SHUFFLE_COUNT; i++ ) {
			int index1 = new Random().nextInt(playerNumber - 1) + 1;
			int index2 = new Random().nextInt(playerNumber - 1) + 1;
			if ( index1 != index2 ) {
				int type = playerType[index1];
				playerType[index1] = playerType[index2];
				playerType[index2] = type;
				
				String name = playerName[index1];
				playerName[index1] = playerName[index2];
				playerName[index2] = name;
			}
		}
	}
	
	// 再開遊戲
	public void setResumingData( int[] type, String[] name ) {
		// Rebuilds the seating of a saved game over the current one: the local player and AI keep
		// their saved seats, a remote player is placed at the saved seat whose saved name matches,
		// and unmatched saved remote seats get the remaining current entries in order. Example:
		// current {1,2,3,5}/{A,B,C,D} and saved {1,3,2,5}/{A,C,X,E} give {1,3,2,5}/{A,C,B,E}.
		int[]	typeNew		= new int[type.length];
		String[] nameNew	= new String[name.length];
		int index;
		
		// Marks current entries already placed, so no current player is used twice.
		boolean[] isCheck = new boolean[playerType.length];
		for ( int i = 0; i < isCheck.length; i++ ) isCheck[i] = false;
		
		for ( int i = 0; i < type.length; i++ ) {
			// The local entry keeps its current name, found through type 1 in the current array.
			if ( type[i] == 1 ) {
				// 本機玩家
				index = getPlayerIndexFromType(type[i], playerType);
				typeNew[i] = type[i];
				nameNew[i] = playerName[index];
				isCheck[index] = true;
			} else if ( isPlayerTypeNet(type[i]) ) {
				// 網路對戰玩家
				index = getPlayerIndexFromName(name[i], playerName, isCheck);
				if ( index >= 0 ) {
					typeNew[i] = playerType[index];
					nameNew[i] = playerName[index];
					isCheck[index] = true;
				} else {
					typeNew[i] = 0;
				}
			} else if ( isPlayerTypeAI(type[i]) ) {
				// 電腦玩家
				int indexType = getPlayerIndexFromType(type[i], type);
				typeNew[i] = type[i];
				nameNew[i] = name[indexType];
				index = getPlayerIndexFromType(type[i], playerType);
				isCheck[index] = true;
			}
		}
		
		// Second pass fills every seat left at type 0 from the first unused current entry in index
		// order.
		for ( int i = 0; i < typeNew.length; i++ ) {
			if ( typeNew[i] == 0 ) {
				for ( int j = 0; j < isCheck.length; j++ ) {
					if ( !isCheck[j] ) {
						typeNew[i] = playerType[j];
						nameNew[i] = playerName[j];
						isCheck[j] = true;
						break;
					}
				}
			}
		}
		
		playerType = typeNew;
		playerName = nameNew;
	}
	
	// 從類型取得索引值
	int getPlayerIndexFromType( int type, int[] target ) {
		// Returns the first matching index, or NOINDEX when the type is absent.
		for ( int i = 0; i < target.length; i++ ) {
			if ( target[i] == type ) {
				return i;
			}
		}
		return NOINDEX;
	}
	
	// 從名稱取得索引值(略過已檢查的項目)
	int getPlayerIndexFromName(
			String name, String[] target, boolean[] isCheck ) {
		// Entries already marked used are skipped, so two players with the same name match two
		// different entries.
		for ( int i = 0; i < isCheck.length; i++ ) {
			if ( isCheck != null ) {
				if ( isCheck[i] ) continue;
			}
			if ( target[i].equals(name) ) return i;
		}
		return NOINDEX;
	}
	
	// 檢查是否所有客戶端連線完成
	public boolean checkAllConnect() {
		return checkAllConnect;
	}
	
	// 停止設定資料
	public void stop() {
		// The check and set happen under the lock, so concurrent callers tear down only once.
		synchronized ( this ) {
			if ( isStopped ) return;
			isStopped = true;
		}
		
		closeDialog();
		releaseConnection();
	}
	
	// 關閉所有 Dialog
	public void closeDialog() {
		// Runs under the same lock as clean() and releaseConnection(), so a dialog is not
		// cancelled twice from two threads.
		synchronized ( this ) {
			if ( startDialog != null ) {
				startDialog.cancel();
				startDialog = null;
			}
			if ( serverResumeDialog != null ) {
				serverResumeDialog.cancel();
				serverResumeDialog = null;
			}
			if ( serverPlayerDialog != null ) {
				serverPlayerDialog.cancel();
				serverPlayerDialog = null;
			}
			if ( serverWaitingDialog != null ) {
				serverWaitingDialog.cancel();
				serverWaitingDialog = null;
			}
			if ( serverSeatingDialog != null ) {
				serverSeatingDialog.cancel();
				serverSeatingDialog = null;
			}
			if ( serverSeatingItemDialog != null ) {
				serverSeatingItemDialog.cancel();
				serverSeatingItemDialog = null;
			}
			if ( clientDeviceDialog != null ) {
				clientDeviceDialog.cancel();
				clientDeviceDialog = null;
			}
			if ( clientEditDialog != null ) {
				clientEditDialog.cancel();
				clientEditDialog = null;
			}
			if ( clientAddDialog != null ) {
				clientAddDialog.cancel();
				clientAddDialog = null;
			}
			if ( clientModifyDialog != null ) {
				clientModifyDialog.cancel();
				clientModifyDialog = null;
			}
			if ( clientConnectingDialog != null ) {
				clientConnectingDialog.cancel();
				clientConnectingDialog = null;
			}
			if ( errorDialog != null ) {
				errorDialog.cancel();
				errorDialog = null;
			}
		}
	}
	
	// 釋放連線
	public void releaseConnection() {
		// Cancelling closes sockets but leaves the thread fields set; the read and write methods
		// rely on the slots being null to report the drop.
		synchronized ( this ) {
			if ( clientThread != null ) clientThread.cancel();
			if ( serverThread != null ) serverThread.cancel();
		}
	}
	
	// 清理資源
	public void clean() {
		// Unlike stop(), this sets isCleaned, which every Connection loop and read() check, so
		// after this call no connection can deliver data again.
		synchronized ( this ) {
			if ( isCleaned ) return;
			isCleaned = true;
			
			if ( startDialog != null ) {
				startDialog.cancel();
				startDialog = null;
			}
			if ( serverResumeDialog != null ) {
				serverResumeDialog.cancel();
				serverResumeDialog = null;
			}
			if ( serverPlayerDialog != null ) {
				serverPlayerDialog.cancel();
				serverPlayerDialog = null;
			}
			if ( serverWaitingDialog != null ) {
				serverWaitingDialog.cancel();
				serverWaitingDialog = null;
			}
			if ( serverSeatingDialog != null ) {
				serverSeatingDialog.cancel();
				serverSeatingDialog = null;
			}
			if ( serverSeatingItemDialog != null ) {
				serverSeatingItemDialog.cancel();
				serverSeatingItemDialog = null;
			}
			if ( clientDeviceDialog != null ) {
				clientDeviceDialog.cancel();
				clientDeviceDialog = null;
			}
			if ( clientEditDialog != null ) {
				clientEditDialog.cancel();
				clientEditDialog = null;
			}
			if ( clientAddDialog != null ) {
				clientAddDialog.cancel();
				clientAddDialog = null;
			}
			if ( clientModifyDialog != null ) {
				clientModifyDialog.cancel();
				clientModifyDialog = null;
			}
			if ( clientConnectingDialog != null ) {
				clientConnectingDialog.cancel();
				clientConnectingDialog = null;
			}
			if ( errorDialog != null ) {
				errorDialog.cancel();
				errorDialog = null;
			}
			
			if ( clientThread != null ) clientThread.cancel();
			if ( serverThread != null ) serverThread.cancel();
		}
	}
	
	// 設定Server端等待訊息
	void setWaitingMessage() {
		// Posted rather than run directly because the server thread calls it and the dialog must
		// be changed on the thread that owns it; the two placeholders become the connected count
		// and the seat count, e.g. 1 and 3.
		waitingHandler.post(
			new Runnable() {
				public void run() {
					if ( serverWaitingDialog != null ) {
						String msg =
							main.context.getString(R.string.net_msg_waiting);
						msg = msg.replace(
								"#count#",
								String.valueOf(serverThread.connectedCount));
						msg = msg.replace(
								"#max_count#",
								String.valueOf(serverThread.connection.length));
						serverWaitingDialog.setMessage(msg);
					}
				}
			}
		);
	}
	
	// 顯示錯誤訊息(連線失敗)
	void errorFailedServerDialog() {
		// After a host-side failure OK returns to the first lobby dialog so the role can be chosen
		// again.
		closeDialog();
		releaseConnection();
		errorDialog =
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.tcp_title)
				.setMessage(R.string.tcp_err_failed_connect)
				.setCancelable(false)
				.setPositiveButton(
					R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showStartDialog();
						}
					}
				)
				.show();
	}
	
	// 顯示錯誤訊息(連線失敗)
	void errorFailedClientDialog() {
		// After a client-side failure OK returns to the saved host list so another entry can be
		// tried.
		closeDialog();
		releaseConnection();
		errorDialog =
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.tcp_title)
				.setMessage(R.string.tcp_err_failed_connect)
				.setCancelable(false)
				.setPositiveButton(
					R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showClientDeviceDialog();
						}
					}
				)
				.show();
	}

	// 顯示失去連線訊息
	void errorLostConnectionDialog() {
		closeDialog();
		releaseConnection();
		errorDialog =
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.tcp_title)
				.setMessage(R.string.tcp_err_lost_connection)
				.setCancelable(false)
				.setPositiveButton(
					R.string.str_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// After a lost connection the host goes back to network setup and a
							// client restarts the game.
							if ( connectionType == 0 ) {
								context.setNet();
							} else if ( connectionType == 1 ) {
								context.initGame();
							}
						}
					}
				)
				.show();
	}

	// 傳送已連線訊息
	public void showConnected() {
		msgHandler.sendEmptyMessage(MSG_CONNECTED);
	}
	
	// 傳送失去連線訊息
	public void showLostConnectionMessage() {
		msgHandler.sendEmptyMessage(MSG_LOST_CONNECTION);
	}
	
	// 傳送顯示裝置名稱訊息
	public void showDeviceNameMessage() {
		msgHandler.sendEmptyMessage(MSG_SHOW_DEVICE_NAME);
	}

	// 顯示開始的對話框
	void showStartDialog() {
		// The device-name message is sent before the dialog so the title bar is refreshed whenever
		// the lobby restarts, unless already connected.
		closeDialog();
		releaseConnection();
		showDeviceNameMessage();
		
		CharSequence[] cs = new CharSequence[2];
		cs[0] = context.getString(R.string.tcp_item_server);
		cs[1] = context.getString(R.string.tcp_item_client);
		
		startDialog =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setSingleChoiceItems(
					cs, connectionType,
					new DialogInterface.OnClickListener() {
            	        // The row index is stored directly as the role code, so row 0 means host
            	        // and row 1 means client.
            	        public void onClick(DialogInterface dialog, int which) {
            	        	connectionType = which;
            	        }
            	    }
				)
            	.setPositiveButton(
            		R.string.str_ok,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// A host with a game in progress is first asked whether to resume;
            	        	// with 2 players there is only one remote seat, so the player-count
            	        	// dialog is skipped.
            	        	if ( connectionType == 0 ) {
            	        		if ( main.engine.getPlaying() ) {
            	        			showServerResumeDialog();
            	        		} else { 
            	        			if ( playerNumber == 2 ) {
            	        				showServerWaitingDialog();
            	        			} else {
            	        				showServerPlayerDialog();
            	        			}
            	        		}
                	        } else if ( connectionType == 1 ) {
                	        	showClientDeviceDialog();
                	        }
            	        }
            	    }
            	)
            	.setNegativeButton(
            		R.string.str_cancel,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        }
            	    }
            	)
            	.show();
	}
	
	// 顯示伺服器端繼續遊戲的對話框
	void showServerResumeDialog() {
		closeDialog();
		releaseConnection();
		
		CharSequence[] cs = new CharSequence[2];
		cs[0] = context.getString(R.string.tcp_item_new_game);
		cs[1] = context.getString(R.string.tcp_item_resume);
		
		serverResumeDialog =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setSingleChoiceItems(
					cs, serverResumeIndex,
					new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	serverResumeIndex = which;
            	        }
            	    }
				)
            	.setPositiveButton(
            		R.string.str_ok,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// Resuming restores the player-count row saved with the game, so the
            	        	// number of remote seats, and the connection array, match the saved
            	        	// seating.
            	        	if ( serverResumeIndex == 1 ) {
            	        		serverPlayerIndex =
            	        				main.vPanel.netSavedPlayerIndex;
            	        		showServerWaitingDialog();
            	        	} else {
            	        		if ( playerNumber == 2 ) {
                    	        	showServerWaitingDialog();
                    	        } else {
                    	        	showServerPlayerDialog();
                    	        }
            	        	}
            	        }
            	    }
            	)
            	.setNegativeButton(
            		R.string.str_cancel,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	showStartDialog();
            	        }
            	    }
            	)
            	.show();
	}
	
	// 顯示伺服器端的對戰人數選擇對話框
	void showServerPlayerDialog() {
		closeDialog();
		releaseConnection();
		
		// The list holds one row per possible remote player count; rows are filled in only for 4
		// players.
		CharSequence[] cs = new CharSequence[playerNumber - 1];
		if ( playerNumber == 2 ) {
		} else if ( playerNumber == 3 ) {
		} else if ( playerNumber == 4 ) {
			cs[0] = context.getString(R.string.tcp_item_players_two_ai);
			cs[1] = context.getString(R.string.tcp_item_players_three_ai);
			cs[2] = context.getString(R.string.tcp_item_players_four);
		}
		
		serverPlayerDialog =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setSingleChoiceItems(
					cs, serverPlayerIndex,
					new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	serverPlayerIndex = which;
            	        }
            	    }
				)
            	.setPositiveButton(
            		R.string.str_ok,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	showServerWaitingDialog();
            	        }
            	    }
            	)
            	.setNegativeButton(
            		R.string.str_cancel,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// Cancel goes back to the resume question when a game is in progress,
            	        	// otherwise to the role choice.
            	        	if ( main.engine.getPlaying() ) {
                	        	showServerResumeDialog();
                	        } else {
                	        	showStartDialog();
                    	    }
            	        }
            	    }
            	)
            	.show();
	}
	
	// 顯示伺服器端的對戰等待對話框
	void showServerWaitingDialog() {
		// The ServerThread constructor binds the listening port, so a port that cannot be bound
		// ends in the catch and is reported through the handler.
		try {
			closeDialog();
			releaseConnection();
			
			synchronized ( this ) {
				// Created under the lock so releaseConnection() or clean() on another thread sees
				// either no thread or this one, never a half-built one.
				serverThread = new ServerThread();
				serverThread.start();
				
				serverWaitingDialog =
					new AlertDialog.Builder(context)
						.setTitle(R.string.tcp_title)
						.setMessage(R.string.tcp_msg_waiting)
						.setCancelable(false)
						.setPositiveButton(
		            		R.string.str_cancel,
		            		new DialogInterface.OnClickListener() {
		            	        public void onClick(
		            	        		DialogInterface dialog, int which) {
		            	        	// Closing the server socket makes the blocking accept() throw,
		            	        	// which ends the server thread; the dialog then returns to the
		            	        	// step it came from.
		            	        	serverThread.cancel();
		            	        	if ( serverResumeIndex == 1 ) {
		            	        		showServerResumeDialog();
		            	        	} else if ( playerNumber == 2 ) {
		            	        		if ( main.engine.getPlaying() ) {
		            	        			showServerResumeDialog();
		            	        		} else {
		            	        			showStartDialog();
		            	        		}
		                	        } else {
		                	        	showServerPlayerDialog();
		                	        }
		            	        	
		            	        }
		            	    }
		            	)
						.show();
				
				setWaitingMessage();
			}
		} catch ( IOException ex ) {
			msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_SERVER);
		}
	}
	
	// 伺服器端設定排序
	public void setServerSeatingDialog() {
		// The working copies are taken once here; showServerSeatingDialog() is reopened after each
		// swap without recopying, so swaps accumulate until OK or cancel.
		initServerSeatingData();
		showServerSeatingDialog();
	}
	
	// 顯示伺服器端排序選項對話框
	void showServerSeatingDialog() {
		closeDialog();
		
		// With 2 players the seating is fixed, so setup ends without showing the seating list.
		if ( playerNumber == 2 ) {
			main.vPanel.netServerInitEnd();
			return;
		}
		
		// One row per seat in direction order; with 3 players direction 3 has no seat, so the rows
		// are directions 1, 2 and 4.
		CharSequence[] cs = new CharSequence[playerNumber];
		if ( playerNumber == 2 ) {
			cs[0] = getServerSeatingItem(1);
			cs[1] = getServerSeatingItem(3);
		} else if ( playerNumber == 3 ) {
			cs[0] = getServerSeatingItem(1);
			cs[1] = getServerSeatingItem(2);
			cs[2] = getServerSeatingItem(4);
		} else if ( playerNumber == 4 ) {
			cs[0] = getServerSeatingItem(1);
			cs[1] = getServerSeatingItem(2);
			cs[2] = getServerSeatingItem(3);
			cs[3] = getServerSeatingItem(4);
		}
		
		AlertDialog.Builder builder =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
            	.setCancelable(false)
            	.setItems(
            		cs,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// Row order matches seat index for every player count, so the row
            	        	// index reads the type of that seat.
            	        	showServerSeatingItemDialog(
            	        			serverSeatingPlayerType[which]);
            	        }
            	    }
            	)
            	.setPositiveButton(
            		R.string.str_ok,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// Only OK commits the working arrays; cancelling leaves playerType and
            	        	// playerName as they were.
            	        	playerType = serverSeatingPlayerType;
            	        	playerName = serverSeatingPlayerName;
            	        	main.vPanel.netServerInitEnd();
            	        }
            	    }
            	)
            	.setNegativeButton(
            		R.string.str_cancel,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// Cancelling tells the panel setup was abandoned and returns to the
            	        	// resume or player-count dialog.
            	        	main.vPanel.netServerInitCancel();
            	        	if ( serverResumeIndex == 1 ) {
            	        		showServerResumeDialog();
                	        } else{
                	        	showServerPlayerDialog();
                    	    }
            	        }
            	    }
            	);
		serverSeatingDialog = builder.show();
	}
	
	// 顯示伺服器端排序選項的交換對象對話框
	void showServerSeatingItemDialog( int type ) {
		closeDialog();
		
		// Both start at the tapped seat's type, so pressing OK without choosing a row swaps
		// nothing.
		serverSeatingPlayerType1 = type;
		serverSeatingPlayerType2 = type;
		initServerSeatingItemData(type);
		
		String[] items;
		int index;
		// The local player's own row is offered alone, so the local seat can never be swapped.
		if ( serverSeatingPlayerType1 == 1 ) {
			// 本機玩家只能選擇自己
			items = new String[] { playerName[0] };
			index = 0;
		} else {
			items = serverSeatingPlayerNameItem;
			index = getServerSeatingPlayerTypeIndex(
					serverSeatingPlayerTypeItem, type);
		}
		
		serverSeatingItemDialog =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setSingleChoiceItems(
					items, index,
					new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// For the local seat clicks are ignored, leaving type2 equal to type1.
            	        	if ( serverSeatingPlayerType1 != 1 ) {
            	        		serverSeatingPlayerType2 =
            	        				serverSeatingPlayerTypeItem[which];
            	        	}
            	        }
            	    }
				)
            	.setPositiveButton(
            		R.string.str_ok,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	// The seating list is rebuilt after the swap so its rows show the new
            	        	// order.
            	        	swapServerSeatingData();
            	        	showServerSeatingDialog();
            	        }
            	    }
            	)
            	.setNegativeButton(
            		R.string.str_cancel,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) {
            	        	showServerSeatingDialog();
            	        }
            	    }
            	)
            	.show();
	}
	
	// 伺服器端取得排序選項列表的資料
	String getServerSeatingItem( int direction ) {
		// Builds "direction label: name" for the seat in that direction, e.g. direction 2 with 4
		// players reads seat index 1, and for AI seats appends the AI level set for that
		// direction.
		String msg = "";
		int playerIndex = getPlayerIndex(playerNumber, direction);
		
		msg += serverSeatingPlayerName[playerIndex];
		if ( direction == 1 ) {
			msg = context.getString(R.string.direction_s) + ": " + msg;
		} else if ( direction == 2 ) {
			msg = context.getString(R.string.direction_w) + ": " + msg;
		} else if ( direction == 3 ) {
			msg = context.getString(R.string.direction_n) + ": " + msg;
		} else if ( direction == 4 ) {
			msg = context.getString(R.string.direction_e) + ": " + msg;
		}
		
		if ( isPlayerTypeAI(serverSeatingPlayerType[playerIndex]) ) {
			msg += " " + main.vPanel.netGetAILevelString(main.settings.getNetAILevel(direction));
		}
		
		return msg;
	}
	
	// 伺服器端初始排序暫存資料
	void initServerSeatingData() {
		// Copies element by element so edits to the working arrays do not change playerType or
		// playerName before OK.
		serverSeatingPlayerType = new int[playerType.length];
		for ( int i = 0; i < serverSeatingPlayerType.length; i++ ) {
			serverSeatingPlayerType[i] = playerType[i];
		}
		
		serverSeatingPlayerName = new String[playerName.length];
		for ( int i = 0; i < serverSeatingPlayerName.length; i++ ) {
			serverSeatingPlayerName[i] = playerName[i];
		}
	}
	
	// 伺服器端初始排序選項列表的資料
	void initServerSeatingItemData( int type ) {
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		ArrayList<String> nameList = new ArrayList<String>();
		
		// When resuming, a non-remote seat is offered only entries of its own type, so AI and
		// local seats stay where the saved game had them; otherwise every remote entry is offered.
		if ( serverResumeIndex == 1 && !isPlayerTypeNet(type) ) {
			// 繼續遊戲且非網路對戰玩家, 只列出相同類型
			for ( int i = 0; i < playerType.length; i++ ) {
				if ( type == playerType[i] ) {
					typeList.add(playerType[i]);
					nameList.add(playerName[i]);
				}
			}
		} else {
			// 列出所有網路對戰玩家
			for ( int i = 0; i < playerType.length; i++ ) {
				if ( isPlayerTypeNet(playerType[i]) ) {
					typeList.add(playerType[i]);
					nameList.add(playerName[i]);
				}
			}
		}
		
		// Only in a new game are AI entries added, so remote players and AI can trade seats.
		if ( serverResumeIndex == 0 ) {
			// 一般遊戲, 允許電腦AI交換
			for ( int i = 0; i < playerType.length; i++ ) {
				if ( isPlayerTypeAI(playerType[i]) ) {
					typeList.add(playerType[i]);
					nameList.add(playerName[i]);
				}
			}
		}
		
		serverSeatingPlayerTypeItem = new int[typeList.size()];
		for ( int i = 0; i < typeList.size(); i++ ) {
			serverSeatingPlayerTypeItem[i] = typeList.get(i);
		}
		
		serverSeatingPlayerNameItem = nameList.toArray(new String[0]);
	}

	// 伺服器端為排序選項交換資料
	void swapServerSeatingData() {
		// 交換的類型相同, 不需交換
		if ( serverSeatingPlayerType1 == serverSeatingPlayerType2 ) return;
		
		// Positions are found by type value, which works because initPlayerType() gives each seat
		// a distinct type code.
		int point1 = getServerSeatingPlayerTypeIndex(
				serverSeatingPlayerType, serverSeatingPlayerType1);
		int point2 = getServerSeatingPlayerTypeIndex(
				serverSeatingPlayerType, serverSeatingPlayerType2);
		
		int type = serverSeatingPlayerType[point1];
		String name = serverSeatingPlayerName[point1];
		
		serverSeatingPlayerType[point1] = serverSeatingPlayerType[point2];
		serverSeatingPlayerName[point1] = serverSeatingPlayerName[point2];
		serverSeatingPlayerType[point2] = type;
		serverSeatingPlayerName[point2] = name;
	}
	
	// 取得伺服器端玩家類型列表資料索引值
	int getServerSeatingPlayerTypeIndex( int[] list, int type ) {
		// Returns the first index holding the type, or NOINDEX when absent.
		for ( int i = 0; i < list.length; i++ ) {
			if ( type == list[i] ) {
				return i;
			}
		}
		return NOINDEX;
	}

	// 顯示客戶端連線選項
	void showClientDeviceDialog() {
		closeDialog();
		releaseConnection();
		showDeviceNameMessage();
		
		// Reloads the saved list from storage each time the dialog opens.
		CharSequence[] cs = getHostList();
		// With no saved hosts the Connect button is left off, since there is no entry to connect
		// to.
		if ( cs.length == 0 ) {
			clientDeviceDialog =
				new AlertDialog.Builder(context)
					.setTitle(R.string.tcp_title)
					.setCancelable(false)
					.setSingleChoiceItems(
						cs, clientDeviceIndex,
						new DialogInterface.OnClickListener() {
	            	        public void onClick(
	            	        		DialogInterface dialog, int which) {
	            	        	clientDeviceIndex = which;
	            	        }
	            	    }
					)
					.setPositiveButton(
        				R.string.str_edit,
        				new DialogInterface.OnClickListener() {
        					public void onClick(
        							DialogInterface dialog, int which) {
        						showClientEditDialog();
    				        }
    				    }
        			)
					.setNegativeButton(
	            		R.string.str_cancel,
	            		new DialogInterface.OnClickListener() {
	            	        public void onClick(
	            	        		DialogInterface dialog, int which) {
	            	        	showStartDialog();
	            	        }
	            	    }
					)
					.show();
		} else {
			clientDeviceDialog =
				new AlertDialog.Builder(context)
					.setTitle(R.string.tcp_title)
					.setCancelable(false)
					.setSingleChoiceItems(
						cs, clientDeviceIndex,
						new DialogInterface.OnClickListener() {
	            	        public void onClick(
	            	        		DialogInterface dialog, int which) {
	            	        	clientDeviceIndex = which;
	            	        }
	            	    }
					)
					.setPositiveButton(
        				R.string.str_edit,
        				new DialogInterface.OnClickListener() {
        					public void onClick(
        							DialogInterface dialog, int which) {
        						showClientEditDialog();
    				        }
    				    }
        			)
        			.setNeutralButton(
        				R.string.str_connect,
        				new DialogInterface.OnClickListener() {
        					public void onClick(
        							DialogInterface dialog, int which) {
        						showClientConnectingDialog();
    				        }
    				    }
        			)
					.setNegativeButton(
	            		R.string.str_cancel,
	            		new DialogInterface.OnClickListener() {
	            	        public void onClick(
	            	        		DialogInterface dialog, int which) {
	            	        	showStartDialog();
	            	        }
	            	    }
					)
					.show();
		}
	}
	
	// 顯示客戶端編輯 IP 項目
	void showClientEditDialog() {
		closeDialog();
		releaseConnection();
		
		CharSequence[] cs = getHostList();
		AlertDialog.Builder builder =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setSingleChoiceItems(
					cs, clientDeviceIndex,
					new DialogInterface.OnClickListener() {
        	        	public void onClick(
        	        			DialogInterface dialog, int which) {
        	        		clientDeviceIndex = which;
        	        	}
        	    	}
				)
				.setPositiveButton(
            		R.string.str_add,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(
            	        		DialogInterface dialog, int which) {
            	        	showClientAddDialog();
            	        }
            	    }
            	)
            	.setNegativeButton(
            		R.string.str_back,
            		new DialogInterface.OnClickListener() {
            	        public void onClick(
            	        		DialogInterface dialog, int which) {
            	        	showClientDeviceDialog();
            	        }
            	    }
            	);
		// Modify is offered only when the list is non-empty, because the modify dialog reads the
		// entry at clientDeviceIndex.
		if ( cs.length > 0 ) {
			builder.setNeutralButton(
				R.string.str_modify,
				new DialogInterface.OnClickListener() {
        				public void onClick(
        						DialogInterface dialog, int which) {
        					showClientModifyDialog();
				        }
				    }
    			);
		}
		clientEditDialog = builder.show();
	}
	
	// 顯示客戶端新增 IP 項目
	void showClientAddDialog() {
		closeDialog();
		releaseConnection();
		
		LayoutInflater factory = context.getLayoutInflater();
		View inputHost = factory.inflate(R.layout.tcp_input_host, null);
		
		AlertDialog.Builder builder =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setPositiveButton(R.string.str_add, null)
				.setNegativeButton(
					R.string.str_cancel,
					new DialogInterface.OnClickListener() {
	            	    public void onClick(DialogInterface dialog, int which) {
	            	    	showClientEditDialog();
	            	    }
	            	}
				);
		builder.setView(inputHost);
		clientAddDialog = builder.show();
		
		TextView text = (TextView)clientAddDialog.findViewById(R.id.text_port);
		text.setText(String.valueOf(main.settings.getPort()));
		
		// The Add button was given a null listener and gets its own click handler after show(), so
		// pressing it with bad input leaves the dialog open instead of dismissing it.
		Button button =
			clientAddDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(
			new View.OnClickListener() {
				public void onClick( View view ) {
		        	TextView text_host = (TextView)clientAddDialog.findViewById(R.id.text_host);
		        	TextView text_port = (TextView)clientAddDialog.findViewById(R.id.text_port);
	        		
	        		String host = text_host.getText() + "";
	        		String port = text_port.getText() + "";
	        		
	        		// Blank host or port, or a port that is not an integer, silently keeps the
	        		// dialog open; no other range check is done on the port.
	        		if ( host.trim().equals("") || port.trim().equals("") ) return;
	        		
	        		int value = 0;
	        		try {
	        			value = Integer.parseInt(port);
	        		} catch ( NumberFormatException ex ) {
	        			return;
	        		}
	        		
	        		// The entry is saved at once, because showClientEditDialog() reloads hostList
	        		// from storage and would otherwise drop it.
	        		addHost(host, value);
	        		saveHostList();
	        		showClientEditDialog();
		        }
			}
		);
	}
	
	// 顯示客戶端修改 IP 項目
	void showClientModifyDialog() {
		closeDialog();
		releaseConnection();
		
		// Entries are "host<TAB>port"; a split limit of -1 keeps a trailing empty field, so
		// list[1] exists for any entry containing the tab.
		String oldData = hostList.get(clientDeviceIndex);
		String[] list = oldData.split("\t", -1);
		String oldHost = list[0];
		String oldPort = list[1];
		
		LayoutInflater factory = context.getLayoutInflater();
		View inputHost = factory.inflate(R.layout.tcp_input_host, null);
		
		AlertDialog.Builder builder =
			new AlertDialog.Builder(context)
				.setTitle(R.string.tcp_title)
				.setCancelable(false)
				.setPositiveButton(R.string.str_update, null)
				.setNeutralButton(R.string.str_delete, null)
				.setNegativeButton(
					R.string.str_cancel,
					new DialogInterface.OnClickListener() {
	            	    public void onClick(DialogInterface dialog, int which) {
	            	    	showClientEditDialog();
	                    }
	            	}
				);
		builder.setView(inputHost);
		clientModifyDialog = builder.show();
		
		TextView text_host = (TextView)clientModifyDialog.findViewById(R.id.text_host);
    	TextView text_port = (TextView)clientModifyDialog.findViewById(R.id.text_port);
		text_host.setText(oldHost);
		text_port.setText(oldPort);
		
		Button positiveButton =
			clientModifyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick( View view ) {
		        	TextView text_host = (TextView)clientModifyDialog.findViewById(R.id.text_host);
		        	TextView text_port = (TextView)clientModifyDialog.findViewById(R.id.text_port);
	        		
	        		String host = text_host.getText() + "";
	        		String port = text_port.getText() + "";
	        		
	        		if ( host.trim().equals("") || port.trim().equals("") ) return;
	        		
	        		int value = 0;
	        		try {
	        			value = Integer.parseInt(port);
	        		} catch ( NumberFormatException ex ) {
	        			return;
	        		}
	        		
	        		modifyHost(clientDeviceIndex, host, value);
	        		saveHostList();
	        		showClientEditDialog();
		        }
			}
		);
		
		Button neutralButton =
			clientModifyDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		neutralButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick( View view ) {
		        	// After a delete the selection falls back to the first entry, since the old
		        	// index may now be past the end.
		        	deleteHost(clientDeviceIndex);
		        	clientDeviceIndex = 0;
		        	saveHostList();
		        	showClientEditDialog();
		        }
			}
		);
	}
	
	// 顯示客戶端連線
	void showClientConnectingDialog() {
		try {
			closeDialog();
			releaseConnection();

			synchronized ( this ) {
				// The ClientThread only creates an unconnected socket here; resolving and
				// connecting happen on the new thread, and failures come back through the handler.
				clientThread = new ClientThread(hostList.get(clientDeviceIndex));
				clientThread.start();
				
				clientConnectingDialog =
					new AlertDialog.Builder(context)
						.setTitle(R.string.tcp_title)
						.setMessage(R.string.tcp_msg_connecting)
						.setCancelable(false)
						.setPositiveButton(
		            		R.string.str_cancel,
		            		new DialogInterface.OnClickListener() {
		            	        public void onClick(
		            	        		DialogInterface dialog, int which) {
		            	        	// Cancel sets the thread's flag and closes its socket, which
		            	        	// ends a blocking connect or read on that thread.
		            	        	clientThread.cancel();
		            	        	showClientDeviceDialog();
		                        }
		            	    }
		            	)
						.show();
			}
		} catch ( IOException ex ) {
			msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_CLIENT);
		}
	}
	
	// 初始化 Host List
	void initHostList() {
		hostList = new ArrayList<String>();
	}
	
	// 新增 Host
	void addHost( String host, int port ) {
		// Host and port are joined with a tab, the separator that getHostList(),
		// showClientModifyDialog() and getSocketAddress() split on.
		hostList.add(host + "\t" + port);
	}
	
	// 修改 Host
	void modifyHost( int index, String host, int port ) {
		hostList.set(index, host + "\t" + port);
	}
	
	// 刪除 Host
	void deleteHost( int index ) {
		hostList.remove(index);
	}
	
	// 取得 Host List
	CharSequence[] getHostList() {
		// The in-memory list is replaced by the stored one on every call, so unsaved edits are
		// lost.
		loadHostList();
		CharSequence[] cs = new CharSequence[hostList.size()];
	    int index = 0;
	    for ( String data : hostList ) {
	    	// Each entry is shown as "host:port", e.g. a stored entry with port 5000 shows with
	    	// ":5000".
	    	String[] list = data.split("\t", -1);
	    	String host = list[0];
	    	String port = list[1];
	    	cs[index] = host + ":" + port;
	    	index++;
	    }
		return cs;
	}
	
	// 儲存 Host List
	void saveHostList() {
		PrintWriter out = null;
		try {
			// MODE_PRIVATE replaces the whole file, so the saved list is always exactly the
			// in-memory list.
			out = new PrintWriter(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
			for ( String data : hostList ) out.println(data);
			out.flush();
			out.close();
		} catch ( IOException ex ) {
		} finally {
			if ( out != null ) out.close();
		}
	}
	
	// 載入 Host List
	void loadHostList() {
		BufferedReader in = null;
		try {
			initHostList();
			in = new BufferedReader(new InputStreamReader(context.openFileInput(FILENAME)));
			while ( true ) {
				String data = in.readLine();
				// Reading stops at end of file or at the first blank line; any entries after a
				// blank line are not loaded.
				if ( data == null || data.trim().equals("") ) break;
				hostList.add(data);
			}
			in.close();
		} catch ( IOException ex ) {
			// A missing or unreadable file leaves an empty list.
			initHostList();
		} finally {
			try {
				if ( in != null ) in.close();
			} catch ( IOException ex ) {
			}
		}
	}
	
	// 取得裝置名稱
	String getHostName() {
		return "";
	}

	// 是否網路對戰玩家
	boolean isPlayerTypeNet( int type ) {
		// Codes 2 to 4 are the remote seats created by initPlayerType().
		if ( type == 2 || type == 3 || type == 4 ) {
			return true;
		} else {
			return false;
		}
	}
	
	// 是否電腦AI
	boolean isPlayerTypeAI( int type ) {
		// Codes 5 and 6 are the AI seats created by initPlayerType().
		if ( type == 5 || type == 6 ) {
			return true;
		} else {
			return false;
		}
	}
	
	// 改變狀態
	public void changeState( int state ) {
	}

	// 取得指定玩家類型的連線索引值
	public int getConnectionIndex( int playerType ) {
		// Maps a remote seat type to its slot in the host's connection array: type 2 is slot 0, 3
		// is slot 1 and 4 is slot 2; any other type gives NOINDEX.
		if ( playerType == 2 ) {
			return 0;
		} else if ( playerType == 3 ) {
			return 1;
		} else if ( playerType == 4 ) {
			return 2;
		}
		
		return NOINDEX;
	}
	
	// 取得指定方向玩家選項索引值
	public int getPlayerIndex(int playerNumber, int direction) {
		// Directions 1 to 4 are south, west, north and east in the seating labels; 2 players sit
		// at 1 and 3, 3 players at 1, 2 and 4, and 4 players at all four; any other pair gives
		// NOINDEX.
		if ( playerNumber == 2 ) {
			if ( direction == 1 ) return 0;
			if ( direction == 3 ) return 1;
		} else if ( playerNumber == 3 ) {
			if ( direction == 1 ) return 0;
			if ( direction == 2 ) return 1;
			if ( direction == 4 ) return 2;
		} else if ( playerNumber == 4 ) {
			if ( direction == 1 ) return 0;
			if ( direction == 2 ) return 1;
			if ( direction == 3 ) return 2;
			if ( direction == 4 ) return 3;
		}
		
		return NOINDEX;
	}
	
	// 暫停
	public void pause() {
	}
	
	// 繼續
	public void resume() {
	}

	// 下一步
	public void next() {
	}
	
	// 結束
	public void end() {
	}
	
	// Server 執行緒
	class ServerThread extends Thread {
		ServerSocket	serverSocket;
		/**
		 * One slot per remote seat, null until a client fills it; all slot changes happen under
		 * objSync.
		 */
		Connection[]	connection;
		boolean			connected;
        /**
         * Number of filled slots, refreshed before each accept() and whenever a waiting client
         * leaves, and shown in the waiting dialog.
         */
        int				connectedCount;
    
        // 建構子
        public ServerThread() throws IOException {
            // Binding happens in the constructor, so a port that is in use fails before the thread
            // is started.
            serverSocket = new ServerSocket(main.settings.getPort());
            
            connection = new Connection[getPlayerCount()];
            for ( int i = 0; i < connection.length; i++ ) connection[i] = null;
            
            connected = false;
        }
	
        // 處理
        public void run() {
        	try {
        		// Seat types are built here, after the player count is final, so the connection
        		// slots and remote seat types agree.
        		initPlayerType();
        		
                checkAllConnect = false;
                while ( true ) {
                	setConnectionMessage();
                	// Blocks until a client connects; cancel() closing the server socket makes
                	// this throw and end the thread through the catch.
                	Socket aSocket = serverSocket.accept();
					synchronized ( objSync ) {
						int connectionIndex = getConnectionIndex();
						if ( connectionIndex != NOINDEX ) {
							connection[connectionIndex] = new Connection(aSocket, connectionIndex);
							connection[connectionIndex].start();
							// The loop goes back to accept() only while some slot is still empty;
							// when all are filled, or none was free, it leaves the loop.
							if ( !finishConnection() ) continue;
						}
					}
	                break;
                }
                
                // Goes through the outer write(), which on the host sends the start string to
                // every slot.
                write(STR_BEGIN);
                connected = true;
                
                // Once all seats are filled the port stops accepting new clients.
                serverSocket.close();
                serverSocket = null;
                
                msgHandler.sendEmptyMessage(MSG_CONNECTING);
                closeDialog();
            	context.startNet();
            	
                checkAllConnect = true;
        	} catch ( IOException ex ) {
        		// Any failure, including the accept() error caused by cancel(), closes every slot
        		// and the listening socket.
        		close();
        	}
        }

        // 取消
        public void cancel() {
        	close();
        }

        // 關閉
        void close() {
			// Runs under objSync, so it never clears a slot while the accept loop is filling one.
			synchronized ( objSync ) {
				for ( int i = 0; i < connection.length; i++ ) {
					if ( connection[i] != null ) {
						 connection[i].close();
						 connection[i] = null;
					}
				}
				if ( serverSocket != null ) {
					try {
						serverSocket.close();
	            	} catch ( IOException ex ) {
	            	}
	            	serverSocket = null;
				}
			}
        }
        
        // 取得連接指定索引值
        int getConnectionIndex() {
            for ( int i = 0; i < connection.length; i++ ) {
                if ( connection[i] == null ) return i;
            }
            return NOINDEX;
        }
        
        // 取得連接數量
        int getConnectionCount() {
        	int count = 0;
        	for ( int i = 0; i < connection.length; i++ ) {
                if ( connection[i] != null ) count++;
            }
        	return count;
        }
        
        // 檢查客戶端連線是否完成
        boolean finishConnection() {
        	for ( int i = 0; i < connection.length; i++ ) {
                if ( connection[i] == null ) return false;
            }
        	return true;
        }
        
        // 取消指定位置連接端
        void cancelConnection( int connectionIndex ) {
        	// Slots are freed only while players are still gathering; after the start string is
        	// sent a leaving client keeps its slot.
        	if ( connected ) return;
        	if ( connection[connectionIndex] == null ) return; 
        	connection[connectionIndex].close();
    		connection[connectionIndex] = null;
            // The count is refreshed so the waiting dialog shows one fewer player, and the accept
            // loop can fill the freed slot.
            setConnectionMessage();
        }
        
        // 設定連線訊息
        void setConnectionMessage() {
        	synchronized ( objSync ) {
        		// Called from the accept loop and from connection threads, so the count is taken
        		// under the lock.
        		connectedCount = getConnectionCount();
        		if ( serverWaitingDialog != null ) {
        			setWaitingMessage();
        		}
    		}
        }
	}
	
	// Client 執行緒
	class ClientThread extends Thread {
		String	host;
		Socket	clientSocket;
		boolean cancel;
        Connection		connection;
	
        // 建構子
        public ClientThread(String host) throws IOException {
            this.host = host;
            // An unconnected socket; nothing touches the network until run() resolves the host.
            clientSocket = new Socket();
            
            cancel = false;
        }

        // 處理
        public void run() {
            try {
                InetSocketAddress socketAddr = getSocketAddress(host);
                // Binding to null picks any free local port and address before connecting.
                clientSocket.bind(null);
                clientSocket.connect(socketAddr);
                // NOINDEX marks this as the client side, so an end string from the host does not
                // try to free a server slot.
                connection = new Connection(clientSocket, NOINDEX);
                connection.start();
                
                msgHandler.sendEmptyMessage(MSG_CONNECTING);
                
                // Polls the outer read(), which on a client reads from the host connection;
                // messages before the start string are consumed and dropped, and a dropped
                // connection throws out of the loop.
                while ( !cancel ) {
                	String data = read();
                	if ( data != null && data.equals(STR_BEGIN) ) {
                		closeDialog();
                    	context.startNet();
                		break;
                	}
                }
                
                synchronized ( objSync ) {
	                // If the loop ended through cancel, the socket is closed here too; after the
	                // start string arrived the connection stays open for the game.
	                if ( cancel ) close();
                }
            } catch ( IOException ex ) {
            	synchronized ( objSync ) {
	            	close();
	            	// A failure caused by cancel() is not reported, so only real connection errors
	            	// show the error dialog.
	            	if ( !cancel ) {
	            		msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_CLIENT);
	            	}
            	}
            }
        }

        // 取消
        public void cancel() {
        	synchronized ( objSync ) {
        		cancel = true;
        		close();
        	}
        }
        
        // 關閉
        void close() {
        	// The connection goes first, so that its STR_END reaches the server before the socket
        	// closes.
        	if ( connection != null ) {
        		connection.close();
        		connection = null;
        	}
        	if ( clientSocket != null ) {
        		try {
        			clientSocket.close();
	        	} catch ( IOException ex ) {
	        	}
        	}
        }
        
        // 從 Host 資料(主機\t埠號)取得連線位址
        InetSocketAddress getSocketAddress(String target) throws UnknownHostException {
        	// Parses the "host<TAB>port" entry; the host name is resolved, which can block on a
        	// lookup, so this runs on the client thread.
        	String[] list = target.split("\t", -1);
	    	String host = list[0];
	    	String port = list[1];
	    	return new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port));
        }
	}
	
	// 連接端
	class Connection extends Thread {
		Socket			socket;
		/**
		 * Messages received but not yet read, oldest first; added by run() and removed by read(),
		 * both under this object's lock.
		 */
		ArrayList<String>	readDataList;
	
        int		connectionIndex;
        boolean	isClosed;
        
        InputStream		inStream;
        OutputStream	outStream;
        
        // 建構子
        public Connection(Socket aSocket, int connectionIndex) throws IOException {
            // A null socket is reported as an IOException so callers handle it like any other
            // connection failure.
            if ( aSocket == null ) throw new IOException();
            
            socket = aSocket;
            this.connectionIndex = connectionIndex;
            inStream = aSocket.getInputStream();
            outStream = aSocket.getOutputStream();
            readDataList = new ArrayList<String>();
            isClosed = false;
            // Sets the service's shared flag, not a per-connection one.
            isConnected = true;
        }

        // 處理
        public void run() {
            try {
                while ( true ) {
                	String data = readMessage();
                	synchronized ( this ) {
                		// An end string from a client on the host frees its slot while players are
                		// gathering; on both sides it ends this connection's loop.
                		if ( data != null && data.equals(STR_END) ) {
                    		if ( connectionIndex != NOINDEX ) {
                    			serverThread.cancelConnection(connectionIndex);
                    		}
                        	isClosed = true;
                    		break;
                    	}
                		if ( data != null ) readDataList.add(data);
                	}
                	
                	// Stops when any connection has cleared the shared flag or the service has
                	// been cleaned, even if this socket is still open.
                	if ( !isConnected || isCleaned ) break;
                }
            } catch ( IOException ex ) {
            }
            
            // Leaving the loop for any reason, including a read error when the peer closes, clears
            // the shared flag for every connection.
            isConnected = false;
        }
        
        // 讀取資料(自動移除讀取資料)
        public String read() throws IOException {
        	return read(true);
        }
        
        // 讀取資料(可設定是否要自動移除讀取資料)
        public String read( boolean isRemove ) throws IOException {
        	if ( !isConnected || isCleaned ) throw new IOException();
        	
        	synchronized ( this ) {
        		// Returns null when nothing is queued; with isRemove false the head stays queued
        		// and the next read returns it again.
        		if ( readDataList.size() == 0 ) {
        			return null;
        		} else {
            		String data = readDataList.get(0);
        			if ( isRemove ) readDataList.remove(0);
        			return data;
        		}
        	}
        }
        
        // 讀取一筆資料(格式: 位元組長度 + ':' + 內容)
        String readMessage() throws IOException {
        	StringBuilder lengthText = new StringBuilder();

        	byte prefixByte = 0; 
            // The length prefix is read one byte at a time until the separator; 58 is the ASCII
            // code of ':'.
            while ( isConnected && !isCleaned ) {
            	if ( inStream != null ) {
	            	int result = inStream.read();
		            if ( result == -1 ) throw new IOException();
		            prefixByte = (byte)result;
            	} else {
            		throw new IOException();
            	}
	            if ( prefixByte == 58 ) {
	            	int count = 0;
	            	try {
		            	count = Integer.parseInt(lengthText.toString());
	            	} catch ( NumberFormatException ex ) {
	            		throw new IOException();
	            	}
	            	// A negative length is rejected, and a length of 0 returns at once with no
	            	// body bytes read.
	            	if ( count < 0 ) throw new IOException();
	            	if ( count == 0 ) return "";
	            	ByteArrayOutputStream data = new ByteArrayOutputStream();
	                int index = 0;
	            	while ( isConnected && !isCleaned ) {
	            		if ( inStream != null ) {
	        	    		int result = inStream.read();
	        	    		if ( result == -1 ) throw new IOException();
	        	    		data.write(result);
	            		} else {
	            			throw new IOException();
	            		}
	        			index++;
	        			// Reads exactly count bytes and decodes them with the platform default
	        			// charset, matching how write() encoded them; "3:bye" yields the three
	        			// bytes of "bye".
	        			if ( count <= index ) return new String(data.toByteArray());
	        		}
	            	throw new IOException();
	            }
	            lengthText.append((char)prefixByte);
	            // A prefix longer than the digit count of Integer.MAX_VALUE (10) is rejected
	            // before parsing, so a stream with no separator cannot grow the buffer without
	            // limit.
	            if ( lengthText.length() > String.valueOf(Integer.MAX_VALUE).length() ) {
	            	throw new IOException();
	            }
            }
            throw new IOException();
        }
        
        // 傳送資料
        public void write( String msg ) throws IOException {
        	if ( outStream != null ) {
        		// The prefix counts encoded bytes, not characters, so multi-byte text gets the
        		// length the reader needs; "bye" is sent as "3:bye".
        		String header = (msg.getBytes().length + ":");
            	outStream.write((header + msg).getBytes());
            	outStream.flush();
        	} else {
        		throw new IOException();
        	}
        }
        
        // 關閉
        public void close() {
        	try {
        		// The end string is attempted first so the peer sees a clean end; a failed write
        		// is ignored so closing always continues.
        		write(STR_END);
        	} catch ( IOException ex ) {
        	}
        	
        	// Streams and socket are closed here only on a client; on the host the slot is cleared
        	// and the socket is left to the code that owns it.
        	if ( connectionType == 1 ) {
                if ( outStream != null ) {
                	try {
    	            	outStream.close();
                	} catch ( IOException ex ) {
                	}
                	outStream = null;
                }
            	if ( inStream != null ) {
                	try {
    	            	inStream.close();
                	} catch ( IOException ex ) {
                	}
            		inStream = null;
                }
                if ( socket != null ) {
                	try {
    	            	socket.close();
                	} catch ( IOException ex ) {
                	}
    				socket = null;
                }
        	}
        	
			// Clears the shared flag, which ends every connection's loop and makes later read()
			// calls throw.
			isConnected = false;
        }
	}
}
