/*
 * Connection callbacks for the Mx framework binding. Once connected, they send the owning
 * service's stored request XML to the framework with a signed timestamp, then unbind and stop the
 * owning service. The request XML must be set on the service before binding, since it is read only
 * inside onServiceConnected. On disconnect the framework field is cleared.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.mxframework.crypto.RsaKeyHelper;
import com.zalvidor.emdk.profile.ParmCipher;
import com.zalvidor.emdk.profile.XmlDocument;

class FrameworkConnection implements ServiceConnection {

    final MxAccessMngrCSPService service;

    FrameworkConnection(MxAccessMngrCSPService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        this.service.frameworkService = MxFrameworkStub.asInterface(binder);
        if (this.service.frameworkService != null && MxAccessMngrCSPService.DEBUG) {
            Log.d("MxAccessMngrCSPService", "onServiceConnected: Mx framework service is connected");
        }

        String returnValueFromFramework = null;
        try {
        	XmlDocument doc = new XmlDocument(this.service.requestXml);
        	// Replaces the ETV element under CspMgr with a timestamp signed by the service's
        	// static signing key, then serialises the document; the map argument sent is null.
        	String strXML = ParmCipher.replaceElement(doc, "CspMgr", "ETV", new RsaKeyHelper().signTimestamp(MxAccessMngrCSPService.signingKey)).toString();
        	returnValueFromFramework = this.service.frameworkService.processXmlRequest2(strXML, null);
        } catch (RemoteException e) {
        }
        if (MxAccessMngrCSPService.DEBUG) {
            Log.d("MxAccessMngrCSPService", "onServiceConnected: received Mx framework response: returnValueFromFramework=" + returnValueFromFramework);  
        }
           // Runs after a caught RemoteException too, so the service stops after a single request.
           this.service.unbindService(this.service.frameworkConnection);
           if (MxAccessMngrCSPService.DEBUG) {
               Log.d("MxAccessMngrCSPService", "onServiceConnected: unbindService");
           }
           this.service.stopSelf();
           
           if (MxAccessMngrCSPService.DEBUG) {
               Log.d("MxAccessMngrCSPService", "onServiceConnected: stopSelf");
           }

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.service.frameworkService = null;
        if (MxAccessMngrCSPService.DEBUG)
            Log.d("MxAccessMngrCSPService", "onServiceDisconnected");
    }
}
