/*
 * Loads and releases every image the game draws, as BasicBitmap objects held in public fields that
 * other code reads directly. The constructor picks a resolution prefix from main.getSize(), then
 * fills the images that no setting chooses and the five groups chosen by main.settings:
 * background, buttons, card faces, card back and score. Each of those five groups can be reloaded
 * alone through a public load method, which recomputes the prefix, and released alone through the
 * matching recycle method, while recycleAll releases everything. Every lookup goes through
 * getResId, which joins prefix and name into an Android drawable resource name.
 */
package com.game.good.hearts;

public class BitmapManager {

	/**
	 * Resource name prefixes for the three image resolutions. getPrefix picks one and getResId
	 * puts it in front of every name, so each drawable must exist under every prefix a size value
	 * can select. For example PREFIX_25 with "back03" looks up "s25_back03".
	 */
	static final  String PREFIX_100 = "s100_";
	static final  String PREFIX_50 = "s50_";
	static final  String PREFIX_25 = "s25_";

	/**
	 * Source of everything this class reads: size and orientation, the scale ratios, width and
	 * height, the settings that choose each image set, and the Android context used for resource
	 * lookup. It is read again on every load, so changing a setting and then calling the matching
	 * load method picks up the new value.
	 */
	Main main;

	// background
	public BasicBitmap bmpBackground;

	// btn
	public BasicBitmap bmpBtnNewgame;
	/**
	 * The menu button fields here, with bmpBtnNewgame above, are filled together by
	 * loadButtonBitmap from one settings-dependent name family and released together by
	 * recycleButton.
	 */
	public BasicBitmap bmpBtnOpponents;
	public BasicBitmap bmpBtnOptions;
	public BasicBitmap bmpBtnQuit;
	public BasicBitmap bmpBtnOnline;
	public BasicBitmap bmpBtnRules;
	/**
	 * Unlike the menu buttons around it, this one is loaded by loadBitmap, does not depend on the
	 * button settings, and is released only by recycleAll, not by recycleButton.
	 */
	public BasicBitmap bmpBtnReplay;

	/**
	 * The seven replay-control images, with separate disabled variants for stop, back and next,
	 * are loaded by loadButtonBitmap in the same pass as the menu buttons and share their name
	 * family, so a change of button image or size replaces them too.
	 */
	public BasicBitmap bmpBtnReplayPlay;
	public BasicBitmap bmpBtnReplayStop;
	public BasicBitmap bmpBtnReplayStopDisable;
	public BasicBitmap bmpBtnReplayBack;
	public BasicBitmap bmpBtnReplayBackDisable;
	public BasicBitmap bmpBtnReplayNext;
	public BasicBitmap bmpBtnReplayNextDisable;
	
	// icon
	public BasicBitmap bmpIconDisconnect;
	/**
	 * These icons, like the disconnect icon before them, come from loadBitmap and ignore every
	 * setting. No public load method rebuilds them, and recycleAll is the only recycle method here
	 * that releases them.
	 */
	public BasicBitmap bmpIconWarning;
	public BasicBitmap bmpIconRematch;
	public BasicBitmap bmpIconRematchCancel;
	
	// card face
	public BasicBitmap[][] bmpCard = new BasicBitmap[4][13]; // suit s h d c, rank A-K
	/**
	 * Four stand-alone card images loaded by loadBitmap under the fixed names "card1", "card2",
	 * "card3" and "card5", independent of the card face setting, so changing faces does not
	 * replace them.
	 */
	public BasicBitmap bmpCard1;
	public BasicBitmap bmpCard2;
	public BasicBitmap bmpCard3;
	public BasicBitmap bmpCard5;
	
	// card back
	public BasicBitmap bmpCardBack;

	// game
	public BasicBitmap bmpBtn1;
	/**
	 * Game-screen buttons and direction arrows, from bmpBtn1 above down to bmpBtnArrowE, are
	 * loaded once by loadBitmap with no setting involved and are released only by recycleAll.
	 */
	public BasicBitmap bmpBtnDeal;
	public BasicBitmap bmpBtnPass;
	public BasicBitmap bmpBtnDeduct;
	public BasicBitmap bmpBtnAdd;
	public BasicBitmap bmpBtnRevoke;
	public BasicBitmap bmpBtnArrow;
	public BasicBitmap bmpBtnArrowS;
	public BasicBitmap bmpBtnArrowW;
	public BasicBitmap bmpBtnArrowN;
	public BasicBitmap bmpBtnArrowE;

	// score
	public BasicBitmap bmpScore;
	
	
	/**
	 * Needs main to have its context, settings, size, ratios, orientation, width and height ready
	 * before construction, because every loader reads them at once. loadBitmap runs first for the
	 * settings-independent images; each of the other five loaders follows one setting.
	 */
	public BitmapManager(Main main){
		this.main = main;
		// A single prefix passed to all six loaders keeps every image from this construction at
		// one resolution.
		String prefix = getPrefix();
		loadBitmap(prefix);
		loadBackgroundBitmap(prefix);
		loadButtonBitmap(prefix);
		loadCardFaceBitmap(prefix);
		loadCardBackBitmap(prefix);
		loadScoreBitmap(prefix);
	}

	/**
	 * Rebuilds only bmpBackground from the current background setting, orientation, width and
	 * height, with the prefix for the current size. The old object is replaced without being
	 * recycled here; releasing it is left to recycleBackground.
	 */
	public void loadBackground(){
		loadBackgroundBitmap(getPrefix());
	}
	
	/**
	 * Reloads the thirteen menu and replay buttons for the current button image and size settings.
	 * It does not touch bmpBtnReplay or the game buttons from loadBitmap, and old objects are
	 * replaced without recycle, which recycleButton covers.
	 */
	public void loadButton(){
		loadButtonBitmap(getPrefix());
	}
	
	/**
	 * Replaces all 52 entries of bmpCard for the current card face setting; bmpCard1 to bmpCard5
	 * are untouched. recycleFace releases the previous entries.
	 */
	public void loadCardFace(){
		loadCardFaceBitmap(getPrefix());
		
	}
	
