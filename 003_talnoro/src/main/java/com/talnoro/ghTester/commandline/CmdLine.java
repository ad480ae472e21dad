package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.system.GHTester;
import com.hcl.test.qs.resultsregistry.ResultStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;

public class CmdLine {

    private static final ICmdLine runTests = new CmdLineRunTests();

    public static int invoke(String[] args) {
        int rc = IApplication.EXIT_OK;
        List<String> argList = new ArrayList<>(Arrays.asList(args));
        // Help wins over every other argument. Nothing is executed and rc stays 0, so no execution
        // status is updated.
        if (argList.contains("-?") || argList.contains("-help")) {
            runTests.printUsageMessage();
        } else {
            // The flag is consumed here so the executor never sees it. List.remove drops only the
            // first occurrence, so a repeated flag still reaches execute.
            if (argList.contains("-noHTTP")) {
                GHTester.setHttpServerPort(-1);
                argList.remove("-noHTTP");
                args = argList.toArray(new String[0]);
            }
            try {
                rc = runTests.execute(args);
            } catch (Throwable t) {
                t.printStackTrace();
                // record the error message as the first failure
                ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(t.getLocalizedMessage());
                rc = ErrorFlags.UNKNOWN_ERROR;
            }
        }
        updateExecutionStatusForErrors(rc);
        return rc;
    }

    /**
     * Other than execution completed after test failures (code 1 when no stub is executing),
     * any non-zero exit code is assumed to mean there was an error.
     * @param rc the exit code
     */
    private static void updateExecutionStatusForErrors(int rc) {
        // Failed tests are not treated as an error unless a stub is being executed.
        boolean failedTests = !ServerExecutionHelper.getInstance().isStubExecution() && rc == ErrorFlags.HAS_FAILED_TESTS;
        if (rc != ErrorFlags.NO_ERROR && !failedTests) {
            // Bitwise test, so a combined code such as 8 | 64 = 72 still counts as a licence
            // failure.
            boolean licenceError = (rc & ErrorFlags.INVALID_LICENCE) == ErrorFlags.INVALID_LICENCE;
            ResultStatus status = licenceError ? ResultStatus.LAUNCH_FAILED : ResultStatus.COMPLETE_WITH_ERROR;
            ServerExecutionHelper.getInstance().updateExecStatus(status);
        }
    }
}
