/*
 * Assigns each e-signature role name a fixed display colour, taking colours from a palette array
 * in order. A static initializer seeds one shared map from the semicolon-separated
 * ESIGNATURE_ROLE_NAME_DATA resource, and get() adds to that same map on demand, so a role keeps
 * the colour it first received for as long as the class is loaded.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class RoleColorMap {
	private static final int COLOR_1 = 0x22395F;
	private static final int COLOR_2 = 0xA82424;
	private static final int COLOR_3 = 0x800080;
	private static final int COLOR_4 = 0xff00ff;
	private static final int COLOR_5 = 0xDCCA34;
	private static final int COLOR_6 = 0x008000;
	private static final int COLOR_7 = 0xFFAFAF;
	private static final int COLOR_8 = 0xc0c0c0;
	private static final int COLOR_9 = 0x808080;
	private static final int COLOR_10 = 0x000000;
	private static final int COLOR_11 = 0x00ffff;
	private static final int COLOR_12 = 0x0000a8;
	private static final int COLOR_13 = 0xE39C1B;
	private static final int COLOR_14 = 0xA80000;
	private static final int COLOR_15 = 0xBA01A1;
	private static final int COLOR_16 = 0x0CAFB5;
	/**
	 * The palette is indexed with a modulo in both the initializer and get(), so any number of
	 * roles can be coloured; once every slot has been used, colours start repeating from the first
	 * entry.
	 */
	private static final int[] colorInts = {
			COLOR_1,
			COLOR_2,
			COLOR_3, // purple
			COLOR_4, // fuchsia - pure blend between red & blue 
			COLOR_5,
			COLOR_6, // green
			COLOR_7,
			COLOR_8, // silver
			COLOR_9, // gray
			COLOR_10, // black - pure 
			COLOR_11, // aqua (cyan) - pure blend between blue & green
			COLOR_12, // blue
			COLOR_13,
			COLOR_14,
			COLOR_15,
			COLOR_16,
			0xBB9A0B,
			0xCB0F44,
			0x10B60D,

			0x01CA8A,
			0xB1BA0E,
			0x5701C7,
			0x0392C6,

			0x7EC710,
			0xB811CB,
			0xB46B05,
			0xC75F05,
			0xCB040E,
			0x3E08B3,
			0xC1370D,
			0x0EC049,

			0x02A0BC,
			0x0031B6,
			0x890CC8,
			0xC60626,
			0x9901C3,
			0xB4015D,
			0x02BCC2,
			0xBE0BBB,

			0xC51A03,
			0x09C39E,
			0x13C276,
			0xBC06A4,
			0xC0B304,
			0xC10B7F,
			0x8BC200,
			0x0962BC,

			0xB50000,
			0xCB0152,
			0x05B72B,
			0xB30989,
			0x26BA0F,
			0x96B403,
			0x1154C1,
			0x0721B5,

			0x58B401,
			0x04B855,
			0x0B78BC,
			0x08C2B2,
			0x1102BC,
			0xC28D11,
			0x4CB40F,
			0x36C108,

			0x06BE18,
			0x050CC7,
			0x6F08C3,
			0x2501B6,
			0xC14B0B,
	};
	private static Map<String, Color> colorMap;
	static {
		String colors = Resources.global.getString("ESIGNATURE_ROLE_NAME_DATA");
		String[] entries = colors.split(";");
		String[] vals = null;
		colorMap = new HashMap<String, Color>();
		// Each entry is split on '=' and only the text before it, lowercased, becomes the key,
		// while entry i takes palette slot i modulo the array length. A name that appears twice
		// keeps the later slot, and the map then holds fewer keys than there were entries.
		for (int i=0; i<entries.length; i++) {
			vals = entries[i].split("=");
			int index = i % colorInts.length;
			Color color = new Color(colorInts[index]);
			colorMap.put(vals[0].toLowerCase(), color);
		}
	}
	/**
	 * Looks the role up exactly as given, without lowercasing it. An unknown role gets the slot
	 * that follows the current map size and is stored, so later calls return the same Color; for
	 * example, with four seeded names the first new role gets slot 4.
	 */
	public static Color get(String role) {
		Color color = colorMap.get(role);
		if (color == null) {
			int index = colorMap.size() % colorInts.length;
			color = new Color(colorInts[index]);
			colorMap.put(role, color);
		}
		return color;
	}
}
