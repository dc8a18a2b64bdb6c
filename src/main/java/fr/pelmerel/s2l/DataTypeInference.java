/*
 * Infers a Lustre type for every variable of every system by repeating passes until one changes
 * nothing. Each pass walks ToLustre.allSystems and ToLustre.allVars together by index. It asks
 * infer only for variables still typed "not_yet". A null or "not_yet" answer leaves the variable
 * for a later pass, so a variable can wait on one that is typed later in the same pass or in a
 * later system. After the last pass, any variable still untyped raises a DataTypeException that
 * names its source block.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;
import fr.pelmerel.xmlParser.SimulinkSystem;

/**
 * Sets the type of every Var of ToLustre.allVars: bool, int, real or a record type_<initials>,
 * repeating until nothing changes.
 */
class DataTypeInference {

	/** Blocks whose output has the type of their first input. */
	private static final String[] FIRST_INPUT = {"UnitDelay", "ZeroOrderHold", "Saturate", "Gain", "Sum", "Product", "Switch"};

	DataTypeInference() throws DataTypeException {
		boolean changed = true;
		// The loop ends because every pass that sets changed moves at least one variable out of
		// "not_yet", and a typed variable is never looked at again.
		while (changed) {
			changed = false;
			for (int i = 0; i < ToLustre.allSystems.size(); i++) {
				// The two vectors line up index by index because ToLustre.addSystem adds a system
				// and its Vars together.
				SimulinkSystem system = (SimulinkSystem)ToLustre.allSystems.get(i);
				Vars vars = (Vars)ToLustre.allVars.get(i);
				for (int j = 0; j < vars.size(); j++) {
					Var var = vars.getVar(j);
					if (!var.getType().equals("not_yet")) continue;
					String type = infer(system, vars, var);
					if (type != null && !type.equals("not_yet")) {
						var.setType(type);
						changed = true;
					}
				}
			}
		}
		// For example, a Gain with no line into port 1 gets null from typeOf on every pass, so it
		// is still untyped here and this check throws.
		for (int i = 0; i < ToLustre.allVars.size(); i++) {
			Vars vars = (Vars)ToLustre.allVars.get(i);
			for (int j = 0; j < vars.size(); j++)
				if (vars.getVar(j).getType().equals("not_yet"))
					throw new DataTypeException(vars.getVar(j).getSource(), "no type found for " + vars.getVar(j).getName());
		}
	}

