/*
 * Editor for a user interaction action. It lazily builds a UserInteractionPanel over the
 * definition's properties, tag data store and project base directory, and turns the panel's change
 * notifications into fireDirty. getComponent must run before doSave or dispose, since both use
 * m_panel without a null check.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class UserInteractionActionEditor extends AbstractActionEditor<UserInteractionActionDefinition> implements UserInteractionPanelListener {

    private UserInteractionPanel m_panel;

    public UserInteractionActionEditor(UserInteractionActionDefinition def) {
        super(def);
    }

    @Override
    public JComponent getComponent(Component parent) {
        if (m_panel == null) {
            UserInteractionActionDefinition def = getResource();
            m_panel = new UserInteractionPanel (def.getUserInteractionProperties(), def.getTagDataStore(), new ProjectBaseDirectory(def.getProject()));
            // Width is kept and preferred height is multiplied by 2.2 and truncated, so a height
            // of 201 becomes 442.
            m_panel.setPreferredSize(new Dimension (m_panel.getPreferredSize().width, (int)(m_panel.getPreferredSize().height * 2.2)));
            m_panel.addUserInteractionPanelListener(this);
        }

        return m_panel;
    }

    @Override
    public void doSave() {
        // Runs first so the tag step below reads the store actions after the panel's changes are
        // saved.
        m_panel.saveChanges();

        UserInteractionActionDefinition def = getResource();
        TagDataStore tds = def.getTagDataStore();
        // Tag registration is skipped when the definition has no tag data store.
        if (tds != null) {
            MessageFieldActionFactory.addNewStoreActionTags(def.getUserInteractionProperties().getStoreAction(), tds);
        }
    }

    @Override
    public void dispose() {
        // Unregisters so a disposed editor no longer marks itself dirty on panel changes.
        m_panel.removeUserInteractionPanelListener(this);
        super.dispose();
    }

    @Override
    public void userInteractionPanelChanged() {
        fireDirty();
    }
}
