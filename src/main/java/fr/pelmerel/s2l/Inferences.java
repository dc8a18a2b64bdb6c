/*
 * Prepares a parsed Simulink model for translation to Lustre in three passes, which the
 * constructor runs in order. First it gives each system a unique LustreName parameter, depth
 * first, tracking the names already handed out in sysFinalNames. Next it replaces mask variable
 * names in the blocks of masked subsystems with their mask values. Last it rewrites Constant, Gain
 * and CombinatorialLogic parameters into plain values and type tags, so constants already carry
 * substituted mask values when they are parsed.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;
import fr.pelmerel.xmlParser.Param;
import fr.pelmerel.xmlParser.SimulinkSystem;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not important classes are:
 * - Inferences : This class is not very important. It contains some string <--> int or string <--> boolean transformation.
 */
public class Inferences {
	private Vector sysFinalNames;
	private String[] notChangeableParams = {"Name","BlockType"}; 

	public Inferences(SimulinkSystem system) {
		sysFinalNames = new Vector();
		addLustreNameParamToSystems(system);
		maskedValuesInference(system);
		valueReconstruction(system);
	}
	/**
	 * write the lustrenames of the system system and its children systems in the stderr.
	 * This function is used only for the debugging and is used only for the next reason:
	 * If you run a validation engine on a lustre file and do not have any information about what
	 * variable or node of the lustre file corresponds to what system of simulink, this function will give you
	 * an idea.
	 *
	 */
	static public void printCorrespForNodes(SimulinkSystem system) {
		// Reads the LustreName set by the constructor, so call this only after an Inferences has
		// been built for the same tree; it recurses into every subsystem.
		String lustreName = system.getParamValueWithName("LustreName");
		String str = Util.printstr(lustreName, 35, "_") + " ";
		str += Util.getFullName(system, " -> ");
		System.err.println(str);
		for (int i=0; i < system.sizeOfSubsystems(); i++)
			printCorrespForNodes(system.getSubsystem(i));
		
	}
	
	private void addLustreNameParamToSystems(SimulinkSystem system) {
		boolean isStateflow = system.isStateflow();
		String name = ToLustre.fullNames ? Util.getFullName(system) : system.getName();
		name = Util.eliminateSymbols(name);
		if (isStateflow)
			name = "sf_" + name;
		
		int count = 0;
		for (int i=0; i < sysFinalNames.size(); i++) {
			String str = (String)sysFinalNames.get(i);
			// Counts earlier names sharing this prefix, so a second system "a" becomes "a1", with
			// no separator.
			if (str.startsWith(name))
				count++;
		}
		String prefix = name;
		if (count > 0) 
			name = prefix + "" + count;
		// A name taken by an earlier system, e.g. "a1" before a second "a", takes the next number.
		while (sysFinalNames.contains(name))
			name = prefix + "" + (++count);
		
		// A parent is named before its subsystems, so on a clash the outer system keeps the bare
		// name.
		system.setParam("LustreName", name);
		sysFinalNames.add(name);
		
		for (int i=0; i < system.sizeOfSubsystems(); i++) {
			SimulinkSystem subsys = system.getSubsystem(i);
			addLustreNameParamToSystems(subsys);
		}
	}

