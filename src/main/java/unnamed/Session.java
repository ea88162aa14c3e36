package unnamed;

/**
 * The server the log goes to and the lines entered in this session.
 */
final class Session {
    private final String host;
    private final int port;
    private final StringBuffer log = new StringBuffer();

    Session(String host, int port) {
        this.host = host;
        this.port = port;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    void append(String line) {
        // Every line ends in '\n': lines "a" and "5" give the log "a\n5\n".
        log.append(line).append('\n');
    }

    String getLog() {
        return log.toString();
    }
}
