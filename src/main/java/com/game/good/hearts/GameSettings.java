/*
 * Holds a hearts game's settings. load copies each setting from the app's default
 * SharedPreferences into a field, falling back to a string resource when a key has never been
 * stored, and the getters then hand those fields to the rest of the game. A second group of net
 * rule fields is filled only through its setters. Their getters return the locally loaded rule
 * instead when netFlg is false and the opponent is the AI. Two static helpers read and write
 * single strings in a separate private preferences file. The constructor only stores the context,
 * so load must run before the getters return anything but Java defaults.
 */
package com.game.good.hearts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.viptpt.card.R;

public class GameSettings implements Cloneable {
	static final String APPLICATION_NAME = "hearts";
	/**
	 * Name of the private SharedPreferences file used by putSysprefString and getSysprefString,
	 * kept apart from the default preferences that load reads.
	 */
	static final String FILENAME_SYSPREF = "syspref";

	static final String ONLINE_GAME_NAME = "hearts";
	/**
	 * Host and port where online play starts: the Java system properties hearts.online.host and
	 * hearts.online.port, read once when the class loads (the default host is a placeholder). The
	 * port for direct TCP/IP play is the separate port setting.
	 */
	static final String ONLINE_START_HOST = System.getProperty("hearts.online.host", "203.0.113.10");
	/**
	 * Integer.getInteger returns the default both when the property is absent and when its text is
	 * not a decimal integer, so a malformed property silently yields the built-in port.
	 */
	static final int ONLINE_START_PORT = Integer.getInteger("hearts.online.port", 14438);
	static final int ONLINE_NOTIFY_INTERVAL = 15;

	/**
	 * Opponent codes that load can place in opponent; every getNet getter compares opponent with
	 * OPPONENT_AI to decide between local and net rules.
	 */
	static final int OPPONENT_AI = 1;
	static final int OPPONENT_BLUETOOTH = 2;
	static final int OPPONENT_TCPIP = 3;
	static final int OPPONENT_ONLINE_PRIVATE = 4;
	static final int OPPONENT_ONLINE_PUBLIC = 5;

	/**
	 * Each constant group below lists the integer codes a matching int field can hold after load
	 * parses its preference string; the field keeps whatever number was stored, even one outside
	 * its group.
	 */
	static final int DIFFICULTY_LEVEL1 = 1;
	static final int DIFFICULTY_LEVEL2 = 2;
	static final int DIFFICULTY_LEVEL3 = 3;
	static final int DIFFICULTY_LEVEL4 = 4;
	static final int DIFFICULTY_LEVEL5 = 5;
	static final int DIFFICULTY_RANDOM = 6;
	static final int DIFFICULTY_CUSTOM = 7;

	static final int AI_LEVEL1 = 1;
	static final int AI_LEVEL2 = 2;
	static final int AI_LEVEL3 = 3;
	static final int AI_LEVEL4 = 4;
	static final int AI_LEVEL5 = 5;
	static final int AI_LEVELX = 6;

	static final int NET_AI_LEVEL1 = 1;
	static final int NET_AI_LEVEL2 = 2;
	static final int NET_AI_LEVEL3 = 3;
	static final int NET_AI_LEVEL4 = 4;
	static final int NET_AI_LEVEL5 = 5;
	static final int NET_AI_RANDOM = 6;
	static final int NET_AI_CUSTOM = 7;

	static final int FIRST_DEALER_CLOCKWISE = 1;
	static final int FIRST_DEALER_PLAYER = 2;
	static final int FIRST_DEALER_AI_WEST = 3;
	static final int FIRST_DEALER_AI_NORTH = 4;
	static final int FIRST_DEALER_AI_EAST = 5;
	static final int FIRST_DEALER_RANDOM = 6;

	static final int END_GAME_POINTS = 1;
	static final int END_GAME_DEALS = 2;
	static final int END_GAME_POINTS_DEALS = 3;

	static final int FIRST_TRICK_TWO_OF_CLUB = 1;
	static final int FIRST_TRICK_FOREHAND = 2;

	static final int EXCHANGE_STANDARD = 1;
	static final int EXCHANGE_LEFT = 2;
	static final int EXCHANGE_RIGHT = 3;
	static final int EXCHANGE_OPPOSITE = 4;
	static final int EXCHANGE_NONE = 5;

