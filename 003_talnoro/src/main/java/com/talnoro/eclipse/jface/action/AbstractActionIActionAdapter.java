package com.talnoro.eclipse.jface.action;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;

/**
 * A workbench action over a Swing action (a table's copy or paste, say), so that it can be a
 * view's global action handler: it takes the Swing action's name, tool tip, icon and accelerator,
 * follows its enablement, and runs it.
 */
public class AbstractActionIActionAdapter extends Action {

	private final javax.swing.Action m_action;

	public AbstractActionIActionAdapter(final javax.swing.Action action) {
		m_action = action;
		setText((String) action.getValue(javax.swing.Action.NAME));
		setToolTipText((String) action.getValue(javax.swing.Action.SHORT_DESCRIPTION));
		setAccelerator((KeyStroke) action.getValue(javax.swing.Action.ACCELERATOR_KEY));
		final Object icon = action.getValue(javax.swing.Action.SMALL_ICON);
		if (icon instanceof ImageIcon) {
			final Image image = ((ImageIcon) icon).getImage();
			setImageDescriptor(ImageDescriptor.createFromImage(image));
		} else if (icon instanceof Icon) {
			setImageDescriptor(null);
		}
		super.setEnabled(action.isEnabled());
		action.addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) { //$NON-NLS-1$
				super.setEnabled(m_action.isEnabled());
			}
		});
	}

	@Override
	public void setEnabled(final boolean enabled) {
		m_action.setEnabled(enabled);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		m_action.actionPerformed(event == null ? new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getId()) : event);
	}

	@Override
	public void run() {
		runWithEvent(null);
	}
}
