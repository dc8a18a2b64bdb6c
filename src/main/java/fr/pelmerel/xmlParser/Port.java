package fr.pelmerel.xmlParser;

/**
 * One end of a line: a block name and its port number ("1", "trigger", "enable").
 */
public class Port
{
    private String blockName;
    private String portNumber;

    public Port(String blockName, String portNumber)
    {
        this.blockName = blockName;
        this.portNumber = portNumber;
    }

    public String getBlockName()
    {
        return blockName;
    }

    public String getPortNumber()
    {
        return portNumber;
    }

    public String toString()
    {
        return blockName+":"+portNumber;
    }
}
