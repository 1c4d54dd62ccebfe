package com.zalvidor.emdk.profile;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.w3c.dom.Node;

public class CharacteristicUtils {

	XmlDocument document;

	public CharacteristicUtils(XmlDocument doc) {
		document = doc;
	}

	/**
	 * Rebuilds the whole document. Every characteristic whose name matches case-insensitively is
	 * rendered with parm/value, not just the first. The others are rebuilt unchanged via
	 * buildCharacteristic(null, null), and the result is reparsed.
	 */
	public XmlDocument replaceElementValue(String name, String parm,
			String value) {
		XmlDocument rc = null;
		try {
			if (document != null) {
				StringBuilder buf = new StringBuilder();
				buf.append(XmlDocument.getDocumentStart());
				// Now start scanning the document
				Node element = document.getFirstCharacteristic(null);
				while (element != null) {
					// Build an object to retrieve information from the CHARACTERISTIC
					CharacteristicReader charReader = new CharacteristicReader(
							this, element);
					// Get the characteristic name
					String elementName = document.getCharacteristicName(element);
					if (elementName.equalsIgnoreCase(name)) {
						buf.append(charReader.renderCharacteristic(parm, value));
					} else {
						buf.append(charReader.buildCharacteristic(null, null));
					}
					// Get the next element
					element = document.getNextCharacteristic(element);
				}
				buf.append(XmlDocument.getDocumentEnd());
				rc = new XmlDocument(buf.toString());
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public String renderWithValue(XmlDocument doc, String type, String desc) {
		String rc = null;
		try {
			String returnStr = XmlDocument.getDocumentStart();
			// Now start building the document
			Node element = doc.getFirstCharacteristic(null);
			while (element != null) {
				// Build the object and render (potentially) the element
				CharacteristicReader charReader = new CharacteristicReader(this, element);
				returnStr += charReader.buildCharacteristic(type, desc);
				element = doc.getNextCharacteristic(element);
			}
			returnStr += XmlDocument.getDocumentEnd();
			rc = returnStr;
		} catch (Exception ex) {
		}
		return rc;
	}

	public String renderWithElement(XmlDocument doc, String name,
			String parmname, String parmvalue, String desc) {
		String rc = null;
		try {
            String returnStr;

            returnStr = XmlDocument.getDocumentStart();
            // Now start building the document
            Node element = doc.getFirstCharacteristic(null);
            while (element != null) {
                if (doc.getCharacteristicName(element).equalsIgnoreCase(name)) {
                    CharacteristicReader charReader = new CharacteristicReader(this,
                            element);
                    // Only matching characteristics get the three-argument build; all others are
                    // rebuilt unchanged.
                    returnStr += charReader.buildCharacteristic(parmname, parmvalue,
                            desc);
                } else {
                    CharacteristicReader charReader = new CharacteristicReader(this,
                            element);
                    returnStr += charReader.buildCharacteristic(null, null);
                }
                element = doc.getNextCharacteristic(element);
            }

            returnStr += XmlDocument.getDocumentEnd();

            rc = returnStr;
		} catch (Exception ex) {
		}
		return rc;
	}

	public String getElementValue(XmlDocument document, String elementName,
			String parmname) {
		String rc = null;
		try {
			if (document != null) {
				// Go through the document and all the top level
				// characteristics
				// looking for a match
				Node n = document.getFirstCharacteristic(null);
				while (n != null) {
					// Get the name of the characteristic
					String elemName = document.getCharacteristicName(n);
					// Is it a match with the name
					if (elemName.equalsIgnoreCase(elementName)) {
						// Now go through looking for the parm elements
						Node parm = document.getFirstChild(n);
						// Stays the empty string when the characteristic matches but none of its
						// parms does.
						String elementFound = new String();
						while (parm != null) {
							// Get the value of the parm we are looking for
							if (document.isElement(parm)) {
								// There is no break, so when several parms match
								// case-insensitively, the last one's value wins.
								if (document.getParmName(parm)
										.equalsIgnoreCase(parmname)) {
									elementFound = document.getParmValue(parm);
								}
							}
							// Go look for the next one
							parm = document.getNextChild(parm);
						}
						rc = elementFound;
						break;
					}
					// Go find the next element in the structure
					n = document.getNextCharacteristic(n);
				}
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	/**
	 * Only the first characteristic whose name matches case-insensitively is read; any later
	 * matches are ignored.
	 */
	public String getVersion(String name) {
		String rc = null;
		try {
			Node element = document.getFirstCharacteristic(null);
			while (element != null) {
				String elementName = document.getCharacteristicName(element);
				if (elementName.equalsIgnoreCase(name)) {
					// Build the helper object to go get data for us
					CharacteristicReader charReader = new CharacteristicReader(
							this, element);
					rc = charReader.getVersion();
					break;
				}
				// Get the next element
				element = document.getNextCharacteristic(element);
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public String[] getQueryNames(XmlDocument doc, String name) {
		String[] rc = null;
		try {
			Node element = doc.getFirstCharacteristic(null);
			while (element != null) {
				String elementName = doc.getCharacteristicName(element);
				if (elementName.equalsIgnoreCase(name)) {
					CharacteristicReader charReader = new CharacteristicReader(
							this, element);
					rc = charReader.getQueryNames();
					break;
				}
				// Get the next element
				element = doc.getNextCharacteristic(element);
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public XmlDocument setVersion(String name, String version) {
		XmlDocument rc = null;
		try {
			if (document != null) {
				StringBuilder buf = new StringBuilder();
				buf.append(XmlDocument.getDocumentStart());
				// Now start searching for the element, by iterating
				// through all of the child elements
				Node element = document.getFirstCharacteristic(null);
				while (element != null) {
					// Build the helper object to go get data for us
					CharacteristicReader charReader = new CharacteristicReader(
							this, element);
					String elementName = document.getCharacteristicName(element);
					if (elementName.equalsIgnoreCase(name)) {
						// The return value is discarded. The call runs on the same reader before
						// that reader builds the characteristic below.
						charReader.setVersion(version);
					}
					buf.append(charReader.buildCharacteristic(null, null));
					// Get the next element
					element = document.getNextCharacteristic(element);
				}
				buf.append(XmlDocument.getDocumentEnd());
				rc = new XmlDocument(buf.toString());
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public String replaceAllValues(String[] name, String[] value) {
		String rc = null;
		int ii = 0;
		try {
			// name and value are parallel arrays; differing lengths return null without changing
			// anything.
			if ((document != null) && (name.length == value.length)) {
				// Now go through and replace every instance of this value
				String buf = document.toString();
				while (ii < name.length) {
					// Pairs are applied in order to the running text, so a later pair sees earlier
					// replacements. buildParm's output is quoted, so '$' and '\' in a value stay as
					// they are.
					buf = buf.replaceAll(XmlDocument.parmPattern(name[ii]),
							Matcher.quoteReplacement(XmlDocument.buildParm(name[ii],
									value[ii])));
					ii++;
				}
				rc = buf;
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public String[] getChildNames() {
		String[] rc = null;
		ArrayList<String> itemList = null;
		try {
			itemList = new ArrayList<String>();
			if (document != null) {
				// Go through the document and all the top level characteristics
				Node n = document.getFirstCharacteristic(null);
					// No characteristics leaves rc null rather than an empty array.
					if (n != null)  {
						while (n != null) {
							// Get the name of the characteristic
							String elemName = document.getCharacteristicName(n);
							itemList.add(elemName);
							// Go find the next element in the structure
							n = document.getNextCharacteristic(n);
						}
						rc = itemList.toArray(new String[itemList.size()]);
					}
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	/**
	 * Works on the doc argument, not the document field, so it can differ from the one given to
	 * the constructor.
	 */
	public XmlDocument updateElement(XmlDocument doc, String type, String desc) {
		XmlDocument rc = null;
		try {
			String buf = renderWithValue(doc, type, desc);
			rc = new XmlDocument(buf);
		} catch (Exception ex) {
		}

		return rc;
	}

}