	/**
	 * Reloads bmpCardBack. If the setting is outside 1 to 16 nothing is assigned and the current
	 * object stays in place.
	 */
	public void loadCardBack(){
		loadCardBackBitmap(getPrefix());
	}

	/**
	 * Reloads bmpScore; as with the card back, a score setting matching none of the three known
	 * images assigns nothing.
	 */
	public void loadScore(){
		loadScoreBitmap(getPrefix());
	}
	
	/**
	 * Maps main.getSize() to a name prefix: SIZE_25 to "s25_", SIZE_50 to "s50_", and any other
	 * value to "s100_". Because it reads the size on each call, the public load methods follow a
	 * size change, while images loaded earlier keep their old resolution until their group is
	 * reloaded.
	 */
	public String getPrefix(){
		String prefix;
		// The switch compares the value from getSize directly with the BasicCanvas constants,
		// which must therefore be compile-time constants for the cases to compile.
		switch(main.getSize()){
		case BasicCanvas.SIZE_25:
			prefix = PREFIX_25;
			break;
		case BasicCanvas.SIZE_50:
			prefix = PREFIX_50;
			break;
		// Falling back to the 100 set means every size value yields a prefix, so getResId is never
		// handed a null prefix from here.
		default:
			prefix = PREFIX_100;
			break;
		}
		return prefix;
	}
	
	/**
	 * Loads the images that no setting chooses: four card images, twelve game buttons and arrows,
	 * and four icons. Each is scaled with main.getRatioX() and main.getRatioY() rather than given
	 * a pixel size. None of these has a public reload method, so they keep the prefix chosen at
	 * construction.
	 */
	void loadBitmap(String prefix){
		
		// The trailing true is passed for every card image in this class, faces, backs and these
		// four, and for no other image.
		bmpCard1 = new BasicBitmap(main, getResId(prefix, "card1"), main.getRatioX(), main.getRatioY(), true);
		bmpCard2 = new BasicBitmap(main, getResId(prefix, "card2"), main.getRatioX(), main.getRatioY(), true);
		bmpCard3 = new BasicBitmap(main, getResId(prefix, "card3"), main.getRatioX(), main.getRatioY(), true);
		bmpCard5 = new BasicBitmap(main, getResId(prefix, "card5"), main.getRatioX(), main.getRatioY(), true);

		// Game buttons use the four-argument form; only the prefix varies, since no name here
		// depends on a setting.
		bmpBtn1 = new BasicBitmap(main, getResId(prefix, "btn1"), main.getRatioX(), main.getRatioY());
		bmpBtnDeal = new BasicBitmap(main, getResId(prefix, "btn_deal"), main.getRatioX(), main.getRatioY());
		bmpBtnPass = new BasicBitmap(main, getResId(prefix, "btn_pass"), main.getRatioX(), main.getRatioY());
		bmpBtnDeduct = new BasicBitmap(main, getResId(prefix, "btn_deduct"), main.getRatioX(), main.getRatioY());
		bmpBtnAdd = new BasicBitmap(main, getResId(prefix, "btn_add"), main.getRatioX(), main.getRatioY());
		bmpBtnRevoke = new BasicBitmap(main, getResId(prefix, "btn_revoke"), main.getRatioX(), main.getRatioY());
		bmpBtnArrow = new BasicBitmap(main, getResId(prefix, "btn_arrow"), main.getRatioX(), main.getRatioY());
		bmpBtnArrowS = new BasicBitmap(main, getResId(prefix, "btn_arrow_s"), main.getRatioX(), main.getRatioY());
		bmpBtnArrowW = new BasicBitmap(main, getResId(prefix, "btn_arrow_w"), main.getRatioX(), main.getRatioY());
		bmpBtnArrowN = new BasicBitmap(main, getResId(prefix, "btn_arrow_n"), main.getRatioX(), main.getRatioY());
		bmpBtnArrowE = new BasicBitmap(main, getResId(prefix, "btn_arrow_e"), main.getRatioX(), main.getRatioY());
		// bmpBtnReplay is loaded here with the game buttons, so loadButton and the button settings
		// never change it.
		bmpBtnReplay = new BasicBitmap(main, getResId(prefix, "btn_replay"), main.getRatioX(), main.getRatioY());

		// No public load method rebuilds the icons, so they keep the resolution chosen at
		// construction even if the size changes later.
		bmpIconDisconnect = new BasicBitmap(main, getResId(prefix, "icon_disconnect"), main.getRatioX(), main.getRatioY());
		bmpIconWarning = new BasicBitmap(main, getResId(prefix, "icon_warning"), main.getRatioX(), main.getRatioY());
		bmpIconRematch = new BasicBitmap(main, getResId(prefix, "icon_rematch"), main.getRatioX(), main.getRatioY());
		bmpIconRematchCancel = new BasicBitmap(main, getResId(prefix, "icon_rematch_cancel"), main.getRatioX(), main.getRatioY());
	}

