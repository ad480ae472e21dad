/*
 * Creates a new tree item of a resource type chosen by the caller, with a tooltip and a name hint,
 * and optionally reports the new item's id back to an interactive guide. perform asks for a name,
 * adds the item under the selected node, then selects and opens it. When a guide context is given,
 * the new id is stored as its return value. Enablement follows the tree selection and expansion
 * through the same single-selection check used by the other creation actions.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.guideaccessibles.ResourceEditorReturnFeature;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class NewNodeAction extends Action {
	private final ComponentTree m_tree;

	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.newnodeaction";
	private final String m_resourceType;
	/**
	 * Used both as the tooltip and as the description passed to the naming prompt.
	 */
	private final String m_description;
	/**
	 * Passed to the naming prompt as a hint for the new name.
	 */
	private final String m_newNameHint;
	
	public NewNodeAction( ComponentTree tree, String resourceType, String tooltip, String newNameHint )
	{
		m_tree = tree;

		m_resourceType = resourceType;
		m_description = tooltip;
		m_newNameHint = newNameHint;

		setId( ID );
		setText( EditableResourceManagerUtils.getDefaultDisplayType(resourceType) );
		setToolTipText( tooltip );
		ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(resourceType));
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

		setEnabled( true );
		// The guide name is built from the type, so resource type "foo" gives "new.foo".
		setGuideAccessibleName( "new." + resourceType );
		// Registers a RETURN feature for guides, which pairs with the id set on the guide context
		// in perform.
		setGuideAccessibleFeature(GuideAccessibleFeature.RETURN, new ResourceEditorReturnFeature(resourceType, tree.getWorkBenchPage()));
		setActions();
	}

	public int getStyle() {
		return 1;
	}
	
	@Override
	public void run() {
		// Both entry points call perform with no guide context, so no return value is reported on
		// a plain run.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		perform(null);
	}
	
	public void perform(GuideContext guideContext) {
		// The action starts enabled and the toolbox runs it directly, so nothing may be selected.
		if (m_tree.getSelectionPath() == null) {
			return;
		}
		// Null when the user cancels, which ends the action without changes.
		String name = ComponentTreeUtils.getNewNodeName(m_tree, m_resourceType, m_description, m_newNameHint );
        
        if( name != null )
        {
        	// The selection is read again after the naming dialog, and the item is added under
        	// that node.
        	IComponentNode node = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent(); 
        	IApplicationItem item = ComponentTreeUtils.addItem( node,name, m_resourceType, m_tree );
  
        	// A null item means the add did not happen, so nothing is opened and the guide gets no
        	// return value.
        	if  ( item != null ) {
        		ComponentTreeUtils.selectAndOpen(item, m_tree, m_resourceType);
        		if (guideContext != null) {
        			guideContext.setReturnValue(item.getID());
        		}
        	}
        }
	}

	private void setActions(){
        m_tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            @Override
            public void treeCollapsed(TreeExpansionEvent event)
            {
                buildEnabledState();
            }

            @Override
            public void treeExpanded(TreeExpansionEvent event)
            {
                buildEnabledState();
            }
        });

        m_tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                buildEnabledState();
            }
        });
    }

    /**
     * Enabled only for exactly one selected node where the input strategy allows adding this
     * resource type; no selection or a multi-selection disables it.
     */
    private void buildEnabledState()
    {
        boolean enabled = false;
        TreePath[] selectionPaths = m_tree.getSelectionPaths();
        if(selectionPaths != null && selectionPaths.length == 1)
        {
        	enabled = m_tree.getInputStrategy().canAddToLocation((IComponentNode) selectionPaths[0].getLastPathComponent(), m_resourceType);
        }
        
    	setEnabled(enabled);
    }
}
