package unnamed;

import java.io.IOException;

/**
 * ReportInfo implements this; the length it keeps is what AppCanvas paints.
 */
interface LengthListener {
    /**
     * The focused field's text length, to show on screen.
     */
    void updateLength(int length);

    /**
     * Fills message with one frame and writes it to the open sms.network.
     */
    void send(Message message, String command, byte flag, byte[] data) throws IOException;
}
