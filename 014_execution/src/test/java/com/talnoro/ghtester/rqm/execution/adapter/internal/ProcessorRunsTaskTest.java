/*
 * Drives one task end to end through Processor with a shell-script launcher and a recording
 * RQMService, then checks the launcher's arguments and the recorded writes. The script saves its
 * arguments to args.txt, prints one line, writes result=ok to the file after -output, and exits 1.
 * The service serialises each written resource and answers the attachment and result writes with
 * fixed responses, which later show up in the assertions.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghtester.rqm.common.ConnectionStatus;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMService;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMAdapterTask;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMAttachment;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMExecutionResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nu.xom.Builder;
import nu.xom.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An RQM task handed to the adapter's processor runs its test with the RunTests launcher (here a script that
 * fails its test and writes an output property) and sends the failed result, the console log and the output
 * variables back to RQM, then completes the task.
 */
class ProcessorRunsTaskTest {

    @TempDir
    Path dir;

    /** Keeps what is written, as XML or text. */
    private static final class RecordingService implements RQMService {
        /**
         * Copy-on-write, because writes arrive from the processor's work while the test thread
         * polls and streams over the list.
         */
        final List<String> written = new CopyOnWriteArrayList<>();

        @Override
        public String write(RQMResource resource) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                resource.writeData(out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            written.add(out.toString(StandardCharsets.UTF_8));
            if (resource instanceof RQMAttachment) {
                // The 42 in this upload response is what the result must later reference as
                // IAttachmentRestService/42.
                return "<html><body>File Upload Response:42,log,text</body></html>";
            }
            if (resource instanceof RQMExecutionResult) {
                // The r1 returned here is expected in the task's final write, after TestRunner
                // stores the parsed entry on the task.
                return "<r xmlns:rqm='http://schema.ibm.com/rqm/2007#executionresult'><rqm:resultId>r1</rqm:resultId></r>";
            }
            return "";
        }

        @Override
        public RQMConnection getConnectionDetails() {
            final RQMConnection c = new RQMConnection();
            // Alias given to the attachment that TestRunner builds.
            c.setProjectAlias("p1");
            return c;
        }

        @Override
        public URI getRootURI() {
            // Base against which a task's relative result URL is resolved for a suite log.
            return URI.create("https://rqm.invalid/jazz/");
        }

        @Override public void startNewSession() { }
        @Override public ConnectionStatus testConnection() { return null; }
        @Override public String createIdentifier() { return null; }
        @Override public Document read(String type, String key) { return null; }
        @Override public Iterator<org.w3c.dom.Document> readAll(String type) { return null; }
        @Override public String updateProjectAlias() { return "p1"; }
    }

    /**
     * Its ghtProject, ghtTestId and ghtEnvironment values are what the launcher's -project path,
     * -run and -environment arguments are checked against below.
     */
    private static final String TASK = "<task xmlns='http://jazz.net/xmlns/alm/qm/qmadapter/task/v0.1'"
            + " xmlns:dc='http://purl.org/dc/elements/1.1/' xmlns:jzalm='http://jazz.net/xmlns/alm/v0.1/'"
            + " xmlns:qm='http://jazz.net/xmlns/alm/qm/v0.1/'>"
            + "<dc:identifier>T1</dc:identifier><jzalm:state>pending</jzalm:state><taken>true</taken><progress>0</progress>"
            + "<qm:executionworkitem href='https://rqm.invalid/ewi/1'/><qm:remotescript href='https://rqm.invalid/script/1'/>"
            + "<resultURL href='resources/p1/executionresult/9'/>"
            + "<ghtProject>Shop</ghtProject><ghtTestId>test-id-1</ghtTestId><ghtEnvironment>Dev</ghtEnvironment>"
            + "<qm:variables><qm:variable><qm:name>amount</qm:name><qm:value>5</qm:value></qm:variable></qm:variables>"
            + "</task>";

    @Test
    void failedTestIsReportedWithItsLogAndOutputs() throws Exception {
        // Placed at projects/Shop/Shop.ghp so the first lookup in findProjectFile succeeds with
        // the base passed to Processor.
        final File project = dir.resolve("projects/Shop/Shop.ghp").toFile();
        project.getParentFile().mkdirs();
        project.createNewFile();
        final Path args = dir.resolve("args.txt");
        final Path launcher = dir.resolve("RunTests.sh");
        // Exit code 1 is what TestRunner maps to FAILED.
        Files.writeString(launcher, "#!/bin/sh\necho \"$@\" > " + args + "\necho running the test\n"
                + "while [ $# -gt 0 ]; do if [ \"$1\" = -output ]; then echo result=ok > \"$2\"; fi; shift; done\nexit 1\n");
        launcher.toFile().setExecutable(true);

        final RecordingService service = new RecordingService();
        final Processor processor = new Processor(launcher.toString(), dir.resolve("projects").toString(), false, 60);
        processor.setRQMService(service);
        processor.handleTask(new RQMAdapterTask(new Builder().build(TASK, null)), null);

        // Waits up to 20 seconds for a write holding >100<, the progress value set by the final
        // task write.
        final long deadline = System.currentTimeMillis() + 20000;
        while (service.written.stream().noneMatch(w -> w.contains(">100<")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // Stopped whether or not completion was seen, before any assertion runs.
        processor.stop();

        final String launched = Files.readString(args);
        assertTrue(launched.contains("-project " + project.getPath()) && launched.contains("-run test-id-1")
                && launched.contains("-environment Dev"), launched);
        // The printed line reaches the attachment because the script writes no -rqmLogFile, so the
        // captured console is used as the log.
        assertTrue(service.written.stream().anyMatch(w -> w.contains("running the test")), "console log attached");
        final String result = service.written.stream().filter(w -> w.contains("<executionresult")).findFirst().orElse("");
        // The failed state comes from exit 1, attachment id 42 from the upload response, and
        // result and ok from the output properties file.
        assertTrue(result.contains("com.ibm.rqm.execution.common.state.failed") && result.contains("IAttachmentRestService/42")
                && result.contains("result") && result.contains("ok"), result);
        // The last write is taken as the final task write: r1 comes from the parsed result
        // response and requeststate.complete from the completion step.
        final String task = service.written.get(service.written.size() - 1);
        assertTrue(task.contains("r1") && task.contains("requeststate.complete"), task);
    }
}
