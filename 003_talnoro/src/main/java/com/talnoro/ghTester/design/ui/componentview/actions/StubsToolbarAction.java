/*
 * Toolbar button for creating stub resources, backed by one "STUB_NEW" action from
 * TestFactoryActionFactory that is created in the constructor and reused. Clicks, perform calls
 * with a GuideContext and guide accessible features are all forwarded to that delegate, while
 * run() does nothing. The drop-down menu is filled from NewMenuGroup.STUB for the selected node.
 * Listeners on the tree recompute the enabled state on each selection change, expansion or
 * collapse; until the first such event the button stays enabled.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testfactory.ui.componentview.NewMenuGroup;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryActionFactory;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryInputStrategy;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeatureImplementation;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public final class StubsToolbarAction extends Action {

    private final ComponentTree m_tree;
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.stubstoolbaraction"; //$NON-NLS-1$
    /**
     * Created once per toolbar action and bound to m_tree, so the constructor assigns it only
     * after m_tree is set.
     */
    private final IAction m_actionDelegate;

    public StubsToolbarAction(final ComponentTree tree) {
        m_tree = tree;
        m_actionDelegate = TestFactoryActionFactory.getInstance().createAction("STUB_NEW", m_tree); //$NON-NLS-1$
        setId(ID);
        setToolTipText(GHMessages.StubsToolbarAction_createNewStub);
        final ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils
                .getDefaultIconURL("stub_resource")); //$NON-NLS-1$
        setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
        setEnabled(true);
        setGuideAccessibleName("stubs"); //$NON-NLS-1$

        setActions();
    }


    @Override
    public Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> getGuideAccessibleFeatures() {
		// The delegate action already provides the accessible features necessary.
    	return m_actionDelegate.getGuideAccessibleFeatures();
    }
    
    /**
     * Returns the constant 1 regardless of tree state.
     */
    public int getStyle() {
        return 1;
    }


    @Override
    public void run() {
        // Not required - the drop-down impl handles this case.
    }

    @Override
    public IMenuCreator getMenuCreator() {
        return new IMenuCreator() {

            @Override
            public void fill(final JMenu menu) {


                if (m_tree.getSelectionCount() != 0) {
                    // fill the new stub menu...
                    final IComponentNode node = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();
                    NewMenuGroup.STUB.fillMenu(menu, m_tree, node, true);
                }

            }

        };
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        m_actionDelegate.runWithEvent(event);
    }

    @Override
    public void perform(final GuideContext context) {
        m_actionDelegate.perform(context);
    }

    /**
     * All three conditions must hold: exactly one selected path, canAdd accepting "stub_resource"
     * under that node, and NewMenuGroup.STUB treating the node as a valid menu item. The last
     * check is skipped once canAdd fails. For example, selecting two nodes disables the button
     * without calling either check.
     */
    private void buildEnabledState() {
        boolean enabled = false;
        final TreePath[] selectedPaths = m_tree.getSelectionPaths();

        if (selectedPaths != null && selectedPaths.length == 1) {
            enabled = TestFactoryInputStrategy.canAdd((IComponentNode) selectedPaths[0].getLastPathComponent(), "stub_resource"); //$NON-NLS-1$
            if (enabled) {
                enabled = NewMenuGroup.STUB.isValidMenuItem((IComponentNode) selectedPaths[0].getLastPathComponent());
            }
        }
        setEnabled(enabled);
    }

    private void setActions() {
        // Expansion and collapse trigger a recompute as well, not only selection changes.
        m_tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                buildEnabledState();
            }

            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                buildEnabledState();
            }
        });

        m_tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(final TreeSelectionEvent e) {
                buildEnabledState();
            }
        });

    }
}
