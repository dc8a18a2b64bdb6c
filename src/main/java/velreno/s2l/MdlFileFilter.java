package velreno.s2l;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for the JFileChooser that accepts directories and .mdl files.
 * @see ChooseFileListener
 */

class MdlFileFilter extends FileFilter{
  private final ChooseFileListener listener;

  MdlFileFilter(final ChooseFileListener listener){
    this.listener=listener;
  }
  
  /**
   * Directories are always accepted so the user can browse into them.
   */
  public boolean accept(File f) {
    if(f.isDirectory()) {
      return true;
    }

    String extension = f.getName();
    // With no dot, lastIndexOf gives -1 and substring(0) is the whole name, so a file named "mdl"
    // passes; "A.MDL" passes because of the lowercase.
    int i = extension.lastIndexOf('.');
    extension=extension.substring(i+1).toLowerCase();
	 
    if (extension.equals("mdl")) {
      return true;
    } else {
      return false;
    }
  }

  //The description of this filter
  public String getDescription() {
    return "Just mdl files";
  }
}
