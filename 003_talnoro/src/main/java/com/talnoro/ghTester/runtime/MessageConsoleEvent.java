package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.A3MessageContentHandler;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.results.model.URIResolvers;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DefaultConsoleActionsProvider;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Functions;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.LazyCreateTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.google.common.base.Function;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.xml.transform.URIResolver;

import nu.xom.Attribute;
import nu.xom.Element;

import org.w3c.dom.Node;

/**
 * Abstract class for a test execution console event that requires rendering or
 * using an action that involves message.
 *
 * @param <T> The specific ActionDefinition subclass of the message console
 *            event, such as {@link com.talnoro.ghTester.gui.PublishActionDefinition}
 */
public abstract class MessageConsoleEvent<T extends ActionDefinition>
   extends ComparatorConsoleEvent<T> {

    /**
     * Constructs a message-based console event.
     *
     * @param renderer     the message renderer
     * @param timestamp    the event timestamp
     * @param level        the event level
     * @param message      the event message
     * @param descriptor   descriptor of the action that generated the event
     * @param resource     the ID of the action's test resource
     * @param fieldActionName the name of the field action associated with the action
     * @param fieldPath    the path of the field, if any
     * @param messagePart  the part of the event message represented by the message console event
     * @param a3Message    function returning the A3 message payload
     * @param savedTags    function returning the tag container
     * @param resultContext the context of the action
     */
    public MessageConsoleEvent(Function<ConsoleEvent, String> renderer,
                               Date timestamp,
                               ConsoleEventType level,
                               String message,
                               ActionDefinitionDescriptor descriptor,
                               String resource,
                               String fieldActionName,
                               String fieldPath,
                               Part messagePart,
                               Function<? super Project, A3Message> a3Message,
                               Function<? super Project, TagDataStore> savedTags,
                               ResultContext resultContext) {
        // The tag store argument is wrapped in Functions.once around the choice below. With no
        // saved tags it uses the project store. Otherwise it merges into the resource's store when
        // that resource still exists.
        super(renderer,
              timestamp,
              level,
              message,
              descriptor,
              resource,
              resultContext,
              a3Message,
              fieldPath,
              Functions.<Project, TagDataStore>once(
                      // Work out which tag data store to use
                      // possibilities include contents of test when it ran, or contents now
                      new Function<Project, TagDataStore>() {
                          @Override
                          public TagDataStore apply(Project from) {
                              // Nothing was saved when the test ran, so the project's tag store is
                              // used, wrapped for lazy creation.
                              TagDataStore tds = savedTags.apply(from);
                              if (tds == null) {
                                  return new LazyCreateTagDataStore(new ProjectTagDataStore(from));
                              } else {
                                  // The test resource still exists. The saved mutable tags are
                                  // copied into its current store, and that store is returned, so
                                  // the resource's store is modified. If the resource is gone, the
                                  // saved store is returned unchanged.
                                  EditableResource resource2 = from.getApplicationModel().getEditableResource(resource);
                                  if (resource2 != null) {
                                      TagDataStore testTds = resource2.getTagDataStore();
                                      TagDataStores.copyMutableTags(tds, testTds, true);
                                      return testTds;
                                  } else {
                                      return tds;
                                  }
                              }
                          }
                      }),
              messagePart,
              fieldActionName);
    }


    /**
     * Resolves the first tagValues element in the result document at uri. If no DOM node comes
     * back, an empty store is returned, so this never yields null.
     */
    static public Function<Project, TagDataStore> getProjectToTagDataStoreFunction(final String uri) {
        final Function<Project, TagDataStore> savedTags = Functions.once(new Function<Project, TagDataStore>() {
            @Override
            public TagDataStore apply(Project project) {
                URIResolver resolver = project.getResultReader().getURIResolver();
                final String xpath = "//tagValues[1]"; //$NON-NLS-1$
                Object node = URIResolvers.resolveNode(resolver, uri, xpath);

                if (node instanceof Node) {
                    return new DefaultTagDataStore((Node) node);
                } else {
                    return new DefaultTagDataStore();
                }
            }
        });
        return savedTags;
    }

    /**
     * Resolves the first a3Message element at uri. Returns null when no DOM node is found or the
     * node cannot be parsed. Parse failures are logged at SEVERE rather than thrown.
     */
    static public Function<Project, A3Message> getProjectToA3MessageFunction(final String uri) {

        final Function<Project, A3Message> a3Message = Functions.once(new Function<Project, A3Message>() {
            @Override
            public A3Message apply(Project project) {
                URIResolver resolver = project.getResultReader().getURIResolver();
                final String xpath = "//a3Message[1]"; //$NON-NLS-1$
                Object node = URIResolvers.resolveNode(resolver, uri, xpath);

                if (node instanceof Node) {
                    try {
                        return A3MessageContentHandler.of((Node) node);
                    } catch (Exception e) {
                        Logger.getLogger(MessageConsoleEvent.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
                return null;
            }
        });
        return a3Message;
    }

    @Override
    public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // Each call gets a new provider from the subclass hook, so no provider state is kept
        // between calls.
        return getConsoleActionsProvider().getConsoleDefaultAction(window, workspace);
    }

    @Override
    public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        return getConsoleActionsProvider().getSupportedQuickFixActions(window, workspace);
    }


    @Override
    public Element getContextElement() {
        // Action and path attributes are written only when non-null. The messagePart attribute is
        // always written.
        Element fa = new Element(getContextElementName());

        if (getFieldActionName() != null) {
            fa.addAttribute(new Attribute("action", getFieldActionName()));
        }
        if (getFieldPath() != null) {
            fa.addAttribute(new Attribute("path", getFieldPath()));
        }

        Part messagePart = getMessagePart();
        if (messagePart == null) {
            // Default of part is null
            messagePart = Parts.BODY;
        }
        fa.addAttribute(new Attribute("messagePart", messagePart.toString()));
        return fa;
    }


    /**
     * Name of the element produced by getContextElement.
     */
    abstract protected String getContextElementName();

    abstract protected DefaultConsoleActionsProvider getConsoleActionsProvider();

    /**
     * Create a deep link for this message.
     */
    @Override
    public DeepLink createDeepLink(GHTesterWorkspace workspace) {
        // The link always targets the body, because messagePathInHeader is fixed to false. The
        // field path may be null.
        DeepLink baseLink = super.createDeepLink(workspace);
        // include the message path
        DeepLink deepLinkWithPath = new DeepLink.Builder(baseLink).messagePath(getFieldPath()).messagePathInHeader(Boolean.FALSE).build();
        return deepLinkWithPath;
    }
}
