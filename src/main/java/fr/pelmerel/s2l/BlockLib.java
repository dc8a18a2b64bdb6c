package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

import java.util.Vector;

/**
 * Both lists are static, so every static lookup sees empty lists until a BlockLib has been
 * constructed.
 */
public class BlockLib {

	static Vector allKnownBlocks; //BlockEntrys of all the known blocks

	static Vector notTranslatableBlocks; //BlockEntrys of the known blocks that cannot be translated to Lustre

	public BlockLib() {
		// New vectors replace any earlier ones, so building a second BlockLib does not duplicate
		// entries.
		allKnownBlocks = new Vector();
		notTranslatableBlocks = new Vector();
		fullAllKnownBlocksVector(); //full allKnownBlocks vector
		fullNotTranslatableBlocksVector (); //full notTranslatableBlocks vector
	}

	//returns a number of inports of the given block
	public static int numOfInports(Block block) {

		// An explicit "Ports" value such as "[2 1]" overrides the table: 2 inports here.
		String portsString = block.getParamValueWithName("Ports");
		String [] portsArr = null;
		if (portsString!=null){  //if block has "Ports" parameter
			if (portsString.equals("[]")) return 0; //if no inports
			portsString = portsString.substring(1,portsString.length() -1); //remove brackets
			portsArr = portsString.split(" ");
			// parseInt throws NumberFormatException if the first field is not numeric.
			return Integer.parseInt(portsArr[0]);
		}
		String BlockType = block.getParamValueWithName("BlockType");
		for (int i=0; i<allKnownBlocks.size();i++){ 
			BlockEntry be = (BlockEntry)allKnownBlocks.get(i);
			if (be.name.equals(BlockType)){ //found block in the allKnownBlocks vector
				String [] strArr = be.ports.split(" ");
				// Entries with '#' as the input count (Sum, Logic, Mux, BusCreator) make parseInt
				// throw, so those blocks need a "Ports" parameter.
				return Integer.parseInt(strArr[0]);
			}
		}
		// A block type missing from the table counts as having no inports.
		return 0;
	}


	//returns a number of outports of the given block
	public static int numOfOutports(Block block) {

		String portsString = block.getParamValueWithName("Ports");
		String [] portsArr = null;
		if (portsString!=null){  //if block has "Ports" parameter
			if (portsString.equals("[]")) return 0; //if no ports
			portsString = portsString.substring(1,portsString.length() -1); //remove brackets
			portsArr = portsString.split(" ");
			// A value like "[3]" lists inports only, so the outport count is 0.
			if (portsArr.length>=2) { //if there are outports			
				return Integer.parseInt(portsArr[1]);
			}
			return 0;
		}
		String BlockType = block.getParamValueWithName("BlockType");
		for (int i=0; i<allKnownBlocks.size();i++){ 
			BlockEntry be = (BlockEntry)allKnownBlocks.get(i);
			if (be.name.equals(BlockType)){ //found block in the allKnownBlocks vector
				String [] strArr = be.ports.split(" ");
				// Demux and BusSelector have '#' here and need a "Ports" parameter for the same
				// reason.
				return Integer.parseInt(strArr[1]);
			}
		}
		// A block type missing from the table counts as having no outports.
		return 0;
	}


	//returns true if Block is not translatable
	public static boolean notTranslatable(Block block) {
		// A block without BlockType never matches an entry, so the result is false.
		String blockType = block.getParamValueWithName("BlockType");
		for(int i=0; i<notTranslatableBlocks.size(); i++) {
			BlockEntry be = (BlockEntry)notTranslatableBlocks.get(i);
			if (be.name.equals(blockType)) { //this blockType is not translatable
				return true;
			}
		}
		return false;
	}

	
	//returns true if Block is known
	public static boolean isKnownBlock(Block block) {
		String blockType = block.getParamValueWithName("BlockType");
		for(int i=0; i<allKnownBlocks.size(); i++) {
			String name = ((BlockEntry)allKnownBlocks.get(i)).name;
			if (name.equals(blockType)) { //this blockType is known
				return true;
			}
		}
		return false;
	}


	//full the allKnownBlocks vector
	private void fullAllKnownBlocksVector (){
		// Each entry is "inputs outputs"; '#' means the count must come from the block's own
		// "Ports" value.
		allKnownBlocks.add(new BlockEntry("Inport", "0 1"));
		allKnownBlocks.add(new BlockEntry("Outport", "1 0"));
		allKnownBlocks.add(new BlockEntry("TriggerPort", "0 0"));
		
		allKnownBlocks.add(new BlockEntry("DiscreteFilter", "1 1"));
		allKnownBlocks.add(new BlockEntry("DiscreteTransferFcn", "1 1"));
		allKnownBlocks.add(new BlockEntry("ZeroOrderHold", "1 1"));
		allKnownBlocks.add(new BlockEntry("UnitDelay", "1 1"));

		allKnownBlocks.add(new BlockEntry("Fcn", "1 1"));
		allKnownBlocks.add(new BlockEntry("Sum", "# 1"));
		allKnownBlocks.add(new BlockEntry("Gain", "1 1"));
		allKnownBlocks.add(new BlockEntry("Saturate", "1 1"));
		allKnownBlocks.add(new BlockEntry("RelationalOperator", "2 1"));
		allKnownBlocks.add(new BlockEntry("Logic", "# 1"));
		allKnownBlocks.add(new BlockEntry("Product", "1 1"));
		allKnownBlocks.add(new BlockEntry("Ground", "0 1"));
		allKnownBlocks.add(new BlockEntry("Terminator", "1 0"));
		allKnownBlocks.add(new BlockEntry("CombinatorialLogic", "1 1"));

		allKnownBlocks.add(new BlockEntry("Lookup2D", "2 1"));
		allKnownBlocks.add(new BlockEntry("Constant", "0 1"));
		allKnownBlocks.add(new BlockEntry("DiscretePulseGenerator", "0 1"));
		allKnownBlocks.add(new BlockEntry("Random", "0 1"));
		allKnownBlocks.add(new BlockEntry("DataTypeConversion", "1 1"));
		allKnownBlocks.add(new BlockEntry("Switch", "3 1"));

		allKnownBlocks.add(new BlockEntry("Mux", "# 1"));
		allKnownBlocks.add(new BlockEntry("Demux", "1 #"));
		allKnownBlocks.add(new BlockEntry("BusCreator", "# 1"));
		allKnownBlocks.add(new BlockEntry("BusSelector", "1 #"));
		
		allKnownBlocks.add(new BlockEntry("Display", "1 0"));
	}


	//full the notTranslatableBlocks vector
	private void fullNotTranslatableBlocksVector (){
		// These blocks are not in allKnownBlocks, so isKnownBlock returns false for them.
		notTranslatableBlocks.add(new BlockEntry("Probe", "1 1"));
		notTranslatableBlocks.add(new BlockEntry("Scope", "# 0"));
	}
}
