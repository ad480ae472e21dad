package com.talnoro.wizard;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleRegistry;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A wizard: its pages one at a time, with Back, Next, Finish and Cancel. The pages share the
 * wizard's context; a page's next() gives the page that follows, and the pages already passed
 * are kept for Back. Finishing or cancelling tells the wizard's listeners (the dialog that hosts
 * it closes) and disposes the wizard.
 */
public class Wizard extends JPanel implements WizardButtonMeditator {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(Wizard.class.getName());

	/** Labels for a wizard that relabels its buttons as a plain OK/Cancel dialog. */
	protected static final String OK_TEXT = UIManager.getString("OptionPane.okButtonText"); //$NON-NLS-1$
	protected static final String CANCEL_TEXT = UIManager.getString("OptionPane.cancelButtonText"); //$NON-NLS-1$

	private WizardContext m_wizardContext = new WizardContext();
	private final Deque<WizardPanel> m_history = new ArrayDeque<WizardPanel>();
	private final Set<WizardPanel> m_joined = new HashSet<WizardPanel>();
	private final List<WizardListener> m_listeners = new CopyOnWriteArrayList<WizardListener>();
	private final JPanel m_pageArea = new JPanel(new BorderLayout());
	private final JButton m_back = new JButton("< Back"); //$NON-NLS-1$
	private final JButton m_next = new JButton("Next >"); //$NON-NLS-1$
	private final JButton m_finish = new JButton("Finish"); //$NON-NLS-1$
	private final JButton m_cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
	private WizardPanel m_current;
	private String m_finalPanelId;
	private WizardPanel m_finalPanel;
	private boolean m_closed;
	private String m_guideAccessibleRootName;
	private boolean m_guideAccessibleRegistration;

	protected Wizard() {
		super(new BorderLayout());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_back);
		buttons.add(m_next);
		buttons.add(m_finish);
		buttons.add(m_cancel);
		m_back.addActionListener(e -> back());
		m_next.addActionListener(e -> next());
		m_finish.addActionListener(e -> finish());
		m_cancel.addActionListener(e -> cancel());
		add(m_pageArea, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setButtonStates();
	}

	/**
	 * A wizard that can be used as it is, its pages driving it.
	 *
	 * @param guideAccessibleRegistration whether each page's guide accessibles are registered as
	 *            it is shown
	 */
	public Wizard(final boolean guideAccessibleRegistration) {
		this();
		m_guideAccessibleRegistration = guideAccessibleRegistration;
	}

	public WizardContext getWizardContext() {
		return m_wizardContext;
	}

	/** Puts the context in place of the wizard's own; set it before {@link #start}. */
	public void setWizardContext(final WizardContext wizardContext) {
		m_wizardContext = wizardContext;
	}

	/** @return the page shown, or null before start */
	public WizardPanel getCurrentPanel() {
		return m_current;
	}

	public void addWizardListener(final WizardListener listener) {
		m_listeners.add(listener);
	}

	public void removeWizardListener(final WizardListener listener) {
		m_listeners.remove(listener);
	}

	/** Shows the first page. */
	public void start(final WizardPanel first) {
		start(first, null);
	}

	/**
	 * Shows the first page.
	 *
	 * @param finalPanelId the ID (for the context's panel provider) of the page that sums up the
	 *            wizard: Finish on any other page, and Next on a page that no page follows, go to
	 *            it, and Finish there finishes; null for none
	 */
	public void start(final WizardPanel first, final String finalPanelId) {
		m_history.clear();
		m_finalPanelId = finalPanelId;
		m_finalPanel = null;
		show(first);
	}

	/** Goes on to the page that follows, once the page shown validates and has done its work. */
	public void next() {
		final WizardPanel current = m_current;
		if (current == null || !current.hasNext()) {
			return;
		}
		if (!validate(current::validateNext)) {
			return;
		}
		current.panelCompleted();
		if (current.requiresProcessing() && !run(monitor -> {
			current.process(monitor);
			return true;
		}, true)) {
			return;
		}
		final WizardPanel next = current.next();
		if (next != null) {
			m_history.push(current);
			show(next);
		} else if (!X_showFinal(current)) {
			updateButtons();
		}
	}

	/** Goes back to the page shown before, when the page shown allows it and validates. */
	public void back() {
		if (m_history.isEmpty() || !m_current.canBack() || !validate(m_current::validateBack)) {
			return;
		}
		m_current.back();
		show(m_history.pop());
	}

	/** Finishes from the page shown, once it can finish and validates. */
	public void finish() {
		final WizardPanel current = m_current;
		if (current == null || !(current == m_finalPanel || current.canFinish()) || !validate(current::validateFinish) || X_showFinal(current)) {
			return;
		}
		if (run(current::processFinish, current.requiresFinishProcessing())) {
			processFinish();
		} else {
			processFinish(false);
		}
	}

	/** Closes the wizard without finishing, when the page shown allows it. */
	public void cancel() {
		if (m_current != null && !m_current.canCancel()) {
			return;
		}
		// Every page shown undoes its work, the latest first.
		if (m_current != null) {
			m_current.cancel();
		}
		for (final WizardPanel passed : m_history) {
			passed.cancel();
		}
		for (final WizardListener listener : m_listeners) {
			listener.wizardCancelled(this);
		}
		close();
	}

	/** Called when the pages have finished their work. */
	protected void processFinish() {
		processFinish(true);
	}

	/**
	 * Tells the listeners that the wizard finished, and closes it.
	 *
	 * @param shutdownSuccessful whether the pages' finish succeeded
	 */
	protected void processFinish(final boolean shutdownSuccessful) {
		for (final WizardListener listener : m_listeners) {
			listener.wizardFinished(this);
		}
		close();
	}

