package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One socket connection at a time to the app's server.
 */
final class Network {
    private StreamConnection connection;
    private DataOutputStream out;

    void open(String host, int port) throws IOException {
        connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
        out = connection.openDataOutputStream();
    }

    void write(Message message) throws IOException {
        // This order must match the reader: UTF command, one flag byte, int length, then the
        // bytes, as ServerTest.frames reads them.
        out.writeUTF(message.command);
        out.writeByte(message.flag);
        out.writeInt(message.data.length);
        out.write(message.data);
        // Flushed per frame, so each frame is out before the next write or a close.
        out.flush();
    }

    /**
     * Closes whatever open left open; a failure to close is ignored.
     */
    void close() {
        try {
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignored) {
        }
        // Nulled even after a failed close, so a second close does nothing and write throws
        // NullPointerException until open runs again.
        out = null;
        connection = null;
    }
}
