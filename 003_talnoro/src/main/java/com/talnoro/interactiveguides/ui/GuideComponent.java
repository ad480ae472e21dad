package com.talnoro.interactiveguides.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.GuideModel;
import com.talnoro.utils.genericGUI.LookAndFeelTweaks;

/**
 * Shows a guide's steps one under the other; each step folds open on its title. The current step
 * (the first not done) is in bold and offers to perform its target for the user; a step done is
 * ticked. While the guide is visible, an action that the user runs by hand and that the current
 * step targets is joined to the guide ({@link #resolveGuideContext}).
 */
public class GuideComponent extends JPanel implements Scrollable {

	private static final long serialVersionUID = 1L;

	/** The target of the current step of the guide shown, and that guide. */
	private static final class PerformActionInfo {
		final String target;
		final GuideModel model;

		PerformActionInfo(String target, GuideModel model) {
			this.target = target;
			this.model = model;
		}
	}

	private static volatile boolean guideVisible = true;
	private static volatile PerformActionInfo currentStepPerformActionInfo;

	private final Set<GuideModel.Step> expanded = new HashSet<>();
	private final boolean expandAllSteps;
	private final ChangeListener listener = e -> SwingUtilities.invokeLater(this::rebuild);
	private GuideModel model;

	/** @param expandAllSteps whether every step starts open; else only the current one */
	public GuideComponent(GuideModel model, boolean expandAllSteps) {
		this.expandAllSteps = expandAllSteps;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setModel(model);
	}

	public void setModel(GuideModel model) {
		if (this.model != null) {
			this.model.removeChangeListener(listener);
		}
		this.model = model;
		expanded.clear();
		if (expandAllSteps) {
			expanded.addAll(model.getSteps());
		}
		model.addChangeListener(listener);
		rebuild();
	}

	public GuideModel getModel() {
		return model;
	}

	public void expandAll() {
		expanded.addAll(model.getSteps());
		rebuild();
	}

	public void collapseAll() {
		expanded.clear();
		rebuild();
	}

	public static void setGuideVisible(boolean visible) {
		guideVisible = visible;
	}

	public static void clearCurrentStepPerformActionInfo() {
		currentStepPerformActionInfo = null;
	}

	/**
	 * The context an action runs in: the one given when a guide performs it; else, when the guide
	 * shown is visible and its current step targets this action, a context that carries that
	 * guide; else null.
	 *
	 * @param action the action being run
	 * @param guideAccessibleName the name the action is registered under for guides
	 */
	public static GuideContext resolveGuideContext(GuideContext context, Object action, String guideAccessibleName) {
		if (context != null) {
			return context;
		}
		PerformActionInfo info = currentStepPerformActionInfo;
		if (!guideVisible || info == null || guideAccessibleName == null) {
			return null;
		}
		if (info.target.equals(guideAccessibleName) || info.target.endsWith("." + guideAccessibleName)) { //$NON-NLS-1$
			return new GuideContext(info.model);
		}
		return null;
	}

	private void rebuild() {
		GuideModel.Step current = model.getCurrentStep();
		currentStepPerformActionInfo = current != null && current.getTarget() != null ? new PerformActionInfo(current.getTarget(), model) : null;
		if (current != null && !expandAllSteps) {
			expanded.add(current);
		}
		removeAll();
		List<GuideModel.Step> steps = model.getSteps();
		for (int i = 0; i < steps.size(); i++) {
			add(createStepPanel(i + 1, steps.get(i), steps.get(i) == current));
		}
		add(Box.createVerticalGlue());
		revalidate();
		repaint();
	}

	private JPanel createStepPanel(int number, final GuideModel.Step step, boolean current) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		JButton title = new JButton((step.isDone() ? "\u2713 " : "") + number + ". " + step.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		title.setBorderPainted(false);
		title.setContentAreaFilled(false);
		title.setHorizontalAlignment(JButton.LEFT);
		title.setFont(title.getFont().deriveFont(current ? Font.BOLD : Font.PLAIN));
		title.addActionListener(e -> {
			if (!expanded.remove(step)) {
				expanded.add(step);
			}
			rebuild();
		});
		panel.add(title, BorderLayout.NORTH);
		if (expanded.contains(step)) {
			JEditorPane text = new JEditorPane("text/html", step.getText()); //$NON-NLS-1$
			text.setEditable(false);
			LookAndFeelTweaks.htmlize(text);
			panel.add(text, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			if (current && step.getTarget() != null) {
				JButton perform = new JButton("Show me"); //$NON-NLS-1$
				perform.addActionListener(e -> model.perform(step));
				buttons.add(perform);
			}
			JButton done = new JButton(step.isDone() ? "Not done" : "Done"); //$NON-NLS-1$ //$NON-NLS-2$
			done.addActionListener(e -> model.setDone(step, !step.isDone()));
			buttons.add(done);
			panel.add(buttons, BorderLayout.SOUTH);
		}
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, panel.getPreferredSize().height));
		return panel;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
