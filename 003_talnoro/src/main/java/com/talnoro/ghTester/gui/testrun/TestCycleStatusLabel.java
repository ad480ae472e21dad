/*
 * Shows the current test cycle in a Swing label and offers a context menu for managing, joining
 * and pausing it. The label registers with the TestCycleManager singleton, and each
 * testRunManagerChanged call rewrites its text, icon and tooltip from the flags passed in. A
 * double left click runs the manager action. A popup trigger builds a new menu holding the manager
 * and join actions, each wrapped as a Swing Action, plus a pause check box. That check box reads
 * the manager's state when the menu is built and writes the pause flag back when it is toggled.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.testrun.actions.TestCycleJoinAction;
import com.talnoro.ghTester.gui.testrun.actions.TestCycleManagerAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleRunManagerListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TestCycleStatusLabel extends JLabel implements TestCycleRunManagerListener{
	private static String ICON_PATH_ON = "com/talnoro/ghTester/images/TestRunOn.png";
	private static String ICON_PATH_OFF = "com/talnoro/ghTester/images/TestRunOff.png";

	/**
	 * Both icons are loaded once; the off icon is used whenever the cycle is paused, the
	 * environment does not match, or the user is not active.
	 */
	private final Icon m_onIcon;
	private final Icon m_offIcon;

	/**
	 * Swing wrappers, so the same action serves the double click and its menu item.
	 */
	private final Action m_managerAction;
	private final Action m_joinAction;

	public TestCycleStatusLabel(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow){
		m_onIcon = GeneralGUIUtils.getIcon(ICON_PATH_ON);
		m_offIcon = GeneralGUIUtils.getIcon(ICON_PATH_OFF);

		m_managerAction = SwingAbstractActionIActionWrapper.wrap(new TestCycleManagerAction(workbenchWindow));
		m_joinAction = SwingAbstractActionIActionWrapper.wrap(new TestCycleJoinAction(workbenchWindow));

		addMouseListener(X_createMouseListener());
		setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

		// The constructor sets no text or icon, so the label stays empty until the manager calls
		// testRunManagerChanged.
		TestCycleManager.getInstance().addTestRunManagerListener(this);
	}

	private MouseListener X_createMouseListener() {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only an exact count of 2 counts; a third click reports 3 and is ignored. The
				// action is run with a null event.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					m_managerAction.actionPerformed(null);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			// Called on both press and release because the popup trigger arrives on different
			// events depending on the platform.
			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// A new menu is built on every trigger, so the pause item shows the manager's
					// state at that moment.
					JPopupMenu popup = X_createContextMenu();

					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		};
	}

	private JPopupMenu X_createContextMenu() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem item = new JMenuItem(m_managerAction);
		popup.add(item);

		item = new JMenuItem(m_joinAction);
		popup.add(item);

		popup.addSeparator();

		final JCheckBoxMenuItem pauseItem = new JCheckBoxMenuItem( GHMessages.TestCycleStatusLabel_pause );
		// Same enabling rule as TestCyclePauseAction: an association exists, the user is active
		// and the environment matches.
		pauseItem.setEnabled(TestCycleManager.getInstance().getTestRunAssociation() != null && TestCycleManager.getInstance().isActiveForUser() && TestCycleManager.getInstance().isEnvironmentMatches());

		// A new item starts unselected, so in practice this only selects it when the manager is
		// paused.
		if ( TestCycleManager.getInstance().isPaused() != pauseItem.isSelected() ) {
			pauseItem.setSelected( TestCycleManager.getInstance().isPaused() );
		}

		pauseItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TestCycleManager.getInstance().setPaused(pauseItem.isSelected());
			}
		});
		popup.add(pauseItem);

		return popup;
	}

	private void setContent( String text, Icon icon, String tooltip ) {
		setText(text);
		setIcon(icon);
		setToolTipText(tooltip);
	}

	@Override
	public void testRunManagerChanged(boolean isJoined, boolean isPaused,
			boolean environmentMatches, boolean isActiveForUser) {
		// Not joined: fixed text, no icon and no test run name.
		if ( !isJoined ) {
			setContent( GHMessages.TestCycleStatusLabel_noTestCycle, null, GHMessages.TestCycleStatusLabel_noTestcycleAssociated );
			// A fixed 120x18 size in both branches keeps the label's width independent of the run
			// name's length.
			setPreferredSize( new Dimension(120,18) );
			return;
		}

		Icon icon = m_onIcon;
		// For example, joined and not paused but environment mismatched gives the off icon with
		// the current-environment tooltip.
		if ( isPaused || !environmentMatches || !isActiveForUser) {
			icon = m_offIcon;
		}

		String tooltip;
		// The first failing condition picks the tooltip: inactive user, then environment mismatch,
		// then paused. Only when all pass does it name the run.
		if ( !isActiveForUser ) {
			tooltip = GHMessages.TestCycleStatusLabel_testCycleParticipate;
		}
		else if ( !environmentMatches ) {
			tooltip = GHMessages.TestCycleStatusLabel_currentEnv;
		}
		else if ( isPaused ) {
			tooltip = GHMessages.TestCycleStatusLabel_cycleParticipantion;
		}
		else {
			tooltip = MessageFormat.format(GHMessages.TestCycleStatusLabel_allTestResult, getTestRunName());
		}

		setContent(getTestRunName(),icon,tooltip);
		setPreferredSize( new Dimension(120,18) );
	}

	/**
	 * Reads the name from the manager's association, not from the listener flags, and falls back
	 * to the unknown text when there is none.
	 */
	private String getTestRunName() {
		if (TestCycleManager.getInstance().getTestRunAssociation() != null ){
			return TestCycleManager.getInstance().getTestRunAssociation().getTestRun().getName();
		}

		return GHMessages.TestCycleStatusLabel_unknown;
	}


}
