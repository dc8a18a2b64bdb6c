package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;
import fr.pelmerel.xmlParser.Chart;
import fr.pelmerel.xmlParser.Event;
import fr.pelmerel.xmlParser.SimulinkSystem;
import fr.pelmerel.xmlParser.StateflowSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Turns a Simulink system tree into one Lustre file: a node per non-Stateflow system, a wrapper
 * node per Stateflow chart, and shared helper nodes (transfer functions, pulse generators, clocks,
 * edge detectors), each written once.
 */
public class CodeGeneration
{
	
	private Writer out;
	private Vector functions;
	private Vector pulseGenerators;
	private Vector integrators;
	private Vector clocks;
	private Vector edges;
	/**
	 * Text of each Stateflow wrapper node, written by writeFunctions2File.
	 */
	private Vector sfNodeCalls = new Vector();
	private Vector sfSystems = new Vector(); //holds the Stateflow systems
	private Vector commands;
	private Vars variables;
	/**
	 * Names of the held copies (x_) already made in the current node.
	 */
	private Vector variablesAlreadyCurrented;

	/**
	 * Generation runs in two passes. Nodes go to a temporary file first, because record types,
	 * external functions, constants and the main node can only be written once every node has been
	 * generated. The final file then gets the header, those declarations, the copied nodes and,
	 * last, the shared helper nodes.
	 */
	public CodeGeneration(SimulinkSystem system) throws Exception
	{
		functions = new Vector();
		pulseGenerators = new Vector();
		integrators = new Vector();
		clocks = new Vector();
		edges = new Vector();

		//first generate all the nodes of the Simulink model
		File tempFile = File.createTempFile("temp",".lus", new File("."));
		// The temp file is created in the working directory and deleted when the JVM exits. If it
		// cannot be opened, the process ends with status 200.
		tempFile.deleteOnExit();
		try { out = new FileWriter(tempFile); }
		catch(IOException e) { System.err.println(e); System.exit(200); }

		write2File (Util.middleOfComments("All the nodes of the Simulink Model"));
		recursiveGeneration(system);
		
		//make nodes for all root-level stateflow systems
		for (int i = 0; i < sfSystems.size(); i++) {
			SimulinkSystem sfSystem = (SimulinkSystem) sfSystems.get(i);
			makeStateflowCallNode(sfSystem);
		}
		
		// Closed so that all the node text is on disk before the file is reread below.
		try { out.close(); }
		catch(IOException e) { System.err.println(e); }


		//now need to generate all types/ external functions/constants
		try { out = new FileWriter(ToLustre.getLustreFile());} catch(IOException e) { System.err.println(e); throw e; }
		writeIntro2File();
		writeRecordTypes2File();
		writeExternalFcns2File();
		writeConstants2File();
		writeMainNode2File();
		//reread node file and write to model file
		BufferedReader in = new BufferedReader(new FileReader(tempFile));
		for(String line = in.readLine(); line!=null; line = in.readLine()) {
			out.write(line+"\n");
		}
		in.close();
		// The helper nodes are written after writeMainNode2File because constructMainNode calls
		// makeClock, which can still add clocks that must appear in the Clocks section.
		writeFunctions2File();
		//end write all nodes

		try { out.close(); }
		catch(IOException e) { System.err.println(e); }
	}


	private void recursiveGeneration(SimulinkSystem system) throws Exception
	{
		// Stateflow systems are not walked here; their nodes come from makeStateflowCallNode.
		// Subsystems are emitted before their parent.
		if (system.isStateflow()) { //this system is a stateflow system
			return;
		}

		for (int i=0; i<system.sizeOfSubsystems(); i++) {
			SimulinkSystem subsys = system.getSubsystem(i);
			recursiveGeneration(subsys);
		}
		
		//first, make the node
		String nodeStr = system2str(system);

		//now, write the node to the file
		write2File(nodeStr);
	}



