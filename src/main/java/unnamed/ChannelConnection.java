/*
 * Opens a TCP connection to a configured host and port, hands every chunk of text it receives to
 * an observer on a background thread, and writes UTF-8 strings to the peer. connect() builds a
 * fresh socket, connects with the stored timeout, opens the streams and then starts a
 * MessageReader thread that has the observer attached. disconnect() closes the socket and clears
 * the connected flag, which the reader loop checks after each read. send() needs a successful
 * connect() first, because the output stream is only assigned there.
 */
package unnamed;

import android.util.Log;

import com.zaldario.fragment.OnAirFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Observable;

public class ChannelConnection extends Socket {

    private Socket socket;
    private BufferedReader reader;
    private OutputStream outputStream;
    OnAirFragment.PlayerObserver observer;
    private String host;
    private int port;
    private int timeout;
    private String tag = getClass().getSimpleName();
    BufferedReader inputReader;
    boolean connected;
    String lastMessage;


    private Thread readerThread = new Thread() {
        @Override
        public void run() {
            try {

                while (true) {
                    lastMessage = reader.readLine();
                    if (lastMessage != null)
                        Log.d(tag, "Read Message:" + lastMessage);

                    Thread.sleep(500);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Only stores the settings; nothing touches the network until connect() is called.
     */
    public ChannelConnection(OnAirFragment.PlayerObserver observer, String host, int port, int timeout) {

        this.observer = observer;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Synchronized with disconnect(), so a close cannot run while the socket and streams are half
     * built. It returns false after closing whatever was opened if the connect or stream setup
     * throws.
     */
    public synchronized boolean connect() {

        boolean ret = true;
        // Set before the reader thread starts so its loop condition holds. On failure disconnect()
        // resets it to false, because socket is already non-null by then.
        connected = true;
        InetSocketAddress address = new InetSocketAddress(host, port);
        socket = new Socket();

        try {
            // The timeout in milliseconds applies to the connect only. Reads block until data
            // comes or disconnect closes the socket, so a quiet peer does not end MessageReader.
            socket.setSoTimeout(0);
            socket.connect(address, this.timeout);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            outputStream = socket.getOutputStream();
            inputReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            MessageReader msgReader = new MessageReader();
            Thread thread = new Thread(msgReader);
            // The observer is registered before thread.start(), so no chunk can be notified before
            // anyone is listening.
            msgReader.addObserver(observer);
            thread.start();

        } catch (SocketException se) {
            ret = false;
            // Closes the socket created just above, so a failed attempt leaves no open socket
            // behind.
            disconnect();
            se.printStackTrace();

        } catch (IOException ie) {
            ret = false;
            disconnect();
            ie.printStackTrace();

        }

        return ret;
    }

    public synchronized void disconnect() {
        try {
            // The null check covers a call made before connect() has ever created a socket.
            if (socket != null) {
                socket.close();
                connected = false;
            }

        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }


    /**
     * Writes the bytes as given, with no newline or delimiter added, so the caller supplies any
     * framing. IO errors are printed and swallowed rather than thrown.
     */
    public boolean send(String msg) {
        boolean ret = true;

        try {
            outputStream.write(msg.getBytes("UTF-8"));
            outputStream.flush();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }

        return ret;
    }

    /**
     * Runs on its own thread and, being an Observable, passes each chunk it reads to its observers
     * on that same thread.
     */
    class MessageReader extends Observable implements Runnable {

        @Override
        public void run() {
            try {

                char[] cbuf = new char[2048];
                int num;

                // read() returns -1 once the peer closes the stream. connected is checked only
                // after a read, so a chunk read after disconnect() is dropped, and closing the
                // socket makes a blocked read throw into the catch below.
                while ((num = inputReader.read(cbuf)) != -1 && connected) {
                    // Only the first num chars are valid: if 5 chars arrive, the substring keeps
                    // indices 0 to 4. Chunks follow network reads, not lines, so one message can
                    // arrive across several notifications.
                    String readData = new String(cbuf).substring(0, num);
                    Log.d(tag, "Read Message:" + readData);
                    // notifyObservers does nothing unless the changed flag is set, and it clears
                    // the flag again after each call.
                    setChanged();
                    notifyObservers(readData);
                }
                Log.d(tag, "ReadMsgThread exit");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
