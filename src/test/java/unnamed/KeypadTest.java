/*
 * Runs one shared app through its keypad and checks field texts, the reported length, the item and
 * painted pixels. Each test starts from reset and a pause past the multi-tap window. Tests that
 * compare paintings or step the marquee hold the canvas lock, which run also takes before each
 * tick, so the background thread cannot move anything between their steps.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app on a phone keypad (QWERTY off): its text, digits, Vietnamese and password fields and the
 * send-log-on-exit item.
 */
public class KeypadTest {
    static AppCanvas app;

    @BeforeClass
    public static void startApp() throws Exception {
        app = Phone.start("5555", false);
    }

    @Before
    public void resetAndWaitForTheWindowToClose() throws Exception {
        reset();
        pause();
    }

    @Test
    public void multiTapTypesLettersAndTheCursorMovesBackIntoTheText() throws Exception {
        // Two presses of 4 within the window give h, and * adds nothing to this field.
        type("44*");
        assertEquals("h", app.fields[0].getText());
        pause();
        type("33");
        pause();
        type("77777");
        assertEquals("he7", app.fields[0].getText());
        pause();
        press(left);
        // Left puts the cursor before 7, so 0 inserts a space there, and the length reported to
        // ReportInfo becomes 4.
        type("0");
        assertEquals("he 7", app.fields[0].getText());
        assertEquals(4, app.report.length);
        app.fields[0].setText("");
        synchronized (app) {
            type("23456789234567892345678923456789");
            // Thirty-two letters; after left then right, the field must paint exactly as it did at
            // the end of the text.
            int[] end = pixels(app.fields[0]);
            press(left, right);
            assertArrayEquals(end, pixels(app.fields[0]));
        }
    }

    @Test
    public void clearDeletesOneCharacterAndHeldOverASecondEmptiesTheField() throws Exception {
        app.fields[0].setText("abc");
        press(clear);
        assertEquals("ab", app.fields[0].getText());
        app.keyPressed(clear);
        // A 400 ms hold, then release, removes one more character and stops, so a is still there a
        // second later.
        Thread.sleep(400);
        app.keyReleased(clear);
        Thread.sleep(1000);
        assertEquals("a", app.fields[0].getText());
        app.keyPressed(clear);
        // Held for 1300 ms, past a second, clear empties the field.
        Thread.sleep(1300);
        assertEquals("", app.fields[0].getText());
        app.keyReleased(clear);
        app.keyPressed('2');
        app.keyPressed(clear);
        synchronized (app) {
            // Steps 700 ms by hand while 2 and clear are both down; nothing is asserted, so this
            // only must not throw.
            app.fields[0].tick(700);
        }
        app.keyReleased(clear);
        app.keyReleased('2');
    }

    @Test
    public void digitsFieldEatsEveryOtherKey() {
        press(down);
        type("1a.x2");
        assertEquals("12", app.fields[1].getText());
    }

    @Test
    public void passwordShowsStarsAndTheLastCharacterOnlyWhileItComposes() throws Exception {
        app.fields[0].setText("*");
        // Field 0 shows * then a composing b, the picture the password field must match for ab
        // while b composes.
        type("22");
        int[] plain = pixels(app.fields[0]);
        press(down, down, down);
        type("2");
        pause();
        type("22");
        assertEquals("ab", app.fields[3].getText());
        assertArrayEquals(plain, pixels(app.fields[3]));
        press(down);
        // With the focus moved off, the password field must look like two stars.
        app.fields[0].setText("**");
        assertArrayEquals(pixels(app.fields[0]), pixels(app.fields[3]));
    }

    private static int[] pixels(InputField field) {
        Image image = Image.createImage(field.width, field.height);
        field.paint(image.getGraphics());
        int[] rgb = new int[field.width * field.height];
        image.getRGB(rgb, 0, field.width, 0, 0, field.width, field.height);
        return rgb;
    }

    @Test
    public void vietnameseKeypadCyclesLettersAndStarCyclesTones() throws Exception {
        press(down, down, '*', '#');
        // Three presses of 2 cycle a, ă, â, the first entry of letterVariants.
        type("222");
        assertEquals("\u00e2", app.fields[2].getText());
        pause();
        type("2*");
        assertEquals("\u00e2\u00e0", app.fields[2].getText());
        // à has the first tone; five more stars pass the other four tones and return to plain a.
        type("*****");
        assertEquals("\u00e2a", app.fields[2].getText());
        press('#');
    }

    @Test
    public void fireFlipsTheItemAndItsLabelScrollsOnlyWhileFocused() {
        press(down, down, down, down, fire);
        assertTrue(app.toggle.isChecked());
        press(fire);
        assertFalse(app.toggle.isChecked());
        synchronized (app) {
            int x = app.toggle.textX;
            // The distance between the two label copies; that many ticks must bring the label back
            // to x.
            int period = app.toggle.textX2 - x;
            app.toggle.tick();
            assertNotEquals(x, app.toggle.textX);
            for (int i = 1; i < period; i++) {
                app.toggle.tick();
            }
            assertEquals(x, app.toggle.textX);
        }
        press(up);
        int x = app.toggle.textX;
        // Focus is back on field 3, so ticking the item leaves its label where it was.
        app.toggle.tick();
        assertEquals(x, app.toggle.textX);
        ToggleItem shortLabel = new ToggleItem("", "Send");
        shortLabel.setFocused(true);
        shortLabel.tick();
        assertFalse(shortLabel.scrolling);
    }
}
