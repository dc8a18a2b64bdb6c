/*
 * Command-line entry point that either opens the s2lgui window or runs a one-shot translation.
 * Arguments are scanned in order into local flags, the model path and the output name, and any bad
 * or unknown argument ends the program through errorMsg. The model is parsed to an XML file with
 * MdlParser and loaded into a Model. The flags are passed to ToLustre as string properties. Exit
 * codes tell the early endings apart: 200 after printing the version, 130 after XML-only parsing,
 * 140 after usage.
 */
package velreno.s2l;

import fr.pelmerel.mdl2xml.MdlParser;
import fr.pelmerel.s2l.ToLustre;
import fr.pelmerel.s2l.Util;
import fr.pelmerel.xmlParser.Model;

import java.util.Properties;

/**
 * The s2l class is the program entry point. The main method will either
 * start the gui application or start the translation given a model name
 */
public class s2l 
{
  /**
   * Gate for print(); it starts false, so print writes nothing unless this is set.
   */
  static boolean toprint = false;

  public static void main (String[] argv) throws Exception 
  {
    //first we parse the options
    Properties prop = new Properties();
    // The window opens only when -gui is the sole argument; -gui alongside other arguments reaches
    // the unknown-option branch and exits with usage.
    if (argv.length==1 && argv[0].equals("-gui")) {
      new s2lgui ();
    }else{
      boolean debug=false;
      boolean fullNames=false;
      boolean lustrePlus=false;
      boolean genMainNode=false;
      boolean printCorrNames=false;
      boolean polluxCodeGen=false;
      String lustreName=null;
      String modelFile = null;
      boolean monoperiodic = false;
      boolean genXMLonly = false;
      String sf_lustre_file = "";

      // Later arguments override earlier ones, so with two .mdl arguments the last one is the
      // model used.
      for(int i=0; i<argv.length; i++){
        if(argv[i].equals("-d")||argv[i].equals("--debug")) {
          debug=true;
        }
        else if (argv[i].equals("-xml")) {
          genXMLonly = true;
        }
        else if (argv[i].equals("-m")) {
          genMainNode=true;
        }
        else if (argv[i].equals("--varnames")) {
          printCorrNames=true;
        }
        else if (argv[i].equals("-p")||argv[i].equals("--pollux")) {
          polluxCodeGen=true;
        }
        else if (argv[i].equals("--plus")) {
          lustrePlus=true;
        }
        else if (argv[i].equals("-v")||argv[i].equals("--version")) {
          System.out.println(ToLustre.version);
          System.exit(200);
        }else if (argv[i].equals("-f")||argv[i].equals("--fullnames")) {
          fullNames=true;
        }
        else if (argv[i].equals("-mp")||argv[i].equals("--monoperiodic")) {
          monoperiodic = true;
        }
	else if (argv[i].equals("-o")) {
	  // A trailing -o has no name to consume, so usage is printed and the program exits.
	  if (i+1==argv.length) {
	    errorMsg(); // the java program will exit
                    }
	  else{
	    lustreName=argv[i+1] ;
            // A missing extension is appended rather than rejected, so "-o out" yields out.lus.
            if(!lustreName.endsWith(".lus")) {
	      System.err.println("output filename must end with .lus\t\t...renaming");
	      lustreName=lustreName+".lus";
            }
	    // Skips the consumed file name, so for {"-o","out","m.mdl"} the loop next sees m.mdl at
	    // index 2.
	    i++;
                    }
        }
        else if (argv[i].equals("--sf-lustre-file")) {
          if (i+1==argv.length) {
            errorMsg(); // the java program will exit
          }
          else{
            sf_lustre_file =argv[i+1] ;
            // Unlike -o, a file given with --sf-lustre-file that does not end in .lus is not
            // renamed; the program exits with usage.
            if(!sf_lustre_file.endsWith(".lus")) {
              System.err.println("sf lustre filename must end with .lus");
              errorMsg();
            }
            i++;
          }
        }
        else if (argv[i].endsWith(".mdl")) {
          modelFile = argv[i];
        }
        else if (argv[i].equals("-help")) {
	  // Only the single-dash form is matched here; "--help", as printed in the usage, falls to the
	  // final else and has the same result.
	  errorMsg(); // the java program will exit
        }
        else {// unknown option: print the usage and exit
	  errorMsg();
        }
      }
      // Guarantees modelFile is non-null before it is passed to Util.cut and MdlParser.
      if(modelFile==null) errorMsg();
      if(lustreName==null) lustreName = Util.cut(modelFile,3)+"lus";
      
      //here the program begins execution
      System.out.println(ToLustre.version);
      // Each flag is stored as the string "true" or "false"; sf_lustre_file stays "" when the
      // option is not given.
      prop.setProperty("debug",""+debug);
      prop.setProperty("genMainNode",""+genMainNode);
      prop.setProperty("fullNames",""+fullNames);
      prop.setProperty("lustrePlus",""+lustrePlus);
      prop.setProperty("printCorrNames",""+printCorrNames);
      prop.setProperty("polluxCodeGen",""+polluxCodeGen);
      prop.setProperty("monoperiodic",""+monoperiodic);
      prop.setProperty("sf_lustre_file",""+sf_lustre_file);
      MdlParser parser=new MdlParser(modelFile);

      if (genXMLonly) {
	// Exits before the XML file is deleted below, so in this mode the file produced by MdlParser
	// is kept.
	System.exit(130);
      }
      
      Model model = new Model(parser.XMLfile);
      // The XML file is removed once Model has been built from it; a failed delete only prints a
      // warning and translation still goes ahead.
      if(!parser.XMLfile.delete()) System.err.println("file "+ parser.XMLfile + " could not be deleted");
      new ToLustre(model, lustreName, prop);
    }//end of else
  }
  
  /**
   * Never returns normally: it prints the version to stderr and the usage to stdout, then exits
   * with code 140, so callers need no code after it.
   */
  private static void errorMsg() throws Exception{
    System.err.println(ToLustre.version);
    System.out.println("Usage: s2l <OPTIONS>... <FILE.mdl>");
    System.out.println("Translates a simulink model to Lustre\n");
    System.out.println("where options can be");
    System.out.println("-p,--pollux\t\tGenerates Lustre code for the Pollux Lustre compiler");
    System.out.println("-d,--debug\t\tProvides debug information to standard output");
    System.out.println("-m\t\t\tGenerates a MainNode that folds the entire model");
    System.out.println("-mp, --monoperiodic\tAll the flows in the lustre program will have the same clock");
    System.out.println("-o <fileName>\t\tThe lustre output file name");
    System.out.println("--sf-lustre-file\tThe Lustre file of the SF");
    System.out.println("-f,--fullnames\t\tThe names of nodes and certain variables correspond\n\t\t\tto their path");
    System.out.println("--varnames\t\tOutput the correspondence of the variable names in the\n\t\t\tlustre file");
    System.out.println("-xml\t\tTranslates the model to XML and exits.");
    System.out.println("-v,--version\t\tPrints the version of the program");
    System.out.println("--help\t\t\tDisplay this help and exit");
    System.out.println("\nreport bugs at\t\tmaintainer@tool.example");
    System.exit(140);
  }

  /**
   * Writes s with no newline added, and only while toprint is true.
   */
  public static void print(String s){
    if (toprint)System.out.print(s);
  }
}
