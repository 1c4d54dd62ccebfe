/*
 * Base parameter handler for AccessMgr requests. Both handle methods return STATUS_OK without
 * reading their arguments, so any real handling comes from overriding them. Two lists gather item
 * and query names, and lastError holds the text that getLastError reports.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.zalvidor.emdk.profile.XmlDocument;

import java.util.ArrayList;

public class AccessMgrParser {

    // status codes returned by handlers
    public static int STATUS_OK = 0;
    public static int STATUS_ERROR = -1;
    public static int STATUS_RETRY = 1;
    public ArrayList pendingItems = new ArrayList();
    public ArrayList pendingQueries = new ArrayList();
    public String lastError = "ERR_SUCCESS";

    public int handleParam(String param, XmlDocument d) throws PackageManager.NameNotFoundException, RemoteException {
            return(STATUS_OK);
    }

    public int handleParamValue(String param, String value, XmlDocument d) throws RemoteException{
            return(STATUS_OK);
    }

    public String getLastError() {
            return(lastError);
    }

    /**
     * Appends in array order and keeps duplicates; a null array throws NullPointerException.
     */
    public void addPendingItems(String items[]) {
            for (int i=0; i<items.length; i++) {
                    pendingItems.add(items[i]);
            }
    }

    public void addPendingQueries(String items[]) {
            for (int i=0; i<items.length; i++) {
                    pendingQueries.add(items[i]);
            }
    }
}