	private String system2str (SimulinkSystem system) throws Exception
	{		
		// These fields are reset for every node, because equalizeVars, makeCurrent and makePre
		// write into them.
		variablesAlreadyCurrented = new Vector();
		commands = new Vector();
		
		variables = ToLustre.getVarsForSystem(system);




		//The expression is constructed here.
		commands.add("let\n\t");
		
		for (int i=0; i<system.sizeOfBlocks(); i++) {
			
			Block block = system.getBlock(i);
			String blockType = block.getParamValueWithName("BlockType");

			Block prev = block.getPrevBlock();
			
			//if the block is not translatable ?!?!
			if (BlockLib.notTranslatable(block)) {
				continue; //next block
			}
			
			//if block is not a source or destination 
			String out = variables.getName(block.getName());
			String in = null;
			// When prev lies inside a child subsystem of this system (its grandparent is this
			// block's parent), the name is prefixed with that subsystem's Lustre name, e.g.
			// "Sub1_Out1". A Demux or BusSelector in the same system gets the port number
			// appended, e.g. "Demux_2", matching the names the Demux branch declares.
			if (prev!=null) {
				in = prev.getName();
				if (prev.getParent().getParent() == block.getParent()) {
					in = prev.getParent().getLustreName() + "_" + in;
				} else if ((prev.getParamValueWithName("BlockType").equals("Demux") || prev.getParamValueWithName("BlockType").equals("BusSelector")) &&
							(prev.getParent() == block.getParent())) {
					in = in + "_" + block.getPrevPort(0).getPortNumber();
				} 
			}
			in = variables.getName(in);


			//if the block is a 'input port' of a system (and not the top system)
			if (blockType.equals("Inport")) { //Inport //got clause for this later
			}



			//if the block is a 'output port' of a system (and not the top system)
			else if (blockType.equals("Outport")) { //Outport
				equalizeVars(in, out);
			}

			else if (blockType.equals("TriggerPort")
					|| blockType.equals("EnablePort")) {}
			
			//if it is a unit delay
			else if (blockType.equals("UnitDelay")) { //UnitDelay

				String initialValue = block.getParamValueWithName("X0");
				if (initialValue == null) initialValue = "0";
				

				// The initial value is written as a literal of out's type. For bool it becomes
				// true if not 0. For int it is cut at the '.', e.g. "2.7" -> "2". For real it gets
				// ".0", e.g. "3" -> "3.0". Any other type throws.
				if(variables.getType(out).equals("bool")) {
					if(Double.parseDouble(initialValue)!=0) {initialValue = "true";}
					else {initialValue = "false";}
				}

				else if (variables.getType(out).equals("int")) {
					if (initialValue.indexOf(".")!=-1) {
						initialValue = initialValue.substring(0,initialValue.indexOf("."));
					}
				}
				else if (variables.getType(out).equals("real")) {
					if (initialValue.indexOf(".")==-1) {
						initialValue = initialValue + ".0";
					}
				}
				else {
					throw new Exception("type not recognised: " + variables.getType(out) + " for variable " + out);
				}
				makePre(initialValue,in,out);
			}

			//if it is a Zero Order Hold
			else if (blockType.equals("ZeroOrderHold")) { //ZeroOrderHold
				equalizeVars(in,out);
			}

			//if it is a transfer function or a discrete filter
			else if (blockType.equals("DiscreteTransferFcn") || blockType.equals("DiscreteFilter")) { //TransFnc
				// Tries to build the filter as a Lustre node. addFunctionToNodes returns null when
				// that fails, and the block becomes an external function instead.
				String fcnName = addFunctionToNodes(block);
				if(fcnName==null)
					fcnName = ExternalFcn.addFunction(block);

				// The input passes through <out>_in, a real on out's clock, so equalizeVars adapts
				// the clock before the call.
				String fcn_in = out + "_in";
				variables.addVar(fcn_in, "real", variables.getClock(out), Var.NOT_A_PORT);
				commands.add(out + " = " + fcnName + "(" + fcn_in + ");\n\t");

				equalizeVars(in,fcn_in);

			}

			//if it is a combinatorial logic
			else if(blockType.equals("CombinatorialLogic")) {
				CombinatorialLogic cl = CombinatorialLogic.addCombinatorialLogic(block);
				commands.add(out + " = " + cl.getName() + "(" + in + ");\n\t");
			}
			
			
			//if it is a saturation
			else if(blockType.equals("Saturate")) { //Saturate
				String upper = null;
				String lower = null;
				upper = block.getParamValueWithName("UpperLimit");
				lower = block.getParamValueWithName("LowerLimit");

				// Limits are written as literals of out's type. For example, limits 10 and -10
				// with a real output give "y = if x>10.0 then 10.0 else if x<-10.0 then -10.0 else
				// x ;".
				if(variables.getType(out).equals("int")) {
					if (upper.indexOf(".")!=-1) {
						upper = upper.substring(0,upper.indexOf("."));
					}
					if (lower.indexOf(".")!=-1) {
						lower = lower.substring(0,lower.indexOf("."));
					}
				}
				else if(variables.getType(out).equals("real")) {
					if (upper.indexOf(".")==-1) {
						upper = upper + ".0";
					}
					if (lower.indexOf(".")==-1) {
						lower = lower + ".0";
					}
				}

				String command = out + " = if " + in + ">" + upper + " then " + upper + "\n\t\t";
				// if the block is a saturation, the operator goes here
				command += "else if " + in + "<" + lower + " then " + lower + "\n\t\t";
				command += "else " + in + " ;\n\t";
				commands.add(command);
			}

			//if it is a gain
			else if(blockType.equals("Gain")) { //Gain
				String gain = null;
				gain = block.getParamValueWithName("Gain");
				if(variables.getType(out).equals("int")) {
					if (gain.indexOf(".")!=-1) {
						gain = gain.substring(0,gain.indexOf("."));
					}
				}
				else if(variables.getType(out).equals("real")) {
					if (gain.indexOf(".")==-1) {
						gain = gain + ".0";
					}
				}

				// An equation on a fast clock gets "when <clock>" appended; on the base clock cl
				// nothing is added.
				String whenValue = null;
				if(variables.getClock(out).equals("cl")) {
					whenValue = "";
				}
				else {whenValue = " when " + variables.getClock(out);}

				// if the block is a gain, the operator goes here
				String command = out + " = " + in + " * " + gain + whenValue + " ;\n\t";
				commands.add(command);
			}
			
			//if it is a relational operator
			else if (blockType.equals("RelationalOperator")) { //RelationalOperator
				String oper = block.getParamValueWithName("Operator");
				// The operator text may arrive XML-escaped ("&lt;"). "~=" and "==" become the
				// Lustre "<>" and "=", and other operators pass through as given.
				if (oper.equals("&lt;")) {oper = "<";}
				else if (oper.equals("&lt;=")) {oper = "<=";}
				else if (oper.equals("~=")) {oper = "<>";}
				else if (oper.equals("==")) {oper = "=";}
				// if the block is a rel op, the operator goes here
				String command = out + " = ";
				command += varOfPrevOfPort(block, 1);
				command += " ";
				command += oper;
				command += " ";
				command += varOfPrevOfPort(block, 2);
				command += ";\n\t";
				commands.add(command);
			}



			//if it is a logic operator
			else if (blockType.equals("Logic")) { //Logic
				String oper = block.getParamValueWithName("Operator");
				oper = oper.toLowerCase(); // logicals are in CAPITALS for block diagrams 
				boolean negate = false; 
				if (oper.equals("nor")) 

				{
					negate = true;
					oper = "or";
				}
				if (oper.equals("nand"))

				{
					negate = true;
					oper = "and";
				}

				if (! oper.equals("not"))

				{
					// NOR and NAND become negated OR and AND over one bool intermediate out<j>_
					// per predecessor. For example, three inputs with NOR give "y = not ( y0_ or
					// y1_ or y2_ ) ;".
					String logicstr = out + "0_ ";

					// the logical op goes here
					for (int j = 1; j < block.sizeOfPrevBlocks(); j++) // not sure if number of ports is right
					

					{
						logicstr += (oper + " " + out + j + "_ ");
					}

					if (negate) {
						logicstr = "not ( " + logicstr + ") ";
					}

					logicstr = out + " = " + logicstr + ";\n\t";
					commands.add(logicstr);

					// save in, out blocks of each logical addition
					for (int j = 0; j < block.sizeOfPrevBlocks(); j++) // not sure if number of ports is right
					

					{
						// it might be better to create the variable outX_ when we translate the xml file. 
						// the advantage would be that we can see this variable in the "existing variables tab".
						//  now it does not appear there.
						variables.addVar(out + j + "_", "bool", variables.getClock(out), Var.NOT_A_PORT);
					}

					// the previous blocks come in here
					for (int j = 0; j < block.sizeOfPrevBlocks(); j++) // not sure if number of ports is right
					

					{

						String ins = varOfPrevOfPort(block, (j + 1));
						equalizeVars(ins, (out + j + "_"));
					}
				}
				else {
					// not op
					String command = out + " = " + "not " + in + " ;\n\t";
					commands.add(command);

				}
			}

			//if it is a mux or bus creator
			else if (blockType.equals("Mux") || blockType.equals("BusCreator")) { //Mux
				String command = out + " = ";
				// Pollux output uses an array literal "[a, b]"; otherwise the "TO (type; a, b)"
				// form is used. Unconnected ports are skipped, and the trailing ", " is cut.
				if (ToLustre.polluxCodeGen) {
					command += "[";
					for(int j = 0; j < block.sizeOfPrevBlocks(); j++) {
						in = varOfPrevOfPort(block, j+1);
						if(in!=null) {
							command +=  in + ", ";
						}
					}
					command = Util.cut(command, 2) + "] ;\n\t" ;
				}
				else {
					command += "TO ";
					String typeName = variables.getType(out);
					command += "(" + typeName + "; ";
					for(int j = 0; j < block.sizeOfPrevBlocks(); j++) {
						in = varOfPrevOfPort(block, j+1);
						if(in!=null) {
							command +=  in + ", ";
						}
					}
					command = Util.cut(command, 2) + ") ;\n\t" ;
				}
				commands.add(command);
				
			}

			//if it is a de-mux or bus selector
			else if(blockType.equals("Demux") || blockType.equals("BusSelector")) {
				String command = new String();
				int numOfPorts = BlockLib.numOfOutports(block);
				if (ToLustre.polluxCodeGen) {
					command += "[";
					for(int j = 0; j < numOfPorts; j++) {
						// Outputs are named <block>_1, <block>_2, ..., which are the names
						// consumers build for a Demux or BusSelector source.
						command += Util.eliminateSymbols(block.getName()) + "_" + (j+1) + ", ";
					}
					command = Util.cut(command, 2) + "] = " + in + " ;\n\t";
				}
				else {		
					String typeName = variables.getType(in);
					for(int j = 0; j < numOfPorts; j++) {
						command += Util.eliminateSymbols(block.getName()) + "_" + (j+1) + ", ";
					}
					command = Util.cut(command, 2);
					command += " = FROM (" + typeName + "; " + in + ") ;\n\t";
				}
				commands.add(command);
			}


			//if it is a summation +/- or |++ 
			else if (blockType.equals("Sum")) { //Sum
                
				String sumstr = out + " = ";
				Vector signs = new Vector();
				String strSigns = block.getParamValueWithName("Inputs");
				// Inputs is either a count, meaning that many "+" signs, or a sign string in which
				// only '+' and '-' count. For example, "|+-" gives "y =  y0_ - y1_ ;".
				try {
					int numOfPlusSigns = Integer.parseInt(strSigns);
					for(int j=0; j<numOfPlusSigns; j++)
						signs.add("+");
				} catch(NumberFormatException e) {
					for(int j=0; j<strSigns.length(); j++) {
						if(strSigns.charAt(j)=='+') { signs.add("+"); }
						if(strSigns.charAt(j)=='-') { signs.add("-"); }
					}
				}
				for(int j=0;j<signs.size();j++) {
					sumstr += (String)signs.get(j) + " " + out + j + "_ ";
				}

				sumstr += ";\n\t";				
				// A leading "+" is removed, while a leading "-" stays as unary minus. The split is
				// at the first '=', so out must not contain '='.
				String prefix = sumstr.substring(0,sumstr.indexOf("=")+2);
				String sufix = sumstr.substring(sumstr.indexOf("=")+2);
				if(sufix.charAt(0)=='+')
					sufix = sufix.substring(1);
				sumstr = prefix + sufix;
				commands.add(sumstr);


				// One intermediate per sign, with out's type and clock. Each is fed through
				// equalizeVars so that inputs on other clocks are resampled. An unconnected port
				// (null) gets no equation.
				for(int j=0;j<signs.size();j++) {
					variables.addVar(out + j + "_", variables.getType(out), variables.getClock(out), Var.NOT_A_PORT);
				}
				for(int j=0;j<signs.size();j++) {
					in = varOfPrevOfPort(block, (j+1));
					if(in!=null) {
						equalizeVars(in, out + j + "_");
					}
				}

                commands.add("\n\t");
				continue;
			}

			//if it is a product
			else if (blockType.equals("Product")) { //Product
				//check if it is a matrix multiplication
				if(!block.getParamValueWithName("Multiplication").equals("Element-wise(.*)")){
					throw new Exception ("Multiplication not \"Element-wise(.*)\" not supported, in block " + Util.getFullName(block));
				}
				String productstr = out + " = ";
				for(int j=0;j<block.sizeOfPrevBlocks();j++) {
					in = varOfPrevOfPort(block, (j+1));
					productstr += in + " * ";
				}
				productstr = Util.cut(productstr, 2);
				productstr += ";\n\t";
				commands.add(productstr);
				
			}

			//if it is a constant value/variable
			else if (blockType.equals("Constant")) { //Constant
				in = block.getParamValueWithName("Value");
				// Literal values are rewritten to out's type as for the unit delay, and
				// "true"/"false" stay as they are for bool. Any non-literal is handled as a
				// workspace variable.
				if(Util.isSimValue(in)) {
					if(variables.getType(out).equals("bool")) {
						if (in.equals("true") || in.equals("false")) {
						}
						else {
							if (Double.parseDouble(in)!=0) {in = "true";}
							else {in = "false";}
						}
					}

					else if (variables.getType(out).equals("int")) {
						if (in.indexOf(".")!=-1) {
							in = in.substring(0,in.indexOf("."));
						}
					}
					else {
						if (in.indexOf(".")==-1) {
							in = in + ".0";
						}
					}
				}
				else {
					//workspace constant: cast it if its type differs from the output type
					if(!Workspace.addWsVar(in, variables.getType(out), "0")){
						String outType = variables.getType(out);
						String constType = Workspace.getWsVarType(in);
						if(!constType.equals(outType)) {
							in = outType + "(" + in + ")";
						}
					}
				}

				String whenValue;
				if(variables.getClock(out).equals("cl")) {
					whenValue = "";
				} 
				else {whenValue = " when " + variables.getClock(out);}

				String command = out + " = " + in + whenValue + " ;\n\t";
				commands.add(command);
			}

			//if it is a pulse generator
			else if (blockType.equals("DiscretePulseGenerator")) { //DiscretePulseGenerator
				DiscretePulseGenerator dpg = addPulseGeneratorToNodes(block);
				commands.add(out + " = " + dpg.getName() + "("+ "true" + ")" + ";\n\t");
			}

			///////////// CAUTION DATA TYPE CONVERSION ///////////////
			else if(blockType.equals("DataTypeConversion")) {				

				// Same types are copied. Otherwise, bool becomes 1/0 or 1.0/0.0, int and real
				// become bool by "> 0", int becomes real by real(), and real becomes int by int().
				// The constants in the bool branches are sampled on out's clock when it is not cl.
				if(variables.getType(out).equals(variables.getType(in))) {
					commands.add(out + " = " + in + " ;\n\t");

				}    
				else {
					String toType = variables.getType(out);
					String fromType = variables.getType(in);
					String command = out + " = ";
					String whenStr = variables.getClock(out);
					if(!whenStr.equals("cl")) {
						whenStr = "when " + whenStr + " ";
					}
					else {whenStr = "";}
					if(fromType.equals("bool")) {
						if(toType.equals("int")) {
							command += "if " + in + " then 1 " + whenStr + "else 0 " + whenStr + ";\n\t";
						}
						else {
							command += "if " + in + " then 1.0 " + whenStr + "else 0.0 " + whenStr + ";\n\t";
						}
					}
					else if(fromType.equals("int")) {
						if(toType.equals("bool")) {
							command += in + " > 0 " + whenStr + ";\n\t";
						}
						else {
							command += " real(" + in + ") ;\n\t";
						}
					}
					else if(fromType.equals("real")) {
						if(toType.equals("bool")) {
							command += in + " > 0.0 " + whenStr + ";\n\t";
						}
						else {
							command += " int(" + in + ") ;\n\t";
						}
					}
					commands.add(command);
				}
			}

			//if it is a switch
			else if(blockType.equals("Switch")) { // Switch
				String prevPort1 = varOfPrevOfPort(block, 1);
				String prevPort2 = varOfPrevOfPort(block, 2);
				String prevPort3 = varOfPrevOfPort(block, 3);
				
				String switchConditionName = out + "_cond";
				String switchTrue = out + "_if_true_";
				String switchFalse = out + "_if_false_";
				
				variables.addVar(switchConditionName, "bool", variables.getClock(out), Var.NOT_A_PORT);
				variables.addVar(switchTrue, variables.getType(out), variables.getClock(out), Var.NOT_A_PORT);
				variables.addVar(switchFalse, variables.getType(out), variables.getClock(out), Var.NOT_A_PORT);
				
				// Port 1 is the value used when the condition holds, port 2 is the control, and
				// port 3 is the value used otherwise. A bool control is treated as 0/1: a
				// threshold below 0 is always true, above 1 always false, and otherwise the
				// control itself decides. A numeric control uses control >= threshold, an int
				// control the smallest int threshold that gives the same test.
				double threshold = Double.parseDouble(block.getParamValueWithName("Threshold"));
				String condition;
				if(variables.getType(prevPort2).equals("bool")) {
					if(threshold<0) {
						condition = "true";
					}
					else if (threshold>1) {
						condition = "false";
					}
					else {condition = prevPort2;}
				}
				else {
					condition = prevPort2 + " >= " + (variables.getType(prevPort2).equals("int") ? "" + (int)Math.ceil(threshold) : "" + threshold);
					String cl2 = variables.getClock(prevPort2);
					if(!cl2.equals("cl")) {
						condition += " when " + cl2;
					}
				}
				
				String command = out + " = if " + switchConditionName + " then " + switchTrue + " else " + switchFalse + " ;\n\t";
				commands.add(command);
				// The condition is computed on the control's clock as <out>_cond_ and moved to
				// out's clock as <out>_cond by equalizeVars, so the if has its operands on one
				// clock.
				command = switchConditionName + "_ = " + condition + " ;\n\t";
				variables.addVar(switchConditionName + "_", "bool", variables.getClock(prevPort2), Var.NOT_A_PORT);
				commands.add(command);
				
				equalizeVars(switchConditionName + "_", switchConditionName);
				
				equalizeVars(prevPort1, switchTrue);
				equalizeVars(prevPort3, switchFalse);
			}

			//else the block is an external function
			else {								
				
				// Any other block is an external function, or a DiscreteIntegrator node called the
				// same way. One output uses out, and several use
				// <block>_1..n. One input uses in, and several use <block>_in1..n, each fed from
				// its predecessor through equalizeVars. A block with no ports gets "()".
				int numOfInports = BlockLib.numOfInports(block);
				int numOfOutports = BlockLib.numOfOutports(block);
				
				String fcnName = blockType.equals("DiscreteIntegrator") ? addIntegratorToNodes(block) : ExternalFcn.addFunction(block);

				String outputStr = new String();
				if(numOfOutports==1) {
					outputStr = out;
				}
				else if(numOfOutports>1) {
					for( int j=0; j<numOfOutports; j++ ) {
						String varName = variables.getName(block.getName() + "_" + (j+1));
						outputStr += varName + ", ";
					}
					outputStr = Util.cut(outputStr, 2);
				}
				
				String inputStr = new String();
				if(numOfInports==1) {
					inputStr = in;
				}
				else if(numOfInports>1) {
					for( int j=0; j<numOfInports; j++ ) {
						String varName = variables.getName(block.getName() + "_in" + (j+1));
						String prevVar = varOfPrevOfPort(block, j+1);
						inputStr += varName + ", ";
						equalizeVars(prevVar, varName);
					}
					inputStr = Util.cut(inputStr, 2);
				}
				
				String command = "(" + outputStr + ") = " + fcnName + " (" + inputStr + ") ;\n\t";
				commands.add(command);
			}

		}

		//node calls
		if(system.sizeOfSubsystems()>0) {commands.add("\t\t--     node calls    --\n\t");}
		
		
		//fast system nodes
		//Go through all the fast systems and
		for(int i=0; i<system.sizeOfSubsystems(); i++) {
			
			SimulinkSystem subsys = system.getSubsystem(i);
			
			// For a triggered subsystem, an edge node turns the trigger input into trigName,
			// inputs are copied into the subsystem's input vars, and the call runs only on trigger
			// instants: "(o) = if t then current Sub((i) when t) else (0.0) -> pre (o)". Between
			// triggers the outputs keep their previous value; before the first trigger they are 0,
			// 0.0 or false.
			if(subsys.isTriggered() && !subsys.isStateflow()) { //for now, functions called by stateflow will be done differently
   				//process triggers
   				Block trigger = subsys.getTrigger();
   				trigger.getPrevBlock(0);
   				String trigName = variables.getName(subsys.getLustreName() + "_" + trigger.getName());
   				String inName = variables.getVarWithDestBlock(trigger).getName();
   				String inputType = variables.getType(inName);
   				String edgeName = makeEdge(trigger.getParamValueWithName("TriggerType"), inputType);
   				commands.add(trigName + " = " + edgeName + " (" + inName + ");\n\t");

   				//get output blocks of subsystem
   				Vector outputs = new Vector();
   			   	for (int j=0; j<subsys.sizeOfOutputs(); j++) {
   			   		Block b = subsys.getOutput(j);
   			   		String out = subsys.getLustreName() + "_" + b.getName();
   			   		out = variables.getName(out);
   			   		outputs.add(out);
   			   	}
   			   			   	
   			   	//update inputs
   			   	Vector inputs = new Vector();
   			   	for (int j=0; j<subsys.sizeOfInputs(); j++) {
   			   		Block b = subsys.getInput(j);
   			   		String in = subsys.getLustreName() + "_" + b.getName();
   			   		in = variables.getName(in);
   			   		inputs.add(in);
       				Var prevVar = variables.getVarWithDestBlock(b);
       				String command = in + " = " + prevVar.getName() + ";\n\t";
       				commands.add(command);
   			   	}
   			   	
   				//get triggered subsystem
   				String outputs_str = "";
   				String inputs_str = "";
   				String defaults_str = "";
   				String fast_cl = variables.getVarWithVarName(trigName).getClock();
   				String expr = "";



   				for(int j=0;j<inputs.size();j++){
   					inputs_str += (String)inputs.get(j) + ", ";
   				}
   				for(int j=0;j<outputs.size();j++){
   					outputs_str += (String)outputs.get(j) + ", ";
   				}
   				for(int j=0;j<outputs.size();j++){
   					if(variables.getType((String)outputs.get(j)).equals("int"))
   						defaults_str += "0, ";
   					else if(variables.getType((String)outputs.get(j)).equals("real"))
   						defaults_str += "0.0, ";
   					else if(variables.getType((String)outputs.get(j)).equals("bool"))
   						defaults_str += "false, ";
   				}
   				
   				outputs_str = Util.cut(outputs_str, 2);
   				inputs_str = Util.cut(inputs_str, 2);
   				defaults_str = Util.cut(defaults_str, 2);

   				expr += "(" + outputs_str + ") = if " + trigName + "\n\t\t";
   				expr += "then current " + subsys.getLustreName();
   				expr += "((" + inputs_str + ") when " + trigName + ")\n\t\t";
   				// If the trigger var runs on a fast clock, the defaults are sampled on it too, so
   				// both branches share a clock.
   				if(fast_cl.equals("cl")) {
   					expr += "else (" + defaults_str + ") -> pre (" + outputs_str + ");\n\t";
   				}
   				else {
   					expr += "else (" + defaults_str + ") when " + fast_cl + " -> pre (" + outputs_str + ");\n\t";
   				}
   				commands.add(expr);
   			
			} 
		}




   		//non-triggered, non-stateflow systems
   		for(int i=0; i < system.sizeOfSubsystems(); i++) {

   			SimulinkSystem subsys = system.getSubsystem(i);
   			Vars subsysVars = ToLustre.getVarsForSystem(subsys);
   			
   			//if sub-system is in fact a stateflow system, we will do the call later
   			if(subsys.isStateflow()) {}
   			
   			else if(subsys.isTriggered())
   			{
   				//do nothing
   			}
   			
   			//if sub-system is not triggered and not stateflow, use the regular node call
   			else {

				//get inputs to subsystem
				Vector inputs = new Vector();
				for(int j=0; j<subsys.sizeOfInputs(); j++) {
	       			Block block = subsys.getInput(j);
	       			String in = variables.getName(subsys.getLustreName() + "_" + block.getName());
	       			inputs.add(in);
				}

       			//get outputs from subsystem
       			Vector outputs = new Vector();
       			for (int j=0; j<subsys.sizeOfOutputs(); j++) {
	       			Block block = subsys.getOutput(j);
	       			String out = variables.getName(subsys.getLustreName() + "_" + block.getName());
	       			outputs.add(out);
				}

       			String inputs_str = new String();
       			String outputs_str = new String();

       			//outputs
       			for(int j=0;j<outputs.size();j++) {
       				outputs_str += (String)outputs.get(j) + ", ";
       			}

       			//add the clock nodes to input
       			for (int j=0; j<subsysVars.sizeOfNodeClocks(); j++) {
       				inputs_str += subsysVars.getNodeClock(j) + ", ";
       			}
       			//inputs:
       			for(int j=0;j<inputs.size();j++) {
       				inputs_str += (String)inputs.get(j) + ", ";
       			}

       			if(outputs.size()>0) {
       				outputs_str = Util.cut(outputs_str, 2);
       			}
       			if((subsysVars.sizeOfNodeClocks()>0) || (inputs.size()>0)) {
       				inputs_str = Util.cut(inputs_str, 2);
       			}

       			String expr = "(" + outputs_str + ") = " + subsys.getLustreName() + " (" + inputs_str + ");\n\t";
       			commands.add(expr);
       			
       			//set inputs var values (for next time)
       			for (int j=0; j<subsys.sizeOfInputs(); j++) {
	       			Block block = subsys.getInput(j);
	       			String in = variables.getName(subsys.getLustreName() + "_" + block.getName());
	       			String prevName = variables.getVarWithDestBlock(block).getName();
					equalizeVars(prevName, in);
				}
       			
       			commands.add("\n\t");
   			}
   			
		}
   		
   		
   		//stateflow subsystems
   		for(int i=0; i < system.sizeOfSubsystems(); i++) {

   			SimulinkSystem subsys = system.getSubsystem(i);
   			Vars subsysVars = ToLustre.getVarsForSystem(subsys);
   			//if sub-system is a stateflow system, do a stateflow call
   			if (subsys.isStateflow()) {
				//get inputs to subsystem
				Vector inputs = new Vector();
				for(int j=0; j<subsys.sizeOfInputs(); j++) {
	       			Block block = subsys.getInput(j);
	       			String in = variables.getName(subsys.getLustreName() + "_" + block.getName());
	       			inputs.add(in);
				}      				
				

				//if triggered, get the trigger port var name
				if (subsys.isTriggered()) {
					Block trigBlock = subsys.getTrigger();
	       			String in = variables.getName(subsys.getLustreName() + "_" + trigBlock.getName());
					inputs.add(in);
				}

				//get outputs from subsystem
				Vector outputs = new Vector();
				for (int j=0; j<subsys.sizeOfOutputs(); j++) {
	       			Block block = subsys.getOutput(j);
	       			String out = variables.getName(subsys.getLustreName() + "_" + block.getName());
	       			outputs.add(out);
				}

       			String outputs_str = "";
       			String inputs_str = "";

       			//add the clock nodes to input
       			for (int j=0; j<subsysVars.sizeOfNodeClocks(); j++) {
       				inputs_str += subsysVars.getNodeClock(j) + ", ";
       			}
       			//inputs:
       			for(int j=0; j<inputs.size(); j++) {
       				inputs_str += (String)inputs.get(j) + ", ";
       			}
       			
				//outputs:
				for(int j=0; j<outputs.size(); j++) {
					outputs_str += (String)outputs.get(j) + ", ";
				}
       			
       			if (outputs.size()>0) {outputs_str = Util.cut(outputs_str, 2);}
       			if (subsysVars.sizeOfNodeClocks()>0 || inputs.size()>0) {inputs_str = Util.cut(inputs_str, 2);}

       			String expr = "(" + outputs_str + ") = " + subsys.getLustreName() + " (" + inputs_str + ");\n\t";
       			commands.add(expr);
       			
       			// Recorded so that the constructor later builds this chart's wrapper node with
       			// makeStateflowCallNode.
       			sfSystems.add(subsys);
       			
	       		//set inputs var values (for next time)
       			for (int j=0; j<subsys.sizeOfInputs(); j++) {
	       			Block block = subsys.getInput(j);
	       			String in = variables.getName(subsys.getLustreName() + "_" + block.getName());
	       			String prevName = variables.getVarWithDestBlock(block).getName();
					equalizeVars(prevName, in);
				}
				if (subsys.isTriggered()) {
					Block trigBlock = subsys.getTrigger();
	       			String in = variables.getName(subsys.getLustreName() + "_" + trigBlock.getName());
	       			String prevName = variables.getVarWithDestBlock(trigBlock).getName();
					equalizeVars(prevName, in);
				}
       			
	       		commands.add("\n\t");
       		}
   		}
		
		// The signature and var declarations are built only now and put in front of the body,
		// because building the body keeps adding variables: the Logic, Sum, Switch and transfer
		// function intermediates, and the held copies made by makeCurrent. Built earlier, they
		// would miss those names.
		String signature = variables.makeSignature();
		String varDecl = variables.makeVarDeclaration();
		commands.add(0, signature);
		commands.add(1, varDecl);
		
		//remove the extra ";"
		String lastLine = (String)commands.remove(commands.size()-1);
		lastLine = Util.cut(lastLine, 1);
		commands.add(lastLine);
		
		commands.add("tel\n\n");
		
		//construct all the node's expression
		String node = new String();
		for (int i=0; i<commands.size();i++){
			node += (String)commands.get(i);
	 	}
		
		return node;
	}
	


