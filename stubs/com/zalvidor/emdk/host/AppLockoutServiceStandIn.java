/*
 * Stand-in for the device's app lockout service, which this project cannot have: groups holding
 * apps and users, the app lock switch, the apps allowed to submit XML, app keys by package and
 * the key mode, all in memory.
 */
package com.zalvidor.emdk.host;

import android.content.pm.Signature;

import com.zalvidor.emdk.proxyframework.AppLockoutServiceStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppLockoutServiceStandIn extends AppLockoutServiceStub {

	static class Group {
		final List<String> apps = new ArrayList<String>();
		final List<String> users = new ArrayList<String>();
	}

	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	boolean appLock;
	final List<String> allowedXml = new ArrayList<String>();
	final Map<String, Signature> keys = new LinkedHashMap<String, Signature>();
	int keyMode;

	public AppLockoutServiceStandIn() {
		groups.put("__default__user__group__", new Group());
		groups.put("COMMON", new Group());
	}

	private static boolean addOnce(List<String> list, String item) {
		if (!list.contains(item)) {
			list.add(item);
		}
		return true;
	}

	@Override
	public synchronized boolean isAppLockEnabled() {
		return appLock;
	}

	@Override
	public synchronized boolean enableApplicationLock() {
		appLock = true;
		return true;
	}

	@Override
	public synchronized boolean disableApplicationLock() {
		appLock = false;
		return true;
	}

	@Override
	public synchronized List<String> getGroups() {
		return new ArrayList<String>(groups.keySet());
	}

	@Override
	public synchronized boolean addGroup(String groupName) {
		return groups.putIfAbsent(groupName, new Group()) == null;
	}

	@Override
	public synchronized boolean deleteGroup(String groupName) {
		return groups.remove(groupName) != null;
	}

	@Override
	public synchronized List<String> getApplicationsInGroup(String groupName) {
		Group group = groups.get(groupName);
		return group == null ? new ArrayList<String>() : new ArrayList<String>(group.apps);
	}

	@Override
	public synchronized boolean addApplicationToGroup(String groupName, String packageName) {
		Group group = groups.get(groupName);
		return group != null && addOnce(group.apps, packageName);
	}

	@Override
	public synchronized boolean deleteApplicationFromGroup(String groupName, String packageName) {
		Group group = groups.get(groupName);
		return group != null && group.apps.remove(packageName);
	}

	@Override
	public synchronized boolean addUserToGroup(String groupName, String userName) {
		Group group = groups.get(groupName);
		return group != null && addOnce(group.users, userName);
	}

	@Override
	public synchronized List<String> getAllAllowedAppsXml() {
		return new ArrayList<String>(allowedXml);
	}

	@Override
	public synchronized boolean isAppAllowedToSubmitXml(String packageName) {
		return allowedXml.contains(packageName);
	}

	@Override
	public synchronized boolean addAppToAllowedXml(String packageName) {
		return addOnce(allowedXml, packageName);
	}

	@Override
	public synchronized boolean removeAddedAppFromAllowedXml(String packageName) {
		return allowedXml.remove(packageName);
	}

	@Override
	public synchronized int hasValidSignature(String packageName) {
		return keys.containsKey(packageName) ? 0 : -1;
	}

	@Override
	public synchronized boolean addAppKey(String packageName, Signature key) {
		keys.put(packageName, key);
		return true;
	}

	@Override
	public synchronized boolean deleteAppKeyByName(String packageName) {
		return keys.remove(packageName) != null;
	}

	@Override
	public synchronized boolean deleteAppKeyByKey(Signature key) {
		return keys.values().removeIf(key::equals);
	}

	@Override
	public synchronized Map<String, Signature> getAppKeyData() {
		return new HashMap<String, Signature>(keys);
	}

	@Override
	public synchronized int getAppKeyMode() {
		return keyMode;
	}

	@Override
	public synchronized boolean setAppKeyMode(int mode) {
		keyMode = mode;
		return true;
	}

	/** Groups with their apps and users, app lock, allowed apps, keys and key mode, a line each. */
	public synchronized String state() {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, Group> group : groups.entrySet()) {
			buf.append("group ").append(group.getKey()).append(": apps ").append(group.getValue().apps)
					.append(", users ").append(group.getValue().users).append('\n');
		}
		buf.append("app lock: ").append(appLock ? "on" : "off").append('\n');
		buf.append("allowed to submit XML: ").append(allowedXml).append('\n');
		for (Map.Entry<String, Signature> key : keys.entrySet()) {
			buf.append("key ").append(key.getKey()).append(": ").append(key.getValue().toCharsString()).append('\n');
		}
		buf.append("key mode: ").append(keyMode).append('\n');
		return buf.toString();
	}
}
