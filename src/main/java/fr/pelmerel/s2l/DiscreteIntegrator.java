/*
 * Builds the text of a Lustre node for a discrete integrator block from its parameters. The
 * constructor reads the method, reset mode, initial condition, limits, optional ports and sample
 * time, then calls makeNode. makeNode assembles the equations and wraps them in a node declaration
 * whose inputs and outputs grow with the reset, initial-condition, saturation and state options.
 * clip produces the limiting and saturation-indicator equations, used both for the initial value
 * and for the state or output. equals and toString work on the configuration fields, leaving out
 * the block and the generated text.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

import java.util.Objects;
import java.util.Vector;

class DiscreteIntegrator {
	Block blk;
	Double ic;		// Initial Condition
	boolean ics;	// Initial Condition from Source (ExtParam)
	boolean icm;	// Initial output Condition Method (true: same value, false: after one cycle)
	Double t;		// Sample Time, or DS's period
	Double gain;
	
	boolean lim;	// Output Limitation permitted
	String sULimit;	// Upper Sat Limit
	String sLLimit;	// Lower Sat Limit
	boolean satu;	// Output satu
	boolean stat;	// Output state
	
	String name;
	String sReset;  // Reset
	String sMethod; // Forward Euler, Backward Euler, Trapezoidal

	String node;

	/**
	 * makeNode reads every field set here, so it has to be the last step.
	 */
	public DiscreteIntegrator(Block b, Vars vars, String node_name) throws Exception {
		blk = b;
		name = Util.eliminateSymbols(node_name);
		sMethod = b.getParamValueWithName("IntegratorMethod");
		// GainValue is always 1 for discrete integrator
		gain = new Double(1.0);
		sReset = b.getParamValueWithName("ExternalReset");

		ics = b.getIntExtParamValueWithName("InitialConditionSource");
		ic = b.getDoubleParamValueWithName("InitialCondition");
		icm = true;

		lim = b.getOnOffParamValueWithName("LimitOutput");
		sULimit = b.getParamValueWithName("UpperSaturationLimit");
		sLLimit = b.getParamValueWithName("LowerSaturationLimit");

		satu = b.getOnOffParamValueWithName("ShowSaturationPort");
		stat = b.getOnOffParamValueWithName("ShowStatePort");
		
		// inherited sample time (-1): take the period of the block's first variable
		t = b.getDoubleParamValueWithName("SampleTime");
		// An inherited sample time takes the period of the first variable tied to this block, so
		// the block must have at least one variable.
		if(t.doubleValue()==-1){
		    Vector dvars = vars.getVarsFromBlock(blk);
		    Var dv = (Var)dvars.get(0);
		    SampleTime st = dv.getSampleTime();
		    t = new Double(st.getPeriod());
		}

		makeNode();
	}

	// Output & State Saturation (input variable, test, upper if, lower if, sat)
	private String clip(String input, String iv, boolean do_sat) throws Exception {
		String base = input + "_clipped";
		String clip = "";
		String out = base+" = ";
		String out1 = out;
		String sat = "sat", sat1 = sat+" = ";

		if (!sULimit.equals("inf")) {
			Double ul = new Double(sULimit);
			String s1 = "if " + iv + " > " + ul + " then " + ul + " else ";
			out1 += s1;
			sat1 += "if " + iv + " > " + ul + " then 1.0 else ";
		}
		if (!sLLimit.equals("-inf")) {
			Double ll = new Double(sLLimit);
			String s1 = "if " + iv + " < " + ll + " then " + ll + " else ";
			out1 += s1;
			sat1 += "if " + iv + " < " + ll + " then -1.0 else ";
		}
		// last term (covers problems with Inf as limit + allows iv != input)
		out1 += iv + ";\n  ";
		sat1 += "0.0;\n  ";
		clip += out1;
		if (satu && do_sat)
			clip += sat1;
		return clip;
	}
	// default test = input variable
	private String clip(String input, boolean do_sat) throws Exception {
		return clip(input, input, do_sat);
	}
	
	private void makeNode() throws Exception, NumberFormatException {
		String var = "var";
		String inputs = "in1:real";
		String outputs = "out1:real";
		String soro = "yn";
		// Any ExternalReset value other than "none" adds a reset input and a do_reset flag.
		boolean er = !sReset.equals("none");
		node = "";
		
		inputs += er?"; reset:real":"";
		inputs += ics?"; init:real":"";
		outputs += satu?"; sat:real":"";
		outputs += stat?"; state:real":"";

		String init = ics ? "init" : ic.toString();
		if (lim) {
			// The initial value is clipped without a sat equation, so only the later clip of the
			// state or output can add one.
			node += clip("init", init, false);
			init = "init_clipped";
			var += " init_clipped:real;";
		}
		
		String reset = er ? ("if do_reset then " + init+" else ") : "" ;

    	var += " xn1, yn: real;";
		if (er) {
			// Edge detection compares the reset input with its previous value: "rising" means it
			// went from at most 0.0 to above 0.0, and "falling" is the reverse.
			String rising = "(pre reset) <= 0.0 and reset > 0.0";
			String falling = "(pre reset) > 0.0 and reset <= 0.0";
			var += " do_reset: bool;";
			node += "do_reset = ";
			if (sReset.equals("rising"))
				node += rising;
			else if (sReset.equals("falling"))
				node += falling;
			else if (sReset.equals("either"))
				node += rising + " or " + falling;
			else if (sReset.equals("level"))
				node += "reset <> 0.0";
			else
				throw new Exception(Util.getFullName(blk)+": unknown ExternalReset value "+sReset);
			node += ";\n  ";
		}
		
		if (sMethod.equals("Forward Euler")){
			node = "-- Forward Euler\n  " + node;
			String xn1 = lim ?  "xn1_clipped" : "xn1";

			// On the first cycle the output is the initial value. After that it is the reset value
			// when do_reset holds, and otherwise the previous state.
			node += "yn = "+init+" -> "+ reset+"(pre "+xn1+");\n  ";
			// Adds gain*T*input to the output, which is the state or its reset value, e.g. T=0.1
			// gives "1.0*0.1*in1".
			node += "xn1 = yn + "+gain+"*"+t+"*in1;\n  ";
			if (lim) {
				node += clip("xn1", true);
				soro = "xn1_clipped";
				var += " xn1_clipped:real;";
			}
			soro = "yn";
		}
		else if (sMethod.equals("Backward Euler")) {
			node = "-- Backward Euler\n  " + node;
			String yn = lim ? "yn_clipped" : "yn";

			// Backward Euler puts the current input's increment directly into the output. The
			// state then copies the output (clipped if limits are on) and restarts from init on
			// reset, since icm is always true here.
			node += "yn = "+init+" -> "+ reset+"((pre xn1) + "+gain+"*"+t+"*in1);\n  ";
			node += "xn1 = "+ (icm ? "("+init+" -> "+ reset+yn+");\n  " : yn + ";\n  ");
			if (lim) {
				node += clip("yn", true);
				soro = "yn_clipped";
				var += " yn_clipped:real;";
			}
			soro = yn;
		}
		else if (sMethod.equals("Trapezoidal")) {
			node = "-- Trapezoidal\n  " + node;
			String yn = lim ? "yn_clipped" : "yn";
			
			// Trapezoidal splits the increment: half of gain*T*in1 enters the output, and the
			// other half is added when forming the next state.
			node += "yn = "+init+" -> "+ reset+"((pre xn1) + "+gain+"*"+t+"/2.0*in1);\n  ";
			node += "xn1 = "+ (icm ? "("+init+" -> "+ reset+yn+")" : yn)+" + "+gain+"*"+t+"/2.0*in1;\n  ";
			if (lim) {
				node += clip("yn", true);
				soro = "yn_clipped";
				var += " yn_clipped:real;";
			}
			soro = yn;
		}
		else {
			throw new Exception(Util.getFullName(blk)+": unknown IntegratorMethod value "+sMethod);
		}
		
		node += "out1 = "+soro+";";

		// The state port shows the previous state value, not the current one.
		if (stat)
    		node += "\n  state = pre xn1;";
    	
    	node = "node "+name+"("+inputs+") returns("+outputs+");\n"+var+"\nlet\n  "+node+"\ntel\n";
	}

	/**
	 * This overloads rather than overrides Object.equals, so anything calling equals(Object) does
	 * not reach it. It matches on the configuration fields but ignores name, block and node text.
	 */
	boolean equals(DiscreteIntegrator di) {
		if (!Objects.equals(di.sMethod, sMethod)) return false;
		if (!Objects.equals(di.sReset, sReset)) return false;
		if (di.lim != lim) return false;
		if (!Objects.equals(di.sULimit, sULimit)) return false;
		if (!Objects.equals(di.sLLimit, sLLimit)) return false;
		if (!Objects.equals(di.ic, ic)) return false;
		if (di.ics != ics) return false;
		if (!Objects.equals(di.gain, gain)) return false;
		if (!Objects.equals(di.t, t)) return false;
		if (di.satu != satu) return false;
		if (di.stat != stat) return false;
		return true;
	}
	
	public String toString() {
		String s;
		s = name + " <method="+sMethod+
				",sReset="+sReset+",lim="+lim+
				",sULimit="+sULimit+",sLLimit="+sLLimit+
				",ic="+ic+",ics="+ics+
				",gain="+gain+",t="+t+">";
		return s;
	}
}
