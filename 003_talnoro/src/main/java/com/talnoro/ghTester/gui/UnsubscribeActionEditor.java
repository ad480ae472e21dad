package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;

import java.awt.Component;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * UnsubscribeActionEditor.java
 *
 * Provides a resource viewer for an unsubscribe action.
 */
public class UnsubscribeActionEditor extends AbstractActionEditor<UnsubscribeActionDefinition> {

	/**
	 * Created on the first getComponent call and reused afterwards.
	 */
	private UnsubscribeActionPanel m_panel = null;

	/**
	 * Creates a new unsubscribe action resource viewer.
	 * @param resource The resource for this viewer.
	 */
	public UnsubscribeActionEditor(UnsubscribeActionDefinition resource) {
		super(resource);
	}

	/**
	 * Lazily creates the editing panel for the unsubscribe action.
	 */
	@Override
	public JComponent getComponent(Component parent) {
		if (m_panel == null) {
			UnsubscribeActionDefinition def = getResource();

			// The panel fires its change events under this property name, and the listener below
			// must use the same string.
			final String changeProperty = "updatedPanel";
			m_panel = new UnsubscribeActionPanel(def,
					getInput().getAdapter(ComponentTreeModel.class),
					getInput().getAdapter(ApplicationModelUIStateModel.class),
					changeProperty);
			m_panel.addPropertyChangeListener( changeProperty, new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					fireDirty();
				}
			});

			// A null selection in the panel never marks the editor dirty.
			String guiTransID = m_panel.getResourceSelectionPanel().getResourceID();
			if( guiTransID != null &&
				!guiTransID.equals( def.getProperties().getTransportID() )) {
				fireDirty();	// the panel's transport differs from the stored one, so the editor is dirty.
			}
		}
		return m_panel;
	}

	/**
	 * Stores the panel's values in the action definition.
	 */
	@Override
	public void doSave() {
		UnsubscribeActionDefinition def = getResource();
		// Requires getComponent to have created the panel first.
		def.setProperties(m_panel.getValue());
	}

	@Override
	public int getDefaultHeight() {
		// The default height is a quarter of the screen height, e.g. 1080 pixels gives 270.
		return (int)(Toolkit.getDefaultToolkit().getScreenSize().height * 0.25);
	}
}
