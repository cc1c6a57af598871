package com.pelvaren.javaforms.util;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import sun.font.Font2D;
import sun.font.FontUtilities;
import sun.font.PhysicalFont;

/**
 * Registers a font file with the Java runtime, for runtimes without GraphicsEnvironment.registerFont.
 * Needs the compiler option --add-exports java.desktop/sun.font=ALL-UNNAMED.
 */
public class FontManager {

    /** @return the registered font, or null when the file holds no font that can be used */
    public static PhysicalFont registerFontFile(String path) {
        Font font;
        try {
            // Read as TrueType only; an unreadable or other format file gives null.
            font = Font.createFont(Font.TRUETYPE_FONT, new File(path));
        } catch (FontFormatException | IOException e) {
            System.out.println("FontManager: " + path + ": " + e.getMessage());
            return null;
        }
        // Registered first, so the font is known to the runtime before its Font2D is fetched.
        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
        // FontUtilities is in sun.font, hence the add-exports option.
        Font2D font2D = FontUtilities.getFont2D(font);
        return (font2D instanceof PhysicalFont) ? (PhysicalFont) font2D : null;
    }
}
