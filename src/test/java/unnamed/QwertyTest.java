/*
 * Types into one shared app with QWERTY on, each character sent as its own key code, and checks
 * the telex entry of field 2 and the KeyTable rows it depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.text.Normalizer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app on a QWERTY keyboard, and the tables behind its Vietnamese field.
 */
public class QwertyTest {
    static AppCanvas app;

    @BeforeClass
    public static void startApp() throws Exception {
        app = Phone.start("5555", true);
    }

    @Before
    public void resetFields() {
        reset();
    }

    @Test
    public void keysGoInAsTyped() {
        type("Hi, 5 ok");
        assertEquals("Hi, 5 ok", app.fields[0].getText());
    }

    @Test
    public void telexMergesSplitsAndCyclesVowels() {
        press(down, down, '#');
        // as merges to á and ass splits back to as; aaa and dd cycle through letterVariants; in
        // ujw, j gives ụ and w stays, since only plain u pairs with w.
        type("as ass aaa aw dd bb ujw mmmmmmmm 12 Ha Nooj.");
        assertEquals("\u00e1 as \u00e2 \u0103 \u0111 bb \u1ee5w mmmmmmmm 12 Ha N\u1ed9.", app.fields[2].getText());
        press('#');
    }

    @Test
    public void telexSplitsLeftOfTheCursorAndMergesNothingAfterTheTimedClear() throws Exception {
        press(down, down, '#');
        type("asb");
        press(left);
        // With the cursor between á and b, s splits á back into a and s.
        type("s");
        assertEquals("asb", app.fields[2].getText());
        app.fields[2].setText("ab");
        app.keyPressed(clear);
        Thread.sleep(1300);
        app.keyReleased(clear);
        // The held clear emptied the field, so s has nothing to merge with.
        type("s");
        assertEquals("s", app.fields[2].getText());
        press('#');
    }

    @Test
    public void everyVowelHasItsFiveTonesInOrder() {
        // Combining grave, acute, hook above, tilde and dot below, in toneKeys' order.
        String marks = "\u0300\u0301\u0309\u0303\u0323";
        String vowels = "";
        for (char[] row : KeyTable.toneGroups) {
            vowels += row[0];
            assertEquals(marks.length() + 1, row.length);
            for (int tone = 0; tone < marks.length(); tone++) {
                // Each toned form must equal its base vowel plus that mark, composed with NFC.
                assertEquals(Normalizer.normalize(row[0] + marks.substring(tone, tone + 1), Normalizer.Form.NFC),
                        String.valueOf(row[tone + 1]));
            }
        }
        assertEquals("a\u0103\u00e2e\u00eaio\u00f4\u01a1u\u01b0y", vowels);
        for (int i = 0; i < 26; i++) {
            assertEquals((char) ('a' + i), KeyTable.letterVariants[i].charAt(0));
        }
    }
}
