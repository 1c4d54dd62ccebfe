/*
 * Binder connection callbacks that store the privileged command runner interface in a static field
 * of the owning service class when bound and set it to null on disconnect, so every instance
 * shares it.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalvidor.emdk.proxyframework.PrivilegedCommandRunnerStub;

class PrivilegedRunnerConnection implements ServiceConnection {

    final MxAccessMngrCSPService service;
    
    PrivilegedRunnerConnection(MxAccessMngrCSPService service) {
        this.service = service;
    }
	@Override
	public void onServiceConnected(ComponentName className,
			IBinder binder) {
		MxAccessMngrCSPService.privilegedRunner = PrivilegedCommandRunnerStub.asInterface(binder);
		
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		MxAccessMngrCSPService.privilegedRunner = null;
		
	}
}
