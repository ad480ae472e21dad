/*
 * Turns one action into a Swing widget, reading its style, image and menu creator each time fill
 * is called, so later style changes do not alter widgets already built. In a menu, a drop-down
 * action with a menu creator becomes a submenu that is emptied and refilled every time it opens.
 * In a tool bar, such an action gets a button detached from the action, whose click fills a fresh
 * menu and shows it as a popup under the button.
 */
package com.talnoro.eclipse.jface.action;

import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * An action in a menu or tool bar, as its style asks: a push item, a check or radio item, or a
 * drop-down whose menu its menu creator fills each time it opens.
 */
class ActionContributionItem implements IContributionItem {

	private final IAction m_action;

	ActionContributionItem(final IAction action) {
		m_action = action;
	}

	IAction getAction() {
		return m_action;
	}

	@Override
	public void fill(final JMenu menu) {
		final JMenuItem item;
		// A drop-down style without a menu creator falls through to a plain menu item.
		switch (m_action.getStyle()) {
		case IAction.AS_CHECK_BOX:
			item = new JCheckBoxMenuItem();
			break;
		case IAction.AS_RADIO_BUTTON:
			item = new JRadioButtonMenuItem();
			break;
		case IAction.AS_DROP_DOWN_MENU:
			if (m_action.getMenuCreator() != null) {
				final JMenu sub = new JMenu(m_action.getText());
				// The submenu stays empty until it is opened; filler builds its items then.
				sub.addMenuListener(filler(sub));
				menu.add(sub);
				// Returns early, so the submenu is added directly and not passed through
				// IActions.adapt.
				return;
			}
			item = new JMenuItem();
			break;
		default:
			item = new JMenuItem();
		}
		item.setName(m_action.getGuideAccessibleName());
		menu.add(IActions.adapt(item, m_action));
	}

	@Override
	public void fill(final JToolBar toolBar) {
		final SwingAbstractActionIActionWrapper wrapper = new SwingAbstractActionIActionWrapper(m_action);
		// Only check-box style gets a toggle button; radio style gets a plain JButton.
		final AbstractButton button = m_action.getStyle() == IAction.AS_CHECK_BOX ? new JToggleButton(wrapper) : new JButton(wrapper);
		// The image is created anew on each fill; with no descriptor or no image the button shows
		// the action's text.
		final Image image = m_action.getImageDescriptor() == null ? null : m_action.getImageDescriptor().createImage();
		if (image != null) {
			button.setIcon(new ImageIcon(image));
			button.setHideActionText(true);
		}
		button.setName(m_action.getGuideAccessibleName());
		// Not focusable, so clicking the button leaves keyboard focus where it was.
		button.setFocusable(false);
		if (m_action.getStyle() == IAction.AS_DROP_DOWN_MENU && m_action.getMenuCreator() != null) {
			// Detaching the wrapper stops a click from running the action and clears the
			// properties it set, so the icon or text, tool tip and enablement are set again below.
			button.setAction(null);
			if (image != null) {
				button.setIcon(new ImageIcon(image));
			} else {
				button.setText(m_action.getText());
			}
			button.setToolTipText(m_action.getToolTipText());
			button.setEnabled(m_action.isEnabled());
			// Any property event re-reads the enablement; this listener is never removed from the
			// action.
			m_action.addPropertyChangeListener(e -> button.setEnabled(m_action.isEnabled()));
			button.addActionListener(e -> {
				// Each click builds a fresh holder menu, so items from an earlier click are not
				// reused.
				final JMenu holder = new JMenu();
				m_action.getMenuCreator().fill(holder);
				final JPopupMenu popup = holder.getPopupMenu();
				popup.show(button, 0, button.getHeight());
			});
		}
		toolBar.add(button);
	}

	private MenuListener filler(final JMenu sub) {
		return new MenuListener() {
			@Override
			public void menuSelected(final MenuEvent e) {
				// Clearing first keeps items from an earlier opening from piling up.
				sub.removeAll();
				m_action.getMenuCreator().fill(sub);
			}

			@Override
			public void menuDeselected(final MenuEvent e) {
			}

			@Override
			public void menuCanceled(final MenuEvent e) {
			}
		};
	}
}
