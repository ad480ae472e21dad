/*
 * Base for wizard selection panels: listener registration, event firing and the selection check
 * all go to a support object that each panel instance owns.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection;

import com.talnoro.ghTester.gui.wizards.schema.ISchemaWizardSelectionComponent;
import com.talnoro.ghTester.gui.wizards.schema.ISchemaWizardSelectionComponentSupport;
import com.talnoro.ghTester.gui.wizards.schema.ISchemaWizardSelectionListener;

import javax.swing.JPanel;

public abstract class AbstractSchemaSelectionPanel extends JPanel implements ISchemaWizardSelectionComponent {
	private final ISchemaWizardSelectionComponentSupport m_support = new ISchemaWizardSelectionComponentSupport();

	@Override
	public void addSelectionListener(ISchemaWizardSelectionListener listener) {
		m_support.addSelectionListener(listener);
	}

	@Override
	public void removeSelectionListener(ISchemaWizardSelectionListener listener) {
		m_support.removeSelectionListener(listener);
	}

	protected void fireSelectionEvent() {
		m_support.fireSelectionEvent();
	}

	/**
	 * ProjectSchemaSelectionPanel consults this to veto a tree selection while it returns false.
	 */
	protected boolean allowSelection() {
		return m_support.allowSelection();
	}

}
