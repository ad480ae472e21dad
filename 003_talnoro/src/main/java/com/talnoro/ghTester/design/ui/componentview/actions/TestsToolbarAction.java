/*
 * Provides the toolbar's New button for tests. A click runs a TEST_NEW action created by
 * TestFactoryActionFactory, and the drop-down menu is filled on demand for the selected node. The
 * same delegate supplies guide features and handles guided perform calls. Tree listeners
 * registered in the constructor recompute the enabled state on every selection change, expansion
 * and collapse. The action becomes enabled only when exactly one node is selected and a test
 * resource can be added under it.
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
import com.talnoro.ghTester.testfactory.ui.componentview.MenuUtils;
import com.talnoro.ghTester.testfactory.ui.componentview.NewMenuContributor;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryActionFactory;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryInputStrategy;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeatureImplementation;
import com.talnoro.licence.Product;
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

/**
 * A "New" menu button for the toolbar. This menu should be the same as the
 * context menu that is displayed when right clicking on a context item. 
 */
public final class TestsToolbarAction extends Action {

    private final ComponentTree m_tree;
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.teststoolbaraction";
    private final IAction m_actionDelegate;

    public TestsToolbarAction(ComponentTree tree) {
        m_tree = tree;
        // The delegate is created once and bound to this tree, so every click and guide call goes
        // to the same instance.
        m_actionDelegate = TestFactoryActionFactory.getInstance().createAction("TEST_NEW", m_tree);
        setId(ID);
        setToolTipText(GHMessages.TestsToolbarAction_createNewTests);
        ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("test_resource"));
        setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
        // The button starts enabled whatever the selection; the first tree event sets the real
        // state.
        setEnabled( true );

        setGuideAccessibleName("tests");

        // These listeners are never removed in this class, so the tree keeps a reference to this
        // action.
        X_setActions();
    }

    @Override
    public Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> getGuideAccessibleFeatures() {
        return m_actionDelegate.getGuideAccessibleFeatures();
    }

    public int getStyle() {
        return 1;
    }

    @Override
    public void run() {
        // A click with no event is forwarded as a null event to the delegate.
        runWithEvent(null);
    }

    @Override
    public IMenuCreator getMenuCreator() {
        return new IMenuCreator() {

            @Override
            public void fill(JMenu menu) {
                // With nothing selected the menu is left empty.
                if (m_tree.getSelectionCount() != 0) {
                    // When several nodes are selected, only the last component of the lead
                    // selection path decides the menu contents.
                    final IComponentNode node = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();

                    NewMenuContributor.fillTest(menu, m_tree, node);

                    // The performance-test entry appears only when the product reports support for
                    // performance tests.
                    if (Product.getProduct().hasPerformanceTests()) {
                        MenuUtils.add(menu, m_tree, "PERFORMANCE_NEW");
                    }
                    MenuUtils.add(menu, m_tree, "TEMPLATE_NEW");

                }

            }
        };
    }

    @Override
    public void runWithEvent(ActionEvent e) {
        m_actionDelegate.runWithEvent(e);
    }

    @Override
    public void perform(GuideContext guideContext) {
        m_actionDelegate.perform(guideContext);

    }

    private void X_buildEnabledState() {
        boolean enabled = false;

        final TreePath[] paths = m_tree.getSelectionPaths();
        // A null or multi-node selection leaves the button disabled. For example, two selected
        // nodes give false even if both could take a test.
        if (paths != null && paths.length == 1) {
            final IComponentNode node = (IComponentNode) paths[0].getLastPathComponent();
            enabled = TestFactoryInputStrategy.canAdd(node, "test_resource");
        }
        setEnabled(enabled);
    }

    private void X_setActions() {
        // Expanding or collapsing nodes also triggers a recompute, so the state is rebuilt after
        // those changes as well as after selection events.
        m_tree.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                X_buildEnabledState();
            }

            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                X_buildEnabledState();
            }
        });

        m_tree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                X_buildEnabledState();
            }
        });
    }
}
