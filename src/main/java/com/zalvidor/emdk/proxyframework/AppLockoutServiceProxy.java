/*
 * Carries each IAppLockoutService call across an IBinder as one synchronous transaction. call
 * writes the interface token, then each argument as a tagged value, transacts with the method's
 * code, rethrows any exception the far side reported, and reads a single result value. Each
 * interface method is a one-line call with its code, so codes and argument order must match the
 * switch in AppLockoutServiceStub.onTransact. Both parcels are obtained per call and recycled in
 * finally, even when the transaction or the reply read throws.
 */
package com.zalvidor.emdk.proxyframework;

import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Client side. Each method writes the token and then its arguments as values in the order the
 * stub reads them, and reads the one value the stub writes back.
 */
class AppLockoutServiceProxy implements IAppLockoutService
{
	private IBinder remote;

	AppLockoutServiceProxy(IBinder pIBinder)
	{
		remote = pIBinder;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	/**
	 * T comes from the calling method's return type through an unchecked cast. A reply of another
	 * type fails with ClassCastException at the call site, and a null reply into a boolean or int
	 * return fails when it is unboxed.
	 */
	@SuppressWarnings("unchecked")
	private <T> T call(int pCode, Object... pArguments) throws RemoteException
	{
		Parcel aDataParcel = Parcel.obtain();
		Parcel aReplyParcel = Parcel.obtain();

		try
		{
			aDataParcel.writeInterfaceToken(AppLockoutServiceStub.DESCRIPTOR);
			for (Object aArgument : pArguments)
			{
				// writeValue tags each argument with its type, so a String, a Signature (a
				// Parcelable) or a boxed Integer comes back as the same type on the stub's
				// readValue, provided the order matches.
				aDataParcel.writeValue(aArgument);
			}
			// Flags 0 makes this a two-way call that blocks until the stub has filled the reply.
			remote.transact(pCode, aDataParcel, aReplyParcel, 0);

			// readException must run before readValue because the stub writes its exception header
			// ahead of the value; it throws here if the far side reported one.
			aReplyParcel.readException();
			// This class loader resolves Parcelable classes inside the reply, such as the
			// Signature values in getAppKeyData's map.
			return (T) aReplyParcel.readValue(AppLockoutServiceProxy.class.getClassLoader());
		}
		finally
		{
			aReplyParcel.recycle();
			aDataParcel.recycle();
		}
	}

	@Override
	public boolean isAppLockEnabled() throws RemoteException
	{
		// Code 1 sends only the token; the boxed Boolean reply is unboxed on return.
		return call(1);
	}

	@Override
	public boolean enableApplicationLock() throws RemoteException
	{
		return call(2);
	}

	@Override
	public boolean disableApplicationLock() throws RemoteException
	{
		return call(3);
	}

	@Override
	public List<String> getGroups() throws RemoteException
	{
		return call(4);
	}

	@Override
	public boolean addGroup(String pGroupName) throws RemoteException
	{
		return call(5, pGroupName);
	}

	@Override
	public boolean deleteGroup(String pGroupName) throws RemoteException
	{
		return call(6, pGroupName);
	}

	@Override
	public List<String> getApplicationsInGroup(String pGroupName) throws RemoteException
	{
		return call(7, pGroupName);
	}

	@Override
	public boolean addApplicationToGroup(String pGroupName, String pPackageName) throws RemoteException
	{
		return call(8, pGroupName, pPackageName);
	}

	@Override
	public boolean deleteApplicationFromGroup(String pGroupName, String pPackageName) throws RemoteException
	{
		return call(9, pGroupName, pPackageName);
	}

	@Override
	public boolean addUserToGroup(String pGroupName, String pUserName) throws RemoteException
	{
		return call(10, pGroupName, pUserName);
	}

	@Override
	public List<String> getAllAllowedAppsXml() throws RemoteException
	{
		return call(11);
	}

	@Override
	public boolean isAppAllowedToSubmitXml(String pPackageName) throws RemoteException
	{
		return call(12, pPackageName);
	}

	@Override
	public boolean addAppToAllowedXml(String pPackageName) throws RemoteException
	{
		return call(13, pPackageName);
	}

	@Override
	public boolean removeAddedAppFromAllowedXml(String pPackageName) throws RemoteException
	{
		return call(14, pPackageName);
	}

	@Override
	public int hasValidSignature(String pPackageName) throws RemoteException
	{
		return call(15, pPackageName);
	}

	@Override
	public boolean addAppKey(String pPackageName, Signature pKey) throws RemoteException
	{
		return call(16, pPackageName, pKey);
	}

	@Override
	public boolean deleteAppKeyByName(String pPackageName) throws RemoteException
	{
		return call(17, pPackageName);
	}

	@Override
	public boolean deleteAppKeyByKey(Signature pKey) throws RemoteException
	{
		return call(18, pKey);
	}

	@Override
	public Map<String, Signature> getAppKeyData() throws RemoteException
	{
		return call(19);
	}

	@Override
	public int getAppKeyMode() throws RemoteException
	{
		return call(20);
	}

	@Override
	public boolean setAppKeyMode(int pMode) throws RemoteException
	{
		return call(21, pMode);
	}
}
