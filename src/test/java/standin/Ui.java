package standin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Drives the program's windows in tests: finds their components, clicks on the event thread, and
// answers the messages that come up.
public final class Ui {

    private Ui() {
    }

    /** The first component of that type under root that the test accepts, or null. */
    public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        // Depth first: root itself is checked before its children, and these are checked in
        // component order.
        if (type.isInstance(root) && test.test(type.cast(root)))
            return type.cast(root);
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents()) {
                T found = find(c, type, test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the button of that text under root, on the event thread, without waiting for what it opens. */
    public static void click(Component root, String text) {
        AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
        if (button == null)
            throw new AssertionError("no button " + text);
        // invokeLater keeps a modal dialog that the button opens from blocking the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Runs code on the event thread and returns its result. */
    @SuppressWarnings("unchecked")
    public static <T> T edt(Callable<T> code) throws Exception {
        // Slot 0 holds the result and slot 1 an exception, which is rethrown on the calling
        // thread.
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = code.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        if (result[1] != null)
            throw (Exception) result[1];
        return (T) result[0];
    }

    /** Waits for a window of that type to show. */
    public static <T extends Window> T window(Class<T> type) throws Exception {
        // Up to 150 × 100 ms = 15 s. The sleep sits in the update, so the first look is immediate.
        for (int i = 0; i < 150; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
        throw new AssertionError("no " + type.getSimpleName() + " came up");
    }

    /** Waits until the event thread has handled what was asked of it. */
    public static void settle() throws Exception {
        // This returns only after every event queued before it has run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for the "shown" event of a window that just came up: an option pane's dialog resets its value then, so an answer goes after it. */
    public static void shown() throws Exception {
        Thread.sleep(100);
        settle();
    }

    /**
     * The pane returned last time, so that pane() waits for a new one instead of finding it again.
     */
    private static JOptionPane last;

    /** Waits for a new message or question to come up. */
    public static JOptionPane pane() throws Exception {
        for (int i = 0; i < 150; i++, Thread.sleep(100))
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class, p -> p != last) : null;
                if (pane != null) {
                    shown();
                    return last = pane;
                }
            }
        throw new AssertionError("no message came up");
    }

    /** Waits for a message, closes it, and returns its text. */
    public static String message() throws Exception {
        JOptionPane pane = pane();
        // The window is hidden on the event thread, and settle lets the code that waited on the
        // dialog go on.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).setVisible(false));
        settle();
        // valueOf gives "null" for a null message and toString for a message that is not a string.
        return String.valueOf(pane.getMessage());
    }

    /** A field of an object, whatever its access. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // The search starts at the object's own class and goes up, so a subclass field hides one
        // of the same name above it.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return (T) f.get(owner);
                }
    }
}