	static final int SHOOTING_MOON_ADD_OR_DEDUCT = 1;
	static final int SHOOTING_MOON_ADD_ONLY = 2;
	static final int SHOOTING_MOON_DEDUCT_ONLY = 3;

	static final int REVOKE_ENABLE = 1;
	static final int REVOKE_DISABLE = 3;

	static final int ANIMATION_VERY_SLOW = 1;
	static final int ANIMATION_SLOW = 2;
	static final int ANIMATION_MEDIUM = 3;
	static final int ANIMATION_FAST = 4;
	static final int ANIMATION_VERY_FAST = 5;
	static final int ANIMATION_DISABLE = 6;
	static final int ANIMATION_CUSTOM = 7;

	static final int BACKGROUND_DEFAULT = 1;
	static final int BACKGROUND_CUSTOM = 34;
	static final int BACKGROUND_IMAGE1 = 100;
	static final int BACKGROUND_IMAGE2 = 101;
	static final int BACKGROUND_IMAGE3 = 102;
	static final int BACKGROUND_IMAGE4 = 103;
	static final int BACKGROUND_IMAGE5 = 104;

	static final int BUTTON_POSITION_TOP = 1;
	static final int BUTTON_POSITION_BOTTOM = 2;
	static final int BUTTON_POSITION_DISABLE = 3;

	static final int BUTTON_SIZE_SMALL = 1;
	static final int BUTTON_SIZE_LARGE = 2;

	static final int BUTTON_IMAGE1 = 1;
	static final int BUTTON_IMAGE2 = 2;

	static final int CONTROL_TAP1 = 3;
	static final int CONTROL_TAP2 = 1;
	static final int CONTROL_TAP_AND_DRAG = 2;

	static final int CARD_BACK_IMAGE1 = 1;
	static final int CARD_BACK_IMAGE2 = 2;
	static final int CARD_BACK_IMAGE3 = 3;
	static final int CARD_BACK_IMAGE4 = 4;
	static final int CARD_BACK_IMAGE5 = 5;
	static final int CARD_BACK_IMAGE6 = 6;
	static final int CARD_BACK_IMAGE7 = 7;
	static final int CARD_BACK_IMAGE8 = 8;
	static final int CARD_BACK_IMAGE9 = 9;
	static final int CARD_BACK_IMAGE10 = 10;
	static final int CARD_BACK_IMAGE11 = 11;
	static final int CARD_BACK_IMAGE12 = 12;
	static final int CARD_BACK_IMAGE13 = 13;
	static final int CARD_BACK_IMAGE14 = 14;
	static final int CARD_BACK_IMAGE15 = 15;
	static final int CARD_BACK_IMAGE16 = 16;

	static final int CARD_FACE_IMAGE1 = 1;
	static final int CARD_FACE_IMAGE2 = 2;
	static final int CARD_FACE_IMAGE3 = 3;
	static final int CARD_FACE_IMAGE4 = 4;

	static final int SCORE_IMAGE1 = 1;
	static final int SCORE_IMAGE2 = 2;
	static final int SCORE_IMAGE3 = 3;

	static final int SORT_DESCENDING = 1;
	static final int SORT_ASCENDING = 2;
	static final int SORT_DISABLE = 3;

	static final int ZOOM_STRETCH1 = 1;
	static final int ZOOM_STRETCH2 = 2;
	static final int ZOOM_DISABLE = 3;
	static final int ZOOM_CUSTOM = 4;

	/**
	 * Discoverable codes, which getDiscoverableDuration turns into second counts;
	 * DISCOVERABLE_DISABLE and any unlisted code map to 0 there.
	 */
	static final int DISCOVERABLE_120 = 1;
	static final int DISCOVERABLE_180 = 2;
	static final int DISCOVERABLE_240 = 3;
	static final int DISCOVERABLE_300 = 4;
	static final int DISCOVERABLE_DISABLE = 5;

	static final int GRAPHICS_QUALITY_HIGH = 1;
	static final int GRAPHICS_QUALITY_LOW = 2;

	static final int SCREEN_AUTO = 1;
	static final int SCREEN_PORTRAIT1 = 2;
	static final int SCREEN_LANDSCAPE1 = 3;
	static final int SCREEN_PORTRAIT2 = 4;
	static final int SCREEN_LANDSCAPE2 = 5;

