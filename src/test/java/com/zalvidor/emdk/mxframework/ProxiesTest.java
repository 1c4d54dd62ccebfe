/*
 * Round-trips calls through three binder proxies under Robolectric to check that arguments and
 * results survive parceling in both directions. Each test plugs in a stub whose methods answer
 * with values derived from their inputs, so a swapped, dropped or altered argument shows up in the
 * returned value. The second and third tests also assert that asInterface returned a wrapper
 * rather than the Binder itself, so every call really goes through transact and onTransact.
 */
package com.zalvidor.emdk.mxframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.Signature;
import android.os.Binder;

import com.zalvidor.emdk.host.AppLockoutServiceStandIn;
import com.zalvidor.emdk.proxyframework.AppLockoutServiceStub;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;
import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;
import com.zalvidor.emdk.proxyframework.PrivilegedCommandRunnerStub;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls through each proxy reach the stub on the far side of the binder intact. */
@RunWith(RobolectricTestRunner.class)
public class ProxiesTest {

	@Test
	public void frameworkProxyCarriesEachCall() throws Exception {
		IMxFramework proxy = new MxFrameworkProxy(new MxFrameworkStub() {
			public String processXml(String xml) { return "xml " + xml; }
			public String processXmlRequest2(String xml, Map map) { return "request2 " + xml + " " + map; }
			public String processMap(String key) { return "map " + key; }
		});
		assertEquals("xml <a/>", proxy.processXml("<a/>"));
		// The map crosses the binder and is checked through its toString, so a single-entry map
		// keeps the expected text fixed as {k=v}.
		assertEquals("request2 <b/> {k=v}", proxy.processXmlRequest2("<b/>", Collections.singletonMap("k", "v")));
		assertEquals("map c", proxy.processMap("c"));
	}

	@Test
	public void commandRunnerProxyCarriesEachCall() throws Exception {
		StringBuilder input = new StringBuilder();
		IPrivilegedCommandRunner proxy = PrivilegedCommandRunnerStub.asInterface(new PrivilegedCommandRunnerStub() {
			public int execute(String command) { return command.length(); }
			// Recording the id next to the decoded bytes shows both the int and the byte array
			// arrived.
			public void writeInput(int execId, byte[] buffer) { input.append(execId).append(new String(buffer)); }
			// readOutput and readError fill different slots and add different offsets to length,
			// so each assertion can tell which call ran and what came back in the buffer.
			public int readOutput(int execId, byte[] buffer, int length) { buffer[0] = (byte) execId; return length + 1; }
			public int readError(int execId, byte[] buffer, int length) { buffer[1] = (byte) execId; return length + 2; }
			public boolean wait(int execId, int timeout) { return execId == timeout; }
			public int exit(int execId, int timeout) { return execId * 1000 + timeout; }
		});
		assertFalse(proxy instanceof Binder);
		assertEquals(7, proxy.execute("setprop"));
		proxy.writeInput(3, "in".getBytes());
		assertEquals("3in", input.toString());
		byte[] buffer = new byte[2];
		assertEquals(5, proxy.readOutput(9, buffer, 4));
		assertArrayEquals(new byte[] {9, 0}, buffer);
		assertEquals(6, proxy.readError(8, buffer, 4));
		// The buffer held {9, 0} before readError, yet it comes back as {0, 8}. The stub therefore
		// received a fresh zeroed array, and the buffer only carries data back to the caller.
		assertArrayEquals(new byte[] {0, 8}, buffer);
		// wait is true only when both ints match, and exit packs them as execId * 1000 + timeout,
		// so 2 and 500 give 2500, which would differ if the two ints were swapped.
		assertTrue(proxy.wait(4, 4));
		assertFalse(proxy.wait(4, 5));
		assertEquals(2500, proxy.exit(2, 500));
	}

	@Test
	public void appLockoutProxyCarriesEachCall() throws Exception {
		// The not-Binder assertion confirms asInterface wrapped the service binder in a proxy, so
		// each call below is parceled both ways.
		IAppLockoutService proxy = AppLockoutServiceStub.asInterface(new AppLockoutServiceStandIn());
		assertFalse(proxy instanceof Binder);
		assertTrue(proxy.enableApplicationLock());
		assertTrue(proxy.isAppLockEnabled());
		assertTrue(proxy.disableApplicationLock());
		assertTrue(proxy.addGroup("g"));
		assertTrue(proxy.addApplicationToGroup("g", "a.b"));
		assertTrue(proxy.addUserToGroup("g", "bob"));
		assertEquals(Arrays.asList("a.b"), proxy.getApplicationsInGroup("g"));
		assertTrue(proxy.deleteApplicationFromGroup("g", "a.b"));
		assertTrue(proxy.deleteGroup("g"));
		// Once g is deleted, getGroups still returns two other groups, in this order.
		assertEquals(Arrays.asList("__default__user__group__", "COMMON"), proxy.getGroups());
		assertTrue(proxy.addAppToAllowedXml("a.x"));
		assertTrue(proxy.isAppAllowedToSubmitXml("a.x"));
		assertEquals(Arrays.asList("a.x"), proxy.getAllAllowedAppsXml());
		assertTrue(proxy.removeAddedAppFromAllowedXml("a.x"));
		// Signature crosses as a Parcelable, and equality after the round trip compares its bytes.
		// Adding two keys lets both delete paths run, by key and by name, leaving an empty map.
		Signature key = new Signature("0a0b0c");
		assertTrue(proxy.addAppKey("a.k", key));
		assertTrue(proxy.addAppKey("a.l", new Signature("0d")));
		assertEquals(0, proxy.hasValidSignature("a.k"));
		assertEquals(key, proxy.getAppKeyData().get("a.k"));
		assertTrue(proxy.deleteAppKeyByKey(key));
		assertTrue(proxy.deleteAppKeyByName("a.l"));
		assertEquals(0, proxy.getAppKeyData().size());
		// The int mode travels as a boxed Integer and comes back unchanged as 2.
		assertTrue(proxy.setAppKeyMode(2));
		assertEquals(2, proxy.getAppKeyMode());
	}
}
