/*
 * Interprets access-manager profile parameters one name/value pair at a time. checkParamValue
 * finds the name's position in paramNames and validates the value. It then either acts at once
 * through the app-lock service, the multi-user manager or an AppLockoutAccessManager helper, or
 * records the value in instance fields for later parameters. Action parameters set mode integers
 * and flags that gate the name, package and signature parameters after them, so a profile must
 * send each action before the values that depend on it. Signatures gathered by the add, delete and
 * sign parameters are applied only when APPVERIFYSIGNMODE arrives with value 2 or 3. checkParam
 * answers queries through errorCode, and failures render an error element into errorCode and
 * return RESULT_STOP to reject a value or RESULT_CONTINUE after a failed action.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.multiuser.IMultiUserManager;
import com.zalvidor.emdk.profile.ParmCipher;
import com.zalvidor.emdk.profile.XmlDocument;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;
import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;

import java.util.Map;

/**
 * Keeps progress between calls on one instance: the flags, action codes, pending arrays and
 * remembered names below are filled by earlier parameters and read by later ones.
 */
public class AccessMgrParameterHandler extends AccessMgrHandler{

	 /**
	  * The three service references are static, so each constructor call replaces the services
	  * seen by every instance of this class, including the privileged command runner assigned
	  * through this.
	  */
	 private static IAppLockoutService appLockService;
	 private static IMultiUserManager multiUserManager;
	 private static IPrivilegedCommandRunner privilegedCommandRunner;
	 private static String logTag = "AccessMgrCharacteristic";
	 /**
	  * Compared case-insensitively with the trimmed ADDUSER1TYPE value; any other value is
	  * rejected with RESULT_STOP.
	  */
	 private static String adminType = "ADMIN";
	 private static String nonAdminType = "NON ADMIN";
	 /**
	  * The allow-submit-XML action, name and disallow parameters are rejected on devices whose SDK
	  * level is below this; ADDPACKAGESIGNALLOWXML has no such check.
	  */
	 private static int minApiLevel = Build.VERSION_CODES.KITKAT;
	 
	 /**
	  * Parallel with addPackageKeys: entry i of the names is paired with entry i of the keys when
	  * signatures are added, so both lists must have the same length. Names come from
	  * ADDPACKAGENAMES with action 1, keys from ADDPACKAGESIGN.
	  */
	 String[] addPackageNames;
	 String[] addPackageKeys;
	 /**
	  * Filled by DELETEPACKAGENAMES with action 1 and by DELETEPACKAGESIGN respectively; unlike
	  * the add pair, these two are used independently and need not match in length.
	  */
	 String[] deletePackageNames;
	 String[] deletePackageKeys;
	 /**
	  * Filled by ADDPACKAGENAMESALLOWXML and ADDPACKAGESIGNALLOWXML and paired by position, like
	  * the add pair above, but added as soon as the keys arrive.
	  */
	 String[] allowXmlPackageNames;
	 String[] allowXmlPackageKeys;
	private AppLockoutAccessManager packageGroupHelper;
	private Context context;
	
	/**
	 * checkParamValue only ever stores 1 or 2 here; applyOperationMode also has cases for 3 and 4.
	 */
	private  int operationMode = 1;
	/**
	 * -1 means the matching action parameter has not been seen yet; the dependent name parameters
	 * test for specific values, so -1 makes them fail with ACTION_UNAVAILABLE.
	 */
	private int addPackageAction = -1;
	private int deletePackageAction = -1;
	private int allowXmlAddAction = -1;
	private int allowXmlSubmitAction = -1;
	
	/**
	 * Gate and effect pairs: deleteAllGroupsFlag, addGroupFlag, deleteUsersFlag and addUserFlag
	 * are set by any valid action value and only let the following name parameters through, while
	 * the paired second flag is set only by action value 1 and makes them act. None is cleared
	 * anywhere in this class, so a later action value 0 does not undo an earlier 1.
	 */
	private Boolean deleteAllGroupsFlag = false;
	private Boolean deleteSpecificGroupsFlag = false;
	private Boolean addGroupFlag  = false;
	private Boolean addGroupNameFlag = false;
	private Boolean deleteUsersFlag  = false;
	private Boolean deleteSpecificUsersFlag = false;
	private Boolean addUserFlag  = false;
	private Boolean addUserWithPasswordFlag = false;
	/**
	 * newUserName is set only when ADDUSER1NAME creates a user and is read by the password, type
	 * and group-name parameters; currentGroupName is set by an add-group name parameter and
	 * cleared after its packages are added.
	 */
	private String newUserName = "";
	private String currentGroupName = "";
	String statusText = "";
	/**
	 * Reset by each of the three public entry points; it carries the outcome of the parameter
	 * being handled.
	 */
	private int resultCode = RESULT_DEFAULT;
	
	/* These flags state if the parameter base action is executed or not  */
	boolean addPackagesPending = false;
	/**
	 * Set when ADDPACKAGESIGN stores keys; together with addPackagesPending it makes
	 * applyAppKeyChanges add signatures. This class never clears the pending flags, so a second
	 * APPVERIFYSIGNMODE 2 or 3 replays the same arrays.
	 */
	boolean addKeysPending = false;
	/**
	 * Set by DELETEPACKAGESACTION value 3 and required by DELETEPACKAGESIGN; it deletes nothing by
	 * itself.
	 */
	boolean deleteAllPackagesFlag = false;
	boolean deleteKeysPending = false;
	boolean deletePackagesPending = false;
	boolean allowXmlAddPending = false;
	boolean allowXmlSubmitPending = false;
	
