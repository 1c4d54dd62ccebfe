package com.zalvidor.emdk.profile;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Static wrappers over CharacteristicUtils. Apart from insertElements and createElement, each
 * returns null when the document is null or invalid. Every method returns null when anything
 * throws, so callers cannot tell failure from "not found" by value alone.
 */
public class ParmCipher {
	public static XmlDocument replaceElement(XmlDocument doc, String name,
			String parmname, String parmvalue) {
		XmlDocument rc = null;
		try {
			if ((doc != null) && doc.isValid()) {
				// Call the characteristic utils to do the work
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.replaceElementValue(name, parmname, parmvalue);

			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public static String renderElement(XmlDocument doc, String name,
			String parmname, String parmvalue, String desc) {
		String rc = null;
		try {
			if ((doc != null) && doc.isValid()) {
				// Call the characteristic utils to do the work
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils
						.renderWithElement(doc, name, parmname, parmvalue, desc);

			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public static XmlDocument setVersion(XmlDocument doc, String name,
			String version) {
		XmlDocument rc = null;
		try {
			if ((doc != null) && doc.isValid()) {

				// Call the characteristic utils to do the work
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.setVersion(name, version);

			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public static String getVersion(XmlDocument doc, String name) {
		String rc = null;
		// Call the characteristic utils to do the work
		try {
			if ((doc != null) && doc.isValid()) {
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.getVersion(name);
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	public static String[] getQueryNames(XmlDocument doc, String name) {
		String[] rc = null;
		// Call the characteristic utils to do the work
		try {
			if ((doc != null) && doc.isValid()) {
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.getQueryNames(doc, name);
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	/**
	 * Delegates to CharacteristicUtils.getElementValue. The result is an empty string if the
	 * characteristic exists but the parm does not, and null if the characteristic does not exist.
	 */
	public static String getElementValue(XmlDocument doc, String elementName,
			String parmname) {
		String rc = null;
		try {
			if ((doc != null) && doc.isValid()) {
				// Call the characteristic utils to do the work
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.getElementValue(doc, elementName, parmname);
			}
		} catch (Exception ex) {
		}
		return rc;

	}

	/**
	 * Returns null, not an empty array, when the document has no characteristics.
	 */
	public static String[] getChildNames(XmlDocument doc) {
		String[] rc = null;
		// Call the characteristic utils to do the work
		try {
			if ((doc != null) && doc.isValid()) {
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.getChildNames();
			}
		} catch (Exception ex) {
		}
		return rc;

	}

	public static XmlDocument updateElement(XmlDocument doc, String type,
			String desc) {
		XmlDocument rc = null;
		// Call the characteristic utils to do the work
		try {
			if ((doc != null) && doc.isValid()) {
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.updateElement(doc, type, desc);
			}
		} catch (Exception ex) {
		}
		return rc;
	}

	// Support for the formulating and packaging of an xml fragment for
	// processing
	public static String insertElements(XmlDocument doc, String name,
			String desc, String[] parmnames, String[] parmvalues, String[] parmdescs) {
		String rc = null;
		try {
            String builtxml = null;

            // A null doc starts a new document holding only the fragment. A non-null but invalid
            // doc leaves rc null.
            if (doc != null) {
                if (doc.isValid()) {
                    // First build the document
                    builtxml = doc.toXml(false);
                    // build the xml fragment for insertion
                    String replacement = buildElementXml(name, desc, parmnames, parmvalues,
                            parmdescs);
                    // Get rid of the last tags
                    int j = builtxml.lastIndexOf("<");
                    StringBuilder buf = new StringBuilder();
                    // j is the start of the last tag, which is the document's closing tag. Cutting
                    // there puts the fragment in as the last child, and getDocumentEnd() then
                    // re-closes the document. If there is no '<', j is -1, substring throws, and
                    // the result is null.
                    buf.append(builtxml.substring(0, j));
                    buf.append(replacement);
                    // add the final closing
                    buf.append(XmlDocument.getDocumentEnd());
                    rc = buf.toString();
                }
            } else {
                StringBuilder buf = new StringBuilder();
                buf.append(XmlDocument.getDocumentStart());
                // build the xml fragment for insertion
                String replacement = buildElementXml(name, desc, parmnames, parmvalues,
                        parmdescs);
                buf.append(replacement);
                buf.append(XmlDocument.getDocumentEnd());
                rc = buf.toString();
            }
		} catch (Exception ex) {
		}
		return rc;
	}

	private static String buildElementXml(String name, String desc,
			String[] parmnames, String[] parmvalues, String[] parmdescs) {
		String rc = null;
		int ii = 0;
        try {
            StringBuilder buf = new StringBuilder();

            // The three arrays are parallel: entry ii of parmnames, parmvalues and parmdescs
            // together describe one parm. A null array throws and yields null, not the empty
            // fragment.
            if ((parmnames.length != parmvalues.length)
                    || (parmnames.length != parmdescs.length)) {
                // Mismatched arrays produce an empty fragment
                rc = new String();
            } else {
                // A non-null desc selects the Ext open form. The close chosen below must use the
                // same test so the pair matches.
                if (desc != null) {
                    buf.append(XmlDocument.openCharacteristicExt(name, null, desc));
                } else
                    buf.append(XmlDocument.openCharacteristic(name));
                // Now for each parameter do the same thing
                for (ii = 0; ii < parmnames.length; ii++) {
                    // The Ext parm form is used only when this parm's desc is non-null;
                    // otherwise the plain name/value form is used.
                    if (parmdescs[ii] != null) {
                        buf.append(XmlDocument.buildParmExt(parmnames[ii], parmvalues[ii],
                                parmdescs[ii]));
                    } else {
                        buf.append(XmlDocument.buildParm(parmnames[ii], parmvalues[ii]));
                    }

                }
                if (desc != null) {
                    buf.append(XmlDocument.closeCharacteristicExt());
                } else {
                    buf.append(XmlDocument.closeCharacteristic());
                }
                rc = buf.toString();
            }
        } catch (Exception ex) {
        }
		return rc;
	}

	public static XmlDocument createElement(XmlDocument doc, String name,
			String desc, String[] parmnames, String[] parmvalues,
			String[] parmdescs) {
		XmlDocument rc = null;
		try {
            String neededFragment;
            XmlDocument tempDoc;
            // Unlike the other wrappers, a null doc is accepted here and produces a new document.
            // The fragment is reparsed and returned only if it parses as valid.
            if ((doc == null) || doc.isValid()) {

                neededFragment = ParmCipher.insertElements(doc, name, desc,
                        parmnames, parmvalues, parmdescs);
                tempDoc = new XmlDocument(neededFragment);
                if (tempDoc.isValid()) {
                    rc = tempDoc;
                }

            }
		} catch (Exception ex) {
		}
		return rc;
	}

    public static String replaceValues(XmlDocument doc, String[] oldvalues, String[] newvalues) {
		String rc = null;
		try {
			if ((doc != null) && doc.isValid()) {
				CharacteristicUtils charUtils = new CharacteristicUtils(doc);
				rc = charUtils.replaceAllValues(oldvalues, newvalues);

			}
		} catch (Exception ex) {
		}
		return rc;
	}

    /**
     * Collects parm names (getParmName), not values, from the first characteristic whose name
     * matches case-insensitively. Returns null if none matches, and an empty array if it matches
     * but has no parm children.
     */
    public static String[] getParmNames(XmlDocument document, String elementName) {
		String[] rc = null;
		try {
			ArrayList<String> itemList = new ArrayList<String>();
			// Call the characteristic utils to do the work
			if ((document != null) && document.isValid()) {
				// Go through the document and all the top level
				// characteristics looking for a match
				Node n = document.getFirstCharacteristic(null);
				while (n != null)  {
					// Get the name of the characteristic
					String elemName = document.getCharacteristicName(n);
					// Is it a match with the name
					if (elemName.equalsIgnoreCase(elementName)) {
						// Now go through looking for the parm elements
						Node parm = document.getFirstChild(n);
						while (parm != null)  {
							// Is the parm a match
							if (document.isElement(parm)) {
								String t = parm.getLocalName();
								// The local name is compared case-sensitively, so only elements
								// named exactly "parm" are counted.
								if (t.equals("parm")) {
									String pname = document.getParmName(parm);
									itemList.add(pname);
								}
							}
							// Go look for the next one
							parm = document.getNextChild(parm);
						}
						rc = itemList
								.toArray(new String[itemList.size()]);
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

}