	private void maskedValuesInference(SimulinkSystem system) {
		int MAX_MASKED_VARIABLES = 20;
		for (int i=0;i<system.sizeOfSubsystems();i++) {
			SimulinkSystem subsys = system.getSubsystem(i);
			// Only subsystems of the given system are examined here, and the recursion at the end
			// reaches deeper levels, so the root system's own blocks are never rewritten.
			if (subsys.getParamValueWithName("MaskVariables") != null) {
				String[] maskedVariables = new String[MAX_MASKED_VARIABLES];
				String[] maskedVariablesValues = new String[MAX_MASKED_VARIABLES];
				StringTokenizer tokenizer = new StringTokenizer(subsys.getParamValueWithName("MaskVariables"),";");
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					// Each ';'-separated entry ends with '=@' or '=&' and a 1-based position that
					// must lie in 1..20; for example, "gain=@2" stores "gain" at array index 1.
					int lastIndex = token.lastIndexOf("=@");
					if (lastIndex == -1)
						lastIndex = token.lastIndexOf("=&");
					int index = Integer.parseInt(token.substring(lastIndex+2));
					maskedVariables[index - 1] = token.substring(0,lastIndex);
				}
				// StringTokenizer drops empty fields, so values are matched to variables by their
				// order among the non-empty '|'-separated fields.
				tokenizer	= new StringTokenizer(subsys.getParamValueWithName("MaskValueString"),"|");
				int index = 0;
				while (tokenizer.hasMoreTokens()) {
					maskedVariablesValues[index++] = tokenizer.nextToken();
				}
				for (int j=0;j<subsys.sizeOfBlocks();j++) {
					Block tlb = subsys.getBlock(j);
					for (int k=0;k<tlb.sizeOfParams();k++) {
						Param p = tlb.getParam(k);
						if (notChangeable(p))
							continue;
						// index is the number of values read, so only that many variable slots are
						// substituted.
						for (int l=0;l<index;l++) {
							String maskedVariable = maskedVariables[l];
							// Every occurrence of the whole name is replaced, so "k" does not match
							// inside "kp".
							p.setValue(p.getValue().replaceAll("\\b" + Pattern.quote(maskedVariable) + "\\b",
									Matcher.quoteReplacement(maskedVariablesValues[l])));
						}
					}
				}
			}
		}
		for (int i=0;i<system.sizeOfSubsystems();i++) {
			maskedValuesInference(system.getSubsystem(i));
		}
	}

	private boolean notChangeable(Param p) {
		String pName = p.getName();
		for (int i=0;i<notChangeableParams.length;i++) {
			if (pName.equals(notChangeableParams[i]))
				return true;
		}
		return false;
	}
	
	private void valueReconstruction(SimulinkSystem system) {
		for (int i=0;i<system.sizeOfSubsystems();i++) {
			valueReconstruction(system.getSubsystem(i));
		}
		for(int i=0;i<system.sizeOfBlocks();i++) {
			Block tlb = system.getBlock(i);
			String blockKind = tlb.getParamValueWithName("BlockType");
			if (blockKind.equals("Constant")) {
				String value = tlb.getParamValueWithName("Value");
				String type = "real";
				String simType = "double";
				int start = value.indexOf("(");
				int end = value.indexOf(")");
				// Only a cast form such as "int8(3.7)" is rewritten, giving num "3.7", simType
				// "int8", type int and stored Value "3". Without parentheses both indexes are -1,
				// the Value is kept, and the tags default to real and double.
				if (end > start) {
					String num = value.substring(start+1,end);
					simType = value.substring(0,start);
					if (value.startsWith("int") || value.startsWith("uint"))
						type = "int";
					if (value.startsWith("single") || value.startsWith("double"))
						type = "real";
					if (value.startsWith("boolean"))
						type = "bool";
					// For example, "boolean(5)" becomes "true" and "single(2)" becomes "2.0".
					if (type.equals("bool")) {
						if (Double.parseDouble(num) != 0)
							num = "true";
						else
							num = "false";
					}
					if (type.equals("int") && num.indexOf(".") != -1)
						num = num.substring(0,num.indexOf("."));
					if (type.equals("real") && num.indexOf(".") == -1)
						num += ".0";
					tlb.removeParam("Value");
					tlb.addParam("Value",num);
				}
				tlb.addParam("LustreType", type);
				tlb.addParam("SimType", simType);
			} else if (blockKind.equals("Gain")) {
				String value = tlb.getParamValueWithName("Gain");
				int start = value.indexOf("(");
				int end = value.indexOf(")");
				// Strips a cast such as "single(0.5)" down to "0.5"; no type tag is recorded.
				if (end > start) {
					String num = value.substring(start+1,end);
					tlb.removeParam("Gain");
					tlb.addParam("Gain",num);
				}
			} else if (blockKind.equals("CombinatorialLogic")) {
				String truthTable = tlb.getParamValueWithName("TruthTable");
				// Drops the first and last characters, the brackets in "[0 1;1 0]", before rows
				// are split on runs of ';'.
				truthTable = truthTable.substring(1,truthTable.length()-1);
				truthTable = truthTable.trim();
				if (truthTable.startsWith(";")
						|| truthTable.endsWith(";")) {
					Throwable thr = new Throwable();
					System.err.println("the TruthTable of the block \""+
								Util.getFullName(tlb,"->")+"\" starts or ends with ;");
					System.err.println(truthTable);
					thr.printStackTrace();
					// A row separator at either end stops the whole program with status 123.
					System.exit(123);
				}
				String[] rows = truthTable.split(";+");
				int numElements = rows.length;
				int power = 0;
				// Finds the input count as log2 of the row count by testing powers 1 to 100, so 4
				// rows leave power at 2. A row count that matches none, including 1, leaves power
				// at 101.
				while(power++ < 100) {
					if(Math.pow(2, power)==numElements)
						break;
				}
				String[] str = rows[0].trim().split(" +");
				// Outputs are the space-separated columns of the first row.
				int numOfOutputs = str.length;			
				tlb.setParam("OutputLength", ""+numOfOutputs);
				tlb.setParam("InputLength", ""+power);
				String simType = "boolean";
				for(int j=0; j<rows.length; j++) {
					str = rows[j].trim().split(" +");
					for(int k=0; k<str.length; k++) {
						double dValue = Double.parseDouble(str[k]);
						// Any entry other than 0 or 1, in any row, makes the table double.
						if(dValue!=0 && dValue!=1) {
							simType = "double";
						}	
					}
				}
				tlb.setParam("SimType", simType);
			}
		}
	}
}
