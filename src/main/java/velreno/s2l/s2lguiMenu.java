/*
 * Builds a Swing window for a Simulink-to-Lustre workflow: the user picks an .mdl file, translates
 * it into a .lus file shown in an editable code area, saves edits back, runs an external lustre
 * command on that file, or starts a LucioleRunner. State passes through fields: the chooser sets
 * mdlFile and translation refuses to run without it. The translate, save and compile actions each
 * rebuild the output file name from the lustreFileName field, so all three act on the same file in
 * the working directory. Those actions write their progress and errors to the read-only message
 * area instead of throwing. All listeners run on the event thread, so a long step freezes the
 * window until it ends.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * The widgets are fields so that the anonymous listeners registered in the constructor can share
 * them; constructing the frame builds and shows the whole UI.
 */
class s2lguiMenu extends JFrame {

    JPanel up;
    JTextArea lustreCode = new JTextArea(30, 50);
    JTextArea messageArea = new JTextArea(5, 50);
    JToolBar s2lToolBar;
    JMenuItem chooseFile = new JMenuItem("choose file");
    JMenuItem compile = new JMenuItem("S2L");
    JMenuItem saveLustreFile = new JMenuItem("Save");
    JLabel lustreFileNameLabel = new JLabel("Lustre File Name:");
    JTextField lustreFileName = new JTextField(15);
    JToolBar lustreToolBar;
    JMenuItem lustreCompileButton = new JMenuItem("lustre compile");
    JLabel mainNodeNameLabel = new JLabel("Main Node Name:");
    JTextField mainNodeNameTextField = new JTextField(15);
    JMenuItem luciole = new JMenuItem("luciole");
    /**
     * Null until the chooser approves a file; a later selection replaces it, and cancelling keeps
     * the previous one.
     */
    File mdlFile;
    /**
     * Replaced on each successful parse; its XMLfile is what the Model is built from.
     */
    MdlParser mdlParser;
    /**
     * Copied from the text field at each lustre compile without trimming, so surrounding spaces
     * reach the command line.
     */
    String mainNodeName;

    public s2lguiMenu() {

        super("Simulink to Lustre");

        Container c = getContentPane();

        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        JMenu fileMenu = new JMenu("File");
        JMenu simulinkMenu = new JMenu("Simulink");
        JMenu lustreMenu = new JMenu("Lustre");

        menuBar.add(fileMenu);
        menuBar.add(simulinkMenu);
        menuBar.add(lustreMenu);

        simulinkMenu.add(chooseFile);
        simulinkMenu.add(compile);
        simulinkMenu.add(saveLustreFile);
        lustreMenu.add(lustreCompileButton);
        lustreMenu.add(luciole);

        s2lToolBar = new JToolBar();
        s2lToolBar.setFloatable(false);
        s2lToolBar.add(lustreFileNameLabel);
        s2lToolBar.add(lustreFileName);
        lustreToolBar = new JToolBar();
        lustreToolBar.setFloatable(false);
        lustreToolBar.add(mainNodeNameLabel);
        lustreToolBar.add(mainNodeNameTextField);
        // Two rows, one toolbar each, so the file-name field sits above the node-name field, both
        // above the split pane.
        up = new JPanel(new GridLayout(2, 1));
        up.add(s2lToolBar);
        up.add(lustreToolBar);

        lustreCode.setBackground(Color.BLACK);
        lustreCode.setForeground(Color.WHITE);
        lustreCode.setTabSize(4);
        lustreCode.setCursor(
                new Cursor(Cursor.TEXT_CURSOR));
        lustreCode.setCaretColor(Color.WHITE);

        messageArea.setBackground(Color.DARK_GRAY.darker());
        messageArea.setForeground(Color.YELLOW);
        messageArea.setTabSize(4);

        // Only the Lustre area is editable; the message area just collects output.
        messageArea.setEditable(
                false);

        JScrollPane lustreCodeScrollPane = new JScrollPane(lustreCode);
        JScrollPane lustreCompileScrollPane = new JScrollPane(messageArea);
        lustreCodeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        lustreCompileScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The two adds fill the top slot and then the bottom slot: generated code above, message
        // log below.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.add(lustreCodeScrollPane);
        split.add(lustreCompileScrollPane);
        c.add(
                up, BorderLayout.NORTH);
        c.add(
                split, BorderLayout.CENTER);

        chooseFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser("/home/jdoe/stage/simulink");

			 /* restrict the filechooser to the MDL file format only
			  */
                fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

                    // Directories are accepted so the user can navigate. The extension is the text
                    // after the last dot, lowercased, so "Model.MDL" gives "mdl" and passes. With
                    // no dot, lastIndexOf returns -1 and substring(0) takes the whole name, so a
                    // file named just "mdl" also passes.
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }
                        String extension = f.getName();
                        int dotIndex = extension.lastIndexOf('.');
                        extension = extension.substring(dotIndex + 1).toLowerCase();
                        if (extension.equals("mdl")) {
                            return true;
                        }

