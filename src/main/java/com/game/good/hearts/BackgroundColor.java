/*
 * Maps a 1-based colour index to an Android colour int, using a fixed table of 33 RGB triples
 * grouped by hue. Index 1 selects the first row (0, 105, 42). Index 0, or anything above 33,
 * throws ArrayIndexOutOfBoundsException.
 */
package com.game.good.hearts;

import android.graphics.Color;

public class BackgroundColor {
    static int data[][] = {
    // green
        { 0, 105, 42 },  { 34, 139, 34 }, { 46, 139, 87 }, { 144, 238, 144 },
    { 85, 107, 47 },  {107, 142, 35 }, { 128, 128, 0 }, 
    // blue
      { 8, 37, 103 },   { 65, 105, 225 }, {100, 149, 237 }, {135, 206, 250 }, 
    // red
    { 123, 17, 19 }, { 90, 56, 57 },  { 188, 143, 143 }, 
    // brown
    { 139, 69, 19 }, { 184, 134, 11 }, { 205, 133, 63 }, { 244, 164, 96 },
    { 222, 184, 135 }, { 255, 218, 185 }, { 240, 230, 140 }, 
    // purple
    { 49, 0, 98 },   { 75, 48, 141 },  { 147, 112, 219 }, { 186, 85, 211 },
    { 221, 160, 221 }, { 255, 166, 201 }, { 222, 165, 164 }, { 232, 204, 215 },  
    // gray
    { 105, 105, 105 }, { 128, 128, 128 }, { 169, 169, 169 }, { 211, 211, 211 }, 
        };

    public static int getColor(int index) {
        return Color.rgb(getRed(index), getGreen(index), getBlue(index));
    }
    public static int getRed(int index) {
        // Subtracting 1 makes the index 1-based; getGreen and getBlue use the same offset.
        return data[index - 1][0];
    }
    public static int getGreen(int index) {
        return data[index - 1][1];
    }
    public static int getBlue(int index) {
        return data[index - 1][2];
    }
}
