/*
 * Drives the central server window and two client windows end to end, against the Favourite table
 * of a live database and the server's port 9000. The class-level setup wipes and reseeds
 * Favourite, starts the server, signs alice and bob in through their dialogs, and signs carol in
 * by writing the sign-in lines on a raw socket. Every test then shares these static windows and
 * that table. Checks read table models through Harness and poll until a condition holds, because
 * the clients change their tables from their own threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The central server with two clients, alice and bob, and carol, a user signed in over a plain
 * socket. Saved before they start: the favourites alice and dave (offline). Bob's window only
 * lists; alice's window adds bob and removes dave.
 */
public class ClientTest {

    /**
     * The server window, whose model tm gets one row per signed-in user: name, then address.
     */
    static Server_JFrame server;
    /**
     * Held open for the whole class so carol stays listed; the erin test shows that closing such a
     * socket takes the user off the list.
     */
    static Socket carol;
    /**
     * For these clients, tm is the online list with a yes/no favourite flag and tm3 is the
     * favourites list.
     */
    static Frame02 alice, bob;

    /**
     * Each call opens a new connection, so each caller closes it with try-with-resources.
     */
    static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/torrent", "root", "changeme");
    }

    /**
     * Counts bob or dave at the loopback address: 1 after one add, 0 after a delete.
     */
    static int saved(String name) throws Exception {
        try (Connection c = db();
             PreparedStatement q = c.prepareStatement("select count(*) from Favourite where username=? and ip=?")) {
            q.setString(1, name);
            q.setString(2, "127.0.0.1");
            java.sql.ResultSet rs = q.executeQuery();
            // count(*) always yields exactly one row, so the result of next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Connections the database has open now. */
    static int connections() throws Exception {
        // The status query returns name/value rows, so the count is in column 2; this probe's own
        // connection is counted too.
        try (Connection c = db(); java.sql.ResultSet rs = c.createStatement().executeQuery("show status like 'Threads_connected'")) {
            rs.next();
            return rs.getInt(2);
        }
    }

    /**
     * The favourites are seeded before any client starts, because a client loads them when it
     * signs in.
     */
    @BeforeClass
    public static void signIn() throws Exception {
        try (Connection c = db()) {
            c.createStatement().executeUpdate("delete from Favourite");
            PreparedStatement add = c.prepareStatement("insert into Favourite (username, ip) values (?, ?)");
            // dave is saved but never signs in, so he appears in alice's favourites and in no
            // online list.
            for (String name : new String[] {"alice", "dave"}) {
                add.setString(1, name);
                add.setString(2, "127.0.0.1");
                add.executeUpdate();
            }
        }
        server = Harness.startCentralServer();
        alice = Harness.signIn("alice");
        bob = Harness.signIn("bob");
        carol = new Socket("127.0.0.1", 9000);
        // The server speaks first with an ack line; carol answers with the acceptance line and
        // then her name, each ended by CRLF.
        assertEquals("ack", new BufferedReader(new InputStreamReader(carol.getInputStream())).readLine());
        carol.getOutputStream().write("connection accepted\r\ncarol\r\n".getBytes());
    }

    @Test
    public void centralServerListsEachSignedInUser() throws Exception {
        // START is disabled because startCentralServer has already pressed it.
        assertFalse(Harness.find(server, JButton.class, b -> "START".equals(b.getText())).isEnabled());
        JTable users = Harness.find(server, JTable.class, t -> true);
        // The expected order alice, bob, carol is the order in which they signed in.
        Harness.until("the server's table", () -> Harness.rows(users.getModel()).equals(
                Arrays.asList("alice 127.0.0.1", "bob 127.0.0.1", "carol 127.0.0.1")));
    }

    @Test
    public void centralServerDropsAUserWhoLeaves() throws Exception {
        // A further user signs in the same raw way carol did, is seen listed, then half-closes;
        // readLine returning null shows the server closed its side.
        try (Socket erin = new Socket("127.0.0.1", 9000)) {
            // Without the timeout, the null read would hang if the server kept the socket open.
            erin.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(erin.getInputStream()));
            assertEquals("ack", in.readLine());
            erin.getOutputStream().write("connection accepted\r\nerin\r\n".getBytes());
            Harness.until("erin listed", () -> Harness.rows(server.tm).contains("erin 127.0.0.1"));
            erin.shutdownOutput();
            assertNull(in.readLine());
        }
        Harness.until("erin gone", () -> !Harness.rows(server.tm).contains("erin 127.0.0.1"));
    }

    @Test
    public void clientWelcomesItsUserAndLoadsTheSavedFavourites() throws Exception {
        // The label has two spaces after the colon, the same text Harness.signIn waits for.
        assertTrue(Harness.find(alice, JLabel.class, l -> "Welcome Client :  alice".equals(l.getText())) != null);
        Harness.until("alice in the favourites", () -> Harness.rows(alice.tm3).contains("alice 127.0.0.1"));
    }

    @Test
    public void getListShowsTheOthersWithTheirFavouriteStatus() throws Exception {
        // The listener is added before the click, so shown stays null until the new list arrives.
        AtomicReference<List<String>> shown = Harness.shown(bob.tm);
        Harness.until("carol signed in", () -> Harness.rows(server.tm).contains("carol 127.0.0.1"));
        // Baseline taken after carol is listed and before Get List, so any connection the look-ups
        // leave behind shows as a rise.
        int open = connections();
        Harness.click(bob, "Get List");
        Harness.until("the online list", () -> shown.get() != null);
        // bob sees only the others: alice is saved as a favourite (yes) and carol is not (no).
        assertEquals(Arrays.asList("alice 127.0.0.1 yes", "carol 127.0.0.1 no"), shown.get());
        // a closed connection leaves the database's count at once
        Thread.sleep(1000);
        assertTrue("the favourite look-ups left connections open", connections() <= open);
    }

    @Test
    public void addFavouriteSavesTheSelectedUserOnce() throws Exception {
        JTable online = Harness.table(alice, alice.tm);
        Harness.onEdt(online::clearSelection);
        // With no row selected, the button only warns; dialog texts must match exactly, trailing
        // space included.
        Harness.click(alice, "Add Favourite");
        Harness.close("Select user First !! ");

        AtomicReference<List<String>> shown = Harness.shown(alice.tm);
        Harness.click(alice, "Get List");
        Harness.until("bob online", () -> shown.get() != null && shown.get().contains("bob 127.0.0.1 no"));
        Harness.select(online, "bob");
        Harness.click(alice, "Add Favourite");
        Harness.close("Add SuccsessFully");
        // One add stores exactly one row.
        assertEquals(1, saved("bob"));
        Harness.until("bob marked", () -> Harness.rows(alice.tm).contains("bob 127.0.0.1 yes"));
        Harness.until("bob in the favourites", () -> Harness.rows(alice.tm3).contains("bob 127.0.0.1"));

        // A second add of the same user is refused, and the count stays 1.
        Harness.select(online, "bob");
        Harness.click(alice, "Add Favourite");
        Harness.close("User Already Exist");
        assertEquals(1, saved("bob"));
    }

    @Test
    public void removeFromFavouriteDeletesTheSelectedOne() throws Exception {
        JTable favourites = Harness.table(alice, alice.tm3);
        // Waits for dave's row before clearing the selection and selecting, since the favourites
        // may still be loading.
        Harness.until("dave in the favourites", () -> Harness.rows(alice.tm3).contains("dave 127.0.0.1"));
        Harness.onEdt(favourites::clearSelection);
        Harness.click(alice, "Remove From Favourite");
        Harness.close("Select Row First !! ");

        AtomicReference<List<String>> shown = Harness.shown(alice.tm);
        Harness.select(favourites, "dave");
        Harness.click(alice, "Remove From Favourite");
        Harness.close("Delete SuccsessFully");
        assertEquals(0, saved("dave"));
        Harness.until("dave gone", () -> !Harness.rows(alice.tm3).contains("dave 127.0.0.1"));
        // Deleting also asks for the online list again; alice then sees two others, bob and carol.
        Harness.until("the online list asked again", () -> shown.get() != null && shown.get().size() == 2);
    }
}
