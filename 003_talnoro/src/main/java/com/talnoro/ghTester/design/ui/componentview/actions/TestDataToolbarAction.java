/*
 * Toolbar button for creating test data sets, with a drop-down of five creation items from
 * TestFactoryActionFactory. Pressing the button itself runs a fresh "TESTDATA_DB_NEW" action,
 * while run() is left empty. The enabled state starts true and is then recomputed from the tree
 * selection. Listeners attached at the end of the constructor do this whenever the selection
 * changes or a node is expanded or collapsed.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryActionFactory;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryInputStrategy;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TestDataToolbarAction extends Action {

    private final ComponentTree m_tree;
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.testdatatoolbaraction"; //$NON-NLS-1$

    /**
     * m_tree is set before setActions because the listeners read it. The icon is the default one
     * for "simple_test_data".
     */
    public TestDataToolbarAction(final ComponentTree tree) {
        m_tree = tree;
        setId(ID);
        setToolTipText(GHMessages.TestDataToolbarAction_createTestData);
        final ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("simple_test_data")); //$NON-NLS-1$
        setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
        setEnabled(true);
        setGuideAccessibleName("testdatasets"); //$NON-NLS-1$
        
        setActions();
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
                final ActionFactory factory = TestFactoryActionFactory.getInstance();
                menu.add(factory.createMenuItem("TESTDATA_DB_NEW", m_tree)); //$NON-NLS-1$
                menu.add(factory.createMenuItem("TESTDATA_FS_NEW", m_tree)); //$NON-NLS-1$
                menu.add(factory.createMenuItem("TESTDATA_SIMPLE_NEW", m_tree)); //$NON-NLS-1$
                menu.add(factory.createMenuItem("TESTDATA_EXCEL_NEW", m_tree)); //$NON-NLS-1$
                menu.add(factory.createMenuItem("TESTDATA_PERF_PROFILE_NEW", m_tree)); //$NON-NLS-1$
            }

        };
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        // The delegate action is created per click and not kept.
        TestFactoryActionFactory.getInstance().createAction("TESTDATA_DB_NEW", m_tree).runWithEvent(event); //$NON-NLS-1$
    }
    
    /**
     * Enabled only when exactly one path is selected and canAdd accepts, for that node, the first
     * type yielded by ComponentTreeUtils.s_tdsTypes. A selection of zero or two paths disables the
     * button. An empty s_tdsTypes would make next() throw NoSuchElementException.
     */
    private void buildEnabledState(){
		boolean enabled = false;
		TreePath[] selectedPaths = m_tree.getSelectionPaths();
		
		if (selectedPaths != null && selectedPaths.length == 1) {
	        enabled = TestFactoryInputStrategy.canAdd((IComponentNode)selectedPaths[0].getLastPathComponent(), ComponentTreeUtils.s_tdsTypes.iterator().next());
	    }
		setEnabled(enabled);
	}
	
	private void setActions(){
		
		// Expansion and collapse both recompute the state, so the button tracks the tree even when
		// the selection itself is unchanged.
		m_tree.addTreeExpansionListener( new TreeExpansionListener(){
			@Override
			public void treeCollapsed( TreeExpansionEvent event ) {
				buildEnabledState();
			}
			@Override
			public void treeExpanded( TreeExpansionEvent event ) {
				buildEnabledState();
			}
		});
				
		m_tree.addTreeSelectionListener( new TreeSelectionListener(){
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				buildEnabledState();
			}
		});
	
	}

}
