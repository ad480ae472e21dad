/*
 * Subscriber settings panel whose header area is rebuilt from scratch as a padded BorderLayout.
 * Its centre holds the component the header GUI pane creates for an empty DefaultMessage.
 */
package com.talnoro.ghTester.messageediting;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SettingsPanelFactory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SubscriberSettingsPanel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class ConsumerHeaderPanel extends SubscriberSettingsPanel {

    public ConsumerHeaderPanel(Project project, TagDataStore dataStore, SettingsPanelFactory settingsPanelFactory, ObservableMap configSink) {
        super(project, dataStore, settingsPanelFactory, configSink);
    }

    @Override
    protected void buildHeaderPanel() {
        // Removing all children first lets repeated rebuilds replace the old content instead of
        // stacking it.
        removeAll();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        A3GUIPane paneFactory = getHeaderGUIPane();
        // With no header pane the panel is left empty, but it still gets the layout, border and
        // validate.
        if (paneFactory != null) {
            add(paneFactory.getComponent(new DefaultMessage()), BorderLayout.CENTER);
        }

        // validate lays out the newly added component after the container's children changed.
        validate();
    }
    
}
