/*
 * Swing front end that runs each step of the Simulink-to-Lustre workflow from its own button. The
 * buttons work in order: choose file sets mdlFile, and S2L parses that file to XML, translates it
 * into a .lus file and loads the result into the editable code area. Save writes the code area
 * back to disk. "lustre compile" and luciole run external commands on that same file and main
 * node. The .lus name is built the same way in every action from the lustreFileName field, so all
 * of them use one file. Errors and command output are appended to the read-only message area below
 * the code.
 */
package velreno.s2l;

import fr.pelmerel.mdl2xml.MdlParser;
import fr.pelmerel.mdl2xml.ParseException;
import fr.pelmerel.s2l.ToLustre;
import fr.pelmerel.xmlParser.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/** 
 * A JFrame for the simulink to lustre compiler.
 */

class s2lgui extends JFrame {
  /**
   * Holds the two toolbars stacked above the split pane.
   */
  JPanel up;
  JTextArea lustreCode=new JTextArea(30,50);
  JTextArea messageArea=new JTextArea(5,50);
  
  JToolBar s2lToolBar;
  JButton chooseFile=new JButton("choose file");
  JButton compile=new JButton("S2L");
  JButton saveLustreFile=new JButton("Save");
  JLabel lustreFileNameLabel=new JLabel("Lustre File Name:");
  /**
   * Base name of the output file without extension: "ctrl" gives ctrl.lus, empty or blank gives
   * newLustre.lus, and "ctrl.lus" gives ctrl.lus.lus.
   */
  JTextField lustreFileName=new JTextField(15);

  JToolBar lustreToolBar;
  JButton lustreCompileButton=new JButton("lustre compile");
  JLabel mainNodeNameLabel=new JLabel("Main Node Name:");
  JTextField mainNodeNameTextField=new JTextField(15);
  JButton luciole=new JButton("luciole");


  /**
   * Null until ChooseFileListener stores a selection; the S2L action checks for null before using
   * it.
   */
  File mdlFile;
  /**
   * Replaced on each S2L run; its XMLfile is the input to Model.
   */
  MdlParser mdlParser;

  /**
   * Copied from mainNodeNameTextField when "lustre compile" runs and when LucioleRunner runs.
   */
  String mainNodeName;

