/*
 * Stand-in for the device's multi-user manager, which this project cannot have: users with their
 * password, enabled and admin flags, and the multi-user switch, in memory. Only the members that
 * the plug-in calls do work; every other member throws UnsupportedOperationException.
 */
package com.zalvidor.emdk.host;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalvidor.emdk.multiuser.IMultiUserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiUserManagerStandIn implements IMultiUserManager {

	static class User {
		String password;
		boolean enabled;
		boolean admin;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	boolean multiUser;

	private synchronized boolean setAdmin(String userid, boolean admin) {
		User user = users.get(userid);
		if (user == null) {
			return false;
		}
		user.admin = admin;
		return true;
	}

	public synchronized String state() {
		StringBuilder buf = new StringBuilder("multi-user: ").append(multiUser ? "on" : "off").append('\n');
		for (Map.Entry<String, User> user : users.entrySet()) {
			buf.append("user ").append(user.getKey()).append(": password ").append(user.getValue().password)
					.append(user.getValue().enabled ? ", enabled" : ", disabled")
					.append(user.getValue().admin ? ", admin" : "").append('\n');
		}
		return buf.toString();
	}

	@Override
	public IBinder asBinder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean enableMultiUser() {
		multiUser = true;
		return true;
	}

	@Override
	public boolean disableMultiUser() {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean isMultiUserEnabled() {
		return multiUser;
	}

	@Override
	public boolean userHasAdminPermission(String userid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasAdminPermission() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLockPasswordEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean validateComplexPassword(String password) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean addUser(String userid) {
		return users.putIfAbsent(userid, new User()) == null;
	}

	@Override
	public synchronized boolean deleteUser(String userid) {
		return users.remove(userid) != null;
	}

	@Override
	public boolean setEncryptedPassword(String oldpassword, String newpassword) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean setPassword(String userid, String password) {
		User user = users.get(userid);
		if (user == null) {
			return false;
		}
		user.password = password;
		return true;
	}

	@Override
	public synchronized boolean enableAdminPermission(String userid) {
		return setAdmin(userid, true);
	}

	@Override
	public synchronized boolean disableAdminPermission(String userid) {
		return setAdmin(userid, false);
	}

	@Override
	public boolean getAdbDebugMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setAdbDebugMode(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getUsbMassStorageMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setUsbMassStorageMode(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getExternalUSBStorageMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setExternalUSBStorageMode(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getMtpPtpUmsMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setMtpPtpUmsMode(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getPtpMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setPtpMode(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getMtpMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setMtpMode(boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized List getUsers() {
		return new ArrayList<String>(users.keySet());
	}

	@Override
	public boolean deleteUserData(String userid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getBrowserAppMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getCameraStatus() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setBrowserAppMode(boolean enable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setCameraStatus(boolean enable) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getActiveUser() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPasswordWarnThreshold() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPasswordExpirationThreshold() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveLockPassword(String password) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setScreenUnlockAttempts(int attempts) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getScreenUnlockAttempts() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPasswordWarnThreshold(int days) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPasswordExpirationThreshold(int days) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getEmergencyMode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setEmergencyMode(int emergencyMode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized boolean enableUser(String username) {
		User user = users.get(username);
		if (user == null) {
			return false;
		}
		user.enabled = true;
		return true;
	}

	@Override
	public boolean disableUser(String username) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List getEmergencyApps() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addEmergencyApp(String app) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeEmergencyApp(String app) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearPackagePreferredAct(String packageName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void replacePreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void gotoSleep(long timeSpan) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void suspendDevice() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resumeDevice() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void rebootDevice() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void lockNow() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDataSeparationEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean enableDataSeparation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean disableDataSeparation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean logout() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean login(String user, String password) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getUserEnabled(String username) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void closeActiveUserApplications() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void forceStopPkg(final String pkgName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isComplexPasswdPolicyActive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean enableComplexPasswdPolicy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean disableComplexPasswdPolicy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkPasswordHistory(String passwd) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPasswordHistorySize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setPasswordHistorySize(int size) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPasswordHistoryActive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean enablePasswordHistory() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean disablePasswordHistory() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearLock() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setUserPassword(String user, String password, int type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean cachedLogin(String user, String digest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setServerCredentials(String userName, int port, int mode, String config) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getServerCredentials() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDsModeEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List getProtectedProcesses(int type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addProtectedProcess(final String pkgName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeProtectedProcess(final String pkgName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRemoteAuthEnabled() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean enableRemoteAuth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean disableRemoteAuth() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remoteLogin(final String user, final String password, int mode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPasswordDaysLeft() {
		throw new UnsupportedOperationException();
	}
}
