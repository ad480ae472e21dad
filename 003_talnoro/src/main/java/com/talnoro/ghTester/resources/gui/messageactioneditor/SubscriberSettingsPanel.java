package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Settings panel for subscribing message actions. The state of its header
 * pane can be saved to and restored from a {@link Config}.
 */

public class SubscriberSettingsPanel extends SettingsPanel {

	/*
	 * ======================================================================
	 * Public Methods
	 * ======================================================================
	 */

	/**
	 * Create a new settings panel
	 *
	 * @param project
	 *            The owning project
	 * @param tagDataStore
	 *            The tags to associate with
	 * @param factory
	 *            The {@link SettingsPanelFactory} to use for creating each part
	 *            of the {@link SettingsPanel#getHeaderGUIPane()}
	 */
    public SubscriberSettingsPanel(final Project project, final TagDataStore tagDataStore, final SettingsPanelFactory factory, final ObservableMap info){
        super(project, tagDataStore, factory, info);

        // Built here with no transport ID set yet. setTransportID rebuilds both the pane and the
        // layout later.
        buildGUIPane();
        buildHeaderPanel();
    }


	public void restoreState(Config config) {
		getHeaderGUIPane().restoreState(config);
	}

	public void saveState(Config config) {
		getHeaderGUIPane().saveState(config);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Swing's setEnabled does not cascade to child components, so the header pane is set
		// explicitly.
		getHeaderGUIPane().setEnabled(enabled);
	}

	@Override
	public final Memento createMemento() {
		return new Memento() {

			private final Config c;

			{
				// The state is captured when the memento is created, not when setState runs. Later
				// edits to this panel do not change it.
				c = new SimpleXMLConfig();
				getHeaderGUIPane().saveState(c);
			}

			@Override
			public void setState(SettingsPanel settingsPanel) {
				// Restores into the panel passed in, which may differ from the one that created
				// the memento.
				settingsPanel.getHeaderGUIPane().restoreState(c);
			}
		};
	}
}
