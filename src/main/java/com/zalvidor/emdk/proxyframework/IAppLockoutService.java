package com.zalvidor.emdk.proxyframework;

import android.content.pm.Signature;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The device's app lockout service: app groups and their users, the app lock switch, the apps
 * allowed to submit XML, and app signature keys with their verification mode.
 *
 * Binder transaction codes: isAppLockEnabled 1, enableApplicationLock 2, disableApplicationLock 3,
 * getGroups 4, addGroup 5, deleteGroup 6, getApplicationsInGroup 7, addApplicationToGroup 8,
 * deleteApplicationFromGroup 9, addUserToGroup 10, getAllAllowedAppsXml 11,
 * isAppAllowedToSubmitXml 12, addAppToAllowedXml 13, removeAddedAppFromAllowedXml 14,
 * hasValidSignature 15, addAppKey 16, deleteAppKeyByName 17, deleteAppKeyByKey 18,
 * getAppKeyData 19, getAppKeyMode 20, setAppKeyMode 21.
 * The stub and the proxy must agree on these.
 */
public interface IAppLockoutService extends IInterface
{
	public boolean isAppLockEnabled() throws RemoteException;

	public boolean enableApplicationLock() throws RemoteException;

	public boolean disableApplicationLock() throws RemoteException;

	public List<String> getGroups() throws RemoteException;

	public boolean addGroup(String pGroupName) throws RemoteException;

	public boolean deleteGroup(String pGroupName) throws RemoteException;

	public List<String> getApplicationsInGroup(String pGroupName) throws RemoteException;

	public boolean addApplicationToGroup(String pGroupName, String pPackageName) throws RemoteException;

	public boolean deleteApplicationFromGroup(String pGroupName, String pPackageName) throws RemoteException;

	public boolean addUserToGroup(String pGroupName, String pUserName) throws RemoteException;

	public List<String> getAllAllowedAppsXml() throws RemoteException;

	public boolean isAppAllowedToSubmitXml(String pPackageName) throws RemoteException;

	public boolean addAppToAllowedXml(String pPackageName) throws RemoteException;

	public boolean removeAddedAppFromAllowedXml(String pPackageName) throws RemoteException;

	/** 0 when the package's key is valid. */
	public int hasValidSignature(String pPackageName) throws RemoteException;

	public boolean addAppKey(String pPackageName, Signature pKey) throws RemoteException;

	public boolean deleteAppKeyByName(String pPackageName) throws RemoteException;

	public boolean deleteAppKeyByKey(Signature pKey) throws RemoteException;

	public Map<String, Signature> getAppKeyData() throws RemoteException;

	/** 0 verifies no app, 1 user apps, 2 all apps. */
	public int getAppKeyMode() throws RemoteException;

	public boolean setAppKeyMode(int pMode) throws RemoteException;
}
