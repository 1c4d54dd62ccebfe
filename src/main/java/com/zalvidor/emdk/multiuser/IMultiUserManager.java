/*
 * Declares, as an Android IInterface, a large set of calls over users, passwords and login, USB
 * and debug modes, camera and browser modes, emergency apps, preferred activities, protected
 * processes and device power. Only signatures exist here, so no state, call order or behavior is
 * fixed by the interface itself, and every rule lives in its implementations. Most calls report
 * with a boolean, a few return an int, a String or a raw List, and several return nothing.
 */
package com.zalvidor.emdk.multiuser;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IInterface;

import java.util.List;

/**
 * Extending IInterface means each implementation must also supply asBinder(), which gives the
 * Binder object that carries these calls across processes.
 */
public interface IMultiUserManager extends IInterface {
	public boolean enableMultiUser();

	public boolean disableMultiUser();

	public boolean isMultiUserEnabled();

	public boolean userHasAdminPermission(String userid);

	public boolean hasAdminPermission();

	public boolean isLockPasswordEnabled();

	public boolean validateComplexPassword(String password);

	public boolean addUser(String userid);

	public boolean deleteUser(String userid);

	public boolean setEncryptedPassword(String oldpassword, String newpassword);

	public boolean setPassword(String userid, String password);

	public boolean enableAdminPermission(String userid);

	public boolean disableAdminPermission(String userid);

	public boolean getAdbDebugMode();

	public boolean setAdbDebugMode(boolean enabled);

	public boolean getUsbMassStorageMode();

	public boolean setUsbMassStorageMode(boolean enabled);

	public boolean getExternalUSBStorageMode();

	public boolean setExternalUSBStorageMode(boolean enabled);

	public boolean getMtpPtpUmsMode();

	public boolean setMtpPtpUmsMode(boolean enabled);

	public boolean getPtpMode();

	public boolean setPtpMode(boolean enabled);

	public boolean getMtpMode();

	public boolean setMtpMode(boolean enabled);

	/**
	 * The List is raw, so callers get Object elements and must cast them. The same holds for
	 * getEmergencyApps and getProtectedProcesses.
	 */
	public List getUsers();

	public boolean deleteUserData(String userid);

	public boolean getBrowserAppMode();

	public boolean getCameraStatus();

	public boolean setBrowserAppMode(boolean enable);

	public boolean setCameraStatus(boolean enable);

	public String getActiveUser();

	public int getPasswordWarnThreshold();

	public int getPasswordExpirationThreshold();

	public void saveLockPassword(String password);

	public boolean setScreenUnlockAttempts(int attempts);

	public int getScreenUnlockAttempts();

	public void setPasswordWarnThreshold(int days);

	public void setPasswordExpirationThreshold(int days);

	public boolean getEmergencyMode();

	/**
	 * Takes an int, while getEmergencyMode returns a boolean, so a value read back from the getter
	 * cannot be passed here as it is.
	 */
	public boolean setEmergencyMode(int emergencyMode);

	public boolean enableUser(String username);

	public boolean disableUser(String username);

	public List getEmergencyApps();

	public boolean addEmergencyApp(String app);

	public boolean removeEmergencyApp(String app);

	public void clearPackagePreferredAct(String packageName);

	/**
	 * The four parameters have the same shape as PackageManager's preferred-activity calls: a
	 * filter, an IntentFilter match value, the set of components considered, and the chosen
	 * activity.
	 */
	public void replacePreferredAct(IntentFilter filter, int match,
			ComponentName[] set, ComponentName activity);

	public void gotoSleep(long timeSpan);

	public void suspendDevice();

	public void resumeDevice();

	public void rebootDevice();

	public void lockNow();

	public boolean isDataSeparationEnabled();

	public boolean enableDataSeparation();

	public boolean disableDataSeparation();

	public boolean logout();

	public boolean login(String user, String password);

	public boolean getUserEnabled(String username);

	public void closeActiveUserApplications();

	/**
	 * A final modifier on an interface parameter binds neither callers nor implementations, so it
	 * has no effect here or on the other methods that use it.
	 */
	public void forceStopPkg(final String pkgName);

	public boolean isComplexPasswdPolicyActive();

	public boolean enableComplexPasswdPolicy();

	public boolean disableComplexPasswdPolicy();

	public boolean checkPasswordHistory(String passwd);

	public int getPasswordHistorySize();

	public boolean setPasswordHistorySize(int size);

	public boolean isPasswordHistoryActive();

	public boolean enablePasswordHistory();

	public boolean disablePasswordHistory();

	public void clearLock();

	/**
	 * Takes the same four arguments as replacePreferredAct, in the same order.
	 */
	public void addPreferredAct(IntentFilter filter, int match, ComponentName[] set,
			ComponentName activity);

	public boolean setUserPassword(String user, String password, int type);

	public boolean cachedLogin(String user, String digest);

	public boolean setServerCredentials(String userName, int port, int mode, String config);

	public String getServerCredentials();

	public boolean isDsModeEnabled();

	public List getProtectedProcesses(int type);

	public boolean addProtectedProcess(final String pkgName);

	public boolean removeProtectedProcess(final String pkgName);

	public boolean isRemoteAuthEnabled();

	public boolean enableRemoteAuth();

	public boolean disableRemoteAuth();

	public boolean remoteLogin(final String user, final String password, int mode);

	public int getPasswordDaysLeft();

}