	/**
	 * Builds the background at an explicit pixel size taken from main.width and main.height,
	 * instead of the ratio scaling used for every other image. For a portrait width of 480 and
	 * height of 800, the bitmap is requested at 800 by 480 and the 90 degree turn below stands it
	 * at 480 by 800.
	 */
	void loadBackgroundBitmap(String prefix){
		int width, height;
		// the images are landscape; in portrait they are rotated after loading
		if(main.getOrientation()==BasicCanvas.ORIENTATION_PORTRAIT){
			// The swap requests the landscape shape that matches the portrait screen once it is
			// turned 90 degrees below.
			height = main.width;
			width = main.height;
		}
		else{
			height = main.height;
			width = main.width;
		}
		// background
		if(main.settings.getBackgroundColor() == GameSettings.BACKGROUND_IMAGE1){
			// The five background images are matched by exact value and passed the width and
			// height worked out above instead of the ratios.
			bmpBackground = new BasicBitmap(main, getResId(prefix, "background01_landscape"), width, height);
		}else if(main.settings.getBackgroundColor() == GameSettings.BACKGROUND_IMAGE2){
			bmpBackground = new BasicBitmap(main, getResId(prefix, "background02_landscape"), width, height);
		}else if(main.settings.getBackgroundColor() == GameSettings.BACKGROUND_IMAGE3){
			bmpBackground = new BasicBitmap(main, getResId(prefix, "background03_landscape"), width, height);
		}else if(main.settings.getBackgroundColor() == GameSettings.BACKGROUND_IMAGE4){
			bmpBackground = new BasicBitmap(main, getResId(prefix, "background04_landscape"), width, height);
		}else if(main.settings.getBackgroundColor() == GameSettings.BACKGROUND_IMAGE5){
			bmpBackground = new BasicBitmap(main, getResId(prefix, "background05_landscape"), width, height);
		}else if(main.settings.getBackgroundColor() >= GameSettings.BACKGROUND_IMAGE1){
			bmpBackground = new BasicBitmap(main, getResId(prefix, "background01_landscape"), width, height);
		}else{
			// A value below BACKGROUND_IMAGE1 means no image: the field is set to null, dropping
			// any earlier reference, and both the rotate step below and recycleBackground check
			// for null.
			bmpBackground = null;
		}
		// rotate
		if(bmpBackground != null && main.getOrientation()==BasicCanvas.ORIENTATION_PORTRAIT){
			// Rotation happens after loading, so in portrait the stored bitmap is the rotated one;
			// in landscape it is kept as loaded.
			bmpBackground.rotate(90f);
		}
	}

