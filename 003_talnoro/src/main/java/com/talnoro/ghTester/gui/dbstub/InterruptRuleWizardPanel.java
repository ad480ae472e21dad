/*
 * Warns that another activity already holds the database, naming its mode and the user and host
 * that started it. When the wizard moves on, this panel removes that activity's rule so the chosen
 * next panel can start. The message is built once, from the rule's first activity and its
 * originator. process() deletes the activity by id, calls the action's setMode and then
 * initialises the next panel, with each step taking one of three progress units.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.JDBCProxyMode;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardPanel;
import com.greenhat.vie.comms.proxy.Proxy;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class InterruptRuleWizardPanel extends AbstractWizardPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance; its title, icon and text are set once in the static block.
	 */
	private static BannerPanel.BannerBuilder interruptActivityBanner = new BannerPanel.BannerBuilder();
	static {
		interruptActivityBanner.title(GHMessages.InterruptRuleWizardPanel_interruptActivity);
		interruptActivityBanner.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_table.png")); //$NON-NLS-1$
		interruptActivityBanner.text(GHMessages.InterruptRuleWizardPanel_shouldTheCurrent);
	}

	private final Proxy.JDBCActivity currentActivity;
	private final Proxy.Originator ruleOriginator;
	private final AbstractWizardPanel next;
	private final JDBCProxyHelper helper;

	InterruptRuleWizardPanel(Project project, DbConnectionPoolParameters params, AbstractWizardPanel next, Proxy.Rule currentRule, AbstractEditAction action) {
		super(project, params, interruptActivityBanner, action);
		this.next = next;
		// Only the rule's first activity is read.
		this.currentActivity = currentRule.getActivities(0).getJdbcActivity();
		this.ruleOriginator = currentRule.getOriginator();
		buildPanel();
		helper = new RtcpJdbcProxyHelper(project, project);
	}

	@Override
	protected JComponent buildBody() {
		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());

		JDBCProxyMode currentMode = JDBCProxyMode.getModeFromMode(currentActivity.getMode());

		// Each value stays "Unknown" when there is no originator or the originator lacks that
		// field.
		String user="Unknown", host="Unknown"; //$NON-NLS-1$ //$NON-NLS-2$

		if (ruleOriginator != null) {
			if (ruleOriginator.hasUser()) {
				user = ruleOriginator.getUser();
			}

			if (ruleOriginator.hasHost()) {
				host = ruleOriginator.getHost();
			}
		}

		String message = MessageFormat.format(GHMessages.InterruptRuleWizardPanel_anotherActivity, currentMode.getDisplayName(), user, host);
		JTextArea text = new JTextArea(message);
		text.setBackground(panel.getBackground());
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);

		panel.add(text, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Forward navigation is offered exactly when a next panel was supplied.
	 */
	public boolean hasNext() {
		if (next != null) {
			return true;
		}
		return false;
	}

	public boolean canFinish() {
		return false;
	}

	@Override
	public boolean validateNext(List<String> list) {
		return true;
	}

	/**
	 * This panel never finishes the wizard; it only leads forward.
	 */
	@Override
	public boolean validateFinish(List<String> list) {
		return false;
	}

	@Override
	public WizardPanel next() {
		return next;
	}

	@Override
	public boolean requiresProcessing() {
		return true;
	}

	@Override
	public void process(IProgressMonitor monitor) {

		monitor.beginTask(GHMessages.InterruptRuleWizardPanel_interruptingTheOther, 3);

		try {

			// The other activity's rule is removed first, before the mode is set and before the
			// next panel initialises.
			helper.deleteRule(currentActivity.getId());
			monitor.worked(1);
			action.setMode();
			monitor.worked(1);

			if (! next.processInit(new SubProgressMonitor(monitor, 1))) {
				next.cancel();
			}
		} catch (Exception e) {
			// Any failure, including one during deletion, goes to the action's exception handler,
			// and the monitor is still closed.
			action.handleException(e);
		} finally {
			monitor.done();
		}
	}

}
