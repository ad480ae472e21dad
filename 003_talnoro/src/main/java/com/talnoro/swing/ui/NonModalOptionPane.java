/*
 * Builds a modeless question dialog on the event thread and blocks the caller on a one-shot latch
 * that the dialog's closing releases. The answer is whatever a button stored, or CLOSED_OPTION
 * when the window was closed or the wait ran out. Called on the event thread itself, it runs a
 * secondary event loop so that events keep flowing while a daemon thread does the waiting.
 */
package com.talnoro.swing.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A question that leaves the rest of the workbench usable while it waits: the dialog is
 * modeless, and the calling thread (a running test) waits for the answer or the timeout.
 * The answer is one of the constants below.
 */
public class NonModalOptionPane {

	/**
	 * Mode values for showDialog; any mode other than YES_NO_OPTION gets OK and Cancel buttons.
	 */
	public static final int YES_NO_OPTION = 1;
	public static final int OK_CANCEL_OPTION = 2;

	/**
	 * YES and OK share 0, so the caller's mode tells which one was meant.
	 */
	public static final int YES_OPTION = 0;
	public static final int OK_OPTION = 0;
	public static final int NO_OPTION = 1;
	/** The pane was closed, or the timeout passed. */
	public static final int CLOSED_OPTION = 2;
	public static final int CANCEL_OPTION = 3;

	/**
	 * A copy-on-write list lets a listener remove itself, or others, while the button action is
	 * still notifying.
	 */
	private final List<NonModalOptionPaneListener> m_listeners = new CopyOnWriteArrayList<NonModalOptionPaneListener>();

	public void addNonModalOptionPaneListener(final NonModalOptionPaneListener listener) {
		m_listeners.add(listener);
	}

	public void removeNonModalOptionPaneListener(final NonModalOptionPaneListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * @param input a component shown under the message, or null
	 * @param mode {@link #YES_NO_OPTION} or {@link #OK_CANCEL_OPTION}
	 * @param timeout the milliseconds to wait, or 0 or less to wait for ever
	 * @return the chosen option, or {@link #CLOSED_OPTION}
	 */
	public int showDialog(final Frame parent, final JComponent input, final Icon icon, final String title, final String message, final int mode, final long timeout) {
		// Starts as CLOSED_OPTION, so a close box or a timeout returns it untouched.
		final AtomicInteger answer = new AtomicInteger(CLOSED_OPTION);
		final CountDownLatch done = new CountDownLatch(1);
		// A one-element holder lets the lambda hand the dialog it creates to the disposal step
		// after the wait.
		final JDialog[] dialog = new JDialog[1];
		final Runnable show = () -> {
			final JDialog d = new JDialog(parent, title, false);
			dialog[0] = d;
			d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			final JPanel buttons = new JPanel();
			final boolean yesNo = mode == YES_NO_OPTION;
			buttons.add(button(d, yesNo ? UIManager.getString("OptionPane.yesButtonText") : UIManager.getString("OptionPane.okButtonText"), yesNo ? YES_OPTION : OK_OPTION, answer)); //$NON-NLS-1$ //$NON-NLS-2$
			buttons.add(button(d, yesNo ? UIManager.getString("OptionPane.noButtonText") : UIManager.getString("OptionPane.cancelButtonText"), yesNo ? NO_OPTION : CANCEL_OPTION, answer)); //$NON-NLS-1$ //$NON-NLS-2$
			final JPanel content = new JPanel(new BorderLayout(8, 8));
			// An empty options array keeps JOptionPane from drawing buttons of its own; the
			// message and icon are all it shows.
			content.add(new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon, new Object[0]), BorderLayout.NORTH);
			if (input != null) {
				content.add(input, BorderLayout.CENTER);
			}
			content.add(buttons, BorderLayout.SOUTH);
			d.setContentPane(content);
			// windowClosed follows dispose, whether a button or the close box caused it, and so
			// releases the wait.
			d.addWindowListener(new java.awt.event.WindowAdapter() {
				@Override
				public void windowClosed(final java.awt.event.WindowEvent e) {
					done.countDown();
				}
			});
			d.pack();
			d.setLocationRelativeTo(parent);
			d.setVisible(true);
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
			// Blocking the event thread would freeze the dialog, so a secondary loop pumps events
			// while a daemon thread waits on the latch and then exits the loop.
			final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			final Thread waiter = new Thread(() -> {
				await(done, timeout);
				loop.exit();
			});
			waiter.setDaemon(true);
			waiter.start();
			loop.enter();
		} else {
			try {
				// Off the event thread, the dialog is built and shown there, and this call returns
				// once it is visible.
				SwingUtilities.invokeAndWait(show);
			} catch (final InterruptedException e) {
				// An interrupt here ends the call with CLOSED_OPTION and the interrupt flag set
				// again.
				Thread.currentThread().interrupt();
				return CLOSED_OPTION;
			} catch (final InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			}
			await(done, timeout);
		}
		// Disposal runs later on the event thread. After a timeout it closes the dialog that is
		// still open; after a button press it repeats a dispose already done.
		SwingUtilities.invokeLater(() -> {
			if (dialog[0] != null) {
				dialog[0].dispose();
			}
		});
		return answer.get();
	}

	private JButton button(final JDialog dialog, final String text, final int option, final AtomicInteger answer) {
		final JButton button = new JButton(text);
		// The answer is stored before dispose, and the latch is released only in the windowClosed
		// that follows, so the waiting thread reads the chosen option.
		button.addActionListener(e -> {
			for (final NonModalOptionPaneListener listener : m_listeners) {
				listener.onOptionSelected(option);
			}
			answer.set(option);
			dialog.dispose();
		});
		return button;
	}

	/**
	 * A timeout of 0 or less waits with no limit. An interrupt ends the wait early and sets the
	 * flag again, leaving the answer as it stands.
	 */
	private static void await(final CountDownLatch done, final long timeout) {
		try {
			if (timeout > 0) {
				done.await(timeout, TimeUnit.MILLISECONDS);
			} else {
				done.await();
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
