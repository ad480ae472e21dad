package com.talnoro.ghTester.compilation;

import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.logging.TestLogger;

/**
 * Service for creating execution contexts.
 *
 */
public interface ContextFactory {

    /**
     * Create a new {@link TestContext} for the given {@link TestLogger}.
     */
    TestContext createTestContext(TestLogger testLogger);

    /**
     * Create a new {@link TestContext} for the given {@link TestLogger} appropriate
     * for executing suites.
     */
    TestContext createSuiteContext(TestLogger testLogger);

}
