/*
 * Works out the text, icon and tooltip shown for a transition's component, once, in the
 * constructor. A transition is an EVENT when it is not an operation transition, an OPERATION when
 * it names an operation, and otherwise a TRANSPORT when its input action sits under a switch
 * action with a transport id. Operations and transports are looked up in the project's application
 * model for their name, type icon and display path. When no type applies or the id does not
 * resolve, text stays "" and the icon and tooltip stay null.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.passthrough.PassThroughProperties.ComponentType;
import com.talnoro.utils.GeneralUtils;

import java.text.MessageFormat;

import javax.swing.Icon;

public class TransitionDisplayValues {

    /**
     * Stays "" when nothing resolves; the EVENT case copies the id, so text is null for an event
     * without an id.
     */
    private String text = "";
    private Icon icon;
    private String tooltip;
    private final Project project;
    private final ComponentType componentType;
    private final String componentId;

    public TransitionDisplayValues(EventHandler transition, Project project) {
        this.project = project;
        componentType = getComponentType(transition);
        componentId = getComponentId(componentType, transition);
        init();
    }

    /**
     * Uses a known type and id directly; a null type leaves all display values at their defaults.
     */
    public TransitionDisplayValues(ComponentType type, String id, Project project) {
        this.project = project;
        componentType = type;
        componentId = id;
        init();
    }

    private void init() {
        if (componentType != null) {
            switch (componentType) {
            case EVENT:
                text = componentId;
                // Events show the id as it is; the arrow icon is added only when an id exists.
                icon = componentId == null ? null : GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/arrow_left_green.png");
                break;
            case OPERATION:
                IApplicationItem item;
                // Assigns item inside the condition, so an id missing from the application model
                // leaves the defaults in place.
                if (componentId != null && (item = project.getApplicationModel().getItem(componentId)) != null) {
                    text = item.getName();
                    icon = getIcon(item);
                    tooltip = item.getDisplayPath();
                }
                break;
            case TRANSPORT:
                if (componentId != null && (item = project.getApplicationModel().getItem(componentId)) != null) {
                    text = item.getName();
                    icon = getIcon(item);
                    // The transport tooltip puts the item's display path into a localized message.
                    tooltip = MessageFormat.format(GHMessages.TransitionDisplayValues_transportDetailsReopenStubUsingOpenWithTestEditor, item.getDisplayPath());
                }
                break;
            }
        }
    }

    private static ComponentType getComponentType(EventHandler transition) {
        // Checked in order: non-operation gives EVENT; a named operation gives OPERATION; a
        // transport id gives TRANSPORT; otherwise null.
        return !transition.isOperationTransition() ? ComponentType.EVENT : transition.getOperation() != null ? ComponentType.OPERATION : getTransportId(transition) != null ? ComponentType.TRANSPORT : null;
    }

    private static String getTransportId(EventHandler transition) {
        ActionDefinition inputAction = transition.getInputAction();
        if (inputAction != null) {
            // The transport comes from the parent of the input action's root node, and only when
            // that parent's resource is a SwitchActionDefinition.
            TestNode parent = inputAction.getRoot().getParent();
            if (parent != null && parent.getResource() instanceof SwitchActionDefinition) {
                return ((SwitchActionDefinition) parent.getResource()).getTransportID();
            }
        }
        return null;
    }

    private static String getComponentId(ComponentType type, EventHandler transition) {
        // A null type returns null, so the two-argument constructor path gives no id.
        if (type != null) {
            switch (type) {
            case EVENT:
                return transition.getEvent();
            case OPERATION:
                return transition.getOperation();
            case TRANSPORT:
                return getTransportId(transition);
            }
        }
        return null;
    }

    private Icon getIcon(IApplicationItem item) {
        // The icon follows the item's logical type in this project, using the default icon URL for
        // that type.
        String type = LogicalComponentUtils.getLogicalItemType(item, project);
        return GeneralUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(type));
    }

    public String getText() {
        return text;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTooltip() {
        return tooltip;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public String getComponentId() {
        return componentId;
    }
}
