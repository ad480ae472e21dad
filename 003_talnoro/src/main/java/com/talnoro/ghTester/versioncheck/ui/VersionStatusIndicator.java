/*
 * Provides a status-bar label that reports whether a newer version is available. When it is
 * created it runs both checks on a background thread, then on the Swing event thread it restyles
 * itself as a bordered notice and/or opens a dialog listing the version details. The details
 * object is built with a store backed by the user profile. A left-button click on the label opens
 * the same dialog again. Only one instance exists, and createInstance creates it lazily.
 */
package com.talnoro.ghTester.versioncheck.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.GenericTestDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.versioncheck.NewVersionDetails;
import com.talnoro.ghTester.versioncheck.NewVersionDetailsFactory;
import com.talnoro.ghTester.versioncheck.persistence.RITLatestVersionStore;
import com.talnoro.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This is a status bar component which informs the user if a newer version is available.
 *
 */
public class VersionStatusIndicator extends JLabel {

	/**
	 * The single instance, set on the first call to createInstance and returned by every later
	 * call.
	 */
	private static VersionStatusIndicator INSTANCE;
	private final NewVersionDetails newVersionDetails;

	private VersionStatusIndicator(IWorkbenchWindow workbenchWindow) { 
		// Both checks and the dialog text depend on this details object, which the factory builds
		// with the "API" key and the profile-backed store.
		this.newVersionDetails = NewVersionDetailsFactory.getNewVersionDetails("API", new RITLatestVersionStore());
		
		// Both checks run off the event thread, so slow work inside them does not block the UI.
		// Each resulting UI change is posted back with invokeLater because Swing components must
		// be changed on the event thread.
		Runnable runnable = () -> {			
				if(newVersionDetails.canShowVersionStatusBar()) {
					SwingUtilities.invokeLater(this::showStatusbar);
				}
				if(newVersionDetails.canShowVersionDialog()) {
					SwingUtilities.invokeLater(() -> createDialog(workbenchWindow));
				}
		};
		
		new Thread(runnable).start();
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent mouseEvent) {

				// Only a left-button click opens the dialog; clicks with other buttons are
				// ignored.
				if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
					createDialog(workbenchWindow);
				}
			}

		});

	}
	
	private void showStatusbar() {

		setText(GHMessages.VersionStatusBarText);
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
	}

	/**
	 * Builds a close-only dialog that is 450x550 and centred on the screen. It holds a heading
	 * panel and a scrollable panel with the details text, and is shown only when that text is
	 * present.
	 */
	private void createDialog(IWorkbenchWindow workbenchWindow) {

		GenericTestDialog versionDialog = new GenericTestDialog(workbenchWindow.getFrame(), GHMessages.VersionStatus_DialogTitle,
				GenericTestDialog.CLOSE_ONLY);
		versionDialog.setSize(450, 550);
		versionDialog.setLocationRelativeTo(null);

		JPanel container = new JPanel();
		JPanel secondSubPanelForVesrsionInfo = buildPanels(container);

		String list = newVersionDetails.getDetails();
		// When the details are null or blank, nothing is added and the dialog is left hidden.
		if (list != null && !StringUtils.isBlankOrNull(list)) {

			JLabel versionListLabel = new JLabel(list);
			versionListLabel.setVerticalAlignment(SwingConstants.TOP);
			// Only a vertical scroll bar can appear; content wider than the view cannot be
			// scrolled sideways.
			JScrollPane scrollerForVersion = new JScrollPane(versionListLabel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			secondSubPanelForVesrsionInfo.add(scrollerForVersion);
			versionDialog.add(container);
			versionDialog.setVisible(true);
		} else {
			versionDialog.setVisible(false);
		}
	}

	/**
	 * Gives the container a heading panel at NORTH and an empty info panel at CENTER. It returns
	 * the info panel so the caller can add the details to it.
	 */
	private JPanel buildPanels(JPanel container) {

		container.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 2));
		container.setLayout(new BorderLayout(0, 0));
		JPanel firstSubPanelForHeading = new JPanel(new BorderLayout());
		// The label text is HTML so that it renders the heading in a left-aligned table cell,
		// followed by the content message.
		JLabel headerContent = new JLabel(new StringBuilder("<html><tr><td align='left'>").append(GHMessages.VersionStatusLabelHeading)
				.append("</td></tr>").append(GHMessages.VersionStatusLabelContent).append("</html>").toString(), SwingConstants.LEFT);
		firstSubPanelForHeading.add(headerContent);
		firstSubPanelForHeading.setBackground(Color.white);
		firstSubPanelForHeading.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 2));

		container.add(firstSubPanelForHeading, BorderLayout.NORTH);
		JPanel secondSubPanelForVesrsionInfo = new JPanel(new BorderLayout());
		secondSubPanelForVesrsionInfo.setBackground(Color.white);
		secondSubPanelForVesrsionInfo.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 2));
		container.add(secondSubPanelForVesrsionInfo, BorderLayout.CENTER);
		return secondSubPanelForVesrsionInfo;
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. Later calls return that
	 * instance and ignore their window argument, so the dialogs stay tied to the first window.
	 */
	public synchronized static VersionStatusIndicator createInstance(IWorkbenchWindow window) {
		if (INSTANCE == null) {
			INSTANCE = new VersionStatusIndicator(window);
		}
		return INSTANCE;
	}
}
