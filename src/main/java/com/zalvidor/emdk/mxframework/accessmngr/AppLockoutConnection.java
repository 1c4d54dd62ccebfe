/*
 * Binder connection callbacks that store the app lockout service interface on the owning service
 * when bound and set it to null when the connection is lost, so callers can test it for null.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalvidor.emdk.proxyframework.AppLockoutServiceStub;

class AppLockoutConnection implements ServiceConnection {

    final MxAccessMngrCSPService service;
    
    AppLockoutConnection(MxAccessMngrCSPService service) {
        this.service = service;
    }
	@Override
	public void onServiceConnected(ComponentName className,
			IBinder binder) {
		this.service.appLockoutService = AppLockoutServiceStub.asInterface(binder);
		
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		this.service.appLockoutService = null;
		
	}

}
