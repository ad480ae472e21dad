package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

/**
 * Factory to allow the creation of multiple parts within an
 * {@link SettingsPanel}.
 */
public interface SettingsPanelFactory {

	/**
	 * Create the transport pane for the specified factory
	 *
	 * @param factory
	 * 				The factory
	 * @param transport
	 * 				The transport to create the pane for
	 * @param tags
	 * 				Tag support for the created pane
	 * @return The created {@link A3GUIPane}
	 */
	A3GUIPane createPane(A3GUIFactory factory, Transport transport, TagSupport tags);

	/**
	 * Get the title of the header pane
	 * @return The title of the header pane
	 */
	String getHeaderPaneTitle();
}
