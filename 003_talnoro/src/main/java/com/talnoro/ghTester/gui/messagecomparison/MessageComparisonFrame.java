/*
 * Hosts a message comparison panel in a window titled with its error count, with a default size of
 * half the screen in each direction. Closing the window saves the panel's state, and disposing the
 * frame also disposes the panel. Showing the frame then sets up the panel layout and restores its
 * divider locations. The window reports nothing to persist or save, and it forwards tree
 * navigation and updates to the panel.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.workspace.WorkspaceWindow;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GHJFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MessageComparisonFrame extends GHJFrame implements WorkspaceWindow {
	private final MessageComparisonPanel m_comparatorPanel;

	public MessageComparisonFrame(final MessageComparisonPanel comparisonPanel, String title) {
		super("messagediff", "Message Difference Viewer");
		m_comparatorPanel = comparisonPanel;

		this.setIconImage( GeneralUtils.getIcon( "com/talnoro/a3/a3GUI/images/a3Message.png" ).getImage() );
		// The title combines the caller's title with the panel's error count, for example
		// "Request: 3 errors".
		setTitle(title + ": " + m_comparatorPanel.getErrorCount() + " errors");

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(
					WindowEvent e) {
				m_comparatorPanel.saveState();
			}
		});

		getContentPane().add(m_comparatorPanel);
		pack();
	}

	protected int getDefaultHeight() {

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen this gives a height of 540, and getDefaultWidth gives 960.
		return d.height / 2;
	}

	protected int getDefaultWidth() {

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		return d.width / 2;
	}

	@Override
	public void dispose() {

		super.dispose();
		// The frame is disposed first, and then the panel.
		m_comparatorPanel.dispose();
	}

	/**
	 * Expands the tree along the given path and selects the node it leads to.
	 *
	 * @param path
	 *            the path of the node
	 * @param isHeader
	 *            <code>true</code> if the node is in the header, or
	 *            <code>false</code> if the node is in the body
	 */
	public void expandToMessagePath(String path, boolean isHeader) {

		m_comparatorPanel.expandAndSelect(path, isHeader);
	}

	@Override
	public void show() {

		super.show();

		// These calls come after super.show(), so they run once the frame is visible.
		m_comparatorPanel.initialiseLayout();
		m_comparatorPanel.restoreDividerLocations();
	}

	@Override
	public void closeWindow() {
		dispose();
	}

	/**
	 * These methods report no resource to persist, serialise or save, so getResourcePath returns
	 * null and saveResource does nothing.
	 */
	public boolean isWindowWorkspacePersistent() {
		return false;
	}

	public boolean isContentsSerialisable() {
		return false;
	}

	public boolean canSave() {
		return false;
	}

	public String getResourcePath() {
		return null;
	}

	public boolean hasChanged() {
		return false;
	}

	public void saveResource() {
	}

	public Point getWindowLocation() {
		return this.getLocation();
	}

	public Dimension getWindowSize() {
		return this.getSize();
	}

	public void update() {
		m_comparatorPanel.update();
	}
}
