package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * An OK/Cancel dialog whose OK is enabled only while every registered part can complete. On OK,
 * a part may still veto with a reason, which is shown and keeps the dialog open.
 */
public class CompletenessDialog extends GHGenericDialog {

	private static final long serialVersionUID = 1L;

	private final List<CompletenessContribution> m_contributions = new ArrayList<CompletenessContribution>();
	private final CompletenessContributionListener m_listener = new CompletenessContributionListener() {
		public void contributionChanged(CompletenessContribution contribution) {
			X_updateOK();
		}
	};
	private CompletenessContribution m_focus;
	private Component m_banner;
	private Component m_content;

	public CompletenessDialog(Component owner, String title) {
		super(owner, title, OK_CANCEL, true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				if (m_focus != null) {
					m_focus.focusContribution();
				} else if (!m_contributions.isEmpty()) {
					m_contributions.get(0).focusContribution();
				}
			}
		});
		X_updateOK();
	}

	public void registerCompleteableComponent(CompletenessContribution contribution) {
		registerCompleteableComponent(contribution, false);
	}

	/**
	 * @param focus true for the part that takes the focus when the dialog opens (else the first
	 *            part registered does).
	 */
	public void registerCompleteableComponent(CompletenessContribution contribution, boolean focus) {
		if (focus) {
			m_focus = contribution;
		}
		m_contributions.add(contribution);
		contribution.addCompleteableListener(m_listener);
		X_updateOK();
	}

	public void setBannerBuilder(BannerPanel.BannerBuilder banner) {
		if (m_banner != null) {
			getContentPane().remove(m_banner);
		}
		m_banner = banner.build();
		getContentPane().add(m_banner, BorderLayout.NORTH);
	}

	public void setContentComponent(JComponent content) {
		if (m_content != null) {
			getContentPane().remove(m_content);
		}
		m_content = content;
		getContentPane().add(content, BorderLayout.CENTER);
	}

	/**
	 * @return whether every part can complete.
	 */
	public boolean canComplete() {
		for (CompletenessContribution c : m_contributions) {
			if (!c.canComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Closes the dialog as OK would.
	 */
	public void completed() {
		onOK();
	}

	/**
	 * Closes the dialog as Cancel would.
	 */
	public void cancelled() {
		onCancel();
	}

	@Override
	protected void onOK() {
		if (!canComplete()) {
			return;
		}
		for (CompletenessContribution c : m_contributions) {
			String veto = c.vetoComplete();
			if (veto != null) {
				JOptionPane.showMessageDialog(this, veto, getTitle(), JOptionPane.WARNING_MESSAGE);
				c.focusContribution();
				return;
			}
		}
		super.onOK();
	}

	/**
	 * Lets go of every part.
	 */
	public void disposeComponents() {
		for (CompletenessContribution c : m_contributions) {
			c.removeCompleteableListener(m_listener);
			c.dispose();
		}
		m_contributions.clear();
	}

	private void X_updateOK() {
		if (getOKButton() != null) {
			getOKButton().setEnabled(canComplete());
		}
	}
}
