/*
 * Wraps the app lockout and multi-user services to manage app groups, their users and the apps
 * allowed to submit XML. Public methods take comma-separated name lists, normalise them with
 * joinCommaList, and act on a name only when the current service lists show it is needed. Per-name
 * results are combined with a non-short-circuit &, so every name is tried and one failure makes
 * the whole call return false. Both service references are static, so every instance shares them.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.multiuser.IMultiUserManager;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;

import java.util.List;

public class AppGroupManager {

    /**
     * Static, so the two-argument constructor replaces it for every instance, and the one-argument
     * constructor leaves whatever an earlier instance set.
     */
    private static IMultiUserManager multiUserManager = null;
    private static String LOG_TAG = "MxAccessMngrCSPService";
    
    /**
     * Also static: creating any new instance swaps the lockout service used by all existing
     * instances.
     */
    private static IAppLockoutService appLockoutService = null;

    public AppGroupManager(IAppLockoutService lockoutService) {
    
                appLockoutService = lockoutService;
                
    }
    
    public AppGroupManager(IAppLockoutService lockoutService, IMultiUserManager multiUserManager) {
        
        appLockoutService = lockoutService;
        AppGroupManager.multiUserManager = multiUserManager;
        
    }
    
    
    /**
     * Returns false, with no remote delete, when the app is not in the group, so callers count a
     * missing app as a failure.
     */
    private boolean deleteAppFromGroup(String groupName, String appName) throws RemoteException {    
        boolean result = false;
        if (listHas(appLockoutService.getApplicationsInGroup(groupName), appName))
        {
            result = appLockoutService.deleteApplicationFromGroup(groupName, appName);
        }
        return result;
    
    }
    
    /**
     * Returns false when the group does not exist or either remote call throws; exceptions are
     * printed and swallowed rather than passed to the caller.
     */
    private boolean addUserToGroup(String userName, String groupName) {
        boolean addUser = false;
        
        try {
            
            if (listHas(appLockoutService.getGroups(), groupName))
            {
                // Process adding the user to the group
                try {
                    addUser = appLockoutService.addUserToGroup(groupName, userName);
                } catch (RemoteException e) 
                {
                    e.printStackTrace();
                }
            }
                  
        } catch (RemoteException e) {
            e.printStackTrace();
        }
                
        return addUser;
        
    }

    /**
     * Trims every comma-separated element and rejoins them with bare commas, e.g. " a , b,c "
     * becomes "a,b,c", and an empty string gives "". Input made only of commas splits to an empty
     * array, so the final element access throws ArrayIndexOutOfBoundsException, and null input
     * throws NullPointerException.
     */
    private String joinCommaList(String commaList) {
        
        String resultStr = new String();
        
        String[] aList = commaList.split(",");
        
        for(int i=0; i < (aList.length-1); i++)
        {
            resultStr = resultStr + aList[i].trim() + ",";
        }
        resultStr = resultStr + aList[(aList.length-1)].trim();

        return resultStr;
    }

    /**
     * Deleting a group that is not listed returns false.
     */
    private boolean deleteGroupByName(String groupName) throws RemoteException {
        
        boolean result = false;
        if(listHas(appLockoutService.getGroups(), groupName))
        {
            result = appLockoutService.deleteGroup(groupName);
        }
        return result;

    }
    
    /**
     * Unlike the group helpers, a user who is not listed counts as success, so deleteUsers
     * tolerates names that are already gone.
     */
    private boolean deleteUserIfExists(String userToRemove) {
        
        boolean result = true;
        if(listHas(multiUserManager.getUsers(), userToRemove))
        {
            result = multiUserManager.deleteUser(userToRemove);            
        }
        return result;
        
    }
    
    /**
     * Joins the group's apps with commas and no spaces, e.g. [x, y] gives "x,y"; an empty group
     * yields "".
     */
    public String getAppsInGroupAsString(String groupName) throws RemoteException {
                
        String result = "";
        List<String> appsInGroup = appLockoutService.getApplicationsInGroup(groupName);
        if (appsInGroup.size() > 0)
        {
            for(int i=0; i < (appsInGroup.size()-1); i++)
            {
                result = result + appsInGroup.get(i) + ",";
            }
            result = result + appsInGroup.get(appsInGroup.size() - 1);
        }
        
        return result;
    }
    
    public boolean clearAllGroups() throws RemoteException {

        boolean result = true;
        List<String> allGroups = appLockoutService.getGroups();
        
        for(int i=0; i < allGroups.size(); i++)
        {
            // & rather than && keeps deleting the remaining groups after one deletion fails.
            result = result & appLockoutService.deleteGroup(allGroups.get(i));
        }
        return result;
    }
    
    public boolean deleteAppsFromGroup(String groupName, String groupList) throws RemoteException {
        boolean result = true;
        
        groupList = joinCommaList(groupList);
        
        String[] aList = groupList.split(",");
        
        // Walks the names from last to first; the order does not change the result because each
        // name is checked on its own.
        for (int i = aList.length; i > 0; i--) 
        {
            result = (result & deleteAppFromGroup(groupName, aList[(i - 1)]));
        }
        
        return result;


    }
    
    public boolean clearAllUsers() {
        
        boolean result = true;
        List<String> users = multiUserManager.getUsers();
        
        for(int i=0; i < users.size(); i++)
        {
            result = result & multiUserManager.deleteUser(users.get(i));
        }
        return result;
    }
    
    public boolean clearGroupApps(String groupName) throws RemoteException {
         
        boolean result = true;
        // The list is re-read on each pass and its first app deleted. The loop stops at the first
        // failed delete, because a failed delete leaves the app in the list and the loop would
        // otherwise repeat forever.
        while(result && appLockoutService.getApplicationsInGroup(groupName).size() > 0)
        {
            result = deleteAppFromGroup(groupName, 
                    appLockoutService.getApplicationsInGroup(groupName).get(0)) & result;
        }
        return result;
    }

    public boolean addAppsToGroup(String groupName, String appList) throws RemoteException {
        
        appList = joinCommaList(appList);
        
        String[] aList = appList.split(",");
        int length = aList.length;
        // Membership is checked against this snapshot, taken before any add, so a name repeated in
        // appList reaches addApplicationToGroup each time it appears.
        List<String> groupAppList = appLockoutService.getApplicationsInGroup(groupName);
        
        boolean result = true;
        for(int i = length; i > 0; i--)
        {
            if(!listHas(groupAppList, aList[i-1]))
            {
                result = result & appLockoutService.addApplicationToGroup(groupName, aList[i-1]);                
			}
        }
        
        return result;
    }
    
    /**
     * List.contains uses equals, so matching is exact and case-sensitive.
     */
    public boolean listHas(List<String> checkList, String item) {
        return checkList.contains(item);
    }
    
    /**
     * Lets every app in the default user group and in COMMON submit XML, adding only those not
     * already allowed; apps that are already allowed count as success.
     */
    public boolean allowDefaultAndCommonApps() throws RemoteException  {
        boolean result = true;
        
        List<String> defaultGroupsApps = appLockoutService.getApplicationsInGroup("__default__user__group__");
        for(int i = defaultGroupsApps.size(); i > 0; i--)
        {
            String appName = defaultGroupsApps.get(i - 1);
            if(!appLockoutService.isAppAllowedToSubmitXml(appName))
            {
                result = appLockoutService.addAppToAllowedXml(appName) & result;
            }
        }
        
        List<String> commonGroupsApps = appLockoutService.getApplicationsInGroup("COMMON");
        for(int i = commonGroupsApps.size(); i > 0; i--)
        {
            String appName = commonGroupsApps.get(i - 1);
            if(!appLockoutService.isAppAllowedToSubmitXml(appName))
            {
                result = appLockoutService.addAppToAllowedXml(appName) & result;
            }            
        }
        return result;
    }
    
    public boolean deleteGroups(String groupList) throws RemoteException {
        
        boolean result = true;
        groupList = joinCommaList(groupList);
        
        String[] groupsToDelete = groupList.split(",");
        for (int i = groupsToDelete.length; i > 0; i--)
        {
            // Process deleting the group
            result = result & deleteGroupByName(groupsToDelete[i - 1]);
        } 
        return result;
    }
    
    /**
     * Tries every user-group pair, e.g. users "u1,u2" and groups "g1,g2" give four addUserToGroup
     * calls; any pair whose group is missing makes the result false.
     */
    public boolean addUsersToGroup(String userList, String groupList) {
        
        boolean result = true;
        
        groupList = joinCommaList(groupList);
        
        String[] groupsToAdd = groupList.split(",");
        String[] usersToAdd = joinCommaList(userList).split(",");

        for (int i = groupsToAdd.length; i > 0; i--) 
        {
            for (String userName : usersToAdd)
                result = result &  addUserToGroup(userName, groupsToAdd[(i - 1)]);
        }
        return result;

    }

    public boolean deleteUsers(String userList) {
        
        boolean result = true;
        userList = joinCommaList(userList);
        
        String[] usersToRemove = userList.split(",");
        
        for (int i=usersToRemove.length; i>0; i--) 
        {
               result = result & deleteUserIfExists(usersToRemove[(i-1)]);
        }
        return result;

    }
    
    /**
     * An existing group counts as success with no remote call.
     */
    public boolean addGroupIfAbsent(String addGroup) throws RemoteException {
        
        boolean result = true;
        if (!listHas(appLockoutService.getGroups(), addGroup)){                
            result = appLockoutService.addGroup(addGroup);
        }
        return result;

    }
    
    public String getAllowedAppList() throws RemoteException {
        String resultStr = null;

        // returns null when the lockout service binder is missing, "*.*" when app lock is disabled
        if(appLockoutService != null)
        {
        	if(appLockoutService.isAppLockEnabled()) {
			        List<String> appsInGroup = appLockoutService.getAllAllowedAppsXml();
			        
			            // With app lock enabled, an empty allowed list yields "" rather than null,
			            // and [a, b] yields "a,b".
			            resultStr = "";
			            for (int i = 0; i < (appsInGroup.size() - 1); i++) {
			                resultStr += appsInGroup.get(i) + ",";
			            }
			            if (appsInGroup.size() > 0)
			            		resultStr += appsInGroup.get(appsInGroup.size() - 1);
        	} else 
        	{
        		resultStr = "*.*";
        	}
			
        }
        else
		  {
		    	Log.i(LOG_TAG, "Applockout service is null -- Didn't get binder object");	    	
		  }
         
        
        return resultStr;
    }
    
    /**
     * Apps that are already allowed are skipped and still count as success.
     */
    public boolean allowAppsForXml(String allowList) throws RemoteException {
        
        allowList = joinCommaList(allowList);
        String[] aList = allowList.split(",");        
        
        boolean result = true;
        for(int i = aList.length; i > 0; i--)
        {
            if(!appLockoutService.isAppAllowedToSubmitXml(aList[i-1])){
                result = result & appLockoutService.addAppToAllowedXml(aList[i-1]);
            }
        }
        
        return result;

    }


    public boolean revokeAppsForXml(String allowList) throws RemoteException {
        
        allowList = joinCommaList(allowList);

        String[] aList = allowList.split(",");
        
        
        boolean result = true;
        for(int i = aList.length; i > 0; i--)
        {
            // Revoking an app that is not currently allowed makes the result false, but the loop
            // still goes on with the other names.
            if(!appLockoutService.isAppAllowedToSubmitXml(aList[i-1])) {                  
                result = false;
            }
            else
            result = appLockoutService.removeAddedAppFromAllowedXml(aList[i-1]) & result;
        }
        
        return result;

    }
    
    

}
