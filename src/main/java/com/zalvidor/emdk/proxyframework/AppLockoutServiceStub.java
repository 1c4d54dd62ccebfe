/*
 * Receives binder transactions for IAppLockoutService and dispatches each to the abstract method a
 * subclass implements. onTransact answers the descriptor query and hands unknown codes to Binder.
 * For codes 1 to 21 it checks the interface token and reads the arguments in the order the proxy
 * wrote them. It then writes a no-exception header followed by the result as one tagged value.
 * asInterface lets callers obtain the interface from any IBinder, wrapping it in
 * AppLockoutServiceProxy unless a matching local interface is found.
 */
package com.zalvidor.emdk.proxyframework;

import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the binder interface, where subclasses supply the methods of IAppLockoutService.
 */
public abstract class AppLockoutServiceStub extends Binder implements IAppLockoutService
{
	/**
	 * DESCRIPTOR is both the token each proxy writes and the key queryLocalInterface looks up, so
	 * the two sides must use the same string.
	 */
	static final String DESCRIPTOR = "com.zalvidor.emdk.proxyframework.IAppLockoutService";

	/**
	 * Returns null for a null binder and the local object when it lives in the same process. Any
	 * other binder is wrapped in a proxy that forwards calls.
	 */
	public static IAppLockoutService asInterface(IBinder pObject)
	{
		if (pObject == null)
		{
			return null;
		}
		// A result that implements IAppLockoutService is returned as is; anything else, including
		// null from a binder with no interface attached under DESCRIPTOR, falls through to a new
		// proxy.
		IInterface aIInterface = pObject.queryLocalInterface(DESCRIPTOR);
		if (aIInterface instanceof IAppLockoutService)
		{
			return (IAppLockoutService) aIInterface;
		}
		return new AppLockoutServiceProxy(pObject);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	private static Object readArgument(Parcel pData)
	{
		return pData.readValue(AppLockoutServiceStub.class.getClassLoader());
	}

	@Override
	public boolean onTransact(int pCode, Parcel pData, Parcel pReply, int pFlags) throws RemoteException
	{
		// The descriptor query carries no interface token, so it is answered before
		// enforceInterface would try to read one.
		if (pCode == INTERFACE_TRANSACTION)
		{
			pReply.writeString(DESCRIPTOR);
			return true;
		}
		// Codes outside 1 to 21 go to Binder's default handling, which deals with the platform's
		// built-in transactions and returns false for unknown ones.
		if (pCode < 1 || pCode > 21)
		{
			return super.onTransact(pCode, pData, pReply, pFlags);
		}
		// enforceInterface consumes the token the proxy wrote and throws SecurityException on a
		// mismatch, so it must come before any argument is read.
		pData.enforceInterface(DESCRIPTOR);
		Object aResult;

		switch (pCode)
		{
		case 1: aResult = isAppLockEnabled(); break;
		case 2: aResult = enableApplicationLock(); break;
		case 3: aResult = disableApplicationLock(); break;
		case 4: aResult = getGroups(); break;
		case 5: aResult = addGroup((String) readArgument(pData)); break;
		case 6: aResult = deleteGroup((String) readArgument(pData)); break;
		case 7: aResult = getApplicationsInGroup((String) readArgument(pData)); break;
		// Java evaluates arguments left to right, so the two readArgument calls consume the parcel
		// in the proxy's order: code 8 reads the group name, then the package name.
		case 8: aResult = addApplicationToGroup((String) readArgument(pData), (String) readArgument(pData)); break;
		case 9: aResult = deleteApplicationFromGroup((String) readArgument(pData), (String) readArgument(pData)); break;
		case 10: aResult = addUserToGroup((String) readArgument(pData), (String) readArgument(pData)); break;
		case 11: aResult = getAllAllowedAppsXml(); break;
		case 12: aResult = isAppAllowedToSubmitXml((String) readArgument(pData)); break;
		case 13: aResult = addAppToAllowedXml((String) readArgument(pData)); break;
		case 14: aResult = removeAddedAppFromAllowedXml((String) readArgument(pData)); break;
		case 15: aResult = hasValidSignature((String) readArgument(pData)); break;
		case 16: aResult = addAppKey((String) readArgument(pData), (Signature) readArgument(pData)); break;
		case 17: aResult = deleteAppKeyByName((String) readArgument(pData)); break;
		case 18: aResult = deleteAppKeyByKey((Signature) readArgument(pData)); break;
		case 19: aResult = getAppKeyData(); break;
		case 20: aResult = getAppKeyMode(); break;
		// Only code 21 reaches default after the range check above; the Integer read back is
		// unboxed into setAppKeyMode's int.
		default: aResult = setAppKeyMode((Integer) readArgument(pData)); break;
		}

		// The header comes before the value because the proxy calls readException before
		// readValue; primitive results were boxed into aResult and are written as tagged values.
		pReply.writeNoException();
		pReply.writeValue(aResult);
		return true;
	}
}
