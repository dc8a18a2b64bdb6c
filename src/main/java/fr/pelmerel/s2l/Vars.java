package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;
import fr.pelmerel.xmlParser.Port;
import fr.pelmerel.xmlParser.SimulinkSystem;

import java.util.Vector;

/**
 * Variables of one SimulinkSystem, kept in the order variableGeneration creates them. nodeClocks
 * holds that node's clocks, ordered by isFaster with no duplicates.
 */
public class Vars extends Vector{

	/**
	 * Shared by every Vars. Each constructor replaces it with an empty Vector, so only records
	 * added since the last construction remain.
	 */
	public static Vector recordTypes;

	
	Vector nodeClocks; // The node clocks of the node
	public SampleTime sampleTimeOfSystem;//this holds the sample time of the system.

	private SimulinkSystem system;// The Simulink system for which these variables are

	/**
	 * Variables are generated at construction, so any exception from generation escapes from here.
	 */
	public Vars(SimulinkSystem sys) throws Exception {
		recordTypes = new Vector();
		nodeClocks = new Vector();
		system=sys;
		variableGeneration(sys);
	}
	
	/**
	 * Records are deduplicated by type name. The first record added under a name is kept.
	 */
	public static void addRecord(Record r) {
		for(int i=0; i < recordTypes.size(); i++) {
			Record curr = (Record)recordTypes.get(i);
			if(curr.getTypeName().equals(r.getTypeName())) return;
		}
		recordTypes.add(r);
	}
	

	

	
	/** This method is used when we want to gather information about program variables.
	 * It collects all program variables of node <code>block</code>, by investigating all Vars
	 * related to the current node and checking if their source is <code>block</code>.
	 *
	 *@param block The Block about which we want information
	 *@param vNodes The Vector containing the found Var. This Vector is taken as param to avoid
	 *Vector creation and deletion during the execution. We simply add all Var (that have the correct source)
	 *inside this Vector. */
	public static void addVarsFromBlock(Block block, Vector vNodes) {
		// Scans every Vars in ToLustre.allVars, not only this one. Blocks are matched by identity
		// (==).
		for(int i=0; i<ToLustre.allVars.size(); i++) {
			Vars vars = (Vars)ToLustre.allVars.get(i);
			for(int j=0; j<vars.size(); j++) {
				Var var = vars.getVar(j);
				if(var.getSource() == block) {
					vNodes.add(var);
				}
			}
		}
	}
	
	/** This method is used when we want to gather information about program variables.
	 * It collects all program variables that leave node <code>block</code>
	 * through block's output port <code>port</code>.
	 *
	 *@param block The Block about which we want information
	 *@param port The output Port of the block
	 *@param vNodes The Vector containing the found Var. This Vector is taken as param to avoid
	 *Vector creation and deletion during the execution. We simply add all Var inside this Vector
	 *
	 *@throws Exception*/
	public static void addVarsFromPort(Block block, int port, Vector vNodes) throws Exception {
		// A Var is added once for each matching destination entry, so vNodes can receive the same
		// Var more than once.
		Vector vBlocks = block.getNextBlocksFromPort(port);
		for(int i=0; i<vBlocks.size(); i++) {
			Block nextBlock = (Block)vBlocks.get(i);
			//Get only the Vars of the source node
			for(int j=0; j<ToLustre.allVars.size(); j++) {
				Vars vars = (Vars)ToLustre.allVars.get(j);
				for(int k=0; k<vars.size(); k++) {
					Var var = vars.getVar(k);
					for(int l=0; l<var.sizeOfDests(); l++) {
						if(var.getDest(l) == nextBlock && var.getSource() == block) {
							vNodes.add(var);
						}
					}
				}
			}
		}
	}
	
	/** 
	 * This method is used to collect program variables that enter the node <code>block</code>
	 * through block's port <code>port</code>, i.e. the variables whose source is
	 * the block connected to that input port.
	 * @param block the block
	 * @param port input port of the block
	 * @param vNodes Vector that gathers the found Var. 
	 */
	public static void addVarsWithDest(Block block, int port, Vector vNodes) {
		Block prevBlock=null;
		// Every Var whose source is the previous block is taken. For a multi-output block this
		// includes the Vars of its other output ports.
		prevBlock = block.getPrevBlockInPort(port);
		//Gather only the Vars with source the previous block
		for(int i=0; i<ToLustre.allVars.size(); i++) {
			Vars vars = (Vars)ToLustre.allVars.get(i);
			for(int j=0; j<vars.size(); j++) {
				Var var = vars.getVar(j);
				if(var.getSource() == prevBlock) vNodes.add(var);
			}
		}
	}
	
