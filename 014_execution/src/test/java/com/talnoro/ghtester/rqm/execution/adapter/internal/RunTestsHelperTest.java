package com.talnoro.ghtester.rqm.execution.adapter.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An interactive helper keeps one RunTests process (here a script that, like the launcher, reads each next batch
 * as one line split at whitespace, and prints the environment it was given) for the batches of a project.
 */
class RunTestsHelperTest {

    @TempDir
    Path dir;

    @Test
    void anInteractiveBatchKeepsAnEnvironmentNameWithASpace() throws Exception {
        final Path launcher = dir.resolve("RunTests.sh");
        Files.writeString(launcher, "#!/bin/sh\nwhile :; do\n  env=\n"
                + "  while [ $# -gt 0 ]; do if [ \"$1\" = -environment ]; then env=$2; fi; shift; done\n"
                + "  echo \"environment=$env\"; echo ExitCode:0\n"
                + "  read line || exit 0\n  [ \"$line\" = exit ] && exit 0\n  set -- $line\ndone\n");
        launcher.toFile().setExecutable(true);
        final List<String> console = new ArrayList<String>();
        final RunTestsHelper helper = new RunTestsHelper(launcher.toString(), true, 60, Map.of());
        try {
            assertEquals(0, helper.run(List.of("-run", "A", "-environment", "Dev"), console::add));
            assertEquals(0, helper.run(List.of("-run", "B", "-environment", "Local Env"), console::add));
            assertEquals(0, helper.run(List.of("-run", "C", "-environment", "Dev"), console::add));
        } finally {
            helper.stop();
        }

        assertEquals(List.of("environment=Dev", "environment=Local Env", "environment=Dev"), console);
    }
}
