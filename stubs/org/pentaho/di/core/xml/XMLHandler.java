// Stand-in for Kettle 3.x.
package org.pentaho.di.core.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pentaho.di.core.exception.KettleXMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLHandler
{
    public static String addTagValue(String tag, String val)
    {
        if(val == null)
            return "<" + tag + "/>\n";
        return "<" + tag + ">" + val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">\n";
    }

    // null when missing or empty
    public static String getTagValue(Node n, String tag)
    {
        Node sub = getSubNode(n, tag);
        return sub == null || sub.getFirstChild() == null ? null : sub.getTextContent();
    }

    public static Node getSubNode(Node n, String tag)
    {
        return getSubNodeByNr(n, tag, 0);
    }

    public static Node getSubNodeByNr(Node n, String tag, int nr)
    {
        NodeList children = n.getChildNodes();
        for(int i = 0; i < children.getLength(); i++)
        {
            if(children.item(i).getNodeName().equals(tag) && nr-- == 0)
                return children.item(i);
        }
        return null;
    }

    public static int countNodes(Node n, String tag)
    {
        int nr = 0;
        while(getSubNodeByNr(n, tag, nr) != null)
            nr++;
        return nr;
    }

    public static Document loadXMLString(String string) throws KettleXMLException
    {
        return loadXML(new InputSource(new StringReader(string)));
    }

    /**
     * The name is passed to the parser as a system ID; Kettle's loadXMLFile opens the file through
     * its VFS layer.
     */
    public static Document loadXMLFile(String filename) throws KettleXMLException
    {
        return loadXML(new InputSource(filename));
    }

    private static Document loadXML(InputSource source) throws KettleXMLException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        }
        catch(Exception e)
        {
            throw new KettleXMLException("Unable to read XML: " + e.getMessage(), e);
        }
    }
}
