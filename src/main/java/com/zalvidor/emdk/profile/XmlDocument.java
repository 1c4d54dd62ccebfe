/*
 * Parses a provisioning XML string into a namespace-aware DOM, walks its characteristic elements
 * and their children, and writes the same elements back as text through static builders. The
 * constructor leaves document null when parsing fails. toXml then returns null, and the walkers
 * need a parsed document, so callers check isValid first. Builders and write both go through
 * openTag and escape, so text written from a parsed node and text built from scratch share one
 * attribute form and quoting. That shared form is what lets parmPattern match the text toString
 * produces.
 */
package com.zalvidor.emdk.profile;

import java.io.StringReader;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A parsed provisioning document: a wap-provisioningdoc root holding characteristic (or
 * characteristic-error) elements with their parm, parm-query and parm-error children. The static
 * builders write the same elements as text.
 */
public class XmlDocument {

	public static final String ACTION_UNAVAILABLE = "Action unavailable";
	public static final String ACTION_FAILED = "Action failed";
	public static final String INVALID_PARAM = "Invalid parameter";
	public static final String INVALID_VALUE = "Invalid value";
	public static final String INVALID_NAME = "Invalid name";

	private static final String ROOT = "wap-provisioningdoc";
	private static final String CHARACTERISTIC = "characteristic";
	private static final String CHARACTERISTIC_ERROR = "characteristic-error";

	private Document document;

	public XmlDocument(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// getLocalName is only filled in by a namespace-aware parser
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception ex) {
			// Any failure is folded into a null document instead of propagating, including empty,
			// malformed or null input, since the StringReader and the parse both sit inside the
			// try.
			document = null;
		}
	}

	public boolean isValid() {
		return document != null;
	}

	public static String getDocumentStart() {
		return "<" + ROOT + ">";
	}

	public static String getDocumentEnd() {
		return "</" + ROOT + ">";
	}

	public static String openCharacteristic(String type) {
		return openTag(CHARACTERISTIC, "type", type) + ">";
	}

	public static String closeCharacteristic() {
		return "</" + CHARACTERISTIC + ">";
	}

	/** The version attribute is left out when version is null. */
	public static String openCharacteristicExt(String type, String version, String desc) {
		return openTag(CHARACTERISTIC_ERROR, "type", type, "version", version, "desc", desc) + ">";
	}

	public static String closeCharacteristicExt() {
		return "</" + CHARACTERISTIC_ERROR + ">";
	}

	public static String buildParm(String name, String value) {
		return openTag("parm", "name", name, "value", value) + "/>";
	}

	public static String buildParmExt(String name, String value, String desc) {
		return openTag("parm-error", "name", name, "value", value, "desc", desc) + "/>";
	}

	/** Matches the parm-query element named name exactly as toString() writes it. */
	public static String parmPattern(String name) {
		// Pattern.quote makes the whole tag a literal, so its quotes and slash match as written; a
		// name of A&B yields the literal <parm-query name="A&amp;B"/>, just as write would emit
		// it.
		return Pattern.quote(openTag("parm-query", "name", name) + "/>");
	}

	/** Writes "<tag" and each name="value" pair whose value is not null, escaped. */
	static String openTag(String tag, String... namesAndValues) {
		StringBuilder buf = new StringBuilder("<").append(tag);
		// The array must hold name, value pairs with an even length, or namesAndValues[i + 1]
		// throws ArrayIndexOutOfBoundsException. A null value drops both halves of its pair:
		// ("type", "X", "version", null) gives <tag type="X".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				buf.append(' ').append(namesAndValues[i]).append("=\"")
						.append(escape(namesAndValues[i + 1])).append('"');
			}
		}
		return buf.toString();
	}

	private static String escape(String text) {
		// & is replaced first so the ampersands brought in by the later entities are not escaped a
		// second time; single quotes stay as they are, which values in double-quoted attributes
		// allow.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/** Writes a node and its children as compact text, leaving out white space between elements. */
	static void write(Node node, StringBuilder buf) {
		// Text that is only white space, such as indentation between elements, is dropped; other
		// text is kept whole, surrounding spaces included, and CDATA is written as escaped plain
		// text rather than as a CDATA section.
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			if (!node.getNodeValue().trim().isEmpty()) {
				buf.append(escape(node.getNodeValue()));
			}
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap attributes = node.getAttributes();
			// Attributes are flattened into name, value pairs for openTag, in the order
			// NamedNodeMap gives them, which the DOM does not promise to match the source order.
			String[] namesAndValues = new String[attributes.getLength() * 2];
			for (int i = 0; i < attributes.getLength(); i++) {
				namesAndValues[2 * i] = attributes.item(i).getNodeName();
				namesAndValues[2 * i + 1] = attributes.item(i).getNodeValue();
			}
			buf.append(openTag(node.getNodeName(), namesAndValues));
			// length records where '>' sits. If no child wrote anything, the buffer is exactly one
			// character longer, and that '>' becomes "/>". So <parm name="a"></parm> comes out as
			// <parm name="a"/>.
			int length = buf.length();
			buf.append('>');
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				write(child, buf);
			}
			if (buf.length() == length + 1) {
				buf.replace(length, length + 1, "/>");
			} else {
				buf.append("</").append(node.getNodeName()).append('>');
			}
		}
	}

	public String toXml(boolean declaration) {
		if (document == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		if (declaration) {
			buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		}
		write(document.getDocumentElement(), buf);
		return buf.toString();
	}

	@Override
	public String toString() {
		return toXml(false);
	}

	/** The first characteristic under parent, or under the root when parent is null. */
	public Node getFirstCharacteristic(Node parent) {
		// With a null parent the search starts at the root element's first child. That child is
		// returned when it is itself a characteristic; otherwise the sibling scan begins after it.
		// An empty parent yields null, because getNextCharacteristic treats null as the end.
		Node first = (parent == null) ? document.getDocumentElement().getFirstChild() : parent.getFirstChild();
		return isCharacteristic(first) ? first : getNextCharacteristic(first);
	}

	public Node getNextCharacteristic(Node node) {
		Node next = (node == null) ? null : node.getNextSibling();
		while (next != null && !isCharacteristic(next)) {
			next = next.getNextSibling();
		}
		return next;
	}

	/**
	 * Matching on the local name relies on the namespace-aware parser and accepts both
	 * characteristic and characteristic-error; isElement also screens out null and text nodes.
	 */
	private boolean isCharacteristic(Node node) {
		return isElement(node) && (CHARACTERISTIC.equals(node.getLocalName())
				|| CHARACTERISTIC_ERROR.equals(node.getLocalName()));
	}

	public String getCharacteristicName(Node node) {
		return ((Element) node).getAttribute("type");
	}

	public Node getFirstChild(Node node) {
		return node.getFirstChild();
	}

	public Node getNextChild(Node node) {
		return node.getNextSibling();
	}

	public boolean isElement(Node node) {
		return node != null && node.getNodeType() == Node.ELEMENT_NODE;
	}

	public String getParmName(Node node) {
		return ((Element) node).getAttribute("name");
	}

	public String getParmValue(Node node) {
		return ((Element) node).getAttribute("value");
	}
}
