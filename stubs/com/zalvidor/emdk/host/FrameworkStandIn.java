/*
 * Stand-in for the device-management framework's receiving side, which this project cannot
 * have: it records each document that it is sent and answers with that document.
 */
package com.zalvidor.emdk.host;

import com.zalvidor.emdk.mxframework.MxFrameworkStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrameworkStandIn extends MxFrameworkStub {

	final List<String> received = new ArrayList<String>();

	@Override
	public synchronized String processXml(String xml) {
		received.add(xml);
		return xml;
	}

	@Override
	public String processXmlRequest2(String xml, Map map) {
		return processXml(xml);
	}

	@Override
	public String processMap(String key) {
		throw new UnsupportedOperationException();
	}

	public synchronized String state() {
		StringBuilder buf = new StringBuilder();
		for (String xml : received) {
			buf.append("framework received ").append(xml).append('\n');
		}
		return buf.toString();
	}
}
