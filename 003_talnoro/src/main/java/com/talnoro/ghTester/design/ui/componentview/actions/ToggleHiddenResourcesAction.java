/*
 * Toggles whether the component tree shows hidden resources by replacing the tree's model with a
 * DotPrefixFilterModel built for the new visibility. The action text always offers the opposite of
 * the current state.
 */
package com.talnoro.ghTester.design.ui.componentview.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.component.model.filters.DotPrefixFilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.UserFilterUtils;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

public class ToggleHiddenResourcesAction extends Action {

    private static final String ID= "com.talnoro.ghTester.design.ui.componentview.actions.togglehiddenresources";
    
    private final ComponentTree m_tree;
    private final String m_toolTipTemplate1;
    private final String m_toolTipTemplate2;

    public ToggleHiddenResourcesAction(ComponentTree tree) {
        m_toolTipTemplate1 = GHMessages.ToggleHiddenResourcesAction_hideHidden;
        m_toolTipTemplate2 = GHMessages.ToggleHiddenResourcesAction_showHidden;

        m_tree = tree;
        

        setId(ID);

        X_updateText(m_tree.getHiddenTypesVisible());

        setGuideAccessibleName("togglehiddenresources");

        setEnabled(true);
        
    }

    private void X_updateText(boolean hiddenTypesVisible) {
        if (hiddenTypesVisible) {
            // When hidden types are visible, the text offers to hide them.
            setText(m_toolTipTemplate1);
        } else  {
            setText(m_toolTipTemplate2);
        }
    }

    @Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent e) {
	    // The flag is flipped first so that the text and the new filter both read the new value.
	    m_tree.setHiddenTypesVisible(!m_tree.getHiddenTypesVisible());
	    X_updateText(m_tree.getHiddenTypesVisible());

	    // An applied user filter is lifted before the model swap and restored in finally, so it
	    // ends up over the new model even if building that model throws.
	    boolean hasUserFilter = UserFilterUtils.userFilterApplied(m_tree);
	    if (hasUserFilter) {
	        UserFilterUtils.removeUserFilter(m_tree);
	    }
	    
	    try {	    
    	    // The current model is assumed to be a FilterModel; the new filter wraps that filter's
    	    // inner model rather than the filter itself.
    	    final FilterModel filterModel = (FilterModel)m_tree.getModel();
    	    final DotPrefixFilterModel dotFilterModel = new DotPrefixFilterModel(filterModel.getModel(), m_tree.getHiddenTypesVisible());
    	    m_tree.setModel(dotFilterModel);
	    } finally {
	        if (hasUserFilter) {
	            UserFilterUtils.applyUserFilter(m_tree);
	        }
	    }
	    
		
	}
}
