/*
 * Checks permissions for a user logged on through directory names. A LocalPermissionModel holds a
 * set of Permissions for each Identity, where each Permission combines the ENVIRONMENT type id, a
 * PermissionCategory and ALLOW or DENY. The anonymous project resource hands that model to a
 * TesterPermissibleResourceWalker, and the LoggedOnUser checks through the walker for the entries
 * "cn=bob" and "cn=testers". CurrentUser is a shared singleton: the second test sets it to bob,
 * and restoreAdministrator puts the administrator back after every test.
 */
package com.talnoro.permission.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.permission.TesterPermissibleResourceWalker;
import com.talnoro.permission.api.SecurityObjectMetaData.SecurityObjectType;
import com.talnoro.permission.api.impl.LocalPermissionModel;
import com.talnoro.permission.api.impl.LoggedOnUser;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Permission checks of a user logged on through a directory, on a project's permission model.
 */
class PermissionCheckTest {

	/**
	 * The permission type id under which every permission in these tests is granted or denied.
	 */
	private static final String ENVIRONMENT = "com_talnoro_ghTester_permission_type_EnvironmentPermissionType_id";

	private final LocalPermissionModel model = new LocalPermissionModel("project");

	private final PermissibleResource project = new PermissibleResource() {
		@Override
		public String getId() {
			return "project";
		}

		@Override
		public PermissionModel getPermissionModel() {
			return model;
		}

		// The resource always returns the one model created for this test instance; any model set
		// here is ignored.
		@Override
		public void setPermissionModel(PermissionModel m) {
		}
	};

	/**
	 * The two directory names match the distinguished names of the Identities below, so both the
	 * user entry and the group entry apply to this user.
	 */
	private final LoggedOnUser bob = new LoggedOnUser(new TesterPermissibleResourceWalker(project),
			Arrays.asList("cn=bob", "cn=testers"));

	@AfterEach
	void restoreAdministrator() {
		CurrentUser.getInstance().set(AdministratorUser.getInstance());
	}

	@Test
	void groupGrantAllowsAndDenialOrAbsenceRefuses() {
		Identity testers = new Identity(SecurityObjectType.GROUP, "testers", "cn=testers");
		Identity bobself = new Identity(SecurityObjectType.USER, "bob", "cn=bob");
		model.setPermissions(testers, new HashSet<Permission>(Arrays.asList(
				new Permission(ENVIRONMENT, PermissionCategory.MODIFY, GrantState.ALLOW),
				new Permission(ENVIRONMENT, PermissionCategory.DELETE, GrantState.ALLOW))));
		model.setPermissions(bobself, new HashSet<Permission>(Arrays.asList(
				new Permission(ENVIRONMENT, PermissionCategory.DELETE, GrantState.DENY))));

		// MODIFY is allowed through the group, and nothing denies it, so the check passes.
		assertTrue(bob.isPermitted(null, PermissionCategory.MODIFY, ENVIRONMENT));
		// DELETE is allowed for the group but denied for the user entry, and the result is
		// refused.
		assertFalse(bob.isPermitted(null, PermissionCategory.DELETE, ENVIRONMENT), "a denial wins");
		assertFalse(bob.isPermitted(null, PermissionCategory.CREATE, ENVIRONMENT), "nothing granted");
		// Nothing is stored for "other_type", so MODIFY on it is refused even though MODIFY is
		// allowed on ENVIRONMENT.
		assertFalse(bob.isPermitted(null, PermissionCategory.MODIFY, "other_type"));
	}

	@Test
	void executionRunsOnlyWhenPermitted() {
		model.setPermissions(new Identity(SecurityObjectType.GROUP, "testers", "cn=testers"), new HashSet<Permission>(
				Arrays.asList(new Permission(ENVIRONMENT, PermissionCategory.CREATE, GrantState.ALLOW))));
		CurrentUser.getInstance().set(bob);

		// With CREATE allowed through the group, execute runs the supplier and returns its value.
		// DELETE is not granted, so execute returns null without calling the supplier, and the
		// flag stays false.
		assertEquals("created", new PermissionExecution<String>(PermissionCategory.CREATE, ENVIRONMENT, () -> "created").execute());
		boolean[] ran = { false };
		assertNull(new PermissionExecution<String>(PermissionCategory.DELETE, ENVIRONMENT, () -> {
			ran[0] = true;
			return "deleted";
		}).execute());
		assertFalse(ran[0]);
	}
}
