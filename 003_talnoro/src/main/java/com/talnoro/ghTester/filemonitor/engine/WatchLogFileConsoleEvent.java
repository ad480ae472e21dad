/*
 * Builds a console event for a watched log whose lines are read from stored results when asked
 * for, not when the event is deserialised. The deserialiser captures the context's resolve URI and
 * wraps a lookup with Functions.once. That lookup takes a project, gets a URIResolver from its
 * result reader, resolves a logs element under that URI and turns its log children into strings.
 * getLines passes the project to that function. The event also offers an open-action quick fix and
 * produces a bare watchLog context element.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.URIResolvers;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiseContext;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Functions;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.xml.transform.URIResolver;

import nu.xom.Element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WatchLogFileConsoleEvent extends TestActionConsoleEvent
{
    public static final String WATCH_LOG_ELEMENT_NAME = "watchLog";
    public static final String ELEMENT_LOGS = "logs";
    public static final String ELEMENT_LOG = "log";

    /**
     * Maps a project to the log lines. It is set once by the constructor and applied on every
     * getLines call, so any reuse of earlier results depends on the function supplied.
     */
    private final Function<? super Project, ? extends Collection<String>> lines;

    public static final ConsoleEventFactory.ConsoleEventDeserialiser WATCH_LOG_DESERIALISER = new ConsoleEventFactory.ConsoleEventDeserialiser()
    {
        @Override
        public ConsoleEvent deserialize(final Element element, final ConsoleEventDeserialiseContext context)
        {
            // Captured in a final local so the deferred lookup below can still use it after
            // deserialize has returned.
            final String uri = context.getResolveUri();
            final Function<Project, Collection<String>> lines = Functions.once(new Function<Project, Collection<String>>()
            {
                @Override
                public Collection<String> apply(Project project)
                {
                    URIResolver uriResolver = project.getResultReader().getURIResolver();
                    // With ELEMENT_LOGS equal to logs, this builds the expression //logs[1], which
                    // is handed to the resolver together with the captured URI.
                    String xpath = "//" + ELEMENT_LOGS + "[1]";

                    Object result = URIResolvers.resolveNode(uriResolver, uri, xpath);
                    // Any result that is not a DOM Node, null included, falls through to the empty
                    // set below.
                    if (result instanceof Node)
                    {
                        try
                        {
                            return createEntriesFromNode((Node) result);
                        }
                        catch (Exception e)
                        {
                            // The failure is logged and swallowed, so the caller gets an empty
                            // collection instead of an exception.
                            Logger.getLogger(WatchLogFileConsoleEvent.class.getName()).log(Level.SEVERE, null, e);
                        }
                    }

                    // An empty immutable set, so this lookup never hands null back to getLines.
                    return Collections.emptySet();
                }
            });

            // Time, level and text are read straight from the XML element now, and only the lines
            // are deferred to the function.
            return new WatchLogFileConsoleEvent(ConsoleEvent.IDENTITY_RENDERER,
                                                ConsoleEventFactory.readTime(element),
                                                ConsoleEventFactory.readLevel(element),
                                                ConsoleEventFactory.readText(element),
                                                context.getDescriptor(),
                                                context.getTestResourceID(),
                                                lines);
        }
    }; 

    public WatchLogFileConsoleEvent(final Function<ConsoleEvent, String> renderer,
                                    final Date timestamp,
                                    final ConsoleEventType level,
                                    final String message,
                                    final ActionDefinitionDescriptor descriptor,
                                    final String resourceId,
                                    final Function<? super Project, ? extends Collection<String>> lines)
    {
        super(renderer, timestamp, level, message, descriptor, resourceId);
        this.lines = lines;
    }

    /**
     * Returns the log lines of this event, read for the given project.
     */
    public Collection<String> getLines(final Project project)
    {
        // Applies the stored function to the given project. The deserialised function calls
        // project.getResultReader() at once, so it cannot take a null project.
        return lines.apply(project);
    }

    @Override
    public Action[] getSupportedQuickFixActions(IWorkbenchWindow window,
                                                GHTesterWorkspace workspace)
    {
        // Exactly one quick fix is offered: an action that opens this event within the workspace's
        // project.
        return new Action[] { open(window, workspace) };
    }

    private OpenActionAction open(IWorkbenchWindow window, GHTesterWorkspace workspace)
    {
        return new OpenActionAction(this, window, workspace.getProject());
    }

    @Override
    public Element getContextElement()
    {
        // Builds a fresh element named watchLog on each call, with no children or attributes.
        return new Element(WATCH_LOG_ELEMENT_NAME);
    }

    /**
     * Keeps only direct children named log, in document order, and skips deeper descendants and
     * other nodes. For example, children log(a), text, log(b) give [a, b].
     */
    static Collection<String> createEntriesFromNode(Node result)
    {
        NodeList nodes = result.getChildNodes();
        // Sized to the child count, which is an upper bound on the number of entries kept.
        Collection<String> entries = new ArrayList<String>(nodes.getLength());

        for(int i = 0; i < nodes.getLength(); i++)
        {
            Node element = nodes.item(i);
            if (ELEMENT_LOG.equals(element.getNodeName()))
            {
                entries.add(element.getTextContent());
            }
        }

        // Returned as a read-only view, so callers cannot change the collected entries.
        return Collections.unmodifiableCollection(entries);
    }

}
