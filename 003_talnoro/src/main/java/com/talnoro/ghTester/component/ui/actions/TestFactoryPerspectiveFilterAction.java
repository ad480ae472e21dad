/*
 * Opens a filter editing dialog for the component tree and applies the filter properties the user
 * confirms. The dialog is given the tree's workspace task context, project, unfiltered model, tree
 * state model and current filter properties. On OK, the tree takes the new properties and
 * UserFilterUtils applies them. The checked state shows whether a user filter is in force. A
 * listener on the tree's "userfilterchanged" property re-reads that state, and setChecked swaps
 * the tooltip to match.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.model.filters.UserFilterUtils;
import com.talnoro.ghTester.component.model.filters.editors.FilterEditingDialog;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

/**
 * The action used to run the Perspective filter dialog.
 */
public class TestFactoryPerspectiveFilterAction extends Action {
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.filteraction"; //$NON-NLS-1$
    private final ComponentTree m_tree;

    /**
     * Create a new action to launch the filter dialog for the supplied tree.
     * 
     * @param tree
     *            the {@link ComponentTree} for which this action will filter.
     */
    public TestFactoryPerspectiveFilterAction(final ComponentTree tree) {
        m_tree = tree;
        setId(ID);
        setText(GHMessages.TestFactoryPerspectiveFilterAction_filter);
        setToolTipText(GHMessages.TestFactoryPerspectiveFilterAction_configureFilter1);
        final ImageIcon icon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/filter.png"); //$NON-NLS-1$
        setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));               

        setGuideAccessibleName("filter");
        // The listener keeps the checked state in step with the tree for every later filter
        // change.
        X_setActions();
        setEnabled(true);
    }

    public int getStyle() {
        return 2;
    }

    /**
     * Overridden so the tooltip follows the checked state whichever caller changes it.
     */
    @Override
    public void setChecked(final boolean b) {
        super.setChecked(b);

        if (b) {
            setToolTipText(GHMessages.TestFactoryPerspectiveFilterAction_filterAreCurrentlyapplied);
        } else {
            setToolTipText(GHMessages.TestFactoryPerspectiveFilterAction_configureFilter2);
        }
    }

    @Override
    public void run() {
        /* Not required as we override runWithEvent */
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        // The dialog's window parent is resolved from the tree.
        final FilterEditingDialog dialog = 
                new FilterEditingDialog(GeneralGUIUtils.getWindowForParent(m_tree), 
                        m_tree.getWorkspaceTaskContext(), m_tree.getProject(), m_tree.getUnfilteredModel(), 
                        m_tree.getTreeStateModel(), m_tree.getFilterProperties());

        dialog.setVisible(true);

        // A cancelled dialog leaves both the properties and the current filtering untouched.
        if (!dialog.wasCancelled()) {
            // The properties are stored first, because applyUserFilter is given only the tree to
            // work from.
            m_tree.setFilterProperties(dialog.getFilterProperties());
            UserFilterUtils.applyUserFilter(m_tree);
        }
    }

    private void X_setActions() {
        m_tree.addPropertyChangeListener("userfilterchanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The checked state is recomputed from the tree rather than taken from the event's
                // value.
                setChecked(UserFilterUtils.userFilterApplied(m_tree));
            }
        });
    }
}
