package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints an entry for a given event.
 */
final class EventTableCellRenderer extends DefaultTableCellRenderer{

    private Project project;

    public EventTableCellRenderer(Project project){
        this.project = project;
    }

    @Override
    public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Passing null instead of the cell value blanks the default text, because text, icon and
        // tooltip come from the row's transition further down.
        final Component rval = super.getTableCellRendererComponent( table, null, isSelected, hasFocus, row, column);

        // Assumes the table is backed by an EventTableModel; any other model fails this cast.
        final EventTableModel model = (EventTableModel) table.getModel();
        final EventHandler transition = (EventHandler) model.getElementAt(row);

        //if the user has not choosen to create a seleted operation transition
        if(!transition.isOperationTransition()){
            final String event = transition.getEvent();
            // The arrow icon is shown only when there is an event, so an empty cell never has a
            // stray icon.
            setIcon( event == null ? null : GeneralUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/arrow_left_green.png"));
            setText(event);
            setToolTipText(null);
            return rval;
        }

        // The operation is tried first, and the input action's transport only if the operation id
        // is missing or unknown to the application model.
        final String operationId = transition.getOperation();
        final IApplicationItem item;

        //if the user has selected a operation id and the id refers to a valid item
        if(operationId != null && ((item = getItem(operationId)) != null)){
            setText(getName(item));
            setIcon(getIcon(item));
            setToolTipText(getToolTipText(item));
            return rval;
        }

        //get the transport and consider if it refers to a valid item
        final String transportId = getTransportId(transition);
        final IApplicationItem item2;
        if(transportId != null && ((item2 = getItem(transportId)) != null)){
            setText(getName(item2));
            setIcon(getIcon(item2));
            // The tooltip is HTML, so the arrow in the text is written as the entity &gt;.
            setToolTipText("<html><body>For transport details reopen Stub using Open With &gt; Test Editor<br/>" +
                           getToolTipText(item2) +
                           "</body></html>");
            return rval;
        }

        //we didnt find anything in the users actions so show a empty cell
        setToolTipText(null);
        setText("");
        setIcon(null);

        return rval;
    }

    private String getToolTipText(IApplicationItem item) {
        return item.getDisplayPath();
    }

    /**
     * Returns null unless the input action's root has a parent whose resource is a
     * SwitchActionDefinition.
     */
    private String getTransportId(EventHandler transition) {
        final ActionDefinition inputAction = transition.getInputAction();
        if(inputAction != null){
            final TestNode parent = inputAction.getRoot().getParent();
            if(parent != null){
                if(parent.getResource() instanceof SwitchActionDefinition){
                    return ((SwitchActionDefinition)parent.getResource()).getTransportID();
                }
            }
        }
        return null;
    }

    private IApplicationItem getItem(String resourceId){
        return project.getApplicationModel().getItem(resourceId);
    }

    private Icon getIcon(IApplicationItem item){
        final String type = LogicalComponentUtils.getLogicalItemType(item, project);
        return GeneralUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(type));
    }

    private String getName(IApplicationItem item){
        return item.getName();
    }
}
