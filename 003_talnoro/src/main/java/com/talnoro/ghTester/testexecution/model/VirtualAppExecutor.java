/*
 * Runs a virtual application as a test suite. The resource's virtual stub definitions are wrapped
 * in a VAppToTestSuiteAdaptor and run by a SuiteJob. Each compile context the job creates gets the
 * resource's logging level and a stub stats reporter. The job factory wrapped by createTaskCreator
 * renames the task jobs of those definitions with the operation path they come from and gives them
 * a stub icon. Input tag values from the modifiers are copied into the resource's tag store before
 * the job is queued, and results are published when the job completes.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.CancelExecutionException;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherRunner;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.ghTester.runtime.vApp.VAppToTestSuiteAdaptor;
import com.talnoro.ghTester.stub.messageswitch.EventSwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2ModelProvider;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class VirtualAppExecutor {

    /**
     * For each input tag name that exists in the resource's tag store and has a non-null value in
     * new_tds, both the current value and the tag's default are overwritten; for example, new
     * value 5 for tag x leaves x at 5 with default 5. A null new_tds makes this a no-op, and names
     * missing from either store are skipped.
     */
    private static void updateInputTagValues(ExecutorContext context, final EditableResource resource, TagDataStore new_tds, List<String> inputTags) {
        TagDataStore tagDataStore = resource.getTagDataStore();
        if (new_tds != null) {
            for (Iterator<String> it = inputTags.iterator(); it.hasNext();) {
                String tagName = it.next();
                Tag tag = tagDataStore.getTag(tagName);
                if (tag != null) {

                    if (new_tds.getValue(tagName) != null) {
                        tagDataStore.setValue(tagName, new_tds.getValue(tagName));
                        tagDataStore.getTag(tagName).setDefaultValue(new_tds.getValue(tagName));
                    }
                }
            }
        }
    }

    /**
     * Returns false only on CancelExecutionException; other exceptions, including a failed cast of
     * the resource, propagate to the caller.
     */
    public static boolean execute(ExecutorContext context, IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor,
            EditableResource resource) {
        try {
            StubEditorV2ModelProvider  provider = (StubEditorV2ModelProvider) resource;
            // The same definition list goes to the adaptor and to createTaskCreator, whose
            // identity set then matches exactly these instances.
            List<StubDefinition> defs = provider.createVirtualStubDefinitions();

            VAppToTestSuiteAdaptor ts = new VAppToTestSuiteAdaptor(context.getProject(),
                                                                   provider.getModel(), defs,
                                                                   item.getName(),
                                                                   new ArrayList<>(0));

            final EditableResourceFetcher fetcher = context.getResourceFetcher();
            final EnvironmentRegistry envReg = context.getProject().getEnvironmentRegistry();

            // The resource's own logging level overrides the workspace default for contexts built
            // by this factory.
            final ConsoleWriter.Level loggingLevel = resource.getLoggingConfiguration().getLoggingLevel();
            final CompileContextFactory factoryWithLoggingOverride = context.getWorkspace().createCompileContextFactory(loggingLevel);
            // The lambda adds a stats reporter to every context from the logging-level factory,
            // stored under the "__stubStatsReporterFactory" property as the workspace's stub stat
            // report manager.
            final CompileContextFactory factoryWithStatsReporterFactory = () -> {
                final CompileContext ctx = factoryWithLoggingOverride.createCompileContext();
                ctx.setProperty("__stubStatsReporterFactory", context.getWorkspace().getStubStatReportManager());
                return ctx;
            };
            // Unlike a normal suite run, this job gets a factory instead of the workspace as its
            // first argument, a null filter and a null policy date, and the executor context,
            // acting as the job factory, is wrapped by createTaskCreator. The label is the display
            // name of the registry's current environment.
            final SuiteJob tsj = new SuiteJob(
                factoryWithStatsReporterFactory,
                context.getProjectIndirection(),
                context.getHttpServices(),
                ts,
                fetcher,
                envReg,
                context.getEnvironmentID(),
                context.getExecutionEnvironment(),
                createTaskCreator(context, context.getProject(), defs),
                null,
                mods.isOverwriteExpectedMessage(item),
                envReg.getEnvironmentDisplayName(envReg.getEnvironment().getId()),
                null,
                context.getProject().getProjectDefinition().getSecurityToken(),
                context.getWorkspace());


            // The tag update runs after the job is built but before it is queued and started.
            updateInputTagValues(context, resource, mods.getUpdatedTagDataStore(), mods.getInputTags());

            tsj.addJobStatusListener(new JobStatusListener() {

                @Override
                public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                    // Results are published with the adaptor standing as the suite, once the job
                    // reaches COMPLETED.
                    if (currentPhase == JobPhase.COMPLETED) {
                        final ResultPublisherRunner runner = new ResultPublisherRunner();
                        runner.publishResults(context.getProjectIndirection().get(),
                                              ts, job,
                                              currentState,
                                              context.getWorkspace().isWorkbench(),
                                              context.getWorkbenchWindow().getFrame());
                    }
                }
            });

            context.getWorkspace().getJobModel().addInfo(tsj);
            context.getWorkspace().getJobExecutor().executeInOwnThread(tsj);

        }catch (CancelExecutionException e1) {
            return false;
        }

        return true;
    }

    /**
     * The identity set matches only the exact definition objects in defs, not equal copies.
     * createFailureJob and createJobData are forwarded to the delegate unchanged.
     */
    public static JobFactory createTaskCreator(final JobFactory delegate,
            final Project project,
            final List<StubDefinition> defs) {
        final Set<StubDefinition> allDefs = GeneralUtils.createIdentityHashSet(defs);
        return new JobFactory() {
            @Override
            public ILaunch createTaskJob(final CompileContext context,
                                         final EditableResource resource,
                                         final Context execution){
                // The delegate's job is always created first; resources that are not among the
                // virtual definitions get it back undecorated.
                final ILaunch ret = delegate.createTaskJob(context, resource, execution);
                if (allDefs.contains(resource)) {
                    // This expects the definition's action tree to have an ActionDefinition as its
                    // first child, which is treated as the switch action.
                    final TestNode node = ((StubDefinition)resource).getActionTree();
                    final ActionDefinition switchAction = (ActionDefinition)node.getChild(0).getResource();
                    // The path stays "Unknown" only if the lookup below throws. An event switch
                    // gives source plus callback, e.g. "Orders" and "onCreate" give
                    // "Orders.onCreate". Otherwise it is the display path of the generating item,
                    // or "<<Legacy>>" when the action names none.
                    String itemPath = "Unknown";
                    if(switchAction instanceof EventSwitchActionDefinition){
                        itemPath = ((EventSwitchActionDefinition) switchAction).getEventSource() + "." + ((EventSwitchActionDefinition) switchAction).getCallbackName();
                    }else{
                        try {
                            final String generatedFrom = switchAction.getGeneratedFrom();
                            if (generatedFrom != null) {
                                final IApplicationItem item = project.getApplicationModel().getItem(generatedFrom);
                                itemPath = item.getDisplayPath();
                            }else{
                                itemPath = "<<Legacy>>";
                            }
                        }
                        catch (final Exception e) {
                            // A failed lookup, including a null item whose display path is then
                            // read, is only logged as a warning and leaves the path "Unknown".
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, GHMessages.VirtualAppExecutor_AppNotFound, e);
                        }
                    }

                    return new VirtualAppJob(ret, itemPath);
                }

                return ret;
            }

            @Override
            public ILaunch createFailureJob(final CompileContext cxt, final EditableResource resource, final Context executionContext) {
                return delegate.createFailureJob(cxt, resource, executionContext);
            }

            @Override
            public JobData createJobData(final IApplicationItem item) {
                return delegate.createJobData(item);
            }
        };
    }

    /**
     * Wraps a task job so that it shows a combined name and a stub icon and is never
     * user-controlled, whatever the delegate reports.
     */
    private static final class VirtualAppJob extends DecoratedJob {
        private static final String ICON_URL = "com/talnoro/ghTester/images/multi-op_stub_op.png"; //$NON-NLS-1$

        private final String name;


        public VirtualAppJob(final ILaunch delegate, final String itemPath) {
            super(delegate);

            // The name is fixed at construction; for example, delegate name "Stub A" with path
            // "Orders.onCreate" gives "Stub A : Orders.onCreate", and later changes to the
            // delegate's name are not reflected.
            this.name = delegate.getName() + " : " + itemPath;  //$NON-NLS-1$
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIconURL() {
            return ICON_URL;
        }

        @Override
        public boolean isUserControlled() {
            return false;
        }
    }


}
