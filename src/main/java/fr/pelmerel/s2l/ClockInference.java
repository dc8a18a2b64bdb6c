package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;
import fr.pelmerel.xmlParser.SimulinkSystem;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Computes the periods (sample times) of each block and Var.
 */
class ClockInference {
	
	/**
	 * Blocks whose own sample time is used rather than the supremum of their inputs (rules 6 and 7
	 * in infer).
	 */
	private final String [] DTF = {"ZeroOrderHold", "UnitDelay", "TransferFcn", "DiscreteFilter"};

	
	public static void printVarsOfVector (Vector vec){
		for (int i=0; i<vec.size() ; i++)
			System.err.println((Var)vec.get(i));
	}
	
	static String sourcesNamesInVector (Vector vector) {
		String result = "source's names are:   <";
		Var var;
		for (int i=0; i<vector.size() ; i++) {
			var = (Var) vector.get(i);
			result += (var.getSource()==null)?"null,":(var.getSource().getName() + ", " );
		}
		result = result.substring(0,result.length()-2);
		result +=">";
		return result;
	}
	
	static String varNamesInVector (Vector vector) {
		String result = "Var names are:   <";
		Var var;
		for (int i=0; i<vector.size() ; i++) {
			var = (Var) vector.get(i);
			result += ((var.getSource()==null)?"null,":(var.getName() + ", " ));
		}
		result = result.substring(0,result.length()-2);
		result +=">";
		return result;
	}
	
	
	/**
	 * Raises a Constant's sample time to the supremum of its successors' times and returns true if
	 * it changed. A successor with a zero time, or with no Var, is replaced by the nearest non-zero
	 * time further downstream.
	 */
	private boolean checkConstantST(Block block){
		boolean changed = false;
		Vars variables = ToLustre.getVarsForSystem((SimulinkSystem)block.getParent());
		Var var = variables.getVarForBlock(block);
		Vector clocks = new Vector();
		for (int i=0; i<block.sizeOfNextBlocks(); i++) {
			Block next = block.getNextBlock(i);
			SampleTime nextST = sampleTimeOfBlock(next);
			Var v = new Var();
			if(nextST != null && !nextST.isZero())
				v.setSampleTime(nextST);
			else {
				v.setSampleTime(searchSTinForwarsBlocks(next));
			}
			clocks.add(v);
		}
		SampleTime supST = supClocks(clocks, var.getSampleTime());
		
		if(var.getSampleTime().updateSampleTime(supST))
			return true;
		return changed;
		
	}

	
	/**
	 * Triggered or enabled subsystems, and everything inside them, are not visited.
	 */
	boolean checkConstants (SimulinkSystem system){
		boolean changed = false;
		
		//find all Constants blocks in the given system and change their sampletime to the supremum of their next blocks' sample times
		for(int i = 0; i < system.sizeOfBlocks(); i++) { //iterate over all blocks
			Block block = system.getBlock(i);
			if (block.getParamValueWithName("BlockType").equals("Constant")) { //found a Constant block
				if (checkConstantST(block))
					changed = true;
			}
		}
		
		//run on all subsys in a depth-first method and infer
		for(int i = 0; i < system.sizeOfSubsystems(); i++) { //iterate over all subsystems
			SimulinkSystem subsys = system.getSubsystem(i);
			if (! subsys.isTriggered() && !subsys.isEnabled()) //if subsystem is not triggered nor enabled then continue to deeper level
				if(checkConstants(subsys))
					changed = true;
		}
		
		return changed;
	}
	
