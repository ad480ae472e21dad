/*
 * Runs the lock and unlock tasks against a server that each test seeds, then checks the exit code
 * each run logs and who holds the lock afterwards. Both helpers build a fresh task joined to the
 * test project on domain d1 and environment Dev, so each test sets only the fields it is about.
 */
package com.talnoro.ghTester.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import org.junit.jupiter.api.Test;

/**
 * The lock and unlock tasks against the server stand-in, on an environment that "bob" holds locked: each
 * outcome gives its exit code, and a failure sets the failure property.
 */
class EnvironmentLockTasksTest extends RtcpStandInTasks {

	/**
	 * Builds a lock request that waits -1, lasts 30 and gives a reason; force is passed through as
	 * given, null in the plain case, and any failure sets the project property failed.
	 */
	private LockEnvironment lockTask(String user, String force) {
		final LockEnvironment task = task(new LockEnvironment());
		task.setServerURL(server.getUrl());
		task.setDomain("d1");
		task.setEnvironment("Dev");
		task.setUsername(user);
		task.setWaitFor("-1");
		task.setForce(force);
		task.setReason("tests");
		task.setDuration("30");
		task.setFailureProperty("failed");
		return task;
	}

	private UnLockEnvironment unlockTask(String user) {
		final UnLockEnvironment task = task(new UnLockEnvironment());
		task.setServerURL(server.getUrl());
		task.setDomain("d1");
		task.setEnvironment("Dev");
		task.setUsername(user);
		return task;
	}

	@Test
	void lockHeldByAnotherUserIsTakenOnlyByAnAdministratorForcingIt() {
		// With the lock already held by another user, a plain lock gives ENVIRONMENT_LOCKED. A
		// forced lock by a user who is not an administrator gives UNAUTHORISED and leaves the
		// owner as it was.
		server.lock("d1", "Dev", "bob");

		assertEquals(ExitCode.ENVIRONMENT_LOCKED.code, run(lockTask("alice", null)));
		assertEquals("true", project.getProperty("failed"));
		assertEquals(ExitCode.UNAUTHORISED.code, run(lockTask("alice", "true")));
		assertEquals("bob", server.lockOwner("d1", "Dev"));

		// Once the user is an administrator, the forced lock takes the lock over. The unforced
		// lock that follows names the same user in upper case and still succeeds, so the test
		// expects the owner check to ignore case.
		server.administrator("alice");
		assertEquals(ExitCode.SUCCESS.code, run(lockTask("alice", "true")));
		assertEquals("alice", server.lockOwner("d1", "Dev"));
		assertEquals(ExitCode.SUCCESS.code, run(lockTask("ALICE", null)));
	}

	@Test
	void onlyTheOwnerUnlocks() {
		server.lock("d1", "Dev", "bob");

		// A user who does not own the lock is refused and the lock stays. The owner's second
		// unlock, made when no lock is held, still succeeds.
		assertEquals(ExitCode.UNAUTHORISED.code, run(unlockTask("alice")));
		assertEquals("bob", server.lockOwner("d1", "Dev"));
		assertEquals(ExitCode.SUCCESS.code, run(unlockTask("bob")));
		assertNull(server.lockOwner("d1", "Dev"));
		assertEquals(ExitCode.SUCCESS.code, run(unlockTask("bob")));
	}

	@Test
	void anUnknownDomainOrEnvironmentIsReported() {
		// Only d1/Dev exists, so changing just the domain, or just the environment, on an
		// otherwise valid task gives DOMAIN_OR_ENV_NOT_FOUND.
		server.environment("d1", "Dev");

		final LockEnvironment unknownDomain = lockTask("alice", null);
		unknownDomain.setDomain("d2");
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, run(unknownDomain));
		final LockEnvironment unknownEnvironment = lockTask("alice", null);
		unknownEnvironment.setEnvironment("Test");
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, run(unknownEnvironment));
	}
}
