package fr.pelmerel.xmlParser;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A model read from the XML that MdlParser writes: the root system and the Stateflow charts,
 * each built once.
 */
public class Model
{
    private SimulinkSystem system;
    private StateflowSystem stateflow;

    public Model(File xml)
    {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        } catch(Exception e) {
            throw new RuntimeException("cannot read "+xml+": "+e.getMessage(), e);
        }
        NodeList list = doc.getElementsByTagName("Model").item(0).getChildNodes();
        for(int i=0;i<list.getLength() && system==null;i++)
            if(list.item(i).getNodeName().equals("System"))
                system = new SimulinkSystem(list.item(i));
        Node sf = doc.getElementsByTagName("Stateflow").item(0);
        if(sf != null)
            stateflow = new StateflowSystem(sf);
    }

    //the root system: the System element under Model
    public SimulinkSystem getSystem()
    {
        return system;
    }

    //the Stateflow charts, null when the model has none
    public StateflowSystem getStateflow()
    {
        return stateflow;
    }
}
