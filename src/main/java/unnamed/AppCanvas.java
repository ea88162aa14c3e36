package unnamed;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The app's one screen: a field for each mode, the item that sends the log on exit, and the
 * focused field's length.
 */
final class AppCanvas extends Canvas implements InputListener, CommandListener, Runnable {
    final boolean qwertyKeyboard;
    final int keyUp = -1;
    final int keyDown = -2;
    final int keyLeft = -3;
    final int keyRight = -4;
    final int keyFire = -5;
    final int keySoft = -6;
    final int keyDelete = -8;
    final int keyBackspace = 127;

    // Text, digits, Vietnamese and password.
    private static final int[] modes = {TextField.ANY, TextField.NUMERIC, 4, TextField.PASSWORD};
    private final sms midlet;
    final ReportInfo report;
    final InputField[] fields = new InputField[modes.length];
    final ToggleItem toggle;
    private final BitmapFont font;
    final Command sendLog = new Command("Send log", Command.SCREEN, 1);
    final Command exit = new Command("Exit", Command.EXIT, 1);
    // A field's index, or fields.length for the toggle item.
    int focus = 0;

    AppCanvas(sms midlet, ReportInfo report, boolean qwertyKeyboard) {
        this.midlet = midlet;
        this.report = report;
        this.qwertyKeyboard = qwertyKeyboard;
        // The fields and the item read sms.app while they are built.
        sms.app = this;
        font = loadFont("/Medium.fnt");
        for (int i = 0; i < fields.length; i++) {
            // Fields are 24 high and painted 26 apart in paint, so the four end at y 104, above
            // the item at 106.
            fields[i] = new InputField(this, getWidth() - 8, 24, report);
            fields[i].setMode(modes[i]);
        }
        toggle = new ToggleItem("", "Send the session log to the server when the app exits");
        fields[focus].setFocused(true);
        addCommand(sendLog);
        addCommand(exit);
        setCommandListener(this);
        // The ticker starts only once every field and the item exist, since run reads them.
        new Thread(this).start();
    }

    BitmapFont loadFont(String path) {
        StringBuffer file = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream(path);
            for (int c = in.read(); c != -1; c = in.read()) {
                // Each byte becomes one char, so the font file has to be single-byte text.
                file.append((char) c);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return new BitmapFont(file.toString());
    }

    AppCanvas getCurrentScreen() {
        return this;
    }

    public void refresh() {
        repaint();
    }

    /**
     * Ticks the focused field or item with the real elapsed time and repaints, about 20 times a
     * second.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            // keyPressed, keyReleased and paint lock the same monitor, so a tick never lands in
            // the middle of a key; tests lock app to stop the ticker.
            synchronized (this) {
                if (focus < fields.length) {
                    // The elapsed time can exceed 50 ms when a paint or a key handler holds the
                    // lock.
                    fields[focus].tick((int) (now - last));
                } else {
                    toggle.tick();
                }
            }
            repaint();
            // now was read before repaint, so the time repaint takes counts in the next tick.
            last = now;
        }
    }

    /**
     * The focused field takes the keys it uses; up and down move the focus, and fire logs a
     * field's text (the password's never) or flips the item.
     */
    protected synchronized void keyPressed(int keyCode) {
        // The field sees every key first; only keys it refuses move the focus, flip the item or
        // log.
        if (focus < fields.length && fields[focus].handleKey(keyCode)) {
            return;
        }
        if (keyCode == keyUp || keyCode == keyDown) {
            setFocus(focus, false);
            // There are fields.length + 1 positions, so adding fields.length steps back by one:
            // with four fields, up from 0 gives 4, the item, and down from 4 gives 0.
            focus = (focus + (keyCode == keyUp ? fields.length : 1)) % (fields.length + 1);
            setFocus(focus, true);
        } else if (keyCode == keyFire && focus == fields.length) {
            toggle.checked = !toggle.checked;
        } else if (keyCode == keyFire && modes[focus] != TextField.PASSWORD) {
            report.session.append(fields[focus].getText());
        }
        repaint();
    }

    private void setFocus(int index, boolean focused) {
        if (index < fields.length) {
            fields[index].setFocused(focused);
        } else {
            toggle.setFocused(focused);
        }
    }

    /**
     * Releasing a key ends hold-to-clear.
     */
    protected synchronized void keyReleased(int keyCode) {
        if (focus < fields.length) {
            fields[focus].cancelPending();
        }
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < fields.length; i++) {
            g.translate(4, 2 + 26 * i);
            fields[i].paint(g);
            g.translate(-4, -2 - 26 * i);
        }
        g.translate(0, 106);
        toggle.paintToggle(g);
        g.translate(0, -106);
        // The items leave their own clip set; without this reset the length line may be clipped
        // away.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // The item spans 106 to 140, so the length line starts below it at 144.
        font.drawString(g, "Length: " + report.length, 4, 144);
    }

    /**
     * Exit sends the log first when the item is checked, and waits for it.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == sendLog) {
            // Returns at once; the log goes out on its own thread.
            new LogSender(report, new Message()).start();
            return;
        }
        if (toggle.isChecked()) {
            Thread sender = new LogSenderOnce(report, new Message());
            sender.start();
            try {
                // Exit blocks until the send ends; an interrupt skips the wait and the app is
                // destroyed anyway.
                sender.join();
            } catch (InterruptedException ignored) {
            }
        }
        midlet.notifyDestroyed();
    }
}
