/*
 * Runs on its own thread and uploads a session log. It opens the shared network connection at the
 * session's host and port, and sends the log text under the tag "LOG" as UTF-8, falling back to
 * the platform's default encoding.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class LogSenderOnce extends Thread {
    private final ConnectionInfo connection;
    private final Message message;

    LogSenderOnce(ConnectionInfo connection, Message message) {
        this.connection = connection;
        this.message = message;
    }

    public final void run() {
        super.run();
        try {
            // The casts require the connection to be both a ReportInfo and a LengthListener.
            sms.network.open(((ReportInfo)connection).session.getHost(), ((ReportInfo)connection).session.getPort());

            try {
                ((LengthListener)connection).send(this.message, "LOG", (byte)0, ((ReportInfo)connection).session.getLog().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ((LengthListener)connection).send(this.message, "LOG", (byte)0, ((ReportInfo)connection).session.getLog().getBytes());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ignored) {

        } finally {
            sms.network.close();
        }
    }
}
