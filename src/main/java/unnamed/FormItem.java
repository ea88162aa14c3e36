package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row of the app's screen as wide as the screen, with a text that may scroll as a marquee.
 */
class FormItem {
    // Pixels between the two copies of a scrolling text.
    static final int marqueeGap = 30;

    /**
     * These initializers read sms.app, so an item built before AppCanvas sets it throws
     * NullPointerException.
     */
    protected int itemWidth = sms.app.getWidth();
    protected int itemHeight = 34;
    /**
     * Every item loads and keeps its own font.
     */
    protected BitmapFont font = sms.app.loadFont("/Medium.fnt");
    protected int textX;
    protected int textX2;
    protected boolean scrolling;
    protected Image checkImage;
    boolean checked;
    boolean focused;
    private boolean focusable;
    private final String defaultText;
    private final String text;

    /**
     * defaultText stands in for a null text.
     */
    FormItem(String defaultText, String text) {
        this.defaultText = defaultText;
        this.text = text;
        try {
            // Without /check.png the item is still built, with checkImage null, so painters must
            // allow for that.
            checkImage = Image.createImage("/check.png");
        } catch (IOException e) {
            checkImage = null;
        }
    }

    final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    final boolean isFocused() {
        // An item that was never made focusable never reports focus, whatever focused says.
        return focusable && focused;
    }

    final boolean isChecked() {
        return checked;
    }

    final String getText() {
        return text != null ? text : defaultText;
    }

    final int getFocusedTextColor() {
        return 0xFFFFFF;
    }

    final void paintBackground(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, itemWidth, itemHeight);
    }

    /**
     * Gives the whole item back to what is drawn after the text, such as the check box.
     */
    final void paintDecorations(Graphics g) {
        g.setClip(0, 0, itemWidth, itemHeight);
    }
}
