/*
 * Wizard page that shows one ConfigurationRequest: a banner with its name and description above
 * the request's own component in a vertically scrolling panel. Next and Finish apply the request
 * to the workspace and always succeed, and Back is refused.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.utils.genericGUI.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;

public class ConfigurationRequestPanel extends AbstractSyncSourceWizardPanel {

	private final GHTesterWorkspace workspace;
	private ConfigurationRequest request;

	public ConfigurationRequestPanel(GHTesterWorkspace workspace) {
		super("configuration.request.panel");
		this.workspace = workspace;
	}
	
	/**
	 * The UI is built only here, so this must be called before the page is shown.
	 */
	public void setConfigurationRequest(ConfigurationRequest request) {
		this.request = request;
		buildUI();
	}

	private void buildUI() {
		setLayout(new BorderLayout());

		// add a banner
		add(new BannerPanel.BannerBuilder()
				.title(request.getName())
				.text(request.getDescription())
				.build(), BorderLayout.NORTH);

		TrackingScollablePanel panel = new TrackingScollablePanel();
		panel.setLayout(new BorderLayout());
		panel.add(request.getComponent(workspace), BorderLayout.CENTER);

		JScrollPane scrollPane = new JScrollPane(panel, 
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		add(scrollPane, BorderLayout.CENTER);
	}

	public boolean canBack() {
		return false;
	}

	public boolean hasNext() {
		return true;
	}

	@Override
	public boolean validateNext(List<String> errors) {
		// A null workspace skips applying the request, but validation still passes.
		if (workspace != null) {
			request.apply(workspace);
		}
		return true;
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> errors) {
		return validateNext(errors);
	}


	/**
	 * The content always takes the viewport's width, so it never scrolls sideways. It stretches to
	 * the viewport's height only when the viewport is taller than its preferred size. For example,
	 * a viewport 400 high stretches a panel that prefers 300 to 400, while one that prefers 600
	 * keeps 600 and scrolls vertically.
	 */
	private static class TrackingScollablePanel extends JPanel implements Scrollable {

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Block and unit scrolling both move 5 pixels.
			return 5;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {	
			Container parent = getParent();
			if (parent instanceof JViewport) {
				int h = parent.getHeight();
				if (h > getPreferredSize().height) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 5;
		}
	}

}
