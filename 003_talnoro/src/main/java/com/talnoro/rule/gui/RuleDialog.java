package com.talnoro.rule.gui;

import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The modal dialog in which the user makes a rule: the parts of the rule one under another, each
 * under its title, below the banner; {@link #wasCancelled()} says whether it was made.
 */
public class RuleDialog extends GHGenericDialog {

	private static final long serialVersionUID = 1L;

	public RuleDialog(final Window parent, final BannerPanel.BannerBuilder banner, final RuleComponent[] components) {
		super(parent, "Rule", OK_CANCEL, true);
		final JPanel parts = new JPanel(new GridLayout(0, 1, 5, 5));
		parts.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		for (final RuleComponent component : components) {
			final JPanel part = new JPanel(new BorderLayout());
			part.setBorder(BorderFactory.createTitledBorder(component.getTitle()));
			part.add(component.getComponent(), BorderLayout.CENTER);
			parts.add(part);
		}
		getContentPane().setLayout(new BorderLayout());
		if (banner != null) {
			getContentPane().add(banner.build(), BorderLayout.NORTH);
		}
		getContentPane().add(parts, BorderLayout.CENTER);
		pack();
	}
}
