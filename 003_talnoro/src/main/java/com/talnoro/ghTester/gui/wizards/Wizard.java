/*
 * Drives a chain of WizardPanel pages inside one panel. next asks the current page to validate and
 * then to name its successor, pushing the current page onto a history stack; back pops that stack;
 * finish validates before calling the page's finish. show is the only place where a page becomes
 * current: it hands over the shared context, lets the page refresh, swaps it in and sets the
 * buttons from the page's answers.
 */
package com.talnoro.ghTester.gui.wizards;

import com.talnoro.wizard.WizardContext;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The older wizard: shows one {@link WizardPanel} at a time above Back, Next, Finish and Cancel,
 * walks the chain that the pages return from next(), and tells its listeners when the page
 * changes, when it finishes and when it is cancelled.
 */
@SuppressWarnings("deprecation")
public class Wizard extends JPanel {

	private static final long serialVersionUID = 1L;

	private final WizardContext m_context;
	private final List<WizardListener> m_listeners = new ArrayList<WizardListener>();
	/**
	 * Holds the pages left by next, newest on top; Back is enabled only while the stack holds one.
	 */
	private final Deque<WizardPanel> m_history = new ArrayDeque<WizardPanel>();
	private final JPanel m_pageHolder = new JPanel(new BorderLayout());
	private final JButton m_back = new JButton("< Back");
	private final JButton m_next = new JButton("Next >");
	private final JButton m_finish = new JButton("Finish");
	private final JButton m_cancel = new JButton("Cancel");
	private WizardPanel m_current;

	public Wizard(WizardContext context) {
		super(new BorderLayout());
		m_context = context;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_back);
		buttons.add(m_next);
		buttons.add(m_finish);
		buttons.add(m_cancel);
		add(m_pageHolder, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		m_back.addActionListener(e -> back());
		m_next.addActionListener(e -> next());
		m_finish.addActionListener(e -> finish());
		m_cancel.addActionListener(e -> {
			// Listeners are copied before each notification so that a listener can add or remove
			// listeners while it is handling one.
			for (WizardListener listener : new ArrayList<WizardListener>(m_listeners)) {
				listener.wizardCancelled(this);
			}
		});
	}

	public void addWizardListener(WizardListener listener) {
		m_listeners.add(listener);
	}

	/** Shows the first page. */
	public void start(WizardPanel first) {
		// Clearing the history keeps a restarted wizard from going back into an earlier run.
		m_history.clear();
		show(first);
	}

	private void next() {
		List<String> errors = new ArrayList<String>();
		if (!m_current.validateNext(errors)) {
			showErrors(errors);
			return;
		}
		WizardPanel next = m_current.next();
		// A page that validates but returns null stays shown, and nothing is pushed.
		if (next != null) {
			m_history.push(m_current);
			show(next);
		}
	}

	private void back() {
		if (!m_history.isEmpty()) {
			show(m_history.pop());
		}
	}

	private void finish() {
		List<String> errors = new ArrayList<String>();
		if (!m_current.validateFinish(errors)) {
			showErrors(errors);
			return;
		}
		m_current.finish();
		for (WizardListener listener : new ArrayList<WizardListener>(m_listeners)) {
			listener.wizardFinished(this);
		}
	}

	private void show(WizardPanel panel) {
		m_current = panel;
		// The context is set before display so that the page can read it while refreshing.
		panel.setWizardContext(m_context);
		panel.display();
		m_pageHolder.removeAll();
		m_pageHolder.add(panel, BorderLayout.CENTER);
		m_back.setEnabled(!m_history.isEmpty());
		m_next.setEnabled(panel.hasNext());
		m_finish.setEnabled(panel.canFinish());
		// Both calls are needed after swapping the children; without them Swing keeps the old
		// layout and image.
		revalidate();
		repaint();
		for (WizardListener listener : new ArrayList<WizardListener>(m_listeners)) {
			listener.wizardPanelChanged(this);
		}
	}

	private void showErrors(List<String> errors) {
		// A failed validation that added no message blocks the move without any notice.
		if (!errors.isEmpty()) {
			JOptionPane.showMessageDialog(this, String.join("\n", errors), "Wizard", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
		}
	}
}
