package velreno.s2l;

import java.io.IOException;

/**
 * @see s2lgui
 */

class LucioleRunner extends Thread {
  private final s2lgui gui;
  
  LucioleRunner(final s2lgui frame) {
    gui=frame;
  }
  /**
   * Starts luciole without waiting for it or reading its output; exec failures are ignored.
   */
  public void run(){
    String fname;
    // Same naming rule as s2lgui, so luciole opens the file that compile and Save use.
    if (gui.lustreFileName.getText().trim().equals(""))
      fname="newLustre.lus";
    else
      fname=gui.lustreFileName.getText().trim()+".lus";
    
    gui.mainNodeName=gui.mainNodeNameTextField.getText();
    String com="luciole "+fname+" "+gui.mainNodeName;
	    
    try{
      String line= new String();
      String command= new String();
      Runtime.getRuntime().exec(com);
	      
    }catch(IOException eb){} 
  }
  
     
}
