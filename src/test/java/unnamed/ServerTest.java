/*
 * Checks what reaches a loopback server socket on a free port, whose number replaces 5555 in the
 * JAD. frames reads each connection in the layout Network writes: UTF command, flag byte, int
 * length, data. An accept that waits past its timeout throws, so a connection the app never makes
 * fails the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static unnamed.Phone.*;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The app against a server socket that the test opens on 127.0.0.1. The tests run in name order:
 * the first takes the connection check made at start, the last closes the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTest {
    static ServerSocket server;
    static AppCanvas app;

    @BeforeClass
    public static void startServerAndApp() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        app = Phone.start(String.valueOf(server.getLocalPort()), false);
    }

    /**
     * Reads the frames of the next connection until the app closes it.
     */
    private static String frames() throws Exception {
        String frames = "";
        try (Socket socket = server.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
            socket.setSoTimeout(5000);
            while (true) {
                String command = in.readUTF();
                byte flag = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                frames += command + " " + flag + " " + new String(data, "UTF-8");
            }
        } catch (EOFException end) {
            // Any read reaching the end of the stream ends the loop, and the frames joined so far
            // are returned.
            return frames;
        }
    }

    @Test
    public void checkAtStartConnectsAndCloses() throws Exception {
        // The connection check at start sends no frames.
        assertEquals("", frames());
    }

    @Test
    public void enteredLinesGoOutOnSendLogButNeverThePassword() throws Exception {
        reset();
        // Fire logs a from field 0 and 5 from the digits field; fire in the password field logs
        // nothing.
        press('2', fire, down, '5', fire, down, down, '7', fire);
        app.commandAction(app.sendLog, app);
        // One LOG frame, flag 0, with one line per logged field.
        assertEquals("LOG 0 a\n5\n", frames());
    }

    @Test
    public void exitSendsTheLogOnlyWhenChecked() throws Exception {
        // The item is unchecked, so exit sends nothing, which the half-second accept timeout
        // checks.
        app.commandAction(app.exit, app);
        server.setSoTimeout(500);
        try {
            server.accept().close();
            fail("the log went out unchecked");
        } catch (SocketTimeoutException expected) {
            server.setSoTimeout(5000);
        }
        reset();
        // reset leaves focus on field 0, so up wraps to index 4, the item, and fire checks it;
        // reset does not clear the session, so the same frame goes out.
        press(up, fire);
        app.commandAction(app.exit, app);
        assertEquals("LOG 0 a\n5\n", frames());
    }

    @Test
    public void withNoServerTheLogThreadsCatchTheFailureAndTheAppGoesOn() throws Exception {
        server.close();
        Throwable[] escaped = new Throwable[1];
        // With the server closed, both senders must end without an exception reaching the handler.
        for (Thread sender : new Thread[] {new LogSender(app.report, new Message()), new LogSenderOnce(app.report, new Message())}) {
            sender.setUncaughtExceptionHandler((thread, e) -> escaped[0] = e);
            sender.start();
            sender.join();
        }
        assertNull(escaped[0]);
        app.commandAction(app.exit, app);
        reset();
        press('3');
        // After exit the app still takes keys: 3 gives d.
        assertEquals("d", app.fields[0].getText());
    }
}
