package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.wizard.Wizard;

import java.awt.event.ActionEvent;

/**
 * Input strategy for a ComponentTree shown inside a wizard, where double
 * clicking a node moves the wizard on to its next panel.
 */
public class WizardComponentTreeInputStrategy extends DefaultComponentTreeInputStrategy {

	/**
	 * The wizard moved on when a node is double-clicked.
	 */
	private final Wizard wizard;

	public WizardComponentTreeInputStrategy(Wizard wizard) {
		this.wizard = wizard;
	}
	
	/**
	 * Double clicking is always allowed so that it can move the wizard
	 * to the next panel
	 * @see com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy#canDoubleClick
	 */
	@Override
	public boolean canDoubleClick(IComponentNode node) {
		// Any node may be double-clicked, whatever its type.
		return true;
	}
	
	/**
	 * Double clicking moves the wizard to the next panel
	 * @see com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy#getOverideDoubleClickAction
	 */
	@Override
	public Action getOverideDoubleClickAction() {
		return new Action() {
			
			@Override
			public void run() {
				// run() takes the same path with a null event.
				runWithEvent(null);
			}

			@Override
			public void runWithEvent(ActionEvent event) {
				// The clicked node is not passed on. Every double click just asks the wizard for
				// its next panel.
				wizard.next();
			}
		};
	}

}
