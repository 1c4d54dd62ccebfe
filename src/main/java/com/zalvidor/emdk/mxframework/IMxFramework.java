package com.zalvidor.emdk.mxframework;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMxFramework extends IInterface {
	public String processMap(String name) throws RemoteException;
	public String processXml(String name) throws RemoteException;
	public String processXmlRequest2(String name, Map map) throws RemoteException;
}
