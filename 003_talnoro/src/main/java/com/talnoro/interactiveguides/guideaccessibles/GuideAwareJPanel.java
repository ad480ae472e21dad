package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A panel that registers its own guide accessibles when its tree is registered. */
public abstract class GuideAwareJPanel extends JPanel implements GuideAccessibleContainer {

	private static final long serialVersionUID = 1L;

	/** A panel that shows {@code content} filling it. */
	public GuideAwareJPanel(Component content) {
		super(new BorderLayout());
		add(content, BorderLayout.CENTER);
	}

	public GuideAwareJPanel(LayoutManager layout) {
		super(layout);
	}
}
