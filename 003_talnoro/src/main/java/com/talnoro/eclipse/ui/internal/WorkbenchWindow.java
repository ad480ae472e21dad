/*
 * Builds and shows the workbench's main Swing window and acts as its configurer. `open` runs the
 * advisor's pre-open hook and lets the action bar advisor fill the menu, tool bar and status
 * managers. It then builds only the bars whose show flags are still on, adds the page, applies the
 * perspective and shows the frame maximised. The show setters only matter if they are called
 * before `open` reads the flags. The frame is made lazily by `getFrame`, and its close button
 * defers to the workbench. Perspective listeners sit in a copy-on-write list, so firing walks a
 * snapshot and tolerates listeners being added or removed meanwhile.
 */
package com.talnoro.eclipse.ui.internal;

import com.talnoro.eclipse.jface.action.MenuManager;
import com.talnoro.eclipse.jface.action.ToolBarManager;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveListener;
import com.talnoro.eclipse.ui.ISelectionService;
import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.application.ActionBarAdvisor;
import com.talnoro.eclipse.ui.application.IActionBarConfigurer;
import com.talnoro.eclipse.ui.application.IWorkbenchWindowConfigurer;
import com.talnoro.eclipse.ui.application.WorkbenchWindowAdvisor;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.swing.ui.JStatusBar;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The main window: a frame with the menu bar, tool bar and status bar that the action bar advisor
 * fills, the perspective bar (a button for each perspective) beside the tool bar, and the page in
 * the middle. Closing the frame asks the workbench to close.
 */
public class WorkbenchWindow implements IWorkbenchWindow, IWorkbenchWindowConfigurer, IActionBarConfigurer {

	private final Workbench m_workbench;
	private JFrame m_frame;
	private final WorkbenchPage m_page;
	/**
	 * Copy-on-write so that a listener changing the list during a fire cannot break the iteration
	 * in the fire methods.
	 */
	private final List<IPerspectiveListener> m_perspectiveListeners = new CopyOnWriteArrayList<IPerspectiveListener>();
	private final MenuManager m_menuBar = new MenuManager();
	private final ToolBarManager m_toolBar = new ToolBarManager();
	private final JStatusBar m_statusLine = new JStatusBar();
	private boolean m_showMenuBar = true;
	private boolean m_showToolBar = true;
	private boolean m_showStatusLine = true;
	/**
	 * Unlike the other bars this one defaults to off, so the perspective bar appears only if a
	 * configurer turns it on.
	 */
	private boolean m_showPerspectiveBar;
	private ActionBarAdvisor m_actionBarAdvisor;

	WorkbenchWindow(final Workbench workbench, final IAdaptable input) {
		m_workbench = workbench;
		m_page = new WorkbenchPage(this, input);
	}

	/** Lets the advisor configure the window, fills its bars, lays out the perspective and shows it. */
	void open(final WorkbenchWindowAdvisor advisor, final IPerspectiveDescriptor perspective) {
		// The pre-open hook runs first so that any show flags or title it sets are already in
		// place when the bars below are built.
		advisor.preWindowOpen();
		m_actionBarAdvisor = advisor.createActionBarAdvisor(this);
		// The managers are filled here, before any of them is turned into Swing components below;
		// a bar that is hidden is filled but never shown.
		m_actionBarAdvisor.fillActionBars(m_menuBar, m_toolBar, m_statusLine);
		if (m_showMenuBar) {
			final JMenuBar menuBar = new JMenuBar();
			m_menuBar.fill(menuBar);
			getFrame().setJMenuBar(menuBar);
		}
		final JPanel bars = new JPanel(new BorderLayout());
		if (m_showToolBar) {
			final JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			m_toolBar.fill(toolBar);
			bars.add(toolBar, BorderLayout.CENTER);
		}
		if (m_showPerspectiveBar) {
			// Placed east of the tool bar in the same panel; the panel is added to the frame even
			// when both bars are off.
			bars.add(createPerspectiveBar(), BorderLayout.EAST);
		}
		getFrame().getContentPane().add(bars, BorderLayout.NORTH);
		getFrame().getContentPane().add(m_page.getComponent(), BorderLayout.CENTER);
		if (m_showStatusLine) {
			getFrame().getContentPane().add(m_statusLine, BorderLayout.SOUTH);
		}
		// With a null perspective the page keeps whatever layout it was built with.
		if (perspective != null) {
			m_page.setPerspective(perspective);
		}
		getFrame().pack();
		getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
		getFrame().setVisible(true);
		// The post-open hook runs only after the frame is visible.
		advisor.postWindowOpen();
	}

