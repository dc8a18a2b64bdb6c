/*
 * Builds the model of one system level from a DOM node. The constructor sorts child nodes into
 * parameters, plain blocks, nested subsystems and lines, parsing each subsystem recursively with
 * this system as its parent. It then calls assignPorts to classify the port blocks, and walks the
 * lines three times to record next and previous ports and block-to-block links on each block. A
 * name that matches no block at this level is treated as a child subsystem, and that subsystem's
 * trigger, enable or numbered port block is used as the endpoint. toString renders the tree
 * recursively.
 */
package fr.pelmerel.xmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimulinkSystem extends SimulinkNode
{
    public double gcd; //greatest common divisor for periods

    private List blocks;		//the blocks in this system
    private List subsystems;	    //the subsystems of this system
    private List lines;		    //the lines connecting blocks at
                                    //this level.

    private List inputs = new ArrayList();
    /**
     * assignPorts replaces these lists, so the initial ones only matter before it runs.
     */
    private List outputs = new ArrayList();
    private Block trigger, enable;	//these are (possibly null)
                                    //references to the trigger and enable port blocks

    //public constructor
    public SimulinkSystem()
    {
        // The DOM constructor chains here so that these lists exist before parsing adds to them.
        blocks	  = new ArrayList();
        subsystems = new ArrayList();
        lines	  = new ArrayList();
    }

    public SimulinkSystem(Node n)
    {
        this(n,null);
    }

    public SimulinkSystem(Node n, SimulinkNode parent)
    {
        this();

        // A top-level system gets null here through the one-argument constructor, while nested
        // systems receive the enclosing system.
        this.parent = parent;

        NodeList list = n.getChildNodes();

        //parse document for blocks, lines, properties
        for(int i=0;i<list.getLength();i++)
        {
            Node n2 = list.item(i);

            // Node names are compared without regard to case, and children other than property,
            // Block and Line are ignored.
            if(n2.getNodeName().equalsIgnoreCase("property"))
            {
                Param param = new Param(n2);
                addParam(param);
            }
            else if(n2.getNodeName().equalsIgnoreCase("Block"))
                if(isSubsystem(n2))
                {
                    //get the system tag
                    NodeList list2 = n2.getChildNodes();
                    // The second-to-last child of the block node is parsed as the nested system.
                    // The block's own property children are then copied onto the new subsystem, so
                    // a subsystem is listed in subsystems but never in blocks.
                    n2 = list2.item(list2.getLength()-2);

                    //create the new SubSystem
                    SimulinkSystem subsys = new SimulinkSystem(n2,this);

                    //assign all the
                    //subsystem parameters from the current item
                    for(int j=0;j<list2.getLength();j++)
                    {
                        // n2 is reused here, so after this loop it no longer refers to the system
                        // tag.
                        n2 = list2.item(j);
                        if(n2.getNodeName().equalsIgnoreCase("property"))
                        {
                            subsys.addParam(new Param(n2));
                        }
                    }

                    addSubsystem(subsys);
                }
                else
                    addBlock(new Block(n2, this));
            else if(n2.getNodeName().equalsIgnoreCase("Line"))
                addLine(new Line(n2, this));
        }

        //Assign the inputs, output, trigger, and enable
        assignPorts();

        // Find and connect all the next and previous ports of the
        // blocks at this level.

        // First, iterate over all the lines and record every
        // destination port on the source block, when the source is
        // a block of this system (sources in subsystems are skipped)
        for(int i=0;i<sizeOfLines();i++){
            // When the source lies in a subsystem, getBlockWithName returns null and the line is
            // skipped. Destination ports are added as they are, even when they name a subsystem.
            Line currentLine = getLine(i);
            Port sourcePort =currentLine.getSource();
            String blockName =sourcePort.getBlockName();
            Block b = getBlockWithName(blockName);
            if(b != null){
                for(int j=0;j<currentLine.sizeOfDests();j++)
                    b.addNextPort(currentLine.getDest(j));
            }

        }
        //Next, repeat the above procedure, but find all the previous
        //ports
        for(int i=0;i<sizeOfLines();i++){
            // Each destination that matches a block at this level records the line's source port,
            // which may name a subsystem.
            Line currentLine = getLine(i);
            for(int j=0;j<currentLine.sizeOfDests();j++){
                Port p = currentLine.getDest(j);
                Block b = getBlockWithName(p.getBlockName());
                if(b != null){
                    b.addPrevPort(currentLine.getSource());
                }
            }
        }
        //make block to block connections
        for(int i=0;i<sizeOfLines();i++){
            Line currentLine = getLine(i);
            Port sourcePort = currentLine.getSource();
            String sourceName = sourcePort.getBlockName();
            Block sourceBlock = getBlockWithName(sourceName);
            // A subsystem source is resolved by port number. "Trigger" or "Enable" in any case
            // selects that port block. Any other value is parsed as an integer and matched against
            // the outputs' Port parameter, so source "Sub" with port "2" resolves to the Outport
            // in Sub whose Port is "2".
            if(sourceBlock == null){
                SimulinkSystem sourceSystem = getSubsystemWithName(sourceName);
                String portNum = sourcePort.getPortNumber();
                if(portNum.equalsIgnoreCase("Trigger"))
                    sourceBlock = sourceSystem.getTrigger();
                else if(portNum.equalsIgnoreCase("Enable"))
                    sourceBlock = sourceSystem.getEnable();
                else
                    sourceBlock = sourceSystem.getOutputWithPortNumber(portNum);
            }
            for(int j =0;j<currentLine.sizeOfDests();j++){
                Port destPort = currentLine.getDest(j);
                String destName = destPort.getBlockName();
                Block destBlock = getBlockWithName(destName);
                // Destinations in a subsystem resolve the same way through its enable, trigger or
                // numbered inputs.
                if(destBlock == null){
                    SimulinkSystem destSystem = getSubsystemWithName(destName);
                    String portNum = destPort.getPortNumber();
                    if(portNum.equalsIgnoreCase("Enable"))
                        destBlock = destSystem.getEnable();
                    else if (portNum.equalsIgnoreCase("Trigger"))
                        destBlock = destSystem.getTrigger();
                    else
                        destBlock = destSystem.getInputWithPortNumber(portNum);

                }
                // Links are added in both directions so that the graph can be walked forward and
                // backward. If neither lookup resolves an endpoint, the block is null here and the
                // call throws NullPointerException.
                sourceBlock.addNextBlock(destBlock);
                destBlock.addPrevBlock(sourceBlock);

            }
        }
    }

    //trigger accesssor
    public void setTrigger(Block b)
    {
        trigger = b;
    }

    /**
     * True only after assignPorts or setTrigger has stored a block.
     */
    public boolean isTriggered()
    {
        return (trigger!=null);
    }

    public Block getTrigger()
    {
        return trigger;
    }

    //enable accessor
    public void setEnable(Block b)
    {
        enable = b;
    }

    public boolean isEnabled()
    {
        return (enable != null);
    }

    public Block getEnable()
    {
        return enable;
    }

    //inputs accessors
    public void addInput(Block b)
    {
        inputs.add(b);
    }

    public int sizeOfInputs()
    {
        return inputs.size();
    }

    public Block removeInput(int index)
    {
        return (Block)inputs.remove(index);
    }

    public Block getInput(int index)
    {
        return (Block)inputs.get(index);
    }

    public Block getInputWithPortNumber(String num)
    {
        return getInputWithPortNumber(Integer.parseInt(num));
    }

    /**
     * Does a linear scan that parses each input's Port parameter as an integer, and returns the
     * first match or null. Integer.parseInt throws NumberFormatException when a Port value, or the
     * string passed to the other overload, is not numeric.
     */
    public Block getInputWithPortNumber(int num)
    {
        for(int i=0;i<inputs.size();i++)
        {
            Block b = (Block)inputs.get(i);
            String portNum = b.getParamValueWithName("Port");
            if(Integer.parseInt(portNum) == num)
                return b;
        }
        return null;
    }


    //outputs accessors
    public void addOutput(Block b)
    {
        outputs.add(b);
    }

    public int sizeOfOutputs()
    {
        return outputs.size();
    }

    public Block removeOutput(int index)
    {
        return (Block)outputs.remove(index);
    }

    public Block getOutput(int index)
    {
        return (Block)outputs.get(index);
    }

    public Block getOutputWithPortNumber(String num)
    {
        return getOutputWithPortNumber(Integer.parseInt(num));
    }

    /**
     * Uses the same scan and parse rules as getInputWithPortNumber, applied to the outputs.
     */
    public Block getOutputWithPortNumber(int num)
    {
        for(int i=0;i<outputs.size();i++)
        {
            Block b = (Block)outputs.get(i);
            String portNum = b.getParamValueWithName("Port");
            if(Integer.parseInt(portNum) == num)
                return b;
        }
        return null;
    }

    //blocks accessors
    public void addBlock(Block b)
    {
        blocks.add(b);
    }

    public void addBlock(int index, Block b)
    {
        blocks.add(index,b);
    }

    public int sizeOfBlocks()
    {
        return blocks.size();
    }

    public Block getBlock(int index)
    {
        return (Block)blocks.get(index);
    }

    public Block removeBlock(int index)
    {
        return (Block)blocks.remove(index);
    }

    //subsystems accessors
    public void addSubsystem(SimulinkSystem s)
    {
        subsystems.add(s);
    }

    public int sizeOfSubsystems()
    {
        return subsystems.size();
    }

    public SimulinkSystem getSubsystem(int index)
    {
        return (SimulinkSystem)subsystems.get(index);
    }

    //lines accessors
    public void addLine(Line l)
    {
        lines.add(l);
    }

    public int sizeOfLines()
    {
        return lines.size();
    }

    public Line getLine(int index)
    {
        return (Line)lines.get(index);
    }

    //sort the inputs, outputs, trigger and enable
    //all blocks must be populated before this runs
    public void assignPorts()
    {
        // Resetting first means a repeat call rebuilds the classification from the current blocks
        // without duplicates. With several TriggerPort or EnablePort blocks, the last one in block
        // order wins, and port blocks also remain in blocks.
        inputs = new ArrayList();
        outputs = new ArrayList();
        trigger = null;
        enable = null;

        for(int i=0;i<sizeOfBlocks();i++)
        {
            Block b = getBlock(i);
            // BlockType is compared with case sensitivity, and blocks of any other type are left
            // unclassified.
            String blockType = b.getParamValueWithName("BlockType");
            if(blockType.equals("TriggerPort"))
                setTrigger(b);
            else if(blockType.equals("EnablePort"))
                setEnable(b);
            else if(blockType.equals("Inport"))
                addInput(b);
            else if(blockType.equals("Outport"))
                addOutput(b);
        }
    }

    /**
     * Names must match exactly, including case, and only blocks of this level are searched. The
     * first match is returned, or null when none is found.
     */
    public Block getBlockWithName(String bname)
    {
        for(int i=0;i<sizeOfBlocks();i++)
        {
            Block b = getBlock(i);
            String name = b.getName();
            if(name.equals(bname))
                return b;
        }
        return null;
    }

    /**
     * Only direct child subsystems are searched, with the same exact-match rule.
     */
    public SimulinkSystem getSubsystemWithName(String sname)
    {
        for(int i=0;i<sizeOfSubsystems();i++)
        {
            SimulinkSystem subsys = getSubsystem(i);
            String name = subsys.getName();
            if(name.equals(sname))
                return subsys;
        }
        return null;
    }

    /**
     * Get a vector containing the blocks following a given block at
     * the specified output port.
     */
    public Vector blocksFromPort(Block block, int portNumber) {
	// A line is selected when its source names the given block and its port string equals the
	// decimal form of portNumber, so 1 matches "1" but not "01". A destination that is not a block
	// here is resolved through the subsystems of the given block's parent, using the same enable,
	// trigger and inport rule as the constructor.
	Vector blocks = new Vector();

	Port srcPort;

	for( int i = 0; i < sizeOfLines(); i++ ) {
	    Line line = getLine( i );
	    srcPort = line.getSource();

	    if( !srcPort.getBlockName().equals( block.getName() ) ||
		!srcPort.getPortNumber().equals( ""+portNumber ) )
		continue;

	    for( int j = 0; j < line.sizeOfDests(); j++ ) {
		Port destPort = line.getDest( j );

		// Locate the block
		String blockName = destPort.getBlockName();

		// First attempt to treat it as a top level block
		Block b = getBlockWithName( blockName );

		if( b == null ) {
		    // ports in subsystems... find the subsystem and port
		    SimulinkSystem subsys = ((SimulinkSystem)block.getParent()).getSubsystemWithName( blockName );
		    if( destPort.getPortNumber().equalsIgnoreCase( "enable" ) )
			b = subsys.getEnable();
		    else if( destPort.getPortNumber().equalsIgnoreCase( "trigger" ) )
			b = subsys.getTrigger();
		    else
			b = subsys.getInputWithPortNumber( destPort.getPortNumber() );
		}

		// A destination whose port number matches no inport is added as null.
		blocks.add( b );
	    }
        }

	return blocks;
    }

    public String toString()
    {
        return toString(true,true,true,true);
    }

    public String toString(boolean printParams, boolean printBlocks, boolean printLines, boolean printSubsystems)
    {
        String result = new String();

        if( printParams )
            {
                // The base class text comes first, followed by the trigger and enable names and
                // gcd.
                result += super.toString();
                if(isTriggered())
                    result+="Trigger="+getTrigger().getName()+"\n";
                if(isEnabled())
                    result+="Enable="+getEnable().getName()+"\n";

                result+="gcd= "+gcd+"\n";
            }

        if( printBlocks ){
            for(int i=0;i<sizeOfBlocks();i++)
                {
                    result+="--->  Block "+(i+1)+" <---\n";
                    // printParams is passed on, so block parameters are hidden as well when it is
                    // false.
                    result+=getBlock(i).toString(printParams);
                }
        }

        if( printLines && sizeOfLines() > 0 )
            {
                result+="--->  Lines  <---\n";
                for(int i=0;i<sizeOfLines();i++)
                    result+=getLine(i);
            }

        // The flag is tested in the loop condition, so no subsystem is visited when it is false,
        // and each nested call passes the same flags down.
        for(int i=0;printSubsystems && i<sizeOfSubsystems();i++)
            {
                result+="--->  Subsystem "+(i+1)+" <---\n";
                result+=getSubsystem(i).toString( printParams, printBlocks,
                                                  printLines, printSubsystems );
            }

        result+="\n";

        return result;
    }

    //static test for subsystem; used during construction
    protected static boolean isSubsystem(Node n)
    {
        //parse the second child node as a param and check its value
        Node n2 = n.getChildNodes().item(1);
        // Only the child at index 1 is read. The block counts as a subsystem when that value is
        // "SubSystem" in any case.
        Param param = new Param(n2);

        if(param.getValue().equalsIgnoreCase("SubSystem"))
            return true;
        return false;
    }

    public boolean isStateflow() {
	// MaskType may be absent, which is why the null check is needed, and the comparison is
	// case-sensitive.
	String maskType = getParamValueWithName("MaskType");
	if( maskType != null && maskType.equals("Stateflow") )
	    return true;
	return false;
    }
}
