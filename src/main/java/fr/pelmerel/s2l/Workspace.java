package fr.pelmerel.s2l;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Workspace constants read from a .mws file beside the Lustre output. They are held in a static
 * list shared by all instances.
 */
public class Workspace {
	
	static Vector wsVars = new Vector();
    static boolean has_time = false;
    
	Workspace(){
		//look in the directory of the lus file, if there is
		// a file with the same name and endfix ".mws"  (.mws) = (mdl workspace)
		String fname = ToLustre.getLustreFile().getName();
		// Replaces the last three characters of the file name: "model.lus" becomes "model.mws".
		fname = Util.cut(fname, 3) + "mws";
        try {
        	File mwsFile = new File(ToLustre.getLustreFile().getParentFile(),fname);
        	// A missing or unreadable file leaves the list unchanged, with no message.
        	if(!mwsFile.canRead()) return;
        	BufferedReader br = new BufferedReader( new FileReader(mwsFile));
        	String line = br.readLine();
        	while(line != null) {
        		// Each line is split on runs of spaces. "const int k = 5;" gives type int, name k
        		// and value 5. A blank line is skipped; any other line with fewer than five fields
        		// throws ArrayIndexOutOfBoundsException, which is not caught here.
        		if(line.trim().length() == 0) { line = br.readLine(); continue; }
        		String arr[] = line.trim().split("\\s+");
        		String name  = arr[2];
        		String value = Util.cut( arr[4],1);//removes the last ";"
        		String type = arr[1];
        		// has_time only sets the flag and is never stored as a variable.
        		if(name.equals("has_time")) {
        			has_time = value.equals("true");
        		}
        		else {
        			addWsVar(name, type, value);
        		}
        		line = br.readLine();
        	}
        	br.close();
        }
        catch(FileNotFoundException fnfe) {
        	System.out.println(fnfe + " (Workspace.java:55)");
        }
        catch(IOException ie) {
        	ie.printStackTrace();
        	System.err.println("Problem extracting workspace variables from external file");
        	System.exit(1401);
        }
	}
	
	
	public static int numOfWsVars() {
		return wsVars.size();
	}
	
	/** Adds a new workspace var.*/
	public static boolean addWsVar(String name, String type, String value) {
		WorkspaceVar wsv;
		for(int i=0; i<wsVars.size(); i++) {
			wsv = (WorkspaceVar) wsVars.get(i);
			if ( wsv.getName().equals(name) ) return false;
		}
		wsVars.add(new WorkspaceVar(name, type, value));
		return true;
	}

	public static String getWsVarValue(String varName) {
		for(int i=0; i<wsVars.size(); i++) {
			WorkspaceVar wsVar = (WorkspaceVar)wsVars.get(i);
			if(wsVar.getName().equals(varName)) return wsVar.getValue();
		}
		return null;
	}
	
	public static String getWsVarType(String varName) {
		for(int i=0; i<wsVars.size(); i++) {
			WorkspaceVar wsVar = (WorkspaceVar)wsVars.get(i);
			if(wsVar.getName().equals(varName)) return wsVar.getType();
		}
		return null;
	}

	public static String wsVarsConstString() {
		String result = "";
		WorkspaceVar wsv;
		for(int i=0; i<wsVars.size(); i++) {
			wsv = (WorkspaceVar) wsVars.get(i);
			result += wsv.toConstString() + " \n";
		}
		return result;
	}

}
