package com.talnoro.rule.gui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Asks for the comment that a rule keeps, which says why the rule was made. */
public class RuleCommentComponent extends JPanel implements RuleComponent {

	private static final long serialVersionUID = 1L;

	private final JTextArea m_comment = new JTextArea(4, 40);

	public RuleCommentComponent() {
		super(new BorderLayout());
		m_comment.setLineWrap(true);
		m_comment.setWrapStyleWord(true);
		add(new JScrollPane(m_comment), BorderLayout.CENTER);
	}

	/** @return the comment entered; null when none was */
	public String getComment() {
		final String text = m_comment.getText().trim();
		return text.isEmpty() ? null : text;
	}

	@Override
	public String getTitle() {
		return "Comment";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void focusOn() {
		m_comment.requestFocusInWindow();
	}
}