	/** 
	 * This method is used to collect all program (local) variables
	 * that go to node <code>block</code>, i.e. that have <code>block</code>
	 * among their destinations.
	 * @param block the block
	 * @param vNodes Vector that gathers the found Var. 
	 */
	public static void addVarsWithDest(Block block,  Vector vNodes) {
		//Gather only the Vars with destination block
		for(int i=0; i<ToLustre.allVars.size(); i++) {
			Vars vars = (Vars)ToLustre.allVars.get(i);
			for(int j=0; j<vars.size(); j++) {
				Var var = vars.getVar(j);
				// A Var is added once per matching destination entry.
				for(int k=0; k<var.sizeOfDests(); k++) {
					if(var.getDest(k) == block) vNodes.add(var);
				}
			}
		}
	}
	
	
	public static int numOfRecordTypes() {
		return(recordTypes.size());
	}
	
	public static String makeRecordTypesDeclarations() {
		String result = new String();
		for(int i=0; i<recordTypes.size(); i++) {
     	   Record r = (Record)recordTypes.get(i);
		   result += r.makeTypeDeclaration() + "\n";
		}
		return result;
	}



	
	
	private void addDst2Var(Var var) {
		Block block = var.getSource();
		// Uses all next blocks of the source, whatever their port. Multi-output blocks use
		// blocksFromPort instead.
		for(int i=0; i<block.sizeOfNextBlocks(); i++) {
			// every next block of the source is a destination of the variable
			Block dblock = block.getNextBlock(i);
			var.addDest(dblock);
		}
	}

	
	/**
	 * Inserts nClock just before the first clock it is faster than, otherwise appends it. The list
	 * stays ordered with no duplicates. Example: adding CLK_2_3 to [CLK_2, CLK_3] gives [CLK_2,
	 * CLK_2_3, CLK_3].
	 */
	public void addNodeClock(String nClock) {
		String currentClock; 
		for(int i=0; i<nodeClocks.size(); i++) {
			currentClock = (String)nodeClocks.get(i);
			if(nClock.equals(currentClock)) return;
			else if(isFaster(nClock,currentClock)) {
							
				nodeClocks.add(i,nClock);
				return;
			}
		}
		nodeClocks.add(nClock);
	}
	
	public void addVar(String name,String type,String clock,int intPort) {
		Var var = new Var(name,type,clock, intPort);
		this.add(var);
	}

	public void addVar(Var var) {
		this.add(var);
	}
	
	public String getClock(String name) {
		Var var;
		if((var = getVarWithVarName(name)) != null) return var.getClock();
		else return null;
	}
	
	public String getName(String name) {
		Var var;
		if((var = getVarWithSimName(name)) != null) return var.getName();
		else return null;
	}
	
	public String getNodeClock(int index) {
		return (String)nodeClocks.get(index);
	}

	public SimulinkSystem getSystem() {
		return system;
	}

	public String getType(String name) {
		Var var; 
		if((var = getVarWithVarName(name)) != null) return var.getType();
		else return null;
	}

	public Var getVar(int index) {
		return (Var)this.get(index);
	}
	
	/** Gets the first Var that has the block blk among its destinations. */
	public Var getVarEntering(Block blk) {
		Var var;
		for(int i=0; i<this.size(); i++) {
			var = this.getVar(i);
			for(int j=0; j<var.sizeOfDests(); j++) {
				if(blk == var.getDest(j)) return var;
			}
		}
		return null;	
	}
	
	/** Gets the Var that has source the block blk. */
	public Var getVarForBlock(Block blk) {
		for(int i=0; i<this.size(); i++) {
			if(this.getVar(i).getSource() == blk) return this.getVar(i);
		}
		return null;
	}
	
