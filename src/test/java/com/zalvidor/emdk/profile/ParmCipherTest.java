/*
 * Checks the static helpers of ParmCipher against small XmlDocuments: looking up a value, parm and
 * query names and the version inside a characteristic; rewriting parm-query elements into answered
 * parm elements; and building an error document from parallel arrays.
 */
package com.zalvidor.emdk.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParmCipherTest {

	/**
	 * OTHER has no AccessMgr characteristic at all; EMPTY has one with no children, surrounded by
	 * whitespace.
	 */
	static final XmlDocument OTHER = new XmlDocument(
			"<wap-provisioningdoc><characteristic type=\"Clock\"><parm name=\"Zone\" value=\"UTC\"/></characteristic></wap-provisioningdoc>");
	static final XmlDocument EMPTY = new XmlDocument(
			"<wap-provisioningdoc>\n  <characteristic type=\"AccessMgr\"/>\n</wap-provisioningdoc>");

	@Test
	public void aMissingCharacteristicGivesNullAndAMissingParmEmpty() {
		// Null means the characteristic is missing, while an empty string or an empty array means
		// it is present but has no such child, so callers must tell null apart from empty.
		assertNull(ParmCipher.getElementValue(OTHER, "AccessMgr", "OperationMode"));
		assertEquals("", ParmCipher.getElementValue(EMPTY, "AccessMgr", "OperationMode"));
		assertNull(ParmCipher.getParmNames(OTHER, "AccessMgr"));
		assertArrayEquals(new String[0], ParmCipher.getParmNames(EMPTY, "AccessMgr"));
		assertNull(ParmCipher.getQueryNames(OTHER, "AccessMgr"));
		assertArrayEquals(new String[0], ParmCipher.getQueryNames(EMPTY, "AccessMgr"));
		assertNull(ParmCipher.getVersion(OTHER, "AccessMgr"));
	}

	@Test
	public void replaceValuesAnswersEachQuery() {
		XmlDocument doc = new XmlDocument("<wap-provisioningdoc><characteristic type=\"AccessMgr\">"
				+ "<parm-query name=\"Version\"/> <parm-query name=\"OperationMode\"/></characteristic></wap-provisioningdoc>");
		String[] queries = ParmCipher.getQueryNames(doc, "AccessMgr");
		// Answers are paired with the queries by index in document order (Version, then
		// OperationMode), and the whitespace between the two queries does not survive into the
		// output.
		assertEquals("<wap-provisioningdoc><characteristic type=\"AccessMgr\"><parm name=\"Version\" value=\"1.0\"/>"
				+ "<parm name=\"OperationMode\" value=\"2\"/></characteristic></wap-provisioningdoc>",
				ParmCipher.replaceValues(doc, queries, new String[] {"1.0", "2"}));
		// The $1 and the backslash come out literally, so answers are not read as a
		// regular-expression replacement pattern.
		assertTrue(ParmCipher.replaceValues(doc, queries, new String[] {"a$1\\b", "2"})
				.contains("<parm name=\"Version\" value=\"a$1\\b\"/>"));
	}

	@Test
	public void createElementWithArraysOfDifferentLengthsWritesNoCharacteristic() {
		// The arrays have lengths 2, 1 and 2; with unequal lengths the document gets no
		// characteristic, so getChildNames gives null.
		XmlDocument doc = ParmCipher.createElement(null, "AccessMgr", "Query Error",
				new String[] {"Reason", "Detail"}, new String[] {"Not Found"}, new String[] {"a", "b"});
		assertNull(ParmCipher.getChildNames(doc));
		doc = ParmCipher.createElement(null, "AccessMgr", "Query Error",
				new String[] {"Reason"}, new String[] {"Not Found"}, new String[] {"no such type"});
		// With one entry in each array, the name comes from the first array, the value from the
		// second and the parm-error desc from the third.
		assertEquals("<wap-provisioningdoc><characteristic-error desc=\"Query Error\" type=\"AccessMgr\">"
				+ "<parm-error desc=\"no such type\" name=\"Reason\" value=\"Not Found\"/></characteristic-error></wap-provisioningdoc>",
				doc.toString());
	}
}
