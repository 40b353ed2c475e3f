/*
 * Runs server1's main on a daemon thread and checks, over port 9000, that it serves clients one
 * after another. Each client is greeted with ack, its line is printed after " s ", and its socket
 * is then closed. stdout is captured so the printed lines can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class Server1Test {

    static ByteArrayOutputStream out;

    static BufferedReader reader(Socket s) throws Exception {
        s.setSoTimeout(5000);
        return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    @BeforeClass
    public static void start() {
        out = Harness.captureOut();
        // Daemon, so the blocking server loop does not keep the JVM alive after the tests.
        Thread server = new Thread(() -> server1.main(new String[0]));
        server.setDaemon(true);
        server.start();
    }

    @Test
    public void servesOneClientAtATimeAndClosesEachWhenServed() throws Exception {
        // second connects while first is being served; it waits in the listen backlog and is
        // greeted only after first is done.
        try (Socket first = Harness.connect(9000); Socket second = Harness.connect(9000)) {
            BufferedReader one = reader(first);
            assertEquals("ack", one.readLine());
            first.getOutputStream().write("hello from one\r\n".getBytes());
            // null means the server closed first after reading its one line.
            assertNull(one.readLine());
            assertEquals("ack", reader(second).readLine());
            second.getOutputStream().write("hello from two\r\n".getBytes());
            Harness.until("both lines", () -> out.toString().contains(" s hello from one")
                    && out.toString().contains(" s hello from two"));
        }
    }

    @Test
    public void goesOnServingAfterAClientResetsItsConnection() throws Exception {
        Socket reset = Harness.connect(9000);
        // Linger 0 makes close send a reset instead of a normal close; the next client must still
        // get its ack.
        reset.setSoLinger(true, 0);
        reset.close();
        try (Socket next = Harness.connect(9000)) {
            assertEquals("ack", reader(next).readLine());
        }
    }
}