	/**
	 * Builds the wrapper around the chart node sf_<chart id>: trigger edges, a typed copy
	 * <name>_<type> of every inport and outport, conversions between them, and a call held between
	 * triggers. The text goes to sfNodeCalls and is written with the helper nodes.
	 */
	private String makeStateflowCallNode (SimulinkSystem subsys) throws Exception {

		StateflowSystem stateflow = ToLustre.getSimulinkModel().getStateflow();
		Chart chart = stateflow.getChartWithName(Util.getFullName(subsys, "/"));
		
		variables = ToLustre.getVarsForSystem(subsys);
		commands = new Vector();
		variablesAlreadyCurrented = new Vector();
		
		
		
		//The expression is constructed here.
		commands.add("let\n\t");
		
		//handle the node trigger
		Block triggerBlock = subsys.getTrigger();
		String sf_trigger = null;	//name of trigger var for stateflow
		Vector triggerNames = new Vector(); //name of triggers for each event (or single, regular trigger)
		if (triggerBlock != null) {
			
			//need to create the var for the sf trigger
			sf_trigger = "sf_trigger";
			Var triggerVar = variables.getVarForBlock(triggerBlock);
			Var sf_triggerVar = new Var (sf_trigger, "bool", "cl", Var.NOT_A_PORT);
			variables.add(sf_triggerVar);
			
			//if port is a bus, need to build trig_<index>_<type> for each event
			if (triggerVar.getType().startsWith("type_")) {
				String typeInitials = triggerVar.getType().substring(5);
  	
				//first, need to extract all the events for this chart so can 
				//construct the 'from bus to' statement
				Vector inputEvents = new Vector();
				for (int i=0; i<chart.numOfEvents(); i++) {
					Event e = chart.getEvent(i);
					if (e.isInputEvent())
						inputEvents.add(e);
				}
				//need to construct the expression on a per-typeInitial basis for
				//'trig_<index>'
				String expr = ToLustre.polluxCodeGen?"[":"";
				String orExpression = sf_trigger + " = ";
				for (int i=0; i<inputEvents.size(); i++) {
					String edgeType = ((Event)inputEvents.get(i)).edgeType();
					String argumentType = "";
					switch (typeInitials.charAt(i)) {
						case 'b': argumentType = "bool"; break;
						case 'i': argumentType = "int"; break;
						case 'r': argumentType = "real"; break;
					}
					String edgeName = makeEdge(edgeType, argumentType);
					String trig = "trig_" + i;
					String trig_type = trig + "_" + argumentType;
					variables.addVar(trig_type, argumentType, "cl", Var.NOT_A_PORT);
					variables.addVar(trig, "bool", "cl", Var.NOT_A_PORT);
					triggerNames.add(trig);
					commands.add(trig + " = " + edgeName + " (" + trig_type + ");\n\t");
					expr +=  trig_type + ", ";
					orExpression += trig + " or ";
				}
				if(ToLustre.polluxCodeGen) {
					expr = Util.cut(expr, 2) + "] = " + triggerVar.getName() + " ;";
				}
				else {
					expr = Util.cut(expr, 2)+ " = FROM (";
					expr += triggerVar.getType() + "; " + triggerVar.getName() + ") ;";
				}   				
		   		// The bus destructuring is inserted before the trig_<i> edge equations just added.
		   		commands.add(commands.size()-inputEvents.size(), expr+"\n\t");
		   		commands.add(Util.cut(orExpression, 3) + ";\n\t");
			}
			else {
				//add edge for the trigger
				triggerNames.add(sf_trigger);
				String edgeType = triggerBlock.getParamValueWithName("TriggerType");
				String edgeName 	= makeEdge(edgeType, triggerVar.getType());
				commands.add(sf_trigger + " = " + edgeName + " (" + triggerVar.getName() + ");\n\t");
			}
		}

		
		//set inputs
		Vector inputs = new Vector();
		for (int i=0; i<variables.size(); i++) {
			Var var = variables.getVar(i);
			//skip trigger var
			if(!var.isInport() || var.getSource()==triggerBlock) { continue; }
			//get the variable with a corresponding stateflow 
			String t = chart.getDataWithName(var.getName()).getLustreType();
			Var v = new Var(var.getName() + "_" + t, t, "cl", Var.NOT_A_PORT);
			variables.addVar(v);
			inputs.add(v.getName());
		}
		
		//set outputs
		Vector outputs = new Vector();
		for (int i=0; i<variables.size(); i++) {
			Var var = variables.getVar(i);
			if(!var.isOutport()) { continue; }
			String t = chart.getDataWithName(var.getName()).getLustreType();
			Var v = new Var(var.getName() + "_" + t, t, "cl", Var.NOT_A_PORT);
			variables.addVar(v);
			outputs.add(v.getName());
		}
		
		
		String outputs_str = "";
		String inputs_str = "";
		String defaults_str = "";
		String expr = "";
		String sfNodeName = "sf_" + chart.getParamValueWithName("id");

		//inputs:
		for(int i=0;i<triggerNames.size();i++){
			inputs_str += (String) triggerNames.get(i) + ", ";
		}
		for(int i=0;i<inputs.size();i++){
			inputs_str += (String) inputs.get(i) + ", ";
		}
		
		//add special, Simulink provided 'time' variable as input??
		if (Workspace.has_time) {
			//add a variable to hold time
			SampleTime mainST = ToLustre.globalSampleTime;
			Var v = new Var("sf_time", "real", "cl", Var.NOT_A_PORT);
			variables.addVar(v);
			String time_command = v.getName()+" = ";
			time_command += ""+mainST.getPhase();
			time_command += " -> pre "+v.getName()+" + "+mainST.getPeriod()+" ;";
			commands.add(time_command+"\n\t");
			
			inputs_str += v.getName() + ", ";
		}
		
		//outputs:
		for(int i=0; i<outputs.size(); i++) {
			outputs_str += (String)outputs.get(i) + ", ";
		}
		
		//default outputs
		for(int i=0;i<outputs.size();i++) {
			if(variables.getType((String)outputs.get(i)).equals("int")) {
				defaults_str += "0, ";
			}
			else if(variables.getType((String)outputs.get(i)).equals("real")) {
				defaults_str += "0.0, ";
			}
			else if(variables.getType((String)outputs.get(i)).equals("bool")) {
				defaults_str += "false, ";
			}
		}

		//format the strings 
		outputs_str = Util.cut(outputs_str, 2);
		if (inputs_str.length() > 0) inputs_str = Util.cut(inputs_str, 2);
		defaults_str = Util.cut(defaults_str, 2);

		//make this more fancy with regards to when clocks, triggers etc
		if (sf_trigger == null) { //just a regular call to the node
			expr += "(" + outputs_str + ") =  " + sfNodeName;
			expr += "(" + inputs_str + ") ;\n\t";
		} else {
			expr += "(" + outputs_str + ") = if " + sf_trigger + "\n\t\t";
			expr += "then current " + sfNodeName;
			expr += "((" + inputs_str + ") when " + sf_trigger + ")\n\t\t";
			expr += "else (" + defaults_str + ") -> pre (" + outputs_str + ");\n\t";
		}
		
		
		//now the when command expression
		commands.add(expr+"\n\t");
		

		//type conversions
		for(int i=0; i<inputs.size(); i++) {
			
			String out = (String)inputs.get(i);
			// Removing the last "_" suffix from the companion name gives the original name, e.g.
			// "speed_real" -> "speed". Fast-clock inputs are first held on the base clock
			// (speed_), because the companion is on cl.
			String in = out.substring(0, out.lastIndexOf("_"));
			//makeCurrent
			if(!variables.getClock(in).equals("cl")) {
				commands.add(makeCurrent(in,variables.getType(in)));
				commands.add(typeConvert(out, in+"_"));
			} else {
				commands.add(typeConvert(out, in));
			}
		}
		//output type conversions
		for(int i=0; i<outputs.size(); i++) {
			String in = (String)outputs.get(i);
			String out = in.substring(0,in.lastIndexOf("_"));

			// Both have the chart's type. An output whose clock differs from its companion's is
			// passed through equalizeVars instead, which samples it on the output's clock.
			if(variables.getClock(out).equals(variables.getClock(in)))
				commands.add(typeConvert(out, in));
			else {
				equalizeVars(in,out);
			}
		}
		
		
		//now need to insert the var declaration and signature
		String signature = variables.makeSignature();
		String varDecl = variables.makeVarDeclaration();
		commands.add(0, signature);
		commands.add(1, varDecl);
		
		//and...the 'tel'
		commands.add("\ntel\n\n");
		
		//construct all the node's expression
		String str = "";
		for (int i=0; i<commands.size();i++){
			str += (String)commands.get(i);
	 	}
		
		sfNodeCalls.add(str);
		
		return str;
	}
	
	
	/**
	 * Builds MainNode. It creates the clock nodes from their names and calls the root node with
	 * inputs sampled on their clocks. Fast-clock outputs hold their last value on the base clock,
	 * starting from true, 0 or 0.0. The root's results go to locals named <output>_.
	 */
	private String constructMainNode() {
		SimulinkSystem system = ToLustre.getSimulinkModel().getSystem();
		Vector inputs = new Vector();
		Vector outputs = new Vector();
		Vars variables = ToLustre.getVarsForSystem(system);
		
		for(int i=0; i<system.sizeOfInputs(); i++) {
			Block block = system.getInput(i);
   			String in = variables.getName(block.getName());
   			inputs.add(in);
		}

   		for(int i=0; i<system.sizeOfOutputs(); i++) {
   			Block block = system.getOutput(i);
   			String out = variables.getName(block.getName());
   			outputs.add(out);
		}
   		
   		String nodeSignature = "node MainNode (";
   		for(int i=0; i<inputs.size(); i++) {
   			nodeSignature += (String)inputs.get(i) + ":" + variables.getType((String)inputs.get(i)) + "; ";
		}
   		if(inputs.size()>0) {nodeSignature = Util.cut(nodeSignature, 2);}
   		nodeSignature += ")\nreturns (";
   		for(int i=0; i<outputs.size(); i++) {
   			nodeSignature += (String)outputs.get(i) + ":" + variables.getType((String)outputs.get(i)) + "; ";
		}
   		if(outputs.size()>0) {nodeSignature = Util.cut(nodeSignature, 2);}
   		nodeSignature += ");\n";


   		//variable names...one per output
   		String varDecl = "var ";
   		
   		//the node clocks
   		for(int i=0; i<variables.sizeOfNodeClocks(); i++) {
   			varDecl += variables.getNodeClock(i) + ", ";
   		}

   		//terminate the clocks with our standard bool type
   		if (variables.sizeOfNodeClocks()>0) {
   			varDecl = Util.cut(varDecl, 2)+" :bool;\n    ";
   		}


   		//the output vars (with fast when clocks)
   		for(int i=0; i<system.sizeOfOutputs(); i++) {
   			Block block = system.getOutput(i);
   			String out = variables.getName(block.getName());
   			String whenValue;
   			if(variables.getClock(out).equals("cl")) {
   				whenValue = "";
   			} 
   			else {whenValue = " when " + variables.getClock(out);}
   			varDecl += out + "_ :" + variables.getType(out) + whenValue + " ;\n    ";
   		}
   		if (system.sizeOfOutputs()>0) {
   			varDecl = Util.cut(varDecl, 4);
   		}


   		//make the node body
   		String node = "let\n\t";
   		String polluxStr = "";
   		// In Pollux mode clock nodes are called with "true"; otherwise they are called with no
   		// argument.
   		if(ToLustre.polluxCodeGen) {polluxStr = "true";}

   		//declare all the clock nodes
   		for(int i=0; i<variables.sizeOfNodeClocks(); i++) {
   			String clock = variables.getNodeClock(i);
   			node += clock + " = " + makeClock(clock) + "(" + polluxStr + ") ;\n\t";
   		}

   		//the node call
   		String input_str = "";
   		for(int i=0; i<variables.sizeOfNodeClocks(); i++) {
   			input_str += variables.getNodeClock(i) + ", ";
   		}
   		for(int i=0; i<inputs.size(); i++) {
   			String in = (String)inputs.get(i);
   			String whenValue;
   			if(variables.getClock(in).equals("cl")) {
   				whenValue = "";
   			} 
   			else {whenValue = " when " + variables.getClock(in);}
   			input_str += in + whenValue + ", ";
   		}
   		if((variables.sizeOfNodeClocks()>0) || (inputs.size()>0)) {input_str = Util.cut(input_str, 2);}
   		
   		String output_str = "";
   		for(int i=0; i<outputs.size(); i++) {
   			output_str += (String)outputs.get(i) + "_, ";
   		}
   		if(outputs.size()>0) {output_str = Util.cut(output_str, 2);}
   		node += "(" + output_str + ") = " + system.getLustreName() + " (" + input_str + ");\n\t";
   		
   		
   		//then constructing each output
   		for(int i=0; i<system.sizeOfOutputs(); i++) {
   			Block block = system.getOutput(i);
   			String out = variables.getName(block.getName());
   			String command = out + " = ";
   			if(!variables.getClock(out).equals("cl")) {
   				String initValue = "true";
   				if(variables.getType(out).equals("int")) {
   					initValue = "0";
   				}
   				if(variables.getType(out).equals("real")) {
   					initValue = "0.0";
   				}
   				command += "if " + variables.getClock(out) + " then current " + out + "_ ";
   				command += "else " + initValue + " -> pre " + out + " ;\n\t";
   			}
   			else{
   				command += out + "_ ;\n\t";
   			}
   			node += command;
   		}
   		
   		//the tel
   		node = Util.cut(node, 1) + "tel\n\n";
   		
   		return nodeSignature + varDecl + node;
	}

	
	
	
	/**
	 * Assigns in to out across clocks. With the same clock it is a plain copy. With in on the base
	 * clock cl, it is sampled with "when". With out on cl, it reads the held copy in_ made by
	 * makeCurrent. With two different fast clocks, it holds on cl and then resamples, e.g. "y = x_
	 * when cl1_5 ;". The makeCurrent text is empty when in_ already exists in this node.
	 */
	private void equalizeVars(String in, String out) throws Exception {
		if(variables.getClock(out).equals(variables.getClock(in))) {
			commands.add(out + " = " + in + " ;\n\t");
		}		
		else if(variables.getClock(in).equals("cl")) {
			commands.add(out + " = " + in + " when " + variables.getClock(out) + " ;\n\t");
		}
		else if(variables.getClock(out).equals("cl")) {
			String currentify = makeCurrent(in, variables.getType(in));
			commands.add(out + " = " + in + "_ ;\n\t");
			commands.add(currentify);
		}		
		else { // in has a fast clock
			String currentify = makeCurrent(in, variables.getType(in));
			commands.add(out + " = " + in + "_ when " + variables.getClock(out) + " ;\n\t");
			commands.add(currentify);
		}
	}
	
	
	/**
	 * Performs the same conversions as DataTypeConversion, but never adds "when".
	 */
	private String typeConvert(String out, String in) {
		String command = new String();
		String toType = variables.getType(out);
		String fromType = variables.getType(in);
		
		if(toType.equals(fromType))
			command = out + " = " + in + " ;\n\t";
		
		else {
			command = out + " = ";
			if(fromType.equals("bool")) {
				if(toType.equals("int")) {
					command += "if " + in + " then 1 else 0 ;\n\t"; 
				}
				else {
					command += "if " + in + " then 1.0 else 0.0 ;\n\t";
				}
			}
			else if(fromType.equals("int")) {
				if(toType.equals("bool")) {
					command += in + " > 0 ;\n\t";
				}
				else {
					command += "real(" + in + ") ;\n\t";
				}
			}
			else if(fromType.equals("real")) {
				if(toType.equals("bool")) {
					command += in + " > 0.0 ;\n\t";
				}
				else {
					command += "int(" + in + ") ;\n\t";
				}
			}
		}
		
		return command;
	}
	
	
	
