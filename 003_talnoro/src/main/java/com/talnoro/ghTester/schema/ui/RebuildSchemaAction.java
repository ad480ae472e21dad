/*
 * Forces a rebuild of the schema sources selected in the library component, then reloads the
 * schema view and restores the primary selection. With no selection it does nothing. With unsaved
 * configuration changes it only saves them and returns without rebuilding.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.refresh.SchemaRefreshJob;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

class RebuildSchemaAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final SchemaProvider m_provider;
    private final SchemaLibraryComponent m_schemaSelectionComponent;

    RebuildSchemaAction(SchemaProvider provider, SchemaLibraryComponent schemaSelectionPanel) {
        super(GHMessages.RebuildSchemaAction_rebuild, GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/schema/rebuildschema.png")); //$NON-NLS-1$ $NON-NLS-2$
        m_provider = provider;
        m_schemaSelectionComponent = schemaSelectionPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Captured before the rebuild so it can be applied again after refreshSchema.
        final String primary = m_schemaSelectionComponent.getSelectedSchemaSourceID();
        final Collection<String> selectedSchemaSource = m_schemaSelectionComponent.getSelectedSchemaSourceIDs();

        if (selectedSchemaSource.isEmpty()) {
            return;
        }

        if (m_schemaSelectionComponent.isConfigurationChanged()) {
            try {
                m_schemaSelectionComponent.saveChanges();
            } catch (RuntimeException e1) {
                //ignore
            }
            return;
        }

        try {
            final SchemaRefreshJob.Builder b = new SchemaRefreshJob.Builder(m_provider);
            b.sourceIds(selectedSchemaSource);
            b.force(true);
            b.parent(m_schemaSelectionComponent.getComponent());
            b.execute();
            // Reached only if execute does not throw; any exception in this block skips the
            // refresh and the reselection without notice.
            m_schemaSelectionComponent.refreshSchema(m_schemaSelectionComponent.getSelectedFormatterID());
            m_schemaSelectionComponent.setSelectedSchemaSourceID(primary);
        } catch (Exception e1) {
            //ignore
        }

    }
}
