package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws with the MIDP font that a .fnt file names by its face, style and size.
 */
final class BitmapFont {
    private final int face;
    private final int size;
    private final Font font;

    /**
     * file holds the lines face=N, style=N and size=N, with the values of javax.microedition.lcdui.Font.
     */
    BitmapFont(String file) {
        face = value(file, "face");
        size = value(file, "size");
        font = Font.getFont(face, value(file, "style"), size);
    }

    private static int value(String file, String name) {
        // The first match counts, so no other key may contain "face=", "size=" or "style=" ahead
        // of it; e.g. "size=8\n" gives from just past '=' and to at the newline.
        int from = file.indexOf(name + "=") + name.length() + 1;
        int to = file.indexOf('\n', from);
        // trim drops a \r left by CRLF line ends.
        return Integer.parseInt(file.substring(from, to < 0 ? file.length() : to).trim());
    }

    int charWidth(char c) {
        return font.charWidth(c);
    }

    int stringWidth(String s) {
        return font.stringWidth(s);
    }

    int getHeight() {
        return font.getHeight();
    }

    void drawString(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The width of text up to its first end character, in this face and size with the given style.
     */
    int textWidth(String text, char end, byte style) {
        int stop = text.indexOf(end);
        // Only the style changes; face and size stay those of the file.
        return Font.getFont(face, style, size).stringWidth(stop < 0 ? text : text.substring(0, stop));
    }
}
