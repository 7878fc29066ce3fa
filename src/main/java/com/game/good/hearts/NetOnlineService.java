/*
 * Runs online Hearts play for an Android game through a lobby host and game servers reached over
 * plain sockets. prepare() checks the network and the player name, then each step starts a fresh
 * RequestThread: it opens a socket, writes one tab-separated request line, reads a length-prefixed
 * reply and posts a message code to msgHandler. On the UI thread, msgHandler opens the next dialog
 * in the chain: lobby message, server list, create or join, room list, room info, then waiting.
 * Once the server sends "start", a DataConnection shares the room socket's streams. It queues
 * incoming data frames for the read methods and sends outgoing ones. Dialog fields are guarded by
 * this, while dataConnection, isConnected and the thread cancel flag are guarded by objSync.
 */
package com.game.good.hearts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.viptpt.card.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hearts net online service
 */
public class NetOnlineService implements NetService
{
    /**
     * Request names are the first field of every request line; writeRequest ends each line with a
     * newline, and ">" also opens every outgoing data frame built by DataConnection.writeByIndex.
     */
    static final String REQ_GET_MESSAGE     = "get message";
    static final String REQ_GET_SERVER      = "get server";
    static final String REQ_GET_ROOM_LIST   = "get room list";
    static final String REQ_GET_ROOM_INFO   = "get room info";
    static final String REQ_CREATE_ROOM     = "create room";
    static final String REQ_CONNECT_ROOM    = "connect room";
    static final String REQ_READY           = "ready";
    static final String REQ_SEND_DATA       = ">";
    static final String REQ_CHANGE_STATE    = "change state";
    static final String REQ_CLOSE           = "close";
    /**
     * Reply prefixes are matched with startsWith in runRoom, so "<" data frames and the plain
     * event names share one line-based stream.
     */
    static final String RES_SEND_DATA       = "<";
    static final String RES_START           = "start";
    static final String RES_CONNECTION      = "connection";
    static final String RES_CHANGE_STATE    = "change state";
    static final String RES_CLOSE           = "close";
    static final String RES_DISCONNECT      = "disconnect";
    /**
     * Error replies begin with "#" and carry no length header; readData returns them as they are,
     * and each handler compares the whole line with its own code.
     */
    static final String ERR_PREFIX          = "#";
    static final String ERR_REQ_GET_SERVER     = "#10";
    static final String ERR_REQ_GET_ROOM_COUNT = "#20";
    static final String ERR_REQ_GET_ROOM_LIST  = "#30";
    static final String ERR_REQ_GET_ROOM_INFO  = "#40";
    static final String ERR_REQ_CREATE_ROOM    = "#50";
    static final String ERR_REQ_CONNECT_ROOM   = "#60";
    static final int SERVER_USE_TYPE       = 1;
    /**
     * Sent as the owner index field of a room list request.
     */
    static final int OWNER_INDEX           = 0;
    /**
     * Target field for a data frame that goes to every player; writeByIndex uses it when the user
     * index is -1.
     */
    static final String DATA_ALL_PLAYERS   = "@";
    /**
     * roomType picks the dialog title and decides whether the user ID and password go into room
     * requests or are left as empty fields.
     */
    static final int ROOM_TYPE_PUBLIC      = 0;
    static final int ROOM_TYPE_PRIVATE     = 1;
    /**
     * State codes are sent with "change state" and come back from the server with a player index;
     * STATE_DISCONNECT is also applied locally when a disconnect reply arrives.
     */
    static final int STATE_NONE            = 0;
    static final int STATE_RUN             = 1;
    static final int STATE_PAUSE           = 2;
    static final int STATE_DISCONNECT      = 3;
    static final int STATE_REMATCH_NONE    = 4;
    static final int STATE_REMATCH_OK      = 5;
    static final int STATE_REMATCH_CANCEL  = 6;
    /**
     * Number of random swap attempts in shufflePlayer; draws that pick the same slot are skipped,
     * so fewer real swaps may happen.
     */
    static final int NET_SHUFFLE_COUNT     = 400;
    /**
     * Message codes let network threads hand results to msgHandler, so every dialog is built on
     * the handler's thread rather than on a socket thread.
     */
    static final int MSG_CONNECTED=1,MSG_FAILED_CONNECT_SERVER=2,MSG_FAILED_CONNECT_ROOM=3;
    static final int MSG_GET_MESSAGE=4,MSG_GET_SERVER=5;
    static final int MSG_GET_ROOM_LIST=6,MSG_GET_ROOM_INFO=7;
    static final int MSG_CREATE_ROOM=8,MSG_CONNECT_ROOM=9;
    static final int MSG_DISCONNECT=10,MSG_CLOSE=11;
    /**
     * host and port name the chosen game server; userID and userPassword are only sent for private
     * rooms.
     */
    String host,userID,userPassword;
    int port,roomType,connectionType,playerNumber;
    /**
     * serverListIndex is the chosen server, serverPlayerIndex the chosen player mix (0 to 2), and
     * serverResumeIndex 0 for a new game or 1 for resuming a saved one.
     */
    int serverListIndex,serverPlayerIndex,serverResumeIndex;
    /**
     * connectionCount counts connections already in the room, and connectionCountMax is the number
     * needed before "ready" is sent.
     */
    int connectionCount,connectionCountMax,roomID,roomIndex,roomListIndex;
    /**
     * playerType holds one code per seat slot, with the values described above initPlayerType; the
     * serverSeating arrays are working copies edited by the seating dialogs.
     */
    int[] playerType,serverSeatingPlayerType,serverSeatingPlayerTypeItem;
    int serverSeatingPlayerType1,serverSeatingPlayerType2;
    String[] playerName,serverSeatingPlayerName,serverSeatingPlayerNameItem;
    String messageData,roomInfo;
    NetOnlineRoomData[] roomListData;
    NetOnlineServerData[] serverListData;
    /**
     * isConnected turns true on the server's start event, and isRunningRoom is true while runRoom
     * loops; RequestThread.close clears both.
     */
    boolean isConnected,isCleaned,isStopped,isRunningRoom,saveId;
    /**
     * The RequestThread in use; each start or request step replaces it with a new thread.
     */
    RequestThread requestConnection;
    DataConnection dataConnection;
    GeneralActivity context;
    Main main;
    /**
     * Lock for dataConnection, for the cancel checks in the network threads and for the
     * isConnected check in showWaitingDialog.
     */
    Object objSync = new Object();
    NetOnlineSettings onlineSettings;
    /**
     * Every dialog field is cancelled by closeDialog and clean, so only one step of the flow is on
     * screen at a time.
     */
    AlertDialog errorDialog,messageDialog,serverListDialog,roomListDialog,serverPlayerDialog;
    AlertDialog inputNameDialog,inputPasswordDialog,connectionTypeDialog,connectingDialog;
    AlertDialog serverResumeDialog,waitingDialog,rematchDialog,closeDialog;
    AlertDialog serverSeatingDialog,serverSeatingItemDialog;
    @Override
    public void init(int number)
    {
        // playerNumber must be set before initServerPlayerIndex, which reads it; clearing
        // isStopped lets a later stop() run its teardown.
        playerNumber=number;
        serverResumeIndex=0;
        isStopped=false;
        initServerPlayerIndex();
    }
    void initServerPlayerIndex()
    {
        // The default choice is the one with no AI seats: for 4 players index 2 gives types
        // {1,2,3,4}, for 3 players index 1 gives {1,2,3}. Other player counts leave the value
        // unchanged.
        if (playerNumber==2)
            serverPlayerIndex=0;
        else if (playerNumber==3)
            serverPlayerIndex=1;
        else if (playerNumber==4)
            serverPlayerIndex=2;
    }
    public NetOnlineService(Main main)
    {
        // context comes from main, so main must already hold its activity when the service is
        // built.
        this.main=main;
        this.context=main.context;
        serverPlayerIndex=0;
        serverResumeIndex=0;
        isConnected=false;
        isCleaned=false;
        // isStopped stays true until init(), so stop() does nothing before then.
        isStopped=true;
        isRunningRoom=false;
        saveId=false;
        // onlineSettings builds the room condition and info strings sent when a room is created
        // and shown in the room lists.
        onlineSettings=new NetOnlineSettings(main);
    }
    @Override
    public void prepare()
    {
        try {
            // Closing dialogs and cancelling any live request first lets prepare() run again and
            // start cleanly.
            closeDialog();
            releaseConnection();
            ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network=cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, ends the flow with an error message
            // and opens no socket.
            if (null==network || network.isConnected()==false) {
                context.showMessage(getDialogTitleID(),R.string.online_err_connection);
                return;
            }
            // A blank stored name opens the name dialog, which saves the name and then calls
            // startConnection itself.
            if (main.settings.getOnlineName().trim().equals("")) showInputNameDialog();
            else startConnection();
        }catch(Exception e) {
            // Any exception during setup shows the same connection error as a missing network.
            context.showMessage(getDialogTitleID(),R.string.online_err_connection);
        }
    }
    @Override
    public void resume()
    {
        // Reports the state only while connected; see changeState.
        changeState(STATE_RUN);
    }
    @Override
    public void pause()
    {
        changeState(STATE_PAUSE);
    }
    @Override
    public void next()
    {
        // Rematch handling falls back to the close dialog when the room loop has already ended.
        showRematchDialog();
    }
    @Override
    public void end()
    {
        // closeRoom sends "close" only while the room loop is running; before the first request it
        // does nothing.
        if (null!=requestConnection) requestConnection.closeRoom();
    }
    public void changeState(int state)
    {
        // Sends "change state\t<state>" on the room socket; the write is skipped when not
        // connected, and any write failure is ignored.
        try {
            if (isConnected) requestConnection.writeRequest(REQ_CHANGE_STATE+"\t"+state);
        }catch(Exception e) {}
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
    public boolean checkResume()
    {
        // True when the user picked the resume item in the server resume dialog.
        return serverResumeIndex==1;
    }
    @Override
    public int getClientCount()
    {
        // The client count is the number of net players, as worked out by getPlayerCount.
        return getPlayerCount();
    }
    @Override
    public int getAICount()
    {
        // Seats left after the net players and the own seat are AI: 4 players with
        // serverPlayerIndex 0 gives 4-1-1=2, matching types 5 and 6 from initPlayerType.
        return playerNumber-getPlayerCount()-1;
    }
    public String read() throws IOException
    {
        return read(true);
    }
    /**
     * Takes the oldest queued data frame from any sender, or null when none is queued; it throws
     * before the start event because dataConnection is still null then.
     */
    public String read(boolean isRemove) throws IOException
    {
        synchronized (objSync) {
            if (null==dataConnection) throw new IOException();
            return dataConnection.read(isRemove);
        }
    }
    public void write(String data) throws IOException
    {
        synchronized (objSync) {
            if (null==dataConnection) throw new IOException();
            dataConnection.write(data);
        }
    }
    public String readFromClient(int userIndex) throws IOException
    {
        return readFromClient(userIndex,true);
    }
    /**
     * Client index i is user index i+1 on the wire, since index 0 is the room owner that
     * readFromServer reads. Any failure, including a missing dataConnection, is turned into an
     * IOException, while an empty queue gives null.
     */
    public String readFromClient(int userIndex,boolean isRemove) throws IOException
    {
        synchronized (objSync) {
            try {
                return dataConnection.readByIndex(userIndex+1,isRemove);
            }catch(Exception e) {
                throw new IOException();
            }
        }
    }
    /**
     * Frames are addressed with the same +1 shift as readFromClient, so client 0 is user index 1.
     */
    public void writeToClient(int userIndex,String data) throws IOException
    {
        synchronized (objSync) {
            try {
                dataConnection.writeByIndex(userIndex+1,data);
            }catch(Exception e) {
                throw new IOException();
            }
        }
    }
    public String readFromServer() throws IOException
    {
        return readFromServer(true);
    }
    /**
     * Reads only frames sent by user index 0, the room owner.
     */
    public String readFromServer(boolean isRemove) throws IOException
    {
        synchronized (objSync) {
            try {
                return dataConnection.readByIndex(0,isRemove);
            }catch(Exception e) {
                throw new IOException();
            }
        }
    }
    public void writeToServer(String data) throws IOException
    {
        synchronized (objSync) {
            try {
                dataConnection.writeByIndex(0,data);
            }catch(Exception e) {
                throw new IOException();
            }
        }
    }
    /**
     * Net players plus the owner: 4 players with serverPlayerIndex 2 gives 3+1=4. This is sent
     * when a room is created and becomes connectionCountMax for the owner.
     */
    public int getConnectionNumber()
    {
        return getPlayerCount()+1;
    }
    @Override
    public int getConnectionIndex(int index)
    {
        // Seat positions 2, 3 and 4 map to client indices 0, 1 and 2; position 1 and anything else
        // give -1.
        if (index==2) return 0;
        if (index==3) return 1;
        if (index==4) return 2;
        return -1;
    }
    @Override
    public int getPlayerCount()
    {
        // Two-player games always have one net player; otherwise the count is serverPlayerIndex+1
        // for indices 0 to 2, and any other combination gives 0.
        if (playerNumber==2) return 1;
        if (playerNumber>2) {
            if (serverPlayerIndex==0) return 1;
            else if (serverPlayerIndex==1) return 2;
            else if (serverPlayerIndex==2) return 3;
        }
        return 0;
    }
    @Override
    public int getPlayerType(int index)
    {
        // index is a seat position from 1 to 4, turned into an array slot first; a position unused
        // at this player count gives type 0.
        index=getPlayerIndex(playerNumber,index);
        if (-1==index) return 0;
        return playerType[index];
    }
    @Override
    public int getPlayerIndex(int number,int index)
    {
        // Two-player games use positions 1 and 3, three-player games use 1, 2 and 4, and
        // four-player games use all four. For example, number 3 and index 4 gives slot 2, and
        // unused positions give -1.
        if (number==2) {
            if (index==1) return 0;
            else if (index==3) return 1;
        }else if (number==3) {
            if (index==1) return 0;
            else if (index==2) return 1;
            else if (index==4) return 2;
        }else if (number==4) {
            if (index==1) return 0;
            else if (index==2) return 1;
            else if (index==3) return 2;
            else if (index==4) return 3;
        }
        return -1;
    }
    @Override
    public int getPlayerIndex()
    {
        return serverPlayerIndex;
    }
    @Override
    public void setPlayerIndex(int index)
    {
        serverPlayerIndex=index;
    }
    // player types: 1 own, 2-4 net clients, 5-6 AI
    void initPlayerType()
    {
        // Slot 0 is always the own player, followed by net players and then AI: 3 players with
        // serverPlayerIndex 0 gives {1,2,5}. Combinations not listed keep the array's zero
        // entries.
        playerType=new int[playerNumber];
        if (playerNumber==2) {
            playerType[0]=1;
            playerType[1]=2;
        }else if (playerNumber==3) {
            playerType[0]=1;
            if (serverPlayerIndex==0) {
                playerType[1]=2;
                playerType[2]=5;
            }else if (serverPlayerIndex==1) {
                playerType[1]=2;
                playerType[2]=3;
            }
        }else if (playerNumber==4) {
            playerType[0]=1;
            if (serverPlayerIndex==0) {
                playerType[1]=2;
                playerType[2]=5;
                playerType[3]=6;
            }else if (serverPlayerIndex==1) {
                playerType[1]=2;
                playerType[2]=3;
                playerType[3]=5;
            }else if (serverPlayerIndex==2) {
                playerType[1]=2;
                playerType[2]=3;
                playerType[3]=4;
            }
        }
    }
    @Override
    public int[] getPlayerType()
    {
        return playerType;
    }
    @Override
    public void setPlayerType(final int[] type)
    {
        playerType=type;
    }
    @Override
    public String[] getPlayerName()
    {
        return playerName;
    }
    @Override
    public void setPlayerName(final String[] name)
    {
        playerName=name;
    }
    @Override
    public void shufflePlayer()
    {
        // Slot 0, the own player, never moves, because nextInt(playerNumber-1)+1 draws only slots
        // 1 to playerNumber-1. Types and names are swapped together, so playerName must match
        // playerType in length. With 2 players both draws are always 1, so nothing changes.
        for (int i=0;i<NET_SHUFFLE_COUNT;i++) {
            int playerIndex1=new Random().nextInt(playerNumber-1)+1;
            int playerIndex2=new Random().nextInt(playerNumber-1)+1;
            if (playerIndex1==playerIndex2) continue;
            int tmpType=playerType[playerIndex1];
            playerType[playerIndex1]=playerType[playerIndex2];
            playerType[playerIndex2]=tmpType;
            String tmpName=playerName[playerIndex1];
            playerName[playerIndex1]=playerName[playerIndex2];
            playerName[playerIndex2]=tmpName;
        }
    }
    @Override
    public void setResumingData(int[] resumeType,String[] resumeName)
    {
        // Rebuilds the seating in a saved game's slot order. The own player keeps its saved seat,
        // net seats are matched by name, and AI seats keep their saved type and name; net seats
        // left unmatched get the leftover players. Example: saved {1,3,2,5} {A,Bob,Cat,X} with
        // current {1,2,3,5} {A,Cat,Dan,Y} gives Cat in slot 2 and Dan in slot 1. The result is
        // {1,3,2,5} {A,Dan,Cat,X}.
        int[] currentType=new int[resumeType.length];
        String[] currentName=new String[resumeName.length];
        // assigned marks current slots already given a seat, so no current player is placed twice.
        boolean[] assigned=new boolean[playerType.length];
        for (int i=0;i<assigned.length;i++) assigned[i]=false;
        for (int i=0;i<resumeType.length;i++) {
            int typeIndex;
            int type=resumeType[i];
            if (type==1) {
                typeIndex=getPlayerIndexFromType(type,playerType);
                currentType[i]=type;
                currentName[i]=playerName[typeIndex];
                assigned[typeIndex]=true;
            }else if (isPlayerTypeNet(type)) {
                typeIndex=getPlayerIndexFromName(resumeName[i],playerName,assigned);
                if (typeIndex>=0) {
                    // The type comes from the current player, not from the saved seat, so a
                    // matched net seat may change its number.
                    currentType[i]=playerType[typeIndex];
                    currentName[i]=playerName[typeIndex];
                    assigned[typeIndex]=true;
                }else { // net player not found
                    currentType[i]=0;
                }
            }else if (isPlayerTypeAI(type)) {
                // The first saved slot with this AI type supplies the name; the current slot of
                // the same type is then marked as used.
                typeIndex=getPlayerIndexFromType(type,resumeType);
                currentType[i]=type;
                currentName[i]=resumeName[typeIndex]; // AI name
                typeIndex=getPlayerIndexFromType(type,playerType);
                assigned[typeIndex]=true;
            }
        }
        // fill empty seats with the remaining players
        for (int i=0;i<currentType.length;i++) {
            if (currentType[i]==0) {
                // Seats are filled in slot order from the lowest unassigned current slot; if none
                // is left, the seat stays 0.
                for (int j=0;j<assigned.length;j++) {
                    if (assigned[j]==false) {
                        currentType[i]=playerType[j];
                        currentName[i]=playerName[j];
                        assigned[j]=true;
                        break;
                    }
                }
            }
        }
        playerType=currentType;
        playerName=currentName;
    }
    /**
     * Linear search giving the first slot holding the type, or -1 when none does.
     */
    int getPlayerIndexFromType(int type,int[] typeList)
    {
        for (int i=0;i<typeList.length;i++)
            if (type==typeList[i]) return i;
        return -1;
    }
    /**
     * Skips slots already used, so two saved seats with the same name claim two different current
     * players.
     */
    int getPlayerIndexFromName(String name,String[] nameList,boolean[] assigned)
    {
        for (int i=0;i<assigned.length;i++) {
            if (assigned!=null && assigned[i]) continue;
            if (nameList[i].equals(name)) return i;
        }
        return -1;
    }
    public void stop()
    {
        // The check-and-set under the lock makes the teardown run once per init().
        synchronized(this) {
            if (isStopped) return;
            isStopped=true;
        }
        closeDialog();
        releaseConnection();
    }
    public void closeDialog()
    {
        // Each dialog is cancelled and most fields are nulled, so later null checks see that
        // nothing is showing.
        synchronized(this) {
            if (null!=messageDialog) {
                messageDialog.cancel();
                messageDialog=null;
            }
            if (null!=serverListDialog) {
                serverListDialog.cancel();
                serverListDialog=null;
            }
            if (null!=roomListDialog) {
                roomListDialog.cancel();
                roomListDialog=null;
            }
            if (null!=connectionTypeDialog) {
                connectionTypeDialog.cancel();
                connectionTypeDialog=null;
            }
            if (null!=inputPasswordDialog) {
                inputPasswordDialog.cancel();
                inputPasswordDialog=null;
            }
            if (null!=inputNameDialog) {
                inputNameDialog.cancel();
                inputNameDialog=null;
            }
            if (null!=serverResumeDialog) {
                serverResumeDialog.cancel();
                serverResumeDialog=null;
            }
            if (null!=serverPlayerDialog) {
                serverPlayerDialog.cancel();
                serverPlayerDialog=null;
            }
            if (null!=serverSeatingDialog) {
                serverSeatingDialog.cancel();
                serverSeatingDialog=null;
            }
            if (null!=serverSeatingItemDialog) {
                serverSeatingItemDialog.cancel();
                serverSeatingItemDialog=null;
            }
            // waitingDialog is only cancelled, and its field keeps the reference.
            if (null!=waitingDialog) waitingDialog.cancel();
            if (null!=connectingDialog) {
                connectingDialog.cancel();
                connectingDialog=null;
            }
            if (null!=errorDialog) {
                errorDialog.cancel();
                errorDialog=null;
            }
            if (null!=rematchDialog) {
                rematchDialog.cancel();
                rematchDialog=null;
            }
            if (null!=closeDialog) {
                closeDialog.cancel();
                closeDialog=null;
            }
        }
    }
    public void releaseConnection()
    {
        synchronized(this) {
            // Cancelling sets the thread's cancel flag and closes its socket. A read blocked on
            // that socket then throws, and the catch blocks stay quiet because cancel is set.
            if (null!=requestConnection) requestConnection.cancel();
        }
    }
    public void clean()
    {
        synchronized(this) {
            // Runs once per instance, since nothing shown resets isCleaned; the teardown matches
            // closeDialog plus releaseConnection.
            if (isCleaned) return;
            isCleaned=true;
            if (null!=messageDialog) {
                messageDialog.cancel();
                messageDialog=null;
            }
            if (null!=serverListDialog) {
                serverListDialog.cancel();
                serverListDialog=null;
            }
            if (null!=roomListDialog) {
                roomListDialog.cancel();
                roomListDialog=null;
            }
            if (null!=connectionTypeDialog) {
                connectionTypeDialog.cancel();
                connectionTypeDialog=null;
            }
            if (null!=inputPasswordDialog) {
                inputPasswordDialog.cancel();
                inputPasswordDialog=null;
            }
            if (null!=inputNameDialog) {
                inputNameDialog.cancel();
                inputNameDialog=null;
            }
            if (null!=serverResumeDialog) {
                serverResumeDialog.cancel();
                serverResumeDialog=null;
            }
            if (null!=serverPlayerDialog) {
                serverPlayerDialog.cancel();
                serverPlayerDialog=null;
            }
            if (null!=serverSeatingDialog) {
                serverSeatingDialog.cancel();
                serverSeatingDialog=null;
            }
            if (null!=serverSeatingItemDialog) {
                serverSeatingItemDialog.cancel();
                serverSeatingItemDialog=null;
            }
            if (null!=waitingDialog) waitingDialog.cancel();
            if (null!=connectingDialog) {
                connectingDialog.cancel();
                connectingDialog=null;
            }
            if (null!=errorDialog) {
                errorDialog.cancel();
                errorDialog=null;
            }
            if (null!=rematchDialog) {
                rematchDialog.cancel();
                rematchDialog=null;
            }
            if (null!=closeDialog) {
                closeDialog.cancel();
                closeDialog=null;
            }
            if (null!=requestConnection) requestConnection.cancel();
        }
    }
    @Override
    public void showConnected()
    {
        // Posted rather than shown directly, because this may be called off the UI thread.
        msgHandler.sendEmptyMessage(MSG_CONNECTED);
    }
    @Override
    public void showLostConnectionMessage()
    {
    }
    /**
     * A Handler made without a Looper argument binds to the thread that built the service, so
     * these cases run there. MSG_GET_MESSAGE starts the server list request, and the lobby message
     * is shown only when MSG_GET_SERVER arrives, after the server list is stored.
     */
    Handler msgHandler=new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CONNECTED:
                    context.showTitleBarRightText(context.getString(R.string.online_title_connected));
                    break;
                case MSG_FAILED_CONNECT_SERVER:
                    errorFailedServerDialog();
                    break;
                case MSG_FAILED_CONNECT_ROOM:
                    errorFailedRoomDialog();
                    break;
                case MSG_GET_MESSAGE:
                    startGetServer();
                    break;
                case MSG_GET_SERVER:
                    showMessageDialog();
                    break;
                case MSG_GET_ROOM_LIST:
                    showRoomListDialog();
                    break;
                case MSG_GET_ROOM_INFO:
                    showRoomInfoDialog();
                    break;
                case MSG_CREATE_ROOM:
                case MSG_CONNECT_ROOM:
                    showWaitingDialog();
                    break;
                case MSG_DISCONNECT:
                    errorDisconnectDialog();
                    break;
                case MSG_CLOSE:
                    showCloseDialog();
                    break;
            }
        }
    };
    /**
     * Lets the network thread update the waiting text on the handler's thread.
     */
    Handler waitingHandler=new Handler();
    void setWaitingMessage()
    {
        waitingHandler.post(new Runnable() {
            public void run() {
                if (null!=waitingDialog) waitingDialog.setMessage(getWaitingMessage());
            }
        });
    }
    /**
     * Fills #count# and #max_count#, so 2 of 4 connections gives the template with 2 and 4 in
     * place.
     */
    String getWaitingMessage()
    {
        return main.context.getString(R.string.net_msg_waiting).replace("#count#",String.valueOf(connectionCount)).replace("#max_count#",String.valueOf(connectionCountMax));
    }
    void errorFailedServerDialog()
    {
        closeDialog();
        releaseConnection();
        // OK does nothing more, so the user has to start the online flow again.
        errorDialog=new AlertDialog.Builder(context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getDialogTitleID())
            .setMessage(R.string.online_err_failed_connect)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {}
            })
            .show();
    }
    void errorFailedRoomDialog()
    {
        closeDialog();
        releaseConnection();
        // OK returns to the create-or-join choice on the same server.
        errorDialog=new AlertDialog.Builder(context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getDialogTitleID())
            .setMessage(R.string.online_err_failed_connect)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    showConnectionTypeDialog();
                }
            })
            .show();
    }
    void errorDisconnectDialog()
    {
        closeDialog();
        releaseConnection();
        errorDialog=new AlertDialog.Builder(context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getDialogTitleID())
            .setMessage(R.string.online_err_lost_connection)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                // The game panel is told about the disconnect before the create-or-join choice is
                // shown again.
                public void onClick(DialogInterface dialog,int whichButton) {
                    main.vPanel.doNetOnlineDisconnect(roomType,connectionType);
                    showConnectionTypeDialog();
                }
            })
            .show();
    }
    void showRematchDialog()
    {
        closeDialog();
        synchronized(this) {
            // If the room loop has ended there is nobody to rematch with, so the close notice is
            // shown instead.
            if (!isRunningRoom) {
                showCloseDialog();
                return;
            }
            rematchDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_rematch)
                .setCancelable(false)
                .setPositiveButton(R.string.str_yes,new DialogInterface.OnClickListener() {
                    // Yes reports STATE_REMATCH_OK on the still-open room socket and leaves the
                    // connection running.
                    public void onClick(DialogInterface dialog,int whichButton) {
                        changeState(STATE_REMATCH_OK);
                        main.vPanel.setOnlineRematch();
                    }
                })
                .setNegativeButton(R.string.str_no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        changeState(STATE_REMATCH_CANCEL);
                        main.vPanel.setOnlineRematchCancel();
                        showConnectionTypeDialog();
                    }
                })
                .show();
        }
    }
    void showCloseDialog()
    {
        // The connection is dropped before the notice, which appears only when the panel's
        // netOnlineRematch flag is set.
        closeDialog();
        releaseConnection();
        synchronized(this) {
            if (!main.vPanel.netOnlineRematch) return;
            closeDialog=new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_closed)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        changeState(STATE_REMATCH_CANCEL);
                        main.vPanel.setOnlineRematchCancel();
                        showConnectionTypeDialog();
                    }
                })
                .show();
        }
    }
    void startConnection()
    {
        // Each flow step first ends the previous request thread, because each thread owns one
        // socket.
        closeDialog();
        releaseConnection(); // thread end
        synchronized(this) {
            String version=main.context.getVersionName()+"\t";
            String language=main.context.getLanguage();
            requestConnection=new RequestThread(GameSettings.ONLINE_START_HOST,GameSettings.ONLINE_START_PORT);
            // The request line is "get message\t<game>\t<version>\t<language>", sent to the fixed
            // lobby host rather than a game server.
            requestConnection.request(REQ_GET_MESSAGE+"\t"+GameSettings.ONLINE_GAME_NAME+"\t"+version+language);
            connectingDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_connecting)
                .setCancelable(false)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        // Cancelling here only stops the thread; no other dialog follows.
                        requestConnection.cancel();
                    }
                })
                .show();
        }
    }
    void startGetServer()
    {
        synchronized(this) {
            // The list is reset before the request, so an earlier list is not reused if this one
            // fails.
            serverListData=new NetOnlineServerData[0];
            String version=main.context.getVersionName()+"\t";
            String language=main.context.getLanguage();
            // A second lobby request is made after the message reply; the reply handler stores the
            // servers and triggers showMessageDialog.
            requestConnection=new RequestThread(GameSettings.ONLINE_START_HOST,GameSettings.ONLINE_START_PORT);
            requestConnection.request(REQ_GET_SERVER+"\t"+GameSettings.ONLINE_GAME_NAME+"\t"+version+language);
        }
    }
    void showMessageDialog()
    {
        // The server choice starts at the first entry each time the list is reached this way.
        serverListIndex=0;
        // A blank or null lobby message skips its dialog and goes straight to the server list.
        if (null!=messageData && !messageData.trim().equals("")) {
            closeDialog();
            releaseConnection();
            messageDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(messageData)
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        showServerListDialog();
                    }
                })
                .show();
        }else showServerListDialog();
    }
    void showServerListDialog()
    {
        closeDialog();
        releaseConnection();
        // An empty list stops the flow with no dialog, and a single server is chosen without
        // asking.
        if (serverListData.length==0) return;
        if (serverListData.length==1) {
            serverListIndex=0;
            startConnectionTypeDialog(0);
            return;
        }
        final CharSequence[] serverListItems=new String[serverListData.length];
        String listText=main.context.getString(R.string.online_server_list_item);
        for (int i=0;i<serverListData.length;i++) {
            // Each item fills #name# and #count# with the server name and its room count.
            serverListItems[i]=listText.replace("#name#",serverListData[i].getName()).replace("#count#",String.valueOf(serverListData[i].getRoomCount()));
        }
        serverListDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setSingleChoiceItems(serverListItems,serverListIndex,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    serverListIndex=index;
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    // Guards against a stored index beyond the list before the server's address is
                    // used.
                    if (serverListIndex>=serverListData.length) return;
                    startConnectionTypeDialog(serverListIndex);
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {}
            })
            .show();
    }
    // connection types: 0 create a room, 1 join a room
    void startConnectionTypeDialog(int index)
    {
        // Stores the chosen server's address for later requests and defaults the choice to joining
        // a room.
        host=serverListData[index].getAddress();
        port=serverListData[index].getPort();
        connectionType=1;
        showConnectionTypeDialog();
    }
    void showConnectionTypeDialog()
    {
        closeDialog();
        releaseConnection(); // thread end
        // Each visit resets the player mix to its default and the resume choice to new game.
        initServerPlayerIndex();
        CharSequence[] typeListItems={context.getString(R.string.online_item_server),context.getString(R.string.online_item_client)};
        serverResumeIndex=0;
        connectionTypeDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setSingleChoiceItems(typeListItems,connectionType,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    connectionType=index;
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    // Private create goes to the resume choice when a game is in progress, else to
                    // the password (2 players) or player mix; private join asks for the password.
                    // Public create sends the request directly for 2 players, else asks for the
                    // mix, and public join lists rooms.
                    if (roomType==ROOM_TYPE_PRIVATE) {
                        if (connectionType==0) {
                            if (main.engine.getPlaying()) showServerResumeDialog();
                            else {
                                if (playerNumber==2) showInputPasswordDialog();
                                else showServerPlayerDialog();
                            }
                        }else showInputPasswordDialog();
                    }else {
                        if (connectionType==0) {
                            if (playerNumber==2) startCreateRoom();
                            else showServerPlayerDialog();
                        }else if (connectionType==1) {
                            startGetRoomList();
                        }
                    }
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {}
            })
            .show();
    }
    void startCreateRoom()
    {
        closeDialog();
        releaseConnection(); // thread end
        synchronized(this) {
            // Seating defaults are built before the request so playerType matches the connection
            // count sent below.
            initPlayerType();
            StringBuilder reqBuffer=new StringBuilder();
            reqBuffer.append(REQ_CREATE_ROOM+"\t"); // request name
            reqBuffer.append(main.settings.getOnlineName()+"\t"); // user name
            reqBuffer.append(GameSettings.ONLINE_GAME_NAME+"\t"); // game name
            reqBuffer.append(roomType+"\t"); // room type
            // Public rooms still send two empty fields, so every later field keeps its position in
            // the tab-separated line.
            if (roomType==ROOM_TYPE_PUBLIC) {
                reqBuffer.append("\t"); // owner id
                reqBuffer.append("\t"); // owner password
            }else {
                reqBuffer.append(userID+"\t"); // owner id
                reqBuffer.append(userPassword+"\t"); // owner password
            }
            reqBuffer.append(playerNumber+"\t"); // player number
            reqBuffer.append(getConnectionNumber()+"\t"); // connection number
            reqBuffer.append(onlineSettings.getConditionString()+"\t"); // condition
            reqBuffer.append(onlineSettings.getInfoString()); // info
            // Room requests go to the chosen game server, not the lobby host.
            requestConnection=new RequestThread(host,port);
            requestConnection.request(reqBuffer.toString());
            connectingDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_connecting)
                .setCancelable(false)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        // After cancelling, the dialog reached depends on room type, resume choice
                        // and player count, in the same way as the connection type dialog.
                        requestConnection.cancel();
                        if (roomType==ROOM_TYPE_PRIVATE) {
                            if (serverResumeIndex==1) showServerResumeDialog();
                            else {
                                if (playerNumber==2) {
                                    if (main.engine.getPlaying()) showServerResumeDialog();
                                    else showConnectionTypeDialog();
                                }else showServerPlayerDialog();
                            }
                        }else {
                            if (playerNumber==2) showConnectionTypeDialog();
                            else showServerPlayerDialog();
                        }
                    }
                })
                .show();
        }
    }
    void startGetRoomList()
    {
        closeDialog();
        releaseConnection(); // thread end
        synchronized(this) {
            roomListIndex=0;
            StringBuilder reqBuffer=new StringBuilder();
            reqBuffer.append(REQ_GET_ROOM_LIST+"\t"); // request name
            reqBuffer.append(GameSettings.ONLINE_GAME_NAME+"\t"); // game name
            // Here the password is the last field with no trailing tab, unlike create room, where
            // more fields follow.
            reqBuffer.append(OWNER_INDEX+"\t"); // owner index
            reqBuffer.append(roomType+"\t"); // room type
            if (roomType==ROOM_TYPE_PUBLIC) {
                reqBuffer.append("\t"); // owner id
                reqBuffer.append(""); // owner password
            }else {
                reqBuffer.append(userID+"\t"); // owner id
                reqBuffer.append(userPassword); // owner password
            }
            requestConnection=new RequestThread(host,port);
            requestConnection.request(reqBuffer.toString());
            connectingDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_connecting)
                .setCancelable(false)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        requestConnection.cancel();
                        showConnectionTypeDialog();
                    }
                })
                .show();
        }
    }
    void showRoomListDialog()
    {
        closeDialog();
        releaseConnection();
        // With no rooms the dialog shows no items; OK then finds roomListIndex 0 >= 0 and goes
        // back to the connection type choice.
        final CharSequence[] roomListItems=new String[roomListData.length];
        String listText=main.context.getString(R.string.online_room_list_item);
        for (int i=0;i<roomListItems.length;i++) {
            String name=roomListData[i].getOwnerName();
            String condition=onlineSettings.getConditionValue(roomListData[i]);
            roomListItems[i]=listText.replace("#name#",name).replace("#condition#",condition);
        }
        roomListDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setSingleChoiceItems(roomListItems,roomListIndex,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    roomListIndex=index;
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    if (roomListIndex>=roomListData.length) showConnectionTypeDialog();
                    else startGetRoomInfo();
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    showConnectionTypeDialog();
                }
            })
            .show();
    }
    void startGetRoomInfo()
    {
        closeDialog();
        releaseConnection(); // thread end
        synchronized(this) {
            // The room request carries the room's ID and code from the list entry chosen last.
            NetOnlineRoomData roomData=roomListData[roomListIndex];
            StringBuilder reqBuffer=new StringBuilder();
            reqBuffer.append(REQ_GET_ROOM_INFO+"\t"); // request name
            reqBuffer.append(roomData.getID()+"\t"); // room id
            reqBuffer.append(roomData.getRoomCode()+"\t"); // room code
            reqBuffer.append(roomType+"\t"); // room type
            if (roomType==ROOM_TYPE_PUBLIC) {
                reqBuffer.append("\t"); // owner id
                reqBuffer.append(""); // owner password
            }else {
                reqBuffer.append(userID+"\t"); // owner id
                reqBuffer.append(userPassword); // owner password
            }
            requestConnection=new RequestThread(host,port);
            requestConnection.request(reqBuffer.toString());
            connectingDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_connecting)
                .setCancelable(false)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        requestConnection.cancel();
                        showRoomListDialog();
                    }
                })
                .show();
        }
    }
    void showRoomInfoDialog()
    {
        closeDialog();
        releaseConnection();
        // The room info reuses the roomListDialog field, so closeDialog cancels it like the list.
        String info=onlineSettings.getInfoValue(roomListData[roomListIndex],roomInfo);
        roomListDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setMessage(info)
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    startConnectRoom();
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    showRoomListDialog();
                }
            })
            .show();
    }
    void startConnectRoom()
    {
        closeDialog();
        releaseConnection(); // thread end
        synchronized(this) {
            NetOnlineRoomData roomData=roomListData[roomListIndex];
            roomID=roomData.getID();
            StringBuilder reqBuffer=new StringBuilder();
            reqBuffer.append(REQ_CONNECT_ROOM+"\t"); // request name
            reqBuffer.append(roomID+"\t"); // room id
            reqBuffer.append(roomData.getRoomCode()+"\t"); // room code
            reqBuffer.append(roomType+"\t"); // room type
            if (roomType==ROOM_TYPE_PUBLIC) {
                reqBuffer.append("\t"); // owner id
                reqBuffer.append(""); // owner password
            }else {
                reqBuffer.append(userID+"\t"); // owner id
                reqBuffer.append(userPassword); // owner password
            }
            // The room may live on another server, found by its server ID in the stored server
            // list. When no entry matches, this returns with all dialogs closed and no request
            // sent.
            NetOnlineServerData serverData=getServerDataByID(roomData.getServerID());
            if (serverData==null) return;
            requestConnection=new RequestThread(serverData.getAddress(),serverData.getPort());
            requestConnection.request(reqBuffer.toString());
            connectingDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(R.string.online_msg_connecting)
                .setCancelable(false)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        requestConnection.cancel();
                        showRoomInfoDialog();
                    }
                })
                .show();
        }
    }
    void showWaitingDialog()
    {
        closeDialog();
        // Locking objSync and checking isConnected keeps the waiting dialog from opening after
        // requestStart has already connected.
        synchronized(objSync) {
            if (isConnected) return;
            waitingDialog=new AlertDialog.Builder(context)
                .setTitle(getDialogTitleID())
                .setMessage(getWaitingMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        // The room socket is closed, which leaves the room; the catch in runRoom
                        // stays quiet because cancel is set.
                        requestConnection.cancel(); // disconnect room
                        if (roomType==ROOM_TYPE_PRIVATE && connectionType==0) {
                            if (serverResumeIndex==1) showServerResumeDialog();
                            else {
                                if (playerNumber==2) {
                                    if (main.engine.getPlaying()) showServerResumeDialog();
                                    else showConnectionTypeDialog();
                                }else showServerPlayerDialog();
                            }
                        }else {
                            if (playerNumber==2) showConnectionTypeDialog();
                            else showServerPlayerDialog();
                        }
                    }
                })
                .show();
        }
    }
    void showServerResumeDialog()
    {
        closeDialog();
        releaseConnection();
        CharSequence[] listItems={context.getString(R.string.online_item_new_game),context.getString(R.string.online_item_resume)};
        serverResumeDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setSingleChoiceItems(listItems,serverResumeIndex,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    serverResumeIndex=index;
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    if (serverResumeIndex==1) {
                        // Resuming restores the player mix saved with the game, then asks for the
                        // private room password.
                        serverPlayerIndex=main.vPanel.netSavedPlayerIndex;
                        showInputPasswordDialog();
                    }else {
                        if (playerNumber==2) showInputPasswordDialog();
                        else showServerPlayerDialog();
                    }
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    showConnectionTypeDialog();
                }
            })
            .show();
    }
    void showServerPlayerDialog()
    {
        closeDialog();
        releaseConnection();
        // Items follow serverPlayerIndex: for 4 players index 0 is two AI, 1 is three AI, and 2 is
        // four humans, matching initPlayerType.
        CharSequence[] listItems=new String[playerNumber-1];
        if (playerNumber==4) {
            listItems[0]=context.getString(R.string.online_item_players_two_ai);
            listItems[1]=context.getString(R.string.online_item_players_three_ai);
            listItems[2]=context.getString(R.string.online_item_players_four);
        }
        serverPlayerDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setSingleChoiceItems(listItems,serverPlayerIndex,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    serverPlayerIndex=index;
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    if (roomType==ROOM_TYPE_PRIVATE) showInputPasswordDialog();
                    else startCreateRoom();
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    // Private rooms with a game in progress go back to the resume choice;
                    // otherwise the flow returns to create-or-join.
                    if (roomType==ROOM_TYPE_PRIVATE) {
                        if (main.engine.getPlaying()) showServerResumeDialog();
                        else showConnectionTypeDialog();
                    }else showConnectionTypeDialog();
                }
            })
            .show();
    }
    @Override
    public void setServerSeatingDialog()
    {
        // The seating is copied first so the editor works on copies until OK.
        initServerSeatingData();
        showServerSeatingDialog();
    }
    void showServerSeatingDialog()
    {
        closeDialog();
        // Seats can only be rearranged for private rooms with more than two players; otherwise
        // setup ends at once.
        if (playerNumber==2 || roomType==ROOM_TYPE_PUBLIC) {
            main.vPanel.netServerInitEnd();
            return;
        }
        // Rows follow seat positions, and for 3 and 4 players row i is also array slot i, so a
        // click passes the type now held by that slot.
        CharSequence[] listItems=new String[playerNumber];
        if (playerNumber==2) {
            listItems[0]=getServerSeatingItem(1);
            listItems[1]=getServerSeatingItem(3);
        }else if (playerNumber==3) {
            listItems[0]=getServerSeatingItem(1);
            listItems[1]=getServerSeatingItem(2);
            listItems[2]=getServerSeatingItem(4);
        }else if (playerNumber==4) {
            for (int i=1;i<=playerNumber;i++) listItems[i-1]=getServerSeatingItem(i);
        }
        serverSeatingDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setItems(listItems,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    showServerSeatingItemDialog(serverSeatingPlayerType[index]);
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    // OK makes the edited copies the real seating; cancel discards them.
                    playerType=serverSeatingPlayerType;
                    playerName=serverSeatingPlayerName;
                    main.vPanel.netServerInitEnd();
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    main.vPanel.netServerInitCancel();
                    if (serverResumeIndex==1) showServerResumeDialog();
                    else showServerPlayerDialog();
                }
            })
            .show();
    }
    void showServerSeatingItemDialog(int type)
    {
        closeDialog();
        // type1 is the seat being edited and type2 the chosen replacement; if they are equal, the
        // swap does nothing.
        serverSeatingPlayerType1=type;
        serverSeatingPlayerType2=type;
        initServerSeatingItemData(type);
        CharSequence[] listItems;
        int listIndex;
        // The own seat offers only the own name from slot 0, and clicks on it are ignored, so it
        // cannot be moved.
        if (serverSeatingPlayerType1==1) {
            listItems=new String[1];
            listItems[0]=playerName[0];
            listIndex=0;
        }else {
            listItems=serverSeatingPlayerNameItem;
            listIndex=getServerSeatingPlayerTypeIndex(serverSeatingPlayerTypeItem,serverSeatingPlayerType1);
        }
        serverSeatingItemDialog=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setSingleChoiceItems(listItems,listIndex,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int index) {
                    // Only net or AI seats can change; the chosen index maps into the candidate
                    // list built by initServerSeatingItemData.
                    if (serverSeatingPlayerType1==1) return;
                    serverSeatingPlayerType2=serverSeatingPlayerTypeItem[index];
                }
            })
            .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    swapServerSeatingData();
                    showServerSeatingDialog();
                }
            })
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    showServerSeatingDialog();
                }
            })
            .show();
    }
    String getServerSeatingItem(int index)
    {
        String direction="";
        String name="";
        String aiLevel="";
        // Builds text like "<direction>: <name> <AI level>": position 1 is south, 2 west, 3 north
        // and 4 east. The AI level comes from settings for that position.
        int playerIndex=getPlayerIndex(playerNumber,index);
        name=serverSeatingPlayerName[playerIndex];
        if (index==1) direction=context.getString(R.string.direction_s);
        else if (index==2) direction=context.getString(R.string.direction_w);
        else if (index==3) direction=context.getString(R.string.direction_n);
        else if (index==4) direction=context.getString(R.string.direction_e);
        if (isPlayerTypeAI(serverSeatingPlayerType[playerIndex])) {
            aiLevel=" "+main.vPanel.netGetAILevelString(main.settings.getNetAILevel(index));
        }
        return direction+": "+name+aiLevel;
    }
    void initServerSeatingData()
    {
        // Copies element by element, so editing the seating leaves playerType and playerName
        // unchanged until OK.
        serverSeatingPlayerType=new int[playerType.length];
        for (int i=0;i<serverSeatingPlayerType.length;i++) serverSeatingPlayerType[i]=playerType[i];
        serverSeatingPlayerName=new String[playerName.length];
        for (int i=0;i<serverSeatingPlayerName.length;i++) serverSeatingPlayerName[i]=playerName[i];
    }
    void initServerSeatingItemData(int seatType)
    {
        ArrayList<Integer> typeList=new ArrayList<>();
        ArrayList<String> nameList=new ArrayList<>();
        // When resuming, an AI or own seat may only keep a player of its own type; any other case
        // lists all net players. For a new game, AI players are added as well: with types
        // {1,2,5,6}, editing the type 2 seat offers 2, 5 and 6.
        if (serverResumeIndex==1 && !isPlayerTypeNet(seatType)) { // AI or OWN
            for (int i=0;i<playerType.length;i++) {
                if (seatType!=playerType[i]) continue;
                typeList.add(playerType[i]);
                nameList.add(playerName[i]);
            }
        }else {
            for (int i=0;i<playerType.length;i++) {
                if (!isPlayerTypeNet(playerType[i])) continue;
                typeList.add(playerType[i]);
                nameList.add(playerName[i]);
            }
        }
        if (serverResumeIndex==0) { // new game: AI players can be chosen too
            for (int i=0;i<playerType.length;i++) {
                if (!isPlayerTypeAI(playerType[i])) continue;
                typeList.add(playerType[i]);
                nameList.add(playerName[i]);
            }
        }
        serverSeatingPlayerTypeItem=new int[typeList.size()];
        for (int i=0;i<typeList.size();i++) serverSeatingPlayerTypeItem[i]=typeList.get(i);
        serverSeatingPlayerNameItem=nameList.toArray(new String[0]);
    }
    void swapServerSeatingData()
    {
        // Types are unique within the seating, so finding each type locates one slot. For example,
        // types {1,2,5,6} with type1 2 and type2 5 become {1,5,2,6}, and the names move with them.
        if (serverSeatingPlayerType1==serverSeatingPlayerType2) return;
        int type1Index=getServerSeatingPlayerTypeIndex(serverSeatingPlayerType,serverSeatingPlayerType1);
        int type2Index=getServerSeatingPlayerTypeIndex(serverSeatingPlayerType,serverSeatingPlayerType2);
        int tmpType=serverSeatingPlayerType[type1Index];
        String tmpName=serverSeatingPlayerName[type1Index];
        serverSeatingPlayerType[type1Index]=serverSeatingPlayerType[type2Index];
        serverSeatingPlayerName[type1Index]=serverSeatingPlayerName[type2Index];
        serverSeatingPlayerType[type2Index]=tmpType;
        serverSeatingPlayerName[type2Index]=tmpName;
    }
    int getServerSeatingPlayerTypeIndex(int[] seatingPlayerType,int type)
    {
        // Returns the first slot holding the type, or -1 when none does.
        for (int i=0;i<seatingPlayerType.length;i++) {
            if (type==seatingPlayerType[i]) return i;
        }
        return -1;
    }
    void showInputPasswordDialog()
    {
        closeDialog();
        releaseConnection();
        View view=context.getLayoutInflater().inflate(R.layout.online_input_password,null);
        // The positive button gets a null listener here and a real one after show(), so OK with an
        // empty field leaves the dialog open instead of closing it.
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok,null)
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                    if (connectionType==0) {
                        if (serverResumeIndex==1) showServerResumeDialog();
                        else {
                            if (playerNumber==2) {
                                if (main.engine.getPlaying()) showServerResumeDialog();
                                else showConnectionTypeDialog();
                            }else showServerPlayerDialog();
                        }
                    }else showConnectionTypeDialog();
                }
            });
        builder.setView(view);
        // The fields are refilled with the last entered ID, password and save choice.
        inputPasswordDialog=builder.show();
        ((TextView)inputPasswordDialog.findViewById(R.id.text_id)).setText(userID);
        ((TextView)inputPasswordDialog.findViewById(R.id.text_password)).setText(userPassword);
        ((CheckBox)inputPasswordDialog.findViewById(R.id.checkbox_save_id)).setChecked(saveId);
        inputPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView idText=(TextView)inputPasswordDialog.findViewById(R.id.text_id);
                TextView passwordText=(TextView)inputPasswordDialog.findViewById(R.id.text_password);
                CheckBox saveIdCheckBox=(CheckBox)inputPasswordDialog.findViewById(R.id.checkbox_save_id);
                userID=String.valueOf(idText.getText());
                userPassword=String.valueOf(passwordText.getText());
                saveId=saveIdCheckBox.isChecked();
                // Both fields must be non-blank; then the choice made earlier picks create room or
                // room list.
                if (!(userID.trim().equals("") || userPassword.trim().equals(""))) {
                    if (connectionType==0) startCreateRoom();
                    else if (connectionType==1) startGetRoomList();
                }
            }
        });
    }
    void showInputNameDialog()
    {
        closeDialog();
        releaseConnection();
        View view=context.getLayoutInflater().inflate(R.layout.online_input_name,null);
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
            .setTitle(getDialogTitleID())
            .setCancelable(false)
            .setPositiveButton(R.string.str_ok,null)
            .setNegativeButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {}
            });
        builder.setView(view);
        // The name field is only reachable after show(), so it is filled afterwards.
        inputNameDialog=builder.show();
        ((TextView)inputNameDialog.findViewById(R.id.text_name)).setText(main.settings.getOnlineName());
        inputNameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView nameText=(TextView)inputNameDialog.findViewById(R.id.text_name);
                String name=String.valueOf(nameText.getText()).trim();
                // A blank name keeps the dialog open, because this listener replaces the default
                // one that would close it.
                if (name.equals("")) return;
                main.settings.setOnlineName(name);
                // The name is kept in settings and written to default shared preferences under
                // "online_name", then the connection starts.
                SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString("online_name",name);
                editor.commit();
                startConnection();
            }
        });
    }
    NetOnlineServerData getServerDataByID(int id)
    {
        // Returns the server with this ID from the stored list, or null when none matches.
        for (int i=0;i<serverListData.length;i++) {
            if (serverListData[i].getID()==id) return serverListData[i];
        }
        return null;
    }
    boolean isPlayerTypeAI(int type)
    {
        return type==5 || type==6;
    }
    boolean isPlayerTypeNet(int type)
    {
        return type==2 || type==3 || type==4;
    }
    public int getPlayerTypeByOnlineIndex(int index)
    {
        // Server-side player index 0 to 3 maps to type 1 to 4; any other index gives 0.
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
        }
        return 0;
    }
    int getDialogTitleID()
    {
        // Every dialog uses the public or private title, following roomType.
        if (roomType==ROOM_TYPE_PUBLIC) return R.string.online_title_public;
        return R.string.online_title_private;
    }
    @Override
    public boolean checkAllConnect()
    {
        return true;
    }
    /**
     * Each instance owns one socket for one request; request() starts the thread, so it can be
     * called only once per instance.
     */
    class RequestThread extends Thread
    {
        String host,req;
        int port;
        Socket socket;
        OutputStream outStream;
        InputStream inStream;
        boolean cancel;
        public RequestThread(String host,int port)
        {
            this.host=host;
            this.port=port;
            cancel=false;
        }
        public void request(String req)
        {
            this.req=req;
            this.start();
        }
        void connect() throws IOException
        {
            // bind(null) takes any free local port. connect without a timeout waits until the
            // connection is made or fails.
            InetSocketAddress serverAddr =new InetSocketAddress(InetAddress.getByName(host),port);
            socket=new Socket();
            socket.bind(null);
            socket.connect(serverAddr);
            outStream=socket.getOutputStream();
            inStream =socket.getInputStream();
        }
        public void run()
        {
            // The reply is dispatched by the request's own prefix; create and connect replies keep
            // the socket and enter the room loop.
            try {
                connect();
                writeRequest(req);
                String data=readData();
                if (req.startsWith(REQ_GET_MESSAGE)) requestGetMessage(data);
                else if (req.startsWith(REQ_GET_SERVER)) requestGetServer(data);
                else if (req.startsWith(REQ_GET_ROOM_LIST)) requestGetRoomList(data);
                else if (req.startsWith(REQ_GET_ROOM_INFO)) requestGetRoomInfo(data);
                else if (req.startsWith(REQ_CREATE_ROOM)) {
                    if (requestCreateRoom(data)) runRoom();
                }else if (req.startsWith(REQ_CONNECT_ROOM)) {
                    if (requestConnectRoom(data)) runRoom();
                }
            }catch(Exception e) {
                // Any failure closes the socket and reports a server failure, unless cancel()
                // caused it.
                close();
                synchronized(objSync) {
                    if (!cancel) msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_SERVER);
                }
            }
        }
        void runRoom()
        {
            // Lines are handled until close or disconnect; unknown lines are skipped.
            isRunningRoom=true;
            try {
                do {
                    String data=read();
                    if (data.startsWith(RES_SEND_DATA)) requestSendData(data);
                    else if (data.startsWith(RES_START)) requestStart();
                    else if (data.startsWith(RES_CONNECTION)) requestConnection(data);
                    else if (data.startsWith(RES_CHANGE_STATE)) requestChangeState(data);
                    else if (data.startsWith(RES_CLOSE)) {
                        requestClose();
                        break;
                    }else if (data.startsWith(RES_DISCONNECT)) {
                        requestDisconnect(data);
                        break;
                    }
                }while(true);
            }catch(Exception e) {
                // A failure before the start event counts as a failed room and one after it as a
                // lost connection; a cancelled thread reports nothing.
                synchronized(objSync) {
                    if (!cancel) {
                        if (!isConnected) msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_ROOM);
                        else msgHandler.sendEmptyMessage(MSG_DISCONNECT);
                    }
                }
            }
            isRunningRoom=false;
        }
        public void closeRoom()
        {
            // Sends "close" under objSync only while the room loop runs, then clears the flag so
            // it is not sent twice.
            synchronized(objSync) {
                if (isRunningRoom) {
                    try {
                        writeRequest(REQ_CLOSE);
                    }catch(Exception e) {}
                    isRunningRoom=false;
                }
            }
        }
        void requestGetMessage(String data)
        {
            messageData=data;
            // The message is posted before close() clears isConnected and isRunningRoom.
            msgHandler.sendEmptyMessage(MSG_GET_MESSAGE);
            close();
        }
        void requestGetServer(String data) throws Exception
        {
            // The error code raises an exception so the catch in run shows the server failure
            // dialog.
            if (data.equals(ERR_REQ_GET_SERVER)) throw new IOException();
            setServerList(data);
            close();
            msgHandler.sendEmptyMessage(MSG_GET_SERVER);
        }
        void requestGetRoomList(String data) throws Exception
        {
            // A room list error is treated as an empty list, so the dialog then leads back to
            // create-or-join.
            if (data.equals(ERR_REQ_GET_ROOM_LIST)) {
                roomListData=new NetOnlineRoomData[0];
                msgHandler.sendEmptyMessage(MSG_GET_ROOM_LIST);
                return;
            }
            setRoomList(data);
            close();
            msgHandler.sendEmptyMessage(MSG_GET_ROOM_LIST);
        }
        void requestGetRoomInfo(String data) throws Exception
        {
            if (data.equals(ERR_REQ_GET_ROOM_INFO)) {
                // A room info error goes to the failed room dialog, which returns to
                // create-or-join.
                msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_ROOM);
                return;
            }
            roomInfo=data;
            close();
            msgHandler.sendEmptyMessage(MSG_GET_ROOM_INFO);
        }
        boolean requestCreateRoom(String data) throws Exception
        {
            if (data.equals(ERR_REQ_CREATE_ROOM)) {
                msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_ROOM); // failed room
                return false;
            }
            // The reply is the new room's ID; the owner counts itself as the first connection out
            // of getConnectionNumber().
            roomID=Integer.parseInt(data);
            roomIndex=0;
            connectionCount=1;
            connectionCountMax=getConnectionNumber();
            msgHandler.sendEmptyMessage(MSG_CREATE_ROOM);
            return true;
        }
        boolean requestConnectRoom(String data) throws Exception
        {
            if (data.equals(ERR_REQ_CONNECT_ROOM)) {
                msgHandler.sendEmptyMessage(MSG_FAILED_CONNECT_ROOM); // failed connection
                return false;
            }
            // The reply is "<room index>\t<connections>\t<max connections>"; a short or
            // non-numeric reply throws and is reported by the catch in run.
            String[] param=data.split("\t",-1);
            roomIndex=Integer.parseInt(param[0]);
            connectionCount=Integer.parseInt(param[1]);
            connectionCountMax=Integer.parseInt(param[2]);
            msgHandler.sendEmptyMessage(MSG_CONNECT_ROOM);
            return true;
        }
        void requestStart() throws Exception
        {
            synchronized(objSync) {
                closeDialog();
                // DataConnection shares this socket's streams, so data frames are read on this
                // thread inside runRoom and handed over through its queue.
                dataConnection=new DataConnection(this);
                context.startNet();
                // isConnected is set under objSync, so showWaitingDialog cannot open its dialog
                // after this point.
                isConnected=true;
            }
        }
        void requestConnection(String data) throws Exception
        {
            synchronized(objSync) {
                // After the start event or a cancel, connection count updates are ignored.
                if (isConnected || cancel) return;
                String[] param=data.split("\t",-1);
                connectionCount=Integer.parseInt(param[1]);
                if (null!=waitingDialog) setWaitingMessage();
                // For example, with connectionCountMax 4, the line "connection\t4" sends "ready".
                if (connectionCount==connectionCountMax) writeRequest(REQ_READY); // all connected
            }
        }
        void requestChangeState(String data) throws Exception
        {
            // The line is "change state\t<server player index>\t<state>"; the index is turned into
            // a player type before the panel is told.
            String[] param=data.split("\t",-1);
            int index=Integer.parseInt(param[1]);
            int state=Integer.parseInt(param[2]);
            index=getPlayerTypeByOnlineIndex(index);
            context.main.vPanel.doNetOnlineChangeState(index,state);
        }
        void requestClose() throws Exception
        {
            // A close before the start event is ignored and the loop still ends; after start it
            // closes the socket and shows the close notice.
            if (!isConnected) return;
            close();
            msgHandler.sendEmptyMessage(MSG_CLOSE); // client close event
        }
        void requestDisconnect(String data) throws Exception
        {
            // The socket is closed first, then the player named in "disconnect\t<index>" is marked
            // disconnected before the event is posted.
            close();
            String[] param=data.split("\t",-1);
            int index=Integer.parseInt(param[1]);
            index=getPlayerTypeByOnlineIndex(index);
            context.main.vPanel.doNetOnlineChangeState(index,STATE_DISCONNECT);
            msgHandler.sendEmptyMessage(MSG_DISCONNECT); // disconnect event
        }
        void requestSendData(String data) throws Exception
        {
            // The line is "<\t<user index>\t<length>"; the payload bytes follow on the stream and
            // are read by readData.
            dataConnection.readData(data);
        }
        void setServerList(String data)
        {
            // A blank reply gives an empty list, which makes showServerListDialog stop silently.
            if (data.trim().equals("")) {
                serverListData=new NetOnlineServerData[0];
                return;
            }
            ArrayList<NetOnlineServerData> serverList=new ArrayList<>();
            String[] listRow=data.split("\n");
            for (int i=0;i<listRow.length;i++) {
                // Columns are ID, name, address, port, state, comment and room count; a missing or
                // non-numeric column throws and ends the request as a server failure.
                String[] listCol=listRow[i].split("\t",-1);
                NetOnlineServerData server=new NetOnlineServerData();
                server.setID(Integer.parseInt(listCol[0]));
                server.setName(listCol[1]);
                server.setAddress(listCol[2]);
                server.setPort(Integer.parseInt(listCol[3]));
                server.setState(Integer.parseInt(listCol[4]));
                server.setComment(listCol[5]);
                server.setRoomCount(Integer.parseInt(listCol[6]));
                serverList.add(server);
            }
            serverListData=serverList.toArray(new NetOnlineServerData[0]);
        }
        void setRoomList(String data)
        {
            ArrayList<NetOnlineRoomData> roomList=new ArrayList<>();
            String[] listRow=data.split("\n");
            for (int i=0;i<listRow.length;i++) {
                // Blank rows are skipped; columns are ID, room code, owner name, player number,
                // connection number, condition and server ID.
                if (listRow[i].trim().equals("")) continue;
                String[] listCol=listRow[i].split("\t",-1);
                NetOnlineRoomData room=new NetOnlineRoomData();
                room.setID(Integer.parseInt(listCol[0]));
                room.setRoomCode(listCol[1]);
                room.setOwnerName(listCol[2]);
                room.setPlayerNumber(Integer.parseInt(listCol[3]));
                room.setConnectionNumber(Integer.parseInt(listCol[4]));
                room.setCondition(listCol[5]);
                room.setServerID(Integer.parseInt(listCol[6]));
                roomList.add(room);
            }
            roomListData=roomList.toArray(new NetOnlineRoomData[0]);
        }
        String read() throws IOException
        {
            byte data;
            StringBuilder buffer=new StringBuilder();
            do {
                // Reads one byte at a time up to '\n', which is dropped; end of stream throws.
                // Each byte is appended as one char, so multi-byte characters are not decoded
                // here.
                int value=inStream.read();
                if (value==-1) throw new IOException();
                data=(byte)value;
                if (data==0x0a) break;
                buffer.append((char)data);
            }while(true);
            return buffer.toString();
        }
        String readData() throws Exception
        {
            String str=read();
            // The header line is either an error code or a decimal length: "5" followed by "hello"
            // gives "hello", and a length of 0 gives "".
            if (str.startsWith(ERR_PREFIX)) return str;
            int len=Integer.parseInt(str);
            if (len<0) throw new IOException();
            if (len==0) return "";
            ByteArrayOutputStream data=new ByteArrayOutputStream();
            int index=0;
            // Exactly len bytes are read, then decoded with the default charset.
            do {
                if (inStream==null) throw new IOException();
                int value=inStream.read();
                if (value==-1) throw new IOException();
                data.write(value);
                index++;
                if (len<=index) break;
            }while(true);
            return new String(data.toByteArray(),0,len);
        }
        void writeRequest(String data) throws IOException
        {
            write(data+"\n");
        }
        void write(String data) throws IOException
        {
            // getBytes() uses the default charset; flushing sends the line at once.
            outStream.write(data.getBytes());
            outStream.flush();
        }
        public void cancel()
        {
            // cancel is set and the socket closed under objSync, so a catch block that checks
            // cancel under the same lock sees the flag.
            synchronized(objSync) {
                cancel=true;
                close();
            }
        }
        void close()
        {
            // Each stream and the socket are closed once and nulled, so calling close again is
            // harmless.
            if (null!=outStream) {
                try {
                    outStream.close();
                }catch(IOException e) {}
                outStream=null;
            }
            if (null!=inStream) {
                try {
                    inStream.close();
                }catch(IOException e) {}
                inStream=null;
            }
            if (null!=socket) {
                try {
                    socket.close();
                }catch(IOException e) {}
                socket=null;
            }
            // Clearing these service flags stops changeState writes and any later closeRoom
            // request.
            isConnected=false;
            isRunningRoom=false;
        }
    }
    /**
     * Used as a plain object: runRoom's thread adds frames through readData, and callers take them
     * out through the read methods on their own threads.
     */
    class DataConnection extends Thread
    {
        OutputStream outStream;
        InputStream inStream;
        ArrayList<ConnectionData> readDataList;
        public DataConnection(RequestThread t) throws IOException
        {
            // Takes the request thread's streams, so frames travel on the room socket already
            // open.
            inStream=t.inStream;
            outStream=t.outStream;
            readDataList=new ArrayList<>();
        }
        public String read() throws IOException
        {
            return read(true);
        }
        public String read(boolean isRemove) throws IOException
        {
            // Frames come out in arrival order whatever their sender; an empty queue gives null.
            synchronized(this) {
                if (readDataList.size()==0) return null;
                String readData=readDataList.get(0).getData();
                if (isRemove) readDataList.remove(0);
                return readData;
            }
        }
        public String readByIndex(int userIndex,boolean isRemove) throws IOException
        {
            synchronized(this) {
                if (readDataList.size()==0) return null;
                // Returns the oldest frame from that sender and removes it when asked; the loop
                // returns at once after removal.
                for (ConnectionData d : readDataList) {
                    if (d.getUserIndex()==userIndex) {
                        String readData=d.getData();
                        if (isRemove) readDataList.remove(d);
                        return readData;
                    }
                }
            }
            return null;
        }
        public void readData(String data) throws Exception
        {
            // Reads exactly the byte count from the header; a negative length or end of stream
            // throws and ends the room loop.
            String[] param=data.split("\t",-1); // param 0: request name
            int userIndex=Integer.parseInt(param[1]);
            int len=Integer.parseInt(param[2]);
            if (len<0) throw new IOException();
            ByteArrayOutputStream byteData=new ByteArrayOutputStream();
            int index=0;
            while (index<len) {
                if (inStream==null) throw new IOException();
                int value=inStream.read();
                if (value==-1) throw new IOException();
                byteData.write(value);
                index++;
            }
            ConnectionData d=new ConnectionData();
            d.setUserIndex(userIndex);
            // Only the decoding is done outside the lock; adding to the queue is locked so readers
            // never see a half-changed list.
            d.setData(new String(byteData.toByteArray(),0,len));
            synchronized(this) {
                readDataList.add(d);
            }
        }
        public void write(String data) throws IOException
        {
            writeByIndex(-1,data);
        }
        public void writeByIndex(int userIndex,String data) throws IOException
        {
            // The frame is ">\t<target>\t<byte length>\n<data>", where target is "@" for everyone
            // or a user index. For example, "abc" to everyone becomes ">\t@\t3\nabc".
            if (outStream==null) throw new IOException();
            StringBuilder dataBuffer=new StringBuilder();
            dataBuffer.append(REQ_SEND_DATA+"\t"); // request name
            if (userIndex==-1) dataBuffer.append(DATA_ALL_PLAYERS+"\t"); // all players
            else dataBuffer.append(String.valueOf(userIndex)+"\t");  // a player
            // The length counts bytes in the default charset, which readData on the other side
            // uses to cut the payload.
            dataBuffer.append(String.valueOf(data.getBytes().length)+"\n"); // packet length
            dataBuffer.append(data); // packet data
            outStream.write(dataBuffer.toString().getBytes());
            outStream.flush();
        }
    }
    /**
     * Pairs one received payload with the user index of the player who sent it.
     */
    class ConnectionData
    {
        int userIndex;
        String data;
        public ConnectionData()
        {
        }
        public ConnectionData(int userIndex,String data)
        {
            this.userIndex=userIndex;
            this.data=data;
        }
        public void setUserIndex(int index)
        {
            userIndex=index;
        }
        public void setData(String data)
        {
            this.data=data;
        }
        public int getUserIndex()
        {
            return userIndex;
        }
        public String getData()
        {
            return data;
        }
    }
}