	/**
	 * Holds a fast-clock value on the base clock as in_, starting from false, 0 or 0.0 until the
	 * first tick. Each in_ is made once per node, and later calls return "" so the equation and
	 * the variable are never declared twice. Unknown types throw.
	 */
	private String makeCurrent(String in, String type) throws Exception {
		for (int i=0; i<variablesAlreadyCurrented.size(); i++){
			String varName = (String)variablesAlreadyCurrented.get(i);
			if(varName.equals(in + "_")) {
				return "";
			}
		}
		
		String preValue = null;
		String clockFast = null;
		
		if(type.equals("bool")) {preValue = "false";}
		else if(type.equals("int")) {preValue = "0";}
		else if(type.equals("real")) {preValue = "0.0";}
		else {throw new Exception("type not recognized: " + type);}

		if(variables.getClock(in).equals("cl")) {clockFast="true";}
		else {clockFast = variables.getClock(in);}
		
		String command = in + "_ = if " + clockFast + " then current " + in + " ";
		command += "else " + preValue + " -> pre " + in + "_ ;\n\t";
		Var var = new Var(in + "_", type, "cl", Var.NOT_A_PORT);
		variables.add(var);
		variablesAlreadyCurrented.add(in + "_");
		
		return command;
		
	}



	/**
	 * Emits "out = init -> pre in", with init sampled on out's clock. Different clocks still
	 * produce the same equation, plus a warning on stderr.
	 */
	private void makePre(String initial, String in, String out) throws Exception {
   		String whenValue = null;
   		if(variables.getClock(out).equals("cl")) {
   			whenValue = "";
   		} 
   		else {whenValue = " when " + variables.getClock(out);}

   		if(variables.getClock(in).equals(variables.getClock(out))) { 
   			commands.add(out + " = " + initial + whenValue + " -> pre " + in + " ;\n\t");
   		}
   		
   		//when the clocks are not the same, we got a problem
   		else {
   			commands.add(out + " = " + initial + whenValue + " -> pre " + in + " ;\n\t");
   			System.err.println("Warning: " + "makePre between variables with different clock: " + in + " and " + out );
   		}
	}
	
	
	
	
	/**
	 * Identical filters share one node. The candidate is named TransFnc_<count+1>, and if an equal
	 * one already exists, its name is returned instead. Any exception while building returns null.
	 */
	private String addFunctionToNodes(Block block) throws IllegalAccessError {		
		// returns null if the transfer function cannot be built, so that the caller
		// falls back to an external function
		TransferFcn fcn = null;		
		try {
			fcn = new TransferFcn(block, "TransFnc_" + (functions.size()+1));
		} catch(Exception e) {
			return null;
		}		
		for (int i=0; i<functions.size(); i++){
			TransferFcn currentFcn = (TransferFcn)functions.get(i);
			if(currentFcn.equals(fcn)) {
				return currentFcn.name;
			}
		}		
		functions.add(fcn);
		return fcn.name;
	}
	
	
	
	
	/**
	 * Equal generators are shared the same way as transfer functions, named DiscretePulseGen_<n>.
	 */
	private DiscretePulseGenerator addPulseGeneratorToNodes(Block block) {		
		DiscretePulseGenerator dpg = new DiscretePulseGenerator(block, "DiscretePulseGen_" + (1+pulseGenerators.size()));		
		for (int i=0; i<pulseGenerators.size(); i++){
			DiscretePulseGenerator currentDPG = (DiscretePulseGenerator)pulseGenerators.get(i);
			if(currentDPG.equals(dpg)) {
				return currentDPG;
			}
		}		
		pulseGenerators.add(dpg);
		return dpg;
	}
	
	
	/**
	 * Equal integrators share one node the same way, named DiscreteIntegrator_<n>.
	 */
	private String addIntegratorToNodes(Block block) throws Exception {
		DiscreteIntegrator di = new DiscreteIntegrator(block, variables, "DiscreteIntegrator_" + (1+integrators.size()));
		for (int i=0; i<integrators.size(); i++){
			DiscreteIntegrator currentDI = (DiscreteIntegrator)integrators.get(i);
			if(currentDI.equals(di)) {
				return currentDI.name;
			}
		}
		integrators.add(di);
		return di.name;
	}


