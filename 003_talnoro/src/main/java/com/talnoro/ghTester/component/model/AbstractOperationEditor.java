package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Resource viewer for operation definitions.
 * Shows the tabs supplied by an {@link OperationTabProvider} followed by
 * a recording studio tab and a documentation tab.
 */
public abstract class AbstractOperationEditor<T extends AbstractTestableDefinition> extends AbstractResourceViewer<T> {

	/** The tabbed pane. */
	private JTabbedPane m_tabbedPane;
	
	/** The recording studio panel. */
	private RecordingStudioPanel m_recordingStudioPanel;
	
	private PageProvider m_documentationPage;
	
	/**
	 * Provides the pages for editing an operation.
	 */
	public static interface OperationTabProvider {
		/**
		 * Add tabs to the supplied tabbed pane.
		 * @param tabbedPane	Tabs will added to this pane.
		 */
		void addTabs(JTabbedPane tabbedPane);
		
		/**
		 * Apply all changes on tabs.
		 */
		void applyChanges();
		
		/**
		 * Dispose of this provider.
		 */
		void dispose();
	}

	/**
	 * Constructor.
	 *
	 */
	public AbstractOperationEditor(T definiton) {
		super(definiton);
	}
	
	/**
	 * Get the tab provider for this editor.
	 * @return	The tab provider for this editor.
	 */
	public abstract OperationTabProvider getTabProvider();

	@Override
	public JComponent getComponent(Component parent) {
        // The pane is built once, on the first call. Later calls return the same pane, so tabs are
        // never added twice.
        if (m_tabbedPane == null) {
            
            m_tabbedPane = new JTabbedPane();
            
            // add pages to tabbed pane
            getTabProvider().addTabs(m_tabbedPane);
            // Tab order is the provider's tabs, then the recording studio, then documentation.
            // switchToDocumentationTab finds the documentation tab by component rather than by
            // index, so this order can change freely.
            m_recordingStudioPanel = new RecordingStudioPanel(this);
            m_documentationPage = DocumentationPanel.FACTORY.newInstance(this);
            
            m_tabbedPane.addTab(GHMessages.AbstractOperationEditor_recordingStudio, m_recordingStudioPanel);
            m_tabbedPane.addTab(m_documentationPage.getName(), m_documentationPage.getComponent());
        }
        
        return m_tabbedPane;
	}

	@Override
	public void doSave() {
		// The recording studio and documentation panels are only created in getComponent, so
		// getComponent must have run before a save.
		m_recordingStudioPanel.applyChanges();
		
		m_documentationPage.applyChanges();
		getTabProvider().applyChanges();
		
		// All tab edits are applied to the resource before the superclass save runs.
		super.doSave();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The superclass is disposed before the tab provider.
		getTabProvider().dispose();
	}

	public void switchToDocumentationTab() {
		if (m_tabbedPane != null && m_documentationPage != null) {
			Object docComp = m_documentationPage.getComponent();
			if (docComp != null) {
				for (int i = 0; i < m_tabbedPane.getTabCount(); i++) {
					// Tabs are matched by identity. If no tab holds the documentation component,
					// the selection is left unchanged.
					if (docComp == m_tabbedPane.getComponentAt(i)) {
						m_tabbedPane.setSelectedIndex(i);
						break;
					}
				}
			}
		}
	}
	
}
