/*
 * Runs the create, update and delete environment tasks against a seeded server, then checks the
 * exit codes along with the environments and tags the server holds afterwards. The first test
 * follows one environment from creation to deletion. The second makes each change where the server
 * has to refuse it, then forces a delete through. The helpers fix domain d1 and take the
 * environment and user on each call.
 */
package com.talnoro.ghTester.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating, updating and deleting environments with the tasks, against the server stand-in. */
class EnvironmentTasksTest extends RtcpStandInTasks {

	/**
	 * JUnit gives each test a fresh directory, where the tag property files are written.
	 */
	@TempDir
	Path temp;

	private UpdateEnvironment updateTask(String environment, String user, Path tags) {
		final UpdateEnvironment task = task(new UpdateEnvironment());
		task.setServerURL(server.getUrl());
		task.setDomain("d1");
		task.setEnvironment(environment);
		task.setUsername(user);
		// The task gets the path of a properties file, and the test expects each key and value in
		// it to become a tag.
		task.setTagsPropertyFile(tags.toString());
		return task;
	}

	private DeleteEnvironment deleteTask(String environment, String user) {
		final DeleteEnvironment task = task(new DeleteEnvironment());
		task.setServerURL(server.getUrl());
		task.setDomain("d1");
		task.setEnvironment(environment);
		task.setUsername(user);
		task.setFailureProperty("failed");
		return task;
	}

	@Test
	void anEnvironmentIsCreatedFromItsBaseThenTaggedAndDeleted() throws Exception {
		// Creating from base Dev with name property env, the test expects the new environment to
		// be named Dev-1, the base plus -1, and that name to be stored in env.
		server.environment("d1", "Dev");
		final CreateEnvironment create = task(new CreateEnvironment());
		create.setServerURL(server.getUrl());
		create.setDomain("d1");
		create.setBaseEnvironment("Dev");
		create.setDescription("for the tests");
		create.setNameProperty("env");
		assertEquals(ExitCode.SUCCESS.code, run(create));
		assertEquals("Dev-1", project.getProperty("env"));

		// A file of two lines gives two tags. The server's tags must equal that map exactly, so no
		// other tag may be present.
		final Path tags = Files.writeString(temp.resolve("tags.properties"), "host=localhost\nport=8080\n");
		assertEquals(ExitCode.SUCCESS.code, run(updateTask("Dev-1", "alice", tags)));
		assertEquals(Map.of("host", "localhost", "port", "8080"), server.tags("d1", "Dev-1"));

		assertEquals(ExitCode.SUCCESS.code, run(deleteTask("Dev-1", "alice")));
		assertFalse(server.environments("d1").contains("Dev-1"));
		// Deleting an environment that is already gone gives TARGET_NOT_FOUND, not success.
		assertEquals(ExitCode.TARGET_NOT_FOUND.code, run(deleteTask("Dev-1", "alice")));
	}

	@Test
	void changesAreRefusedWhereTheServerCannotMakeThem() throws Exception {
		// The lock also seeds Dev, as the empty list at the end shows. Update and delete by a user
		// other than the holder both give ENVIRONMENT_LOCKED, and the failing delete sets failed.
		server.lock("d1", "Dev", "bob");
		final Path tags = Files.writeString(temp.resolve("tags.properties"), "host=localhost\n");

		assertEquals(ExitCode.ENVIRONMENT_LOCKED.code, run(updateTask("Dev", "alice", tags)));
		assertEquals(ExitCode.ENVIRONMENT_LOCKED.code, run(deleteTask("Dev", "alice")));
		assertEquals("true", project.getProperty("failed"));

		final CreateEnvironment create = task(new CreateEnvironment());
		create.setServerURL(server.getUrl());
		create.setDomain("d1");
		create.setBaseEnvironment("Test");
		// Base Test was never seeded, so the create is refused.
		assertEquals(ExitCode.DOMAIN_OR_ENV_NOT_FOUND.code, run(create));

		// The forceIf list names the lock holder, so the delete goes through despite the lock and
		// leaves d1 with no environments.
		final DeleteEnvironment forced = deleteTask("Dev", "alice");
		forced.setForceIf("carol bob");
		assertEquals(ExitCode.SUCCESS.code, run(forced));
		assertTrue(server.environments("d1").isEmpty());
	}
}
