package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.MessageTypeComboBoxTarget;
import com.talnoro.ghTester.gui.MessageActionHeaderListener;
import com.talnoro.ghTester.gui.TransportAndFormatterProvider;

/**
 * Keeps the target's message type combo box in step with the settings panel's header pane and the
 * currently selected formatter.
 */
public class SettingsPanelConnector implements SettingsPanel.HeaderPaneChangedListener, MessageActionHeaderListener {

	private final MessageTypeComboBoxTarget m_target;
	private final SettingsPanel m_settings;
	private final TransportAndFormatterProvider m_formatterProvider;

	/*
	 * ======================================================================
	 * Public Methods
	 * ======================================================================
	 */

	/**
	 * Create a {@link SettingsPanelConnector} that will link
	 * {@link SettingsPanel#getMessageTypeComboBox(String)} to the specified
	 * {@link MessageTypeComboBoxTarget}
	 *
	 * @param target
	 * 			The target that will use the message type combo box
	 * @param transportAndFormatterProvider
	 * 			Provides the current active formatter ID
	 * @param settingsPanel
	 * 			The settings panel providing the message type to the target
	 */
	private SettingsPanelConnector( final MessageTypeComboBoxTarget target,
									final TransportAndFormatterProvider transportAndFormatterProvider,
									final SettingsPanel settingsPanel ) {

		m_target = target;
		m_settings = settingsPanel;
		m_formatterProvider = transportAndFormatterProvider;

		// The initial sync happens before listening, so the target has a box, or null, straight
		// away.
		X_setComboBox( X_getComboBoxFromSettings() );
		m_settings.addHeaderPaneChangedListener( this );
		m_formatterProvider.addListener( this );
	}

	/**
	 * The new connector registers itself on the panel and the provider. Call disconnect to stop
	 * updates and drop those registrations.
	 */
	public static SettingsPanelConnector create( final MessageTypeComboBoxTarget target,
								   final TransportAndFormatterProvider transportAndFormatterProvider,
								   final SettingsPanel settingsPanel ) {
		return new SettingsPanelConnector(target, transportAndFormatterProvider, settingsPanel);
	}

	/**
	 * Disconnect any components from the source of a
	 * {@link MessageTypeComboBox}
	 */
	public void disconnect() {
		m_settings.removeHeaderPaneChangedListener( this );
		m_formatterProvider.removeListener( this );
	}

	@Override
	public void headerPaneChanged( final SettingsPanel source,
								   final A3GUIPane oldPane,
								   final A3GUIPane newPane ) {
		// No need to check if source equals, already filtered
		X_setComboBox( newPane == null ? null : X_getComboBoxFromSettings() );
	}

	@Override
	public void formatterSelected( String formatterID ) {
		// A different formatter can map to a different combo box, so the box is fetched again.
		X_setComboBox( X_getComboBoxFromSettings() );
	}

	/**
	 * Transport selection has no effect on the combo box here.
	 */
	@Override
	public void transportSelected( String transportID ) {}

	@Override
	public void linkedStateChanged() {}

	/*
	 * ======================================================================
	 * Private Methods
	 * ======================================================================
	 */

	private MessageTypeComboBox X_getComboBoxFromSettings() {
		return m_settings.getMessageTypeComboBox( m_formatterProvider.getFormatter() );
	}

	private void X_setComboBox( final MessageTypeComboBox box ) {
		m_target.setMessageTypeComboBox( box );
	}
}
