package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.ActionEditorSelection;

import javax.swing.tree.TreePath;

public class TestEditorSelection implements ActionEditorSelection {
    private final TreePath m_newSelectionPath;
    private final ActionEditor<?> m_actionEditor;
    private final String m_partResourceId;

    private TestEditorSelection( TreePath currentPath, ActionEditor<?> resourceViewer, String resourceId) {
    	m_actionEditor = resourceViewer;
    	m_newSelectionPath = currentPath;
        m_partResourceId = resourceId;
    }

    /**
     * The only way to create a selection. Any argument may be null.
     */
    public static TestEditorSelection createSelectionBasedPath( TreePath currentPath, ActionEditor<?> resourceViewer, String resourceId) {
        return new TestEditorSelection( currentPath, resourceViewer, resourceId );
    }

    /**
     * returns the test tree path for the test editor
     * if the selected node is contained in a sub resource returns the path to that subresource not to the level of the selected node
     * @return the path to the current selection
     */
    public TreePath getPathToCurrentSelection() {
    	return m_newSelectionPath;
    }

    @Override
	public ActionEditor<?> getActionEditor()
    {
        return m_actionEditor;
    }

    @Override
	public boolean isEmpty() {
    	// Empty depends only on the path. The editor and part resource ID may still be set when
    	// this returns true.
    	if( m_newSelectionPath == null ) return true;
    	return false;
    }

    @Override
    public String getPartResourceId() {
        return m_partResourceId;
    }

}
