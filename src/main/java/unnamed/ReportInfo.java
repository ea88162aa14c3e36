package unnamed;

import java.io.IOException;

/**
 * The server and the session whose log is sent there; every field reports its length here.
 */
final class ReportInfo extends ConnectionInfo implements LengthListener {
    final Session session;
    int length;

    ReportInfo(String host, int port) {
        super(host, port);
        // The session is sent to the same host and port.
        session = new Session(host, port);
    }

    public void updateLength(int length) {
        this.length = length;
    }

    public void send(Message message, String command, byte flag, byte[] data) throws IOException {
        message.command = command;
        message.flag = flag;
        message.data = data;
        // Uses the one shared connection, which must already be open; message is overwritten, so
        // it shouldn't be reused while a write is in progress.
        sms.network.write(message);
    }
}
