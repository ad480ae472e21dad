/*
 * A Swing action that hides, shows or flips the visibility of the environments selected in an
 * EnvironmentTable. The TYPE passed at construction chooses which of these it does and also
 * supplies the action's label.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor;

import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentObject;
import com.talnoro.ghTester.gui.workspace.environment.ui.EnvironmentTable;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

public class ChangeSelectedVisibleAction extends AbstractEnvironmentEditorAction{


	private final String m_baseEnvironmentID;
	private final TYPE m_type;

	public enum TYPE {
		/**
		 * Toggle has no display text, so the action built with it gets a null label.
		 */
		Toggle(null),
		Hide(GHMessages.ChangeSelectedVisibleAction_hide),
		Show(GHMessages.ChangeSelectedVisibleAction_show);

		private final String m_displayText;

		private TYPE(String displayText) {
			m_displayText = displayText;
		}

		public String getDisplayText() { return m_displayText; }
	};

	public ChangeSelectedVisibleAction(EnvironmentTable envTable, String baseEnvironmentID, TYPE type){
		super(type.getDisplayText(), null, envTable);
		m_baseEnvironmentID = baseEnvironmentID;
		m_type = type;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (EnvironmentObject target : getTable().getSelectedEnvironments()) {
			// The base environment, environments marked for removal and environments in use are
			// left unchanged.
			if ( !target.getId().equals(m_baseEnvironmentID) && !target.isSetForRemoval() && !target.isInUse()) {
				switch (m_type) {
				case Hide:
					target.setVisible(false);
					break;

				case Show:
					target.setVisible(true);
					break;

				case Toggle:
					target.setVisible( !target.isVisible() );
				}
			}
		}
		// The repaint makes the table show the new visibility values.
		getTable().repaint();
	}

	@Override
	public boolean shouldEnable() {
		// The action is enabled when at least one selected environment is not the default, not in
		// use and not set for removal; an empty selection disables it.
		for (EnvironmentObject envObj: getTable().getSelectedEnvironments()) {
			if (!envObj.isDefault() && !envObj.isInUse() && !envObj.isSetForRemoval()) {
				return true;
			}
		}

		return false;
	}

}
