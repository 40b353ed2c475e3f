import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

/** Waits, sockets and Swing look-ups shared by the tests; buttons and selections go through the event thread. */
class Harness {

    /** What the program prints from now on, still copied to the console. */
    static ByteArrayOutputStream captureOut() {
        PrintStream console = System.out;
        // Tee: the tests can read the output while the console still shows it.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        };
        // Autoflush, so each println reaches the buffer at once.
        System.setOut(new PrintStream(out, true));
        return out;
    }

    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // About 200 × 100 ms, so roughly 20 s before failing.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    static Socket connect(int port) throws Exception {
        // Retries only refused connections, up to 101 tries about 100 ms apart, while the server
        // starts. Other errors propagate at once.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * Depth-first in component order. Returns the first match, or null when none is found.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, match);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T extends Window> T window(Class<T> type, Predicate<T> match) throws InterruptedException {
        // An array because the lambda cannot assign a local; when several windows match, the last
        // one is kept.
        Object[] found = new Object[1];
        until(type.getName() + " window", () -> {
            // looked at on the event thread, which builds the windows
            try {
                onEdt(() -> {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && type.isInstance(w) && match.test(type.cast(w))) found[0] = w;
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The showing dialog whose JOptionPane says message. */
    static JDialog dialog(String message) throws InterruptedException {
        return window(JDialog.class,
                d -> find(d, JOptionPane.class, o -> message.equals(String.valueOf(o.getMessage()))) != null);
    }

    /** Fills the text field of the input dialog that asks message and presses its OK button. */
    static void answer(String message, String text) throws Exception {
        JDialog d = dialog(message);
        onEdt(() -> find(d, JTextField.class, f -> true).setText(text));
        click(d, ok());
    }

    /** Presses OK on the message dialog that says message. */
    static void close(String message) throws Exception {
        click(dialog(message), ok());
    }

    static String ok() {
        // The look and feel supplies the OK text, so the button is matched by whatever label it
        // shows.
        return UIManager.getString("OptionPane.okButtonText");
    }

    /** Presses a button by its text; later, since it may open a modal dialog. */
    static void click(Container root, String text) {
        JButton b = find(root, JButton.class, x -> text.equals(x.getText()));
        // invokeLater, not invokeAndWait: doClick blocks while a modal dialog it opens is showing,
        // so waiting here would stall the test. A missing button gives a NullPointerException.
        SwingUtilities.invokeLater(b::doClick);
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run. Calling it from the event thread itself throws an Error.
        SwingUtilities.invokeAndWait(r);
    }

    /** Each row of a table model, its cells joined by spaces. */
    static List<String> rows(TableModel m) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < m.getRowCount(); r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < m.getColumnCount(); c++) row.append(c == 0 ? "" : " ").append(m.getValueAt(r, c));
            rows.add(row.toString());
        }
        return rows;
    }

    static JTable table(Container root, TableModel m) {
        // Matches by model identity, not equality.
        return find(root, JTable.class, t -> t.getModel() == m);
    }

    /** The rows as the model showed them at its latest change event, null before any. */
    static AtomicReference<List<String>> shown(TableModel m) {
        AtomicReference<List<String>> shown = new AtomicReference<>();
        // Runs on whichever thread fires the change; the AtomicReference makes the latest rows
        // visible to the test thread.
        m.addTableModelListener(e -> shown.set(rows(m)));
        return shown;
    }

    /** Selects the first row whose first cell is name. */
    static void select(JTable t, String name) throws Exception {
        // the client fires its table changes from its own threads, and a change clears the
        // selection: let the table take the latest one first
        Thread.sleep(300);
        onEdt(() -> {
            for (int r = 0; r < t.getRowCount(); r++)
                if (name.equals(t.getValueAt(r, 0))) t.setRowSelectionInterval(r, r);
        });
    }

    /** Starts the central server from its main, presses START and returns its window. */
    static Server_JFrame startCentralServer() throws Exception {
        Server_JFrame.main(new String[0]);
        Server_JFrame server = window(Server_JFrame.class, w -> true);
        // Captures only after main, so what START prints is caught.
        ByteArrayOutputStream out = captureOut();
        click(server, "START");
        until("Server Started-----", () -> out.toString().contains("Server Started-----"));
        return server;
    }

    /** Starts a client from its main and signs in to 127.0.0.1 as name. */
    static Frame02 signIn(String name) throws Exception {
        Frame02.main(new String[0]);
        // The dialogs appear in this order, and each is answered before the next one opens.
        answer("ENTER IP: ", "127.0.0.1");
        answer("Enter Your Name", name);
        return window(Frame02.class, f -> find(f, JLabel.class, l -> ("Welcome Client :  " + name).equals(l.getText())) != null);
    }
}
