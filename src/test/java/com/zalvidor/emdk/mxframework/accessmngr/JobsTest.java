/*
 * Drives the AccessMgr configuration service end to end through a Host that delivers XML as the
 * framework would. Host also exposes the lockout service, user store, command runner and framework
 * records the service writes into. Each send wraps the given parm and parm-query children in one
 * AccessMgr characteristic at version 4.3. A test then checks either the recorded state or the
 * returned document. Query answers are matched against the exact text buildParm writes, so
 * expected strings depend on XmlDocument's attribute order and escaping.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.Signature;
import android.util.Base64;

import com.zalvidor.emdk.host.Host;
import com.zalvidor.emdk.profile.XmlDocument;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job, driving the service through its binder as the framework does. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	static final String SELF = "com.zalvidor.emdk.mxframework.accessmngr";

	Host host;

	@Before
	public void setUp() throws Exception {
		// privilegedRunner is static and would otherwise carry over from an earlier test, so it is
		// cleared before a new Host is built for each test.
		MxAccessMngrCSPService.privilegedRunner = null;
		host = new Host();
	}

	static String doc(String... children) {
		return "<wap-provisioningdoc><characteristic type=\"AccessMgr\" version=\"4.3\">"
				+ String.join("", children) + "</characteristic></wap-provisioningdoc>";
	}

	static String parm(String name, String value) {
		return XmlDocument.buildParm(name, value);
	}

	/**
	 * Written by hand in the same form that XmlDocument.parmPattern quotes for a plain name.
	 */
	static String query(String name) {
		return "<parm-query name=\"" + name + "\"/>";
	}

	String send(String... children) throws Exception {
		return host.processXml(doc(children));
	}

	@Test
	public void appLockFollowsOperationModeAndIsQueried() throws Exception {
		// OperationMode 2 switches the app lock on and 1 switches it off, and a query echoes the
		// value last set.
		send(parm("OperationMode", "2"));
		assertTrue(host.appLockout.isAppLockEnabled());
		assertTrue(send(query("OperationMode")).contains(parm("OperationMode", "2")));
		send(parm("OperationMode", "1"));
		assertFalse(host.appLockout.isAppLockEnabled());
		assertTrue(send(query("OperationMode")).contains(parm("OperationMode", "1")));
	}

	@Test
	public void packageWhitelistAddsDeletesAndIsQueried() throws Exception {
		// Names are split on commas with optional spaces. COMMON then lists the service's own
		// package first and the added names in reverse order, which the order-sensitive assertion
		// relies on.
		send(parm("AddPackagesAction", "1"), parm("AddPackageNames", "a.one, a.two"));
		assertEquals(Arrays.asList(SELF, "a.two", "a.one"), host.appLockout.getApplicationsInGroup("COMMON"));
		send(parm("DeletePackagesAction", "1"), parm("DeletePackageNames", "a.one"));
		// The query joins the remaining names with commas and no spaces, giving SELF + ",a.two"
		// once a.one is removed.
		assertTrue(send(query("PackageNames")).contains(parm("PackageNames", SELF + ",a.two")));
		// Action 2 takes no names and empties COMMON, the service's own package included.
		send(parm("DeletePackagesAction", "2"));
		assertEquals(Arrays.asList(), host.appLockout.getApplicationsInGroup("COMMON"));
	}

	@Test
	public void groupsAreAddedWithPackagesAndDeleted() throws Exception {
		// The AddGroup parms and the AddGroup5 parms each describe a group with its own package
		// list, so one request adds both.
		send(parm("AddGroupAction", "1"), parm("AddGroupName", "Sales"), parm("AddGroupPackages", "x.a"),
				parm("AddGroup5Action", "1"), parm("AddGroup5Name", "Stock"), parm("AddGroup5Packages", "x.b"));
		assertEquals(Arrays.asList("x.a"), host.appLockout.getApplicationsInGroup("Sales"));
		assertEquals(Arrays.asList("x.b"), host.appLockout.getApplicationsInGroup("Stock"));
		send(parm("DeleteGroupAction", "1"), parm("DeleteGroupNames", "Sales"));
		// Deleting Sales leaves the two groups seen in the proxy test plus Stock; action 2 then
		// removes every group, those two included.
		assertEquals(Arrays.asList("__default__user__group__", "COMMON", "Stock"), host.appLockout.getGroups());
		send(parm("DeleteGroupAction", "2"));
		assertEquals(Arrays.asList(), host.appLockout.getGroups());
	}

	@Test
	public void usersAreAddedToGroupsAndDeleted() throws Exception {
		send(parm("AddGroupAction", "1"), parm("AddGroupName", "Crew"),
				parm("AddUser1Action", "1"), parm("AddUser1Name", "bob"), parm("AddUser1Password", "pw1"),
				parm("AddUser1Type", "ADMIN"), parm("AddUser1GroupNames", "Crew"));
		assertTrue(host.users.state().contains("user bob: password pw1, enabled, admin"));
		assertTrue(host.appLockout.state().contains("group Crew: apps [], users [bob]"));
		// Naming a group that does not exist yields an error text in the answer, yet amy is still
		// created, as the later getUsers result shows.
		assertTrue(send(parm("AddUser1Action", "1"), parm("AddUser1Name", "amy"), parm("AddUser1Password", "pw2"),
				parm("AddUser1GroupNames", "Nope")).contains("Error in adding user to groups"));
		send(parm("DeleteUserAction", "1"), parm("DeleteUserNames", "bob"));
		assertEquals(Arrays.asList("amy"), host.users.getUsers());
		send(parm("DeleteUserAction", "2"));
		assertEquals(Arrays.asList(), host.users.getUsers());
	}

	@Test
	public void systemSettingsRunSetpropThroughTheRunner() throws Exception {
		// Each value runs a setprop through the runner; the indexOf check requires a 'false'
		// command recorded after the 'true' one, since a missing 'false' gives -1 and fails.
		send(parm("SystemSettings", "1"));
		send(parm("SystemSettings", "2"));
		String commands = host.runner.state();
		assertTrue(commands.contains("setprop 'persist.mx.syssettings.full' 'true'"));
		assertTrue(commands.indexOf("'false'") > commands.indexOf("'true'"));
	}

	@Test
	public void xmlSubmitRightsAreGrantedWithKeysAndRevoked() throws Exception {
		// Package names and signature hex strings pair by position, 0a0b with p.a and 0c0d with
		// p.b; the allowed list comes back in reverse order, and the packages also join COMMON.
		send(parm("AddPackagesActionAllowXml", "1"), parm("AddPackageNamesAllowXml", "p.a, p.b"),
				parm("AddPackageSignAllowXml", "0a0b, 0c0d"));
		assertEquals(Arrays.asList("p.b", "p.a"), host.appLockout.getAllAllowedAppsXml());
		assertEquals(new Signature("0a0b"), host.appLockout.getAppKeyData().get("p.a"));
		assertEquals(new Signature("0c0d"), host.appLockout.getAppKeyData().get("p.b"));
		assertTrue(host.appLockout.getApplicationsInGroup("COMMON").contains("p.a"));
		// One request with action 1 both adds p.c and removes p.a, leaving [p.b, p.c].
		send(parm("AllowSubmitXmlAction", "1"), parm("AllowSubmitXmlPackageNames", "p.c"),
				parm("DisallowSubmitXmlPackageNames", "p.a"));
		assertEquals(Arrays.asList("p.b", "p.c"), host.appLockout.getAllAllowedAppsXml());
		send(parm("AllowSubmitXmlAction", "2"));
		assertTrue(host.appLockout.getAllAllowedAppsXml().contains(SELF));
	}

	@Test
	public void appSignaturesAreAddedDeletedAndTheModeSet() throws Exception {
		// The lock is switched on first; the next request adds three packages, each with its key,
		// and sets mode 2.
		send(parm("OperationMode", "2"));
		send(parm("AddPackagesAction", "1"), parm("AddPackageNames", "s.a,s.b,s.c"),
				parm("AddPackageSign", "0a0a,0b0b,0c0c"), parm("AppVerifySignMode", "2"));
		assertEquals(3, host.appLockout.getAppKeyData().size());
		assertTrue(send(query("AppVerifySignMode")).contains(parm("AppVerifySignMode", "2")));
		// With AppVerifySignMode 3 in this request the mode read back stays 2.
		send(parm("DeletePackagesAction", "1"), parm("DeletePackageNames", "s.a"), parm("AppVerifySignMode", "3"));
		assertEquals(2, host.appLockout.getAppKeyMode());
		// DeletePackagesAction 3 deletes by signature, so removing 0b0b drops s.b and only s.c is
		// left.
		send(parm("DeletePackagesAction", "3"), parm("DeletePackageSign", "0b0b"), parm("AppVerifySignMode", "2"));
		assertEquals(Arrays.asList("s.c"), Arrays.asList(host.appLockout.getAppKeyData().keySet().toArray()));
		send(parm("DeletePackagesAction", "3"), parm("AppVerifySignMode", "3"));
		assertEquals(2, host.appLockout.getAppKeyMode());
		send(parm("AppVerifySignMode", "1"));
		assertTrue(send(query("AppVerifySignMode")).contains(parm("AppVerifySignMode", "1")));
	}

	@Test
	public void versionIsTheManifestVersionName() throws Exception {
		// A Version query answers with 1.0.
		assertTrue(send(query("Version")).contains(parm("Version", "1.0")));
	}

	@Test
	public void requestsAreRefusedForTheWrongTypeVersionOrCaller() throws Exception {
		// A characteristic of another type gets an error desc; the same request at version 4.4 is
		// refused as newer than 4.3; after callFrom switches the caller, the request is refused as
		// unauthorized and the lock stays off, so nothing was applied.
		String answer = host.processXml("<wap-provisioningdoc><characteristic type=\"Clock\"/></wap-provisioningdoc>");
		assertTrue(answer.contains("desc=\"Characteristic Types is not AccessMgr\""));
		String newer = doc(parm("OperationMode", "2")).replace("4.3", "4.4");
		assertTrue(host.processXml(newer).contains("desc=\"The DSD version is higher than current supported DSD 4.3\""));
		host.callFrom("com.example.other");
		assertTrue(send(parm("OperationMode", "2")).contains("desc=\"Caller is Unauthorized\""));
		assertFalse(host.appLockout.isAppLockEnabled());
	}

	@Test
	public void parametersAreRefusedForAnUnknownNameEmptyOrWrongValue() throws Exception {
		// An unknown name, an empty value and an out-of-range value each get their own desc, and
		// none of them switches the lock on.
		assertTrue(send(parm("Colour", "1")).contains("desc=\"Param type is not supported\""));
		assertTrue(send(parm("OperationMode", "")).contains("desc=\"Param value is null\""));
		assertTrue(send(parm("OperationMode", "5")).contains("desc=\"Wrong value of param-value\""));
		assertFalse(host.appLockout.isAppLockEnabled());
	}

	@Test
	public void processXmlRequest2AppliesTheRequest() throws Exception {
		// The request has no version attribute and an empty map, yet it is applied and the answer
		// carries version 4.3.
		String request = doc(parm("OperationMode", "2")).replace(" version=\"4.3\"", "");
		String answer = host.processXmlRequest2(request, new HashMap<String, String>());
		assertTrue(host.appLockout.isAppLockEnabled());
		assertTrue(answer.contains("version=\"4.3\""));
	}

	@Test
	public void processMapAnswersTheAllowedAppsOrOnePackage() throws Exception {
		// Before any change the allowed-apps key answers *.*; after the lock is enabled and m.a
		// added it answers m.a. A package name answers true when the package is allowed to submit
		// XML or holds an app key, and false otherwise.
		assertEquals("*.*", host.processMap("AllowSubmitXMLPackageNames"));
		host.appLockout.enableApplicationLock();
		host.appLockout.addAppToAllowedXml("m.a");
		host.appLockout.addAppKey("m.k", new Signature("0a"));
		assertEquals("m.a", host.processMap("AllowSubmitXMLPackageNames"));
		assertEquals("true", host.processMap("m.a"));
		assertEquals("true", host.processMap("m.k"));
		assertEquals("false", host.processMap("m.z"));
	}

	@Test
	public void startedServiceSubmitsItsDocumentWithASignedEtv() throws Exception {
		// A fresh 2048-bit RSA pair lets the test verify the ETV signature with the public half.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		long before = System.currentTimeMillis();
		// The private key is passed as Base64 of its PKCS#8 encoding, which getEncoded gives for
		// an RSA private key and RsaKeyHelper decodes.
		host.startService("<wap-provisioningdoc><characteristic type=\"CspMgr\"/>"
				+ "<characteristic type=\"AccessMgr\"/></wap-provisioningdoc>",
				Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		// The framework's recorded submission must hold a CspMgr characteristic whose ETV parm is
		// digits, a colon and a Base64 signature; group 1 captures the timestamp and group 2 the
		// signature.
		Matcher etv = Pattern.compile("<characteristic type=\"CspMgr\"><parm name=\"ETV\" value=\"(\\d+):([^\"]+)\"/>")
				.matcher(host.framework.state());
		assertTrue(etv.find());
		// A timestamp no earlier than the time read before startService shows it was taken during
		// the call.
		assertTrue(Long.parseLong(etv.group(1)) >= before);
		java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
		verifier.initVerify(keys.getPublic());
		// The signed data is the ASCII digits of the timestamp alone, the same bytes signTimestamp
		// feeds its signer.
		verifier.update(etv.group(1).getBytes(StandardCharsets.US_ASCII));
		assertTrue(verifier.verify(Base64.decode(etv.group(2), Base64.DEFAULT)));
	}
}
