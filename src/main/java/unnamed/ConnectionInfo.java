package unnamed;

/**
 * The server's address.
 */
class ConnectionInfo {
    private final String host;
    private final int port;

    ConnectionInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    static String getHost(ConnectionInfo connection) {
        return connection.host;
    }

    static int getPort(ConnectionInfo connection) {
        return connection.port;
    }
}
