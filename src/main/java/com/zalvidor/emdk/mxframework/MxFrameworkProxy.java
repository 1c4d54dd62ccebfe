/*
 * Client side of the binder interface. Each call packs the interface token and its arguments into
 * a pooled parcel and sends it under a fixed transaction code. It then rethrows any remote
 * exception found in the reply and reads back one string. Codes 1, 2 and 3 must match the cases
 * that the stub's onTransact reads.
 */
package com.zalvidor.emdk.mxframework;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class MxFrameworkProxy implements IMxFramework {

    private IBinder remote;
	MxFrameworkProxy(IBinder remote){
	    this.remote = remote;
    }
	@Override
	public String processXml(String xml) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must equal the one the stub checks with enforceInterface, or the remote
            // side rejects the call.
            data.writeInterfaceToken("com.zalvidor.emdk.mxframework.IMxFrameworkService");
            data.writeString(xml);
            // transaction code of processXml
            remote.transact(1, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply, before the string
            // is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }		
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public String processXmlRequest2(String xml, Map map) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.zalvidor.emdk.mxframework.IMxFrameworkService");
            _data.writeString(xml);
            // Written after the string because the stub reads the string first and the map second.
            _data.writeMap(map);
            // transaction code of processXmlRequest2
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public String processMap(String key) throws RemoteException {

        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.zalvidor.emdk.mxframework.IMxFrameworkService");
            _data.writeString(key);
            // transaction code of processMap
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;

	}

}
