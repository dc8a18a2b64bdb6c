package velreno.s2l;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/** 
 * A JFrame for the simulink to lustre compiler.
 */

class Js2l extends JFrame {

  /**
   * Builds and shows the frame in one step, so callers only need to construct it.
   */
  public Js2l() {
    super("Simulink to Lustre");

    JMenuBar menuBar=new JMenuBar();
    setJMenuBar(menuBar);

    JMenu menuMenu = new JMenu("Menu");
    JMenu s2lMenu=new JMenu("s2l");
    JMenu helpMenu=new JMenu("help");

    // Menus appear left to right in add order, so help comes before s2l.
    menuBar.add(menuMenu);
    menuBar.add(helpMenu);
    menuBar.add(s2lMenu);

    JMenuItem exit = new JMenuItem("exit");
    menuMenu.add(exit);
    
    JMenuItem choseFile=new JMenuItem("chose file");
    s2lMenu.add(choseFile);
    
    JMenuItem options=new JMenuItem("options");
    s2lMenu.add(options);

    JMenuItem about=new JMenuItem("about");
    helpMenu.add(about);
    
    
   
    
    //a window listener which exits the program when the window is closed
    addWindowListener(new Js2lCloseListener(this));

    // Sizing to preferred sizes has to happen before the frame is shown, or it opens at its
    // default size.
    pack();
    show();
  }



  //Opens the frame
  public static void main (String[] argv) throws Exception 
  {
  	// The constructor shows the frame itself.
  	new Js2l ();
  }


}
