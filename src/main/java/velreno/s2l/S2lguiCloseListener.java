package velreno.s2l;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * @see s2lgui
 */

// WindowAdapter is a class that listens for changes in a window state
class S2lguiCloseListener extends WindowAdapter {
  private final s2lgui frame;
  
  S2lguiCloseListener(final s2lgui frame) {
    this.frame=frame;
  }
  
  //when the window closes we exit
  public void windowClosing(WindowEvent e) {
    // Ends the whole JVM with status 1, unlike Js2l's close, which uses 0.
    System.exit(1);
  }
}
