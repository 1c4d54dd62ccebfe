/*
 * Client side of the command-runner Binder interface. Each method writes the interface descriptor
 * and its arguments into a pooled Parcel and sends them with transact under a fixed code: execute
 * 1, writeInput 2, readOutput 3, readError 4, wait 5, exit 6. It then rethrows any exception the
 * stub reported through readException and reads the result. Codes and argument order must match
 * the cases in PrivilegedCommandRunnerStub.onTransact, or the stub reads the wrong fields.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PrivilegedCommandRunnerProxy implements IPrivilegedCommandRunner
{
	/**
	 * The binder of the remote runner, returned as-is by asBinder.
	 */
	private IBinder remote;

	PrivilegedCommandRunnerProxy(IBinder pIBinder)
	{
		remote = pIBinder;
	}
	
	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	@Override
	public int execute(String pCommand) throws RemoteException
	{
		// Both parcels are obtained before the try so the finally block always returns them to the
		// pool, even when transact or readException throws.
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();
		
		try
		{
			aDataParcel.writeInterfaceToken("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			aDataParcel.writeString(pCommand);
			remote.transact(1, aDataParcel, aReplyParcel, 0);
			
			aReplyParcel.readException();
			return aReplyParcel.readInt();
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}

	@Override
	public int readOutput(int pExecId, byte[] pBuffer, int pLength) throws RemoteException
	{
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();
		
		try
		{
			int aRetVal;
			
			aDataParcel.writeInterfaceToken("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			aDataParcel.writeInt(pExecId);
			
			// Only the buffer's length is sent, with -1 for null; the stub allocates a fresh array
			// of that size, and pLength travels as a separate value.
			if (pBuffer == null)
			{
				aDataParcel.writeInt(-1);
			}
			else
			{
				aDataParcel.writeInt(pBuffer.length);
			}
			
			aDataParcel.writeInt(pLength);
			remote.transact(3, aDataParcel, aReplyParcel, 0);
			
			aReplyParcel.readException();		
			aRetVal = aReplyParcel.readInt();
			// The stub sends the filled array back; readByteArray copies it into pBuffer and
			// throws if the returned length differs from pBuffer.length.
			aReplyParcel.readByteArray(pBuffer);
			
			return aRetVal;
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}

	@Override
	public int readError(int pExecId, byte[] pBuffer, int pLength) throws RemoteException
	{
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();
		
		try
		{
			int aRetVal;
			
			aDataParcel.writeInterfaceToken("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			aDataParcel.writeInt(pExecId);
			
			if (pBuffer == null)
			{
				aDataParcel.writeInt(-1);
			}
			else
			{
				aDataParcel.writeInt(pBuffer.length);
			}
			
			aDataParcel.writeInt(pLength);
			remote.transact(4, aDataParcel, aReplyParcel, 0);
			
			aReplyParcel.readException();		
			aRetVal = aReplyParcel.readInt();
			aReplyParcel.readByteArray(pBuffer);
			
			return aRetVal;
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}

	@Override
	public boolean wait(int pExecId, int pTimeout) throws RemoteException
	{
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();
		
		try
		{
			aDataParcel.writeInterfaceToken("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			aDataParcel.writeInt(pExecId);
			aDataParcel.writeInt(pTimeout);
			remote.transact(5, aDataParcel, aReplyParcel, 0);
			
			aReplyParcel.readException();
			// The stub writes 1 for true and 0 for false, so any non-zero int reads as true.
			return (aReplyParcel.readInt() != 0);
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}

	@Override
	public int exit(int pExecId, int pTimeout) throws RemoteException
	{
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();
		
		try
		{
			aDataParcel.writeInterfaceToken("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			aDataParcel.writeInt(pExecId);
			aDataParcel.writeInt(pTimeout);
			remote.transact(6, aDataParcel, aReplyParcel, 0);
			
			aReplyParcel.readException();
			return aReplyParcel.readInt();
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}

	@Override
	public void writeInput(int pExecId, byte[] pBuffer) throws RemoteException
	{
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();
		
		try
		{
			aDataParcel.writeInterfaceToken("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			aDataParcel.writeInt(pExecId);
			// Unlike readOutput, the buffer contents themselves are sent, and the reply carries
			// nothing but the exception status.
			aDataParcel.writeByteArray(pBuffer);
			remote.transact(2, aDataParcel, aReplyParcel, 0);
			
			aReplyParcel.readException();
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}
}
