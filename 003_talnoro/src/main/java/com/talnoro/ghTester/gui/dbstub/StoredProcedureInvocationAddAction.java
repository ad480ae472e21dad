package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

/**
 * An action that will add a (new default) stored procedure invocation to the 
 * selected stored procedure in <code>procChooser</code>       
 */
public class StoredProcedureInvocationAddAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private static final String ICON_PATH = "com/talnoro/ghTester/images/add.png"; //$NON-NLS-1$

	private final JComboBox procChooser;
	
	/**
	 * Creates an instance of this action
	 * 
	 * @param panel
	 *            the main database stub panel
	 */
	public StoredProcedureInvocationAddAction(DatabaseStubPanel panel) {
		super(GHMessages.StoredProcedureInvocationAddAction_add, GeneralGUIUtils.getIcon(ICON_PATH));
		
		// The chooser may not exist yet. In that case no listener is attached and setEnabled is
		// never called from here.
		this.procChooser = panel.getStoredProcedures();
		
		// only add the listener if the proc chooser already exists
		if (procChooser != null) {
			procChooser.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Every selection change recomputes the enabled state, so the action is
					// disabled while nothing is selected.
					setupEnabledState();
				}
			});
	
			setupEnabledState();
		}
	}

	/**
	 * Checks the selected item and ensures the action has a stored procedure to apply to
	 */
	private void setupEnabledState() {
		if (procChooser != null && procChooser.getSelectedItem() != null) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	/**
	 * Adds a new stored procedure invocation to the selected item
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = procChooser.getSelectedItem();
		// Only StoredProcedureIdentifier items get a new invocation. Any other selected item is
		// ignored.
		if (o instanceof DatabaseStubResource.StoredProcedureIdentifier) {
			DatabaseStubResource.StoredProcedureIdentifier proc = (DatabaseStubResource.StoredProcedureIdentifier) o;
			proc.addInvocation();
		}
	}
}
