/*
 * Works out the text, icon and tooltip shown for an event handler, based on which of three kinds
 * of component drives it. The first constructor classifies the handler with getComponentType and
 * then pulls the matching id with getComponentId. The second constructor takes the type and id
 * directly. Both then call init, which fills the display fields, looking operations and transports
 * up in the project's application model. The getters only return what init stored, so the values
 * are a snapshot taken at construction.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler;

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
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;

import javax.swing.Icon;

public class EventHandlerDisplayValues {

    /**
     * Starts empty so that an unmatched type, or a failed lookup, yields empty text; the EVENT
     * case still overwrites it with the id even when that id is null.
     */
    private String text = ""; //$NON-NLS-1$
    private Icon icon;
    /**
     * Stays null for EVENT handlers and whenever the application model lookup finds nothing.
     */
    private String tooltip;
    private final Project project;
    private final ComponentType componentType;
    private final String componentId;

    public EventHandlerDisplayValues(EventHandler transition, Project project) {
        this.project = project;
        this.componentType = getComponentType(transition);
        // Must follow the previous line because it reads the type just computed; a null type
        // always gives a null id.
        this.componentId = getComponentId(componentType, transition);
        // Runs last because init reads project, componentType and componentId.
        init();
    }

    public EventHandlerDisplayValues(ComponentType type, String id, Project project) {
        this.project = project;
        this.componentType = type;
        this.componentId = id;
        init();
    }

    /**
     * A null type leaves the defaults in place. For OPERATION and TRANSPORT, a null id or an id
     * that the application model does not know also leaves the text empty and the icon and tooltip
     * null. EVENT uses the id itself as the text and sets the fixed arrow icon only when the id is
     * non-null.
     */
    private void init() {
        if (componentType != null) {
            switch (componentType) {
                case EVENT:
                    this.text = componentId;
                    this.icon = (componentId == null) ? 
                            null :
                                GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/arrow_left_green.png"); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                case OPERATION:
                    IApplicationItem item;
                    if (componentId != null && (item = project.getApplicationModel().getItem(componentId)) != null) {
                        this.text = item.getName();
                        this.icon = getIcon(item);
                        this.tooltip = item.getDisplayPath();
                    }
                    break;
                case TRANSPORT:
                    // Reuses the item variable declared under OPERATION, because all cases share
                    // one switch scope. Only the tooltip differs from OPERATION: the display path
                    // is formatted into a localized transport message.
                    if (componentId != null && (item = project.getApplicationModel().getItem(componentId)) != null) {
                        this.text = item.getName();
                        this.icon = getIcon(item);
                        this.tooltip = MessageFormat.format(GHMessages.TransitionDisplayValues_transportDetailsReopenStubUsingOpenWithTestEditor, item.getDisplayPath());
                    }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Checks in this order. Any handler that is not an operation transition is EVENT. An operation
     * transition with an operation id is OPERATION. Otherwise it is TRANSPORT if its input action
     * sits under a switch that yields a transport id. If none of these apply, the type is null and
     * init does nothing.
     */
    private static ComponentType getComponentType(EventHandler transition) {
        return !transition.isOperationTransition() ? 
                ComponentType.EVENT :
                    transition.getOperation() != null ? 
                            ComponentType.OPERATION :
                                getTransportId(transition) != null ? 
                                        ComponentType.TRANSPORT :
                                            null;
    }

    /**
     * Goes from the input action to its root and then to that root's parent. An id comes back only
     * when the parent's resource is a SwitchActionDefinition; a missing action or parent, or any
     * other resource, gives null.
     */
    private static String getTransportId(EventHandler transition) {
        ActionDefinition inputAction = transition.getInputAction();
        if (inputAction != null) {
            TestNode parent = inputAction.getRoot().getParent();
            if (parent != null && parent.getResource() instanceof SwitchActionDefinition) {
                return ((SwitchActionDefinition)parent.getResource()).getTransportID();
            }
        }
        return null;
    }

    /**
     * For TRANSPORT this repeats the switch lookup already done while choosing the type, so both
     * calls see the same id.
     */
    private static String getComponentId(ComponentType type, EventHandler transition) {
        if (type != null) {
            switch (type) {
                case EVENT:
                    return transition.getEvent();
                case OPERATION:
                    return transition.getOperation();
                case TRANSPORT:
                    return getTransportId(transition);
                default:
            }
        }
        return null;
    }

    /**
     * Maps the item to its logical item type in this project, then loads the default icon
     * registered for that type.
     */
    private Icon getIcon(IApplicationItem item){
        String type = LogicalComponentUtils.getLogicalItemType(item, project);
        return GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(type));
    }

    public String getText() {
        return this.text;
    }

    public Icon getIcon() {
        return this.icon;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    public ComponentType getComponentType() {
        return this.componentType;
    }

    public String getComponentId() {
        return this.componentId;
    }
}
