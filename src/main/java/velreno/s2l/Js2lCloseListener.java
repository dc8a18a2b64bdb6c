package velreno.s2l;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * @see Js2l
 */

// WindowAdapter is a class that listens for changes in a window state
class Js2lCloseListener extends WindowAdapter {
  private final Js2l frame;
  
  Js2lCloseListener(final Js2l frame) {
    this.frame=frame;
  }
  
  //when the window closes we exit
  public void windowClosing(WindowEvent e) {
    // Ends the whole JVM with status 0, not just this frame.
    System.exit(0);
  }
}
