/*
 * Binder interface with three calls that each send a string, one also a map, and return one
 * string.
 */
package com.zalvidor.emdk.mxframework;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMxFramework extends IInterface {
	public String processMap(String key) throws RemoteException;
	public String processXml(String xml) throws RemoteException;
	public String processXmlRequest2(String xml, Map map) throws RemoteException;
}
