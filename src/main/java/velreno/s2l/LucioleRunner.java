package velreno.s2l;

import java.io.IOException;

import javax.swing.JTextField;

/**
 * Launches luciole on the file name and main node of the frame, s2lgui or s2lguiMenu, that made it.
 * @see s2lgui
 * @see s2lguiMenu
 */

class LucioleRunner extends Thread {
  private final s2lgui gui;
  private final s2lguiMenu menu;
  
  LucioleRunner(final s2lgui frame) {
    gui=frame;
    menu=null;
  }

  LucioleRunner(s2lguiMenu menu) {
    this.menu = menu;
    gui=null;
  }
  /**
   * Starts luciole without waiting for it or reading its output; exec failures are ignored.
   */
  public void run(){
    JTextField lustreFileName = gui!=null ? gui.lustreFileName : menu.lustreFileName;
    JTextField mainNodeNameTextField = gui!=null ? gui.mainNodeNameTextField : menu.mainNodeNameTextField;
    String fname;
    // Same naming rule as the frames, so luciole opens the file that compile and Save use.
    if (lustreFileName.getText().trim().equals(""))
      fname="newLustre.lus";
    else
      fname=lustreFileName.getText().trim()+".lus";
    
    String mainNodeName=mainNodeNameTextField.getText();
    if (gui!=null)
      gui.mainNodeName=mainNodeName;
    else
      menu.mainNodeName=mainNodeName;
    String com="luciole "+fname+" "+mainNodeName;
	    
    try{
      Runtime.getRuntime().exec(com);
	      
    }catch(IOException eb){} 
  }
  
     
}
