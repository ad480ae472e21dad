/*
 * General dialog for reporting the result of a git command. A banner at the top shows a title,
 * text and icon, and the given lines form the HTML body; the same icon is used as the window icon.
 * The static showDialog overloads construct an instance with a button type and modality, make it
 * visible and return it. The shorter overloads fill in modal, or OK_CANCEL with modal.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class JGitCommandsResultsDialog extends AbstractJGitDialog {
	/**
	 * Must be set before initUI and createBannerPannel run, since both read it; the constructor
	 * assigns it first.
	 */
	protected String iconPath;

	public JGitCommandsResultsDialog(final Component parent, final int type, final boolean modal, final String icon, final String title, final String bannerTitle, final String bannerText, final String ... lines) {
		super(SwingUtilities.getWindowAncestor(parent), title, type, modal);
		this.iconPath = icon;
		initUI(parent,lines);
		// The body is built before the banner is placed in the NORTH slot.
		add(createBannerPannel(bannerTitle,bannerText), BorderLayout.NORTH);
		setMinimumSize(new Dimension(800,400));
		setLocationRelativeTo(parent);
	}

	public JGitCommandsResultsDialog(final Component parent, final String icon, final String title, final String text, final String bannerTitle, final String bannerText) {
		// The single text argument becomes the only body line, with OK_CANCEL and modal. Note that
		// text comes before the banner arguments here.
		this(parent, OK_CANCEL, true, icon, title, bannerTitle, bannerText, text);
	}


	private void initUI(final Component parent, final String ... lines) {
		final ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", iconPath);
		if (icon != null) {
			this.setIconImage(icon.getImage());
		}
		// All lines are passed together to htmlOf and become a single body component.
		buildDialog(htmlOf(lines));
	}

	protected JComponent createBannerPannel(final String title, final String text) {
		final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(title);
		b.text(text);
		b.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", iconPath));
		setPannel(b.build());
		return getPannel();
	}

	public static JGitCommandsResultsDialog showDialog(final Component parent, final int type, final String icon, final String title, final String bannerTitle, final String bannerText, final String ... lines) {
		// Keeps the caller's button type and fills in modal as true; the checkout dialog uses this
		// with CLOSE_ONLY to report a failed status.
		return showDialog(parent, type, true, icon, title, bannerTitle, bannerText, lines);
	}

	public static JGitCommandsResultsDialog showDialog(final Component parent, final String icon, final String title, final String bannerTitle, final String bannerText, final String ... lines) {
		// OK_CANCEL and modal.
		return showDialog(parent, OK_CANCEL, true, icon, title, bannerTitle, bannerText, lines);
	}

	public static JGitCommandsResultsDialog showDialog(final Component parent, final int type, final boolean modal, final String icon, final String title, final String bannerTitle, final String bannerText, final String ... lines) {
		final JGitCommandsResultsDialog instance = new JGitCommandsResultsDialog(parent, type, modal, icon, title, bannerTitle, bannerText, lines);
		// The instance is returned only after setVisible returns.
		instance.setVisible(true);
		return instance;
	}
}