	/**
	 * Two settings pick one of four name families for the same thirteen fields: button image 2
	 * adds "_2" and large size adds "_l", giving btn_2_l_, btn_2_, btn_l_ or btn_. Any button
	 * image other than BUTTON_IMAGE2 and any size other than BUTTON_SIZE_LARGE use the plain
	 * forms. With image 2, normal size and prefix s50_, the play button resolves to
	 * "s50_btn_2_replay_play".
	 */
	void loadButtonBitmap(String prefix){
		// Image setting is tested first, then size, giving a two by two choice. Each of the four
		// inner branches assigns all thirteen fields, so no field keeps an image from a previous
		// family.
		if(main.settings.getButtonImage() == GameSettings.BUTTON_IMAGE2){
			// Large size puts "_l" after the image part, so names in this branch read btn_2_l_
			// followed by the button.
			if(main.settings.getButtonSize() == GameSettings.BUTTON_SIZE_LARGE){
				bmpBtnNewgame = new BasicBitmap(main, getResId(prefix, "btn_2_l_newgame"), main.getRatioX(), main.getRatioY());
				bmpBtnOpponents = new BasicBitmap(main, getResId(prefix, "btn_2_l_opponents"), main.getRatioX(), main.getRatioY());
				bmpBtnOptions = new BasicBitmap(main, getResId(prefix, "btn_2_l_options"), main.getRatioX(), main.getRatioY());
				bmpBtnQuit = new BasicBitmap(main, getResId(prefix, "btn_2_l_quit"), main.getRatioX(), main.getRatioY());
				bmpBtnOnline = new BasicBitmap(main, getResId(prefix, "btn_2_l_online"), main.getRatioX(), main.getRatioY());
				bmpBtnRules = new BasicBitmap(main, getResId(prefix, "btn_2_l_rules"), main.getRatioX(), main.getRatioY());

				// Each replay control that can be disabled has its own disabled image, so every
				// family must supply all seven replay names as well as the six menu ones.
				bmpBtnReplayPlay = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_play"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStop = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_stop"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStopDisable = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_stop_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBack = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_back"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBackDisable = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_back_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNext = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_next"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNextDisable = new BasicBitmap(main, getResId(prefix, "btn_2_l_replay_next_disable"), main.getRatioX(), main.getRatioY());
			}
			else{
				// Normal size with image 2: the names keep "_2" but drop "_l".
				bmpBtnNewgame = new BasicBitmap(main, getResId(prefix, "btn_2_newgame"), main.getRatioX(), main.getRatioY());
				bmpBtnOpponents = new BasicBitmap(main, getResId(prefix, "btn_2_opponents"), main.getRatioX(), main.getRatioY());
				bmpBtnOptions = new BasicBitmap(main, getResId(prefix, "btn_2_options"), main.getRatioX(), main.getRatioY());
				bmpBtnQuit = new BasicBitmap(main, getResId(prefix, "btn_2_quit"), main.getRatioX(), main.getRatioY());
				bmpBtnOnline = new BasicBitmap(main, getResId(prefix, "btn_2_online"), main.getRatioX(), main.getRatioY());
				bmpBtnRules = new BasicBitmap(main, getResId(prefix, "btn_2_rules"), main.getRatioX(), main.getRatioY());

				bmpBtnReplayPlay = new BasicBitmap(main, getResId(prefix, "btn_2_replay_play"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStop = new BasicBitmap(main, getResId(prefix, "btn_2_replay_stop"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStopDisable = new BasicBitmap(main, getResId(prefix, "btn_2_replay_stop_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBack = new BasicBitmap(main, getResId(prefix, "btn_2_replay_back"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBackDisable = new BasicBitmap(main, getResId(prefix, "btn_2_replay_back_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNext = new BasicBitmap(main, getResId(prefix, "btn_2_replay_next"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNextDisable = new BasicBitmap(main, getResId(prefix, "btn_2_replay_next_disable"), main.getRatioX(), main.getRatioY());
			}
		}
		else{
			// Same thirteen assignments as the image 2 branch, with "_2" removed from every name.
			if(main.settings.getButtonSize() == GameSettings.BUTTON_SIZE_LARGE){
				bmpBtnNewgame = new BasicBitmap(main, getResId(prefix, "btn_l_newgame"), main.getRatioX(), main.getRatioY());
				bmpBtnOpponents = new BasicBitmap(main, getResId(prefix, "btn_l_opponents"), main.getRatioX(), main.getRatioY());
				bmpBtnOptions = new BasicBitmap(main, getResId(prefix, "btn_l_options"), main.getRatioX(), main.getRatioY());
				bmpBtnQuit = new BasicBitmap(main, getResId(prefix, "btn_l_quit"), main.getRatioX(), main.getRatioY());
				bmpBtnOnline = new BasicBitmap(main, getResId(prefix, "btn_l_online"), main.getRatioX(), main.getRatioY());
				bmpBtnRules = new BasicBitmap(main, getResId(prefix, "btn_l_rules"), main.getRatioX(), main.getRatioY());

				bmpBtnReplayPlay = new BasicBitmap(main, getResId(prefix, "btn_l_replay_play"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStop = new BasicBitmap(main, getResId(prefix, "btn_l_replay_stop"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStopDisable = new BasicBitmap(main, getResId(prefix, "btn_l_replay_stop_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBack = new BasicBitmap(main, getResId(prefix, "btn_l_replay_back"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBackDisable = new BasicBitmap(main, getResId(prefix, "btn_l_replay_back_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNext = new BasicBitmap(main, getResId(prefix, "btn_l_replay_next"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNextDisable = new BasicBitmap(main, getResId(prefix, "btn_l_replay_next_disable"), main.getRatioX(), main.getRatioY());
			}
			else{
				// Plain family, for example "s100_btn_newgame" at full size; this is what any
				// unrecognised pair of button image and size settings resolves to.
				bmpBtnNewgame = new BasicBitmap(main, getResId(prefix, "btn_newgame"), main.getRatioX(), main.getRatioY());
				bmpBtnOpponents = new BasicBitmap(main, getResId(prefix, "btn_opponents"), main.getRatioX(), main.getRatioY());
				bmpBtnOptions = new BasicBitmap(main, getResId(prefix, "btn_options"), main.getRatioX(), main.getRatioY());
				bmpBtnQuit = new BasicBitmap(main, getResId(prefix, "btn_quit"), main.getRatioX(), main.getRatioY());
				bmpBtnOnline = new BasicBitmap(main, getResId(prefix, "btn_online"), main.getRatioX(), main.getRatioY());
				bmpBtnRules = new BasicBitmap(main, getResId(prefix, "btn_rules"), main.getRatioX(), main.getRatioY());

				bmpBtnReplayPlay = new BasicBitmap(main, getResId(prefix, "btn_replay_play"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStop = new BasicBitmap(main, getResId(prefix, "btn_replay_stop"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayStopDisable = new BasicBitmap(main, getResId(prefix, "btn_replay_stop_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBack = new BasicBitmap(main, getResId(prefix, "btn_replay_back"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayBackDisable = new BasicBitmap(main, getResId(prefix, "btn_replay_back_disable"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNext = new BasicBitmap(main, getResId(prefix, "btn_replay_next"), main.getRatioX(), main.getRatioY());
				bmpBtnReplayNextDisable = new BasicBitmap(main, getResId(prefix, "btn_replay_next_disable"), main.getRatioX(), main.getRatioY());
			}
		}
	}

	/**
	 * Fills all 52 slots for one card face set. Image 2 and image 3 use "card2_" or "card3_" with
	 * a two-digit rank and a suit letter, image 4 uses "card_p_", and any other value uses "card"
	 * with an unpadded rank, so the ace of spades is "card1s" there but "card2_01s" in set 2.
	 * Every branch assigns every slot, so no entry is left over from a previous face set.
	 */
	void loadCardFaceBitmap(String prefix){
		if(main.settings.getCardFace() == GameSettings.CARD_FACE_IMAGE2){
			// spades
			bmpCard[0][0] = new BasicBitmap(main, getResId(prefix, "card2_01s"), main.getRatioX(), main.getRatioY(), true);
			// Within a row, column j holds rank j+1 and the name carries it as two digits, so this
			// column 1 entry is the two and column 9 reads "10s".
			bmpCard[0][1] = new BasicBitmap(main, getResId(prefix, "card2_02s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][2] = new BasicBitmap(main, getResId(prefix, "card2_03s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][3] = new BasicBitmap(main, getResId(prefix, "card2_04s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][4] = new BasicBitmap(main, getResId(prefix, "card2_05s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][5] = new BasicBitmap(main, getResId(prefix, "card2_06s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][6] = new BasicBitmap(main, getResId(prefix, "card2_07s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][7] = new BasicBitmap(main, getResId(prefix, "card2_08s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][8] = new BasicBitmap(main, getResId(prefix, "card2_09s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][9] = new BasicBitmap(main, getResId(prefix, "card2_10s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][10] = new BasicBitmap(main, getResId(prefix, "card2_11s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][11] = new BasicBitmap(main, getResId(prefix, "card2_12s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][12] = new BasicBitmap(main, getResId(prefix, "card2_13s"), main.getRatioX(), main.getRatioY(), true);
			// hearts
			bmpCard[1][0] = new BasicBitmap(main, getResId(prefix, "card2_01h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][1] = new BasicBitmap(main, getResId(prefix, "card2_02h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][2] = new BasicBitmap(main, getResId(prefix, "card2_03h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][3] = new BasicBitmap(main, getResId(prefix, "card2_04h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][4] = new BasicBitmap(main, getResId(prefix, "card2_05h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][5] = new BasicBitmap(main, getResId(prefix, "card2_06h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][6] = new BasicBitmap(main, getResId(prefix, "card2_07h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][7] = new BasicBitmap(main, getResId(prefix, "card2_08h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][8] = new BasicBitmap(main, getResId(prefix, "card2_09h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][9] = new BasicBitmap(main, getResId(prefix, "card2_10h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][10] = new BasicBitmap(main, getResId(prefix, "card2_11h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][11] = new BasicBitmap(main, getResId(prefix, "card2_12h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][12] = new BasicBitmap(main, getResId(prefix, "card2_13h"), main.getRatioX(), main.getRatioY(), true);
			// diamond
			bmpCard[2][0] = new BasicBitmap(main, getResId(prefix, "card2_01d"), main.getRatioX(), main.getRatioY(), true);
			// Row 2 takes the d names and row 3 below takes the c names, completing the 52 entries
			// for this set.
			bmpCard[2][1] = new BasicBitmap(main, getResId(prefix, "card2_02d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][2] = new BasicBitmap(main, getResId(prefix, "card2_03d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][3] = new BasicBitmap(main, getResId(prefix, "card2_04d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][4] = new BasicBitmap(main, getResId(prefix, "card2_05d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][5] = new BasicBitmap(main, getResId(prefix, "card2_06d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][6] = new BasicBitmap(main, getResId(prefix, "card2_07d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][7] = new BasicBitmap(main, getResId(prefix, "card2_08d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][8] = new BasicBitmap(main, getResId(prefix, "card2_09d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][9] = new BasicBitmap(main, getResId(prefix, "card2_10d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][10] = new BasicBitmap(main, getResId(prefix, "card2_11d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][11] = new BasicBitmap(main, getResId(prefix, "card2_12d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][12] = new BasicBitmap(main, getResId(prefix, "card2_13d"), main.getRatioX(), main.getRatioY(), true);
			// clubs
			bmpCard[3][0] = new BasicBitmap(main, getResId(prefix, "card2_01c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][1] = new BasicBitmap(main, getResId(prefix, "card2_02c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][2] = new BasicBitmap(main, getResId(prefix, "card2_03c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][3] = new BasicBitmap(main, getResId(prefix, "card2_04c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][4] = new BasicBitmap(main, getResId(prefix, "card2_05c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][5] = new BasicBitmap(main, getResId(prefix, "card2_06c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][6] = new BasicBitmap(main, getResId(prefix, "card2_07c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][7] = new BasicBitmap(main, getResId(prefix, "card2_08c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][8] = new BasicBitmap(main, getResId(prefix, "card2_09c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][9] = new BasicBitmap(main, getResId(prefix, "card2_10c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][10] = new BasicBitmap(main, getResId(prefix, "card2_11c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][11] = new BasicBitmap(main, getResId(prefix, "card2_12c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][12] = new BasicBitmap(main, getResId(prefix, "card2_13c"), main.getRatioX(), main.getRatioY(), true);
		}
		else if(main.settings.getCardFace() == GameSettings.CARD_FACE_IMAGE3){
			// spades
			bmpCard[0][0] = new BasicBitmap(main, getResId(prefix, "card3_01s"), main.getRatioX(), main.getRatioY(), true);
			// Set 3 mirrors set 2 slot for slot, with "card3_" in place of "card2_".
			bmpCard[0][1] = new BasicBitmap(main, getResId(prefix, "card3_02s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][2] = new BasicBitmap(main, getResId(prefix, "card3_03s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][3] = new BasicBitmap(main, getResId(prefix, "card3_04s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][4] = new BasicBitmap(main, getResId(prefix, "card3_05s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][5] = new BasicBitmap(main, getResId(prefix, "card3_06s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][6] = new BasicBitmap(main, getResId(prefix, "card3_07s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][7] = new BasicBitmap(main, getResId(prefix, "card3_08s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][8] = new BasicBitmap(main, getResId(prefix, "card3_09s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][9] = new BasicBitmap(main, getResId(prefix, "card3_10s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][10] = new BasicBitmap(main, getResId(prefix, "card3_11s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][11] = new BasicBitmap(main, getResId(prefix, "card3_12s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][12] = new BasicBitmap(main, getResId(prefix, "card3_13s"), main.getRatioX(), main.getRatioY(), true);
			// hearts
			bmpCard[1][0] = new BasicBitmap(main, getResId(prefix, "card3_01h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][1] = new BasicBitmap(main, getResId(prefix, "card3_02h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][2] = new BasicBitmap(main, getResId(prefix, "card3_03h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][3] = new BasicBitmap(main, getResId(prefix, "card3_04h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][4] = new BasicBitmap(main, getResId(prefix, "card3_05h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][5] = new BasicBitmap(main, getResId(prefix, "card3_06h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][6] = new BasicBitmap(main, getResId(prefix, "card3_07h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][7] = new BasicBitmap(main, getResId(prefix, "card3_08h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][8] = new BasicBitmap(main, getResId(prefix, "card3_09h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][9] = new BasicBitmap(main, getResId(prefix, "card3_10h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][10] = new BasicBitmap(main, getResId(prefix, "card3_11h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][11] = new BasicBitmap(main, getResId(prefix, "card3_12h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][12] = new BasicBitmap(main, getResId(prefix, "card3_13h"), main.getRatioX(), main.getRatioY(), true);
			// diamond
			bmpCard[2][0] = new BasicBitmap(main, getResId(prefix, "card3_01d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][1] = new BasicBitmap(main, getResId(prefix, "card3_02d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][2] = new BasicBitmap(main, getResId(prefix, "card3_03d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][3] = new BasicBitmap(main, getResId(prefix, "card3_04d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][4] = new BasicBitmap(main, getResId(prefix, "card3_05d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][5] = new BasicBitmap(main, getResId(prefix, "card3_06d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][6] = new BasicBitmap(main, getResId(prefix, "card3_07d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][7] = new BasicBitmap(main, getResId(prefix, "card3_08d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][8] = new BasicBitmap(main, getResId(prefix, "card3_09d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][9] = new BasicBitmap(main, getResId(prefix, "card3_10d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][10] = new BasicBitmap(main, getResId(prefix, "card3_11d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][11] = new BasicBitmap(main, getResId(prefix, "card3_12d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][12] = new BasicBitmap(main, getResId(prefix, "card3_13d"), main.getRatioX(), main.getRatioY(), true);
			// clubs
			bmpCard[3][0] = new BasicBitmap(main, getResId(prefix, "card3_01c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][1] = new BasicBitmap(main, getResId(prefix, "card3_02c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][2] = new BasicBitmap(main, getResId(prefix, "card3_03c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][3] = new BasicBitmap(main, getResId(prefix, "card3_04c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][4] = new BasicBitmap(main, getResId(prefix, "card3_05c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][5] = new BasicBitmap(main, getResId(prefix, "card3_06c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][6] = new BasicBitmap(main, getResId(prefix, "card3_07c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][7] = new BasicBitmap(main, getResId(prefix, "card3_08c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][8] = new BasicBitmap(main, getResId(prefix, "card3_09c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][9] = new BasicBitmap(main, getResId(prefix, "card3_10c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][10] = new BasicBitmap(main, getResId(prefix, "card3_11c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][11] = new BasicBitmap(main, getResId(prefix, "card3_12c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][12] = new BasicBitmap(main, getResId(prefix, "card3_13c"), main.getRatioX(), main.getRatioY(), true);
		}
		else if(main.settings.getCardFace() == GameSettings.CARD_FACE_IMAGE4){
			// spades
			bmpCard[0][0] = new BasicBitmap(main, getResId(prefix, "card_p_01s"), main.getRatioX(), main.getRatioY(), true);
			// Set 4 uses the "card_p_" names with the same two-digit rank and suit letter.
			bmpCard[0][1] = new BasicBitmap(main, getResId(prefix, "card_p_02s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][2] = new BasicBitmap(main, getResId(prefix, "card_p_03s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][3] = new BasicBitmap(main, getResId(prefix, "card_p_04s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][4] = new BasicBitmap(main, getResId(prefix, "card_p_05s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][5] = new BasicBitmap(main, getResId(prefix, "card_p_06s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][6] = new BasicBitmap(main, getResId(prefix, "card_p_07s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][7] = new BasicBitmap(main, getResId(prefix, "card_p_08s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][8] = new BasicBitmap(main, getResId(prefix, "card_p_09s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][9] = new BasicBitmap(main, getResId(prefix, "card_p_10s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][10] = new BasicBitmap(main, getResId(prefix, "card_p_11s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][11] = new BasicBitmap(main, getResId(prefix, "card_p_12s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][12] = new BasicBitmap(main, getResId(prefix, "card_p_13s"), main.getRatioX(), main.getRatioY(), true);
			// hearts
			bmpCard[1][0] = new BasicBitmap(main, getResId(prefix, "card_p_01h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][1] = new BasicBitmap(main, getResId(prefix, "card_p_02h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][2] = new BasicBitmap(main, getResId(prefix, "card_p_03h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][3] = new BasicBitmap(main, getResId(prefix, "card_p_04h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][4] = new BasicBitmap(main, getResId(prefix, "card_p_05h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][5] = new BasicBitmap(main, getResId(prefix, "card_p_06h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][6] = new BasicBitmap(main, getResId(prefix, "card_p_07h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][7] = new BasicBitmap(main, getResId(prefix, "card_p_08h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][8] = new BasicBitmap(main, getResId(prefix, "card_p_09h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][9] = new BasicBitmap(main, getResId(prefix, "card_p_10h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][10] = new BasicBitmap(main, getResId(prefix, "card_p_11h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][11] = new BasicBitmap(main, getResId(prefix, "card_p_12h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][12] = new BasicBitmap(main, getResId(prefix, "card_p_13h"), main.getRatioX(), main.getRatioY(), true);
			// diamond
			bmpCard[2][0] = new BasicBitmap(main, getResId(prefix, "card_p_01d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][1] = new BasicBitmap(main, getResId(prefix, "card_p_02d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][2] = new BasicBitmap(main, getResId(prefix, "card_p_03d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][3] = new BasicBitmap(main, getResId(prefix, "card_p_04d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][4] = new BasicBitmap(main, getResId(prefix, "card_p_05d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][5] = new BasicBitmap(main, getResId(prefix, "card_p_06d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][6] = new BasicBitmap(main, getResId(prefix, "card_p_07d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][7] = new BasicBitmap(main, getResId(prefix, "card_p_08d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][8] = new BasicBitmap(main, getResId(prefix, "card_p_09d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][9] = new BasicBitmap(main, getResId(prefix, "card_p_10d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][10] = new BasicBitmap(main, getResId(prefix, "card_p_11d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][11] = new BasicBitmap(main, getResId(prefix, "card_p_12d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][12] = new BasicBitmap(main, getResId(prefix, "card_p_13d"), main.getRatioX(), main.getRatioY(), true);
			// clubs
			bmpCard[3][0] = new BasicBitmap(main, getResId(prefix, "card_p_01c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][1] = new BasicBitmap(main, getResId(prefix, "card_p_02c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][2] = new BasicBitmap(main, getResId(prefix, "card_p_03c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][3] = new BasicBitmap(main, getResId(prefix, "card_p_04c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][4] = new BasicBitmap(main, getResId(prefix, "card_p_05c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][5] = new BasicBitmap(main, getResId(prefix, "card_p_06c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][6] = new BasicBitmap(main, getResId(prefix, "card_p_07c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][7] = new BasicBitmap(main, getResId(prefix, "card_p_08c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][8] = new BasicBitmap(main, getResId(prefix, "card_p_09c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][9] = new BasicBitmap(main, getResId(prefix, "card_p_10c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][10] = new BasicBitmap(main, getResId(prefix, "card_p_11c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][11] = new BasicBitmap(main, getResId(prefix, "card_p_12c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][12] = new BasicBitmap(main, getResId(prefix, "card_p_13c"), main.getRatioX(), main.getRatioY(), true);
		}
		else {
			// spades
			bmpCard[0][0] = new BasicBitmap(main, getResId(prefix, "card1s"), main.getRatioX(), main.getRatioY(), true);
			// Default set, used for any card face value other than images 2, 3 and 4. Ranks are
			// not zero padded here, so column 12 reads "card13s".
			bmpCard[0][1] = new BasicBitmap(main, getResId(prefix, "card2s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][2] = new BasicBitmap(main, getResId(prefix, "card3s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][3] = new BasicBitmap(main, getResId(prefix, "card4s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][4] = new BasicBitmap(main, getResId(prefix, "card5s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][5] = new BasicBitmap(main, getResId(prefix, "card6s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][6] = new BasicBitmap(main, getResId(prefix, "card7s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][7] = new BasicBitmap(main, getResId(prefix, "card8s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][8] = new BasicBitmap(main, getResId(prefix, "card9s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][9] = new BasicBitmap(main, getResId(prefix, "card10s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][10] = new BasicBitmap(main, getResId(prefix, "card11s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][11] = new BasicBitmap(main, getResId(prefix, "card12s"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[0][12] = new BasicBitmap(main, getResId(prefix, "card13s"), main.getRatioX(), main.getRatioY(), true);
			// hearts
			bmpCard[1][0] = new BasicBitmap(main, getResId(prefix, "card1h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][1] = new BasicBitmap(main, getResId(prefix, "card2h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][2] = new BasicBitmap(main, getResId(prefix, "card3h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][3] = new BasicBitmap(main, getResId(prefix, "card4h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][4] = new BasicBitmap(main, getResId(prefix, "card5h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][5] = new BasicBitmap(main, getResId(prefix, "card6h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][6] = new BasicBitmap(main, getResId(prefix, "card7h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][7] = new BasicBitmap(main, getResId(prefix, "card8h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][8] = new BasicBitmap(main, getResId(prefix, "card9h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][9] = new BasicBitmap(main, getResId(prefix, "card10h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][10] = new BasicBitmap(main, getResId(prefix, "card11h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][11] = new BasicBitmap(main, getResId(prefix, "card12h"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[1][12] = new BasicBitmap(main, getResId(prefix, "card13h"), main.getRatioX(), main.getRatioY(), true);
			// diamond
			bmpCard[2][0] = new BasicBitmap(main, getResId(prefix, "card1d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][1] = new BasicBitmap(main, getResId(prefix, "card2d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][2] = new BasicBitmap(main, getResId(prefix, "card3d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][3] = new BasicBitmap(main, getResId(prefix, "card4d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][4] = new BasicBitmap(main, getResId(prefix, "card5d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][5] = new BasicBitmap(main, getResId(prefix, "card6d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][6] = new BasicBitmap(main, getResId(prefix, "card7d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][7] = new BasicBitmap(main, getResId(prefix, "card8d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][8] = new BasicBitmap(main, getResId(prefix, "card9d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][9] = new BasicBitmap(main, getResId(prefix, "card10d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][10] = new BasicBitmap(main, getResId(prefix, "card11d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][11] = new BasicBitmap(main, getResId(prefix, "card12d"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[2][12] = new BasicBitmap(main, getResId(prefix, "card13d"), main.getRatioX(), main.getRatioY(), true);
			// clubs
			bmpCard[3][0] = new BasicBitmap(main, getResId(prefix, "card1c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][1] = new BasicBitmap(main, getResId(prefix, "card2c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][2] = new BasicBitmap(main, getResId(prefix, "card3c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][3] = new BasicBitmap(main, getResId(prefix, "card4c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][4] = new BasicBitmap(main, getResId(prefix, "card5c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][5] = new BasicBitmap(main, getResId(prefix, "card6c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][6] = new BasicBitmap(main, getResId(prefix, "card7c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][7] = new BasicBitmap(main, getResId(prefix, "card8c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][8] = new BasicBitmap(main, getResId(prefix, "card9c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][9] = new BasicBitmap(main, getResId(prefix, "card10c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][10] = new BasicBitmap(main, getResId(prefix, "card11c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][11] = new BasicBitmap(main, getResId(prefix, "card12c"), main.getRatioX(), main.getRatioY(), true);
			bmpCard[3][12] = new BasicBitmap(main, getResId(prefix, "card13c"), main.getRatioX(), main.getRatioY(), true);
		}		
	}

	/**
	 * Chooses one of sixteen card backs by number, compared with plain literals 1 to 16 rather
	 * than GameSettings constants, named back01 to back16. Any other number assigns nothing, so
	 * bmpCardBack keeps its previous object, or stays null if none was ever loaded. A setting of 7
	 * with prefix s100_ resolves to "s100_back07".
	 */
	void loadCardBackBitmap(String prefix){
		// getCardBack() is read again for each comparison, so a value of 16 is fetched sixteen
		// times before it matches.
		if(main.settings.getCardBack() == 1){
			// Each back is a card image and gets the same true flag as the faces, scaled by the
			// ratios.
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back01"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 2){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back02"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 3){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back03"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 4){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back04"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 5){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back05"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 6){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back06"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 7){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back07"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 8){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back08"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 9){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back09"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 10){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back10"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 11){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back11"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 12){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back12"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 13){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back13"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 14){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back14"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 15){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back15"), main.getRatioX(), main.getRatioY(), true);
		}else if(main.settings.getCardBack() == 16){
			bmpCardBack = new BasicBitmap(main, getResId(prefix, "back16"), main.getRatioX(), main.getRatioY(), true);
		}
	}

	/**
	 * Picks one of three score images with ratio scaling and no card flag. A setting matching none
	 * of SCORE_IMAGE1 to SCORE_IMAGE3 leaves bmpScore unchanged.
	 */
	void loadScoreBitmap(String prefix){
		if(main.settings.getScoreImage() == GameSettings.SCORE_IMAGE1){
			bmpScore = new BasicBitmap(main, getResId(prefix, "score1"), main.getRatioX(), main.getRatioY());
		}else if(main.settings.getScoreImage() == GameSettings.SCORE_IMAGE2){
			bmpScore = new BasicBitmap(main, getResId(prefix, "score2"), main.getRatioX(), main.getRatioY());
		}else if(main.settings.getScoreImage() == GameSettings.SCORE_IMAGE3){
			bmpScore = new BasicBitmap(main, getResId(prefix, "score3"), main.getRatioX(), main.getRatioY());
		}
	}

	
	
	/**
	 * The recycle methods call recycle on each non-null bitmap but leave the field pointing at it,
	 * so a field holds its recycled object until the matching load method assigns a new one. The
	 * null checks matter for fields never loaded, such as a background set to null.
	 */
	public void recycleBackground(){
		// background
		if(bmpBackground!=null) bmpBackground.recycle();
	}

	/**
	 * Releases the same thirteen fields that loadButtonBitmap assigns; bmpBtnReplay and the other
	 * game buttons from loadBitmap are left alone.
	 */
	public void recycleButton(){
		// btn
		if(bmpBtnNewgame!=null) bmpBtnNewgame.recycle();
		if(bmpBtnOpponents!=null) bmpBtnOpponents.recycle();
		if(bmpBtnOptions!=null) bmpBtnOptions.recycle();
		if(bmpBtnQuit!=null) bmpBtnQuit.recycle();
		if(bmpBtnOnline!=null) bmpBtnOnline.recycle();
		if(bmpBtnRules!=null) bmpBtnRules.recycle();

		if(bmpBtnReplayPlay!=null) bmpBtnReplayPlay.recycle();
		if(bmpBtnReplayStop!=null) bmpBtnReplayStop.recycle();
		if(bmpBtnReplayStopDisable!=null) bmpBtnReplayStopDisable.recycle();
		if(bmpBtnReplayBack!=null) bmpBtnReplayBack.recycle();
		if(bmpBtnReplayBackDisable!=null) bmpBtnReplayBackDisable.recycle();
		if(bmpBtnReplayNext!=null) bmpBtnReplayNext.recycle();
		if(bmpBtnReplayNextDisable!=null) bmpBtnReplayNextDisable.recycle();

	}

	/**
	 * Walks the fixed 4 by 13 grid of bmpCard, the same shape the array is created with, releasing
	 * every loaded card face.
	 */
	public void recycleFace(){
		// card face
		for(int i=0; i<4; i++){
			for(int j=0; j<13; j++){
				// The null check covers slots never filled; after any card face load all 52 are
				// set.
				if(bmpCard[i][j]!=null) bmpCard[i][j].recycle();
			}
		}
	}

	/**
	 * Releases only bmpCardBack; the stand-alone bmpCard1 to bmpCard5 images are released by
	 * recycleAll.
	 */
	public void recycleBack(){
		// card back
		if(bmpCardBack!=null) bmpCardBack.recycle();
	}
	public void recycleScore(){
		// score
		if(bmpScore!=null) bmpScore.recycle();
	}

	
	/**
	 * Covers every bitmap field in the class: the five setting groups, the images loaded by
	 * loadBitmap, and the icons, which no other recycle method reaches. Like the others it leaves
	 * references in place, so every field still names a recycled object afterwards.
	 */
	public void recycleAll(){
		// background
		if(bmpBackground!=null) bmpBackground.recycle();
		// btn
		if(bmpBtnNewgame!=null) bmpBtnNewgame.recycle();
		if(bmpBtnOpponents!=null) bmpBtnOpponents.recycle();
		if(bmpBtnOptions!=null) bmpBtnOptions.recycle();
		if(bmpBtnQuit!=null) bmpBtnQuit.recycle();
		if(bmpBtnOnline!=null) bmpBtnOnline.recycle();
		if(bmpBtnRules!=null) bmpBtnRules.recycle();

		if(bmpBtnReplayPlay!=null) bmpBtnReplayPlay.recycle();
		if(bmpBtnReplayStop!=null) bmpBtnReplayStop.recycle();
		if(bmpBtnReplayStopDisable!=null) bmpBtnReplayStopDisable.recycle();
		if(bmpBtnReplayBack!=null) bmpBtnReplayBack.recycle();
		if(bmpBtnReplayBackDisable!=null) bmpBtnReplayBackDisable.recycle();
		if(bmpBtnReplayNext!=null) bmpBtnReplayNext.recycle();
		if(bmpBtnReplayNextDisable!=null) bmpBtnReplayNextDisable.recycle();
		// card face
		for(int i=0; i<bmpCard.length; i++){
			// Unlike recycleFace this loop reads the array lengths, but for the 4 by 13 array
			// built in the field declaration it visits the same 52 slots.
			for(int j=0; j<bmpCard[i].length; j++){
				if(bmpCard[i][j]!=null) bmpCard[i][j].recycle();
			}
		}
		// card
		if(bmpCard1!=null) bmpCard1.recycle();
		// These four use fixed names outside the face sets, so recycleAll is the only method here
		// that releases them.
		if(bmpCard2!=null) bmpCard2.recycle();
		if(bmpCard3!=null) bmpCard3.recycle();
		if(bmpCard5!=null) bmpCard5.recycle();
		// card back
		if(bmpCardBack!=null) bmpCardBack.recycle();

		// game
		if(bmpBtn1!=null) bmpBtn1.recycle();
		// Game buttons and arrows from loadBitmap, including bmpBtnReplay at the end, are released
		// only here, since no smaller recycle method covers them.
		if(bmpBtnDeal!=null) bmpBtnDeal.recycle();
		if(bmpBtnPass!=null) bmpBtnPass.recycle();
		if(bmpBtnDeduct!=null) bmpBtnDeduct.recycle();
		if(bmpBtnAdd!=null) bmpBtnAdd.recycle();
		if(bmpBtnRevoke!=null) bmpBtnRevoke.recycle();
		if(bmpBtnArrow!=null) bmpBtnArrow.recycle();
		if(bmpBtnArrowS!=null) bmpBtnArrowS.recycle();
		if(bmpBtnArrowW!=null) bmpBtnArrowW.recycle();
		if(bmpBtnArrowN!=null) bmpBtnArrowN.recycle();
		if(bmpBtnArrowE!=null) bmpBtnArrowE.recycle();
		if(bmpBtnReplay!=null) bmpBtnReplay.recycle();

		
		// score
		if(bmpScore!=null) bmpScore.recycle();

		// icon
		if(bmpIconDisconnect!=null) bmpIconDisconnect.recycle();
		if(bmpIconWarning!=null) bmpIconWarning.recycle();
		if(bmpIconRematch!=null) bmpIconRematch.recycle();
		if(bmpIconRematchCancel!=null) bmpIconRematchCancel.recycle();
	}

	/**
	 * Joins prefix and name and asks Android for the drawable resource id of that name in the
	 * app's own package, so "s25_" and "btn_quit" look up drawable s25_btn_quit.
	 */
	int getResId(String prefix, String name){
		// getIdentifier returns 0 when no such resource exists; this method returns that 0
		// unchanged, and every caller hands the result straight to a BasicBitmap constructor with
		// no check.
		return main.context.getResources().getIdentifier(prefix+name, "drawable", main.context.getPackageName());
	}
	
}
