/*
 * Subscribes a test action to a shared stream of log-entry events and reports each entry on the
 * test console. `initialise` registers the action as a task listener. `execute` then acquires a
 * session subscription whose events pass through correlation, start and finish filters before
 * reaching a sink built by `createSink`. In the sink, the first enabled regex rule that matches
 * decides whether an entry is dropped, warned or reported as an error. Unmatched entries become
 * information events, with timestamps rewritten to the project date format. When the task reaches
 * `TASK_FINALISING`, the subscription is released.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.filemonitor.config.LogFileBean;
import com.talnoro.ghTester.filemonitor.config.MonitorLogFileDefinition;
import com.talnoro.ghTester.filemonitor.config.action.Action;
import com.talnoro.ghTester.filemonitor.config.action.DoNotReport;
import com.talnoro.ghTester.filemonitor.config.action.RegexBean;
import com.talnoro.ghTester.filemonitor.config.action.Warning;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.ghTester.filemonitor.engine.event.RefCounted;
import com.talnoro.ghTester.filemonitor.engine.event.SessionManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jregex.Matcher;
import jregex.Pattern;

public class MonitorLogFileAction extends GHTesterAction implements TaskListener {

    private final MonitorLogFileFilterFactory factory;
    /**
     * Holds only the enabled rules, in the order the iterables were passed; order matters because
     * the first matching rule wins.
     */
    private final List<RegexBean> rules = new ArrayList<>();
    private final SessionManager<Event<LogEntry>> session;
    private final LogFileBean logFileBean;
    private final MonitorLogFileDefinition monitoLogFileDefinition;
    
    public MonitorLogFileAction(
            MonitorLogFileDefinition actionDef,
            MonitorLogFileFilterFactory factory,
            SessionManager<Event<LogEntry>> session, LogFileBean bean, Iterable<? extends RegexBean>... rules) {

        super(actionDef);
        
        this.factory = factory;
        this.session = session;
        this.logFileBean = bean;
        this.monitoLogFileDefinition = actionDef;
        addAllEnabled(this.rules, rules);
    }

    /**
     * Walks each iterable in argument order and skips beans whose `isEnabled()` is false;
     * duplicates are kept.
     */
    private static void addAllEnabled(Collection<? super RegexBean> sink, Iterable<? extends RegexBean>... regexBeans) {
        for (Iterable<? extends RegexBean> source : regexBeans) 
            for (RegexBean regexBean : source)
                if (regexBean.isEnabled())
                    sink.add(regexBean);
    }
    

    /**
     * Set by `execute` and released in `taskStatus`; it stays null if tag lookup fails, and then
     * the release is skipped.
     */
    private RefCounted consumer = null;

    private MessageListener<Event<LogEntry>> createSink(final TestTask task, final TestContext context) {
        final ConsoleWriter console = context.getConsoleWriter();
        return new  MessageListener<Event<LogEntry>>() {
            @Override
            public void onMessage(Event<LogEntry> t)  {
                // A `RuntimeException` from one entry, such as a bad pattern or an unsupported
                // action, is written to the console as an error so later entries are still
                // processed.
                try {
                    applyRules(t);
                } catch (RuntimeException e) {
                    console.writeToConsole(ConsoleEventFactory.error(e));
                }
            }

            private void applyRules(Event<LogEntry> t) {
                // the first matching rule decides; unmatched entries are reported as information
                for (RegexBean regex : rules ) { 
                    // The rule's regex goes through tag replacement and is compiled again for
                    // every entry and rule, so tag values current at that moment are used.
                    if (matches(context.getTagReplacer(), regex.getRegex(), t.get().getText())) {
                        applyAction(regex.getAction(), t.get().getText(), console);
                        return;
                    }
                }
                // A null date format or missing log file bean leaves the text unchanged.
                String text = getProcessedText(t, getRequiredDateFormat(monitoLogFileDefinition));
                console.writeToConsole(new MonitorLogFileConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), ConsoleEventType.INFORMATION, text, monitoLogFileDefinition, task.getApplicationItem().getID(), t));
            }

            private void applyAction(Action a, String text, ConsoleWriter console) {
                // A `DoNotReport` rule suppresses the entry entirely, so it also never falls
                // through to the information report.
                if (a instanceof DoNotReport) { 
                    // nothing
                } else if (a instanceof com.talnoro.ghTester.filemonitor.config.action.Error) {
                    console.writeToConsole(ConsoleEventFactory.error(text));
                    // Beyond the console message, an error rule notifies the task through
                    // `onMonitoringError`.
                    task.onMonitoringError();
                } else if (a instanceof Warning) {
                    console.writeToConsole(ConsoleEventFactory.warn(text)); 
                } else
                    throw new UnsupportedOperationException("no defined behaviour for " + a);
            }

            private boolean matches(TagReplacer replacer, String regex, String inputString) {
                String processTaggedString = String.valueOf(replacer.processTaggedString(regex));
                final Pattern pattern = new Pattern(processTaggedString);
                Matcher matcher = pattern.matcher(inputString);
                // `find()` succeeds on a match anywhere in the entry, so a rule need not cover the
                // whole line.
                return matcher.find();
            }
        };
    }
    
    @Override
    public TaskControl execute(final TestTask task, Node<com.talnoro.ghTester.engine.Action> node) {
        try {
            TagDataStore tds = task.getContext().getTagDataStore();
            final Visitor<String> callback = new Visitor<String>() {
                @Override
                public void visit(String t) {
                    TestContext context = task.getContext();
                    context.getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(t, MonitorLogFileAction.this, task));
                }
            };
            // Each factory call wraps the listener passed to it, so `filterCorrelation` is
            // outermost and the sink is innermost. Debug text from the correlation filter goes to
            // the console through `callback`.
            consumer = session.acquire(
                        factory.filterCorrelation(tds, callback,
                        factory.filterStart(
                        factory.filterFinish(
                            createSink(task, task.getContext())))));
        } catch (TagNotFoundException e) {
            TestContext context = task.getContext();
            context.getConsoleWriter().writeToConsole(ConsoleEventFactory.error(e, this, task));
            // The failure is recorded on the iteration, but the method still returns `NEXT_ACTION`
            // so the test run continues.
            task.setIterationStatus(Status.FAILED);
        }
        return TaskControl.NEXT_ACTION;
    }

    /**
     * Returns null when either the definition or its project is missing, which tells
     * `getProcessedText` to skip reformatting.
     */
    private static String getRequiredDateFormat(
            MonitorLogFileDefinition actionDefinition) {
        if(actionDefinition != null) {
            Project project = actionDefinition.getProject();
            if(project != null) {
                return project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat();
            }
        }
        
        return null;
    }

    private String getProcessedText(Event<LogEntry> t, String requiredDateFormat) {
        if(requiredDateFormat != null && logFileBean != null) {
            // Wraps the single entry in a mutable list to reuse the list-based timestamp
            // formatter, then takes its only result.
            return WatchLogFileAction.formatLogEntryTimestamps(new ArrayList<>(Collections.singletonList(t.get().getText())), logFileBean.getTimestampRegex(), logFileBean.getTimestampParseFormat(), requiredDateFormat).get(0);
        }
            
        return t.get().getText();
    }

    @Override
    public void initialise(TestTask task, Node<com.talnoro.ghTester.engine.Action> node) {
        super.initialise(task, node);
        // Without this registration `taskStatus` would never run and the subscription would not be
        // released.
        task.addTaskListener(this);
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
        return null;
    }

    @Override
    public void taskStatus(TaskEvent te) {
        // Releasing on finalising ends the subscription taken in `execute`.
        if (te.getEventType() == TaskEvent.TASK_FINALISING && consumer != null)
            consumer.release();
    }
}
