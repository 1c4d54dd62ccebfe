/*
 * Server-side base for the command runner. A subclass supplies the six IPrivilegedCommandRunner
 * methods, and onTransact unpacks each incoming call, invokes them and packs the reply in the
 * layout PrivilegedCommandRunnerProxy expects. asInterface turns a binder into an interface for
 * callers.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PrivilegedCommandRunnerStub extends Binder implements IPrivilegedCommandRunner
{
	/**
	 * A null binder gives null. A binder whose queryLocalInterface finds an
	 * IPrivilegedCommandRunner is used directly, and any other binder is wrapped in a
	 * PrivilegedCommandRunnerProxy that marshals calls through transact.
	 */
	public static IPrivilegedCommandRunner asInterface(IBinder pObject)
	{
		IPrivilegedCommandRunner aRetValue = null;
		
		if (pObject == null)
		{
			aRetValue = null;
		}
		else
		{
			IInterface aIInterface = pObject.queryLocalInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			if (aIInterface != null && aIInterface instanceof IPrivilegedCommandRunner)
			{
				aRetValue = (IPrivilegedCommandRunner)aIInterface;
			}
			else
			{
				aRetValue = new PrivilegedCommandRunnerProxy(pObject);
			}
		}
		
		return aRetValue;
	}
	
	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int pCode, Parcel pData, Parcel pReply, int pFlags) throws RemoteException
	{
		boolean aRetValue = true;
		
		switch (pCode)
		{
		// Answers the descriptor query with the same string the proxy writes as its token.
		case INTERFACE_TRANSACTION:
			pReply.writeString("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			break;

		case 1:
			// enforceInterface rejects a parcel whose token is not this descriptor, so a call
			// meant for another interface fails before any argument is read.
			pData.enforceInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			String aCommand = pData.readString();
			int aRetInt1 = execute(aCommand);
			pReply.writeNoException();
			pReply.writeInt(aRetInt1);
			break;

		case 2:
			pData.enforceInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			int aIntExecId1 = pData.readInt();
			byte[] aBuffer1 = pData.createByteArray();
			writeInput(aIntExecId1, aBuffer1);
			pReply.writeNoException();
			break;

		case 3:
			pData.enforceInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			int aIntExecId2 = pData.readInt();
			int aBufferLength1 = pData.readInt();
			byte[] aBufferArray1;
			// A negative length marks the caller's null buffer; otherwise a zero-filled array of
			// that size, e.g. 256 bytes for a length of 256, is handed to readOutput and sent back
			// after it returns.
			if (aBufferLength1 < 0)
			{
				aBufferArray1 = null;
			}
			else
			{
				aBufferArray1 = new byte[aBufferLength1];
			}
			int aLength1 = pData.readInt();
			int aRetInt2 = readOutput(aIntExecId2, aBufferArray1, aLength1);
			// writeNoException comes before the results because the proxy calls readException
			// first and then reads the int and the array in this order.
			pReply.writeNoException();
			pReply.writeInt(aRetInt2);
			pReply.writeByteArray(aBufferArray1);
			break;

		case 4:
			pData.enforceInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			int aIntExecId3 = pData.readInt();
			int aBufferLength2 = pData.readInt();
			byte[] aBufferArray2;
			if (aBufferLength2 < 0)
			{
				aBufferArray2 = null;
			}
			else
			{
				aBufferArray2 = new byte[aBufferLength2];
			}
			int aLength2 = pData.readInt();
			int aRetInt3 = readError(aIntExecId3, aBufferArray2, aLength2);
			pReply.writeNoException();
			pReply.writeInt(aRetInt3);
			pReply.writeByteArray(aBufferArray2);
			break;

		case 5:
			pData.enforceInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			int aIntExecId4 = pData.readInt();
			int aTimeout1 = pData.readInt();
			boolean aRetBoolean = wait(aIntExecId4, aTimeout1);
			pReply.writeNoException();
			pReply.writeInt(aRetBoolean ? 1 : 0);
			break;

		case 6:
			pData.enforceInterface("com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner");
			int aIntExecId5 = pData.readInt();
			int aTimeout2 = pData.readInt();
			int aRetInt4 = exit(aIntExecId5, aTimeout2);
			pReply.writeNoException();
			pReply.writeInt(aRetInt4);
			break;

		default:
			// Other codes go to Binder's default handling.
			aRetValue = super.onTransact(pCode, pData, pReply, pFlags);
			break;
		}
		
		return aRetValue;
	}
}
