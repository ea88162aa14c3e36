/*
 * Keeps a host and port fixed at construction and reads them back; ReportInfo extends it.
 */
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

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }
}
