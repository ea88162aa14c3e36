package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Reads the server and keyboard settings from the JAD, shows the app's screen and checks the
 * connection to the server.
 */
public final class sms extends MIDlet {
    static Network network;
    static AppCanvas app;

    protected void startApp() {
        // startApp runs again on resume; everything is built only the first time, and a resume
        // only shows the screen again.
        if (app == null) {
            network = new Network();
            // A missing Server-Port reaches parseInt as null, which throws NumberFormatException.
            ReportInfo report = new ReportInfo(getAppProperty("Server-Host"),
                    Integer.parseInt(getAppProperty("Server-Port")));
            // The canvas sets app itself, before it builds the fields that read it.
            new AppCanvas(this, report, "true".equals(getAppProperty("Qwerty-Keyboard")));
            // Its connect-and-close is what ServerTest's first test accepts.
            new ConnectionRunner(report).start();
        }
        Display.getDisplay(this).setCurrent(app);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
