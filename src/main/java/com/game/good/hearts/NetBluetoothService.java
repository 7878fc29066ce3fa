/*
 * Runs the Bluetooth RFCOMM link for a networked card game, where one device hosts and one to
 * three others join. The host path goes through a chain of dialogs (start, resume, player count,
 * discoverable, waiting) and ends in a ServerThread that accepts one socket per remote player. The
 * client path lists bonded and discovered devices, may pair, and then runs a ClientThread. Each
 * socket is wrapped in a Connection thread that queues length-prefixed messages for read and
 * write, and the host relays what it reads from one client to the others. Worker threads report to
 * the UI through msgHandler, and objSync guards the connection slots they share.
 */
package com.game.good.hearts;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.viptpt.card.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class NetBluetoothService implements NetService
{
	/**
	 * Sentinel for "no slot or seat". A client Connection is built with it so that receiving
	 * STR_END never touches serverThread.
	 */
	static final int NOINDEX = -1;
	/**
	 * API level gate: createBond and bond-state broadcasts are used only at or above this level.
	 */
	static final int BUILD_VERSION_SUPPORTED_PAIRING = 19;
	/**
	 * Sent by the host once every slot is filled; the client waits for it before calling startNet.
	 */
	static final String STR_BEGIN = "bluetooth:connected";
	/**
	 * Written by Connection.close; the peer's reader loop stops when it receives this text.
	 */
	static final String STR_END = "bye";
	/**
	 * Number of random swap attempts made by shufflePlayer.
	 */
	static final int NET_SHUFFLE_COUNT = 400;

	/**
	 * Codes posted by worker threads to msgHandler, so that dialog and title-bar changes happen on
	 * the handler's thread.
	 */
	static final int MSG_CONNECTING = 1;
	static final int MSG_CONNECTED = 2;
	static final int MSG_FAILED_CONNECT_SERVER = 3;
	static final int MSG_FAILED_CONNECT_CLIENT = 4;
	static final int MSG_LOST_CONNECTION = 5;
	static final int MSG_SHOW_DEVICE_NAME = 6;
	static final int MSG_DISABLE_BLUETOOTH = 7;
	
	Main main;
	GeneralActivity context;
	BluetoothAdapter adapter;
	ServerThread serverThread;
	ClientThread clientThread;
	DiscoveryThread discoveryThread;
	ArrayList<BluetoothDevice> devicesList;
	/**
	 * Lock that guards serverThread.connection slots and clientThread.connection across UI and
	 * worker threads.
	 */
	Object objSync;
	/**
	 * Becomes true only after the host has filled all slots, sent STR_BEGIN and started the game.
	 */
	boolean checkAllConnect;

	/**
	 * 0 means host and 1 means client, as chosen in the start dialog. It picks the read/write
	 * branch and decides whether Connection.close releases streams and socket.
	 */
	int connectionType;
	/**
	 * Host's choice in the player dialog. For more than two players, 0, 1 and 2 mean 1, 2 and 3
	 * remote players (see getPlayerCount).
	 */
	int serverPlayerIndex;
	/**
	 * 0 means new game and 1 means resume a saved game; set by the resume dialog.
	 */
	int serverResumeIndex;
	/**
	 * Position in devicesList that the client will connect to.
	 */
	int clientDeviceIndex;
	
	/**
	 * Working copies edited by the seating dialogs. They are written to playerType/playerName only
	 * when the seating dialog's OK is pressed.
	 */
	int[] serverSeatingPlayerType;
	String[] serverSeatingPlayerName;
	/**
	 * Candidate types and names listed in the seating item dialog; built by
	 * initServerSeatingItemData.
	 */
	int[] serverSeatingPlayerTypeItem;
	String[] serverSeatingPlayerNameItem;
	/**
	 * Type of the seat being edited (1) and the type chosen to swap with (2). They are equal when
	 * nothing was chosen.
	 */
	int serverSeatingPlayerType1;
	int serverSeatingPlayerType2;
	
	/**
	 * Total seats at the table, handled as 2, 3 or 4.
	 */
	int playerNumber;
	/**
	 * Per player index: 1 is the host, 2 to 4 are remote players and 5 to 6 are AI, as tested by
	 * isPlayerTypeNet and isPlayerTypeAI.
	 */
	int[] playerType;
	String[] playerName;

	AlertDialog startDialog;
	AlertDialog serverResumeDialog;
	AlertDialog serverPlayerDialog;
	AlertDialog serverWaitingDialog;
	AlertDialog serverSeatingDialog;
	AlertDialog serverSeatingItemDialog;
	AlertDialog clientDeviceDialog;
	AlertDialog clientScanningDialog;
	AlertDialog clientConnectingDialog;
	AlertDialog errorDialog;
	
	/**
	 * Tracks receiver registration, so that register and unregister each happen only once per
	 * state change.
	 */
	boolean receiverFlg;
	/**
	 * One flag for the whole service. Every Connection sets it on creation and clears it when its
	 * loop ends or it closes, so one dropped link makes every read throw.
	 */
	boolean isConnected;
	/**
	 * Set once by clean; from then on Connection loops stop and every read throws.
	 */
	boolean isCleaned;
	/**
	 * True from construction until init, and again after stop; while set, the receiver ignores
	 * broadcasts.
	 */
	boolean isStopped;
	/**
	 * True while a pairing request started by showClientConnectingDialog is pending. The device
	 * dialog returns early while it is set.
	 */
	boolean isBonding;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this service, and messages from worker threads run there.
	 */
	Handler msgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case MSG_CONNECTING:
				{
					context.showTitleBarRightText(context.getString(R.string.bt_title_connecting));
				}
				break;
			case MSG_CONNECTED:
				{
					closeDialog();
					context.showTitleBarRightText(context.getString(R.string.bt_title_connected));
				}
				break;
			case MSG_FAILED_CONNECT_SERVER:
				{
					errorFailedServerDialog();
				}
				break;
			case MSG_FAILED_CONNECT_CLIENT:
				{
					errorFailedClientDialog();
				}
				break;
			case MSG_LOST_CONNECTION:
				{
					// When the activity is quitting, a lost link is expected and no error dialog
					// is shown.
					if (context.isQuit)
					{
						return;
					}
					errorLostConnectionDialog();
				}
				break;
			case MSG_SHOW_DEVICE_NAME:
				{
					// Once connected, the title shows the connection state, so the device name is
					// not written over it.
					if (isConnected)
					{
						return;
					}
					context.showTitleBarRightText(adapter.getName());
				}
				break;
			case MSG_DISABLE_BLUETOOTH:
				{
					disableBluetoothDialog();
				}
				break;
			}
		}
	};

	/**
	 * Carries waiting-count updates from ServerThread onto the constructing thread (see
	 * setWaitingMessage).
	 */
	Handler waitingHandler = new Handler();
	
	/**
	 * Handles client-side discovery and pairing broadcasts. It is registered in registerReceiver
	 * with ACTION_FOUND, ACTION_DISCOVERY_FINISHED and, at API 19 and above,
	 * ACTION_BOND_STATE_CHANGED.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (isStopped)
			{
				return;
			}

			// The host never scans or pairs, so broadcasts are ignored while connectionType is 0.
			if (connectionType == 0)
			{
				return;
			}

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // isNew true replaces any earlier entry with the same address, so a rescanned
                // device is kept only once.
                addDevice(device, true);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
            	// When discovery ends, whether it finished or was cancelled from the scanning
            	// dialog, the device list reopens with what was found.
            	showClientDeviceDialog();
            }

            if (Build.VERSION.SDK_INT >= BUILD_VERSION_SUPPORTED_PAIRING)
            {
	            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
	            {
	            	int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
	            	// BOND_BONDED resumes the connect step; its isBonding check now passes through
	            	// to ClientThread. BOND_NONE means pairing did not succeed, so the pending
	            	// flag is cleared and the failure dialog shown. Other states such as
	            	// BOND_BONDING are ignored.
	            	switch (state)
	            	{
	            	case BluetoothDevice.BOND_BONDED:
	            		{
			        		showClientConnectingDialog();
	            		}
	            		break;
	            	case BluetoothDevice.BOND_NONE:
		            	{
		            		isBonding = false;
		            		msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_CLIENT);
		            	}
		            	break;
	            	}
	            }
            }
		}
	};
		
	/**
	 * Wraps one socket. run keeps reading framed messages into readDataList, and read pops or
	 * peeks from it without blocking. The queue is guarded by synchronizing on the Connection
	 * itself.
	 */
	class Connection extends Thread
	{
		BluetoothSocket socket;
		int connectionIndex;
		InputStream inStream;
		OutputStream outStream;
		ArrayList<String> readDataList;
		boolean isClosed;
		
		/**
		 * A null socket throws IOException, so callers fall into their usual failure path.
		 */
		public Connection(BluetoothSocket bluetoothSocket, int index) throws IOException
		{
			if (bluetoothSocket == null)
			{
				throw new IOException();
			}
			
			socket = bluetoothSocket;
			connectionIndex = index;
	        inStream = bluetoothSocket.getInputStream();
	        outStream = bluetoothSocket.getOutputStream();
	        readDataList = new ArrayList<String>();
	        isClosed = false;
	        isConnected = true;
		}
		
		/**
		 * Loops until STR_END arrives, an IOException occurs, or the service is disconnected or
		 * cleaned. It always ends by clearing the service-wide isConnected.
		 */
		public void run()
		{
			String readData;
			
			try
			{
				while (true)
				{
					readData = readMessage();
					
					synchronized (this)
					{
						if ((readData != null) && readData.equals(STR_END))
						{
							// Only host-side connections carry a real slot index. They ask the
							// server to free the slot, which is ignored once all players are
							// connected.
							if (connectionIndex != NOINDEX)
							{
								serverThread.cancelConnection(connectionIndex);
							}
							isClosed = true;
							break;
						}
						
						if (readData != null)
						{
							readDataList.add(readData);
						}
					}
					// Checked after each message as well as inside readMessage, so clean or a
					// closed link ends the loop promptly.
					if (!isConnected || isCleaned)
					{
						break;
					}
				}
			}
			catch (IOException e)
			{
			}
			
			isConnected = false;
		}

		/**
		 * Consumes the oldest queued message; returns null when nothing is queued.
		 */
		public String read() throws IOException
		{
			return read(true);
		}
		
		public String read(boolean isClear) throws IOException
		{
			String readData;

			// Throws instead of returning null once the link is gone, which callers use to detect
			// a lost connection.
			if (!isConnected || isCleaned)
			{
				throw new IOException();
			}
	
			synchronized (this)
			{
				if (readDataList.size() == 0)
				{
					return null;
				}
	
				readData = readDataList.get(0);
				// With isClear false, the message stays queued, so the next read returns it again.
				if (isClear)
				{
					readDataList.remove(0);
				}
				return readData;
			}
		}
		
		// Reads one message framed as "<byte length>:<payload>".
		String readMessage() throws IOException
		{
	        // Digits are collected until ':' and parsed as a byte count, and then exactly that
	        // many bytes are read. For "5:hello", lengthText is "5" and the five bytes "hello" are
	        // returned. A non-numeric or negative prefix, or end of stream, throws IOException.
	        String lengthText = "";
	        int length;
	        int readInt;
			ByteArrayOutputStream buffer;
	        int dataCount;
			
			while (true)
			{
				if (!isConnected || isCleaned)
				{
					throw new IOException();
				}
				
				if (inStream == null)
				{
					throw new IOException();
				}
				
				readInt = inStream.read();
				if (readInt == -1)
				{
					throw new IOException();
				}
				
				// Only the low byte is compared, so the prefix is expected to be ASCII digits
				// followed by ':'.
				if ((byte)readInt == ':')
				{
					try
					{
						length = Integer.parseInt(lengthText);
					}
					catch (NumberFormatException e)
					{
						throw new IOException();
					}
					
					if (length < 0)
					{
						throw new IOException();
					}
					
					buffer = new ByteArrayOutputStream();
					dataCount = 0;
					
					while (dataCount < length)
					{
						if (!isConnected || isCleaned)
						{
							throw new IOException();
						}
						
						if (inStream == null)
						{
							throw new IOException();
						}

						readInt = inStream.read();
						if (readInt == -1)
						{
							throw new IOException();
						}
						buffer.write(readInt);
						dataCount++;
					}
					
					byte[] data = buffer.toByteArray();
					// Decoded with the platform default charset, the same one write uses to
					// encode.
					return new String(data, 0, data.length);
				}
				else
				{
					lengthText += (char)readInt;
				}
			}
		}
		
		/**
		 * The header counts encoded bytes, not chars, to match readMessage. For example, "bye" is
		 * sent as "3:bye".
		 */
		public void write(String writeData) throws IOException
		{
			if (outStream == null)
			{
				throw new IOException();
			}

			String header = "";
			header = writeData.getBytes().length + ":";
			
			outStream.write((header + writeData).getBytes());
			outStream.flush();
		}

		public void close()
		{
			try
			{
				// STR_END goes first so that the peer's reader loop ends cleanly. A failed write
				// is ignored because the link may already be gone.
				write(STR_END);
			}
			catch (IOException e)
			{
			}
			
			// Streams and socket are released here only on the client side (connectionType 1). On
			// the host only the flag is cleared, and ServerThread.close drops the slot reference.
			if (connectionType == 1)
			{
				if (outStream != null)
				{
					try
					{
						outStream.close();
					}
					catch (IOException e)
					{
					}
					outStream = null;
				}
				
				if (inStream != null)
				{
					try
					{
						inStream.close();
					}
					catch (IOException e)
					{
					}
					inStream = null;
				}
				
				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
					}
					socket = null;
				}
			}

			isConnected = false;
		}
		
		/**
		 * Returns an empty string once the socket has been released by close.
		 */
		public String getRemoteName()
		{
			if (socket != null)
			{
				return socket.getRemoteDevice().getName();
			}
			return "";
		}
	}

	/**
	 * Listens for the remote players. The slot array length is set from getPlayerCount at
	 * construction, so playerNumber and serverPlayerIndex must be final by then.
	 */
	class ServerThread extends Thread
	{
		BluetoothServerSocket serverSocket;
		Connection[] connection;
		boolean connected;
		int connectedCount;
		
		/**
		 * Opens the listening service record using the name and UUID from resources; the client
		 * side connects with the same UUID.
		 */
		public ServerThread() throws IOException
		{
			BluetoothServerSocket bss;
			
			try
			{
				String name = main.getResources().getString(R.string.bt_name);
				UUID uuid = UUID.fromString(main.getResources().getString(R.string.bt_uuid));
				bss = adapter.listenUsingRfcommWithServiceRecord(name, uuid);
			}
			catch (IOException e)
			{
				throw e;
			}
			
			serverSocket = bss;
			connection = new Connection[getPlayerCount()];
			for (int i = 0; i < connection.length; i++)
			{
				connection[i] = null;
			}
			connected = false;
		}
		
		/**
		 * Accepts sockets into the first free slot until every slot is filled. It then broadcasts
		 * STR_BEGIN, stops listening and starts the game. Any IOException, including the one
		 * raised when cancel closes the listening socket, tears everything down.
		 */
		public void run()
		{
			BluetoothSocket clientSocket;
			int index = NOINDEX;
			
			try
			{
				// Player types are rebuilt here, since serverPlayerIndex is fixed by the time the
				// server starts.
				initPlayerType();
				checkAllConnect = false;
				
			    while (true)
			    {
					setConnectionMessage();

					clientSocket = serverSocket.accept();

					// The slot is filled under objSync, so read/write and cancelConnection never
					// see a half-registered connection.
					synchronized (objSync)
					{
						index = getConnectionIndex();
						if (index != NOINDEX)
						{
							connection[index] = new Connection(clientSocket, index);
							connection[index].start();

							// A client that drops before the table is full frees its slot through
							// cancelConnection, so accepting continues until finishConnection is
							// true.
							if (!finishConnection())
							{
								continue;
							}
						}
					}
					break;
				}
			    
				// Goes through the service write, which at connectionType 0 sends to every slot.
				write(STR_BEGIN);

				// Set before anything else so that STR_END received from now on no longer frees a
				// slot.
				connected = true;
				serverSocket.close();
				serverSocket = null;
				msgHandler.sendEmptyMessage(MSG_CONNECTING);
				closeDialog();
				context.startNet();
				checkAllConnect = true;
			}
			catch (IOException e)
			{
				close();
			}
		}
		
		public void cancel()
		{
			close();
		}
		
		/**
		 * Closes every slot's connection and the listening socket. Closing the listening socket
		 * makes a blocked accept throw, which ends run.
		 */
		void close()
		{
			synchronized (objSync)
			{
				for (int i = 0; i < connection.length; i++)
				{
					if (connection[i] != null)
					{
						connection[i].close();
						connection[i] = null;
					}
				}
				if (serverSocket != null)
				{
					try
					{
						serverSocket.close();
					}
					catch (IOException e)
					{
					}
					serverSocket = null;
				}
			}
		}
		
		/**
		 * First empty slot. For example, slots [c0, null, null] give 1, and a full array gives
		 * NOINDEX.
		 */
		int getConnectionIndex()
		{
			for (int i = 0; i < connection.length; i++)
			{
				if (connection[i] == null)
				{
					return i;
				}
			}
			return NOINDEX;
		}
		
		int getConnectionCount()
		{
			int count = 0;
			for (int i = 0; i < connection.length; i++)
			{
				if (connection[i] != null)
				{
					count++;
				}
			}
			return count;
		}

		/**
		 * True only when no slot is null.
		 */
		boolean finishConnection()
		{
			for (int i = 0; i < connection.length; i++)
			{
				if (connection[i] == null)
				{
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Before the game starts, frees the slot of a client that sent STR_END so that another
		 * device can take it, and refreshes the waiting count. After connected, this does nothing.
		 */
		void cancelConnection(int index)
		{
			if (connected)
			{
				return;
			}

			if (connection[index] != null)
			{
				connection[index].close();
				connection[index] = null;
				setConnectionMessage();
			}
		}
		
		/**
		 * Recounts filled slots and refreshes the waiting dialog only while it is shown.
		 */
		void setConnectionMessage()
		{
			synchronized (objSync)
			{
				connectedCount = getConnectionCount();
				if (serverWaitingDialog != null)
				{
					setWaitingMessage();
				}
			}
		}
	}

	/**
	 * Connects to one chosen host and waits for STR_BEGIN before handing control to the game.
	 */
	class ClientThread extends Thread
	{
		BluetoothSocket clientSocket;
		Connection connection;
		boolean cancel;
		
		/**
		 * Creates an RFCOMM socket to the host's service record using the same resource UUID the
		 * server listens with.
		 */
		public ClientThread(BluetoothDevice device) throws IOException
		{
			BluetoothSocket bs;
			
			try
			{
				UUID uuid = UUID.fromString(main.getResources().getString(R.string.bt_uuid));
				bs = device.createRfcommSocketToServiceRecord(uuid);
			}
			catch (IOException e)
			{
				throw e;
			}
			
			clientSocket = bs;
			cancel = false;
		}
		
		public void run()
		{
			// Discovery is cancelled first because connect runs while the adapter may still be
			// scanning.
			if (adapter.isDiscovering())
			{
				adapter.cancelDiscovery();
			}
			
			try
			{
				clientSocket.connect();
				connection = new Connection(clientSocket, NOINDEX);
				connection.start();

				msgHandler.sendEmptyMessage(MSG_CONNECTING);

				// Polls the queue without sleeping. read throws once the link drops, which exits
				// through the catch block.
				while (!cancel)
				{
					String data = read();
					if ((data != null) && data.equals(STR_BEGIN))
					{
						closeDialog();
						context.startNet();
						break;
					}
				}
				
				// If cancel ran while waiting, the connection is released here under the same lock
				// cancel uses.
				synchronized (objSync)
				{
					if (cancel)
					{
						close();
					}
				}
			}
			catch (IOException e)
			{
				synchronized (objSync)
				{
					close();
					// A user cancel also closes the socket and causes an IOException, so the
					// failure dialog is shown only when cancel was not requested.
					if (!cancel)
					{
						msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_CLIENT);
					}
				}
			}
		}
		
		/**
		 * Sets the flag under objSync before closing, so run sees it and does not report a
		 * failure.
		 */
		public void cancel()
		{
			synchronized (objSync)
			{
				cancel = true;
				close();
			}
		}
		
		void close()
		{
			if (connection != null)
			{
				connection.close();
				connection = null;
			}

			if (clientSocket != null)
			{
				try
				{
					clientSocket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	/**
	 * Restarts adapter discovery off the UI thread. Found devices and the end of the scan arrive
	 * through the receiver.
	 */
	class DiscoveryThread extends Thread
	{
		public DiscoveryThread()
		{
		}
		
		public void run()
		{
			if (adapter.isDiscovering())
			{
				adapter.cancelDiscovery();
			}
			adapter.startDiscovery();
		}
		
		public void cancel()
		{
			if (adapter.isDiscovering())
			{
				adapter.cancelDiscovery();
			}
		}
	}
	
	public NetBluetoothService(Main activityMain)
	{
		main = activityMain;
		context = main.context;
		objSync = new Object();
		devicesList = new ArrayList<BluetoothDevice>();
		checkAllConnect = false;
		connectionType = 0;
		serverPlayerIndex = 0;
		serverResumeIndex = 0;
		clientDeviceIndex = 0;
		receiverFlg = false;
		isConnected = false;
		isCleaned = false;
		// Stays stopped until init, so broadcasts before a game is configured are ignored.
		isStopped = true;
		isBonding = false;
	}
	
	/**
	 * Defaults serverPlayerIndex to the largest value for the table size: 2 gives 0, 3 gives 1, 4
	 * gives 2. Through getPlayerCount this means every non-host seat is a remote player.
	 */
	public void init(int pnumber)
	{
		playerNumber = pnumber;
		if (pnumber == 2)		//TWO_PLAYER
		{
			serverPlayerIndex = 0;
		}
		else if (pnumber == 3)	//THREE_PLAYER
		{
			serverPlayerIndex = 1;
		}
		else if (pnumber == 4)	//FOUR_PLAYER
		{
			serverPlayerIndex = 2;
		}
		serverResumeIndex = 0;
		isStopped = false;
	}

	/**
	 * Resets dialogs and connections, registers the receiver, and makes sure an enabled adapter
	 * exists before opening the start dialog. Any exception is reported as Bluetooth unavailable.
	 */
	public void prepare()
	{
		try
		{
			closeDialog();
			releaseConnection();
			registerReceiver();

			// The adapter is fetched again only when it is missing or turned off.
			if ((adapter == null) || !adapter.isEnabled())
			{
				adapter = BluetoothAdapter.getDefaultAdapter();
		        if (adapter == null)
		        {
					context.showMessage(R.string.bt_title, R.string.bt_err_available);
					return;
		        }

		        if (!adapter.isEnabled())
		        {
		        	// Depending on settings, the activity either asks to turn Bluetooth on or only
		        	// shows a message. In both cases the start dialog is not shown now.
		        	if (context.getSettings().getTurningOn())
		        	{
		        		context.showEnableBluetooth();
		        	}
		        	else
		        	{
		        		context.showMessage(R.string.bt_title, R.string.bt_err_turn_on);
		        	}
		        	return;
		        }
			}

			isBonding = false;

	        showStartDialog();
		}
		catch (Exception e)
		{
			context.showMessage(R.string.bt_title, R.string.bt_err_available);
		}
	}
	
	/**
	 * Receiver registration follows the activity lifecycle; the flag keeps repeated calls
	 * harmless.
	 */
	public void resume()
	{
		registerReceiver();
	}

	public void pause()
	{
		unregisterReceiver();
	}
	
	public BluetoothAdapter getAdapter()
	{
		return adapter;
	}
	
	public boolean isEnabled()
	{
		return (adapter != null) && adapter.isEnabled();
	}
	
	public int getConnectionType()
	{
		return connectionType;
	}

	public boolean isConnected()
	{
		return isConnected;
	}
	
	public boolean isCleaned()
	{
		return isCleaned;
	}
	
	public void changeState(int state)
	{
	}
	
	public boolean checkResume()
	{
		return (serverResumeIndex == 1);
	}
	
	/**
	 * Reports the number of slots, not how many are currently filled.
	 */
	public int getClientCount()
	{
		if (serverThread != null)
		{
			return serverThread.connection.length;
		}
		return 0;
	}

	public String read() throws IOException
	{
		return read(true);
	}
	
	/**
	 * On the host, clients are polled in slot order and the first queued message is returned. When
	 * consuming, it is also relayed to every other client, so all players see each move. For
	 * example, with three slots, a message read from slot 1 is written to slots 0 and 2. A peek
	 * relays nothing. A client simply reads from the host.
	 */
	public String read(boolean isClear) throws IOException
	{
		if (connectionType == 0)
		{
	        String readData;
	        
	        int count = getPlayerCount();
			for (int i = 0; i < count; i++)
			{
				readData = readFromClient(i, isClear);
				if (readData != null)
				{
					if (isClear)
					{
						for (int j = 0; j < count; j++)
						{
							if (i != j)
							{
								writeToClient(j, readData);
							}
						}
					}
					return readData;
				}
			}
			// null means no client has a message queued; an empty or missing slot throws instead.
			return null;
		}
		else
		{
			return readFromServer(isClear);
		}
	}

	/**
	 * The host broadcasts to every slot, and a client sends only to the host.
	 */
	public void write(String writeData) throws IOException
	{
		if (connectionType == 0)
		{
			int count = getPlayerCount();
			for (int i = 0; i < count; i++)
			{
				writeToClient(i, writeData);
			}
		}
		else
		{			
			writeToServer(writeData);
		}
	}

	public String readFromClient(int index) throws IOException
	{
		return readFromClient(index, true);
	}
	
	/**
	 * An absent server or an empty slot throws, the same signal as a dropped link.
	 */
	public String readFromClient(int index, boolean isClear) throws IOException
	{
		synchronized (objSync)
		{
			if ((serverThread == null) || (serverThread.connection[index] == null))
			{
				throw new IOException();
			}
			return serverThread.connection[index].read(isClear);
		}
	}

	public void writeToClient(int index, String data) throws IOException
	{
		synchronized (objSync)
		{
			if ((serverThread == null) || (serverThread.connection[index] == null))
			{
				throw new IOException();
			}
			serverThread.connection[index].write(data);
		}
	}
	
	public String readFromServer() throws IOException
	{
		return readFromServer(true);
	}

	public String readFromServer(boolean isClear) throws IOException
	{
		synchronized (objSync)
		{
			if ((clientThread == null) || (clientThread.connection == null))
			{
				throw new IOException();
			}
			return clientThread.connection.read(isClear);
		}
	}

	public void writeToServer(String data) throws IOException
	{
		synchronized (objSync)
		{
			if ((clientThread == null) || (clientThread.connection == null))
			{
				throw new IOException();
			}
			clientThread.connection.write(data);
		}
	}
	
	/**
	 * Number of remote players, which is also the host's slot count. Two seats give 1. Larger
	 * tables give serverPlayerIndex+1; for example, four seats with index 1 give 2. Anything else
	 * gives 0.
	 */
	public int getPlayerCount()
	{
		if (playerNumber == 2)
		{
			return 1;
		}
		else if (playerNumber > 2)
		{
			if (serverPlayerIndex == 0)
			{
				return 1;
			}
			else if (serverPlayerIndex == 1)
			{
				return 2;
			}
			else if (serverPlayerIndex == 2)
			{
				return 3;
			}
		}
		return 0;
	}
	
	/**
	 * Seats left for AI after the host and remote players. For example, 4 - 2 - 1 = 1.
	 */
	public int getAICount()
	{
		return playerNumber - getPlayerCount() - 1;
	}
	
	/**
	 * Index 0 is always the host (1). Remote players take 2, 3, … and any remaining seats take AI
	 * types 5, 6. For example, four seats with index 1 give [1, 2, 3, 5].
	 */
	void initPlayerType()
	{
		playerType = new int[playerNumber];

		if (playerNumber == 2)
		{
			playerType[0] = 1;
			playerType[1] = 2;
		}
		else if (playerNumber == 3)
		{
			playerType[0] = 1;
			if (serverPlayerIndex == 0)
			{
				playerType[1] = 2;
				playerType[2] = 5;
			}
			else if (serverPlayerIndex == 1)
			{
				playerType[1] = 2;
				playerType[2] = 3;
			}
		}
		else if (playerNumber == 4)
		{
			playerType[0] = 1;
			if (serverPlayerIndex == 0)
			{
				playerType[1] = 2;
				playerType[2] = 5;
				playerType[3] = 6;
			}
			else if (serverPlayerIndex == 1)
			{
				playerType[1] = 2;
				playerType[2] = 3;
				playerType[3] = 5;
			}
			else if (serverPlayerIndex == 2)
			{
				playerType[1] = 2;
				playerType[2] = 3;
				playerType[3] = 4;
			}
		}
	}
	
	/**
	 * Maps a table seat to a player index; a seat that is not used at this table size gives 0.
	 */
	public int getPlayerType(int seat)
	{
		int index = getPlayerIndex(playerNumber, seat);
		if (index == NOINDEX)
		{
			return 0;
		}
		else
		{
			return playerType[index];
		}
	}

	public int getPlayerIndex()
	{
		return serverPlayerIndex;
	}
	
	public void setPlayerIndex(int index)
	{
		serverPlayerIndex = index;
	}
	
	public int[] getPlayerType()
	{
		return playerType;
	}
	
	public void setPlayerType(int[] type)
	{
		playerType = type;
	}

	public String[] getPlayerName()
	{
		return playerName;
	}

	public void setPlayerName(String[] name)
	{
		playerName = name;
	}

	/**
	 * Randomly swaps entries among indices 1 to playerNumber-1, keeping the host at index 0 and
	 * moving type and name together. Draws where a equals b are skipped. This needs playerNumber
	 * of at least 2 for nextInt.
	 */
	public void shufflePlayer()
	{
		for (int i = 0; i < NET_SHUFFLE_COUNT; i++)
		{
			int a = new Random().nextInt(playerNumber - 1) + 1;
			int b = new Random().nextInt(playerNumber - 1) + 1;
			if (a != b)
			{
				int temp = playerType[a];
				playerType[a] = playerType[b];
				playerType[b] = temp;
				
				String tempName = playerName[a];
				playerName[a] = playerName[b];
				playerName[b] = tempName;					
			}
		}
	}
	
	/**
	 * Rearranges the current players into a saved layout. The host is matched by type 1, remote
	 * seats by saved name among players not yet claimed, and AI seats keep their saved type and
	 * name. Seats left unmatched are filled with the remaining current players in order. Example:
	 * saved types [1,3,2] and names [H,B,A], with current types [1,2,3] and names [H,A,B], give
	 * types [1,3,2] and names [H,B,A].
	 */
	public void setResumingData(int[] type, String[] name)
	{
		int[] newPlayerType = new int[type.length];
		String[] newPlayerName = new String[name.length];
		// Marks current player indices already placed, so no one is seated twice.
		boolean[] flg = new boolean[playerType.length];
		for (int i = 0; i < flg.length; i++)
		{
			flg[i] = false;
		}
		
		for (int i = 0; i < type.length; i++)
		{
			int index;
			if (type[i] == 1)
			{
				index = getPlayerIndexFromType(type[i], playerType);
				newPlayerType[i] = type[i];
				newPlayerName[i] = playerName[index];
				flg[index] = true;
			}
			else if (isPlayerTypeNet(type[i]))
			{
				index = getPlayerIndexFromName(name[i], playerName, flg);
				if (index >= 0)
				{
					newPlayerType[i] = playerType[index];
					newPlayerName[i] = playerName[index];
					flg[index] = true;
				}
				else
				{
					// 0 marks a remote seat whose saved name matched nobody, for the fill pass
					// below.
					newPlayerType[i] = 0;
				}
			}
			else if (isPlayerTypeAI(type[i]))
			{
				// The name comes from the first saved entry of this type, and the current player
				// with the same AI type is marked as used.
				index = getPlayerIndexFromType(type[i], type);
				newPlayerType[i] = type[i];
				newPlayerName[i] = name[index];
				index = getPlayerIndexFromType(type[i], playerType);
				flg[index] = true;
			}
		}
		
		// Gives each unmatched seat the next unclaimed current player. For example, a remote
		// player with a new name takes the seat of whoever left.
		for (int i = 0; i < newPlayerType.length; i++)
		{
			if (newPlayerType[i] == 0)
			{
				for (int j = 0; j < flg.length; j++)
				{
					if (flg[j] == false)
					{
						newPlayerType[i] = playerType[j];
						newPlayerName[i] = playerName[j];
						flg[j] = true;
						break;
					}
				}
			}
		}

		playerType = newPlayerType;
		playerName = newPlayerName;
	}

	int getPlayerIndexFromType(int type, int[] target)
	{
		for (int i = 0; i < target.length; i++)
		{
			if (target[i] == type)
			{
				return i;
			}
		}
		return NOINDEX;
	}
	
	/**
	 * Returns the first unclaimed index whose name equals the given one. Indices already flagged
	 * are skipped.
	 */
	int getPlayerIndexFromName(String name, String[] target, boolean[] flg)
	{
		for (int i = 0; i < flg.length; i++)
		{
			if ((flg == null) || !flg[i])
			{
				if (target[i].equals(name))
				{
					return i;
				}
			}
		}
		return NOINDEX;
	}

	public boolean checkAllConnect()
	{
		return checkAllConnect;
	}

	public void end()
	{
	}
	
	public void next()
	{
	}

	/**
	 * Runs only once per init: the flag is tested and set under the lock, and then the receiver,
	 * dialogs and threads are released.
	 */
	public void stop()
	{
		synchronized (this)
		{
			if (isStopped)
			{
				return;
			}
			
			isStopped = true;
		}
		
		unregisterReceiver();
		closeDialog();
		releaseConnection();
	}

	/**
	 * Cancels every open dialog and clears its reference, so each show method starts with no
	 * dialog open.
	 */
	public void closeDialog()
	{
		synchronized (this)
		{
			if (startDialog != null)
			{
				startDialog.cancel();
				startDialog = null;
			}

			if (serverResumeDialog != null)
			{
				serverResumeDialog.cancel();
				serverResumeDialog = null;
			}

			if (serverPlayerDialog != null)
			{
				serverPlayerDialog.cancel();
				serverPlayerDialog = null;
			}

			if (serverWaitingDialog != null)
			{
				serverWaitingDialog.cancel();
				serverWaitingDialog = null;
			}

			if (serverSeatingDialog != null)
			{
				serverSeatingDialog.cancel();
				serverSeatingDialog = null;
			}
			
			if (serverSeatingItemDialog != null)
			{
				serverSeatingItemDialog.cancel();
				serverSeatingItemDialog = null;
			}
			
			if (clientDeviceDialog != null)
			{
				clientDeviceDialog.cancel();
				clientDeviceDialog = null;
			}

			if (clientScanningDialog != null)
			{
				clientScanningDialog.cancel();
				clientScanningDialog = null;
			}

			if (clientConnectingDialog != null)
			{
				clientConnectingDialog.cancel();
				clientConnectingDialog = null;
			}

			if (errorDialog != null)
			{
				errorDialog.cancel();
				errorDialog = null;
			}
		}
	}

	/**
	 * Cancels discovery and both threads but keeps the thread references. Later reads and writes
	 * then fail through the emptied slots or the null client connection.
	 */
	public void releaseConnection()
	{
		synchronized (this)
		{
			if (discoveryThread != null)
			{
				discoveryThread.cancel();
				discoveryThread = null;
			}

			if (clientThread != null)
			{
				clientThread.cancel();
			}
			
			if (serverThread != null)
			{
				serverThread.cancel();
			}
		}
	}
	
	/**
	 * One-time teardown. Setting isCleaned first makes Connection loops and reads fail. After that
	 * it does the same steps as closeDialog and releaseConnection, then unregisters the receiver.
	 */
	public void clean()
	{
		synchronized (this)
		{
			if (isCleaned)
			{
				return;
			}
			
			isCleaned = true;
			
			if (startDialog != null)
			{
				startDialog.cancel();
				startDialog = null;
			}

			if (serverResumeDialog != null)
			{
				serverResumeDialog.cancel();
				serverResumeDialog = null;
			}

			if (serverPlayerDialog != null)
			{
				serverPlayerDialog.cancel();
				serverPlayerDialog = null;
			}

			if (serverWaitingDialog != null)
			{
				serverWaitingDialog.cancel();
				serverWaitingDialog = null;
			}

			if (serverSeatingDialog != null)
			{
				serverSeatingDialog.cancel();
				serverSeatingDialog = null;
			}
			
			if (serverSeatingItemDialog != null)
			{
				serverSeatingItemDialog.cancel();
				serverSeatingItemDialog = null;
			}
			
			if (clientDeviceDialog != null)
			{
				clientDeviceDialog.cancel();
				clientDeviceDialog = null;
			}

			if (clientScanningDialog != null)
			{
				clientScanningDialog.cancel();
				clientScanningDialog = null;
			}

			if (clientConnectingDialog != null)
			{
				clientConnectingDialog.cancel();
				clientConnectingDialog = null;
			}

			if (errorDialog != null)
			{
				errorDialog.cancel();
				errorDialog = null;
			}

			if (discoveryThread != null)
			{
				discoveryThread.cancel();
				discoveryThread = null;
			}

			if (clientThread != null)
			{
				clientThread.cancel();
			}

			if (serverThread != null)
			{
				serverThread.cancel();
			}
		}

		unregisterReceiver();
	}

    /**
     * Posted to waitingHandler so that the dialog is updated on its own thread. The #count# and
     * #max_count# placeholders are filled from ServerThread; for example, one of three slots
     * filled gives 1 and 3.
     */
    void setWaitingMessage()
    {
		waitingHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
	    		if (serverWaitingDialog != null)
	    		{
					String msg = main.context.getString(R.string.net_msg_waiting);
					msg = msg.replace("#count#", String.valueOf(serverThread.connectedCount));
					msg = msg.replace("#max_count#", String.valueOf(serverThread.connection.length));
					serverWaitingDialog.setMessage(msg);
	    		}
          }         
        });
    }
    
    /**
     * Tears down, and OK goes back to the start dialog to choose a role again.
     */
    void errorFailedServerDialog()
	{
		closeDialog();
		releaseConnection();

		errorDialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.bt_title)
						.setMessage(R.string.bt_err_failed_connect)
						.setCancelable(false)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								showStartDialog();
							}
						})
						.show();
	}

    /**
     * Tears down, and OK returns to the device list so the client can pick or scan again.
     */
    void errorFailedClientDialog()
	{
		closeDialog();
		releaseConnection();

		errorDialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.bt_title)
						.setMessage(R.string.bt_err_failed_connect)
						.setCancelable(false)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								showClientDeviceDialog();
							}
						})
						.show();
	}

    /**
     * OK sends the host back to the network setup and resets the game on a client.
     */
    void errorLostConnectionDialog()
	{
    	closeDialog();
		releaseConnection();

		errorDialog = new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.bt_title)
						.setMessage(R.string.bt_err_lost_connection)
						.setCancelable(false)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if (connectionType == 0)
			        			{
									context.setNet();
			        			}
			        			else if (connectionType == 1)
			        			{
			        				context.initGame();
			        			}
							}
						})
						.show();
	}

    /**
     * Yes turns the adapter off before finishing; No finishes with Bluetooth left on.
     */
    void disableBluetoothDialog()
	{
		new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.bt_title)
						.setMessage(R.string.bt_msg_disable)
						.setCancelable(false)
						.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
			            		if (adapter != null)
			            		{
					    			adapter.disable();
			            		}

			            		context.finishMain();
							}
						})
						.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
	            				context.finishMain();
							}
						})
						.show();
	}

	/**
	 * These post to msgHandler so that they can be called from worker threads.
	 */
	public void showConnected()
	{
		msgHandler.sendEmptyMessage(MSG_CONNECTED);
	}

	public void showLostConnectionMessage()
	{
		msgHandler.sendEmptyMessage(MSG_LOST_CONNECTION);
	}

	public void showDisableBluetoothMessage()
	{
		msgHandler.sendEmptyMessage(MSG_DISABLE_BLUETOOTH);
	}

	public void showDeviceNameMessage()
	{
		msgHandler.sendEmptyMessage(MSG_SHOW_DEVICE_NAME);
	}

	/**
	 * The bond-state action is added only at API 19 and above, which matches the check in the
	 * receiver.
	 */
	void registerReceiver()
	{
		synchronized (this)
		{
			if (receiverFlg)
			{
				return;
			}
			receiverFlg = true;
			
			IntentFilter filter = new IntentFilter();
	        filter.addAction(BluetoothDevice.ACTION_FOUND);
	        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            if (Build.VERSION.SDK_INT >= BUILD_VERSION_SUPPORTED_PAIRING)
            {
	        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            }
	        
	        context.registerReceiver(receiver, filter);
		}
	}
	
	void unregisterReceiver()
	{
		synchronized (this)
		{
			if (!receiverFlg)
			{
				return;
			}
			receiverFlg = false;
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * Keeps one entry per address. With isNew true, the old entry is replaced by the fresh one;
	 * with false, the device is ignored if already present. So bonded devices added by
	 * showClientDeviceDialog never override scan results.
	 */
	void addDevice(BluetoothDevice device, boolean isNew)
	{
		ArrayList<BluetoothDevice> deleteDevices = new ArrayList<BluetoothDevice>();
		for (BluetoothDevice d : devicesList)
		{
			if (d.getAddress().equals(device.getAddress()))
			{
				if (isNew)
				{
					deleteDevices.add(d);
				}
				else
				{
					return;
				}
			}
		}
		for (BluetoothDevice d : deleteDevices)
		{
			devicesList.remove(d);
		}
		devicesList.add(device);
	}
	
    /**
     * Resets everything and asks for the role. OK leads a host to the resume choice when a game is
     * in progress, straight to discoverable for two seats, or otherwise to the player dialog. A
     * client goes to the device list. Cancel only closes the dialog.
     */
    void showStartDialog()
	{
    	closeDialog();

    	releaseConnection();

		showDeviceNameMessage();

		CharSequence[] items =
		{
			context.getString(R.string.bt_item_server),
			context.getString(R.string.bt_item_client)
		};

		startDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.bt_title)
						.setCancelable(false)
						.setSingleChoiceItems(items, connectionType, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								connectionType = which;
							}
						})
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (connectionType == 0)
		        				{
									if (main.engine.getPlaying())
									{
										showServerResumeDialog();
									}
									else
									{
										if (playerNumber == 2)
										{
											showDiscoverable();
										}
										else
										{
											showServerPlayerDialog();
										}
									}			
		        				}
		        				else if (connectionType == 1)
		        				{
									showClientDeviceDialog();
		        				}
							}
						})
						.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
						.show();
	}

    /**
     * Resuming takes serverPlayerIndex from the saved game, so the slot count matches the saved
     * table, and skips the player dialog.
     */
    void showServerResumeDialog()
	{
    	closeDialog();
    	releaseConnection();

		CharSequence[] items =
		{
			context.getString(R.string.bt_item_new_game),
			context.getString(R.string.bt_item_resume)
		};

		serverResumeDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.bt_title)
						.setCancelable(false)
						.setSingleChoiceItems(items, serverResumeIndex, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								serverResumeIndex = which;
							}
						})
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (serverResumeIndex == 1)
								{
									serverPlayerIndex = main.vPanel.netSavedPlayerIndex;
									showDiscoverable();
								}
								else
								{
									if (playerNumber == 2)
									{
										showDiscoverable();
									}
									else
									{
										showServerPlayerDialog();
									}
								}
							}
						})
						.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								showStartDialog();
							}
						})
						.show();
	}

    /**
     * Offers one choice per possible remote count (playerNumber-1 rows). Labels are set here only
     * for four-seat tables.
     */
    void showServerPlayerDialog()
	{
    	closeDialog();
    	releaseConnection();

    	CharSequence[] items = new CharSequence[playerNumber - 1];

		if (playerNumber == 2)
		{
		}
		else if (playerNumber == 3)
		{
		}
		else if (playerNumber == 4)
		{
			items[0] = context.getString(R.string.bt_item_players_two_ai);
			items[1] = context.getString(R.string.bt_item_players_three_ai);
			items[2] = context.getString(R.string.bt_item_players_four);
		}

		serverPlayerDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.bt_title)
						.setCancelable(false)
						.setSingleChoiceItems(items, serverPlayerIndex, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								serverPlayerIndex = which;
							}
						})
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								showDiscoverable();
							}
						})
						.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (main.engine.getPlaying())
								{
									showServerResumeDialog();									
								}
								else
								{
									showStartDialog();
								}
							}
						})
						.show();
	}

    void showDiscoverable()
	{
		context.showDiscoverable();
	}

    /**
     * The listening socket is opened before the waiting dialog appears; if it cannot be opened,
     * the server failure dialog is posted. Cancel stops the server and goes back to whichever
     * dialog led here.
     */
    void showServerWaitingDialog()
	{
    	try
    	{
			closeDialog();
	    	releaseConnection();

			synchronized (this)
			{
				serverThread = new ServerThread();
				serverThread.start();

				serverWaitingDialog = new AlertDialog.Builder(context)
								.setTitle(R.string.bt_title)
								.setMessage(R.string.bt_msg_waiting)
								.setCancelable(false)
								.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										serverThread.cancel();
										if (serverResumeIndex == 1)
										{
											showServerResumeDialog();
										}
										else if (playerNumber == 2)
										{
											if (main.engine.getPlaying())
											{
												showServerResumeDialog();
											}
											else
											{
												showStartDialog();
											}
										}
										else
										{
											showServerPlayerDialog();
										}
									}
								})
								.show();

				// Fills in the initial count; later counts come from
				// ServerThread.setConnectionMessage.
				setWaitingMessage();
			}
		}
		catch (IOException e)
		{
			msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_SERVER);
		}
	}

	/**
	 * Copies the current tables first so that seating edits can be discarded by Cancel.
	 */
	public void setServerSeatingDialog()
	{
		initServerSeatingData();
		showServerSeatingDialog();
	}
	
	/**
	 * Two-seat tables have no seating choices. Otherwise, one row per player index is built in
	 * seat order, so row i is player index i and tapping it edits that player's type.
	 */
	void showServerSeatingDialog()
    {
		closeDialog();

		if (playerNumber == 2)
		{
			main.vPanel.netServerInitEnd();
			return;
		}

		CharSequence[] items = new CharSequence[playerNumber];

		if (playerNumber == 2)
		{
			items[0] = getServerSeatingItem(1);
			items[1] = getServerSeatingItem(3);
		}
		else if (playerNumber == 3)
		{
			items[0] = getServerSeatingItem(1);
			items[1] = getServerSeatingItem(2);
			items[2] = getServerSeatingItem(4);
		}
		else if (playerNumber == 4)
		{
			items[0] = getServerSeatingItem(1);
			items[1] = getServerSeatingItem(2);
			items[2] = getServerSeatingItem(3);
			items[3] = getServerSeatingItem(4);
		}

		serverSeatingDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.bt_title)
						.setCancelable(false)
						.setItems(items, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								showServerSeatingItemDialog(serverSeatingPlayerType[which]);
							}
						})
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								playerType = serverSeatingPlayerType;
								playerName = serverSeatingPlayerName;
								main.vPanel.netServerInitEnd();
							}
						})
						.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								main.vPanel.netServerInitCancel();
								if (serverResumeIndex == 1)
								{
									showServerResumeDialog();									
								}
								else
								{
									showServerPlayerDialog();
								}
							}
						})
						.show();
    }

	/**
	 * The host row (type 1) lists only the host's name and cannot be swapped. Other rows list
	 * candidates, where choosing one records its type and OK swaps the two seats before returning
	 * to the seating list.
	 */
	void showServerSeatingItemDialog(int type)
    {
		closeDialog();

		serverSeatingPlayerType1 = type;
		serverSeatingPlayerType2 = type;

		initServerSeatingItemData(type);

    	int index = 0;
    	String[] name;

    	if (serverSeatingPlayerType1 == 1)
    	{
    		name = new String[1];
    		name[0] = playerName[0];
    	}
    	else
    	{
    		name = serverSeatingPlayerNameItem;
    		// Preselects the edited type within the candidate list; when it is not there, -1
    		// leaves nothing selected.
    		index = getServerSeatingPlayerTypeIndex(serverSeatingPlayerTypeItem, type);
    	}

		serverSeatingItemDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.bt_title)
				.setCancelable(false)
				.setSingleChoiceItems(name, index, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (serverSeatingPlayerType1 != 1)
						{
							serverSeatingPlayerType2 = serverSeatingPlayerTypeItem[which];
						}
					}
				})
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						swapServerSeatingData();
						showServerSeatingDialog();
					}
				})
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						showServerSeatingDialog();
					}
				})
				.show();
    }

    /**
     * Builds "direction: name" and adds the AI level set for that seat when the player is AI.
     */
    String getServerSeatingItem(int seat)
	{
		int index = getPlayerIndex(playerNumber, seat);
		String name = serverSeatingPlayerName[index];

		String position = "";
		if (seat == 1)
		{
			position = context.getString(R.string.direction_s);
		}
		else if (seat == 2)
		{
			position = context.getString(R.string.direction_w);
		}
		else if (seat == 3)
		{
			position = context.getString(R.string.direction_n);
		}
		else if (seat == 4)
		{
			position = context.getString(R.string.direction_e);
		}

		String level = "";
		if (isPlayerTypeAI(serverSeatingPlayerType[index]))
		{
			level = " " + main.vPanel.netGetAILevelString(main.settings.getNetAILevel(seat));
		}
		return position + ": " + name + level;
	}
    	
	void initServerSeatingData()
	{
		serverSeatingPlayerType = new int[playerType.length];
		for (int i = 0; i < serverSeatingPlayerType.length; i++)
		{
			serverSeatingPlayerType[i] = playerType[i];
		}

		serverSeatingPlayerName = new String[playerName.length];
		for (int i = 0; i < serverSeatingPlayerName.length; i++)
		{
			serverSeatingPlayerName[i] = playerName[i];
		}
	}

	/**
	 * Candidates come from the committed tables, not the working copy. When resuming, a non-remote
	 * type is offered only the same type; otherwise all remote players are offered. A new game
	 * also offers every AI. For example, types [1,2,3,5] in a new game give [2,3,5].
	 */
	void initServerSeatingItemData(int type)
	{
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		ArrayList<String> nameList = new ArrayList<String>();

		if ((serverResumeIndex == 1) && !isPlayerTypeNet(type))
		{
			for (int i = 0; i < playerType.length; i++)
			{
				if (type == playerType[i])
				{
					typeList.add(playerType[i]);
					nameList.add(playerName[i]);
				}
			}
		}
		else
		{
			for (int i = 0; i < playerType.length; i++)
			{
				if (isPlayerTypeNet(playerType[i]))
				{
					typeList.add(playerType[i]);
					nameList.add(playerName[i]);
				}
			}
		}

		if (serverResumeIndex == 0)
		{
			for (int i = 0; i < playerType.length; i++)
			{
				if (isPlayerTypeAI(playerType[i]))
				{
					typeList.add(playerType[i]);
					nameList.add(playerName[i]);
				}
			}
		}
		
		serverSeatingPlayerTypeItem = new int[typeList.size()];
		for (int i = 0; i < typeList.size(); i++)
		{
			serverSeatingPlayerTypeItem[i] = typeList.get(i);
		}

		serverSeatingPlayerNameItem = nameList.toArray(new String[0]);
	}

	/**
	 * Types are unique within a table, so each type's position identifies one seat. Type and name
	 * are swapped together.
	 */
	void swapServerSeatingData()
	{
		if (serverSeatingPlayerType1 == serverSeatingPlayerType2)
		{
			return;
		}

		int index1 = getServerSeatingPlayerTypeIndex(serverSeatingPlayerType, serverSeatingPlayerType1);
		int index2 = getServerSeatingPlayerTypeIndex(serverSeatingPlayerType, serverSeatingPlayerType2);

		int t = serverSeatingPlayerType[index1];
		String n = serverSeatingPlayerName[index1];
		
		serverSeatingPlayerType[index1] = serverSeatingPlayerType[index2];
		serverSeatingPlayerName[index1] = serverSeatingPlayerName[index2];
		
		serverSeatingPlayerType[index2] = t;
		serverSeatingPlayerName[index2] = n;
	}
	
	int getServerSeatingPlayerTypeIndex(int[] list, int type)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (type == list[i])
			{
				return i;
			}
		}
		return NOINDEX;
	}
	
    /**
     * While pairing is pending, no dialog is shown because the bond receiver continues the flow.
     * Bonded devices are merged into the scanned list and shown as "name(address)". An empty list
     * offers only Scan and Cancel; otherwise Connect is also offered.
     */
    void showClientDeviceDialog()
	{
    	closeDialog();

    	releaseConnection();

		showDeviceNameMessage();
		
		if (isBonding)
		{
			return;
		}

	    for (BluetoothDevice device : adapter.getBondedDevices())
	    {
	    	addDevice(device, false);
	    }

        CharSequence[] items = new CharSequence[devicesList.size()];
        int i = 0;
        for (BluetoothDevice device : devicesList)
        {
        	items[i] = device.getName() + "(" + device.getAddress() + ")";
        	i++;
        }

    	if (devicesList.size() == 0)
    	{
			clientDeviceDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.bt_title)
					.setCancelable(false)
					.setSingleChoiceItems(items, clientDeviceIndex, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							clientDeviceIndex = which;
						}
					})
					.setPositiveButton(R.string.str_scan, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The selection is reset because a new scan rebuilds the list order.
							clientDeviceIndex = 0;
		        	    	if (checkScanningPermission())
		        	    	{
		        	    		showClientScanningDialog();
		        	    	}
						}
					})
					.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
		        	    	showStartDialog();
						}
					})
					.show();
    	}
    	else
    	{
			clientDeviceDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.bt_title)
					.setCancelable(false)
					.setSingleChoiceItems(items, clientDeviceIndex, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							clientDeviceIndex = which;
						}
					})
					.setPositiveButton(R.string.str_scan, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							clientDeviceIndex = 0;
		        	    	if (checkScanningPermission())
		        	    	{
		        	    		showClientScanningDialog();
		        	    	}
						}
					})
					.setNeutralButton(R.string.str_connect, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							showClientConnectingDialog();
						}
					})
					.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
		        	    	showStartDialog();
						}
					})
					.show();
    	}
	}

    /**
     * Scanning needs fine-location permission. Without it, either an explanation dialog or the
     * system request is shown and false is returned; the result comes back through
     * scanningPermissionGrant or scanningPermissionDeny.
     */
    boolean checkScanningPermission()
    {
        if (ContextCompat.checkSelfPermission(main.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
        	if (ActivityCompat.shouldShowRequestPermissionRationale(main.context, Manifest.permission.ACCESS_FINE_LOCATION))
            {
            	showScanningPermissionDialog();
            }
            else
            {
                ActivityCompat.requestPermissions(main.context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GeneralActivity.REQUEST_PERMISSION);
            }
            return false;
        }
        return true;    	
    }

    void showScanningPermissionDialog()
	{
    	closeDialog();
    	releaseConnection();

		new AlertDialog.Builder(context)
						.setTitle(R.string.system_error_title)
						.setMessage(R.string.system_error_permission_1)
						.setCancelable(false)
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								showClientDeviceDialog();
							}
						})
						.show();
    }

    public void scanningPermissionGrant()
    {
		showClientScanningDialog();
    }

    public void scanningPermissionDeny()
    {
		showClientDeviceDialog();
    }

    /**
     * Starts discovery and shows a wait dialog. Cancel during a scan only stops discovery, and the
     * discovery-finished broadcast then reopens the device list. After the scan, Cancel reopens
     * the list directly.
     */
    void showClientScanningDialog()
	{
    	closeDialog();
    	releaseConnection();

    	discoveryThread = new DiscoveryThread();
    	discoveryThread.start();

		clientScanningDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.bt_title)
					.setMessage(R.string.bt_msg_scanning)
					.setCancelable(false)
					.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (adapter.isDiscovering())
							{
								discoveryThread.cancel();
								discoveryThread = null;
							}
							else
							{
								showClientDeviceDialog();
							}
						}
					})
					.show();
	}

    /**
     * At API 19 and above, createBond is tried first. When it returns true, pairing is pending and
     * the bond receiver calls back here on BOND_BONDED. When it returns false, or below API 19,
     * the ClientThread starts at once and the connecting dialog is shown.
     */
    void showClientConnectingDialog()
	{
    	try
    	{
			closeDialog();
	    	releaseConnection();

			synchronized (this)
			{
				// clientDeviceIndex must point into devicesList, which the device dialog's
				// selection keeps true.
				BluetoothDevice device = devicesList.get(clientDeviceIndex);

	            if (Build.VERSION.SDK_INT >= BUILD_VERSION_SUPPORTED_PAIRING)
	            {
    	            if (device.createBond())
    	            {
    	            	isBonding = true;
    	            }
    	            else
    	            {
    	            	isBonding = false;
    	            	clientThread = new ClientThread(device);
    	            	clientThread.start();
    	            }
	            }
	            else
	            {
	            	clientThread = new ClientThread(device);
	            	clientThread.start();
	            }

				// Pairing in progress; the bond state receiver continues the connection.
				if (isBonding)
				{
					return;
				}

				clientConnectingDialog = new AlertDialog.Builder(context)
								.setTitle(R.string.bt_title)
								.setMessage(R.string.bt_msg_connecting)
								.setCancelable(false)
								.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										clientThread.cancel();
										showClientDeviceDialog();
									}
								})
								.show();
			}
		}
		catch (IOException e)
		{
			msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_CLIENT);
		}
	}

	/**
	 * Seats 2, 3 and 4 map to slots 0, 1 and 2; seat 1 and unknown seats give NOINDEX.
	 */
	public int getConnectionIndex(int seat)
	{
		if (seat == 2)
		{
			return 0;
		}
		else if (seat == 3)
		{
			return 1;
		}
		else if (seat == 4)
		{
			return 2;
		}
		return NOINDEX;
	}
	
	/**
	 * Seat to player index for the table size. Two seats use seats 1 and 3, three use 1, 2 and 4,
	 * and four use all. For example, three seats with seat 4 give index 2.
	 */
	public int getPlayerIndex(int n, int seat)
	{
		if (n == 2)		//TWO_PLAYER
		{
			if (seat == 1)
			{
				return 0;
			}
			else if (seat == 3)
			{
				return 1;
			}
		}
		else if (n == 3)	//THREE_PLAYER
		{
			if (seat == 1)
			{
				return 0;
			}
			else if (seat == 2)
			{
				return 1;
			}
			else if (seat == 4)
			{
				return 2;
			}
		}
		else if (n == 4)	//FOUR_PLAYER
		{
			if (seat == 1)
			{
				return 0;
			}
			else if (seat == 2)
			{
				return 1;
			}
			else if (seat == 3)
			{
				return 2;
			}
			else if (seat == 4)
			{
				return 3;
			}
		}
		return NOINDEX;
	}
	
	boolean isPlayerTypeAI(int type)
	{
		if ((type == 5) || (type == 6))
		{
			return true;
		}

		return false;
	}

	boolean isPlayerTypeNet(int type)
	{
		if ((type == 2) || (type == 3) || (type == 4))
		{
			return true;
		}
		return false;
	}
}
