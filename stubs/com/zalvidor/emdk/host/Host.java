/*
 * The host's side, played in Robolectric: the device-management framework that binds the
 * plug-in and calls it from a binder thread, and the device that serves the stand-ins the
 * plug-in binds and looks up.
 */
package com.zalvidor.emdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.zalvidor.emdk.multiuser.IMultiUserManager;
import com.zalvidor.emdk.mxframework.IMxFramework;
import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.mxframework.accessmngr.MxAccessMngrCSPService;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;
import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

public class Host {

	public static final String FRAMEWORK_PACKAGE = "com.zalvidor.emdk.mxframework";
	static final String DEVICE_PACKAGE = "com.zalvidor.emdk.device";

	public final AppLockoutServiceStandIn appLockout = new AppLockoutServiceStandIn();
	public final PrivilegedCommandRunnerStandIn runner = new PrivilegedCommandRunnerStandIn();
	public final MultiUserManagerStandIn users = new MultiUserManagerStandIn();
	public final FrameworkStandIn framework = new FrameworkStandIn();
	/** What the framework holds after binding the plug-in. */
	public final IMxFramework binder;

	public Host() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		register(application, IAppLockoutService.class.getName(), appLockout);
		register(application, IPrivilegedCommandRunner.class.getName(), runner);
		register(application, IMxFramework.class.getName(), framework);
		ShadowContextImpl context = Shadow.extract(application.getBaseContext());
		context.setSystemService(IMultiUserManager.class.getName(), users);
		callFrom(FRAMEWORK_PACKAGE);
		binder = MxFrameworkStub.asInterface(
				Robolectric.buildService(MxAccessMngrCSPService.class).create().get().onBind(new Intent()));
	}

	/** Installs a device service that answers the action with binder. */
	private static void register(Application application, String action, IBinder binder) throws Exception {
		ComponentName component = new ComponentName(DEVICE_PACKAGE, binder.getClass().getName());
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setComponent(component), component, binder);
	}

	/** Makes the binder's caller the given package. */
	public void callFrom(String packageName) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setNameForUid(Binder.getCallingUid(), packageName);
	}

	/** Runs call on a binder thread while the main looper delivers the service connections. */
	public static <T> T onBinderThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread thread = new Thread(task, "binder");
		thread.start();
		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return task.get();
	}

	public String processXml(String xml) throws Exception {
		return onBinderThread(() -> binder.processXml(xml));
	}

	public String processXmlRequest2(String xml, Map<String, String> map) throws Exception {
		return onBinderThread(() -> binder.processXmlRequest2(xml, map));
	}

	public String processMap(String key) throws Exception {
		return onBinderThread(() -> binder.processMap(key));
	}

	/** Starts the service with a document and a signing key, as the framework's starter does. */
	public void startService(String xml, String signingKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MxAccessMngrCSPService.class)
				.putExtra("requestXml", xml).putExtra("sessionId", signingKey);
		Robolectric.buildService(MxAccessMngrCSPService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public String state() {
		return appLockout.state() + users.state() + runner.state() + framework.state();
	}
}
