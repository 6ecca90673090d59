// Stand-in for the letter-tile library's colour picker: a stable palette colour for each key.
package com.lettertile.drawable.util.color;

public final class ColorGenerator {

    // Material 500 shades.
    private static final int[] PALETTE = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800
    };

    private ColorGenerator() {
    }

    public static int colorFor(String key) {
        return PALETTE[Math.floorMod(key.hashCode(), PALETTE.length)];
    }
}
