package com.zalvidor.emdk.mxframework.accessmngr;

import static com.zalvidor.emdk.mxframework.accessmngr.JobsTest.parm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvidor.emdk.host.AppLockoutServiceStandIn;
import com.zalvidor.emdk.host.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	Host host;

	@Before
	public void setUp() throws Exception {
		// The field is static, so it would otherwise outlive the Host of an earlier test; it is
		// cleared before the new Host binds the service.
		MxAccessMngrCSPService.privilegedRunner = null;
		host = new Host();
	}

	/**
	 * Wraps the given parm elements into one document and hands it to the plug-in on a binder
	 * thread, returning the plug-in's answer text unchanged.
	 */
	String send(String... children) throws Exception {
		return host.processXml(JobsTest.doc(children));
	}

	@Test
	public void aNameBeforeItsActionIsRefused() throws Exception {
		// Each pair is a name parameter and the refusal text expected when that name arrives
		// without its action; the check is a case-sensitive substring match, so "delete user" and
		// "Delete group" must keep their case as written.
		String[][] refusals = {
				{"AddPackageNames", "Add package action is not available"},
				{"DeletePackageNames", "Delete package action is not available"},
				{"AddGroupName", "Add group action is not available"},
				{"AddGroup3Packages", "Add group action is not available"},
				{"DeleteGroupNames", "Delete group action is not available"},
				{"DeleteUserNames", "delete user action is not available"},
				{"AddUser1Name", "add user action is not available"},
				{"AddUser1Password", "add user action is not available"},
				{"AddUser1Type", "add user action is not available"},
				{"AddUser1GroupNames", "add user action is not available"},
				{"AddPackageNamesAllowXml", "Add package action allow xml is not available"},
				{"AllowSubmitXmlPackageNames", "allow submit xml action is not available"},
				{"DisallowSubmitXmlPackageNames", "Allow submit xml action is not available"},
				{"DeletePackageSign", "Delete specified Signature action is not available"}};
		for (String[] refusal : refusals) {
			// Every name is followed by OperationMode 2 in the same document.
			String answer = send(parm(refusal[0], "x.y"), parm("OperationMode", "2"));
			assertTrue(answer, answer.contains("desc=\"Action unavailable\""));
			assertTrue(answer, answer.contains(refusal[1]));
		}
		// Even with OperationMode 2 in every document, app lock must stay off and COMMON must
		// still hold only JobsTest.SELF.
		assertFalse(host.appLockout.isAppLockEnabled());
		assertEquals(Arrays.asList(JobsTest.SELF), host.appLockout.getApplicationsInGroup("COMMON"));
	}

	@Test
	public void aValueOutsideAnActionsRangeIsRefused() throws Exception {
		// Each action is sent alone with value 4, which every one of them must reject as out of
		// range.
		String[] actions = {"OperationMode", "DeletePackagesAction", "AddPackagesAction", "DeleteGroupAction",
				"AddGroupAction", "AddGroup2Action", "DeleteUserAction", "AddUser1Action", "SystemSettings",
				"AddPackagesActionAllowXml", "AllowSubmitXmlAction", "AppVerifySignMode"};
		for (String action : actions) {
			String answer = send(parm(action, "4"));
			assertTrue(answer, answer.contains("<parm-error desc="));
			assertTrue(answer, answer.contains("name=\"" + action + "\" value=\"4\""));
		}
		// Nothing may have reached the privileged command runner or the user manager.
		assertEquals("", host.runner.state());
		assertEquals(Arrays.asList(), host.users.getUsers());
	}

	@Test
	public void aFailedStepIsMarkedWhileLaterParametersStillRun() throws Exception {
		// Order matters here: the failing delete of not.there comes first, and the add of
		// later.app and OperationMode 2 after it must still take effect.
		String answer = send(parm("DeletePackagesAction", "1"), parm("DeletePackageNames", "not.there"),
				parm("AddPackagesAction", "1"), parm("AddPackageNames", "later.app"), parm("OperationMode", "2"));
		// The whole characteristic turns into characteristic-error "Action failed", while the
		// later successful parameter is echoed as a plain parm.
		assertTrue(answer, answer.startsWith("<wap-provisioningdoc><characteristic-error desc=\"Action failed\""));
		// The desc has a leading space, and the assertion matches it exactly.
		assertTrue(answer, answer.contains("<parm-error desc=\" Error in deleting packages\" name=\"DeletePackageNames\""));
		assertTrue(answer, answer.contains("<parm name=\"AddPackageNames\" value=\"later.app\"/>"));
		assertTrue(host.appLockout.getApplicationsInGroup("COMMON").contains("later.app"));
		assertTrue(host.appLockout.isAppLockEnabled());
	}

	@Test
	public void signatureNamesAndKeysOfDifferentLengthsAreRefused() throws Exception {
		// OperationMode 2 is sent on its own first, so that the AppVerifySignMode 2 below is not
		// refused for app lock being off, as verifyingSignaturesNeedsAppLock shows it would be.
		send(parm("OperationMode", "2"));
		// Two names against one key.
		String answer = send(parm("AddPackagesAction", "1"), parm("AddPackageNames", "k.a,k.b"),
				parm("AddPackageSign", "0a0a"), parm("AppVerifySignMode", "2"));
		assertTrue(answer, answer.contains("Add Package Name and Signature size are not matching"));
		// The allow-XML variant with the counts reversed: one name against two keys.
		answer = send(parm("AddPackagesActionAllowXml", "1"), parm("AddPackageNamesAllowXml", "k.a"),
				parm("AddPackageSignAllowXml", "0a0a,0b0b"));
		assertTrue(answer, answer.contains("Add Package Name and Signature size are not matching"));
		// Neither mismatched request may store any key.
		assertEquals(0, host.appLockout.getAppKeyData().size());
	}

	@Test
	public void verifyingSignaturesNeedsAppLock() throws Exception {
		// On a fresh Host app lock is off, so both modes are refused and the key mode stays 0.
		for (String mode : new String[] {"2", "3"}) {
			String answer = send(parm("AppVerifySignMode", mode));
			assertTrue(answer, answer.contains("Can not set app verification mode - Applock is disabled"));
		}
		assertEquals(0, host.appLockout.getAppKeyMode());
	}

	@Test
	public void revokingGoesOnPastAnAppNotAllowed() throws Exception {
		AppLockoutServiceStandIn service = new AppLockoutServiceStandIn();
		service.addAppToAllowedXml("r.a");
		service.addAppToAllowedXml("r.c");
		assertFalse(new AppLockoutAccessManager(service).revokeAllowedApps("r.a, r.b, r.c"));
		assertEquals(Arrays.asList(), service.getAllAllowedAppsXml());
	}

	@Test
	public void clearingAGroupEndsWhenADeleteIsRefused() throws Exception {
		// Refuses to delete c.a and fails the test on the hundredth read of a group, turning an
		// endless retry loop into a failure.
		AppLockoutServiceStandIn service = new AppLockoutServiceStandIn() {
			int reads;

			@Override
			public synchronized List<String> getApplicationsInGroup(String groupName) {
				assertTrue("the group is read without end", ++reads < 100);
				return super.getApplicationsInGroup(groupName);
			}

			@Override
			public synchronized boolean deleteApplicationFromGroup(String groupName, String packageName) {
				// For c.a the short-circuit returns false before super is called, so c.a stays in
				// the group.
				return !packageName.equals("c.a") && super.deleteApplicationFromGroup(groupName, packageName);
			}
		};
		service.addApplicationToGroup("COMMON", "c.a");
		assertFalse(new AppLockoutAccessManager(service).removeAllAppsFromGroup("COMMON"));
	}

	@Test
	public void trimCommaListTrimsEachEntry() {
		// trimCommaList is exercised here with no service at all.
		AppLockoutAccessManager manager = new AppLockoutAccessManager(null);
		assertEquals("a,b", manager.trimCommaList(" a , b "));
		// The blank middle entry is kept as an empty entry, while the two trailing commas leave
		// nothing behind.
		assertEquals("a,,b", manager.trimCommaList("a, ,b,,"));
		// ",," must throw ArrayIndexOutOfBoundsException; returning an empty string instead would
		// fail this test.
		try {
			manager.trimCommaList(",,");
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}
}
