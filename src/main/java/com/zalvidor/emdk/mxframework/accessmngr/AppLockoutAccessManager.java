/*
 * Turns comma-separated lists of apps, groups and users into calls on the app lockout service and
 * the multi-user manager, and joins the service's lists back into comma strings. The comma-list
 * methods normalise input with trimCommaList, split on commas, walk the entries last to first, and
 * fold each result into one boolean with &=. Unlike &&, &= still makes every later call after a
 * failure. Both services sit in static fields, so all instances share whatever the latest
 * constructor passed in.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.multiuser.IMultiUserManager;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;

import java.util.List;

public class AppLockoutAccessManager{
	private static String logTag = "MxAccessMngrCSPService";
	private static IAppLockoutService appLockoutService;
	/**
	 * Set only by the two-argument constructor; deleteAllUsers, deleteUsers and removeUser depend
	 * on it.
	 */
	private static IMultiUserManager multiUserManager;
	
	public AppLockoutAccessManager(IAppLockoutService appLockoutService){
		AppLockoutAccessManager.appLockoutService = appLockoutService;
	}
	
	public AppLockoutAccessManager(IAppLockoutService appLockoutService, IMultiUserManager multiUserManager){
		AppLockoutAccessManager.appLockoutService = appLockoutService;
		AppLockoutAccessManager.multiUserManager = multiUserManager;
	}
	
	public boolean listHas(List list, String string){
		return list.contains(string);
	}
	
	
	
	/**
	 * Adds each app of the __default__user__group__ and COMMON groups to the allowed list unless
	 * it is already there; false means at least one add failed.
	 */
	public boolean allowDefaultGroupApps() throws RemoteException{
		boolean retVal = true;
		List<String> applications = appLockoutService.getApplicationsInGroup("__default__user__group__");
		for(int index = applications.size(); index > 0; index--){
			String app = applications.get(index - 1);
			if( !appLockoutService.isAppAllowedToSubmitXml(app) ){
				retVal &= appLockoutService.addAppToAllowedXml(app);
			}
		}
		applications = appLockoutService.getApplicationsInGroup("COMMON");
		for(int index = applications.size(); index > 0; index--){
			String app = applications.get(index - 1);
			if( !appLockoutService.isAppAllowedToSubmitXml(app) ){
				retVal &= appLockoutService.addAppToAllowedXml(app);
			}
		}
		return retVal;
	}

	/**
	 * Joins with commas and no spaces, e.g. [a, b, c] gives "a,b,c"; the last app is appended
	 * after the loop so no trailing comma appears, and an empty group gives "".
	 */
	public String getAppsInGroupString(String groupName) throws RemoteException{
		String retVal = "";
		List<String> applications = appLockoutService.getApplicationsInGroup(groupName);
			

		if(applications.size() > 0){
			for(int index = 0; index < applications.size() - 1; index++){
				retVal += applications.get(index);
				retVal += ",";
			}
			retVal += applications.get(applications.size() - 1);
		}
		return retVal;
	}
	
	/**
	 * Returns null when the service is missing, "*.*" when app lock is disabled, and otherwise the
	 * allowed apps joined with commas, so an empty allowed list gives "" rather than null.
	 */
	public String getAllowedApps() throws RemoteException{
		String retVal = null;
		if(appLockoutService == null){
			Log.i(logTag, "Applockout service is null -- Didn't get binder object");
		}
		else{
		
			if(!appLockoutService.isAppLockEnabled()){
				retVal = "*.*";
			}
			else{
				retVal = "";
				List<String> applications = appLockoutService.getAllAllowedAppsXml();
					

				if(applications.size() > 0){
					for(int index = 0; index < applications.size() - 1; index++){
						retVal += applications.get(index);
						retVal += ",";
					}
					retVal += applications.get(applications.size() - 1);
				}
			}
		}
		
		return retVal;
		
	}
	
	
	public boolean allowApps(String apps) throws RemoteException{
		apps = trimCommaList(apps);		
		
		// An empty input survives trimming as "", which splits to one empty entry that is still
		// passed to the service.
		String[] appArray = apps.split(",");
		int index = appArray.length;
		boolean retVal = true;
		
		while(index>0){
			if(!appLockoutService.isAppAllowedToSubmitXml(appArray[index-1])){
				
				retVal &= appLockoutService.addAppToAllowedXml(appArray[index-1]);
				
			}
			index--;
		}

		return retVal;
	}
	
	
	/**
	 * Answers with the string "true" or "false", or null when the service is missing. With app
	 * lock off every app counts as allowed; with it on, an app passes if it is on the allowed list
	 * or hasValidSignature returns 0.
	 */
	public String isAppAllowed(String app) throws RemoteException{
		String retVal =null;
		if(appLockoutService == null){
			Log.i(logTag, "Applockout service is null -- Didn't get binder object");
		}
		else if(appLockoutService.isAppLockEnabled()){

			if( appLockoutService.isAppAllowedToSubmitXml(app) ){

				retVal =  Boolean.toString(true);
			}
			else if(appLockoutService.hasValidSignature(app) == 0){
				retVal =  Boolean.toString(true);
			}else{
				retVal =  Boolean.toString(false);
			}

		}else{
			retVal =  Boolean.toString(true);
		}
		
		return retVal;
	}
	
	/**
	 * Entries are handled last to first. One not on the allowed list makes the result false, and
	 * the others are still revoked.
	 */
	public boolean revokeAllowedApps(String apps) throws RemoteException{
		
		apps = trimCommaList(apps);
		
		String[] appArray = apps.split(",");
		int index = appArray.length;
		boolean retVal = true;
		
		while(index>0){
			if(!appLockoutService.isAppAllowedToSubmitXml(appArray[index-1])){
				retVal = false;
			}
			else
			retVal &= appLockoutService.removeAddedAppFromAllowedXml(appArray[index-1]);
				

			index--;
		}

		return retVal;
	}

	
	public boolean addAppsToGroup(String groupName ,String apps) throws RemoteException{
		apps = trimCommaList(apps);
		
		String[] appArray = apps.split(",");
		int index = appArray.length;
		boolean retVal = true;
		
		// This is a single snapshot read before the loop, so an app repeated in the input is
		// passed to addApplicationToGroup each time it appears.
		List<String> applications = appLockoutService.getApplicationsInGroup(groupName);
			

		while(index>0){
			if(!listHas(applications,appArray[index - 1])){
				retVal &= appLockoutService.addApplicationToGroup(groupName,appArray[index - 1]);
			}
			index--;
			
		}
		return retVal;
	}
	
	public boolean removeAppsFromGroup(String groupName ,String apps) throws RemoteException{
		apps = trimCommaList(apps);
		
		String[] appArray = apps.split(",");
		int index = appArray.length;
		boolean retVal = true;
		
		while(index>0){
			// removeAppFromGroup re-reads the group, so an app not in it makes the result false
			// while later entries are still processed.
			retVal &= removeAppFromGroup(groupName,appArray[index - 1]);
			index--;
			
		}
		return retVal;
	}
	
	/**
	 * Re-reads the group on every pass and removes its first entry. The loop ends when the service
	 * reports the group empty, or when a delete fails.
	 */
	public boolean removeAllAppsFromGroup(String groupName) throws RemoteException{
		

		boolean retVal = true;
		while(retVal && appLockoutService.getApplicationsInGroup(groupName).size() > 0){
			retVal &= removeAppFromGroup(groupName,appLockoutService.getApplicationsInGroup(groupName).get(0));
		}
		return retVal;
	}

	/**
	 * Returns false without calling delete when the app is not in the group.
	 */
	private boolean removeAppFromGroup ( String groupName , String appName) throws RemoteException{
		if(listHas(appLockoutService.getApplicationsInGroup(groupName),appName)){
			return appLockoutService.deleteApplicationFromGroup(groupName,appName);
		}
		return false;
	}
	
	/**
	 * Returns false when the group does not exist or a RemoteException is swallowed, and
	 * otherwise the result of addUserToGroup.
	 */
	private boolean addUserToGroupQuietly(String userName, String groupName){
		try {
			if(listHas(appLockoutService.getGroups(),groupName)){
				try {
					return appLockoutService.addUserToGroup(groupName, userName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
		
	}

	/**
	 * Throws no RemoteException because addUserToGroupQuietly swallows it; a missing group or a
	 * failed add makes the result false.
	 */
	public boolean addUserToGroups(String userName ,String groups) {
		String[] groupArray;
		boolean retVal = true;
		groups = trimCommaList(groups);
		groupArray = groups.split(",");
		int index = groupArray.length;
		
		while(index>0){
			retVal &= addUserToGroupQuietly(userName, groupArray[index - 1]);
			index--;
		}
		
		return retVal;
	}

	public boolean ensureGroupExists(String groupName) throws RemoteException{
		boolean retVal = true;
		if(!listHas(appLockoutService.getGroups(),groupName)){
			retVal = appLockoutService.addGroup(groupName);
		}
		return retVal;
	}
	
	/**
	 * Works from the list read once at the start and tries every group even after a failed delete.
	 */
	public boolean deleteAllGroups() throws RemoteException{
		List<String> groups = appLockoutService.getGroups();
		boolean retVal = true;
		for(int i = 0; i < groups.size(); i++){
			retVal &= appLockoutService.deleteGroup(groups.get(i));
		}
		return retVal;
	}
	
	public boolean deleteAllUsers(){
		List<String> users = multiUserManager.getUsers();
		boolean retVal = true;
		for(int i = 0; i < users.size(); i++){
			retVal &= multiUserManager.deleteUser(users.get(i));
		}
		return retVal;
	}
	
	/**
	 * A group that does not exist counts as a failure, while removeUser treats a missing user as
	 * success.
	 */
	private boolean removeGroup(String groupName) throws RemoteException{
		if(listHas(appLockoutService.getGroups(),groupName)){
			return appLockoutService.deleteGroup(groupName);
		}
		return false;
	}
	
	private boolean removeUser(String userName){
		if(listHas(multiUserManager.getUsers(),userName)){
			return multiUserManager.deleteUser(userName);
		}
		return true;
	}
	
	
	public boolean removeGroups(String groups) throws RemoteException{
		String[] groupsArray;
		boolean retVal = true;
		groups = trimCommaList(groups);
		groupsArray = groups.split(",");
		int i = groupsArray.length;
		while(i>0){
			retVal &= removeGroup(groupsArray[i - 1]);
			i--;
		}
		
		return retVal;
	}
	
	public boolean deleteUsers(String users){
		String[] usersArray;
		boolean retVal = true;
		users = trimCommaList(users);
		usersArray = users.split(",");
		int i = usersArray.length;
		while(i>0){
			retVal &= removeUser(usersArray[i - 1]);
			i--;
		}
		return retVal;
	}
	
	/**
	 * Trims each entry and rejoins with commas, e.g. " a , b ,c" splits to [" a "," b ","c"] and
	 * gives "a,b,c". String.split drops trailing empty entries, so "a,b," gives "a,b". A string of
	 * only commas splits to an empty array, so reading its last element throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String trimCommaList(String commaList){
		String retVal = new String();
		int counter=0;
		String[] list =  commaList.split(",");
		
		while(counter<((list.length)-1)){
			retVal += list[counter].trim();
			retVal += ",";
			counter++;
		}
		retVal += list[list.length - 1].trim();
		return retVal;
	}
	
	
}
