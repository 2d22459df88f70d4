// Stand-in for the application server's nc.pub.iufo.xml.XMLHandler: small helpers on the JDK
// DOM to parse an XML text and read elements below a node.
package nc.pub.iufo.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLHandler {

	private XMLHandler() {
	}

	public static Document loadXMLString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	/** The first element with that name at or below the node (depth first), or null. */
	public static Node getSubNode(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		if (parent.getNodeType() == Node.ELEMENT_NODE && name.equals(parent.getNodeName())) {
			return parent;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node found = getSubNode(children.item(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The child elements of the node with that name. */
	public static List<Node> getNextLevelNodes(Node parent, String name) {
		List<Node> result = new ArrayList<Node>();
		if (parent == null) {
			return result;
		}
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				result.add(child);
			}
		}
		return result;
	}

	/** The trimmed text of the node's first child element with that name, or null. */
	public static String getTagValue(Node node, String name) {
		List<Node> tags = getNextLevelNodes(node, name);
		if (tags.isEmpty()) {
			return null;
		}
		return ((Element) tags.get(0)).getTextContent().trim();
	}
}