                        return false;
                    }

                    public String getDescription() {
                        return "Just mdl files";
                    }
                });
                int returnVal = fc.showDialog(s2lguiMenu.this, "select");
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();

                    /* show the full path of the selected file in the title */
                    mdlFile = file;
                    s2lguiMenu.this.setTitle("Simulink to Lustre [" + mdlFile.toString() + "]");
                }
            }
        });

        compile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Translation needs a chosen model; without one it only logs an error.
                if (mdlFile == null) {
                    messageArea.append("error: no file chosen\n");
                    return;
                }
                messageArea.append("Simulink to Lustre compilation of file: " + mdlFile + "\n\n");

                try {
                    // A parse failure stops before anything is written or shown.
                    mdlParser = new MdlParser(mdlFile.toString());
                } catch (ParseException ee) {
                    messageArea.append("error in parsing to XML\n");
                    return;
                }

                String fname;
                // Blank or whitespace-only input gives newLustre.lus; otherwise the trimmed text
                // plus ".lus", e.g. "ctrl" becomes ctrl.lus. The name is relative, so it resolves
                // against the working directory. The compile and save actions repeat this same
                // rule.
                if (lustreFileName.getText().trim().equals("")) {
                    fname = "newLustre.lus";
                } else {
                    fname = lustreFileName.getText().trim() + ".lus";
                }
                Model model = new Model(mdlParser.XMLfile);
                try {
                    // The ToLustre constructor writes fname as a side effect. On any exception the
                    // code area keeps its previous text.
                    new ToLustre(model, fname);
                } catch (Exception exc) {
                    messageArea.append("error in translating to Lustre: " + exc + "\n");
                    return;
                }

                try (BufferedReader in = new BufferedReader(
                            new FileReader(fname))) {
                    // The area is cleared only after the file opens, so a failed open leaves the
                    // old text in place.
                    lustreCode.setText("");
                    String s;

                    // show the generated Lustre file
                    while ((s = in.readLine()) != null) {
                        // readLine strips line terminators, so each line gets "\n" added back.
                        lustreCode.append(s + "\n");
                    }
                } catch (IOException eee) {
                    messageArea.append("error in reading the " + fname + " file\n");
                }
            }
        });
        lustreCompileButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                messageArea.append("Compiling the above code in lustre\n");
                String fname;
                if (lustreFileName.getText().trim().equals("")) {
                    fname = "newLustre.lus";
                } else {
                    fname = lustreFileName.getText().trim() + ".lus";
                }
                mainNodeName = mainNodeNameTextField.getText();
                // exec(String) splits the command on whitespace, so spaces inside the file or node
                // name turn into extra arguments. An empty node name leaves only the file
                // argument.
                String com = "lustre " + fname + " " + mainNodeName;
                try {
                    Process process = Runtime.getRuntime().exec(com);
                    // The error stream is drained on its own thread meanwhile, so a full pipe
                    // cannot block the process.
                    FutureTask<byte[]> err = new FutureTask<byte[]>(new Callable<byte[]>() {
                        public byte[] call() throws IOException {
                            try (InputStream es = process.getErrorStream()) {
                                return es.readAllBytes();
                            }
                        }
                    });
                    // The reader thread has to start before the loop below blocks on standard
                    // output.
                    new Thread(err).start();
                    InputStream is = process.getInputStream();

                                        /* Open up a reader on the process. */
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));

                    /* Dump the process output and errors to the message area. */
                    String s;
                    // Standard output is shown in full before the error stream, so all normal
                    // output appears above error output. This runs on the event thread, so the
                    // window does not repaint until the process closes its output.
                    while ((s = in.readLine()) != null) {
                        messageArea.append(s + "\n");
                    }
                    in.close();
                    String str;
                    is = new ByteArrayInputStream(err.get());
                    in = new BufferedReader(new InputStreamReader(is));
                    while ((str = in.readLine()) != null) {
                        messageArea.append(str + "\n");
                    }
                    messageArea.append("\n");
                    // Closing standard input tells the process no input will come. waitFor then
                    // waits for it to exit, and the exit code is ignored.
                    process.getOutputStream().close();
                    process.waitFor();
                } catch (IOException | InterruptedException | ExecutionException eb) {
                    // Any of the three failures produces the same fixed message.
                    messageArea.append("error 542");
                }
            }
        });

        luciole.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // run() is called directly rather than on a new thread, so it runs on the event
                // thread with this frame passed in.
                LucioleRunner execLuciol = new LucioleRunner(s2lguiMenu.this);
                execLuciol.run();
            }
        });

        saveLustreFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    String fname;
                    if (lustreFileName.getText().trim().equals("")) {
                        fname = "newLustre.lus";
                    } else {
                        fname = lustreFileName.getText().trim() + ".lus";
                    }
                    // Overwrites fname with the code area text as it stands, user edits included.
                    // Try-with-resources closes the writer even if the write throws.
                    try (Writer out = new FileWriter(fname)) {
                        String lustreDoc = lustreCode.getText();
                        out.write(lustreDoc);
                        out.flush();
                    }
                    messageArea.append("file " + fname + " was succesfuly saved\n");
                } catch (IOException ioE) {
                    // A failure is reported both on the console and in the message area.
                    System.out.println("io...exception...");
                    messageArea.append("error in saving: " + ioE.getMessage() + "\n");
                }
            }
        });

        addWindowListener(
                new WindowAdapter() {

                    public void windowClosing(WindowEvent event) {
                        // Closing the window ends the JVM with status 1.
                        System.exit(1);
                    }
                });

        // pack sizes the frame to the text areas' preferred sizes (30x50 and 5x50 characters);
        // show() is the older form of setVisible(true).
        pack();
        show();
    }

    public static void main(String argv[]) throws Exception {
        // Constructing the frame displays it; main then returns while the event thread keeps the
        // application running.
        new s2lguiMenu();

    }
}