	/** The type of var, or null while what it depends on is untyped. */
	private String infer(SimulinkSystem system, Vars vars, Var var) throws DataTypeException {
		Block src = var.getSource();
		String blockType = src.getParamValueWithName("BlockType");
		SimulinkSystem parent = (SimulinkSystem)system.getParent();

		// An inport of the root takes the declared type of its block, or real when none maps. A
		// nested inport copies the type of the var that getVarEntering finds for this block in the
		// parent system.
		if (var.isInport()) {
			if (parent == null) {
				// "uint8" gives int, while "fixdt(1,16)" gives null and so real.
				String t = lustreType(dataType(src, new String[] {"DataType", "OutDataTypeStr"}));
				return t == null ? "real" : t;
			}
			return typeOf(ToLustre.getVarsForSystem(parent).getVarEntering(src));
		}
		if (var.isOutport()) {
			// A Stateflow chart is looked up by the system's full name joined with "/". The
			// output's type is that of the chart data with the same name.
			if (system.isStateflow())
				return ToLustre.getSimulinkModel().getStateflow().getChartWithName(Util.getFullName(system, "/"))
					.getDataWithName(var.getName()).getLustreType();
			return typeOf(vars.getVarEntering(src));
		}
		// the parent's copy <sub>_<port> of a port of a subsystem
		if (src.getParent() != system) {
			// In a non-Stateflow subsystem a trigger port is always bool. Any other port copies
			// the type of the subsystem's own var for the block.
			SimulinkSystem subsys = (SimulinkSystem)src.getParent();
			if (blockType.equals("TriggerPort") && !subsys.isStateflow())
				return "bool";
			return typeOf(ToLustre.getVarsForSystem(subsys).getVarForBlock(src));
		}
		// the <block>_in<j> inputs of an external function
		String inPrefix = src.getName() + "_in";
		// A var named <block>_in<j> takes the type of the var wired into port j, so "Ext_in2"
		// parses 2 and reads port 2.
		if (((!BlockLib.isKnownBlock(src) && BlockLib.numOfInports(src) > 1) || blockType.equals("Lookup2D"))
				&& var.getSimName().startsWith(inPrefix))
			return typeOf(vars.getVarIntoPort(src, Integer.parseInt(var.getSimName().substring(inPrefix.length()))));

		// A missing LustreType param returns null and leaves the var untyped.
		if (blockType.equals("Constant"))
			return src.getParamValueWithName("LustreType");
		if (blockType.equals("RelationalOperator") || blockType.equals("Logic"))
			return "bool";
		if (blockType.equals("DataTypeConversion")) {
			// Unlike the other cases, a type that cannot be mapped throws at once instead of
			// waiting for another pass.
			String dt = dataType(src, new String[] {"OutDataTypeStr", "OutDataTypeMode", "DataType"});
			String t = lustreType(dt);
			if (t == null)
				throw new DataTypeException(src, "data type " + dt + " cannot be mapped to a Lustre type");
			return t;
		}
		if (blockType.equals("Mux") || blockType.equals("BusCreator")) {
			// Fields follow input port order. An untyped input returns null before addRecord, so
			// no partial record is registered.
			Record r = new Record();
			for (int j = 1; j <= BlockLib.numOfInports(src); j++) {
				String t = typeOf(vars.getVarIntoPort(src, j));
				if (t == null) return null;
				r.addType(t);
			}
			Vars.addRecord(r);
			return r.getTypeName();
		}
		if (blockType.equals("Demux") || blockType.equals("BusSelector")) {
			String in = typeOf(vars.getVarEntering(src));
			// A scalar input passes through unchanged. For a record, the var's position among the
			// block's vars picks the field in the registered record with that name.
			if (in == null || !in.startsWith("type_")) return in;
			int field = vars.getVarsFromBlock(src).indexOf(var);
			for (int j = 0; j < Vars.recordTypes.size(); j++) {
				Record r = (Record)Vars.recordTypes.get(j);
				if (r.getTypeName().equals(in)) return r.getType(field);
			}
			return null;
		}
		if (blockType.equals("CombinatorialLogic")) {
			Record r = new Record();
			// OutputLength fields, all real when SimType is double, otherwise all bool.
			String t = src.getParamValueWithName("SimType").equals("double") ? "real" : "bool";
			for (int j = 0; j < Integer.parseInt(src.getParamValueWithName("OutputLength")); j++)
				r.addType(t);
			Vars.addRecord(r);
			return r.getTypeName();
		}
		// The output takes the type of input port 1, so a Sum whose first input is real gives
		// real.
		for (int j = 0; j < FIRST_INPUT.length; j++)
			if (blockType.equals(FIRST_INPUT[j]))
				return typeOf(vars.getVarIntoPort(src, 1));
		// pulse generators, transfer functions, integrators and external functions
		return "real";
	}

	private static String typeOf(Var var) {
		return var == null ? null : var.getType();
	}

	/** The first of the named params that the block has. */
	private static String dataType(Block block, String[] names) {
		// The names are tried in array order, so an earlier name wins when several are present.
		for (int i = 0; i < names.length; i++)
			if (block.getParamValueWithName(names[i]) != null)
				return block.getParamValueWithName(names[i]);
		return null;
	}

	/** boolean gives bool, an int or uint type int, double or single real, others null. */
	static String lustreType(String dataType) {
		if (dataType == null) return null;
		if (dataType.equals("boolean")) return "bool";
		if (dataType.startsWith("int") || dataType.startsWith("uint")) return "int";
		if (dataType.equals("double") || dataType.equals("single")) return "real";
		return null;
	}
}
