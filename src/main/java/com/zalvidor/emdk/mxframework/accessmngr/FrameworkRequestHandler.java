/*
 * Server-side handler for incoming framework calls on behalf of the owning service. Both XML calls
 * reject a request whose version is unsupported or whose caller is unauthorized by writing an
 * error string into the AccessMgr element. Otherwise they hand the XML to the service and stamp
 * AccessMgr with version 4.3. processMap binds to the app lockout service if needed and waits
 * briefly for the connection. It then asks that service either for the whole allowed list or
 * whether one package is allowed.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.profile.ParmCipher;
import com.zalvidor.emdk.profile.XmlDocument;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;

import java.util.Map;

class FrameworkRequestHandler extends MxFrameworkStub {

	
	final MxAccessMngrCSPService service;
	  
    FrameworkRequestHandler(MxAccessMngrCSPService service) {
		super();
		this.service = service;
	}

	@Override
	public String processXml(String xmlProfile)
    {
        if(MxAccessMngrCSPService.DEBUG)
           Log.i("MxAccessMngrCSPService", "processXML: received Mx framework request: sRequest="+xmlProfile);
        // Parsed only to carry an error message back; the accepted path parses the service's
        // result instead.
        XmlDocument doc = new XmlDocument(xmlProfile);

        // Version is checked before the caller, so an unsupported version is reported even for an
        // unauthorized caller.
        if (!service.isVersionSupported(xmlProfile)) {
        	String strError = "The DSD version is higher than current supported DSD 4.3";
        	return ParmCipher.updateElement(doc, "AccessMgr", strError).toString();
        }
        if (!service.isCallerAuthorized()) {
        	String strError = "Caller is Unauthorized";
        	return ParmCipher.updateElement(doc, "AccessMgr", strError).toString();
        }
        String result = service.handleRequest(xmlProfile);
        // The result is reparsed so that its AccessMgr version can be set to 4.3 before returning.
        String setSupportedDSD = ParmCipher.setVersion(new XmlDocument(result), "AccessMgr", "4.3").toString();
        if(MxAccessMngrCSPService.DEBUG)
           Log.d("MxAccessMngrCSPService","Result from AccessMgrCSP " + setSupportedDSD);
        return setSupportedDSD;
    }
	
	@Override
    public String processXmlRequest2(String sXml, Map map)
    {
    	if(MxAccessMngrCSPService.DEBUG)
            Log.d("MxAccessMngrCSPService", "processXmlRequest: " + map);
         XmlDocument doc = new XmlDocument(sXml);	
         
        if (!service.isVersionSupported(sXml)) {
           String strError = "The DSD version is higher than current supported DSD 4.3";
            return ParmCipher.updateElement(doc, "AccessMgr", strError).toString();
        }
        if (!service.isCallerAuthorized()) {
        	String strError = "Caller is Unauthorized";
        	return ParmCipher.updateElement(doc, "AccessMgr", strError).toString();
        }
		// Delegates to processXml, which repeats both checks and stamps the version again; the map
		// is only logged.
		String result = processXml(sXml);
        String setSupportedDSD = ParmCipher.setVersion(new XmlDocument(result), "AccessMgr", "4.3").toString();
		if(MxAccessMngrCSPService.DEBUG)
           Log.d("MxAccessMngrCSPService","Result from AccessMgrCSP " + setSupportedDSD);
	return setSupportedDSD;
    }

	@Override
    public String processMap(String sKey)
    {
        String value = null;
        if(MxAccessMngrCSPService.DEBUG)
            Log.d("MxAccessMngrCSPService", "processMap: sKey="+sKey);
         
        int i=0;
        // The key match ignores case; a null key skips both branches and returns null.
        if (sKey != null && sKey.compareToIgnoreCase("AllowSubmitXMLPackageNames") == 0)
        {
        	if(service.appLockoutService== null)
        	{
        		//--bind with appLockout service.
	    		 service.bindService(service.explicitIntent(IAppLockoutService.class.getName()), service.appLockoutConnection, Context.BIND_AUTO_CREATE);
        	}
        	// Polls every 30 ms, up to 100 times or about 3 seconds, for onServiceConnected to set
        	// the field; an interrupted sleep does not count toward the limit.
        	while((service.appLockoutService == null)&& i< 100 )
        	{
        		//--make sure bind is complete before sending request to AppLockOutService to get all Applications-
        		try {
    				Thread.sleep(30);
    				i++;
    			} catch (InterruptedException e) {
    			}
        	}
        	AppLockoutAccessManager appLockoutAccessMgr = new AppLockoutAccessManager(service.appLockoutService);
        	try {
        		//--get all allowed apps -
				value = appLockoutAccessMgr.getAllowedApps();
				if(MxAccessMngrCSPService.DEBUG)
					Log.d("MxAccessMngrCSPService", "allowed app list ="+value);
			} catch (RemoteException e) {
				if(MxAccessMngrCSPService.DEBUG)
					Log.d("MxAccessMngrCSPService", "RemoteException"+e.getMessage());
				// A failed remote call returns null rather than throwing.
				value = null;
			}
         }	
        else
        {
	        if( sKey != null)
			{
	        	// Unlike the list branch, this wait loop runs only when this call started the
	        	// bind.
	        	if(service.appLockoutService== null)
	        	{
	        		//--bind with appLockout service.
	        		 service.bindService(service.explicitIntent(IAppLockoutService.class.getName()), service.appLockoutConnection, Context.BIND_AUTO_CREATE);
	        		//--make sure bind is complete before sending request to AppLockOutService-
	        		while((service.appLockoutService == null)&& i < 100 )
	        		{
				       try {
		    				Thread.sleep(30);
		    				i++;
		    			} catch (InterruptedException e) {
		    			}
	        		}
				    
	        	}
	        	//--ask the AppLockout service about this particular package--
    			AppLockoutAccessManager appLockoutAccessMgr = new AppLockoutAccessManager(service.appLockoutService);
    			try {
    				value = appLockoutAccessMgr.isAppAllowed(sKey);
    				if(MxAccessMngrCSPService.DEBUG)
    					Log.d("MxAccessMngrCSPService","isAllowedSubmitXmlPackages  ::"+value);
    				// Returns the answer directly; only a RemoteException falls through to the
    				// null return below.
    				return value;
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
			}
	        if(MxAccessMngrCSPService.DEBUG)
	           Log.d("MxAccessMngrCSPService", "getValue: returned value is null for sKey=" + sKey);
	        value = null;
		}
        return value;
    }
}