	static final int SCREEN_SIZE_AUTO_LAYOUT = 1;
	static final int SCREEN_SIZE_AUTO_DISPLAY = 2;
	static final int SCREEN_SIZE_AUTO_LAYOUT_2 = 3;

	static final int THEME_DEFAULT = 1;
	static final int THEME_DEFAULT_LIGHT = 2;
	static final int THEME_DEFAULT_DAYNIGHT = 3;
	static final int THEME_BASE = 4;
	static final int THEME_HOLO = 5;
	static final int THEME_HOLO_LIGHT = 6;
	static final int THEME_MATERIAL = 7;
	static final int THEME_MATERIAL_LIGHT = 8;

	static final int LANGUAGE_AUTO = 1;
	static final int LANGUAGE_DEFAULT = 2;
	static final int LANGUAGE_JAPANESE = 3;

	/**
	 * Filled only by load; before it runs, ints read 0, booleans false and Strings null, which
	 * getOnlineName alone guards against.
	 */
	int opponent;
	int difficulty;
	int aiLevelW;
	int aiLevelN;
	int aiLevelE;
	/**
	 * Unlike the net rule fields further down, these per-seat net AI levels come from preferences
	 * in load.
	 */
	int netAILevel;
	int netAILevelW;
	int netAILevelN;
	int netAILevelE;
	String playerName;
	String aiNameW;
	String aiNameN;
	String aiNameE;
	boolean showingNames;
	int playerNameSize;
	int firstDealer;
	int endGame;
	int endGamePoints;
	int endGameDeals;
	int firstTrick;
	int exchange;
	boolean breakingHearts;
	boolean omnibus;
	int penaltyCard;
	int shootingMoon;
	boolean shootingSun;
	int revoke;
	boolean autoFaceDown;
	int autoSort;
	int animation;
	int animationRate;
	int animationTrick;
	int frameRate;
	int bgColor;
	int bgColorRed;
	int bgColorGreen;
	int bgColorBlue;
	int buttonPosition;
	int buttonSize;
	int buttonImage;
	boolean confirm;
	int control;
	int cardBack;
	int cardFace;
	int scoreImage;
	int graphicsQuality;
	boolean save;
	int screenOrientation;
	int screenSize;
	boolean sound;
	int soundVolume;
	boolean titleBar;
	int theme;
	boolean fullScreen;
	int zoom;
	int zoomWidth;
	int zoomHeight;
	boolean zoomStretch;
	boolean turningOn;
	int discoverable;
	int port;
	String onlineName;
	int logSize;
	int language;

	/**
	 * Rule values for networked play; load never writes them, so they stay 0 or false until the
	 * matching setNet setter is called.
	 */
	int netEndGame;
	int netEndGamePoints;
	int netEndGameDeals;
	int netFirstTrick;
	int netExchange;
	boolean netBreakingHearts;
	boolean netOmnibus;
	int netPenaltyCard;
	int netShootingMoon;
	boolean netShootingSun;
	int netRevoke;

	/**
	 * Shared by every preference reader; it must be non-null before load or any get*Preference
	 * call, or context.getResources() throws.
	 */
	Context context;
	/**
	 * Switches the getNet getters between net and local rules; starts false and changes only
	 * through setNetFlg.
	 */
	boolean netFlg;

	/**
	 * Stores the context without reading preferences, so a new instance needs load before its
	 * getters mean anything.
	 */
	public GameSettings(Context context) {
		this.context = context;
		this.netFlg = false;
	}

	/**
	 * Setting this to true makes every getNet getter return the net value even when opponent is
	 * OPPONENT_AI.
	 */
	public void setNetFlg(boolean netFlg) {
		this.netFlg = netFlg;
	}