	/** A toggle button for each perspective: it switches the page to it, and shows the one shown. */
	private JToolBar createPerspectiveBar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		final ButtonGroup group = new ButtonGroup();
		for (final IPerspectiveDescriptor perspective : m_workbench.getPerspectiveRegistry().getPerspectives()) {
			final JToggleButton button = new JToggleButton(perspective.getLabel());
			button.setFocusable(false);
			button.addActionListener(e -> PerspectiveSwitcher.doSwitch(m_page, perspective.getId()));
			// Each button registers its own listener, which is never removed, so a button becomes
			// selected whenever the page activates its perspective, whatever caused the switch.
			// The ButtonGroup then deselects the previous button, and a null perspective leaves
			// the selection as it is.
			addPerspectiveListener(new IPerspectiveListener() {
				@Override
				public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor activated) {
					if (activated != null && activated.getId().equals(perspective.getId())) {
						button.setSelected(true);
					}
				}

				@Override
				public void perspectiveChanged(final IWorkbenchPage page, final IPerspectiveDescriptor changed, final String changeId) {
				}
			});
			group.add(button);
			bar.add(button);
		}
		return bar;
	}

	/** Closes the page and the frame. */
	void close() {
		// The page is disposed first, then the advisor, then the frame.
		m_page.dispose();
		if (m_actionBarAdvisor != null) {
			m_actionBarAdvisor.dispose();
		}
		// The frame may never have been made if `getFrame` was not called before closing.
		if (m_frame != null) {
			m_frame.dispose();
		}
	}

	/** @return the frame, made on first use: closing it asks the workbench to close */
	@Override
	public JFrame getFrame() {
		if (m_frame == null) {
			m_frame = new JFrame();
			// Swing neither hides nor disposes the frame on its own; the close button only calls
			// the workbench's close.
			m_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			m_frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(final WindowEvent e) {
					m_workbench.close();
				}
			});
		}
		return m_frame;
	}

	@Override
	public IWorkbenchPage getActivePage() {
		return m_page;
	}

	@Override
	public ISelectionService getSelectionService() {
		// The page doubles as the selection service.
		return m_page;
	}

	@Override
	public IWorkbench getWorkbench() {
		return m_workbench;
	}

	@Override
	public void addPerspectiveListener(final IPerspectiveListener listener) {
		m_perspectiveListeners.add(listener);
	}

	@Override
	public void removePerspectiveListener(final IPerspectiveListener listener) {
		m_perspectiveListeners.remove(listener);
	}

	void firePerspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor perspective) {
		// Notifies every listener in the order added, including those the perspective bar
		// registered.
		for (final IPerspectiveListener listener : m_perspectiveListeners) {
			listener.perspectiveActivated(page, perspective);
		}
	}

	void firePerspectiveChanged(final IWorkbenchPage page, final IPerspectiveDescriptor perspective, final String changeId) {
		for (final IPerspectiveListener listener : m_perspectiveListeners) {
			listener.perspectiveChanged(page, perspective, changeId);
		}
	}

	@Override
	public void restart(final String argument) {
		m_workbench.restart(argument);
	}

	@Override
	public IWorkbenchWindow getWindow() {
		return this;
	}

	@Override
	public IWorkbenchWindowConfigurer getWindowConfigurer() {
		return this;
	}

	@Override
	public void setTitle(final String title) {
		getFrame().setTitle(title);
	}

	@Override
	public void setShowMenuBar(final boolean show) {
		m_showMenuBar = show;
	}

	@Override
	public void setShowToolBar(final boolean show) {
		m_showToolBar = show;
	}

	@Override
	public void setShowPerspectiveBar(final boolean show) {
		m_showPerspectiveBar = show;
	}

	@Override
	public void setShowStatusLine(final boolean show) {
		m_showStatusLine = show;
	}

	@Override
	public void setImageDescriptor(final ImageDescriptor image) {
		// A new image is created on each call.
		getFrame().setIconImage(image.createImage());
	}
}
