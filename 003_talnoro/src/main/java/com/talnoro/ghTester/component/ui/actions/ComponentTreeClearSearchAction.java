/*
 * Removes the search filter from a component tree. Its enabled state follows whether a search
 * filter is applied, and is checked at construction, on each change of the tree's "model"
 * property, and right after clearing. run hands off to runWithEvent with a null event.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.search.SearchFilterUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

public class ComponentTreeClearSearchAction extends Action {

	private static final String ID = "com_talnoro_ghTester_component_ui_actions_componenttreeclearsearchaction";
	private static final ImageIcon ICON = ImageRegistry.getImage( SharedImages.CLEAR );

	private final ComponentTree m_tree;

	public ComponentTreeClearSearchAction(ComponentTree tree) {
		m_tree = tree;
		setId(ID);
		setText(GHMessages.ComponentTreeClearSearchAction_clearText);
		setToolTipText(GHMessages.ComponentTreeClearSearchAction_clearTooltipText);
		setImageDescriptor(ImageDescriptor.createFromImage(ICON.getImage()));
		setEnabled(SearchFilterUtils.searchFilterApplied(m_tree));
		setGuideAccessibleName("clear");

		// Checks the state again whenever the tree's model is replaced, so the button stays in
		// step with changes made elsewhere.
		m_tree.addPropertyChangeListener("model", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				setEnabled(SearchFilterUtils.searchFilterApplied(m_tree));
			}
		});
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public void runWithEvent(ActionEvent e) {
		SearchFilterUtils.removeSearchFilter(m_tree);
		// Worked out again rather than set to false, so the state comes from the tree itself.
		setEnabled(SearchFilterUtils.searchFilterApplied(m_tree));
	}
}