	//run on all blocks and infer
	boolean clockInferenceInSubsys (SimulinkSystem system)  throws ClockInferenceException, Exception {
		// Returns true if any Var in this subtree changed; the constructor repeats the call until
		// it returns false.
		boolean changed = false;
		//run on all blocks of this subsystem and infer
		for(int i = 0; i < system.sizeOfBlocks(); i++) { //iterate over all blocks
			Block block = system.getBlock(i);
			if (infer(block))
				changed = true;
		}
		
		//run on all subsys in a depth-first method and infer
		for(int i = 0; i < system.sizeOfSubsystems(); i++) { //iterate over all subsystems
			SimulinkSystem subsys = system.getSubsystem(i);
			// Triggered Stateflow charts take the same path as any other triggered subsystem.
			if(subsys.isStateflow() && subsys.isTriggered()) { //if subsystem is a triggered stateflow then copy previous sysampleTime
				if(clockInferenceInTriggeredSubsys(subsys))
					changed = true;
			}
			else if (subsys.isTriggered()) { //if subsystem is a triggered then copy previous sysampleTime
				if(clockInferenceInTriggeredSubsys(subsys))
					changed = true;
			}
			else { //if subsystem is not triggered nor enabled then continue on depth-fust manner
				if(clockInferenceInSubsys(subsys))
					changed = true;
			}
		}
		
		return changed;
	}
	
	//This function is called when the subsystem is triggered.
	//It takes the sample time of the previous subsystem, and use it to update the sampletime of all the vars in "system"
	private boolean clockInferenceInTriggeredSubsys(SimulinkSystem system) {
		//find the previous connected subsys and take it's sample time.
		Var prevTrig = null;
		// The parent-level Var whose destination is this subsystem's trigger block supplies the
		// time for the whole subsystem.
		Vars prevVariables = ToLustre.getVarsForSystem((SimulinkSystem)system.getParent());
		boolean found = false;
		for (int i = 0; i<prevVariables.size() && !found; i++) {
			Var var = prevVariables.getVar(i);
			for(int j = 0; j <var.sizeOfDests(); j++) {
				if (var.getDest(j) ==system.getTrigger()) {
					prevTrig = var;
					found = true;
					break;
				}
			}
		}
		// Requires such a Var to exist; otherwise prevTrig is still null here.
		SampleTime st = prevTrig.getSampleTime();
		// The trigger's time is not inferred yet, so nothing changes now and a later pass tries
		// again.
		if(st.equals(new SampleTime()))
			return false;
		boolean changed=false;
		
		//Take the prev system's sampleTime
		//Take the sources which are in the subsystem, and all the prev variables which enters system
		//Update there sample times to this sample time.
		Vars variables = ToLustre.getVarsForSystem(system);
		Vector clocks = new Vector();
		for (int i = 0; i<variables.size(); i++)
			clocks.add(variables.getVar(i));
		// Parent Vars sourced at one of this subsystem's input, output or trigger blocks also take
		// the trigger's time.
		for (int i=0; i<prevVariables.size(); i++) {
			Var var = prevVariables.getVar(i);
			Block b = var.getSource();
			for (int j=0; j<system.sizeOfInputs(); j++) {
				if(system.getInput(j) == b)
					clocks.add(var);
			}
			for(int j=0; j<system.sizeOfOutputs(); j++){
				if(system.getOutput(j)==b)
				clocks.add(var);
			}
			if(system.getTrigger()==b)
				clocks.add(var);
		}
		for (int i=0; i<clocks.size(); i++) {
			Var var = (Var)clocks.get(i);
			if(var.getSampleTime().updateSampleTime(st))
				changed = true;
		}
		return changed;
	}
	

		
	
		
	/**
	 * Monoperiodic mode: every Var gets the base clock "cl" and no inference runs.
	 */
	private void putBasicClocksToAllVars() {
		for (int i = 0; i<ToLustre.allSystems.size() ;i++) {
			SimulinkSystem system = (SimulinkSystem)ToLustre.allSystems.get(i);
			Vars variables = ToLustre.getVarsForSystem(system);
			for (int j=0; j<variables.size(); j++) {
				Var var = variables.getVar(j);
				var.setClock("cl");
			}
		}
	}

