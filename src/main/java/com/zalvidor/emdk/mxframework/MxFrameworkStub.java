/*
 * Server side of the binder interface: a subclass supplies the three calls. onTransact unpacks
 * each incoming parcel by transaction code, runs the matching call, then writes a no-exception
 * marker followed by the string result. asInterface hands a caller in the same process the local
 * object and wraps a remote binder in the proxy.
 */
package com.zalvidor.emdk.mxframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MxFrameworkStub extends Binder implements IMxFramework {

	public MxFrameworkStub(){
		// Registers this object under the token so that queryLocalInterface on it returns this
		// object for in-process callers.
		attachInterface(this, "com.zalvidor.emdk.mxframework.IMxFrameworkService");
	}
	
	public static IMxFramework asInterface(IBinder binder)  {
		if (binder == null) {
			return null;
		}
		// Non-null only when the binder lives in this process and was attached with this token.
		IInterface proxy = binder.queryLocalInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");
		if (proxy != null && proxy instanceof IMxFramework) {
			return (IMxFramework) proxy;
		}
		return new MxFrameworkProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
	   	 // Answers a descriptor query with the token.
	   	 case INTERFACE_TRANSACTION:
         {
             reply.writeString("com.zalvidor.emdk.mxframework.IMxFrameworkService");
             return true;
         }
         // processXml
         case 1:
         {
             data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");
             String result = processXml(data.readString());
             reply.writeNoException();
             reply.writeString(result);
             return true;
         }
         // processXmlRequest2: the request string is read before the map
         case 2:
         {
             data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");
             // The map is built with this class's loader.
             String result = processXmlRequest2(data.readString(), data.readHashMap(this.getClass().getClassLoader()));
             reply.writeNoException();
             reply.writeString(result);
             return true;
         }
         // processMap
         case 3:
         {
             data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");
             String result = processMap(data.readString());
             reply.writeNoException();
             reply.writeString(result);
             return true;
         }
         default:
             // Unknown codes fall through to Binder's default handling.
             return super.onTransact(code, data, reply, flags);
         
		}
	}

}
