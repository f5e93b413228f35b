package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every caller passes the text's centre as x, so both methods centre the string on it. The anchor
 * is handed on for the vertical placement.
 */
final class TextRenderer {
    static final Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font highlightFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // draws in the graphics' current colour and font
    static void drawText(final Graphics graphics, final String s, final int x, final int y, final int anchor) {
        graphics.drawString(s, x - graphics.getFont().stringWidth(s) / 2, y, anchor);
    }

    // The colour is 0xRRGGBB, so 0 is black.
    static void drawFontText(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int colour, final Font font) {
        graphics.setColor(colour);
        graphics.setFont(font);
        drawText(graphics, s, x, y, anchor);
    }
}
