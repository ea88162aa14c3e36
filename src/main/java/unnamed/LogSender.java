/*
 * Runs on its own thread and uploads a session log. It opens the shared network connection at the
 * session's host and port, and sends the log text under the tag "LOG" as UTF-8, or in the
 * platform's default encoding if UTF-8 is unsupported. The connection is always closed afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class LogSender extends Thread {
    private final ConnectionInfo connection;
    private final Message message;

    LogSender(ConnectionInfo connection, Message message) {
        this.connection = connection;
        this.message = message;
    }

    public final void run() {
        super.run();
        try {
            // The connection must be both a ReportInfo and a LengthListener, or the casts throw.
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
        } finally {
            // Only security and I/O errors are caught, so other exceptions leave the thread after
            // the close.
            sms.network.close();
        }
    }
}
