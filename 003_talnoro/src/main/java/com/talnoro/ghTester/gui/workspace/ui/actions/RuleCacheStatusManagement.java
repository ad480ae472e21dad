/*
 * Decides what happens to existing rule-cache rules on a message field node, and records the
 * user's "always retain" choice. doHandle acts only when the node or a descendant has enabled
 * rules. It then calls showDialog, which returns RETAIN at once when the saved preference is true;
 * otherwise it shows a three-option dialog and maps the chosen index back through
 * OverwriteOptions.valueOf. Unless the answer is CANCEL, the shared checkbox flag is written back
 * to the workspace preference. The single-input strategy caches its first non-null answer, so
 * later nodes reuse it without asking.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RuleCacheStatusManagement {
	/**
	 * Preference key whose value is the string "true" or "false"; X_isRetainAll reads it and
	 * doHandle writes it.
	 */
	public static final String RULE_CACHE_OVERWRITE_PREFERENCE = "rulecache.overwrite.user.preference"; //$NON-NLS-1$
	
	/** 
	 * 
	 *  Instance of JOptionPane returns an option index. So an enum describing the option, 
	 *  the overriden toString() returns the string used in the option dialog and the static 
	 *  valueOf() finds the correct enum entry based on the ordinal.
	 */
	public enum OverwriteOptions {
		/**
		 * Declaration order matters: JOptionPane returns the index of the chosen entry in
		 * values(), so RETAIN is 0, DISABLE is 1 and CANCEL is 2.
		 */
		RETAIN(GHMessages.RuleCacheStatusManagement_retainRule),

		DISABLE(GHMessages.RuleCacheStatusManagement_disablerule),

		CANCEL(GHMessages.RuleCacheStatusManagement_cancel);
		
		
		private String m_description = null;
		final public static OverwriteOptions DEFAULT = CANCEL;
		
		OverwriteOptions(String toString) {
			this.m_description = toString;
		}
		
		@Override
		public String toString() {
			return this.m_description;
		}
		
		/**
		 * Overloads the generated valueOf(String). Any index outside 0 to 2 maps to DEFAULT, which
		 * is CANCEL. For example, JOptionPane returns -1 when the dialog is closed without a
		 * choice.
		 */
		public static OverwriteOptions valueOf(int jOptionValue) {
			if (jOptionValue < values().length && jOptionValue >=0) {
				return values()[jOptionValue];
			}
			
			return DEFAULT;
		}
	}
	
	private final Window m_parentComponent;
	
	public static RuleCacheStatusManagement createDefaultRulesCacheStatusManagementStrategy(Window parentComponent) {
		return new RuleCacheStatusManagement(parentComponent);
	}
	
	/**
	 * Because shouldShowDialog is overridden, super.doHandle also consults the cached answer. If a
	 * call returns null, for a node without enabled rules, the field stays null and the next call
	 * can show the dialog again.
	 */
	public static RuleCacheStatusManagement createSingleUserInputRCSManagementStrategy(Window m_parent) {
		return new RuleCacheStatusManagement(m_parent) {
			private OverwriteOptions m_lastUserSelectedOption;
			
			@Override
			public OverwriteOptions doHandle(MessageFieldNode node) {
				if (shouldShowDialog()) {
					m_lastUserSelectedOption = super.doHandle(node);
				}
				return m_lastUserSelectedOption;
			}
			
			
			@Override
			protected boolean shouldShowDialog() {
				if (m_lastUserSelectedOption == null) {
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Private, so instances come only from the two factory methods.
	 */
	private RuleCacheStatusManagement(Window parentComponent) {
		this.m_parentComponent = parentComponent;
	}
	
	public OverwriteOptions doHandle(MessageFieldNode node) {
		OverwriteOptions userResponse = null;
		// With no enabled rules anywhere under the node, nothing is asked or saved and null is
		// returned.
		if (RuleCacheUtils.isSelfOrDecendentHasEnabledRules(node)) {
			if (shouldShowDialog()) {
				userResponse = showDialog(this.m_parentComponent);
			}
			
			// A null response, when shouldShowDialog skipped the dialog, is not CANCEL, so the
			// flag is still saved in that case.
			if (userResponse != OverwriteOptions.CANCEL) {
				// Saves the shared static flag that showDialog reset from the preference and the
				// checkbox may have changed, so ticking the box persists it.
				WorkspacePreferences.getInstance().setPreference(RULE_CACHE_OVERWRITE_PREFERENCE, Boolean.valueOf(isRetainAllSelected()).toString());
			}
		}
		
		return userResponse;
	}

	/**
	 * 
	 * @return true if the user interface dialog to select the rule cache overwrite option should displayed 
	 */
	protected boolean shouldShowDialog() {
		return true;
	}

	/**
	 * Static, so the value is shared by every instance; it is set from the saved "always retain"
	 * preference before each dialog, and the checkbox action changes it.
	 */
	private static boolean m_isRetainAllSelected = false;
	
    /**
     * A null parent falls back to the frame of the active workbench window.
     */
    private static OverwriteOptions showDialog(Window parent) {
        if (parent == null) {
            parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
        }
        
        // Refreshes the shared flag from the preference; when it is already true, the user is not
        // asked and RETAIN is returned.
        m_isRetainAllSelected = X_isRetainAll();
        if (m_isRetainAllSelected) {
        	return OverwriteOptions.RETAIN; 
        }
        
        // One-element arrays let the anonymous Runnable read the parent and hand back the
        // selection, since captured locals must be effectively final.
        final Window parentHolder[] = { parent };
        final Integer userSelection[] = new Integer[1];
        
        GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable() {		
			@Override
			public void run() {
		        // The options are the enum values, shown through their toString, with CANCEL
		        // preselected.
		        userSelection[0] = JOptionPane.showOptionDialog(parentHolder[0], X_getMainPanel(), 
		        		GHMessages.RuleCacheStatusManagement_overwriteRule, 
		                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, OverwriteOptions.values(), OverwriteOptions.DEFAULT);
			}
		});
        return OverwriteOptions.valueOf(userSelection[0]);
    }

	private static JPanel X_getMainPanel() {
		final String  someField = GHMessages.RuleCacheStatusManagement_someField;
		// One column and two rows: the message label above the checkbox.
		final  double[][] layout = {{ TableLayout.FILL }, {TableLayout.FILL, TableLayout.FILL}};
		final JPanel mainPanel = new JPanel(new TableLayout(layout));

		mainPanel.add(new JLabel(someField), "0,0"); //$NON-NLS-1$
		mainPanel.add(X_getAlwaysRetainCheckBox(), "0,1"); //$NON-NLS-1$
		return mainPanel;
	}

	private static JCheckBox X_getAlwaysRetainCheckBox() {
		final JCheckBox jcbRetain = new JCheckBox(X_createPreferenceAction()); 
		// Starts from the saved preference, which is false whenever this runs from showDialog,
		// because showDialog returns early when it is true.
		jcbRetain.setSelected(X_isRetainAll());
		return jcbRetain;
	}

	private static Action X_createPreferenceAction() {
		return new AbstractAction(GHMessages.RuleCacheStatusManagement_alwaysRetainRule) {
			private static final long serialVersionUID = 8236902851860039126L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Changes the shared static flag as soon as the box is toggled; doHandle persists
				// it later only when the answer is not CANCEL.
				m_isRetainAllSelected = ((JCheckBox)e.getSource()).isSelected();
			}
		};
	}
	
	public boolean isRetainAllSelected() {
		return m_isRetainAllSelected;
	}
	
	private static boolean X_isRetainAll() {
		// A missing preference defaults to "false". Boolean.valueOf treats anything other than
		// "true", ignoring case, as false.
		String retainPreference = WorkspacePreferences.getInstance().getPreference( RULE_CACHE_OVERWRITE_PREFERENCE, Boolean.FALSE.toString());
		return Boolean.valueOf(retainPreference);
	}
}