	/**
	 * Returns the name of an edge-detection node, e.g. rising_real, creating it on first use. Each
	 * cached entry is the full node text beginning with "node " (5 characters), so substring(5)
	 * starts at the node name. Int and real inputs are compared as reals against 0.0, and the
	 * output is false at the first instant. An unsupported edge type ends the process with status
	 * 1.
	 */
	private String makeEdge(String edgeType, String inputType) {
		
		String edgeName = edgeType + "_" + inputType;
		
		for(int i=0; i<edges.size(); i++) {
			String edge = (String)edges.get(i);
			edge = edge.substring(5);
			if (edge.startsWith(edgeName)) {
				return edgeName;
			}
		}
		
		String node = "node " + edgeType + "_" + inputType + " (in :" + inputType + ")\n";
		node+= "returns (out :bool);\n";
		if (inputType.equals("int")) {node += "var in_:real ;\n";} //int
		if (inputType.equals("real")) {node += "var in_:real ;\n";} //real
		node += "let\n\t";
		if (inputType.equals("int")) {node += "in_ = real( in ) ;\n\t";} //int
		if (inputType.equals("real")) {node += "in_ = in ;\n\t";} //real
		if(inputType.equals("bool")) {
			node += "out = false -> ";
			if (edgeType.equals("rising")) {node += "in and not pre in";}
			else if(edgeType.equals("falling")) {node += "not in and pre in";}
			else if(edgeType.equals("either")) {node += "(not in and pre in) or (in and not pre in)";}
			else {
				System.err.println("Warning 1534: not supported edge type: "+edgeType);
				System.exit(1);
			}
		}
		else {
			node += "out = false -> ";
			if (edgeType.equals("rising")) {node += "(in_ > 0.0)  and  ((pre in_) <= 0.0)";}
			else if(edgeType.equals("falling")) {node += "(in_ <= 0.0)  and  ((pre in_) > 0.0)";}
			else if(edgeType.equals("either")) {node += "((in_ <= 0.0)  and  ((pre in_) > 0.0))  or  ((in_ > 0.0)  and ((pre in_) <= 0.0))";}
			else {
				System.err.println("Warning 1534: not supported edge type: "+edgeType);
				System.exit(1);
			}
		}
		node += ";\n";			
		node += "tel\n";		
		edges.add(node);
		
		return edgeName;
	}


