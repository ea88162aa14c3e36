package unnamed;

/**
 * One frame on the wire, written by Network in this field order.
 */
final class Message {
    String command;
    byte flag;
    /**
     * Network writes data.length, so data must be set; writeUTF limits command to 65535 encoded
     * bytes.
     */
    byte[] data;
}
