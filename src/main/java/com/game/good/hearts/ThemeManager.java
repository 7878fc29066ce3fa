/*
 * Maps a theme number from 1 to 8 to a style resource, and picks the Full variant of each style
 * when noTitle is true.
 */
package com.game.good.hearts;

import com.viptpt.card.R;

public class ThemeManager {

	public static int getTheme(int theme, boolean noTitle) {
		if (!noTitle) {
			if (theme == 1) {
				return R.style.ThemeDefault;
			} else if (theme == 2) {
				return R.style.ThemeDefaultLight;
			} else if (theme == 3) {
				return R.style.ThemeDefaultDayNight;
			} else if (theme == 4) {
				return R.style.ThemeBase;
			} else if (theme == 5) {
				return R.style.ThemeHolo;
			} else if (theme == 6) {
				return R.style.ThemeHoloLight;
			} else if (theme == 7) {
				return R.style.ThemeMaterial;
			} else if (theme == 8) {
				return R.style.ThemeMaterialLight;
			}
		} else {
			if (theme == 1) {
				return R.style.ThemeDefaultFull;
			} else if (theme == 2) {
				return R.style.ThemeDefaultLightFull;
			} else if (theme == 3) {
				return R.style.ThemeDefaultDayNightFull;
			} else if (theme == 4) {
				return R.style.ThemeBaseFull;
			} else if (theme == 5) {
				return R.style.ThemeHoloFull;
			} else if (theme == 6) {
				return R.style.ThemeHoloLightFull;
			} else if (theme == 7) {
				return R.style.ThemeMaterialFull;
			} else if (theme == 8) {
				return R.style.ThemeMaterialLightFull;
			}
		}
		// Numbers outside 1 to 8 fall back to ThemeDefault in both branches, so for them the
		// noTitle choice has no effect.
		return R.style.ThemeDefault;
	}

}
