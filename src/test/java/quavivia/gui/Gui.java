package quavivia.gui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the real windows from the test thread: actions run on the event thread, the test waits
 * for the windows they open and closes the message popups.
 */
final class Gui {

    /**
     * Milliseconds, so a window has 20 s to appear or close before the test fails.
     */
    private static final long TIMEOUT = 20000;

    private Gui() {
    }

    /** Runs the action on the event thread without waiting, as a click would. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Runs the call on the event thread and waits for its result; it must open no modal window. */
    static <T> T now(Callable<T> call) throws Exception {
        // The test thread blocks until the call has run. A modal window opened inside the call
        // would keep the event thread busy, so get would never return. Calling this from the event
        // thread itself would also hang. Exceptions from the call arrive wrapped in an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        return task.get();
    }

    static void click(Component root, String text) {
        AbstractButton b = button(root, text);
        if (b == null) {
            fail("no button " + text);
        }
        // Posted with later because a click may open a modal dialog, which would block now.
        later(b::doClick);
    }

    /**
     * Depth-first search that returns the first button in component order. The text must match
     * exactly, trailing spaces included.
     */
    static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton b = button(child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Waits for a showing window of the class, e.g. a dialog opened by a click. */
    static <W extends Window> W window(Class<W> type) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // Popups are JDialogs holding a JOptionPane. Asking for JDialog.class must not
                // also match the program's own dialogs, which are JDialogs as well.
                if (type.isInstance(w) && w.isShowing() && (type != JDialog.class || optionPane(w) != null)) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no window " + type.getSimpleName());
        return null;
    }

    static boolean optionPaneShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && optionPane(w) != null) {
                return true;
            }
        }
        return false;
    }

    static void waitClosed(Window w) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        // A window counts as closed once it stops showing, whether it was hidden or disposed.
        while (w.isShowing()) {
            if (System.currentTimeMillis() > end) {
                fail(w.getClass().getSimpleName() + " still open");
            }
            Thread.sleep(50);
        }
    }

    static JOptionPane optionPane(Component c) {
        if (c instanceof JOptionPane) {
            return (JOptionPane) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JOptionPane p = optionPane(child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Waits for the next message popup, presses its first button (OK) and returns its text. */
    static String popup() throws InterruptedException {
        return popup("OK");
    }

    static String popup(String button) throws InterruptedException {
        JDialog dialog = window(JDialog.class);
        // Read before the click, because the dialog closes afterwards. A null message becomes the
        // text "null".
        String message = String.valueOf(optionPane(dialog).getMessage());
        click(dialog, button);
        waitClosed(dialog);
        return message;
    }

    /** Reads a private field of a window, e.g. one of its text fields. */
    static <T> T field(Object owner, String name, Class<T> type) throws Exception {
        // A Class as owner reads a static field. Only fields declared in that exact class are
        // found, not inherited ones.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(owner instanceof Class ? null : owner));
    }

    /** Types the text into a text field of the window, or chooses the item of a combo box. */
    static void set(Object owner, String name, Object value) throws Exception {
        Object c = field(owner, name, Object.class);
        // Posted with later like click. A click issued right after therefore runs only after the
        // new value is in place.
        later(() -> {
            // Anything that is not a JTextField is taken as a JComboBox. For a combo box the value
            // must equal one of its items.
            if (c instanceof JTextField) {
                ((JTextField) c).setText((String) value);
            } else {
                ((JComboBox<?>) c).setSelectedItem(value);
            }
        });
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        // Unlike set, this writes on the test thread and looks only at the owner's runtime class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