	/**
	 * The clock name must start with "cl". The two characters after "cl" are skipped as well, and
	 * the rest is period[_phase]. For example, "cl1_10_2" gives period 10, phase 2 and node
	 * make_cl1_10_2, while "cl1_4" gives phase 0. A name without the "cl" prefix leaves str null
	 * and the tokenizer throws. A zero period is reported with a stack trace, but generation
	 * continues.
	 */
	public String makeClock(String clockName) // receives a clock name, returns the name of the node creating that clock
	{
		String str = null;
		
		if(clockName.startsWith("cl"))
			str = clockName.substring("cl".length()+2);
		
		
		StringTokenizer tokeniser = new StringTokenizer(str,"_");
		String period_str = tokeniser.nextToken();
		String phase_str = tokeniser.hasMoreTokens() ? tokeniser.nextToken() : "0";
		
		//Zero clocks are not allowed
		int period = Integer.parseInt(period_str);
		if (period == 0) {
			System.err.println("Asked to generate the clock: "+clockName+" ; probably an error");
			Throwable t = new Throwable();
			t.printStackTrace();
		}
		
		int phase = Integer.parseInt(phase_str);
		return addClockToNodes(period,1,phase).getName();
	}
		
	
	public String makeClock(int period, int phase) // returns the name of the node creating the clock of that period and phase
	{
		return addClockToNodes(period,1,phase).getName();
	}
	
	
	
	
	private DiscretePulseGenerator addClockToNodes(int period, int width, int phase)
	{
		//the name of the clock is always make_cl1_period(_phase)
		String cl_name = "make_cl1_"+period;
		cl_name += phase > 0 ? "_"+phase : "";
		DiscretePulseGenerator clk = new DiscretePulseGenerator(period,width,phase,cl_name);
		
		for (int i=0; i<clocks.size(); i++){
			DiscretePulseGenerator currentClock = (DiscretePulseGenerator)clocks.get(i);
			if(currentClock.equals(clk)) { 
				return currentClock;
			}
		}
		
		clocks.add(clk);
		return clk;
	}
	
	
	//return the var corresponding to the out-port 'portNumber' of block
	private String varOfPrevOfPort(Block block, int portNumber)
	{	
		Var var = variables.getVarIntoPort(block, portNumber);
		return var == null ? null : var.getName();
	}
	
	
	
	
	/**
	 * Header lines start with "--" so that Lustre reads them as comments.
	 */
	private void writeIntro2File() {
	    Date date = new Date();
		String str = "";
		str += "-- file generated on    :\t\t" + date + "\n";
		str += "-- using the compiler   :\t\t" + ToLustre.version + "\n";
		str += "-- report bugs at       :\t\tauthor@s2l.example or bugs@s2l.example\n";
		str += "\n\n";
	    write2File(str);
	}


