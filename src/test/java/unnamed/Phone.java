package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the MIDlet headless in MicroEmulator, in this JVM, with app.jad's settings changed as
 * asked, and presses its keys.
 */
final class Phone {
    /**
     * These must match AppCanvas's key codes.
     */
    static final int up = -1;
    static final int down = -2;
    static final int left = -3;
    static final int right = -4;
    static final int fire = -5;
    static final int clear = -8;

    static AppCanvas start(String port, boolean qwerty) throws Exception {
        // Works only while app.jad holds "5555" and "Qwerty-Keyboard: false" exactly; otherwise
        // the replace changes nothing.
        String settings = new String(Files.readAllBytes(Paths.get("app.jad")), "UTF-8")
                .replace("5555", port).replace("Qwerty-Keyboard: false", "Qwerty-Keyboard: " + qwerty);
        Path jad = Files.createTempFile("app", ".jad");
        Files.write(jad, settings.getBytes("UTF-8"));
        org.microemu.app.Main.main(new String[] {
            "--headless", "--usesystemclassloader", "unnamed.sms", "--propertiesjad", jad.toString()});
        // Waits at most 100 × 100 ms = 10 s; on timeout the return may be null or not shown.
        for (int i = 0; i < 100 && (sms.app == null || !sms.app.isShown()); i++) {
            Thread.sleep(100);
        }
        return sms.app;
    }

    /**
     * Presses and releases each key, the way a keypad types characters: with no pause.
     */
    static void press(int... keys) {
        for (int key : keys) {
            // Calls go straight to the canvas on the test thread and take its lock.
            sms.app.keyPressed(key);
            sms.app.keyReleased(key);
        }
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            // A char is its own key code: '2' is 50.
            press(keys.charAt(i));
        }
    }

    /**
     * Empties the fields and moves the focus back to the first.
     */
    static void reset() {
        for (InputField field : sms.app.fields) {
            field.setText("");
        }
        // Down wraps through the item back to 0.
        while (sms.app.focus != 0) {
            press(down);
        }
    }

    /**
     * Waits past the 1000 ms multi-tap window.
     */
    static void pause() throws InterruptedException {
        // The 1000 ms window plus 150 ms to spare.
        Thread.sleep(1150);
    }
}
