/*
 * A stand-in for the app's server, which can't be had here: a plain log server on 127.0.0.1.
 * It prints each connection as it opens and closes, and each frame's command, flag and data
 * (UTF-8 text). A frame comes as DataOutputStream writes it: writeUTF(command), writeByte(flag),
 * writeInt(length), write(data).
 *
 * Run: java stubs/LogServer.java PORT
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LogServer {
    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket socket = server.accept();
                     DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    System.out.println("open " + socket.getRemoteSocketAddress());
                    readFrames(in);
                    System.out.println("close " + socket.getRemoteSocketAddress());
                }
            }
        }
    }

    private static void readFrames(DataInputStream in) {
        try {
            while (true) {
                String command = in.readUTF();
                byte flag = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                System.out.println("frame " + command + " flag " + flag + " data:\n"
                        + new String(data, StandardCharsets.UTF_8));
            }
        } catch (EOFException end) {
            // The app closed the connection.
        } catch (IOException e) {
            System.out.println("error " + e);
        }
    }
}