	private void writeRecordTypes2File() {
		if(Vars.numOfRecordTypes()>0) {
			write2File(Util.middleOfComments("Type Declarations"));
			write2File(Vars.makeRecordTypesDeclarations());
		}
	}

	private void writeExternalFcns2File() {
		if(ExternalFcn.sizeOfFcns()>0) {
			String str = Util.middleOfComments("External Functions");
			str += ExternalFcn.makeExternalFunctionDeclarations();
			write2File(str);
		}
	}

	private void writeConstants2File() {
		if(Workspace.numOfWsVars()>0) {
			write2File(Util.middleOfComments("Constants"));
			write2File(Workspace.wsVarsConstString());
		}
	}
	
	private void writeMainNode2File() {
		if(ToLustre.genMainNode) {
			write2File(Util.middleOfComments("The MainNode node of the model"));
			write2File(constructMainNode());
		}
	}
	
	/**
	 * The helper nodes are written in this order: Stateflow wrappers, transfer functions, pulse
	 * generators, integrators, clocks, edges, combinatorial logic.
	 */
	private void writeFunctions2File() {
		
		String node = new String();
		
		//First write all the stateflow calls
		if(sfNodeCalls.size()>0) {
			write2File(Util.middleOfComments("The Stateflow node calls"));
			for(int i=0; i<sfNodeCalls.size(); i++) {
				node = (String)sfNodeCalls.get(i);
				write2File(node);
			}			
		}
		
		
		if(functions.size()>0) {
			write2File(Util.middleOfComments("The Transfer Functions"));
			for(int i=0; i<functions.size(); i++) {
				node = ((TransferFcn) functions.get(i)).node;
				write2File(node);
			}
		}

		if(pulseGenerators.size()>0) {
			write2File(Util.middleOfComments("Discrete Pulse Generators"));
			for(int i=0;i<pulseGenerators.size();i++) {
				node = ((DiscretePulseGenerator)pulseGenerators.get(i)).node;
				write2File(node);
			}
		}

		if(integrators.size()>0) {
			write2File(Util.middleOfComments("Discrete Integrators"));
			for(int i=0;i<integrators.size();i++) {
				write2File(((DiscreteIntegrator)integrators.get(i)).node);
			}
		}

		if(clocks.size()>0) {
			write2File(Util.middleOfComments("Clocks"));
			for(int i=0;i<clocks.size();i++) {
				node = ((DiscretePulseGenerator) clocks.get(i)).node;
				write2File(node);
			}
		}
		
		if(edges.size()>0) {
			write2File(Util.middleOfComments("Edges"));
			for(int i=0; i<edges.size(); i++) {
				write2File((String)edges.get(i));
			}
		}

		if(CombinatorialLogic.size()>0) {
			write2File(Util.middleOfComments("CombinatorialLogic nodes"));
			write2File(CombinatorialLogic.getAllNodes());
		}
	}
	
	
	/**
	 * Each write is flushed. An IOException is only printed, and generation carries on.
	 */
	private void write2File(String node) {
		try {out.write(node); out.flush(); }
		catch(IOException e) { System.err.println(e);	}
	}

}