	private void close() {
		if (!m_closed) {
			m_closed = true;
			if (m_guideAccessibleRegistration && m_guideAccessibleRootName != null) {
				GuideAccessibleRegistry.INSTANCE.removeTree(m_guideAccessibleRootName);
			}
			dispose();
		}
	}

	/**
	 * Releases what the wizard holds; called once, when it closes. The context stays for those who
	 * read it after the close: a wizard that owns its context disposes of it itself.
	 */
	protected void dispose() {
		for (final WizardPanel panel : m_joined) {
			panel.dispose();
		}
	}

	/** A page reports an edit: the buttons follow its state. */
	public void onEdit() {
		updateButtons();
	}

	@Override
	public void updateButtons() {
		setButtonStates();
	}

	private void setButtonStates() {
		final WizardPanel current = m_current;
		m_back.setEnabled(!m_history.isEmpty() && current != null && current.canBack());
		m_next.setEnabled(current != null && current != m_finalPanel && current.hasNext());
		m_finish.setEnabled(current != null && (current == m_finalPanel || current.canFinish()));
		m_cancel.setEnabled(current == null || current.canCancel());
	}

	private void show(final WizardPanel panel) {
		if (m_joined.add(panel)) {
			panel.setWizardContext(m_wizardContext);
			panel.setButtonMeditator(this);
			panel.initialiseFromWizardContext(m_wizardContext);
		}
		m_current = panel;
		panel.loadWizardContext(m_wizardContext);
		m_pageArea.removeAll();
		m_pageArea.add(panel, BorderLayout.CENTER);
		panel.display();
		m_pageArea.revalidate();
		m_pageArea.repaint();
		// a page that needs more room than the window has grows the window to fit it
		final Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null && window.isShowing()) {
			final Dimension wanted = window.getPreferredSize();
			window.setSize(Math.max(window.getWidth(), wanted.width), Math.max(window.getHeight(), wanted.height));
		}
		updateButtons();
		if (m_guideAccessibleRegistration) {
			GuideAccessibles.registerTree(this, new RegistrationContext(GuideAccessibleRegistry.INSTANCE, m_guideAccessibleRootName));
		}
	}

	/** Interactive guides find the parts of the wizard's pages under "rootName.…". */
	public void setGuideAccessibleRootName(final String rootName) {
		m_guideAccessibleRootName = rootName;
	}

	/** Whether each page's guide accessibles are registered as it is shown. */
	void setGuideAccessibleRegistration(final boolean enabled) {
		m_guideAccessibleRegistration = enabled;
		if (enabled && m_current != null) {
			GuideAccessibles.registerTree(this, new RegistrationContext(GuideAccessibleRegistry.INSTANCE, m_guideAccessibleRootName));
		}
	}

	public JButton getBackButton() {
		return m_back;
	}

	public JButton getNextButton() {
		return m_next;
	}

	public JButton getFinishButton() {
		return m_finish;
	}

	public JButton getCancelButton() {
		return m_cancel;
	}

	/** Shows the page that sums up the wizard after the page shown, unless there is none or it is shown; @return whether it is shown now */
	private boolean X_showFinal(final WizardPanel current) {
		if (m_finalPanelId == null || current == m_finalPanel) {
			return false;
		}
		m_finalPanel = m_wizardContext.getWizardPanelProvider().createNewPanel(m_finalPanelId);
		m_history.push(current);
		show(m_finalPanel);
		return true;
	}

	private boolean validate(final Predicate<List<String>> check) {
		final List<String> errors = new ArrayList<String>();
		if (check.test(errors)) {
			return true;
		}
		if (!errors.isEmpty()) {
			showError(String.join("\n", errors)); //$NON-NLS-1$
		}
		return false;
	}

	private interface Work {
		boolean run(IProgressMonitor monitor);
	}

	/** Runs the work, with a progress dialog when asked and there is a screen; false on failure. */
	private boolean run(final Work work, final boolean withProgress) {
		if (!withProgress || GraphicsEnvironment.isHeadless()) {
			try {
				return work.run(new NullProgressMonitor());
			} catch (final WizardProcessingException e) {
				report(e);
				return false;
			}
		}
		final AtomicBoolean ok = new AtomicBoolean();
		final Job job = new Job(getName() == null ? "Wizard" : getName()) { //$NON-NLS-1$
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					ok.set(work.run(monitor));
					return Status.OK_STATUS;
				} catch (final WizardProcessingException e) {
					return new Status(IStatus.ERROR, Wizard.class.getName(), e.getMessage(), e);
				}
			}
		};
		final ProgressDialog dialog = new ProgressDialog(this, new JobInfo(m_current == null ? "" : m_current.getName(), null, null)); //$NON-NLS-1$
		dialog.setShowExceptions(false);
		dialog.invokeAndWait(job);
		if (job.getResult() != null && job.getResult().getException() instanceof WizardProcessingException) {
			report((WizardProcessingException) job.getResult().getException());
		}
		return ok.get();
	}

	private void report(final WizardProcessingException e) {
		if (e.getReporter() != null && !GraphicsEnvironment.isHeadless()) {
			e.getReporter().accept(javax.swing.SwingUtilities.getWindowAncestor(this));
		} else {
			showError(e.getMessage());
		}
	}

	/** Shows the message to the user, or logs it where there is no screen. */
	protected void showError(final String message) {
		if (GraphicsEnvironment.isHeadless()) {
			LOG.log(Level.INFO, message);
		} else {
			JOptionPane.showMessageDialog(this, message, null, JOptionPane.ERROR_MESSAGE);
		}
	}
}
