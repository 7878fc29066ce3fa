/*
 * Keeps game logs in app-private files. One save file holds the game in progress, an index file
 * holds one tab-separated header per finished game, and a separate data file holds each game,
 * named with a timestamp and an ordinal. addGameLogData adds a header, cuts the index down to the
 * newest saveNumber entries, writes the data file, then deletes any data file the index no longer
 * names. Reading a log loads a GameLogData and walks its entries with the dataIndex cursor through
 * getLogKey, getLogValue and popLogValue.
 */
package com.game.good.hearts;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GameLog {
	
	// 保存ファイル系
	static final String LOG_FILE_PREFIX = "log_hearts_";
	static final String LOG_FILE_INDEX = LOG_FILE_PREFIX + "index";
	static final String LOG_FILE_DATA = LOG_FILE_PREFIX + "data_"; // 後にタイムスタンプが含まれる。
	static final String LOG_FILE_SAVE = LOG_FILE_PREFIX + "save";

	static final int MAX_NUMBER = 100000000; // ファイル名に付ける序数の上限数
	
	GameLogData data;
	Context context;
	/**
	 * The replay cursor into data. loadData and initData do not reset it, so call resetDataIndex
	 * before walking a new log.
	 */
	int dataIndex;
	
	public GameLog(Context context) {
		this.context = context;
		data = new GameLogData();
		dataIndex = 0;
	}
	
	// 新規作成用メソッド
	public void initData(GameSettings settings) {
		data = new GameLogData();
		data.setGameSettings(settings);
	}
	
	public int getDataIndex() {
		return dataIndex;
	}
	public void setDataIndex(int index) {
		dataIndex = index;
	}
	public void resetDataIndex() {
		dataIndex = 0;
	}
	
	public int getDataSize() {
		return data.getDataList().size();
	}
	public String getLogKey() {
		return data.getKey(dataIndex);
	}
	public Object getLogValue() {
		return data.getValue(dataIndex);
	}
	/**
	 * Returns the value at the cursor and then advances it; stepping past getDataSize is left to
	 * the caller.
	 */
	public Object popLogValue() {
		Object ret = data.getValue(dataIndex);
		dataIndex++;
		return ret;
	}
	
	/**
	 * data becomes null when the save file is missing or cannot be read.
	 */
	public void loadData() {
		data = this.getGameLogData(LOG_FILE_SAVE);
	}
	
	// ファイル名を指定して読み込む（GameLogData形式）
	public void loadDataByFileName(String filename) {
		data = this.getGameLogData(filename);
	}
	
	/**
	 * Every line, key lines and data lines alike, goes through setDataString in file order, which
	 * matches the order saveData writes. Returns null if the file is missing or an IOException
	 * occurs.
	 */
	public GameLogData getGameLogData(String filename) {
		
		BufferedReader reader = null;
		GameLogData ret;
		
		try{
			if(!existFile(filename)) return null;
			ret = new GameLogData(); // 存在チェックしてからインスタンス生成。
			reader = new BufferedReader(
					new InputStreamReader(context.openFileInput(filename)));
			
			String line;
			while((line = reader.readLine()) != null) {
				ret.setDataString(line);
			}
			reader.close();
			
		}catch(FileNotFoundException e) {
			
			if(reader == null){
			} else {
				try{ reader.close(); }catch(IOException ex){}
				reader = null;
			}
			return null;
			
		}catch(IOException e){
			
			if(reader == null){
			} else {
				try{ reader.close(); }catch(IOException ex){}
				reader = null;
			}
			return null;
			
		}finally{
			
			if(reader != null){
				try{ reader.close(); }catch(IOException e){}
			}
			
		}
		return ret;
	}
	
	public boolean saveData() {
		return saveData(LOG_FILE_SAVE, data);
	}
	
	// 任意のファイル名にデータを保存
	boolean saveData(String filename, GameLogData data) {
		
		PrintWriter writer = null;

		try{

			if(existFile(filename)) {
				deleteFile(filename);
			}

			writer = new PrintWriter(context.openFileOutput(
					filename,
					Context.MODE_PRIVATE));

			// key list
			String[] keyList = data.getKeyList();
			for(int i = 0; i < keyList.length; i++) {
				writer.println(data.getDataString(keyList[i]));
			}

			// data list
			int borderLine = data.getDataList().size();
			for(int i = 0; i < borderLine; i++) {
				writer.println(data.getData(i));
			}

			writer.flush();
			writer.close();
			return true;

		} catch(IOException e) {
			if(null == writer) {
			} else {
				writer.close();
				writer = null;
			}
			return false;
		} finally {
			if(null != writer) {
				writer.close();
			}
		}
	}
	
	// saveNumberは履歴を保存する数（上限）を指定する。
	public void addGameLogData(int saveNumber){

		GameLogHeader newHeaderData = this.addGameLogIndex(data, saveNumber);
		if(newHeaderData == null) return;
		if(saveNumber > 0) {
			this.saveData(newHeaderData.fileName, data);
		}

		// 無駄なログデータファイルをpurge
		this.deleteLogFile();
	}

	// return: 加えた新しいindexが返る。（但しnull: エラーの場合）
	GameLogHeader addGameLogIndex(GameLogData setupData, int saveNumber) {

		GameLogHeader newHeaderData;
		ArrayList<GameLogHeader> headerList = this.getGameLogHeaderList(); // null禁止
		newHeaderData = this.getNextGameLogHeader(setupData);
		headerList.add(newHeaderData);

		// With 5 stored headers plus the new one (size 6) and saveNumber 3, offset is 3, so
		// entries 3 to 5, the three newest, are kept. A negative saveNumber makes offset larger
		// than the size, and nothing is kept.
		int offset = headerList.size() - saveNumber;
		if(offset < 0) offset = 0;
		ArrayList<GameLogHeader> keptList = new ArrayList<GameLogHeader>();
		for(int i = offset ; i < headerList.size() ; i++) {
			keptList.add(headerList.get(i));
		}

		// header書き出し
		PrintWriter writer = null;
		try{

			// Rewrites the whole index from keptList; data files of dropped entries are removed
			// later by deleteLogFile.
			writer = new PrintWriter(context.openFileOutput(
					LOG_FILE_INDEX,
					Context.MODE_PRIVATE));

			for(int i = 0; i < keptList.size(); i++) {
				writer.println(keptList.get(i).getDataString());
			}

			writer.flush();
			writer.close();

		}catch(IOException e) {

			if(writer == null) {
			} else {
				writer.close();
				writer = null;
			}
			return null;

		} finally {

			if(writer != null) {
				writer.close();
			}

		}
		return newHeaderData;
	}

	// return: Headerが無い時にnull
	public GameLogHeader getGameLogHeaderLastData() {
		ArrayList<GameLogHeader> headerList = this.getGameLogHeaderList();
		if(headerList.size() == 0) return null;
		return headerList.get(headerList.size() - 1);
	}

	// return: （必ず）HeaderListのインスタンスが返る
	public ArrayList<GameLogHeader> getGameLogHeaderList() {

		BufferedReader reader = null;
		ArrayList<GameLogHeader> ret = new ArrayList<GameLogHeader>();
		try{

			if(!existFile(LOG_FILE_INDEX)) return ret;

			reader = new BufferedReader(
					new InputStreamReader(context.openFileInput(LOG_FILE_INDEX)));

			String line;
			while((line = reader.readLine()) != null) {
				if(!line.trim().equals("")) {
					GameLogHeader header = new GameLogHeader();
					header.setDataString(line);
					ret.add(header);
				}
			}
			reader.close();

		}catch(IOException e){

			if(reader == null) {
			} else {
				try{ reader.close(); }catch(IOException ex){}
				reader = null;
			}

		}finally{

			if(reader != null){
				try{ reader.close(); }catch(IOException e){}
			}

		}
		return ret;
	}

	GameLogHeader getNextGameLogHeader(GameLogData setupData) {

		GameLogHeader ret = new GameLogHeader();
		ret.setDate(setupData.date);
		ret.setWinner(setupData.getWinS());
		ret.setRank(setupData.getRankS());
		// fileName stays null if every ordinal is taken.
		ret.setFileName(this.getNextFileName());

		return ret;
	}

	// return: null ... エラー
	String getNextFileName(){

		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss_");
		// The timestamp only goes down to the second, so logs made within the same second get
		// suffixes 1, 2 and so on: the first name not yet on disk wins.
		for(int i = 1; i <= MAX_NUMBER; i++){
			String ret = LOG_FILE_DATA + df.format(d) + i;
			if(!this.existFile(ret)) return ret;
		}
		return null;
	}

	void deleteLogFile() {
		// Reads the index again after addGameLogIndex has rewritten it. The index and save files
		// do not start with LOG_FILE_DATA, so they are never deleted here.
		ArrayList<GameLogHeader> headerList = this.getGameLogHeaderList();
		String[] files = context.fileList();
		for(int i = 0; i < files.length; i++) {
			// Logデータファイルに限る
			if(!files[i].startsWith(LOG_FILE_DATA)) {
				continue;
			}
			// indexにfileNameが含まれている場合を除く
			if(!this.containsFileNameInHeaderList(headerList, files[i])) {
				this.deleteFile(files[i]);
			}
		}
	}

	boolean containsFileNameInHeaderList(ArrayList<GameLogHeader> header, String fileName) {
		for(int i = 0; i < header.size(); i++) {
			if(fileName.equals(header.get(i).getFileName())) {
				return true;
			}
		}
		return false;
	}

	public boolean existSaveFile() {
		return this.existFile(LOG_FILE_SAVE);
	}

	public boolean deleteSaveFile() {
		return this.deleteFile(LOG_FILE_SAVE);
	}

	public boolean existFile(String saveName){
		// Looks in getFilesDir, the same directory that openFileInput, openFileOutput and
		// deleteFile use.
		String path = context.getFilesDir().getPath();
		path += "/" + saveName;
		File f = new File(path);
		return f.exists();
	}

	boolean deleteFile(String fileName) {
		return context.deleteFile(fileName);
	}
	
}
