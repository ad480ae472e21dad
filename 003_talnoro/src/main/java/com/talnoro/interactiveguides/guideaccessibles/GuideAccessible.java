package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.UIManager;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.ui.ShowUITipsAction;

/**
 * A part of a screen that a guide can point at and act on: a component, one tab of a tabbed
 * pane, or an action with no component of its own.
 */
public class GuideAccessible {

	private final JComponent component;
	private final int tabIndex;
	private GuideAwareAction action;
	private final Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> features = new EnumMap<>(GuideAccessibleFeature.class);

	public GuideAccessible(JComponent component) {
		this(component, -1);
	}

	/** The tab at {@code tabIndex} of {@code tabs}. */
	public GuideAccessible(JTabbedPane tabs, int tabIndex) {
		this((JComponent) tabs, tabIndex);
	}

	public GuideAccessible(GuideAwareAction action) {
		this((JComponent) null, -1);
		this.action = action;
	}

	public GuideAccessible(Action action) {
		this((JComponent) null, -1);
		setAction(action);
	}

	public GuideAccessible(IAction action) {
		this((JComponent) null, -1);
		setAction(action);
	}

	private GuideAccessible(JComponent component, int tabIndex) {
		this.component = component;
		this.tabIndex = tabIndex;
	}

	public void setAction(GuideAwareAction action) {
		this.action = action;
	}

	/** A Swing action is performed as if its component had fired it. */
	public void setAction(final Action action) {
		if (action instanceof GuideAwareAction) {
			setAction((GuideAwareAction) action);
			return;
		}
		setAction(new GuideAwareAction() {
			@Override
			public boolean isEnabled() {
				return action.isEnabled();
			}

			@Override
			public void perform(GuideContext context) {
				action.actionPerformed(new ActionEvent(component != null ? component : action, ActionEvent.ACTION_PERFORMED, null));
			}
		});
	}

	/** A workbench action is run; the guide features it carries become this accessible's. */
	public void setAction(final IAction action) {
		features.putAll(action.getGuideAccessibleFeatures());
		if (action instanceof GuideAwareAction) {
			setAction((GuideAwareAction) action);
			return;
		}
		setAction(new GuideAwareAction() {
			@Override
			public boolean isEnabled() {
				return action.isEnabled();
			}

			@Override
			public void perform(GuideContext context) {
				action.run();
			}
		});
	}

	public JComponent getComponent() {
		return component;
	}

	public void addFeature(GuideAccessibleFeature feature, GuideAccessibleFeatureImplementation implementation) {
		features.put(feature, implementation);
	}

	public GuideAccessibleFeatureImplementation getFeature(GuideAccessibleFeature feature) {
		return features.get(feature);
	}

	/**
	 * Acts for the user: runs the action if there is one, else selects the tab, else clicks the
	 * button, else gives the component the focus. A disabled action or component does nothing.
	 */
	public void perform(GuideContext context) {
		if (action != null) {
			if (action.isEnabled()) {
				action.perform(context);
			}
		} else if (component instanceof JTabbedPane && tabIndex >= 0) {
			if (((JTabbedPane) component).isEnabledAt(tabIndex)) {
				((JTabbedPane) component).setSelectedIndex(tabIndex);
			}
		} else if (component instanceof AbstractButton) {
			if (component.isEnabled()) {
				((AbstractButton) component).doClick();
			}
		} else if (component != null) {
			component.requestFocusInWindow();
		}
	}

	/**
	 * Shows a tip just below the component (nothing when there is none on screen); a click on the
	 * tip closes it.
	 */
	public void show(String content, ShowUITipsAction.ContentComponentFactory factory) {
		if (component == null || !component.isShowing()) {
			return;
		}
		final JComponent tip = factory.createComponent(content);
		tip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("ToolTip.foreground")), //$NON-NLS-1$
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		final Point at = component.getLocationOnScreen();
		final Popup popup = PopupFactory.getSharedInstance().getPopup(component, tip, at.x, at.y + component.getHeight());
		tip.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				popup.hide();
			}
		});
		popup.show();
	}
}
