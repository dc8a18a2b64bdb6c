package fr.pelmerel.xmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * A block of a system with the connections that SimulinkSystem records: the ports and blocks
 * before and after it.
 */
public class Block extends SimulinkNode
{
    private List nextPorts = new ArrayList();
    private List prevPorts = new ArrayList();
    private List nextBlocks = new ArrayList();
    private List prevBlocks = new ArrayList();

    public Block(Node n, SimulinkSystem parent)
    {
        this.parent = parent;
        addParams(n);
    }

    public void addNextPort(Port p)
    {
        nextPorts.add(p);
    }

    public void addPrevPort(Port p)
    {
        prevPorts.add(p);
    }

    public void addNextBlock(Block b)
    {
        nextBlocks.add(b);
    }

    public void addPrevBlock(Block b)
    {
        prevBlocks.add(b);
    }

    public int sizeOfNextBlocks()
    {
        return nextBlocks.size();
    }

    public Block getNextBlock(int index)
    {
        return (Block)nextBlocks.get(index);
    }

    public int sizeOfPrevBlocks()
    {
        return prevBlocks.size();
    }

    //the first previous block, null when none
    public Block getPrevBlock()
    {
        return prevBlocks.isEmpty() ? null : getPrevBlock(0);
    }

    public Block getPrevBlock(int index)
    {
        return (Block)prevBlocks.get(index);
    }

    //the source port of the index-th line into this block
    public Port getPrevPort(int index)
    {
        return (Port)prevPorts.get(index);
    }

    //the source port of the line into the input port, null when none
    public Port getPrevPortInPort(int port)
    {
        SimulinkSystem system = (SimulinkSystem)parent;
        for(int i=0;i<system.sizeOfLines();i++)
        {
            Line line = system.getLine(i);
            for(int j=0;j<line.sizeOfDests();j++)
            {
                Port dest = line.getDest(j);
                if(dest.getBlockName().equals(getName()) && dest.getPortNumber().equals(""+port))
                    return line.getSource();
            }
        }
        return null;
    }

    //the block wired to the input port, null when none
    public Block getPrevBlockInPort(int port)
    {
        SimulinkSystem system = (SimulinkSystem)parent;
        Port src = getPrevPortInPort(port);
        if(src == null)
            return null;
        Block b = system.getBlockWithName(src.getBlockName());
        if(b == null)
            b = system.getSubsystemWithName(src.getBlockName()).getOutputWithPortNumber(src.getPortNumber());
        return b;
    }

    //the blocks fed by the output port
    public Vector getNextBlocksFromPort(int port)
    {
        return ((SimulinkSystem)parent).blocksFromPort(this, port);
    }

    public Double getDoubleParamValueWithName(String name)
    {
        String value = getParamValueWithName(name);
        return value == null ? null : Double.valueOf(value);
    }

    public boolean getOnOffParamValueWithName(String name)
    {
        return "on".equals(getParamValueWithName(name));
    }

    public boolean getIntExtParamValueWithName(String name)
    {
        return "external".equals(getParamValueWithName(name));
    }

    public String toString(boolean printParams)
    {
        return printParams ? toString() : "Name="+getName()+"\n";
    }
}
