/*
 * Toolbar button for creating message resources from the component tree, with a drop-down offering
 * three creation items. Clicking the button itself runs a fresh "MESSAGE_NEW" action from
 * TestFactoryActionFactory. The enabled state starts true and is recomputed by listeners added in
 * the constructor whenever the tree selection changes or a node expands or collapses.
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

public class MessagesToolbarAction extends Action {

	private final ComponentTree m_tree;

	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.messagestoolbaraction"; //$NON-NLS-1$

	/**
	 * m_tree is assigned before setActions because the listeners registered there read it. The
	 * icon is the default one for "message_resource".
	 */
	public MessagesToolbarAction(ComponentTree tree) {
		m_tree = tree;
		setId(ID);
		setToolTipText(GHMessages.MessagesToolbarAction_createMessages);
		ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("message_resource")); //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		setGuideAccessibleName("messagestoolbar"); //$NON-NLS-1$
		setEnabled(true);
		
		setActions();
	}

	/**
	 * Returns the constant 1 whatever the tree state.
	 */
	public int getStyle() {
		return 1;
	}

	@Override
	public void run() {
		// Passes a null event to runWithEvent, so both entry points run the same "MESSAGE_NEW"
		// action.
		runWithEvent(null);
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return new IMenuCreator() {
			// Builds new menu items from the factory each time the menu is filled, all bound to
			// the same tree.
			public void fill(JMenu menu) {
				ActionFactory factory = TestFactoryActionFactory.getInstance();
				menu.add(factory.createMenuItem("MESSAGE_NEW", m_tree)); //$NON-NLS-1$
				menu.add(factory.createMenuItem("PRODUCER_MESSAGE_NEW", m_tree)); //$NON-NLS-1$
				menu.add(factory.createMenuItem("CONSUMER_MESSAGE_NEW", m_tree)); //$NON-NLS-1$
			}
		};
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		// A new delegate action is created on every click rather than kept in a field.
		TestFactoryActionFactory.getInstance().createAction("MESSAGE_NEW", m_tree).runWithEvent(event); //$NON-NLS-1$
	}
	
	/**
	 * Enabled only when exactly one path is selected; no selection, or a selection of two nodes,
	 * disables it. The single node must pass canAdd for the first type yielded by
	 * ComponentTreeUtils.s_tdsTypes, and next() throws NoSuchElementException if that collection
	 * is empty.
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
		
		m_tree.addTreeExpansionListener( new TreeExpansionListener(){
			public void treeCollapsed( TreeExpansionEvent event ) {
				buildEnabledState();
			}
			public void treeExpanded( TreeExpansionEvent event ) {
				buildEnabledState();
			}
		});
				
		m_tree.addTreeSelectionListener( new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) {
				buildEnabledState();
			}
		});
	
	}
}