	/**
	 * Object.clone gives a shallow copy: the clone shares the same Context and String references
	 * and copies each primitive field, so later changes to one object's fields do not reach the
	 * other.
	 */
	public GameSettings clone() {
		try {
			return (GameSettings) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	/**
	 * Each call reads every key afresh, so calling it again picks up preference changes made since
	 * the last load; the net rule fields and netFlg are left as they were.
	 */
	public void load() {
		// A stored integer or default resource value that is not a decimal integer makes
		// getIntegerPreference throw, and load stops at that key with the later fields unchanged.
		opponent = getIntegerPreference("opponent", R.string.pd_opponent);
		difficulty = getIntegerPreference("difficulty", R.string.pd_difficulty);
		aiLevelW = getIntegerPreference("ai_level_w", R.string.pd_ai_level_w);
		aiLevelN = getIntegerPreference("ai_level_n", R.string.pd_ai_level_n);
		aiLevelE = getIntegerPreference("ai_level_e", R.string.pd_ai_level_e);
		netAILevel = getIntegerPreference("net_ai_level",
				R.string.pd_net_ai_level);
		// When no net seat level has been stored, the per-seat net level falls back to the same
		// resource default used for the local seat level above.
		netAILevelW = getIntegerPreference("net_ai_level_w",
				R.string.pd_ai_level_w);
		netAILevelN = getIntegerPreference("net_ai_level_n",
				R.string.pd_ai_level_n);
		netAILevelE = getIntegerPreference("net_ai_level_e",
				R.string.pd_ai_level_e);
		playerName = getStringPreference("player_name",
				R.string.pd_player_name);
		aiNameW = getStringPreference("ai_name_w", R.string.pd_ai_name_w);
		aiNameN = getStringPreference("ai_name_n", R.string.pd_ai_name_n);
		aiNameE = getStringPreference("ai_name_e", R.string.pd_ai_name_e);
		showingNames = getBooleanPreference("showing_names",
				R.string.pd_showing_names);
		playerNameSize = getIntegerPreference("player_name_size",
				R.string.pd_player_name_size);
		firstDealer = getIntegerPreference("first_dealer",
				R.string.pd_first_dealer);
		endGame = getIntegerPreference("end_game", R.string.pd_end_game);
		endGamePoints = getIntegerPreference("end_game_points",
				R.string.pd_end_game_points);
		endGameDeals = getIntegerPreference("end_game_deals",
				R.string.pd_end_game_deals);
		firstTrick = getIntegerPreference("first_trick", R.string.pd_first_trick);
		exchange = getIntegerPreference("exchange", R.string.pd_exchange);
		breakingHearts = getBooleanPreference("breaking_hearts",
				R.string.pd_breaking_hearts);
		omnibus = getBooleanPreference("omnibus", R.string.pd_omnibus);
		penaltyCard = getIntegerPreference("penalty_card",
				R.string.pd_penalty_card);
		shootingMoon = getIntegerPreference("shooting_moon",
				R.string.pd_shooting_moon);
		shootingSun = getBooleanPreference("shooting_sun",
				R.string.pd_shooting_sun);
		revoke = getIntegerPreference("revoke", R.string.pd_revoke);
		autoFaceDown = getBooleanPreference("face_down", R.string.pd_face_down);
		autoSort = getIntegerPreference("sort", R.string.pd_sort);
		animation = getIntegerPreference("animation", R.string.pd_animation);
		animationRate = getIntegerPreference("animation_rate",
				R.string.pd_animation_rate);
		animationTrick = getIntegerPreference("animation_trick",
				R.string.pd_animation_trick);
		frameRate = getIntegerPreference("frame_rate", R.string.pd_frame_rate);
		bgColor = getIntegerPreference("bg_color", R.string.pd_bg_color);
		bgColorRed = getIntegerPreference("bg_color_red",
				R.string.pd_bg_color_red);
		bgColorGreen = getIntegerPreference("bg_color_green",
				R.string.pd_bg_color_green);
		bgColorBlue = getIntegerPreference("bg_color_blue",
				R.string.pd_bg_color_blue);
		buttonPosition = getIntegerPreference("button_position",
				R.string.pd_button_position);
		buttonSize = getIntegerPreference("button_size", R.string.pd_button_size);
		buttonImage = getIntegerPreference("button_image",
				R.string.pd_button_image);
		confirm = getBooleanPreference("confirm", R.string.pd_confirm);
		control = getIntegerPreference("control", R.string.pd_control);
		cardBack = getIntegerPreference("card_back", R.string.pd_card_back);
		cardFace = getIntegerPreference("card_face", R.string.pd_card_face);
		scoreImage = getIntegerPreference("score_image", R.string.pd_score_image);
		graphicsQuality = getIntegerPreference("graphics_quality",
				R.string.pd_graphics_quality);
		save = getBooleanPreference("save", R.string.pd_save);
		screenOrientation = getIntegerPreference("screen_orientation",
				R.string.pd_screen_orientation);
		screenSize = getIntegerPreference("screen_size", R.string.pd_screen_size);
		sound = getBooleanPreference("sound", R.string.pd_sound);
		soundVolume = getIntegerPreference("sound_volume",
				R.string.pd_sound_volume);
		titleBar = getBooleanPreference("title_bar", R.string.pd_title_bar);
		theme = getIntegerPreference("theme", R.string.pd_theme);
		fullScreen = getBooleanPreference("full_screen", R.string.pd_full_screen);
		zoom = getIntegerPreference("zoom", R.string.pd_zoom);
		zoomWidth = getIntegerPreference("zoom_width", R.string.pd_zoom_width);
		zoomHeight = getIntegerPreference("zoom_height", R.string.pd_zoom_height);
		zoomStretch = getBooleanPreference("zoom_stretch",
				R.string.pd_zoom_stretch);
		turningOn = getBooleanPreference("turning_on", R.string.pd_turning_on);
		discoverable = getIntegerPreference("discoverable",
				R.string.pd_discoverable);
		port = getIntegerPreference("port", R.string.pd_port);
		onlineName = getStringPreference("online_name", R.string.pd_online_name);
		logSize = getIntegerPreference("log_size", R.string.pd_log_size);
		language = getIntegerPreference("language", R.string.pd_language);
	}

	/**
	 * Integer settings are stored as strings, so this takes the resource string as the default,
	 * lets a stored string replace it, and parses the result; for example a stored "3" under
	 * "exchange" gives 3, while "abc" throws NumberFormatException.
	 */
	int getIntegerPreference(String key, int id) {
		final Resources res = context.getResources();
		String value = res.getString(id);
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		value = pref.getString(key, value);
		// Only the final string is parsed, so a bad resource default never fails as long as a
		// valid value has been stored under the key.
		return Integer.parseInt(value);
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; any other resource text
	 * gives a default of false.
	 */
	boolean getBooleanPreference(String key, int id) {
		final Resources res = context.getResources();
		boolean defValue = Boolean.parseBoolean(res.getString(id));
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Unlike the integer settings, the value here is read with getBoolean, so the key must
		// hold a stored boolean, not a string.
		return pref.getBoolean(key, defValue);
	}

	/**
	 * Returns the stored string, or the resource text when the key is absent; the result can be
	 * null if null was stored.
	 */
	String getStringPreference(String key, int id) {
		final Resources res = context.getResources();
		final String defValue = res.getString(id);
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		return pref.getString(key, defValue);
	}

	/**
	 * commit writes synchronously before returning, so a following getSysprefString on the same
	 * file sees the new value; the boolean result of commit is ignored.
	 */
	public static void putSysprefString(Context context, String key, String value){
		SharedPreferences pref = context.getSharedPreferences(FILENAME_SYSPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Reads from the separate syspref file, so keys written by load's preference screen are not
	 * visible here and vice versa.
	 */
	public static String getSysprefString(Context context, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(FILENAME_SYSPREF, Context.MODE_PRIVATE);
		return pref.getString(key, defValue);
	}

	public int getOpponent() {
		return opponent;
	}

	public int getDifficulty() {
		return difficulty;
	}

	// seats: 2 = west, 3 = north, 4 = east
	public int getAILevel(int teamNo) {
		// rc starts at 0, so any other seat number falls through every branch, e.g. getAILevel(1)
		// returns 0.
		int rc = 0;
		if (teamNo == 2)
			rc = aiLevelW;
		else if (teamNo == 3)
			rc = aiLevelN;
		else if (teamNo == 4)
			rc = aiLevelE;
		return rc;
	}

	public int getAILevelW() {
		return aiLevelW;
	}

	public int getAILevelN() {
		return aiLevelN;
	}

	public int getAILevelE() {
		return aiLevelE;
	}

	public int getNetAILevel() {
		return netAILevel;
	}

	public int getNetAILevel(int teamNo) {
		// Same seat mapping as getAILevel but over the net levels; any seat other than 2, 3 or 4
		// gives 0.
		int rc = 0;
		if (teamNo == 2)
			rc = netAILevelW;
		else if (teamNo == 3)
			rc = netAILevelN;
		else if (teamNo == 4)
			rc = netAILevelE;
		return rc;
	}

	public int getNetAILevelW() {
		return netAILevelW;
	}

	public int getNetAILevelN() {
		return netAILevelN;
	}

	public int getNetAILevelE() {
		return netAILevelE;
	}

	public String getAIName(int teamNo) {
		// Starts from an empty string, so an unknown seat yields "" rather than null; a known seat
		// can still yield null if load has not run.
		String rc = "";
		if (teamNo == 2)
			rc = aiNameW;
		else if (teamNo == 3)
			rc = aiNameN;
		else if (teamNo == 4)
			rc = aiNameE;
		return rc;
	}

	public String getAINameW() {
		return aiNameW;
	}

	public String getAINameN() {
		return aiNameN;
	}

	public String getAINameE() {
		return aiNameE;
	}

	public String getPlayerName() {
		return playerName;
	}

	public boolean getShowingNames() {
		return showingNames;
	}

	public int getPlayerNameSize() {
		return playerNameSize;
	}

	public int getFirstDealer() {
		return firstDealer;
	}

	public int getEndGame() {
		return endGame;
	}

	public int getEndGamePoints() {
		return endGamePoints;
	}

	public int getEndGameDeals() {
		return endGameDeals;
	}

	public int getFirstTrick() {
		return firstTrick;
	}

	public int getExchange() {
		return exchange;
	}

	public boolean getBreakingHearts() {
		return breakingHearts;
	}

	public boolean getOmnibus() {
		return omnibus;
	}

	public int getPenaltyCard() {
		return penaltyCard;
	}

	public int getShootingMoon() {
		return shootingMoon;
	}

	public boolean getShootingSun() {
		return shootingSun;
	}

	public int getRevoke() {
		return revoke;
	}

	public boolean getAutoFaceDown() {
		return autoFaceDown;
	}

	public int getAutoSort() {
		return autoSort;
	}

	public int getAnimation() {
		return animation;
	}

	public int getAnimationRate() {
		return animationRate;
	}

	public int getAnimationTrick() {
		return animationTrick;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getBackgroundColor() {
		return bgColor;
	}

	public int getBackgroundColorRed() {
		return bgColorRed;
	}

	public int getBackgroundColorGreen() {
		return bgColorGreen;
	}

	public int getBackgroundColorBlue() {
		return bgColorBlue;
	}

	public int getButtonPosition() {
		return buttonPosition;
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public int getButtonImage() {
		return buttonImage;
	}

	public boolean getConfirm() {
		return confirm;
	}

	public int getControl() {
		return control;
	}

	public int getCardBack() {
		return cardBack;
	}

	public int getCardFace() {
		return cardFace;
	}

	public int getScoreImage() {
		return scoreImage;
	}

	public int getGraphicsQuality() {
		return graphicsQuality;
	}

	public boolean getSave() {
		return save;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public int getScreenSize() {
		return screenSize;
	}

	public boolean getSound() {
		return sound;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public boolean getTitleBar() {
		return titleBar;
	}

	public int getTheme() {
		return theme;
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public int getZoom() {
		return zoom;
	}

	public int getZoomWidth() {
		return zoomWidth;
	}

	public int getZoomHeight() {
		return zoomHeight;
	}

	public boolean getZoomStretch() {
		return zoomStretch;
	}

	public boolean getTurningOn() {
		return turningOn;
	}

	public int getDiscoverable() {
		return discoverable;
	}

	public int getDiscoverableDuration() {
		// Maps the stored discoverable code to a duration in seconds, e.g. discoverable 3
		// (DISCOVERABLE_240) gives 240; DISCOVERABLE_DISABLE or an unknown code gives 0.
		int rc = 0;
		switch (discoverable) {
			case DISCOVERABLE_120:
				rc = 120;
				break;
			case DISCOVERABLE_180:
				rc = 180;
				break;
			case DISCOVERABLE_240:
				rc = 240;
				break;
			case DISCOVERABLE_300:
				rc = 300;
				break;
		}
		return rc;
	}

	public int getPlayerNumber() {
		// Comes from a constant in GameEngine, not from preferences, so load has no effect on it.
		return GameEngine.SEAT_COUNT;
	}

	public int getPort() {
		return port;
	}

	public String getOnlineName() {
		// Shields callers from null: before load, or when null was set, this returns "".
		String rc = "";
		if (this.onlineName != null)
			rc = this.onlineName;
		return rc;
	}

	/**
	 * Changes only this object's field; nothing is written back to preferences, so the next load
	 * restores the stored name.
	 */
	public void setOnlineName(String onlineName) {
		this.onlineName = onlineName;
	}

	public int getLogSize() {
		return logSize;
	}

	public int getLanguage() {
		return language;
	}

	public void initNetValue() {
	}

	/**
	 * Stores the agreed net value; it has no effect on what getNetEndGame returns while netFlg is
	 * false and opponent is OPPONENT_AI.
	 */
	public void setNetEndGame(int value) {
		netEndGame = value;
	}

	public int getNetEndGame() {
		// Chooses the local rule only when both conditions hold. With netFlg false, opponent 1 and
		// endGame 2, this returns 2 whatever netEndGame holds; with opponent 3 it returns
		// netEndGame, which is 0 until setNetEndGame runs.
		int rc = netEndGame;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = endGame;
		return rc;
	}

	public void setNetEndGamePoints(int value) {
		netEndGamePoints = value;
	}

	/**
	 * Same selection as getNetEndGame: the local endGamePoints when netFlg is false and the
	 * opponent is the AI, otherwise the value last passed to setNetEndGamePoints.
	 */
	public int getNetEndGamePoints() {
		int rc = netEndGamePoints;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = endGamePoints;
		return rc;
	}

	public void setNetEndGameDeals(int value) {
		netEndGameDeals = value;
	}

	/**
	 * Returns the local endGameDeals only when netFlg is false and opponent equals OPPONENT_AI;
	 * any other opponent code, or netFlg true, gives the net value.
	 */
	public int getNetEndGameDeals() {
		int rc = netEndGameDeals;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = endGameDeals;
		return rc;
	}

	public void setNetFirstTrick(int value) {
		netFirstTrick = value;
	}

	/**
	 * Follows the same rule as the other getNet getters, so with a networked opponent and no
	 * setNetFirstTrick call it returns 0, which matches no FIRST_TRICK code.
	 */
	public int getNetFirstTrick() {
		int rc = netFirstTrick;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = firstTrick;
		return rc;
	}

	public void setNetExchange(int value) {
		netExchange = value;
	}

	/**
	 * Local exchange for a non-network AI game, otherwise netExchange; an unset net value is 0,
	 * outside the EXCHANGE codes.
	 */
	public int getNetExchange() {
		int rc = netExchange;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = exchange;
		return rc;
	}

	public void setNetBreakingHearts(boolean value) {
		netBreakingHearts = value;
	}

	/**
	 * Boolean variant of the same selection; an unset net value reads false.
	 */
	public boolean getNetBreakingHearts() {
		boolean rc = netBreakingHearts;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = breakingHearts;
		return rc;
	}

	public void setNetOmnibus(boolean value) {
		netOmnibus = value;
	}

	/**
	 * Returns omnibus for a local AI game and netOmnibus otherwise, which reads false until
	 * setNetOmnibus is called.
	 */
	public boolean getNetOmnibus() {
		boolean rc = netOmnibus;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = omnibus;
		return rc;
	}

	public void setNetPenaltyCard(int value) {
		netPenaltyCard = value;
	}

	/**
	 * Local penaltyCard for a non-network AI game, otherwise the value from setNetPenaltyCard, 0
	 * if never set.
	 */
	public int getNetPenaltyCard() {
		int rc = netPenaltyCard;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = penaltyCard;
		return rc;
	}

	public void setNetShootingMoon(int value) {
		netShootingMoon = value;
	}

	/**
	 * Same selection; an unset netShootingMoon of 0 matches no SHOOTING_MOON code.
	 */
	public int getNetShootingMoon() {
		int rc = netShootingMoon;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = shootingMoon;
		return rc;
	}

	public void setNetShootingSun(boolean value) {
		netShootingSun = value;
	}

	/**
	 * Boolean selection like getNetBreakingHearts; the net value reads false until
	 * setNetShootingSun runs.
	 */
	public boolean getNetShootingSun() {
		boolean rc = netShootingSun;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = shootingSun;
		return rc;
	}

	public void setNetRevoke(int value) {
		netRevoke = value;
	}

	/**
	 * Local revoke for a non-network AI game, otherwise netRevoke; as with each getNet getter,
	 * both conditions must hold for the local value to win.
	 */
	public int getNetRevoke() {
		int rc = netRevoke;
		if ((netFlg == false) && (opponent == OPPONENT_AI))
			rc = revoke;
		return rc;
	}

}
