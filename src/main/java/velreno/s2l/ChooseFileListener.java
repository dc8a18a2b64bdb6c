/*
 * Opens a file chooser filtered by MdlFileFilter to directories and .mdl files. On approval it
 * stores the choice in the frame's mdlFile, which the S2L action reads, and puts the path in the
 * window title.
 */
package velreno.s2l;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * @see s2lgui
 */

class ChooseFileListener implements ActionListener {
  private final s2lgui frame;
  
  ChooseFileListener(final s2lgui frame) {
    this.frame=frame;
  }
  
  public void actionPerformed(ActionEvent e){
    JFileChooser fc=new JFileChooser("/home/user/models");
    fc.setFileFilter(new MdlFileFilter( this ));
    int returnVal = fc.showDialog(frame, "select");
    if (returnVal == JFileChooser.APPROVE_OPTION){
      File file = fc.getSelectedFile();
      frame.mdlFile=file;
      frame.setTitle("Simulink to Lustre ["+frame.mdlFile.toString()+"]");
    }
  }
}
