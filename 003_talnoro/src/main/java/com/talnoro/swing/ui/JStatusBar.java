package com.talnoro.swing.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** A status bar: a main block that takes the room, then the sub-blocks on the right in order. */
public class JStatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JStatusBarBlock m_mainBlock;
	private final JPanel m_subBlocks = new JPanel();

	public JStatusBar() {
		this(new JStatusBarBlock(null));
	}

	public JStatusBar(final JStatusBarBlock mainBlock) {
		super(new BorderLayout());
		m_mainBlock = mainBlock;
		m_subBlocks.setLayout(new BoxLayout(m_subBlocks, BoxLayout.X_AXIS));
		add(mainBlock, BorderLayout.CENTER);
		add(m_subBlocks, BorderLayout.EAST);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

	public JStatusBarBlock getMainBlock() {
		return m_mainBlock;
	}

	public void addSubBlock(final JStatusBarBlock block) {
		m_subBlocks.add(block);
		revalidate();
	}
}
