/*
 * Keeps a static registry of Simulink blocks that are turned into external Lustre functions, and
 * prints one function declaration for each entry. addFunction builds an ExternalFcn for a block
 * and appends it to the registry. The constructor picks a name not yet in the registry and looks
 * up the block's variables in the parent system's Vars. makeExternalFunctionDeclarations later
 * walks the registry in insertion order and joins the declarations with newlines.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;
import fr.pelmerel.xmlParser.SimulinkSystem;

import java.util.Vector;

public class ExternalFcn {
	/**
	 * Shared by every instance and created lazily by the first constructor call, so
	 * makeExternalFunctionDeclarations needs at least one function added first; sizeOfFcns reports
	 * 0 before that.
	 */
	static Vector externalFunctions = null;
	private Vector outputs;
	private Vector inputs;
	private String name;
	private Block block;
	/**
	 * the constructor of a funtion.
	 * name: the name of the block in simulink
	 * block: the block in simulink
	 * */
	public ExternalFcn (String name, Block block) {
		if (externalFunctions == null)
			externalFunctions = new Vector();
		this.block = block;
		inputs  = new Vector();
		outputs = new Vector();
		
		String correctName = Util.eliminateSymbols(name);
		int suffixNumber=0;
		// test if the generated name already exists
		for (int i=0; i < externalFunctions.size(); i++) {
			ExternalFcn ef1 = (ExternalFcn)externalFunctions.get(i);
			// This is a prefix match, not equality: with "f" and "fg" already registered, a new
			// "f" counts 2 and becomes "f_2".
			if (ef1.getName().startsWith(correctName)) {
				suffixNumber++;
			}
		}
        
		// generate a unique name for the function
		this.name = (suffixNumber>0 ? correctName+"_"+suffixNumber: correctName);
		// A name already taken, e.g. by a block named "f_1" before a second "f", takes the next number.
		for (int i=0; i < externalFunctions.size(); i++) {
			if (((ExternalFcn)externalFunctions.get(i)).getName().equals(this.name)) {
				this.name = correctName+"_"+(++suffixNumber);
				// Restarts the scan after each rename, since the new name may clash with an entry
				// already passed.
				i = -1;
			}
		}
		SimulinkSystem system = (SimulinkSystem)block.getParent();
		Vars variables = ToLustre.getVarsForSystem(system);
		
		// find the outputs of the function
		int numOfOutports = BlockLib.numOfOutports(block);
		// One outport uses the variable named after the block; several use block_1, block_2 and so
		// on; zero outports adds nothing.
		if (numOfOutports == 1) {
			Var var = variables.getVarWithSimName(block.getName());
			this.outputs.add(var);
		} else if (numOfOutports > 1) {
			for (int i=0;i<numOfOutports;i++) {
				Var var = variables.getVarWithSimName(block.getName()+"_" + (i+1));
				this.outputs.add(var);
			}
		}

		// find the inputs of the function
		int numOfInports = BlockLib.numOfInports(block);
		if (numOfInports > 1) {
			for (int i=0; i< numOfInports; i++) {
				Var var = variables.getVarWithSimName(block.getName()+"_in"+(i+1));
				this.inputs.add(var);
			}
		} else if (numOfInports == 1) {
			// A single input is not looked up by name: a fresh variable "in" takes the type of the
			// variable whose destination is this block.
			Var var = variables.getVarWithDestBlock(block);
			Var inputVar =  new Var("in", Var.NOT_A_PORT,null);
			inputVar.setType(var.getType());
			this.inputs.add(inputVar);			
		}
	}
	public static String addFunction(Block block) {
		ExternalFcn ef = new ExternalFcn(block.getName(), block);
		(externalFunctions).add(ef);
		return ef.name;
	}
	public static String makeExternalFunctionDeclarations() {
		String decl = new String();
		for (int i=0; i < externalFunctions.size();i++) {
			decl += ((ExternalFcn)externalFunctions.get(i)).getDecl() + "\n";
		}
		return decl;
	}
	public static int sizeOfFcns() {
		if (externalFunctions == null) {
			return 0;
		}
		return externalFunctions.size();
	}
	
	private String  getDecl() {
		String inputStr = new String();
		for (int i=0; i < inputs.size(); i++) {
			Var var = (Var)inputs.get(i);
			inputStr +="in" + (i+1) + ":"+var.getType()+";";
		}
		if (inputs.size() > 0)
			inputStr = Util.cut(inputStr,1);
		String outputStr = new String();
		for (int i=0; i < outputs.size(); i++) {
			Var var = (Var)outputs.get(i);
			outputStr += "out" + (i+1) + ":"+var.getType()+";";
		}
		if (outputs.size() > 0)
			outputStr = Util.cut(outputStr,1);
		
		// For example, one real input and output gives "function f (in1:real) returns (out1:real)
		// ;", followed by a Lustre comment with the block's full path.
		String str = "function " +name+" ("+inputStr+") returns ("+outputStr+") ;";
		return str + "\t\t--  "+Util.getFullName(block, " -> ");
	}
	public String getName() {
		return name;
	}
}
