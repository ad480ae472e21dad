/*
 * Edits a FileSystemTestDataDefinition through a single panel bound to the definition's own
 * properties object. Saving copies the panel's changes back into it.
 */
package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.tags.TagSupport;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Panel for editing {@link FileSystemTestDataDefinition} 
 * resource objects.
 */
public class FileSystemTestDataEditor extends AbstractResourceViewer<FileSystemTestDataDefinition> {

    private FileSystemTestDataPanel m_panel;
	private final TagSupport m_tagSupport;

    /**
     * Constructor.
     * 
     * @param def The associated <code>FileSystemTestDataDefinition</code> object.
     */
    public FileSystemTestDataEditor(FileSystemTestDataDefinition def, TagSupport ts) {
        super(def);
        m_tagSupport = ts;
    }

    @Override
	public JComponent getComponent(Component parent) {

        // The panel is created on first request and then reused, so later calls ignore the new
        // parent.
        if (m_panel == null) {
            m_panel = new FileSystemTestDataPanel(getResource().getProperties(), this, m_tagSupport, parent);
        }

        return m_panel;
    }

    @Override
	public void doSave() {
        // doSave needs getComponent to have run first, because that is where m_panel is set.
        m_panel.applyChanges();
    }
}