	/**
	 * Position in this array is the case number in checkParamValue: OPERATIONMODE is 0,
	 * ADDGROUP2ACTION 10, ADDUSER1ACTION 24, SYSTEMSETTINGS 74, APPVERIFYSIGNMODE 84. Group slots
	 * take three names each and user slots five, so group slot n starts at 7 + 3(n-1) and user
	 * slot n at 24 + 5(n-1); user slot 10 starts at 69. Inserting or reordering entries shifts
	 * every later case.
	 */
	private String[] paramNames = {"OPERATIONMODE",
								"DELETEPACKAGESACTION","DELETEPACKAGENAMES",
								"ADDPACKAGESACTION","ADDPACKAGENAMES",
								"DELETEGROUPACTION","DELETEGROUPNAMES",
								"ADDGROUPACTION","ADDGROUPNAME","ADDGROUPPACKAGES",
								"ADDGROUP2ACTION","ADDGROUP2NAME","ADDGROUP2PACKAGES",
								"ADDGROUP3ACTION","ADDGROUP3NAME","ADDGROUP3PACKAGES",
								"ADDGROUP4ACTION","ADDGROUP4NAME","ADDGROUP4PACKAGES",
								"ADDGROUP5ACTION","ADDGROUP5NAME","ADDGROUP5PACKAGES",
								"DELETEUSERACTION","DELETEUSERNAMES",
								"ADDUSER1ACTION","ADDUSER1NAME","ADDUSER1PASSWORD","ADDUSER1TYPE","ADDUSER1GROUPNAMES",
								"ADDUSER2ACTION","ADDUSER2NAME","ADDUSER2PASSWORD","ADDUSER2TYPE","ADDUSER2GROUPNAMES",
								"ADDUSER3ACTION","ADDUSER3NAME","ADDUSER3PASSWORD","ADDUSER3TYPE","ADDUSER3GROUPNAMES",
								"ADDUSER4ACTION","ADDUSER4NAME","ADDUSER4PASSWORD","ADDUSER4TYPE","ADDUSER4GROUPNAMES",
								"ADDUSER5ACTION","ADDUSER5NAME","ADDUSER5PASSWORD","ADDUSER5TYPE","ADDUSER5GROUPNAMES",
								"ADDUSER6ACTION","ADDUSER6NAME","ADDUSER6PASSWORD","ADDUSER6TYPE","ADDUSER6GROUPNAMES",
								"ADDUSER7ACTION","ADDUSER7NAME","ADDUSER7PASSWORD","ADDUSER7TYPE","ADDUSER7GROUPNAMES",
								"ADDUSER8ACTION","ADDUSER8NAME","ADDUSER8PASSWORD","ADDUSER8TYPE","ADDUSER8GROUPNAMES",
								"ADDUSER9ACTION","ADDUSER9NAME","ADDUSER9PASSWORD","ADDUSER9TYPE","ADDUSER9GROUPNAMES",
								"ADDUSER10ACTION","ADDUSER10NAME","ADDUSER10PASSWORD","ADDUSER10TYPE","ADDUSER10GROUPNAMES",
								"SYSTEMSETTINGS","VERSION","ADDPACKAGESACTIONALLOWXML","ADDPACKAGENAMESALLOWXML","ADDPACKAGESIGNALLOWXML",
								"ALLOWSUBMITXMLACTION","ALLOWSUBMITXMLPACKAGENAMES","DISALLOWSUBMITXMLPACKAGENAMES","ADDPACKAGESIGN","DELETEPACKAGESIGN",
								"APPVERIFYSIGNMODE"};
	
    /**
     * Indices used by checkParam: PACKAGENAMES 0, VERSION 1, OPERATIONMODE 2, APPVERIFYSIGNMODE 3.
     */
    private String[] queryParamNames = {"PACKAGENAMES","VERSION","OPERATIONMODE", "APPVERIFYSIGNMODE"};

	public AccessMgrParameterHandler(Context context, IAppLockoutService service,IMultiUserManager multiUserService,
			IPrivilegedCommandRunner privilegedCommandRunner) {
		// names and queries are searched with indexOf, so registering these arrays fixes the case
		// numbers used by both switches.
		addNames(paramNames);
		addQueries(queryParamNames);
		this.context=context;
		appLockService = service;
		multiUserManager = multiUserService;
		this.privilegedCommandRunner = privilegedCommandRunner;
		// Built after the static services are assigned, so it receives the ones passed to this
		// constructor.
		packageGroupHelper = new AppLockoutAccessManager(appLockService, multiUserManager);
	}
	/*
	 * getDeviceBuildVersion() is used to get Api Level of Android device
	 */
	private int getDeviceBuildVersion() {
		
		if(MxAccessMngrCSPService.DEBUG) Log.d(logTag,"getDeviceBuildVersion:  API LEVEL="+Build.VERSION.SDK_INT);
		// Read on each call, so the allow-submit-XML checks compare the running device's SDK level
		// with minApiLevel.
		return Build.VERSION.SDK_INT;
	}

