/*
 * Toolbar action that expands every node of a JTreeTable's tree through
 * GeneralGUIUtils.expandAllNodes, with its id, label, icon and tooltip set once in the
 * constructor.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.event.ActionEvent;

public class ExpandAllInView extends Action {

	public static final String ID = "sync.ui.actions.expandall"; //$NON-NLS-1$
	public static final String LABEL = GHMessages.ExpandAllInView_expandAll;
	public static final String PATH = "com/talnoro/ghTester/images/expandallnodes.gif"; //$NON-NLS-1$
	public static final String DESCRIPTION = ""; //$NON-NLS-1$

	private final JTreeTable m_table;


	public ExpandAllInView(JTreeTable table) {
		m_table = table;

		setId(ID);
		setText(LABEL);

		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
		setDescription(DESCRIPTION);
		setEnabled(true);
		setToolTipText(LABEL);
		setGuideAccessibleName("expandall");
	}
	
	@Override
	public int getStyle() {
		// Fixed style value that overrides whatever setStyle would store.
		return 1;
	}

	public void runWithEvent(ActionEvent event) {
		GeneralGUIUtils.expandAllNodes(m_table.getTree());
	}

	public void run() {
		// run has no event to pass, so it calls runWithEvent with null, and runWithEvent does not
		// read the event.
		runWithEvent(null);
	}
}
