package com.talnoro.eclipse.jface.action;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * A Swing action over a workbench action, for menus and buttons: it shows the action's text,
 * tool tip, icon and accelerator, follows its enablement, and runs it.
 */
public class SwingAbstractActionIActionWrapper extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final IAction m_action;

	/** Wraps the action with the icon of its image descriptor. */
	public static SwingAbstractActionIActionWrapper wrap(final IAction action) {
		final Image image = action.getImageDescriptor() == null ? null : action.getImageDescriptor().createImage();
		return new SwingAbstractActionIActionWrapper(action, image == null ? null : new ImageIcon(image));
	}

	public SwingAbstractActionIActionWrapper(final IAction action) {
		this(action, (Icon) null);
	}

	/** @param iconPath a resource on the class path, or null */
	public SwingAbstractActionIActionWrapper(final IAction action, final String iconPath) {
		this(action, icon(iconPath));
	}

	/** @param enabled whether the action (and so this wrapper) is enabled */
	public SwingAbstractActionIActionWrapper(final IAction action, final String iconPath, final boolean enabled) {
		this(action, iconPath);
		setEnabled(enabled);
	}

	public SwingAbstractActionIActionWrapper(final IAction action, final Icon icon) {
		super(action.getText(), icon);
		m_action = action;
		putValue(SHORT_DESCRIPTION, action.getToolTipText());
		putValue(ACCELERATOR_KEY, action.getAccelerator());
		if (action.getStyle() == IAction.AS_CHECK_BOX || action.getStyle() == IAction.AS_RADIO_BUTTON) {
			putValue(SELECTED_KEY, action.isChecked());
		}
		super.setEnabled(action.isEnabled());
		final IPropertyChangeListener listener = event -> {
			if (IAction.ENABLED.equals(event.getProperty())) {
				super.setEnabled(m_action.isEnabled());
			} else if (IAction.TEXT.equals(event.getProperty())) {
				putValue(NAME, m_action.getText());
			} else if (IAction.TOOL_TIP_TEXT.equals(event.getProperty())) {
				putValue(SHORT_DESCRIPTION, m_action.getToolTipText());
			} else if (IAction.CHECKED.equals(event.getProperty())) {
				putValue(SELECTED_KEY, m_action.isChecked());
			}
		};
		action.addPropertyChangeListener(listener);
	}

	private static Icon icon(final String path) {
		if (path == null) {
			return null;
		}
		final URL url = SwingAbstractActionIActionWrapper.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	public IAction getWrappedAction() {
		return m_action;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		m_action.setEnabled(enabled);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (m_action.getStyle() == IAction.AS_CHECK_BOX) {
			m_action.setChecked(!m_action.isChecked());
		}
		m_action.runWithEvent(e);
	}
}