	/**
	 * Vars still at period 0 and phase 0 after inference take the sample time of their enclosing
	 * system.
	 */
	private void setTheRestToBasickClock() {
		for (int i = 0; i<ToLustre.allSystems.size() ;i++) {
			SimulinkSystem system = (SimulinkSystem)ToLustre.allSystems.get(i);
			Vars variables = ToLustre.getVarsForSystem(system);
			SampleTime nodesST = variables.sampleTimeOfSystem;	
			for (int j=0; j<variables.size(); j++) {
				Var var = variables.getVar(j);
				SampleTime varST = var.getSampleTime();
				if(varST.getPeriod()==0 && varST.getPhase()==0)
					var.setSampleTime(nodesST);
			}
		}
	}

	
	//Compute the clock name of every Var relative to the global sample time
	private void computeClocksForVar(){
		SampleTime st = ToLustre.globalSampleTime;
		for (int i = 0; i<ToLustre.allSystems.size() ;i++) {
			SimulinkSystem system = (SimulinkSystem)ToLustre.allSystems.get(i);
			Vars variables = ToLustre.getVarsForSystem(system);
			for (int j=0; j<variables.size(); j++) {
				Var var = variables.getVar(j);
				SampleTime varST = var.getSampleTime();
				String clock = "cl";
				// The trigger drives a triggered system, so its Vars always use the base clock.
				if(system.isTriggered()){ //if this is a triggered system then just take the basic clock
					var.setClock(clock);
					continue;
				}
				
				else if (varST.getPhase() == st.getPhase()) {
					if (varST.getPeriod()!= st.getPeriod()) {
						// The ratio is rounded to the nearest integer, so the period must be a
						// multiple of the global period.
						int factor = (int)Math.round(varST.getPeriod()/st.getPeriod());
						clock = clock+"1_"+factor; 
					}
				}
				else {
					int factor = (int)Math.round(varST.getPeriod()/st.getPeriod());
					clock = clock+"1_"+factor; 
					factor = (int)Math.round(varST.getPhase()/st.getPeriod());
					clock = clock+"_"+ factor;
				}
				var.setClock(clock);
				// Only non-base clocks go into the node's clock table.
				if(!clock.equals("cl")) { //add new clock to the clocks table
					variables.addNodeClock(clock);
				}
			}
		}
		
		
	}
	/**
	 * Children are processed first so their sampleTimeOfSystem is ready to fold into this system's
	 * supremum.
	 */
	private void computeSampleTimesForSystem(SimulinkSystem system){
		SampleTime st = new SampleTime();
		for(int i=0; i<system.sizeOfSubsystems(); i++){
			SimulinkSystem subsys = system.getSubsystem(i);
			computeSampleTimesForSystem(subsys);
		}
		Vars variables = ToLustre.getVarsForSystem(system);
		for (int i=0; i<variables.size(); i++) {
			Var var = variables.getVar(i);
			st.updateSampleTime(var.getSampleTime());
		}		
		for(int i=0; i<system.sizeOfSubsystems(); i++){
			SimulinkSystem subsys = system.getSubsystem(i);
			Vars vars = ToLustre.getVarsForSystem(subsys);
			st.updateSampleTime(vars.sampleTimeOfSystem);
		}
		variables.sampleTimeOfSystem = new SampleTime(st);	
	}
	
