package oracle.spatial.georaster.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's own windows: finds components, presses buttons, answers dialogs. */
public class Swing {

  /** Runs on the event thread and returns the result. */
  public static <T> T onEdt(Callable<T> task) throws Exception {
    if (SwingUtilities.isEventDispatchThread())
      return task.call();
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(task.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null)
      throw error.get();
    return result.get();
  }

  public static void run(Runnable task) throws Exception {
    onEdt(() -> {
      task.run();
      return null;
    });
  }

  /** Waits up to 20 s for a showing component of that type. */
  public static <T extends Component> T waitFor(Class<T> type) throws Exception {
    for (int i = 0; i < 200; i++) {
      T found = onEdt(() -> {
        for (Window w : Window.getWindows())
          if (w.isShowing()) {
            T c = find(w, type, null);
            if (c != null)
              return c;
          }
        return null;
      });
      if (found != null)
        return found;
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown");
  }

  /** The first component of that type (with that text, for a button) under root. */
  @SuppressWarnings("unchecked")
  public static <T extends Component> T find(Component root, Class<T> type, String text) {
    if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText())))
      return (T) root;
    if (root instanceof Container)
      for (Component c : ((Container) root).getComponents()) {
        T found = find(c, type, text);
        if (found != null)
          return found;
      }
    return null;
  }

  /** Presses the button with that text under root, later, leaving the event thread free. */
  public static void click(Component root, String text) throws Exception {
    AbstractButton b = onEdt(() -> find(root, AbstractButton.class, text));
    if (b == null)
      throw new AssertionError("no button " + text);
    SwingUtilities.invokeLater(b::doClick);
  }

  /** Waits for a message dialog, returns its text and presses its first button. */
  public static String answerMessage() throws Exception {
    AtomicReference<String> message = new AtomicReference<String>();
    answer(JOptionPane.class, d -> {
      JOptionPane pane = find(d, JOptionPane.class, null);
      message.set(String.valueOf(pane.getMessage()));
      find(pane, AbstractButton.class, null).doClick();
    });
    return message.get();
  }

  private static final java.util.Set<Window> handled = java.util.Collections
      .newSetFromMap(new java.util.WeakHashMap<Window, Boolean>());

  /** Waits for a modal dialog holding a marker component, not being handled, and handles it on the event thread. */
  public static void answer(Class<? extends Component> marker, Consumer<JDialog> handler) throws Exception {
    for (int i = 0; i < 200; i++) {
      JDialog dialog = onEdt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()
              && find(w, marker, null) != null && handled.add(w))
            return (JDialog) w;
        return null;
      });
      if (dialog != null) {
        run(() -> handler.accept(dialog));
        for (int j = 0; j < 50 && dialog.isShowing(); j++)
          Thread.sleep(100);
        if (!dialog.isShowing())
          handled.remove(dialog);
        return;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog shown");
  }

  /** Waits until the condition holds (20 s at most). */
  public static void until(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 200; i++) {
      if (onEdt(condition))
        return;
      Thread.sleep(100);
    }
    throw new AssertionError("condition not met");
  }

  @SuppressWarnings("unchecked")
  public static <T> T field(Object owner, String name) {
    try {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
