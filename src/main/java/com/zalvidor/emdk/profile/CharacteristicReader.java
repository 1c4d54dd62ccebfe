package com.zalvidor.emdk.profile;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one characteristic of a document and writes it back as text, its children unchanged
 * unless a build method names one of them.
 */
public class CharacteristicReader {

	private final XmlDocument document;
	private final Element element;
	private String version;

	public CharacteristicReader(CharacteristicUtils utils, Node element) {
		this.document = utils.document;
		this.element = (Element) element;
		this.version = this.element.hasAttribute("version") ? this.element.getAttribute("version") : null;
	}

	/** The characteristic's version, or null when it has none. */
	public String getVersion() {
		return version;
	}

	/** Sets the version that the next build writes. */
	public String setVersion(String version) {
		this.version = version;
		return version;
	}

	/** The names of the characteristic's parm-query children. */
	public String[] getQueryNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (Node child = document.getFirstChild(element); child != null; child = document.getNextChild(child)) {
			if (document.isElement(child) && "parm-query".equals(child.getLocalName())) {
				names.add(document.getParmName(child));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Writes the characteristic as a characteristic-error with desc when type names it, ignoring
	 * case, and as it is otherwise.
	 */
	public String buildCharacteristic(String type, String desc) {
		boolean named = type != null && type.equalsIgnoreCase(document.getCharacteristicName(element));
		return build(named ? desc : null, null, null, null, false);
	}

	/** Writes the characteristic with its child named name as a parm-error. */
	public String buildCharacteristic(String name, String value, String desc) {
		return build(null, name, value, desc, false);
	}

	/** Writes the characteristic with the parm named name set to value, adding it when missing. */
	public String renderCharacteristic(String name, String value) {
		return build(null, name, value, null, true);
	}

	private String build(String errorDesc, String name, String value, String desc, boolean setValue) {
		StringBuilder buf = new StringBuilder();
		String type = document.getCharacteristicName(element);
		if (errorDesc == null && element.hasAttribute("desc")) {
			errorDesc = element.getAttribute("desc");
		}
		if (errorDesc != null) {
			buf.append(XmlDocument.openCharacteristicExt(type, version, errorDesc));
		} else {
			buf.append(XmlDocument.openTag("characteristic", "type", type, "version", version)).append('>');
		}
		boolean found = false;
		for (Node child = document.getFirstChild(element); child != null; child = document.getNextChild(child)) {
			if (name != null && document.isElement(child) && name.equalsIgnoreCase(document.getParmName(child))) {
				found = true;
				buf.append(setValue ? XmlDocument.buildParm(document.getParmName(child), value)
						: XmlDocument.buildParmExt(document.getParmName(child), value, desc));
			} else {
				XmlDocument.write(child, buf);
			}
		}
		if (setValue && !found) {
			buf.append(XmlDocument.buildParm(name, value));
		}
		buf.append(errorDesc != null ? XmlDocument.closeCharacteristicExt() : XmlDocument.closeCharacteristic());
		return buf.toString();
	}
}
