/*
 * One-shot connection callback for the Mx framework service. Once connected, it stores the
 * framework interface on the parent service and sends a single ETV request built from the
 * service's request payload and key. It then logs the reply, unbinds and stops the parent service.
 * A disconnect only clears the stored interface.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlUtils;
import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.mxframework.etv.EtvRequestBuilder;

class FrameworkServiceConnection implements ServiceConnection
	{
	
	final MxAccessMngrCSPService service;	// Parent service that created us
	
	FrameworkServiceConnection(MxAccessMngrCSPService service)
	{
	    this.service = service;
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
	    String response = null;
	    service.frameworkService = MxFrameworkStub.asInterface(ibinder);
	    
	    if(service.frameworkService != null)
	        if(MxAccessMngrCSPService.debugLogging)
	            Log.d("MxAccessMngrCSPService", "onServiceConnected: Mx framework service is connected");
	    
	    
	    // A RemoteException leaves response null; the unbind and stopSelf below still run, so the
	    // service stops whether or not the request succeeded.
	    try {
	    	String etvRequest = XmlUtils.setParamValue(new XmlDocument(service.requestPayload), "CspMgr", "ETV",
	    			new EtvRequestBuilder().build(MxAccessMngrCSPService.dsdKey)).toString();
	    	response = service.frameworkService.processXmlRequest(etvRequest, null);
		} catch (RemoteException e) {
		}
	    
	    if(MxAccessMngrCSPService.debugLogging)
	        Log.d("MxAccessMngrCSPService", (new StringBuilder())
	            .append("onServiceConnected: received Mx framework response: returnValueFromFramework=").append(response).toString());
	    
	    
		// Unbinding comes after the reply is read, since frameworkService must stay usable until
		// processXmlRequest returns.
		service.unbindService(this.service.frameworkConnection);
		
		if(MxAccessMngrCSPService.debugLogging){
			Log.d("MxAccessMngrCSPService", "onServiceConnected: unbindService");
		}
		
		service.stopSelf();
		
		if(MxAccessMngrCSPService.debugLogging){
			Log.d("MxAccessMngrCSPService", "onServiceConnected: stopSelf");
		}
		
		
		
	}

	public void onServiceDisconnected(ComponentName componentname)
	{
	    service.frameworkService = null;
	    if(MxAccessMngrCSPService.debugLogging)
	        Log.d("MxAccessMngrCSPService", "onServiceDisconnected");
	}
	}
