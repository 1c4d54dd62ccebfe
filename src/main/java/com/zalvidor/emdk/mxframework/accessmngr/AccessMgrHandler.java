/*
 * Base handler whose two check methods return RESULT_DEFAULT for any input without throwing
 * themselves. It also collects name and query strings into lists and holds an error code that
 * starts as ERR_SUCCESS.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.zalvidor.emdk.profile.XmlDocument;

import java.util.ArrayList;

public class AccessMgrHandler {
	public static int RESULT_DEFAULT=0;
	public static int RESULT_STOP=-1;
	public static int RESULT_CONTINUE=1;
    public ArrayList names = new ArrayList();
    public ArrayList queries = new ArrayList();
    public String errorCode="ERR_SUCCESS";


    public int checkParam(String paramName ,XmlDocument xml) throws PackageManager.NameNotFoundException, RemoteException{
    	
 	    return RESULT_DEFAULT;
    }
    public int checkParamValue(String paramName,String value ,XmlDocument xml) throws RemoteException{
    	
    	return RESULT_DEFAULT;
    }
    
    public String getErrorCode()
    {
    	return errorCode;
    }
    
    public void addNames(String name[])
    {
    	// Appends in array order; a null array throws NullPointerException, and duplicates are
    	// kept.
    	for(int i=0;i<name.length;i++)
    		names.add(name[i]);
    }
    public void addQueries(String query[])
    {
    	for(int i=0;i<query.length;i++)
    		queries.add(query[i]);
    }

}