  public s2lgui() {
    super("Simulink to Lustre");
    Container c = getContentPane();

    JMenuBar menuBar=new JMenuBar();
    setJMenuBar(menuBar);

    JMenu simulinkMenu=new JMenu("Simulink");
    JMenu lustreMenu=new JMenu("Lustre");

    simulinkMenu.add(chooseFile);
    simulinkMenu.add(compile);
    simulinkMenu.add(saveLustreFile);

    lustreMenu.add(lustreCompileButton);
    lustreMenu.add(luciole);
    
    s2lToolBar=new JToolBar();
    s2lToolBar.setFloatable(false);
    s2lToolBar.add(chooseFile);
    s2lToolBar.add(compile);
    s2lToolBar.add(saveLustreFile);
    s2lToolBar.add(lustreFileNameLabel);
    s2lToolBar.add(lustreFileName);

    lustreToolBar=new JToolBar();
    lustreToolBar.setFloatable(false);
    lustreToolBar.add(lustreCompileButton);
    lustreToolBar.add(luciole);
    lustreToolBar.add(mainNodeNameLabel);
    lustreToolBar.add(mainNodeNameTextField);


    // GridLayout(2,1) gives the two toolbars equal-height rows, with s2lToolBar on top.
    up=new JPanel(new GridLayout(2,1));
    up.add(s2lToolBar);
    up.add(lustreToolBar);

    lustreCode.setBackground(Color.BLACK);
    lustreCode.setForeground(Color.WHITE);
    lustreCode.setTabSize(4);
    lustreCode.setCursor(new Cursor(Cursor.TEXT_CURSOR));
    lustreCode.setCaretColor(Color.WHITE);

    messageArea.setBackground(Color.DARK_GRAY.darker());
    messageArea.setForeground(Color.YELLOW);
    messageArea.setTabSize(4);
    // Only the message area is read-only; the code area stays editable so that Save writes the
    // user's edits.
    messageArea.setEditable(false);
    

    JScrollPane lustreCodeScrollPane      = new JScrollPane(lustreCode);
    JScrollPane lustreCompileScrollPane = new JScrollPane(messageArea);

    lustreCodeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    lustreCompileScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // The code pane is added first, so it sits above the message pane.
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    split.add(lustreCodeScrollPane);
    split.add(lustreCompileScrollPane);

    c.add(up, BorderLayout.NORTH);
    c.add(split, BorderLayout.CENTER);

    chooseFile.addActionListener(new ChooseFileListener(this));
    compile.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  // Without a chosen file the action stops here, before MdlParser is given a path.
	  if (mdlFile==null){ messageArea.append("error: no file chosen\n"); return; }
	  messageArea.append("Simulink to Lustre compilation of file: "+mdlFile+"\n\n");
	  
	  try{
	    // A parse error is reported and ends the action, so no stale XML is translated.
	    mdlParser=new MdlParser(mdlFile.toString());
	  }catch(ParseException ee){
	    messageArea.append("error in parsing to XML\n");
	    return;
	  }
	  
         String fname;

	  // Same naming rule as the other actions, so the file that ToLustre writes is the one read
	  // back below.
	  if (lustreFileName.getText().trim().equals(""))
	    fname="newLustre.lus";
	  else
	    fname=lustreFileName.getText().trim()+".lus";

	  // The Model is built from the XML file MdlParser has just produced.
	  Model model = new Model(mdlParser.XMLfile);

	  try {
	    // A translation error is reported and ends the action, so no old file is shown below.
	    new ToLustre(model,fname );
	  }
	  catch (Exception exc) { messageArea.append("error in translating to Lustre: "+exc+"\n"); return; }
	  
	  String s;

	  // The code area is cleared only after the file opens, so if the open fails the previous text
	  // stays and an error is logged.
	  try(BufferedReader in=new BufferedReader(new FileReader(fname))){
	    lustreCode.setText("");
	    while((s=in.readLine()) !=null)
	      lustreCode.append(s+"\n");
	  }catch (IOException eee){	messageArea.append("error in reading the "+fname+" file\n") ;    }
	}
      });



    lustreCompileButton.addActionListener(new ActionListener(){	
	public void actionPerformed(ActionEvent e){
	
	  messageArea.append("Compiling the above code in lustre\n");
	  
	  BufferedReader reader;
	  InputStream is;
	  String line;
	  String fname;

	  if (lustreFileName.getText().trim().equals(""))
	    fname="newLustre.lus";
	  else
	    fname=lustreFileName.getText().trim()+".lus";
	  
	  // The field text is used as-is, without trimming, and an empty name still produces the
	  // command.
	  mainNodeName=mainNodeNameTextField.getText();
	  // Runtime.exec(String) splits the command on whitespace, so a file or node name containing
	  // spaces becomes several arguments.
	  String com="lustre "+fname+" "+mainNodeName;
	  Process process;
	  try {
	    process = Runtime.getRuntime().exec(com);
	    // stderr is drained on its own thread meanwhile, so a full pipe cannot block lustre.
	    FutureTask<byte[]> err=new FutureTask<byte[]>(new Callable<byte[]>(){
		public byte[] call() throws IOException {
		  try(InputStream es=process.getErrorStream()){ return es.readAllBytes(); } } });
	    // The task runs on its own thread so stderr is drained while stdout is read below.
	    new Thread(err).start();
	    is = process.getInputStream();
	    reader = new BufferedReader(new InputStreamReader(is));
	    // Runs on the event thread: the window does not respond until lustre closes its stdout,
	    // and stderr is shown only after that.
	    while ((line = reader.readLine()) != null) {
	      messageArea.append(line+"\n");
	    }
	    reader.close();
	    
	    is = new ByteArrayInputStream(err.get());
	    reader = new BufferedReader(new InputStreamReader(is));
	    while ((line = reader.readLine()) != null) {
	      messageArea.append(line+"\n");}
	    messageArea.append("\n");
	    // stdin is closed and waitFor waits for the process to exit; the exit code is not read or
	    // shown.
	    process.getOutputStream().close();
	    process.waitFor();
	  }catch(IOException|InterruptedException|ExecutionException eb){messageArea.append("error 542");}
	}
      });


    luciole.addActionListener(new ActionListener(){	
	public void actionPerformed(ActionEvent e){
	  // run() is called directly, so the luciole command is started on the event thread before
	  // this handler returns.
	  LucioleRunner execLuciol=new LucioleRunner(s2lgui.this);
	  execLuciol.run();
	}
      });

    
    saveLustreFile.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  String fname;
	  try{
	    if (lustreFileName.getText().trim().equals(""))
	      fname="newLustre.lus";
	    else
              fname=lustreFileName.getText().trim()+".lus";

	    // Writes the text area, not the translator output, and overwrites any existing file; an
	    // IOException goes to the console and the message area.
	    try(Writer out=new FileWriter(fname)){
	      // Saves whatever is in the text area, whether or not S2L has been run.
	      String lustreDoc=lustreCode.getText();
	      out.write(lustreDoc);
	      out.flush();
	    }
	    // Only reached when the write completed without an IOException.
	    messageArea.append("file "+fname+" was succesfuly saved\n");
	  }catch(IOException ioE){ System.out.println("io...exception..."); messageArea.append("error in saving: "+ioE.getMessage()+"\n");}
	}
      });
   
    //a window listener which exits the program when the window is closed
    addWindowListener(new S2lguiCloseListener(this));
    // pack sizes the window from the preferred sizes, including the 30 by 50 code area and the 5
    // by 50 message area.
    pack();

    show();
  }



  //Opens the frame
  public static void main (String[] argv) throws Exception {
      // The constructor displays the frame, so no reference needs to be kept.
      new s2lgui ();
  }

}