	/*
	 * applyAppKeyChanges() is used to apply app key changes to the system
	 */
	private int applyAppKeyChanges(String paramName, String paramValue, XmlDocument xml){
		// Stays RESULT_DEFAULT when every pending step succeeds. Any failed add or delete turns it
		// to RESULT_CONTINUE while the loops carry on, and only a size mismatch returns
		// RESULT_STOP, before any deletion runs. errorCode is overwritten by each failure, so it
		// ends with the last failure's message.
		int result = RESULT_DEFAULT;
		
		// Both lists must have arrived, names from ADDPACKAGENAMES with action 1 and keys from
		// ADDPACKAGESIGN; with only one of them nothing is added.
		if(addPackagesPending && addKeysPending){
			// Pairing is by position, so the counts must match; names "a,b" with a single key give
			// lengths 2 and 1 and stop here.
			if(addPackageNames.length != addPackageKeys.length){
				errorCode = ParmCipher.renderElement(
						ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE)
						,"AccessMgr", paramName, paramValue,
						"Can not add app signature : Add Package Name and Signature size are not matching");

				return RESULT_STOP;
			}
			else{
				// Walks from the last pair to the first; names "a,b" with keys "k1,k2" call
				// addAppKey for b with k2, then for a with k1.
				for(int i =  addPackageNames.length ;i>0 ;i--){
					// The Signature is built from the key text exactly as the profile gave it.
					Signature sig = new Signature(addPackageKeys[i-1]);

					try {
						// A false return marks this pair as failed but the loop continues; a
						// RemoteException is only printed and leaves result unchanged.
						if(!appLockService.addAppKey(addPackageNames[i-1], sig)){
							xml = ParmCipher.updateElement(
									xml, "AccessMgr",XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", paramName,paramValue,"Error in adding application signature");
							result = RESULT_CONTINUE;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Set by DELETEPACKAGENAMES with action 1, which has already removed the packages from the
		// COMMON group; this step removes their stored signatures.
		if(deletePackagesPending){
			if(deletePackageNames.length != 0){
				for(int i=deletePackageNames.length;i>0;i--){
					Map<String,Signature> appKey = null;
					try {
						// Fetched again for each name, so it reflects keys removed by earlier
						// iterations of this loop.
						appKey = appLockService.getAppKeyData();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					// A package with no stored key is reported as a failure with RESULT_CONTINUE
					// rather than skipped.
					if(appKey.get(deletePackageNames[i-1]) != null){
						try {
							if( !(appLockService.deleteAppKeyByName(deletePackageNames[i-1]))){
								xml = ParmCipher.updateElement(
										xml, "AccessMgr",XmlDocument.ACTION_FAILED);
								errorCode = ParmCipher.renderElement(
										xml,"AccessMgr", paramName,paramValue,"Error in deleting application signature");
								result = RESULT_CONTINUE;
							}

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					else
					{
						xml = ParmCipher.updateElement(
								xml, "AccessMgr",XmlDocument.ACTION_FAILED);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", paramName, paramValue,"Can ot delete app signature - signature is not present for package :"+deletePackageNames[i-1]);
						result = RESULT_CONTINUE;
					}
				}
			}
		}

		// Deletes by signature value rather than by package, once DELETEPACKAGESIGN has filled
		// deletePackageKeys and set this flag, which it only does after DELETEPACKAGESACTION value 3.
		if(deleteKeysPending){
			if(deletePackageKeys.length != 0){
				// Each key text becomes a Signature that is searched among the map's values by
				// Signature equality, not by package name. Failures here are marked
				// ACTION_UNAVAILABLE, where the name deletions above use ACTION_FAILED.
				for(int i=deletePackageKeys.length;i>0;i--){
					Map<String,Signature> appKey = null;
					try {
						appKey = appLockService.getAppKeyData();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					Signature keyToDelete = new Signature(deletePackageKeys[i-1]);
						
					if(appKey.containsValue(keyToDelete)){
						try {
							if( !(appLockService.deleteAppKeyByKey(keyToDelete))){
								xml = ParmCipher.updateElement(
										xml, "AccessMgr",XmlDocument.ACTION_UNAVAILABLE);
								errorCode = ParmCipher.renderElement(
										xml,"AccessMgr", paramName,paramValue,"Error in deleting application signature");
								result = RESULT_CONTINUE;
							}
							
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					else
					{
						xml = ParmCipher.updateElement(
								xml, "AccessMgr",XmlDocument.ACTION_UNAVAILABLE);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", paramName, paramValue,	"Can ot delete app signature - " +deletePackageKeys[i-1]+" signature is not present");
						result = RESULT_CONTINUE;
					}
				}
			}
		}
		// RESULT_STOP returns early from the size check; otherwise this is RESULT_DEFAULT or
		// RESULT_CONTINUE.
		return result;
	}
	
	
	/*
	 * applyOperationMode() is used to apply operation mode to the system
	 */
	public int applyOperationMode(XmlDocument xml){
		
		// Mode 1 turns app lock off, 2 turns it on, 3 turns app lock off and multi-user on, and 4
		// turns both on. A step is skipped when the service already reports the wanted state, and
		// skipping leaves RESULT_DEFAULT.
		resultCode = RESULT_DEFAULT;
		// Any other operationMode value matches no case and returns RESULT_DEFAULT without
		// touching either service.
		switch(operationMode){
		case 1:	try {
					if(appLockService.isAppLockEnabled()){
						if(!appLockService.disableApplicationLock()) {
							xml = ParmCipher.updateElement(
									xml, "AccessMgr","Applock error");
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", "OperationMode","1","Error in disabling AppLock");
							resultCode = RESULT_CONTINUE;
						}
						else {
							resultCode = RESULT_DEFAULT;
						}
					}
					else {
						resultCode = RESULT_DEFAULT ;
					}
				} catch (RemoteException e) {
					// A RemoteException is reported with its message and RESULT_CONTINUE, so
					// processing carries on with the next parameter.
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr","RemoteException"),
							"AccessMgr", "OperationMode","1",e.getMessage());
					resultCode = RESULT_CONTINUE;
				}
			break;

		case 2:
				try {
					if(!appLockService.isAppLockEnabled()){
						if(!appLockService.enableApplicationLock())
						{
							xml = ParmCipher.updateElement(
									xml, "AccessMgr","Applock error");
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", "OperationMode","2","Error in enabling AppLock");
							resultCode = RESULT_CONTINUE;
						}
						else 
							resultCode = RESULT_DEFAULT;
						
					}
					else 
						resultCode = RESULT_DEFAULT;

				} catch (RemoteException e) {
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr","RemoteException"),
							"AccessMgr", "OperationMode","2",e.getMessage());
					resultCode = RESULT_CONTINUE;
				}						
			break;		

		case 3:
				try {
					if(appLockService.isAppLockEnabled()){
						if(!appLockService.disableApplicationLock()){
							xml = ParmCipher.updateElement(
									xml, "AccessMgr","Applock Error");
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", "OperationMode","3","Error in disabling Applock");
							resultCode = RESULT_CONTINUE;
						}
					}
					// Runs whatever the app-lock step above returned; a successful enable sets
					// RESULT_DEFAULT.
					if(!multiUserManager.isMultiUserEnabled()){ 
						if(!multiUserManager.enableMultiUser())
						{
							xml = ParmCipher.updateElement(
									xml, "AccessMgr","Multiuser Error");
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", "OperationMode","3","Error in enabling Multiuser");
							resultCode = RESULT_CONTINUE;
						}
						else 
							resultCode = RESULT_DEFAULT;
					}
					
				} catch (RemoteException e) {
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr","RemoteException"),
							"AccessMgr", "OperationMode","3",e.getMessage());
					resultCode = RESULT_CONTINUE;
				}
			break;		

		case 4:
				try {
					if(!appLockService.isAppLockEnabled()){
						if(!appLockService.enableApplicationLock()){
							xml = ParmCipher.updateElement(
									xml, "AccessMgr","Multiuser Error");
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", "OperationMode","4","Error in enabling Applock");
							resultCode = RESULT_CONTINUE;
						}
					}
					if(!multiUserManager.isMultiUserEnabled()){
						if(!multiUserManager.enableMultiUser()){
							xml = ParmCipher.updateElement(
									xml, "AccessMgr","Multiuser Error");
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", "OperationMode","4","Error in enabling Multiuser");
							resultCode = RESULT_CONTINUE;
						}
						else 
							resultCode = RESULT_DEFAULT;
					}	

				} catch (RemoteException e) {
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr","RemoteException"),
							"AccessMgr", "OperationMode","4",e.getMessage());
					resultCode = RESULT_CONTINUE;
				}						
			break;	
		}

		// Also stored in resultCode, which checkParamValue case 0 copies as its own outcome.
		return resultCode;
	}
	
	/*
	 * checkParam() checks the validity of the query parameters 
	 */
	@Override
	public int checkParam(String type, XmlDocument xml) throws PackageManager.NameNotFoundException, RemoteException {
		// The answer to a query is left in errorCode, for example "2" for OPERATIONMODE while app
		// lock is on; the return value only says whether the query worked.
		resultCode = RESULT_DEFAULT;
		int result = RESULT_DEFAULT;
	
		// Query names match case-insensitively because type is upper-cased before lookup.
		if(!(queries.contains(type.toUpperCase()))){
			errorCode = ParmCipher.renderElement(
					ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM),
					"AccessMgr", type, type, "Param query is not supported");
			result = RESULT_STOP;
		}
		else{
		switch(queries.indexOf(type.toUpperCase())){
	
		// Lists the apps of the default user group followed by those of COMMON, joined as the
		// helper returns them.
		case 0:	errorCode = this.packageGroupHelper.getAppsInGroupString("__default__user__group__");
				errorCode += this.packageGroupHelper.getAppsInGroupString("COMMON");
				resultCode = RESULT_DEFAULT;
				break;
					
		// Reports this application's own versionName; a lookup failure reaches the caller as
		// NameNotFoundException.
		case 1:	PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				errorCode = pInfo.versionName;
				 resultCode = RESULT_DEFAULT;
				break;
		// Answers in OPERATIONMODE terms: 2 when app lock is enabled and 1 when it is not, so 3
		// and 4 are never reported.
		case 2:
			if(appLockService != null){
				if(appLockService.isAppLockEnabled()){
					errorCode = "2";
				 }
				else{
					errorCode = "1";
				}
				resultCode = RESULT_DEFAULT;
			}
			else{
				errorCode = ParmCipher.renderElement(
						ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), 
						"AccessMgr", type, type,"Not bind with Mx service");
				resultCode = RESULT_STOP;
			}
			break;

		// Answers in APPVERIFYSIGNMODE terms, one above the service's key mode: mode 0 gives 1,
		// mode 1 gives 2, mode 2 gives 3. Any other mode leaves errorCode as it was, since this
		// method does not reset it.
		case 3: if(appLockService != null){
			int mode = appLockService.getAppKeyMode();
			if(mode == 0){
				errorCode = "1";
				
			}
			else if(1 == mode){
				errorCode = "2";
				
			}
			else if(2 == mode){
				errorCode = "3";
				
			}
			 resultCode = RESULT_DEFAULT;
		}
		else{
			errorCode = ParmCipher.renderElement(
					ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), 
					"AccessMgr", type, type,"Not bind with Mx service");
			resultCode = RESULT_STOP;
		}
		break;
		
		default:
			errorCode = ParmCipher.renderElement(
					ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM),
					"AccessMgr", type, type, "Wrong value of param - query");
			resultCode = RESULT_STOP;
		}
		// The switch's outcome becomes the return value; the unsupported-name branch keeps its
		// RESULT_STOP.
		result = resultCode;
		}
		return result;
	}

	/* 
	 * checkParamValue() checks the validity of the parameters passed by script
	 */
	@Override
	public int checkParamValue(String type, String value, XmlDocument xml) throws RemoteException {
		// Each call starts from RESULT_DEFAULT and ERR_SUCCESS, so only this parameter's outcome
		// is reported; the state fields set by earlier calls are kept.
		resultCode = RESULT_DEFAULT;
		errorCode = "ERR_SUCCESS";

		if(MxAccessMngrCSPService.DEBUG) Log.d(logTag, "param Type is in handleParameter:: " + type);

		// Parameter names match case-insensitively; an unknown name is rejected before its value
		// is checked.
		if(!names.contains(type.toUpperCase()))
		{
			errorCode = ParmCipher.renderElement(
					ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE),
					"AccessMgr",type, value, "Param type is not supported");
			return RESULT_STOP;
		}
		else{
			if(MxAccessMngrCSPService.DEBUG) Log.d(logTag, "param Type is in handleParameter:: " + type + "  value is ::" + value);

			// Null and empty values are rejected for every name, including VERSION; a value of
			// only spaces passes this check.
			if(null == value || value.isEmpty()){
				errorCode = ParmCipher.renderElement(
						ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM),
						"AccessMgr",type, value, "Param value is null");
				return RESULT_STOP;
			}
			else{
				// The index into names picks the case; paramNames shows the numbering.
				int switchval=names.indexOf(type.toUpperCase());
				
				switch(switchval){
				/* SET OPERATION MODE */
				case 0:	{if(value.equalsIgnoreCase("1")){
						operationMode = 1;					
					}
					else if(value.equalsIgnoreCase("2")){
						operationMode = 2;
					}
					else if(value.equalsIgnoreCase("3")){
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE),
								"AccessMgr", type, value, "Wrong value of param-value");
						return RESULT_STOP;
					}
					else if(value.equalsIgnoreCase("4")){
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE),
								"AccessMgr", type, value, "Wrong value of param-value");
						return RESULT_STOP;
					}
					else {
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE),
								"AccessMgr", type, value, "Wrong value of param-value");
						return RESULT_STOP;
					}
					// Applied at once, so app lock changes when this parameter is read rather than
					// at the end of the profile.
					resultCode = applyOperationMode(xml);
					break; }

				/*  DELETE PACKAGE ACTION */
				case 1:	{ if(value.equalsIgnoreCase("0")){
						// Value 0 records the action so that DELETEPACKAGENAMES is accepted but
						// does nothing.
						deletePackageAction = 0;
					}
					else if(value.equalsIgnoreCase("1")){
						deletePackageAction = 1;		
					}
					else if(value.equalsIgnoreCase("2")){
						
						deletePackageAction = 2;
						// Value 2 empties the COMMON group at once; a following names parameter is
						// then accepted and ignored.
						if((packageGroupHelper.removeAllAppsFromGroup("COMMON")))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
									"AccessMgr", type, value, "Error in deleting all packages");
							resultCode = RESULT_CONTINUE;
						}
					}
					else if(value.equalsIgnoreCase("3")){
						// Value 3 leaves deletePackageAction unchanged, so DELETEPACKAGENAMES is
						// still rejected unless an earlier action set it; it only opens
						// DELETEPACKAGESIGN.
						deleteAllPackagesFlag = true;							
					}
					else {
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE),
								"AccessMgr", type, value, "Wrong value of delete package action value");
						return RESULT_STOP;
					}

					break; }
					
				/*  DELETEPACKAGENAMES    */
				case 2:
					{if(((deletePackageAction == 1) || (deletePackageAction == 0) || (deletePackageAction == 2))){
						// Only action 1 acts; after 0 or 2 the names are accepted silently.
						if(deletePackageAction == 1){
							// The split list is kept for applyAppKeyChanges, which deletes the
							// matching signatures when APPVERIFYSIGNMODE 2 or 3 arrives; the
							// COMMON group is updated now from the raw value.
							deletePackageNames=packageGroupHelper.trimCommaList(value).split(",");
							deletePackagesPending = true;
							if((packageGroupHelper.removeAppsFromGroup("COMMON", value))){
								resultCode = RESULT_DEFAULT;
							}
							else
							{
								errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), 
									"AccessMgr", type, value, " Error in deleting packages");
								resultCode = RESULT_CONTINUE;
							}
						}
					}
					else{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
								type, value, " Delete package action is not available");
						return RESULT_STOP;
					}
					
					break;}
					
				/*   ADD PACKAGE ACTION */
				case 3: {	
					// Both 0 and 1 are valid, but only 1 makes ADDPACKAGENAMES act.
					if(value.equalsIgnoreCase("0")){
						addPackageAction = 0;
					}
					else if(value.equalsIgnoreCase("1")){
						addPackageAction = 1;
					}
					else{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE), "AccessMgr",
								type, value, "Wrong value of param-value ");
						return RESULT_STOP;
					}
					break; }
				
				/*    ADD PACKAGE NAMES  */
				case 4: 
				{if((addPackageAction == 1)|| (addPackageAction == 0))
				{
					if(addPackageAction == 1){
						if(MxAccessMngrCSPService.DEBUG) Log.i(logTag, "Come for add package to whitelist and app verify sign list");

						// Stored for pairing by position with the ADDPACKAGESIGN keys in
						// applyAppKeyChanges; the packages join COMMON right away, whatever later
						// happens to their signatures.
						addPackageNames = packageGroupHelper.trimCommaList(value).split(",");
						
						addPackagesPending = true;

						if((packageGroupHelper.addAppsToGroup("COMMON", value))){
							resultCode = RESULT_DEFAULT;
						}
						else
						{
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr", 
									type, value, " Error in adding packages");
							resultCode = RESULT_CONTINUE;            
						}
						if(MxAccessMngrCSPService.DEBUG) Log.i(logTag, "Come for add package to whitelist and app verify sign list");
					}
				} 
				
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " Add package action is not available");
					return RESULT_STOP;
				}
				break; }

				/*    DELETE GROUP ACTION  */
				case 5: 
				{	if(value.equalsIgnoreCase("0")){
	
					// Value 0 only opens DELETEGROUPNAMES, which then accepts names without
					// deleting anything.
					deleteAllGroupsFlag = true;          
	
	
				}
				else if(value.equalsIgnoreCase("1")){
	
					// Value 1 opens DELETEGROUPNAMES and makes it remove the listed groups.
					deleteAllGroupsFlag = true;          
					deleteSpecificGroupsFlag = true;
				}
				else if(value.equalsIgnoreCase("2")){
	
					deleteAllGroupsFlag = true;           
	
					// Value 2 deletes every group now; later group names are accepted and ignored.
					if((packageGroupHelper.deleteAllGroups()))
					{
						resultCode = RESULT_DEFAULT;  
					}
					else{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), 
								"AccessMgr",type, value, "Error in deleting all groups");                    
						resultCode = RESULT_CONTINUE;            
					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM), "AccessMgr",
							type, value, " Delete group action contains wrong value");
					return RESULT_STOP;
				}
				break; }
				
				/*   DELETE GROUP NAMES */
				case 6: 
				{if(deleteAllGroupsFlag){
	
					// Groups are removed only after action 1; after 0 or 2 the names are accepted
					// and ignored.
					if(deleteSpecificGroupsFlag){
						
						if((packageGroupHelper.removeGroups(value.trim())))
						{
							resultCode = RESULT_DEFAULT;  
						}
						else
						{
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr",
									type, value, "Error in deleting specific groups");
							resultCode = RESULT_CONTINUE;  
						}
					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " Delete group action is not available");
					return RESULT_STOP;
				}
				break; }
				
				/*    ADD GROUP ACTION  */
				case 7: 
				case 10: 
				case 13: 
				case 16: 
				case 19: 
				{ if(value.equalsIgnoreCase("0")){
					// The five ADDGROUP slots share one pair of flags, so an action in any slot
					// opens the name and package parameters of every slot.
					addGroupFlag = true;
	
				}
				else if(value.equalsIgnoreCase("1")){
	
					// Value 1 also lets the name and packages parameters create the group and fill
					// it.
					addGroupFlag = true;
					addGroupNameFlag = true;
	
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM), "AccessMgr",
							type, value, " Add group action contains wrong value ");
					return RESULT_STOP;
				}
				break; }
				
				/*    ADD GROUP NAME  */
				case 8: 
				case 11: 
				case 14: 
				case 17: 
				case 20: 
				{	if(addGroupFlag){
					if(addGroupNameFlag){
						// Remembered for the packages parameter of the same slot; it is trimmed
						// here, but ensureGroupExists receives the untrimmed value.
						currentGroupName = value.trim();
						Log.d(logTag, "group in ADDGROUP1NAME" + currentGroupName);

						// An existing group is left as it is and counts as success; getGroups is
						// called again for the debug log line below.
						boolean group = packageGroupHelper.listHas(appLockService.getGroups(), currentGroupName);
						Log.d(logTag, "group in ADDGROUP1NAME group::::"+group);
						Log.d(logTag, "group in ADDGROUP1NAME group list::::"+appLockService.getGroups().toString());

						if(!group){
							if((packageGroupHelper.ensureGroupExists(value)))
							{
								resultCode = RESULT_DEFAULT;  
							}
							else
							{
								errorCode = ParmCipher.renderElement(
										ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr",
										type, value, "Error in adding group");
								resultCode = RESULT_CONTINUE;  
							}
						}

					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " Add group action is not available ");
					return RESULT_STOP;
				}
				break; }
				
				/*  ADD GROUP PACKAGES */
				case 9: 
				case 12: 
				case 15: 
				case 18: 
				case 21: 
				{  	if(addGroupFlag){
					if(addGroupNameFlag){
						Log.d(logTag, "group in ADDGROUP1PACKAGES" + currentGroupName);
						// Needs a name remembered from an add-group name parameter; the name is
						// cleared after each successful add, so each slot needs its own name
						// parameter first.
						if(currentGroupName.isEmpty() || currentGroupName == null){
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
									type, value, "Group name is null, please provide group name ");
							return RESULT_STOP;
							}
						
						// On failure the name is kept, so a later packages parameter can still
						// target the same group.
						if((packageGroupHelper.addAppsToGroup(currentGroupName, value)))
						{
							currentGroupName = "";
							resultCode = RESULT_DEFAULT;  
						}
					  else {
						  errorCode = ParmCipher.renderElement(
								  ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr",
								  type, value, "Error in adding packages in " + currentGroupName);
						  resultCode = RESULT_CONTINUE;
						  }
					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " Add group action is not available ");
					return RESULT_STOP;
				}
				break; }

				/* DELETE USER ACTION  */
				case 22: 
				{ if(value.equalsIgnoreCase("0")){

					// Value 0 only opens DELETEUSERNAMES, which then does nothing; value 1 makes
					// it delete the listed users.
					deleteUsersFlag = true;
				}
				else if(value.equalsIgnoreCase("1")){

					deleteUsersFlag = true;
					deleteSpecificUsersFlag = true;
				}
				else if(value.equalsIgnoreCase("2")){
					deleteUsersFlag = true;            

					// Value 2 deletes every user now; later user names are accepted and ignored.
					if((packageGroupHelper.deleteAllUsers()))
					{
						resultCode = RESULT_DEFAULT;  
					}
					else{
						xml = ParmCipher.updateElement(
								xml, "AccessMgr", XmlDocument.ACTION_FAILED);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", type, value, "Error in deleting all users");
						resultCode = RESULT_CONTINUE;
					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM), "AccessMgr",
							type, value, " Wrong value of DeleteUserAction ");
					return RESULT_STOP;
				}
				break; }

				/* DELETE USER NAMES   */
				case 23: 
				{	if(!deleteUsersFlag){
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " delete user action is not available ");
					return RESULT_STOP;
				}
				if(deleteSpecificUsersFlag){
					
					// Names are passed trimmed to the helper, which removes the listed users.
					if((packageGroupHelper.deleteUsers(value.trim())))
					{
						resultCode = RESULT_DEFAULT;  
					}
					else{
						xml = ParmCipher.updateElement(
								xml, "AccessMgr", XmlDocument.ACTION_FAILED);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", type, value, "Error in deleting specific users");
						resultCode = RESULT_CONTINUE;
					}
				}			  
				
				break;}
				
				/* ADD USER1 ACTION   */
				case 24: 
				{	if(value.equalsIgnoreCase("0")){
					// Action 0 opens the ADDUSER1 parameters without creating anything; with 1 the
					// name parameter creates the user and the password and group-name parameters
					// act on it.
					addUserFlag = true;
				}
				else if(value.equalsIgnoreCase("1")){

					addUserFlag = true;
					addUserWithPasswordFlag = true;                    
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM), "AccessMgr",
							type, value, " Wrong value of AddUserAction ");
					return RESULT_STOP;
				}

				break; }

				/* ADD USER1 NAME  */
				case 25: 
				{	if(!addUserFlag){
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " add user action is not available ");
					return RESULT_STOP;
				}
				if(addUserWithPasswordFlag){
					
					// The trimmed name is remembered only when the user is created, so after a
					// failure the later parameters use whatever user was remembered before, or
					// reject if none was.
					if((multiUserManager.addUser(value.trim())))
					{                      
						newUserName = value.trim();
						resultCode = RESULT_DEFAULT;  
					}
					else
					{
						xml = ParmCipher.updateElement(
								xml, "AccessMgr", XmlDocument.ACTION_FAILED);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", type, value, "Error in adding user");
						resultCode = RESULT_CONTINUE;
					}
				}
				break; }

				/* ADD USER1 PASSWORD */
				case 26: 
				{	if(!addUserFlag){
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " add user action is not available ");
					return RESULT_STOP;
				}
				if(addUserWithPasswordFlag){
					// Requires a user created by ADDUSER1NAME; the password is passed as given,
					// without trimming.
					if(newUserName.isEmpty() || newUserName == null)
					{            
						xml = ParmCipher.updateElement(
								xml, "AccessMgr",XmlDocument.ACTION_FAILED);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", type, value, "User name is null or empty");
						resultCode = RESULT_CONTINUE;

					}
					else{
						
						if((multiUserManager.setPassword(newUserName, value)))
						{
							// Enabling follows the password; its result does not affect
							// resultCode.
							multiUserManager.enableUser(newUserName);
							resultCode = RESULT_DEFAULT;
						}
						else
						{
							xml = ParmCipher.updateElement(
									xml, "AccessMgr", XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", type, value, "Error in adding password");
							resultCode = RESULT_CONTINUE;
						}
					}
				}
				break; }

				/* ADD USER1 TYPE   */
				case 27: 
				{if(!addUserFlag){
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " add user action is not available ");
					return RESULT_STOP;
				}
				// Unlike the other ADDUSER1 parameters, TYPE acts whenever addUserFlag is set,
				// even after action 0, as long as a user name was remembered earlier.
				if(newUserName.isEmpty() || newUserName == null)
				{            
					xml = ParmCipher.updateElement(
							xml, "AccessMgr",XmlDocument.ACTION_FAILED);
					errorCode = ParmCipher.renderElement(
							xml,"AccessMgr", type, value, "User name is null or empty");
					resultCode = RESULT_CONTINUE;
				}

				if(!newUserName.isEmpty() && newUserName != null){
					
					// Matches ADMIN or NON ADMIN, ignoring case and surrounding spaces.
					if(value.trim().equalsIgnoreCase(adminType))
					{
						if(multiUserManager.enableAdminPermission(newUserName))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{
							xml = ParmCipher.updateElement(
									xml, "AccessMgr", XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", type, value, "Error in enabling user as admin");
							resultCode = RESULT_CONTINUE;
						}
					}
					else if(value.trim().equalsIgnoreCase(nonAdminType))
					{
						if(multiUserManager.disableAdminPermission(newUserName))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{
							xml = ParmCipher.updateElement(
									xml, "AccessMgr", XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", type, value, "Error in disabling user as admin");
							resultCode = RESULT_CONTINUE;
						}
					}
					else{
						xml = ParmCipher.updateElement(
								xml, "AccessMgr", XmlDocument.ACTION_FAILED);
						errorCode = ParmCipher.renderElement(
								xml,"AccessMgr", type, value, "Wrong valur of AddUserType");
						// An unknown type sets RESULT_STOP without returning early; the break
						// below still returns it.
						resultCode = RESULT_STOP;
					}
				}
				break; }

				/* ADD USER1 GROUP NAMES */
				case 28: 
				{if(!addUserFlag){
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value, " add user action is not available ");
					return RESULT_STOP;
				}
				if(addUserWithPasswordFlag){
					if(newUserName.isEmpty() || newUserName == null)
					{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr",
								type, value, "User name is null or empty");
						resultCode = RESULT_CONTINUE;                    

					}
					if(!newUserName.isEmpty() && newUserName != null){
						
						// The trimmed group list is passed to the helper, which adds the
						// remembered user to those groups.
						if((packageGroupHelper.addUserToGroups(newUserName,value.trim())))
						{
							resultCode = RESULT_DEFAULT; 
						}
						else{
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr",
									type, value, "Error in adding user to groups");
							resultCode = RESULT_CONTINUE;
						}
					}
				}
				break; }

				/*   ADD USER2ACTION  */
				case 29: 
				case 30: 
				case 31: 
				case 32: 
				case 33: 
				case 34: 
				case 35: 
				case 36: 
				case 37: 
				case 38: 
				case 39: 
				case 40: 
				case 41: 
				case 42: 
				case 43: 
				case 44: 
				case 45: 
				case 46: 
				case 47: 
				case 48: 
				case 49: 
				case 50: 
				case 51: 
				case 52: 
				case 53: 
				case 54: 
				case 55: 
				case 56: 
				case 57: 
				case 58: 
				case 59: 
				case 60: 
				case 61: 
				case 62: 
				case 63: 
				case 64: 
				case 65: 
				case 66: 
				case 67: 
				case 68: 
				case 69: 
				case 70: 
				case 71: 
				case 72: 
				case 73: 
				{
					// Parameters of user slots 2 to 10, indices 29 to 73, take no action:
					// errorCode becomes INVALID_VALUE while resultCode stays RESULT_DEFAULT.
					errorCode = XmlDocument.INVALID_VALUE;
					break;
				}
				   
				/*     SYSTEM SETTINGS   */
				case 74: 
				{	if(MxAccessMngrCSPService.DEBUG) Log.i(logTag, "calling settings parameters");
				
				
				// Writes the persist.mx.syssettings.full property through the privileged command
				// runner: value 1 sets it to true and 2 to false. The writer is created before the
				// value is checked.
				ReducedSettingsWriter systemSettingsWriter = new ReducedSettingsWriter(
						context, this.privilegedCommandRunner);
				
				if(value.equalsIgnoreCase("1")){
					systemSettingsWriter.runSetprop("persist.mx.syssettings.full","true");
					resultCode= RESULT_DEFAULT;
				}
				else if(value.equalsIgnoreCase("2")){
					systemSettingsWriter.runSetprop("persist.mx.syssettings.full","false");
					resultCode=RESULT_DEFAULT;
				}

				
				else {
						errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE),"AccessMgr",
									type, value, "Wrong value of param-value");
						return RESULT_STOP;
				}
				
				break; }
				
				/*  VERSION  */
				case 75: { break;}
				
				/*    ADD PACKAGE ACTION FOR ALLOW SUBMIT XML  */
				case 76: {	if(getDeviceBuildVersion() < minApiLevel)
				{
					// Rejected below minApiLevel before the value is looked at; the message
					// includes the device's SDK level.
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE), "AccessMgr",
							type, value, "This feature is not supported in API level "+getDeviceBuildVersion());
					return RESULT_STOP;
				}
				// Only 1 makes ADDPACKAGENAMESALLOWXML act; after 0 it accepts names silently.
				if(value.equalsIgnoreCase("0")){
					allowXmlAddAction = 0;
				}
				else if(value.equalsIgnoreCase("1")){
					allowXmlAddAction = 1;
				}
				else{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM), "AccessMgr",
							type, value, "Wrong value of param ");
					return RESULT_STOP;
				}
				break;}
				
				
				/*    ADD ALLOW SUBMIT XML PACKAGE NAMES  */
				case 77: {	
					if(getDeviceBuildVersion() < minApiLevel )
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE), "AccessMgr",
							type, value, "This feature is not supported in API level "+getDeviceBuildVersion());
					return RESULT_STOP;
				}
				if((allowXmlAddAction == 1) || (allowXmlAddAction == 0))
				{
					if(allowXmlAddAction == 1)
					{
						// With action 1 the packages are first added to COMMON and then allowed to
						// submit XML; the second step runs whatever the first one returned.
						if((packageGroupHelper.addAppsToGroup("COMMON", value)))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{
							xml = ParmCipher.updateElement(
									xml, "AccessMgr", XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", type, value," Error in adding packages to whitelist");
							resultCode = RESULT_CONTINUE;
						}

						if(packageGroupHelper.allowApps(value))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
									"AccessMgr", type, value," Error in adding packages to allow submit XML");
							resultCode = RESULT_CONTINUE;
						}
						// Kept with allowXmlAddPending for pairing with the ADDPACKAGESIGNALLOWXML
						// keys, which are added as soon as they arrive.
						allowXmlPackageNames = packageGroupHelper.trimCommaList(value).split(",");
						allowXmlAddPending = true;
						
					}

				} 
				
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value," Add package action allow xml is not available");
					return RESULT_STOP;
				}
				break; 
				}
				
				/*    ADD ALLOW SUBMIT XML PACKAGE KEYS  */
				case 78: {
					// No API-level or action check here. The keys are stored and, if
					// ADDPACKAGENAMESALLOWXML already stored names, added at once; the names
					// parameter does not look for stored keys, so it must come first for keys to
					// be added.
					allowXmlPackageKeys = packageGroupHelper.trimCommaList(value).split(",");
					allowXmlSubmitPending = true;
					resultCode = RESULT_DEFAULT;
					// allowXmlSubmitPending was set just above, so this only tests whether names
					// are pending.
					if(allowXmlAddPending && allowXmlSubmitPending){
						if(allowXmlPackageNames.length != allowXmlPackageKeys.length){
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE),
									"AccessMgr", type, value,
									"Can not add app signature : Add Package Name and Signature size are not matching");
							return RESULT_STOP;
						}
						else
						{
							// Pairs names and keys by position from last to first, as
							// applyAppKeyChanges does; names a,b with keys k1,k2 add b with k2,
							// then a with k1.
							for(int i =  allowXmlPackageNames.length ;i>0 ;i--){
								Signature sig = new Signature(allowXmlPackageKeys[i-1]);
								try {
									if(!appLockService.addAppKey(allowXmlPackageNames[i-1], sig)){
										xml = ParmCipher.updateElement(
												xml, "AccessMgr",XmlDocument.ACTION_FAILED);
										errorCode = ParmCipher.renderElement(
												xml,"AccessMgr",type,value,"Error in adding application signature");
										resultCode = RESULT_CONTINUE;
									}

								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;  
				  }
				
				/*   ALLOW SUBMIT XMLACTION   */
				case 79: {
					if(getDeviceBuildVersion() < minApiLevel )
					{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE), "AccessMgr",
								type, value, "This feature is not supported in API level "+getDeviceBuildVersion());
						return RESULT_STOP;
					}
					if(value.equalsIgnoreCase("0")){
						allowXmlSubmitAction = 0;
					}
					else if(value.equalsIgnoreCase("1")){
						allowXmlSubmitAction = 1;
					}
					else if(value.equalsIgnoreCase("2")){
						// Value 2 at once allows each app of the default group to submit XML;
						// ALLOWSUBMITXMLPACKAGENAMES is then accepted but does nothing.
						allowXmlSubmitAction = 2;

						if((packageGroupHelper.allowDefaultGroupApps()))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{
							errorCode = ParmCipher.renderElement(
									ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED), "AccessMgr",
									type, value," Error in adding whitelisted packages to allow submit XML");
							resultCode = RESULT_CONTINUE;
						}
					}
					else{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM), "AccessMgr",
								type, value, "Wrong value of param ");
						return RESULT_STOP;
					}
					break; }
				
				/*    ALLOW SUBMIT XML PACKAGE NAMES  */
				case 80: {	
					if(getDeviceBuildVersion() < minApiLevel)
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE), "AccessMgr",
							type, value, "This feature is not supported in API level "+getDeviceBuildVersion());
					return RESULT_STOP;
				}
				if((allowXmlSubmitAction == 1) || (allowXmlSubmitAction == 0) || (allowXmlSubmitAction == 2))
				{
					// Only action 1 adds the listed packages; after 0 or 2 the names are accepted
					// and ignored.
					if((allowXmlSubmitAction == 1))
					{
						if((packageGroupHelper.allowApps(value)))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{

							xml = ParmCipher.updateElement(
									xml, "AccessMgr", XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", type, value," Error in adding packages to allow submit XML");
							resultCode = RESULT_CONTINUE;
						}
					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value," allow submit xml action is not available");
					return RESULT_STOP;
				}
				break; 
				} 
				
				/*    DISALLOW SUBMIT XML PACKAGE NAMES  */
				case 81: {
					if(getDeviceBuildVersion() < minApiLevel )
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_VALUE), "AccessMgr",
							type, value, "This feature is not supported in API level "+getDeviceBuildVersion());
					return RESULT_STOP;
				}
				if((allowXmlSubmitAction == 1) || (allowXmlSubmitAction == 0) || (allowXmlSubmitAction == 2))
				{
					// Revoking works after action 1 or 2, so apps allowed through the default
					// group can be taken back one by one; after 0 the names are accepted and
					// ignored.
					if((allowXmlSubmitAction == 1) || (allowXmlSubmitAction == 2))
					{
						if((packageGroupHelper.revokeAllowedApps(value)))
						{
							resultCode = RESULT_DEFAULT;
						}
						else{

							xml = ParmCipher.updateElement(
									xml, "AccessMgr", XmlDocument.ACTION_FAILED);
							errorCode = ParmCipher.renderElement(
									xml,"AccessMgr", type, value," Error in deleting packages from allow submit XML");
							resultCode = RESULT_CONTINUE;
						}
					}
				}
				else
				{
					errorCode = ParmCipher.renderElement(
							ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
							type, value,"Allow submit xml action is not available");
					return RESULT_STOP;
				}
				break; 
				}
				
				/*     ADD PACKAGENAMES-SIGN         */
				case 82:
				{
					// Stored with no gate and used only by applyAppKeyChanges when
					// APPVERIFYSIGNMODE 2 or 3 follows, paired by position with the
					// ADDPACKAGENAMES list.
					addPackageKeys = packageGroupHelper.trimCommaList(value).split(",");
					
					addKeysPending = true;	
					break;
				}
				
				/*    DELETE PACKAGENAMES-SIGN       */
				case 83:
				{
					// Opened only by DELETEPACKAGESACTION value 3; the keys are deleted later, by
					// applyAppKeyChanges.
					if(deleteAllPackagesFlag){
						deletePackageKeys = packageGroupHelper.trimCommaList(value).split(",");
						deleteKeysPending = true;
					}
					else{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_UNAVAILABLE), "AccessMgr",
								type, value,"Delete specified Signature action is not available");
						return RESULT_STOP;
					}
					break;
				}
				
				/*     APP VERIFY MODE      */
				case 84:{
					if(value.equalsIgnoreCase("0")){
						// Value 0 leaves the app verification mode unchanged
					}
					else if(value.equalsIgnoreCase("1")){
						// Value 1 selects key mode 0 and writes it only when the mode differs;
						// pending signature lists are not applied for this value.
						if(!(appLockService.getAppKeyMode() == 0) )
							if(! (appLockService.setAppKeyMode(0))){
								errorCode = ParmCipher.renderElement(
											ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
											"AccessMgr", type, value," Error in setting app verification mode to - Do not verify app signature");
								resultCode = RESULT_CONTINUE;
								}
					}
					else if(value.equalsIgnoreCase("2"))
					{
						// Pending signature additions and deletions are applied first, and the
						// mode change below is still attempted afterwards.
						resultCode = applyAppKeyChanges(type, value, xml);
						// The mode is left alone when it is already 1; otherwise it can only be
						// set while app lock is enabled, and a disabled lock is reported as a
						// failure with RESULT_CONTINUE.
						if(!(1 == appLockService.getAppKeyMode()))
							{ if(appLockService.isAppLockEnabled()){ 
								if(! (appLockService.setAppKeyMode(1)))
								{
									errorCode = ParmCipher.renderElement(
											ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
											"AccessMgr", type, value," Error in setting app verification mode to - Verify user app signature");
									resultCode = RESULT_CONTINUE;
								}
							}
							else{
								errorCode = ParmCipher.renderElement(
										ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
										"AccessMgr", type, value,"Can not set app verification mode - Applock is disabled");
								resultCode = RESULT_CONTINUE;
							}
							}
					}
					else if(value.equalsIgnoreCase("3")){	
						
						// Same steps as value 2 but targeting key mode 2; value n of this
						// parameter maps to key mode n - 1, as in the APPVERIFYSIGNMODE query.
						resultCode = applyAppKeyChanges(type, value, xml);
						if(!(2 == appLockService.getAppKeyMode()))
							{ if(appLockService.isAppLockEnabled()){ 
									if(! ((appLockService.setAppKeyMode(2))))
									{
										errorCode = ParmCipher.renderElement(
												ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
												"AccessMgr", type, value," Error in setting app verification mode to - Verify all apps signature");
										resultCode = RESULT_CONTINUE;	
									}
								}
							else{
								errorCode = ParmCipher.renderElement(
										ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.ACTION_FAILED),
										"AccessMgr", type, value,"Can not set app verification mode - Applock is disabled");
								resultCode = RESULT_CONTINUE;
							}
							}
					}	
					else
					{
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr", XmlDocument.INVALID_PARAM),
								"AccessMgr", type, value, "Wrong value of param ");
						return RESULT_STOP;
					}
					break;
				}
				
				
				default : 
						errorCode = ParmCipher.renderElement(
								ParmCipher.updateElement(xml, "AccessMgr",XmlDocument.INVALID_NAME),
								"AccessMgr",type, value, "Wrong value of param-name");
						 return RESULT_STOP;
				}					
			}
		}
		// Cases that break end here and return whatever resultCode their steps left, which is
		// RESULT_DEFAULT when nothing failed.
		return resultCode;
	}

}
