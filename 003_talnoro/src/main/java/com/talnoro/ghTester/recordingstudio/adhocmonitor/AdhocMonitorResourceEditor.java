/*
 * Viewer for an AdhocMonitorResource that builds one AdhocMonitorResourcePanel on the first
 * getComponent call and reuses it afterwards. Dirty-property events raised through the panel's
 * change support are forwarded to this viewer's fireDirty. doSave and isContentValid delegate to
 * the panel, so getComponent must have run before either is called.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.ghTester.component.model.InputResourceSelectionModel;
import com.talnoro.ghTester.component.model.MessagingOperationEditorPropertyChangeSupport;
import com.talnoro.ghTester.component.model.MessagingOperationEditorPropertyChangeSupportImpl;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class AdhocMonitorResourceEditor extends AbstractResourceViewer<AdhocMonitorResource> {
	
	private AdhocMonitorResourcePanel m_panel;

	public AdhocMonitorResourceEditor(AdhocMonitorResource resource) {
		super(resource);
	}
	
	@Override
	protected JComponent getComponent(Component parent) {
        // The panel is created only once; later calls return the same instance and ignore the
        // parent argument.
        if(m_panel == null) {
    		ResourceSelectionModel model = new InputResourceSelectionModel(getInput());

    		MessagingOperationEditorPropertyChangeSupport changeSupport = new MessagingOperationEditorPropertyChangeSupportImpl(this);

    		// Bridges the panel's dirty notifications to the viewer, which is what marks the
    		// editor as having unsaved changes.
    		changeSupport.addDirtyPropertyChangeListener(new PropertyChangeListener() {				
    			@Override
    			public void propertyChange(PropertyChangeEvent evt) {
    				AdhocMonitorResourceEditor.this.fireDirty();			
    			}
    		});
    		
    		m_panel = new AdhocMonitorResourcePanel(model, changeSupport, this);

    		// give the panel focus once it has been shown
    		SwingUtilities.invokeLater(new Runnable() {
    			
    			@Override
    			public void run() {
    				m_panel.requestFocusInWindow();
    			}
    		});
        }
        
        return m_panel;
	}

	@Override
	public void doSave() {
		m_panel.applyChanges();
	}

	@Override
	public boolean isContentValid(List<String> errors) {
		return m_panel.isContentValid(errors);
	}
	
}
