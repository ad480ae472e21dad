package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.commandline.CmdLineRunTests;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.TestBatchExecutor;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;

import com.ibm.greenhat.metric.client.DefaultSession;
import com.ibm.greenhat.metric.client.Session;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A test's code in the product (ProductHarness): RunTests as the RunTests application runs it
 * (CmdLineRunTests), where the jobs of the workspace run on the job executor that takes no licence
 * once its model is created, and the stubs' events take no metered permit, as RunTests runs them
 * from behind the job licence check and the server licence, which the product keeps.
 */
public final class UnlicensedRunTests {

	/** Printed once the workspace's jobs run on the plain executor. */
	public static final String BEHIND_THE_LICENCE = "harness: the jobs run behind the licence check";

	/** Stubs that accept no more messages than their workers take: a tag transport answers every receive at once. */
	private static final String BLOCKING_STUB_POOL = "-Dgreenhat.stub.threadpool.blocking=true";

	private UnlicensedRunTests() {
	}

	public static int inProduct(final String[] args) {
		return new CmdLineRunTests() {
			@Override
			public TestBatchExecutor createTestBatchExecutor(final ExecutionHistory history) {
				final TestBatchExecutor executor = super.createTestBatchExecutor(history);
				executor.addListener(model -> {
					model.getWorkspace().setJobExecutor(JobExecutor.newExecutor());
					// the stubs' events take no metered permit, as once the server licence has passed
					try {
						final Method session = TestBatchExecutor.class.getDeclaredMethod("createServerLicensedMetricsSession");
						session.setAccessible(true);
						DefaultSession.setDefaultSession((Session) session.invoke(executor));
					} catch (final ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
					System.out.println(BEHIND_THE_LICENCE);
				});
				return executor;
			}
		}.execute(args);
	}

	/**
	 * @return the start of RunTests with the arguments, behind the licence check or through the
	 *         product's RunTests launcher, with a workspace and a user home in the folder and its
	 *         output to output.txt there
	 */
	public static ProcessBuilder runTests(final Path folder, final boolean behindTheLicence, final String... args) throws Exception {
		if (behindTheLicence) {
			return ProductHarness.command(folder, UnlicensedRunTests.class, List.of(BLOCKING_STUB_POOL), args);
		}
		final List<String> command = new ArrayList<>(List.of(new File(System.getProperty("product.dir"), "RunTests").getPath()));
		command.addAll(Arrays.asList(args));
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(folder.resolve("output.txt").toFile());
		builder.environment().put("GHTESTER_DATA", folder.resolve("data").toString());
		builder.environment().put("JAVA_OPTS", "-Duser.home=" + folder.resolve("home") + " " + BLOCKING_STUB_POOL);
		return builder;
	}
}
