/*
 * Toolbar action that collapses every node of the tree inside a given JTreeTable. The constructor
 * fixes its id, label, icon and tooltip, and both run paths end in runWithEvent, which hands the
 * table's tree to GeneralGUIUtils.collapseAllNodes.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.event.ActionEvent;

public class CollapseAllInView extends Action {

	public static final String ID = "sync.resources.ui.actions.collapseall"; //$NON-NLS-1$
	public static final String LABEL = GHMessages.CollapseAllInView_collapseAll;
	public static final String PATH = "com/talnoro/ghTester/images/collapseallnodes.gif"; //$NON-NLS-1$
	public static final String DESCRIPTION = ""; //$NON-NLS-1$

	private final JTreeTable m_table;

	public CollapseAllInView(JTreeTable table) {
		m_table = table;

		setId(ID);
		setText(LABEL);

		// The Swing icon loaded from the classpath path is turned into an ImageDescriptor built
		// from its image.
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
		setDescription(DESCRIPTION);
		setEnabled(true);
		setToolTipText(LABEL);
		setGuideAccessibleName("collapseall");
	}

	@Override
	public int getStyle() {
		// Returns a fixed style value, whatever setStyle may have stored.
		return 1;
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		GeneralGUIUtils.collapseAllNodes(m_table.getTree());		
	}
}