	/**
	 * Applies the rule for this block kind and returns true if any Var's time changed.
	 * initializeSampleTimes must have set LusSampleTime first.
	 */
	private boolean infer(Block block)  throws ClockInferenceException, Exception{
		//get the corresponding vars that need to be updated
		Vars variables = ToLustre.getVarsForSystem((SimulinkSystem)block.getParent());
		Var var = variables.getVarForBlock(block);
		String blockKind = block.getParamValueWithName("BlockType");
		SampleTime st = new SampleTime(block.getParamValueWithName("LusSampleTime"));
		boolean changed = false;
		
		if (isDTF(blockKind)) {
			// Assumes a Var enters every DTF block.
			Var prevVar = variables.getVarEntering(block);
			
			SampleTime varST = var.getSampleTime();
			SampleTime prevVarST = prevVar.getSampleTime();
			
			// A LusSampleTime equal to the default SampleTime (missing, "0" or "-1" in the model)
			// marks the block as inherited.
			if (st.equals(new SampleTime())) //set true if sampletime is inherited:
				varST.setInherited(true);
			else  //if this is basic block
				varST.setInherited(false);
			
			
			//RULE 6:
			if(varST.isInherited()){ //set var sampletime as the one that comes before
				if (!prevVarST.equals(varST)) {
					var.setSampleTime(prevVarST);
					changed = true;
				}
			}
			
			//RULE 7:
			else { //i.e. this is not an inherited sample time (in Simulink the DTF blocks can only be basic...)
				if (!varST.equals(st)) {
					var.setSampleTime(st);
					changed = true;
				}
			}
			
		}
		else if (blockKind.equals("Mux") || blockKind.equals("BusCreator")) {
			//RULE 5:
			Vector prevClocks  = new Vector();
			Vars.addVarsWithDest(block, prevClocks);
			SampleTime supST = supClocks(prevClocks, st);
			boolean unconsistent = false;
			for (int i=0; i<prevClocks.size(); i++) {//add this rule only for the Mux case, not for the Demux case
			
				Var v = (Var)prevClocks.get(i);
				// Inputs with an unset time do not count. A mismatch only prints a warning and
				// inference continues.
				if (!v.getSampleTime().equals(new SampleTime()) && !v.getSampleTime().equals(supST))
					unconsistent = true;
			}
			if (unconsistent) {
				System.err.println("ClockInferce: There is a potential Clock Infernce problem for the Mux "+
						block.getName()+" block:");
				System.err.println("It's inputs does not have the same Sample Time");			
			}
			if (var.getSampleTime().updateSampleTime(supST)) 
				changed = true;
		}
		
		else if (blockKind.equals("Demux") || blockKind.equals("BusSelector")) {
			//RULE 5:
			Vector prevClocks  = new Vector();
			Vars.addVarsWithDest(block, prevClocks);
			SampleTime supST = supClocks(prevClocks, st);
			// Every output Var of a Demux or BusSelector receives the supremum of its inputs.
			Vector clocks  = new Vector();
			Vars.addVarsFromBlock(block, clocks);
			for (int i = 0; i<clocks.size(); i++) {
				Var v =(Var)clocks.get(i);
				if (v.getSampleTime().updateSampleTime(supST))
					changed = true;
			}
		}
		else { //this is not a DTF or Demux or Mux block
			Vector prevClocks  = new Vector();
			Vars.addVarsWithDest(block, prevClocks);
			SampleTime supST = supClocks(prevClocks, st);
			Vector clocks  = new Vector();
			
			//RULE 3:
			Vars.addVarsFromBlock(block, clocks);
			for (int i = 0; i<clocks.size(); i++) {
				Var v =(Var)clocks.get(i);
				if (v.getSampleTime().updateSampleTime(supST))
					changed = true;
			}
		}

		return changed;
		
	}
	/**
	 * Writes LusSampleTime as "period phase" for every block, subsystems first. Missing, "0" or
	 * "-1" gives "0.0 0.0"; "[0.2 0.1]" gives "0.2 0.1"; "[0.2]" or "0.2" gives "0.2 0.0".
	 * Non-numeric text throws NumberFormatException.
	 */
	private void initializeSampleTimes (SimulinkSystem system) {
		//run on all subsys in a depth-first method and infer
		for(int i = 0; i < system.sizeOfSubsystems(); i++) { //iterate over all subsystems
			SimulinkSystem subsys = system.getSubsystem(i);
			initializeSampleTimes(subsys);
		}
		for (int i=0; i<system.sizeOfBlocks(); i++) {
			Block block = system.getBlock(i);
			String value = block.getParamValueWithName("SampleTime");
			String blockKind = block.getParamValueWithName("BlockType");
			String ST = new String();
			if (value==null){
				ST = "0.0 0.0";
			} 
			else if (value.equals("0")) {
				// A Scope with time 0 is accepted silently; other blocks print a warning.
				if(blockKind.equals("Scope")) { //If this is a Scope block then just ignore this
					ST = "0.0 0.0";
				}
				else {
					System.err.println("found a block with SampleTime = 0  :  "+block.getName());
					ST = "0.0 0.0";
				}
			}
			else if (value.equals("-1")) {
				ST = "0.0 0.0";
			}
			else if (value.charAt(0)=='[') {
				value = value.substring(1, value.length()-1);
				StringTokenizer tokenizer = new StringTokenizer(value);
				String periodStr = tokenizer.nextToken();
				double period = Double.parseDouble(periodStr);
				if (tokenizer.hasMoreTokens()) {
					String phaseStr = tokenizer.nextToken();
					double phase = Double.parseDouble(phaseStr);
					ST = ""+period+" "+phase;
				}
				else 
					ST = ""+period+" 0.0";
			}
			else {
				double period = Double.parseDouble(value);
				ST = ""+period+" 0.0";
			}
			block.addParam("LusSampleTime", ST);
		}
	}
	private boolean isDTF (String blockKind) {
		for (int i=0; i< DTF.length; i++) {
			if(blockKind.equals(DTF[i]))
				return true;
		}
		return false;
	}
	
	
	//returns the SampleTime of a Block, or null if the block has no Var
	private SampleTime sampleTimeOfBlock(Block block) {
		Vars variables = ToLustre.getVarsForSystem((SimulinkSystem)block.getParent());
		Var var = variables.getVarForBlock(block);
		if(var == null)
			return null;
		// we use a SampleTime defensive copy here to be sure that the system is not changed consciously or not
		return new SampleTime(var.getSampleTime());
	}
	
	
	/**
	 * Breadth-first search over successors, at most 100 levels. Returns the first non-zero time at
	 * the nearest level, or a default SampleTime if none is found. The visited list stops cycles.
	 */
	private SampleTime searchSTinForwarsBlocks(Block block) {
		Vector nextLevel = new Vector();
		Vector visited = new Vector();
		visited.add(block);
		nextLevel.add(block);
		int maxIterations = 100;
		while(maxIterations-- > 0) {
			Vector thisLevel = nextLevel;
			nextLevel = new Vector();
			for (int k=0; k<thisLevel.size(); k++) {
				Block b = (Block)thisLevel.get(k);
				for(int j=0; j<b.sizeOfNextBlocks(); j++) {
					Block next = b.getNextBlock(j);
					if (!visited.contains(next)) {
						nextLevel.add(next);
						visited.add(next);
					}
				}
			}
			for (int k=0; k<nextLevel.size(); k++) {
				Block b = (Block)nextLevel.get(k);
				SampleTime st = sampleTimeOfBlock(b);
				if((st != null) && ! st.isZero())
					return st;
			}
		}
		return new SampleTime();
	}
	private SampleTime supClocks (Vector clocks, SampleTime defaultST) {
		// Works on a copy, so defaultST itself is not modified.
		SampleTime supST = new SampleTime(defaultST);
		for (int i=0; i<clocks.size(); i++) {
			Var var = (Var) clocks.get(i);
			supST.updateSampleTime(var.getSampleTime());
		}
		return supST;
	}
	

	public ClockInference(SimulinkSystem system) throws ClockInferenceException, Exception {
		if (ToLustre.monoperiodic) { //if this is a monoperiodic model then create basic clock for everything
			this.putBasicClocksToAllVars();
			return ;
		}
		// Must run before inference, because infer reads the LusSampleTime values written here.
		this.initializeSampleTimes(system);
		
		boolean changed;
		// Constants depend on their successors' times, and those times can change again after a
		// Constant is updated, so both steps repeat until neither changes anything.
		do {
			changed = false;
			//Repeate untill there was no change in any block
			while(clockInferenceInSubsys(system));
			//Now change Constants to the STs of their connected next blocks.
			if(checkConstants(system))
				changed = true;
		}while (changed);
		
		
		// System sample times must exist before setTheRestToBasickClock and before the global time
		// is read.
		this.computeSampleTimesForSystem(system);
		this.setTheRestToBasickClock();
		// Must be set before computeClocksForVar, which divides by this period.
		ToLustre.globalSampleTime = ToLustre.getVarsForSystem(system).sampleTimeOfSystem;

		this.computeClocksForVar();
	}
}
