package com.game.good.common;

/**
 * Small string helpers shared by the game: joining arrays with a delimiter, and the boolean form
 * used in the online room-info string.
 */
public class Common {

	/**
	 * convertStringToBoolean reads back only STR_TRUE as true, so both methods must keep using
	 * this same pair.
	 */
	static final String STR_TRUE = "1";
	static final String STR_FALSE = "0";

	/**
	 * @brief 文字列配列を区切り文字で連結
	 */
	public static String joinStringArray(String[] array, String delim) {
		// n elements give n - 1 delimiters, and an empty array gives "". A null element is
		// written as "null", like String.valueOf.
		StringBuilder sb = new StringBuilder();
		// A null array throws NullPointerException at array.length.
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(delim);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * @brief 数値配列を区切り文字で連結
	 */
	public static String joinLongArray(long[] array, String delim) {
		// Each value is written with Long.toString, so it reads back with Long.parseLong.
		StringBuilder sb = new StringBuilder();
		// An empty array gives ""; n values give n - 1 delimiters.
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(delim);
			}
			sb.append(Long.toString(array[i]));
		}
		return sb.toString();
	}

	/**
	 * @brief booleanを文字列に変換
	 */
	public static String convertBooleanToString(boolean value) {
		// "1" or "0": neither contains "," or "=", which split the room-info string.
		return value ? STR_TRUE : STR_FALSE;
	}

	/**
	 * @brief 文字列をbooleanに変換
	 */
	public static boolean convertStringToBoolean(String value) {
		// Only "1" is true; anything else, null included, is false.
		return STR_TRUE.equals(value);
	}

}
