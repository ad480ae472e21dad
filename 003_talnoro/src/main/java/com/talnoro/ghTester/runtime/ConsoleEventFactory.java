/*
 * Builds console events and converts console logs to and from XML. Creation methods stamp each
 * event with the current time. Events tied to an action descriptor and an application item become
 * TestActionConsoleEvents; the action-and-task overloads fall back to plain events when the task
 * has no application item or the action has no descriptor. stringOf turns exceptions into error
 * text. serialize writes one line element per event with time, level, optional session key,
 * rendered text and any context element. The two deserialize methods read that back, and the
 * contextual one dispatches nested elements by local name through a registry filled by a static
 * block and registerDeserialiser.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.ghTester.filemonitor.engine.WatchLogFileConsoleEvent;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureConsoleEvent;
import com.talnoro.ghTester.resources.sql.SQLQueryConsoleEvent;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.xml.XMLUtils;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.IllegalCharacterDataException;

import org.apache.commons.lang.StringUtils;

public class ConsoleEventFactory {

    /**
     * Picks text by exact class. GHException yields only its message. NullPointerException yields
     * its message plus every stack frame, one per line. Any other Throwable yields its text joined
     * with the distinct texts of its cause chain. Anything else goes through String.valueOf, so
     * null gives "null".
     */
    private static String stringOf(final Object message) {
        // An exact class match, so a GHException subclass is not caught here and goes through the
        // cause-chain branch instead.
        if (message != null && GHException.class.equals(message.getClass())) {
            return ((GHException) message).getMessage();
        } else if (message != null && NullPointerException.class.equals(message.getClass())) {
            NullPointerException npe = (NullPointerException) message;
            StackTraceElement[] trace = npe.getStackTrace();
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < trace.length; i++) {
                b.append(trace[i].toString()).append("\n"); //$NON-NLS-1$
            }
            return MessageFormat.format(GHMessages.ConsoleEventFactory_nullPointerException, npe.getMessage(), b.toString());
        }
        // Records texts already added so that a repeated cause is printed once: A caused by B
        // caused by A gives "A,\nB".
        Set<String> msgs = new HashSet<String>();

        if (message != null && message instanceof Throwable) {
            Throwable t = (Throwable) message;
            String errTxt = getThrowableText(t);
            msgs.add(errTxt);

            while (t.getCause() != null) {
                t = t.getCause();
                String throwableText = getThrowableText(t);
                if (!msgs.contains(throwableText)) {
                    msgs.add(throwableText);
                    errTxt += ",\n" + throwableText; //$NON-NLS-1$
                }
            }
            return errTxt;
        }
        return String.valueOf(message);
    }

    /**
     * Falls back to toString when the message is null or whitespace, so a cause without a message
     * still contributes its class name.
     */
    private static String getThrowableText(Throwable t) {
        return StringUtils.isBlank(t.getMessage()) ? t.toString()
        : t.getMessage();
    }

    /**
     * A ConsoleDeserialiser object is responsible for deserialising an element
     * from the serialised console log.
     *
     */
    public static interface ConsoleEventDeserialiser {
        /**
         * Deserialise a console event element and return the created console
         * event.
         *
         * @param lineElement
         *            the XML document element for this line of the console log
         * @param context
         *            the context object that may provide useful information for
         *            deserialisation.
         * @return the newly create console object
         */
        ConsoleEvent deserialize(Element lineElement, ConsoleEventDeserialiseContext context);
    }

    /**
     * Keyed by the local name of a line element's first child element; the static block below
     * fills it when the class is initialised, before any deserialize call can run.
     */
    private static final Map<String, ConsoleEventDeserialiser> DESERIALISERS =
            new HashMap<String, ConsoleEventDeserialiser>();

    static {
        DESERIALISERS.put("missing", MissingDataConsoleEvent.MISSING_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("field", ReceivedMessageConsoleEvent.MESSAGE_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("defaultCase", DefaultCaseMessageConsoleEvent.DEFAULT_CASE_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("publish", PublishMessageConsoleEvent.PUBLISH_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("case", SwitchMessageConsoleEvent.SWITCH_CASE_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("watchLog", WatchLogFileConsoleEvent.WATCH_LOG_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("sql_query", SQLQueryConsoleEvent.SQL_QUERY_DESERIALISER); //$NON-NLS-1$
        DESERIALISERS.put("sql_storeproc", StoredProcedureConsoleEvent.SQL_STORE_PROC_DESERIALISER); //$NON-NLS-1$
    }

    /**
     * Register an deserialiser object for the specified console event element
     * name. If there is already a deserialiser for the element name, an error
     * will be logged, and the new deserialiser will be registered.
     *
     * @param elementName
     *            the name of the element for this line in the console log.
     * @param consoleEventDeserialiser
     *            the deserialiser object for this console log element.
     */
    public static void registerDeserialiser(final String elementName,
            final ConsoleEventDeserialiser consoleEventDeserialiser) {
        // Map.put replaces any existing entry, so a duplicate name is logged as severe but the new
        // deserialiser still takes over.
        final ConsoleEventDeserialiser existing = DESERIALISERS.put(elementName, consoleEventDeserialiser);
        if (existing != null) {
            Logger.getLogger(ConsoleEventFactory.class.getName()).log(
                    Level.SEVERE, MessageFormat.format(
                            GHMessages.ConsoleEventFactory_triedAddingElement,
                            elementName, existing.getClass().toString()));
        }
    }

    public static ConsoleEvent debug(final String message) {
        return newInstance(ConsoleEventType.DEBUG, message);
    }

    public static ConsoleEvent debug(final String message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.DEBUG, message, action, task);
    }

    public static ConsoleEvent error(final Object message) {
        return newInstance(ConsoleEventType.ERROR, stringOf(message));
    }

    /**
     * The caller's text, a space, then the exception text from stringOf.
     */
    public static ConsoleEvent error(final String message, final Throwable t) {
        return newInstance(ConsoleEventType.ERROR, message + " " + stringOf(t)); //$NON-NLS-1$
    }


    public static ConsoleEvent error(final Object message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.ERROR, stringOf(message), action, task);
    }

    /**
     * Always a TestActionConsoleEvent with the prefix renderer, even though no task is involved.
     */
    public static ConsoleEvent error(final String message, final ActionDefinitionDescriptor actionDescriptor, final String resourceID) {
        return new TestActionConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), ConsoleEventType.ERROR, message, actionDescriptor, resourceID);
    }

    public static ConsoleEvent error(final String message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.ERROR, message, action, task);
    }


    public static  ConsoleEvent failure(final String message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.FAILED, message, action, task);
    }

    public static ConsoleEvent info(final String message) {
        return newInstance(ConsoleEventType.INFORMATION, message);
    }

    public static ConsoleEvent info(final String message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.INFORMATION, message, action, task);
    }

    public static ConsoleEvent newInstance(final ConsoleEventType eventType, final String message) {
        return new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), eventType, message);
    }

    public static ConsoleEvent newInstance(final ConsoleEventType eventType, final ConsoleCategory category, final String message) {
        return new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), eventType, category, message);
    }

    public static ConsoleEvent newInstance(final ConsoleEventType eventType, final ConsoleCategory category, final String message, final Throwable t) {
        return new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), eventType, category, message + " " + stringOf(t)); //$NON-NLS-1$
    }

    /**
     * Action and task must be non-null; without an application item or a descriptor the event
     * loses its action link and becomes a plain default-rendered event.
     */
    public static ConsoleEvent newInstance(final ConsoleEventType eventType, final String message, final GHTesterAction action, final TestTask task) {
        if (task.getApplicationItem() != null && action.getDescriptor() != null) {
            return newInstance(eventType, message, action.getDescriptor(), task.getApplicationItem().getID());
        } else {
            return newInstance(eventType, message);
        }
    }

    /**
     * Same fallback as the overload above, keeping the category in both branches.
     */
    public static ConsoleEvent newInstance(final ConsoleEventType eventType, final ConsoleCategory category, final String message, final GHTesterAction action, final TestTask task) {
        if (task.getApplicationItem() != null && action.getDescriptor() != null) {
            return newInstance(eventType, category, message, action.getDescriptor(), task.getApplicationItem().getID());
        } else {
            return newInstance(eventType, category, message);
        }
    }

    public static ConsoleEvent newInstance(final ConsoleEventType level, final String message, final ActionDefinitionDescriptor actionDescriptor, final String resourceId) {
        return new TestActionConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), level, message, actionDescriptor, resourceId);
    }

    public static ConsoleEvent newInstance(final ConsoleEventType level, final ConsoleCategory category, final String message, final ActionDefinitionDescriptor actionDescriptor, final String resourceId) {
        return new TestActionConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), level, category, message, actionDescriptor, resourceId);
    }

    /**
     * Uses the identity-type renderer and takes its category from the event type's default
     * category.
     */
    public static ConsoleEvent newEnvironmentTaskInstance(final ConsoleEventType eventType, final String message, final ActionDefinitionDescriptor actionDescriptor, final String resourceId) {
        return new EnvironmentTaskActionConsoleEvent(TestActionConsoleEvent.IDENTITY_TYPE_RENDERER, new Date(), eventType, eventType.getDefaultCategory(), message, actionDescriptor, resourceId);
    }

    /**
     * Wraps the message and tags in constant functions, so the event gets the same values whatever
     * argument they are applied to. There is no fallback here: the task must have an application
     * item.
     */
    public static ConsoleEvent newReceivedInstance(final ConsoleEventType eventType, final String message, final GHTesterAction action, final TestTask task, final TagDataStore messageTags, final A3Message a3Message, final String fieldPath, final Part messagePart, final String fieldAction) {
        Function<Object, A3Message> getter = Functions.constant(a3Message);
        Function<Object, TagDataStore> tagGetter = Functions.constant(messageTags);
        return new ReceivedMessageConsoleEvent<>(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), eventType, message, action.getDescriptor(), task.getApplicationItem().getID(), fieldAction, fieldPath, messagePart, getter, tagGetter, TestTasks.createResultContext(task));
    }

    /**
     * Same construction as newReceivedInstance, producing a SwitchMessageConsoleEvent.
     */
    public static ConsoleEvent newSwitchInstance(final ConsoleEventType eventType, final String message, final GHTesterAction action, final TestTask task, final TagDataStore messageTags, final A3Message a3Message, final String fieldPath, final Part messagePart, final String fieldAction) {
        Function<Object, A3Message> getter = Functions.constant(a3Message);
        Function<Object, TagDataStore> tagGetter = Functions.constant(messageTags);
        return new SwitchMessageConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), eventType, message, action.getDescriptor(), task.getApplicationItem().getID(), fieldAction, fieldPath, messagePart, getter, tagGetter, TestTasks.createResultContext(task));
    }

    /**
     * Like the switch variant but without field path, message part or field action.
     */
    public static ConsoleEvent newCaseInstance(final ConsoleEventType eventType, final String message, final GHTesterAction action, final TestTask task, final TagDataStore messageTags, final A3Message a3Message) {
        Function<Object, A3Message> getter = Functions.constant(a3Message);
        Function<Object, TagDataStore> tagGetter = Functions.constant(messageTags);
        return new DefaultCaseMessageConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), eventType, message, action.getDescriptor(), task.getApplicationItem().getID(), getter, tagGetter, TestTasks.createResultContext(task));
    }

    public static ConsoleEvent newPublishedInstance(final ConsoleEventType eventType, final String message, final GHTesterAction action, final TestTask task, final TagDataStore messageTags, final A3Message a3Message) {
        Function<Object, A3Message> getter = Functions.constant(a3Message);
        Function<Object, TagDataStore> tagGetter = Functions.constant(messageTags);
        return new PublishMessageConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(), eventType, message, action.getDescriptor(), task.getApplicationItem().getID(), getter, tagGetter, TestTasks.createResultContext(task));
    }

    /**
     * Lets the caller supply the renderer; the task must have an application item.
     */
    public static ConsoleEvent newInstance(final ConsoleEventType eventType, final Function<ConsoleEvent, String> renderer,  final String message, final GHTesterAction action, final TestTask task) {
        return new TestActionConsoleEvent(renderer, new Date(), eventType, message, action.getDescriptor(), task.getApplicationItem().getID());
    }


    public static ConsoleEvent success(final String message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.SUCCESS, message, action, task);
    }

    public static ConsoleEvent warn(final String message) {
        return newInstance(ConsoleEventType.WARNING, message);
    }

    public static  ConsoleEvent warn(final String message, final GHTesterAction action, final TestTask task) {
        return newInstance(ConsoleEventType.WARNING, message, action, task);
    }


    /**
     * Returns XML bytes with a "lines" root, or null when the iterable is empty.
     */
    public static byte[] serialize(final Iterable<ConsoleEvent> console) {
        Element lines = new Element("lines"); //$NON-NLS-1$
        for (ConsoleEvent consoleEvent : console) {
            Element lineElement = new Element("line"); //$NON-NLS-1$
            lines.appendChild(lineElement);
            // Local time to the millisecond with no zone; readTime parses the same pattern, so the
            // two must change together.
            lineElement.addAttribute(new Attribute("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(consoleEvent.getTimestamp()))); //$NON-NLS-1$ //$NON-NLS-2$
            // The level is stored as the event type's integer; readLevel reverses it through
            // fromInt.
            lineElement.addAttribute(new Attribute("level", Integer.toString(consoleEvent.getEventType().toInt()))); //$NON-NLS-1$
            if (consoleEvent.getSessionKey() != null) {
                lineElement.addAttribute(new Attribute("sessionKey", consoleEvent.getSessionKey())); //$NON-NLS-1$
            }
            // A rendered message holding characters that XML cannot carry makes the attribute
            // constructor throw, so the text is rebuilt with those characters removed and added
            // again.
            try {
                lineElement.addAttribute(new Attribute("text", consoleEvent.getRenderedMessage())); //$NON-NLS-1$
            } catch (IllegalCharacterDataException e) {
                // remove all non valid XML chars
                lineElement.addAttribute(new Attribute("text", XMLUtils.removeNonValidChars(consoleEvent.getRenderedMessage()))); //$NON-NLS-1$
            }
            // The event's own context element becomes the line's child; the contextual deserialize
            // chooses a deserialiser by this child's local name.
            Element context = consoleEvent.getContextElement();
            if (context != null) {
                lineElement.appendChild(context);
            }
        }
        // An empty log yields null rather than an empty document; both deserialize methods treat
        // null as nothing to read.
        if (lines.getChildCount()> 0) {
            nu.xom.Document document = new Document(lines);
            return XMLUtils.serializeDocument(document);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds every line as a generic event with the identity renderer, ignoring nested content,
     * because the text was saved already rendered. Any failure, such as malformed XML or an
     * unparseable time or level, is logged and stops the loop. Events added before it stay in the
     * collection.
     */
    public static void deserialize(final Collection<ConsoleEvent> consoleEvents, final byte[] consoleEncoded) {
        if (X_isNotEmpty(consoleEncoded)) {
            Builder tBuilder = new Builder();
            try {
                Document doc = tBuilder.build(new ByteArrayInputStream(consoleEncoded));
                Elements lines = doc.getRootElement().getChildElements();
                for (int count = 0; count < lines.size(); count++) {
                    Element lineElement = lines.get(count);
                    consoleEvents.add(new ConsoleEvent(ConsoleEvent.IDENTITY_RENDERER, readTime(lineElement), readLevel(lineElement), readText(lineElement)));
                }
            } catch (Exception e) {
                Logger.getLogger(ConsoleEventFactory.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /**
     * Like the plain variant, but a line with nested content is handed to the registered
     * deserialiser, and a plain line is tied to the action and resource given by the context. A
     * failure is logged and ends reading, keeping events already added.
     */
    public static void deserialize(final Collection<ConsoleEvent> consoleEvents, final byte[] consoleEncoded, final ConsoleEventDeserialiseContext context) {
        if (X_isNotEmpty(consoleEncoded)) {
            Builder tBuilder = new Builder();
            try {
                Document doc = tBuilder.build(new ByteArrayInputStream(consoleEncoded));
                Elements lines = doc.getRootElement().getChildElements();

                for (int count = 0; count < lines.size(); count++) {
                    Element lineElement = lines.get(count);
                    if(lineElement.getChildCount() > 0) {

                        // Only the first child element decides which deserialiser runs; it
                        // receives the whole line element, not just the child.
                        final Element child = lineElement.getChildElements().get(0);
                        final ConsoleEventDeserialiser deserialiser = DESERIALISERS.get(child.getLocalName());
                        if(deserialiser != null) {
                            // the custom deserialiser can use its private knowledge of its XML element
                            consoleEvents.add(deserialiser.deserialize(lineElement, context));
                        } else {
                            // A line with an unregistered child name is logged as severe and
                            // skipped, and reading continues with the next line.
                            Logger.getLogger(ConsoleEventFactory.class.getName()).log(
                                    Level.SEVERE,
                                    MessageFormat.format(
                                            GHMessages.ConsoleEventFactory_noDeserialiserRegistered,
                                            child.getLocalName()));
                        }
                    } else {
                        // no nested content in the line element so just create a generic
                        // test action console event.
                        ResultContext resultContext = context.getResultContext();
                        // Descriptor, test resource ID and result context come from the context,
                        // since the line itself stores only time, level and text.
                        consoleEvents.add(
                                new TestActionConsoleEvent(
                                        ConsoleEvent.IDENTITY_RENDERER,
                                        readTime(lineElement),
                                        readLevel(lineElement),
                                        readText(lineElement),
                                        context.getDescriptor(),
                                        context.getTestResourceID(),
                                        resultContext));
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(ConsoleEventFactory.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /**
     * Reads from the first child with the given name and expects at least one such child to exist.
     */
    public static String readAction(final Element rootElement, final String path) {
        return rootElement.getChildElements(path).get(0).getAttributeValue("action"); //$NON-NLS-1$
    }

    public static String readPath(final Element rootElement, final String path) {
        return rootElement.getChildElements(path).get(0).getAttributeValue("path"); //$NON-NLS-1$
    }
    /**
     * Same first-child lookup as readAction, converting the "messagePart" attribute through Parts.
     */
    public static Part readMessagePart(final Element rootElement, final String nodeName) {
        return Parts.valueOfWithDefault(rootElement.getChildElements(nodeName).get(0).getAttributeValue("messagePart")); //$NON-NLS-1$
    }

    /**
     * A time that does not match the pattern becomes a RuntimeException, which the deserialize
     * methods catch and log.
     */
    public static Date readTime(final Element lineElement) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(lineElement.getAttributeValue("time")); //$NON-NLS-1$
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public static ConsoleEventType readLevel(final Element lineElement) {
        // A missing or non-numeric level makes Integer.parseInt throw NumberFormatException, which
        // is also caught by the deserialize callers.
        return ConsoleEventType.fromInt(Integer.parseInt(lineElement.getAttributeValue("level"))); //$NON-NLS-1$
    }

    public static String readText(final Element lineElement) {
        return lineElement.getAttributeValue("text"); //$NON-NLS-1$
    }

    /**
     * Takes the "path" attribute of the first "qtpresult" child and expects such a child.
     */
    static String readResultPath(final Element lineElement) {
        return lineElement.getChildElements("qtpresult").get(0).getAttributeValue("path"); //$NON-NLS-1$
    }

    static String readConnectionId(final Element lineElement) {
        // Reads from the first "td7result" child; readResultId reads the same element.
        return lineElement.getChildElements("td7result").get(0).getAttributeValue("connectionId"); //$NON-NLS-1$
    }

    static String readResultId(final Element lineElement) {
        return lineElement.getChildElements("td7result").get(0).getAttributeValue("resultId"); //$NON-NLS-1$
    }

    /**
     * Null and zero-length input both count as empty, so deserialize does nothing for the value
     * serialize returns for an empty log.
     */
    private static boolean X_isNotEmpty(final byte[] consoleEncoded) {
        if (consoleEncoded == null || consoleEncoded.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The counterpart of writeMap: each "i" child gives one entry from its "k" and "v" attributes,
     * and a repeated key keeps the last value.
     */
    static void readMap(final Element rootElement, final Map<String, String> namesAndTypes) {
        Elements ms = rootElement.getChildElements("i"); //$NON-NLS-1$
        for (int i = 0; i < ms.size(); i++) {
            Element m = ms.get(i);
            namesAndTypes.put(m.getAttributeValue("k"), m.getAttributeValue("v")); //$NON-NLS-1$//$NON-NLS-2$
        }
    }

    /**
     * Appends one "i" child per entry, in the map's iteration order, for readMap to read back.
     */
    static void writeMap(final Element rootElement, final Map<String, String> namesAndTypes) {
        for (Map.Entry<String, String> entry : namesAndTypes.entrySet()) {
            Element m = new Element("i"); //$NON-NLS-1$
            m.addAttribute(new Attribute("k", entry.getKey())); //$NON-NLS-1$
            m.addAttribute(new Attribute("v", entry.getValue())); //$NON-NLS-1$
            rootElement.appendChild(m);
        }
    }

}