	/** Gets the Vars that have source the block blk. */
	public Vector getVarsFromBlock(Block blk) {
		Vector result = new Vector();
		for(int i=0; i<this.size(); i++) {
			if(this.getVar(i).getSource() == blk) result.add(this.getVar(i));
		}
		return result;
	}
	
	/** Gets the Var that the line into the port of block carries, null when none. */
	public Var getVarIntoPort(Block block, int port) {
		Port src = block.getPrevPortInPort(port);
		if(src == null) return null;
		SimulinkSystem subsys = system.getSubsystemWithName(src.getBlockName());
		if(subsys != null)
			return getVarWithSimName(subsys.getLustreName() + "_" + subsys.getOutputWithPortNumber(src.getPortNumber()).getName());
		Var var = getVarWithSimName(src.getBlockName());
		return var != null ? var : getVarWithSimName(src.getBlockName() + "_" + src.getPortNumber());
	}
	
	/** Gets the Var that has destination the block blk. */
	public Var getVarWithDestBlock(Block blk) {
		// Every matching destination entry is counted, including repeats on one Var. More than one
		// match prints a stack trace and exits with status 100. Otherwise returns the match or
		// null.
		int varsFound = 0;
		Var var;
		Var retVar = null;
		for(int i=0; i<this.size(); i++) {
			var = this.getVar(i);
			for(int j=0; j<var.sizeOfDests(); j++) {
				if(var.getDest(j) == blk) {
					retVar = var;
					varsFound++;
				}
			}
		}
		if(varsFound > 1) {
			System.err.println("WARNING: There are " + varsFound + " Vars with destination the  " + blk.getName() + " block");
			try {
				//this is done, so as to be able to trace the method
				//stack of the exception
				throw new Exception();
			}
			catch(Exception e) {
				e.printStackTrace();
				System.exit(100);
			}
			
		}
		return retVar;
	}
	
	
	
	public Var getVarWithSimName(String name) {
		for(int i=0; i<this.size(); i++) {
			Var var = (Var) this.get(i);
			if(var.getSimName().equals(name)) {
				return var;
			}
		}
		return null;
	}
	
	public Var getVarWithVarName(String name) {
		for(int i=0; i<this.size(); i++) {
			Var var = (Var) this.get(i);
			if(var.getName().equals(name))
				return var;
		}
		return null;
	}
	
