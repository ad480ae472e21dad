/*
 * Asks the user whether to join the test cycle the project is currently associated with, and joins
 * the current user on "Yes". showInDialog is the only entry point. It first checks a per-user
 * Preferences timestamp. It then builds the panel, whose read-only text names the cycle's creator
 * and, unless every environment is covered, lists the covered environments. The panel is shown in
 * a modal yes/no option pane, and ticking the checkbox stores the current time so the prompt is
 * skipped for the rest of that calendar day.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.utils.genericGUI.DialogUtils;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class TestCycleJoinPanel extends JPanel{
	
	/**
	 * Preferences key holding the epoch milliseconds at which the user last chose to suppress the
	 * prompt.
	 */
	private static final String LAST_ASKED = "TestRunLastAsked"; //$NON-NLS-1$
	
	/**
	 * Read by showInDialog after the modal dialog returns, so it is kept as a field rather than a
	 * local of buildPanel.
	 */
	private JCheckBox m_preventForToday;
	
	private TestCycleJoinPanel(Project project){
		buildPanel(project);
	}
	
	
	/**
	 * The text area is non-editable and transparent so it reads like a multi-line label above the
	 * checkbox.
	 */
	private void buildPanel(Project project) {
		
		m_preventForToday = new JCheckBox(GHMessages.TestCycleJoinPanel_donotAskMeAgain);
		JTextArea textArea = new JTextArea();
		textArea.setText(X_generateLabelText(project));
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
		textArea.setOpaque(false);
		setLayout(new BorderLayout());
		add(textArea, BorderLayout.CENTER);
		add(m_preventForToday, BorderLayout.SOUTH);
	}


	/**
	 * Uses the short message when the association covers all environments; otherwise the message
	 * also embeds the environment list from X_getEnvironments.
	 */
	private String X_generateLabelText(Project project){
		if (TestCycleManager.getInstance().getTestRunAssociation().isAllEnvironments()){
			StringBuffer sb = new StringBuffer(MessageFormat.format(GHMessages.TestCycleJoinPanel_testCycle1, TestCycleManager.getInstance().getTestRunAssociation().getTestRun().getCreatedBy()));
			return sb.toString();
		}
		StringBuffer sb = new StringBuffer(MessageFormat.format(GHMessages.TestCycleJoinPanel_testCycle2, TestCycleManager.getInstance().getTestRunAssociation().getTestRun().getCreatedBy(), X_getEnvironments(project)));
		return sb.toString();
	}


	/**
	 * Walks the ids in the set's iteration order. Ids with no display name are skipped but still
	 * count toward the 15 examined, so 16 ids with one unnamed among the first 15 yield 14 names
	 * plus the ellipsis.
	 */
	private String X_getEnvironments(Project project) {
		StringBuffer sb = new StringBuffer(GHMessages.TestCycleJoinPanel_followingEnv);
		EnvironmentRegistry er = project.getEnvironmentRegistry();
		Set<String> envIds = TestCycleManager.getInstance().getTestRunAssociation().getEnvironments();
		String[] envIdArray = envIds.toArray(new String[envIds.size()]);
		// list at most 15 environments, then an ellipsis
		int count = envIdArray.length > 15 ? 15 : envIdArray.length;
		for (int i = 0; i < count; i++) {
			String name = er.getEnvironmentDisplayName(envIdArray[i]);
			if (name != null){
				sb.append("     -").append(name).append('\n'); //$NON-NLS-1$
			}
		}
		if (envIdArray.length > 15){
			sb.append("     ...").append('\n'); //$NON-NLS-1$
		}
		return sb.toString();
	}


	public static void showInDialog(JFrame frame, Project project) {
		if (!X_shouldShow()){
			return;
		}
		TestCycleJoinPanel panel = new TestCycleJoinPanel(project);
		JOptionPane optionPane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_OPTION);
		JDialog dialog = optionPane.createDialog(frame, GHMessages.TestCycleJoinPanel_joinTestCycle);
		DialogUtils.addMnemonics(dialog);
		dialog.setVisible(true);
		// The suppression is recorded whichever button was pressed, including when the window is
		// just closed.
		if (panel.m_preventForToday.isSelected()){
			getPreferencesNode().putLong(LAST_ASKED, new Date().getTime());
		}
		Object value = optionPane.getValue();
		// getValue is null when the window is closed without a choice, so the instanceof check
		// treats that like "No".
		if (value instanceof Integer && (Integer)value == JOptionPane.YES_OPTION){
			try {
				TestCycleManager.getInstance().joinCurrentUser();
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCycleJoinPanel_failedJoiningCurrentUser, e);
			}
		}
		
	}


	/**
	 * Shows when no timestamp is stored (the -1 default) or when today is a later calendar day
	 * than the stored one. For example, a time stored on day 100 of a year hides the prompt for
	 * the rest of day 100 and shows it again on day 101 or any day of a later year. A stored time
	 * in the future keeps it hidden until that day has passed.
	 */
	private static boolean X_shouldShow() {
		Preferences prefs = getPreferencesNode();
		long lastTime = prefs.getLong(LAST_ASKED, -1);
		if (lastTime < 0) {
			return true;
		}
		Calendar oldTime = Calendar.getInstance();
		oldTime.setTime(new Date(lastTime));
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(new Date());
		if (currentTime.get(Calendar.YEAR) > oldTime.get(Calendar.YEAR)
				|| (currentTime.get(Calendar.YEAR) == oldTime.get(Calendar.YEAR)
				&& currentTime.get(Calendar.DAY_OF_YEAR) > oldTime
						.get(Calendar.DAY_OF_YEAR))) {
			return true;
		}
		return false;
	}


	/**
	 * The node is keyed by this class's package, so the stored value belongs to the
	 * operating-system user, not to a project.
	 */
	private static Preferences getPreferencesNode() {
		return Preferences.userNodeForPackage(TestCycleJoinPanel.class);
	}
}
