/*
 * Base panel that previews the output of a SchemaSourceEditor. Subclasses must implement refresh
 * and may override the state hooks.
 */
package com.talnoro.ghTester.gui.schema;

import com.talnoro.config.Config;

import javax.swing.JPanel;

public abstract class SchemaPreviewPanel extends JPanel
{
    public SchemaSourceEditor m_editor = null;

    public SchemaPreviewPanel(SchemaSourceEditor editor)
    {
        super();

        m_editor = editor;
    }

    public SchemaSourceEditor getEditor()
    {
        return m_editor;
    }

    public abstract void refresh();

    /**
     * The save and restore hooks do nothing by default.
     */
    public void saveState( Config config )
    {
    }

    public void restoreState( Config config )
    {
    }
}