	private boolean isFaster(String cl1, String cl2) {
		// substring(4) skips the "CLK_" prefix. Both arguments must be CLK_ clocks with integer
		// parts, or parsing throws. BASIC_CLOCK is too short for substring(4).
		String[] clock1 = cl1.substring(4).split("_");
	   	  // for clock CLK_1_3, this will be ["1","3"]
	    String[] clock2 = cl2.substring(4).split("_");
	    // for clock CLK_2_3, this will be ["2","3"]
	    if(Integer.parseInt(clock1[0]) < Integer.parseInt(clock2[0])) return true;
	    else if(Integer.parseInt(clock1[0]) > Integer.parseInt(clock2[0])) return false;
	    else if(Integer.parseInt(clock1[0]) == Integer.parseInt(clock2[0])) {
    	   // With equal first indexes, fewer parts comes first (CLK_2 before CLK_2_3). With two
    	   // parts each, the smaller second index comes first (CLK_2_3 before CLK_2_5).
    	   if(clock1.length < clock2.length) return true;
    	   else if(clock1.length > clock2.length) return false;
    	   else if(clock1.length == 2 && clock2.length ==2){
    		   if(Integer.parseInt(clock1[1]) < Integer.parseInt(clock2[1])) return true; 
    	   }
       }
	    return false;

	}
	

		
	/**
	 * Inports and outports keep the order they have in this Vector, which variableGeneration sets.
	 */
	public String makeSignature() {
		Vector inports  = new Vector();
		Vector outports = new Vector();
        String signature;
        
		
	    for(int i=0; i < this.size(); i++) {
	    	Var var = (Var) this.get(i);
	    	if(var.getPortType() == Var.INPORT) {
	    		inports.add(var);
	    	}
	    }
		for(int i=0; i < this.size(); i++) {
	    	Var var = (Var) this.get(i);
	    	if(var.getPortType() == Var.OUTPORT) {
	    		 outports.add(var);
	    	}
	    }
    
		// Node signature is name(clocks:bool; inputs) returns (outputs)
		signature = new StringBuffer().append("node ").append(Util.printstr(system.getLustreName(),3," ")).append("(").toString();
		
		for(int i=0; i<sizeOfNodeClocks(); i++) {
			signature += "" + getNodeClock(i) + ", ";
		}
        // Util.cut drops the trailing ", " so all clocks share one type, e.g. "node N(c1, c2:bool;
        // x:int)".
        if(sizeOfNodeClocks() > 0) signature =  Util.cut(signature,2) + ":bool; ";
        
		for(int i=0; i<inports.size(); i++) {
			signature += (((Var)inports.get(i)).varDecl() + " ");
		}
		// With no clocks and no inputs there is no trailing "; " to drop.
		if(sizeOfNodeClocks() == 0 && inports.size() == 0) signature += ")\nreturns (";
		else signature = Util.cut(signature,2) + ")\nreturns (";
     
		for(int i=0; i<outports.size(); i++) {
			signature += (((Var)outports.get(i)).varDecl() + " ");
		}
		// Example result: "node N(x:int)\nreturns (y:int);\n". With no outputs the parentheses
		// stay empty.
		if(outports.size() == 0) signature += ");\n";
		else signature = Util.cut(signature,2) + ");\n";
		return(signature);
	}
	
	
	/** Return the String including the declaration of the variables 
	 * in the Vars vector. These variables are all the NOT_A_PORT Var
	 */
	public String makeVarDeclaration() {
		Vector vars = new Vector();
		String vardec = "var ";
		for(int i=0; i<this.size(); i++) {
			Var var = (Var)this.get(i);
			if(var.getPortType() == Var.NOT_A_PORT) vars.add(var);	
		}
		for(int i=0; i<vars.size(); i++) {
			Var var = (Var)vars.get(i);
			vardec += var.varDecl();
			vardec += ("\n    ");
		}
		// Removes the four spaces after the last declaration and keeps its newline. With no
		// NOT_A_PORT Var the result is the empty string, "var " included.
		return vardec.substring(0,vardec.length()-4);
	}
	
	

	public String nodeClocksToString() {
		String result;
		if(nodeClocks.size() == 0) return "no nodeClocks";
		result = "<";
		for(int i=0; i<nodeClocks.size(); i++) {
			result += (String)nodeClocks.get(i) + " ";
		}
		return Util.cut(result,1) + ">";
	}
	
	public int sizeOfNodeClocks() {
		return nodeClocks.size();
	}
	
	/******************************************
	 *                   class toString       *
	 ******************************************/
	
	public String toString() {
		String result = "";
		
		for(int i=0; i<sizeOfNodeClocks(); i++) {
			result += Util.printstr(getNodeClock(i),35) + "                               clock                \n";
		}
	    for(int i=0; i<size(); i++) {
		     Var var = (Var)this.get(i);
	         result += var + "\n";
	    }
	    result += "---------------------------------------------------------------------------------------------\n";
	    return(result);
	}


	
	
	/*
	 * This Function is called once for every subsystem. 
	 * It goes to the system and to each subsystem to create PortVariables, that is,
	 * in ports and out ports. Those variables have their clock set to "not yet".
	 * Also they point to or are pointed by other normal variables so that we can get their type
	 */

