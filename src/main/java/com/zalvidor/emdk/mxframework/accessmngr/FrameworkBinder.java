/*
 * Binder stub through which the Mx framework hands AccessMgr XML to MxAccessMngrCSPService. Both
 * XML entry points answer with an error document when the request's DSD version is unsupported or
 * the caller is not authorized. Otherwise they wrap the service's result in an AccessMgr response.
 * getValue answers a single key by binding to the app lockout service if needed and reading its
 * allowed app list.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlUtils;
import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;

import java.util.Map;

class FrameworkBinder extends MxFrameworkStub
{
	final MxAccessMngrCSPService service;

    FrameworkBinder(MxAccessMngrCSPService service)
    {
        this.service = service;
    }

	@Override
	public String processXML(String sRequest)
	{
	    // The version check runs before the caller check, so an unsupported version is reported
	    // even to an unauthorized caller.
	    if(MxAccessMngrCSPService.debugLogging) Log.i("MxAccessMngrCSPService", (new StringBuilder())
	            .append("processXML: received Mx framework request: sRequest=").append(sRequest).toString());
	    
	    String returnValue = null;
	    
	    XmlDocument requestDocument = new XmlDocument(sRequest);
	    if(!service.isVersionSupported(sRequest))
	    {
	        XmlDocument errorResult = XmlUtils.buildError(requestDocument, "AccessMgr", "The DSD version is higher than current supported DSD 4.2");
	        returnValue = errorResult.toString();
	    } else
	    if(!service.isCallerAuthorized())
	    {
	        XmlDocument errorResult = XmlUtils.buildError(requestDocument, "AccessMgr", "Caller is Unauthorized");
	        returnValue = errorResult.toString();
	    } else
	    {
	        // The service result is parsed again so that buildResponse can wrap it with the
	        // AccessMgr type and version 4.2.
	        String processResult = service.processAccessMgrRequest(sRequest);
	        XmlDocument resultDoc = new XmlDocument(processResult);
	        returnValue = XmlUtils.buildResponse(resultDoc, "AccessMgr", "4.2").toString();
	        if(MxAccessMngrCSPService.debugLogging)
	            Log.d("MxAccessMngrCSPService", "Result from AccessMgrCSP " + returnValue);
	    }
	    return returnValue;
	}
	
    @Override
    public String processXmlRequest(String request, Map reserved) 
    {
        // reserved is only logged; it has no effect on the result.
        if(MxAccessMngrCSPService.debugLogging) Log.d("MxAccessMngrCSPService", "processXmlRequest: " + reserved);
        
        String response = null;
        
        XmlDocument xmldocument = new XmlDocument(request);
        
        if(!service.isVersionSupported(request)) 
        {
            XmlDocument errorDoc = 
                    XmlUtils.buildError(xmldocument, "AccessMgr", "The DSD version is higher than current supported DSD 4.2");
            response = errorDoc.toString();
        } 
        else if (!service.isCallerAuthorized()) 
        {
            XmlDocument errorDoc = XmlUtils.buildError(xmldocument, "AccessMgr", "Caller is Unauthorized");
            response = errorDoc.toString();
        } 
        else 
        {
            
                // processXML repeats both checks and already returns a built response, which is
                // parsed and passed through buildResponse a second time here.
                String result = processXML(request);
                XmlDocument resultDoc = new XmlDocument(result);
                response = XmlUtils.buildResponse(resultDoc, "AccessMgr", "4.2").toString();
            
            if(MxAccessMngrCSPService.debugLogging) Log.d("MxAccessMngrCSPService", "Result from AccessMgrCSP " + response);
        }
        
        return response;
    }
    
    
    
    /*
     *  Returns the comma separated list of apps allowed to submit XML
     *  for the key AllowSubmitXMLPackageNames, null for any other key.
     */
    @Override
    public String getValue(String key) {
    	
    	 if(MxAccessMngrCSPService.debugLogging) Log.d("MxAccessMngrCSPService", "processMap: sKey="+ key);
    	 
    	 String mapResponse = null; 	

    	 	// Each wait is 30 ms, so the cap of 100 tries bounds the wait to roughly 3 seconds; an
    	 	// interrupted sleep is not counted as a try.
    	 	int waitForService = 0; //maximum number of times to wait for any services to connect
    	 	
    	// Matching is case-insensitive, and a null key skips straight to returning null.
    	if (key != null && key.compareToIgnoreCase("AllowSubmitXMLPackageNames") == 0)
	    	{
	    		// bindService returns before any connection is made, so the loop below polls the
	    		// field until it is set.
	    		if(service.appLockoutService == null)
					service.bindService(new Intent(IAppLockoutService.class.getName()),
		                		 service.appLockoutConnection, Context.BIND_AUTO_CREATE);
	    		
	    		while (service.appLockoutService == null && waitForService < 100 ) {
		    		try {
						Thread.sleep(30);
						waitForService ++;
					} catch (InterruptedException e) {
					}
	    		}
	    		// If the lockout service still has not connected after the wait, the manager gets
	    		// null and getAllowedAppList returns null. Constructing the manager also replaces
	    		// the static lockout service shared by all AppGroupManager instances.
	    		AppGroupManager appGroupManager = new AppGroupManager(service.appLockoutService);
	    		try {
	    			mapResponse = appGroupManager.getAllowedAppList();
	    			if(MxAccessMngrCSPService.debugLogging) Log.d("MxAccessMngrCSPService", "allowed app list ="+ mapResponse);
	    		} catch (RemoteException e) {
	    			if(MxAccessMngrCSPService.debugLogging) Log.d("MxAccessMngrCSPService", "RemoteException"+ e.getMessage());
	    			mapResponse = null;
	    		}
	    	}
	    	else 
			{
				if(MxAccessMngrCSPService.debugLogging) Log.d("MxAccessMngrCSPService", "getValue: returned value is null for sKey=" + key);
			}
    	
    	return mapResponse;
    }
}
