/*
 * Generates the Lustre node text for a discrete pulse generator, either as a real signal scaled by
 * an amplitude or as a boolean clock. Both builders chain one delay variable per period step into
 * a ring that rotates its initial values. They then optionally add a chain of delays for the phase
 * and take the output from the end of that chain.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

class DiscretePulseGenerator {

	int period;
	int width;
	int phase;
	double amplitude;


	private String name;
	public String getName() { return name; }

	String node;


	public DiscretePulseGenerator(Block b, String node_name) {
		String tmp;
		
		tmp = b.getParamValueWithName("Period");
		period = Integer.parseInt(tmp);
		tmp = b.getParamValueWithName("PulseWidth");
		width = Integer.parseInt(tmp);
		tmp = b.getParamValueWithName("PhaseDelay");
		phase = Integer.parseInt(tmp);
		tmp = b.getParamValueWithName("Amplitude");
		amplitude = Double.parseDouble(tmp);

		name = node_name;
		node = new String();
		makeNode();
	}

	public DiscretePulseGenerator(int p, int w, int ph, double a, String node_name) {
		period = p; width = w; phase = ph; amplitude = a;
		name = node_name;
		node = new String();
		makeNode();
	}

	private void makeNode() {
		node += "node "+name+"(in: bool) returns (out: real);\n";
		node += "var ";
		for(int i=1; i<=period; i++){
			node += "dpg"+i+", ";
		}
		for(int i=1; i<=phase; i++){
			node += "pha"+i+", ";
		}
		// cut last ", "
		node = node.substring(0, node.length()-2);
		node += " :real ;\n";
		node += "let\n\t";
		for(int i=1; i<=period; i++) {
			String out = "dpg"+i;
			String in = "dpg"+(i+1);
			String factor = "0.0";
			
			if(i == period) in = "dpg1";
			// The ring has period registers: the first width start at the amplitude and the rest
			// at 0.0, and each takes the previous value of the next one, so dpg1 repeats the
			// initial pattern. Example: period 3, width 1, amplitude 2.0 makes dpg1 output 2.0,
			// 0.0, 0.0, 2.0 and so on.
			if(i <= width) factor = amplitude+"";

			node += out + " = "+factor+" -> pre "+in+" ;\n\t";
		}
		// Each pha register delays the one before it by one step and starts at 0.0, so out lags
		// dpg1 by phase steps.
		for(int i=1; i<=phase; i++) {
			String out = "pha"+i;
			String in = "pha"+(i-1);

			if(i==1) in = "dpg1";

			node += out + " = 0.0 -> pre "+in+" ;\n\t";
		}
		if(phase >= 1) {
			node += "out = pha"+phase+" ;\n";
		}
		else{ // null phase delay
			node += "out = dpg1; \n";
		}
		node += "tel\n";
	}
	
	// Clock version with arbitrary period, width & phase
	public DiscretePulseGenerator(int p, int w, int ph, String node_name) {
		period = p; width = w; phase = ph;
		name = node_name;
		node = new String();
		makeClockNode();
	}

	// Clock version of previous method (else out & dpg become reals)
	private void makeClockNode() {
		
		// With polluxCodeGen set, the node takes a bool input and the high slots of the ring start
		// from it. Otherwise the node has no input and those slots start at true.
		String polluxStr1 = ToLustre.polluxCodeGen ? "in:bool" : "";
		String polluxStr2 = ToLustre.polluxCodeGen ? "in" : "true";

		node += "node "+name+"("+polluxStr1+") returns (out: bool);\n";
		node += "var ";
		for(int i=1; i<=period; i++){
			node += "cl"+i+", ";
		}
		for(int i=1; i<=phase; i++){
			node += "pha"+i+", ";
		}
		// cut last ", "
		node = node.substring(0, node.length()-2);
		node += " :bool ;\n";
		node += "let\n\t";
		
		for(int i=1; i<=period; i++) {
			String out = "cl"+i;
			String in = "cl"+(i+1);
			String factor = "false";
			
			if(i == period) in = "cl1";
			if(i <= width) factor = polluxStr2;

			node += out + " = "+factor+" -> pre "+in+" ;\n\t";
		}
		for(int i=1; i<=phase; i++) {
			String out = "pha"+i;
			String in = "pha"+(i-1);

			if(i==1) in = "cl1";

			node += out + " = false -> pre "+in+" ;\n\t";
		}
		if(phase >= 1) {
			node += "out = pha"+phase+" ;\n";
		}
		else{ // null phase delay
			node += "out = cl1 ;\n";
		}
		node += "tel\n";
	}
	
	/**
	 * Amplitude is not compared, so two real-valued generators that differ only in amplitude count
	 * as equal.
	 */
	boolean equals(DiscretePulseGenerator d){
		if( !(d.period == period && d.width == width && d.phase == phase )) return false;
		return true;
	}
	public String toString(){
		return name + " " + "(period, phase, width) = (" + period + ", " + phase + ", " + width + ")" ;
	}
}
