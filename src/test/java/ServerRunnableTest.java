/*
 * Starts Server_Runnable and checks that it serves clients at once. second connects first and
 * stays silent while first is greeted and sends two lines; second still gets its ack afterwards.
 * The final assertion checks that no " s null" line was printed after first closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;

public class ServerRunnableTest {

    @Test
    public void servesClientsAtOnceAndEndsAHandlerWhenItsClientCloses() throws Exception {
        ByteArrayOutputStream out = Harness.captureOut();
        Server_Runnable.main(new String[0]);

        try (Socket second = Harness.connect(9000)) {
            try (Socket first = Harness.connect(9000)) {
                assertEquals("ack", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
                first.getOutputStream().write("line one\r\nline two\r\n".getBytes());
                // Both lines come from one handler, printed one after the other.
                Harness.until("both lines", () -> out.toString().contains(" s line one\n s line two"));
            }
            // Gives the handler time to see first's close before second is served.
            Thread.sleep(300);
            assertEquals("ack", new BufferedReader(new InputStreamReader(second.getInputStream())).readLine());
            second.getOutputStream().write("still served\r\n".getBytes());
            Harness.until("the second client's line", () -> out.toString().contains(" s still served"));
        }
        assertFalse(out.toString().contains(" s null"));
    }
}
