/*
 * Runs on its own thread: opens the shared network connection to the host and port from the given
 * connection info, prints security and I/O errors, silently drops any other exception, and always
 * closes the connection afterwards.
 */
package unnamed;

import java.io.IOException;

final class ConnectionRunner extends Thread {
    private final ConnectionInfo connection;

    ConnectionRunner(ConnectionInfo connection) {
        this.connection = connection;
    }

    public final void run() {
        try {
            sms.network.open(connection.getHost(), connection.getPort());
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
