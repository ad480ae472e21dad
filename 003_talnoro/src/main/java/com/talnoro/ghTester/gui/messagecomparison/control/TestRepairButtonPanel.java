/*
 * Builds a panel of test repair buttons from actions made by a ComparatorActionFactory, together
 * with a checkbox that adds entries to the rule cache, in a grid of two columns and three rows.
 * The constructor creates the buttons, sets every preferred width to the widest one and keeps that
 * width for callers, then lays out the panel and applies the enabled flag. The enable and disable
 * validation buttons alternate, so after either one is pressed only the other stays enabled.
 * Property changes of the overwrite expected message action are fired again from this panel. The
 * checkbox state is saved to and restored from the user profile, and the provider from
 * createPromptRuleCacheProvider reads it when called.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.PromptRuleCacheProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.node.NodeActionType;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class TestRepairButtonPanel extends JPanel {
	/**
	 * Configuration key under which the checkbox state is stored as "true" or "false".
	 */
	private static final String PROMPT_FOR_RULE_CACHE = "promptForRuleCache";

	private final ComparatorActionFactory m_actionFactory;

	private final JCheckBox promptCacheCheckBox = new JCheckBox(GHMessages.TestRepairButtonPanel_addToRuleCache);

	/**
	 * The shared preferred width given to all buttons and the checkbox during construction.
	 */
	private final int buttonWidth;

	private JButton overwriteExpectedFieldButton;

	private JButton overwriteExpectedMessageButton;

	private JButton disableButton;

	private JButton enableButton;

	private JButton replaceWithRegexButton;

	TestRepairButtonPanel(ComparatorActionFactory actionFactory,
			boolean enabled) {
		// A null factory is rejected before any button is built.
		if (actionFactory == null) {
			throw new IllegalArgumentException(
					GHMessages.TestRepairButtonPanel_actionFactory);
		}

		m_actionFactory = actionFactory;

		// Must come before layout and setEnabled, which both use the button fields this call
		// assigns.
		buttonWidth = X_createButtons();

		X_layoutButtons();

		setEnabled(enabled);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		overwriteExpectedFieldButton.setEnabled(enabled);
		overwriteExpectedMessageButton.setEnabled(enabled);
		disableButton.setEnabled(enabled);
		enableButton.setEnabled(enabled);
		replaceWithRegexButton.setEnabled(enabled);
		promptCacheCheckBox.setEnabled(enabled);
	}

	int getButtonWidth() {
		return buttonWidth;
	}

	PromptRuleCacheProvider createPromptRuleCacheProvider() {
		// Reads the checkbox each time it is asked, so later toggles are seen without a new
		// provider.
		return new PromptRuleCacheProvider() {
			@Override
			public boolean promptRuleCache() {
				return promptCacheCheckBox.isSelected();
			}
		};
	}

	void saveState() {
		UserProfile.getInstance().setConfigurationValue(PROMPT_FOR_RULE_CACHE, String.valueOf(promptCacheCheckBox.isSelected()));
	}

	void restoreState() {
		// A missing key falls back to "false", and Boolean.valueOf gives true only for "true",
		// ignoring case.
		promptCacheCheckBox.setSelected(Boolean.valueOf(UserProfile.getInstance().getConfigurationValue(PROMPT_FOR_RULE_CACHE, "false")));
	}

	private int X_createButtons() {
		final Action disableAction = m_actionFactory
				.createActionOfType(NodeActionType.REPAIR_DISABLE_FIELD_VALIDATION);
		final Action enableAction = m_actionFactory
				.createActionOfType(NodeActionType.REPAIR_ENABLE_FIELD_VALIDATION);

		// Buttons must exist before listeners and mnemonics are attached to them.
		int width = X_createButtons(disableAction, enableAction);

		X_addListeners(disableAction, enableAction);

		X_setMnemonics();

		return width;
	}

	private int X_createButtons(Action disableAction, Action enableAction) {

		disableButton = new JButton(disableAction);
		enableButton = new JButton(enableAction);

		overwriteExpectedFieldButton = new JButton(m_actionFactory
				.createActionOfType(NodeActionType.REPAIR_OVERWRITE_EXPECTED_FIELD));
		overwriteExpectedFieldButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkO_mnemonic.charAt(0));

		replaceWithRegexButton = new JButton(m_actionFactory
				.createActionOfType(NodeActionType.REPAIR_REPLACE_WITH_REGEX_MATCH));
		replaceWithRegexButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkR_mnemonic.charAt(0));

		Action action = m_actionFactory.createOverwriteExpectedMessageAction();
		// Fires every property change of this action again as a change of the panel, so listeners
		// on the panel see them with the panel as source.
		action.addPropertyChangeListener( new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange( evt.getPropertyName(), evt.getOldValue(), evt.getNewValue() );
			}
		});

		overwriteExpectedMessageButton = new JButton(action);

		// The width is measured from preferred sizes before the panel is laid out.
		return X_makeComponentsLargestWidth(overwriteExpectedFieldButton,
				overwriteExpectedMessageButton, enableButton, disableButton,
				replaceWithRegexButton, promptCacheCheckBox );
	}

	private void X_addListeners(final Action disableAction,
			final Action enableAction) {
		ActionListener alternatorListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Toggle the enable/disable buttons once the action has completed
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Pressing enable gives enablePressed true, so enable becomes disabled and
						// disable enabled; pressing disable does the reverse.
						boolean enablePressed = enableButton.getActionCommand().equals(e.getActionCommand());
						enableButton.setEnabled(!enablePressed);
						disableButton.setEnabled(enablePressed);
					}
				});
			}
		};

		disableButton.addActionListener(alternatorListener);
		enableButton.addActionListener(alternatorListener);
	}

	private void X_setMnemonics() {
		disableButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkD_mnemonic.charAt(0));
		enableButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkE_mnemonic.charAt(0));
		overwriteExpectedFieldButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkO_mnemonic.charAt(0));
		replaceWithRegexButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkR_mnemonic.charAt(0));
		overwriteExpectedMessageButton.setMnemonic(GHMessages.TestRepairButtonPanel_vkM_mnemonic.charAt(0));
	}

	private void X_layoutButtons() {
		// Column 0 holds overwrite field, overwrite message and regex from top to bottom; column 1
		// holds enable, disable and the checkbox, with cells given as "column,row".
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED,
						TableLayout.PREFERRED } }));

		add(overwriteExpectedFieldButton, "0,0");
		add(overwriteExpectedMessageButton, "0,1");
		add(enableButton, "1,0");
		add(disableButton, "1,1");
		add(replaceWithRegexButton, "0,2");
		add(promptCacheCheckBox, "1,2");
	}

	/**
	 * The first pass finds the largest preferred width and the second sets it on each component,
	 * keeping its preferred height. For example widths 80, 120 and 95 all become 120, and 120 is
	 * returned; no components give 0.
	 */
	private int X_makeComponentsLargestWidth(Component... cmps) {
		int w = 0;

		for (Component c : cmps) {
			Dimension dim = c.getPreferredSize();
			if (dim.width > w) {
				w = dim.width;
			}
		}

		for (Component c : cmps) {
			Dimension dim = c.getPreferredSize();
			dim.width = w;
			c.setPreferredSize(dim);
		}

		return w;
	}
}
