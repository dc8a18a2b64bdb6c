/*
 * Holds one XML property as a name and a value; by DOM rules, a missing attribute reads as an
 * empty string. setValue lets SimulinkNode.setParam overwrite the value in place.
 */
package fr.pelmerel.xmlParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A name and value pair: a property element of the XML.
 */
public class Param
{
    private String name;
    private String value;

    public Param(Node n)
    {
        this(((Element)n).getAttribute("name"), ((Element)n).getAttribute("value"));
    }

    public Param(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