	public void variableGeneration(SimulinkSystem sys) throws Exception {
		Block block;
		Var var;
		String prefix;
		String blockType;


		////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////////////////
		//1st step: Create new variables from the Inports of the System   //////////

		for(int i=0; i<sys.sizeOfInputs(); i++) {
			// Steps run in a fixed order: system inports, system outports, trigger, block outputs,
			// subsystem ports. This sets the Var order that makeSignature and the declarations
			// follow.
			block = sys.getInput(i);
			var = new Var(block.getName(),Var.INPORT, block);
			addDst2Var(var);
			this.add(var);
		}

		////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////////////////
		//2nd step: Create new variables from the Outports of the System   /////////

		for(int i=0; i<sys.sizeOfOutputs(); i++) {
			block = sys.getOutput(i);
			var = new Var(block.getName(),Var.OUTPORT, block);
			addDst2Var(var);
			this.add(var);			
		}

		///
		///If its a triggered Statechart the trigger is like an inport
		///
		if(sys.isStateflow() && sys.isTriggered()) {
			// The trigger Var gets no destinations. For a Stateflow system the port and trigger
			// Vars are the only ones generated.
			block = sys.getTrigger();
			var = new Var(block.getName(),Var.INPORT,block);
			this.add(var);
		}

		
		//IF STATEFLOW THEN DO NOT GENERATE OTHER VARS
		if(sys.isStateflow()) return;

		//////////////////////////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////////////////////// 
		//3rd step : Create new variables from the block outputs of the System /////

		for(int i=0; i<sys.sizeOfBlocks(); i++) {
			// Reached only for systems that are not Stateflow.
			block = sys.getBlock(i);
			blockType = block.getParamValueWithName("BlockType");

			///
			/// Don't make variables for notTranslatable, inport, outport, trigger and enable port types  
			///
			/// isKnownBlock = "Known" Block means it is supported by s2l

			if(BlockLib.notTranslatable(block) || blockType.equals("Inport") || blockType.equals("Outport")
					|| blockType.equals("TriggerPort") || blockType.equals("EnablePort") ){
				/*NOTHING TO DO*/
				continue;
			}
			///
			///If the block has exactly one output port then we create exactly one variable. 
			///
			else if(BlockLib.numOfOutports(block)==1){
				// A single-output block gives one Var named after the block. It goes to every next
				// block of the block.
				var = new Var(block.getName(),Var.NOT_A_PORT,block);
				addDst2Var(var);	
				this.add(var);
			}
			///
			///If the block has more than one output port then we create one variable per port. 
			///
			else if( BlockLib.numOfOutports(block)>1){
				for(int j=0;j < BlockLib.numOfOutports(block) ; j++) {
					// Ports are numbered from 1, so outputs of block D become D_1, D_2, and so on.
					// Each goes only to the blocks on its own port.
					var = new Var(block.getName() + "_" + (j+1),Var.NOT_A_PORT,block);
					// the destinations are the blocks connected to this output port
					Vector blocks = ((SimulinkSystem)block.getParent()).blocksFromPort(block, (j+1));
					for(int k=0; k<blocks.size();k++) {
						Block nextBlock = (Block)blocks.get(k);
						var.addDest(nextBlock);
					}
					this.add(var);
				}
			}
			
			// Unknown blocks with several inports, and Lookup2D blocks, get one extra local per
			// input, named D_in1, D_in2 and so on. These have the block as source and no
			// destinations.
			if( ( !BlockLib.isKnownBlock(block) && (BlockLib.numOfInports(block) > 1) )
				|| blockType.equals("Lookup2D")) {
				for(int j=0;j < BlockLib.numOfInports(block) ; j++) {
					var = new Var(block.getName() + "_in" + (j+1),Var.NOT_A_PORT,block);
					this.add(var);
				}
			}
			
			
			
		}


		//////////////////////////////////////////////////////////////////////////////
		///////////////////////////////////////////////////////////////////////////// 
		//4th step : Create new variables from the inputs, outputs and triggers of the Subsystems  ///

		for(int i=0; i<sys.sizeOfSubsystems(); i++) {

			SimulinkSystem subsys = sys.getSubsystem(i);

			// Subsystem ports become local Vars of this system. Prefixing the subsystem's Lustre
			// name keeps ports of different subsystems apart, e.g. S_In1.
			prefix = subsys.getLustreName() + "_";

			for(int j=0; j < subsys.sizeOfInputs(); j++) {
				block = subsys.getInput(j);
				var = new Var(prefix + block.getName(), Var.NOT_A_PORT,block);
				addDst2Var(var);
				this.add(var);     // ADD TO VARSOF SYSTEM
			}
			for(int j=0; j < subsys.sizeOfOutputs(); j++) {
				block = subsys.getOutput(j);
				var = new Var(prefix + block.getName(), Var.NOT_A_PORT,block);
				addDst2Var(var);
				this.add(var);
			}
			
			

			if(subsys.isTriggered()) {
				Block trigger = subsys.getTrigger();
				// The subsystem trigger Var gets no destinations.
				var = new Var(prefix + trigger.getName(), Var.NOT_A_PORT, trigger);
				this.add(var);
			}
			

		}
		
		
		
	}
	
}
