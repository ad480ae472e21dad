/*
 * Represents a console event raised by a test action. It holds a snapshot of the action's
 * descriptor, the id of the application resource and an optional result context. PREFIX_RENDERER
 * turns such an event into text from three parts: the action's display type, a description chosen
 * by the workspace "consoleView" preference, and the masked message, plus any stack text. The
 * event can also build a deep link from the workspace project, its application model and the
 * result context, and that link feeds the change-management action. Listeners registered through
 * the property-change methods are told when flagUpdated sets the "updated" flag.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.changemanagement.swing.ChangeManagementAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.preferences.WorkspacePreferences;
import com.google.common.base.Function;
import com.ibm.icu.text.MessageFormat;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import javax.swing.Action;

import org.apache.commons.lang.StringUtils;

public class TestActionConsoleEvent extends ConsoleEvent {

    /**
     * Perform our event renderering. This formats with exception stack and
     * trailing text if the event has a prefix.
     */
    public static final Function<ConsoleEvent, String> PREFIX_RENDERER = new Function<ConsoleEvent, String>() {
        @Override
        public String apply(final ConsoleEvent event) {
            // The cast means this renderer may only be given TestActionConsoleEvent instances; any
            // other ConsoleEvent fails here with a ClassCastException.
            final TestActionConsoleEvent from = (TestActionConsoleEvent)event;

            // This class always answers true, so the DEFAULT_RENDERER fallback is reached only
            // when a subclass overrides hasPrefix.
            if (from.hasPrefix()) {
                final String action = from.getActionDisplayType();
                final String description = getDescription(from);
                final String message = from.getMaskedMessage();

                final String concat;
                // The double negation is true only when both the action and the description are
                // blank (null, empty or whitespace). For example, action "SOAP" with an empty
                // description still goes through the formatted pattern.
                if (!StringUtils.isNotBlank(action) && !StringUtils.isNotBlank(description)) {
                    concat = message;
                } else {
                    concat = MessageFormat.format(GHMessages.TestActionConsoleEvent_actiontype_description_message, action, description, message);
                }

                // A non-blank stack is merged with the combined text through the stack pattern.
                // Without one, the combined text is returned unchanged.
                final String stack = from.getStack();
                if (StringUtils.isNotBlank(stack)) {
                    return MessageFormat.format(GHMessages.ConsoleEvent_stack_message, stack, concat);
                }
                return concat;
            }


            return DEFAULT_RENDERER.apply(event);
        }

        // The business description is used only in business view and only when it is non-blank. In
        // every other case the technical description is used.
        private String getDescription(final TestActionConsoleEvent from) {
            if (isBusinessView()) {
                String prefix = from.getBusinessDescription();
                if (StringUtils.isNotBlank(prefix)) {
                    return prefix;
                }
            }
            return from.getTechnicalDescription();
        }

        private boolean isBusinessView() {
            // The preference is read again on every render, so a change shows on the next render.
            // An unset preference defaults to "tech", and any value other than exactly "tech"
            // selects business view.
            String view = WorkspacePreferences.getInstance().getPreference("Workspace.consoleView", "tech"); //$NON-NLS-1$ //$NON-NLS-2$
            return !"tech".equals(view); //$NON-NLS-1$
        }

    };




    /**
     * The application-item id that createDeepLink looks up in the project's application model.
     */
    private final String                       m_resource;
    /**
     * Stays null unless the constructor that takes a ResultContext is used. createDeepLink then
     * leaves the suite and execution fields null.
     */
    private ResultContext m_resultContext = null;

    /**
     * Starts false and becomes true only through flagUpdated. Being transient, it is not
     * serialized.
     */
    private transient boolean                  m_updated = false;


    /**
     * Fires events with this console event as their source.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Always a DescriptorCopy, which holds the descriptor values read at construction time.
     */
    private final ActionDefinitionDescriptor m_descriptor;



    public TestActionConsoleEvent(final Function<ConsoleEvent, String> renderer, Date timestamp, final ConsoleEventType level, final String message,
            final ActionDefinitionDescriptor add,
            final String resourceId) {
        // The category defaults to the level's default category, so level must not be null here.
        this(renderer, timestamp, level, level.getDefaultCategory(), message, add, resourceId);
    }

    public TestActionConsoleEvent(final Function<ConsoleEvent, String> renderer, Date timestamp, final ConsoleEventType level, final ConsoleCategory category, final String message,
            final ActionDefinitionDescriptor add,
            final String resourceId) {
        super(renderer, timestamp, level, category, message);
        // The check comes after the super call because Java requires super to be the first
        // statement.
        if (add == null) {
            throw new NullPointerException("descriptor can not be null"); //$NON-NLS-1$
        }
        // Reads each getter of the supplied descriptor once, so the getters of this event return
        // the values the descriptor had at construction.
        this.m_descriptor = new DescriptorCopy(add);
        this.m_resource = resourceId;
    }

    public TestActionConsoleEvent(final Function<ConsoleEvent, String> renderer, Date timestamp, final ConsoleEventType level, final String message,
            final ActionDefinitionDescriptor add,
            final String resourceId,
            final ResultContext resultContext) {
        // Chains through the constructor that defaults the category, then attaches the result
        // context.
        this(renderer, timestamp, level, message, add, resourceId);
        m_resultContext = resultContext;
    }


    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }
    public String getBusinessDescription() {
        return this.m_descriptor.getBusinessDescription();
    }

    public String getActionDisplayType() {
        return this.m_descriptor.getDisplayType();
    }

    public String getTechnicalDescription() {
        return this.m_descriptor.getTechnicalDescription();
    }

    public String getActionResourceId() {
        return this.m_descriptor.getID();
    }

    public ActionDefinitionDescriptor asActionDescriptorDefinition() {
        return m_descriptor;
    }

    public String getResourceId() {
        return this.m_resource;
    }

    public ResultContext getResultContext() {
        return m_resultContext;
    }

    @Override
    public Action[] getSupportedQuickFixActions(final IWorkbenchWindow window, final GHTesterWorkspace workspace) {
        // The only quick fix offered is the default open-action.
        return new Action[] { getConsoleDefaultAction(window, workspace) };
    }

    /**
     * The workspace must have a project. If m_resource matches no application item, the item id,
     * name and type are passed to the builder as null. The action id always comes from the
     * descriptor snapshot.
     */
    public DeepLink createDeepLink(final GHTesterWorkspace workspace) {
        Project project = workspace.getProject();
        String projectId = project.getId();
        String projectName = project.getProjectDefinition().getName();

        IApplicationModel appModel = project.getApplicationModel();
        IApplicationItem applicationItem = appModel.getItem(m_resource);

        String applicationItemId = applicationItem == null ? null : applicationItem.getID();
        String applicationItemName = applicationItem == null ? null : applicationItem.getName();
        String applicationItemType = applicationItem == null ? null : applicationItem.getType();

        String actionResourceId = m_descriptor.getID();

        String suiteId = m_resultContext == null ? null : m_resultContext.getSuiteId();
        String suiteExecutionId = m_resultContext == null ? null : m_resultContext.getSuiteExecutionId();
        String applicationItemExecutionId = m_resultContext == null ? null : m_resultContext.getResourceExecutionId();

        DeepLink link = new DeepLink.Builder(projectId)
            .projectName(projectName)
            .suiteId(suiteId)
            .suiteExecutionId(suiteExecutionId)
            .applicationItemId(applicationItemId)
            .applicationItemName(applicationItemName)
            .applicationItemType(applicationItemType)
            .applicationItemExecutionId(applicationItemExecutionId)
            .actionResourceId(actionResourceId)
            .build();

        return link;
    }

    /**
     * An action that raises a defect for this event, linked to it by {@link #createDeepLink}.
     */
    public Action createChangeManagementAction(final IWorkbenchWindow window, final GHTesterWorkspace workspace) {
        // The deep link is built at the moment this is called, from the workspace's current
        // project and application model.
        return new ChangeManagementAction(window, workspace, createDeepLink(workspace));
    }

    @Override
    public Action getConsoleDefaultAction(final IWorkbenchWindow window, final GHTesterWorkspace workspace) {
        return new OpenActionAction(this, window, workspace.getProject());
    }

    /**
     * Tells PREFIX_RENDERER to build the prefixed text. Subclasses can return false to use the
     * default rendering instead.
     */
    protected boolean hasPrefix() {
        return true;
    }


    public boolean isUpdated() {
        return this.m_updated;
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal, so only the first
     * call (false to true) notifies listeners.
     */
    @Deprecated
    public void flagUpdated() {
        final boolean oldValue = m_updated;
        this.m_updated = true;
        this.support.firePropertyChange("updated", oldValue, true); //$NON-NLS-1$
    }

    /**
     * Holds fixed copies of the five descriptor values, read from the source descriptor's getters.
     */
    private static class DescriptorCopy implements ActionDefinitionDescriptor {
        private final String m_actionName;
        private final String m_businessDescriptionText;
        private final String m_displayType;
        private final String m_id;
        private final String m_logType;

        public DescriptorCopy(final ActionDefinitionDescriptor add) {
            super();
            // The technical description is stored under the field name m_actionName.
            this.m_actionName = add.getTechnicalDescription();
            this.m_businessDescriptionText = add.getBusinessDescription();
            this.m_displayType = add.getDisplayType();
            this.m_id = add.getID();
            this.m_logType = add.getLogType();
        }

        @Override
        public String getTechnicalDescription() {
            return this.m_actionName;
        }

        @Override
        public String getBusinessDescription() {
            return this.m_businessDescriptionText;
        }

        @Override
        public String getDisplayType() {
            return this.m_displayType;
        }

        @Override
        public String getID() {
            return this.m_id;
        }

        @Override
        public String getLogType() {
            return this.m_logType;
        }

    }

}
