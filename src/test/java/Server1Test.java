import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;

public class Server1Test {

    static BufferedReader reader(Socket s) throws Exception {
        return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    @Test
    public void servesOneClientAtATime() throws Exception {
        ByteArrayOutputStream out = Harness.captureOut();
        Thread server = new Thread(() -> server1.main(new String[0]));
        server.setDaemon(true);
        server.start();

        try (Socket first = Harness.connect(9000); Socket second = Harness.connect(9000)) {
            assertEquals("ack", reader(first).readLine());
            first.getOutputStream().write("hello from one\r\n".getBytes());
            assertEquals("ack", reader(second).readLine());
            second.getOutputStream().write("hello from two\r\n".getBytes());
            Harness.until("both lines", () -> out.toString().contains(" s hello from one")
                    && out.toString().contains(" s hello from two"));
        }
    }
}
