/*
 * Test action that waits until a configured list of regex entries has appeared in order in a
 * monitored log, storing named groups as tags. initialise registers this action as a task listener
 * and acquires a session consumer feeding a DeferredMessageListener. Each execute replaces that
 * listener's delegate with a matcher that steps through the entries on the log's thread. Meanwhile
 * the executing thread blocks in TimeoutSupport until every entry has matched, the timeout
 * expires, or cancel interrupts it. The result then goes to the console and the log node. The
 * consumer is released when the task reaches TASK_FINALISING.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.filemonitor.config.LogFileBean;
import com.talnoro.ghTester.filemonitor.config.WatchLogFileBean;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.ghTester.filemonitor.engine.event.RefCounted;
import com.talnoro.ghTester.filemonitor.engine.event.SessionManager;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.jregex.RegexUtils;
import com.talnoro.tags.TagReplacer;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import jregex.MatchResult;
import jregex.Matcher;
import jregex.Pattern;
import jregex.Replacer;
import jregex.Substitution;
import jregex.TextBuffer;

import nu.xom.Element;

public class WatchLogFileAction extends GHTesterAction implements TaskListener {
    /**
     * Lets the message callback read the entry it is currently waiting for with peek() and advance
     * with next() only after a match. peek() on an exhausted iterator throws whatever the
     * underlying next() throws, which is why callers check hasNext() first.
     */
    private static class PeekingIterator<E> {

        private final Iterator<? extends E> iterator;
        private boolean hasPeeked;
        private E peekedElement;

        public PeekingIterator(final Iterator<? extends E> iterator) {
            this.iterator = iterator;
        }

        public boolean hasNext() {
            if (hasPeeked || iterator.hasNext()) {
                return true;
            } else {
                return false;
            }
        }

        public E next() {
            if (!hasPeeked) {
                return iterator.next();
            }
            final E result = peekedElement;
            hasPeeked = false;
            peekedElement = null;
            return result;
        }

        public E peek() {
            if (!hasPeeked) {
                peekedElement = iterator.next();
                hasPeeked = true;
            }
            return peekedElement;
        }
    }

    /**
     * Blocks one thread until another calls fireCompleted or the time runs out. For example, with
     * a timeout of 5000 and a wake-up after 2000 without completion, the loop waits about 3000
     * more. A timeout of zero or less returns the current flag at once.
     */
    private static class TimeoutSupport {
        private final Object notifyObject = new Object();
        private volatile boolean completed = false;

        public TimeoutSupport() {
        }

        public boolean completedBefore(long timeout) {

            final long end = System.currentTimeMillis() + timeout;
            try {
                while (!completed && timeout > 0) {
                    synchronized (notifyObject) {
                        notifyObject.wait(timeout);
                    }
                    if (!completed) {
                        timeout = end - System.currentTimeMillis();
                    }
                }
            } catch (final InterruptedException e) {
                // Restores the interrupt status so that execute can tell a cancellation from a
                // plain timeout through isInterrupted().
                Thread.currentThread().interrupt();
            }
            return completed;
        }

        public void fireCompleted() {
            completed = true;
            synchronized (notifyObject) {
                notifyObject.notifyAll();
            }
        }

    }

    private final static Logger LOGGER = Logger.getLogger(WatchLogFileAction.class.getName());

    private boolean m_wasCancelled;

    private TaskControl m_cancelledTaskControl;

    private final WatchLogFileBean properties;

    /**
     * Created once in initialise; each execute only swaps its delegate.
     */
    private DeferredMessageListener<Event<LogEntry>> listener;

    private final SessionManager<Event<LogEntry>> session;

    private final LogFileBean logFileBean;

    private final String m_projectDateTimeFormat;

    private RefCounted consumer;

    private DefaultLogNode m_logNode = null;

    private final List<String> m_emptyList = Collections.emptyList();

    /**
     * Index in the received lines of the first line that matched an entry, or -1 until then; reset
     * at the start of each execute.
     */
    private int m_startIndex = -1;

    public WatchLogFileAction(final ActionDefinitionDescriptor descriptor, final WatchLogFileBean properties, final SessionManager<Event<LogEntry>> session,
            final LogFileBean logFileBean, final String projectDateTimeFormat) {
        super(descriptor);
        this.properties = properties;
        this.session = session;
        this.logFileBean = logFileBean;
        m_projectDateTimeFormat = projectDateTimeFormat;
    }

    @Override
    public void initialise(final TestTask task, final Node<Action> subActions) {
        super.initialise(task, subActions);

        task.addTaskListener(this);
        listener = new DeferredMessageListener<Event<LogEntry>>();
        consumer = session.acquire(listener);
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {

        m_wasCancelled = false;
        m_startIndex = -1;
        TaskControl ret = TaskControl.NEXT_ACTION;

        if (task.isLogging()) {
            m_logNode = task.newSpan(LogType.Action, subActions, this.getDescriptor());
        }
        fireActionStarted();

        final TestContext context = task.getContext();
        final TagReplacer tagReplacer = context.getTagReplacer();

        final PeekingIterator<String> entries = new PeekingIterator<String>(properties.getEntries().iterator());

        // Messages are added on the log-delivery thread while execute copies the list, so access
        // is synchronised.
        final List<String> recv = Collections.synchronizedList(new ArrayList<String>());
        final TimeoutSupport timeoutSupport = new TimeoutSupport();

        listener.setDelegate(new MessageListener<Event<LogEntry>>() {

            @Override
            public void onMessage(final Event<LogEntry> t) {
                // Once every entry has matched, later messages only signal completion again and
                // are not recorded.
                if (!entries.hasNext()) {
                    // Work complete.
                    timeoutSupport.fireCompleted();
                    return;
                }

                final String text = t.get().getText();

                // Every line is recorded, matched or not, so a timeout report shows everything
                // that was seen.
                recv.add(text);

                // The entry is tag-replaced and compiled again for each message, so a tag set by
                // an earlier match can feed a later entry.
                final Pattern pattern = new Pattern(String.valueOf(tagReplacer.processTaggedString(entries.peek())));
                final Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    if (m_startIndex == -1) {
                        // Example: lines a, b and c arrive and the first match is b, giving 1. The
                        // stored fragment then starts at b.
                        m_startIndex = recv.size() - 1;
                    }
                    for (final String name : RegexUtils.getGroupNames(matcher.pattern().toString())) {
                        // A group whose value cannot be stored only produces a warning; matching
                        // continues.
                        if (!context.setTagValue(name, matcher.group(name))) {
                            task.getContext().getConsoleWriter().writeToConsole(
                                    ConsoleEventFactory.warn(MessageFormat.format(GHMessages.WatchLogFileAction_valueNotStored, name), WatchLogFileAction.this, task));
                        }
                    }
                    entries.next();

                    if (!entries.hasNext()) {
                        // Work complete.
                        timeoutSupport.fireCompleted();
                        return;
                    }
                }
            }
        });

        // The timeout is in milliseconds after tag replacement. A value that is not numeric throws
        // NumberFormatException.
        final long timeout = Long.parseLong(String.valueOf(tagReplacer.processTaggedString(properties.getTimeout())));

        final boolean completed = timeoutSupport.completedBefore(timeout);
        final List<String> received;
        // Iterating a synchronised list needs its lock held, so the copy is taken under it.
        synchronized (recv) {
            received = new ArrayList<String>(recv);
        }
        if (completed) {
            final List<String> matchCriteria;
            final List<String> logEntries;
            // Matched lines are reported on a pass only when fragment storage is enabled;
            // otherwise both lists are empty.
            if (properties.isFragmentStoredOnPass()) {
                matchCriteria = properties.getEntries();
                logEntries = received.subList(m_startIndex, received.size());
            } else {
                matchCriteria = m_emptyList;
                logEntries = m_emptyList;
            }
            log(task, ConsoleEventType.INFORMATION, "Log entries were found", matchCriteria, logEntries);
        } else {
            // The interrupt raised by cancel marks a cancellation. Any other failure is a timeout
            // and reports all criteria and all received lines.
            if (Thread.currentThread().isInterrupted()) {
                task.setIterationStatus(Status.FAILED);
                log(task, ConsoleEventType.ERROR, "Log entries were not found before cancellation", m_emptyList, m_emptyList);
            } else {
                task.setIterationStatus(Status.FAILED);
                log(task, ConsoleEventType.TIMEOUT, "Log entries were not found within timeout of: " + timeout + "ms", properties.getEntries(), received);
            }
        }
        recv.clear();
        // The TaskControl that cancel passed in replaces the default NEXT_ACTION.
        if (m_wasCancelled) {
            ret = m_cancelledTaskControl;
        }
        return ret;
    }

    private void log(final TestTask task, final ConsoleEventType level, final String message, final List<String> matchCriteria, final List<String> entries) {
        // The console event gets its own copy of the entries, supplied through a constant
        // function.
        final Function<Object, ArrayList<String>> constant = Functions.constant(new ArrayList<String>(entries));
        final WatchLogFileConsoleEvent console = new WatchLogFileConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), level, message, getDescriptor(), task
                .getApplicationItem().getID(), constant);

        task.getContext().getConsoleWriter().writeToConsole(console);
        if (m_logNode != null) {
            m_logNode.setAttribute(console.getCategory() == ConsoleCategory.ERROR ? "error" : "message", message);
            m_logNode.setAttribute("timeout", String.valueOf(task.getContext().getTagReplacer().processTaggedString(properties.getTimeout())));
            m_logNode.appendChild(X_createElement(matchCriteria, "matchCriteria", "criterion"));
            // Matched entries are filled only for the INFORMATION category and raw logs only for
            // ERROR. In both cases the timestamps are rewritten to the project format.
            m_logNode.appendChild(X_createElement(
                    formatLogEntryTimestamps(console.getCategory() == ConsoleCategory.INFORMATION ? entries : m_emptyList, logFileBean.getTimestampRegex(),
                            logFileBean.getTimestampParseFormat(), m_projectDateTimeFormat), "matchedEntries", "entry"));
            m_logNode.appendChild(X_createElement(
                    formatLogEntryTimestamps(console.getCategory() == ConsoleCategory.ERROR ? entries : m_emptyList, logFileBean.getTimestampRegex(),
                            logFileBean.getTimestampParseFormat(), m_projectDateTimeFormat), "logs", "log"));
        }
    }

    /**
     * Each match of regex in an entry is parsed with currentFormat, reformatted with
     * requiredFormat and written back into the given list. If one match fails to parse, it is
     * logged and that match is replaced by nothing. Any other exception, such as a bad pattern or
     * a list that rejects set, returns a copy of the list as it was on entry.
     */
    public static List<String> formatLogEntryTimestamps(final List<String> entries, final String regex, final String currentFormat, final String requiredFormat) {

        // in the event of a problem we return the original list
        final List<String> originalEntries = new ArrayList<String>(entries);
        if (currentFormat.toLowerCase().contains("z")) {
            currentFormat.toLowerCase().replace("z", "");
        }

        try {
            final SimpleDateFormat currentSdf = new SimpleDateFormat(currentFormat);
            final SimpleDateFormat requiredSdf = new SimpleDateFormat(requiredFormat);
            final Pattern pattern = new Pattern(regex);

            final ListIterator<String> it = entries.listIterator();

            while (it.hasNext()) {
                final String entry = it.next();
                final Matcher matcher = pattern.matcher(entry);
                if (matcher.find()) {
                    final Substitution substitution = new Substitution() {
                        @Override
                        public void appendSubstitution(final MatchResult match, final TextBuffer textBuffer) {
                            try {
                                textBuffer.append(requiredSdf.format(currentSdf.parse(match.toString())));
                            } catch (final ParseException e) {
                                LOGGER.log(Level.INFO, e.getMessage(), e);
                            }
                        }
                    };
                    final Replacer replacer = new Replacer(pattern, substitution);
                    it.set(replacer.replace(entry));
                }
            }
        } catch (final Exception e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);
            return originalEntries;
        }

        return entries;
    }

    /**
     * Wraps each entry as the text of a childrenName element under a new rootName element.
     */
    private static Element X_createElement(final List<String> entries, final String rootName, final String childrenName) {
        final Element element = new Element(rootName);
        for (final String entry : entries) {
            final Element child = new Element(childrenName);
            child.appendChild(entry);
            element.appendChild(child);
        }
        return element;
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, final TestTask task) {
        // Hands the node out once and clears it, so a later call returns null until the next
        // execute.
        final DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }

    @Override
    public boolean hasCancel() {
        return true;
    }

    @Override
    public void cancel(final TaskControl tc) {
        // The interrupt wakes the thread waiting in completedBefore(), once the control and the
        // flag are set.
        m_cancelledTaskControl = tc;
        m_wasCancelled = true;
        interruptExecutingThread();
    }

    @Override
    public boolean wasCancelled() {
        return m_wasCancelled;
    }

    @Override
    public void taskStatus(final TaskEvent e) {
        // Releases the session consumer acquired in initialise.
        if (e.getEventType() == TaskEvent.TASK_FINALISING) {
            consumer.release();
        }
    }
}
