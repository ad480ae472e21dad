/*
 * Swing panel that edits an ad-hoc monitor, with a name field, a one-way bindings panel and a
 * recording studio panel stacked in one column. Construction loads the name and bindings from the
 * resource, then attaches a listener so that each later edit of the name fires a dirty change and
 * refreshes the field's error border. applyChanges writes everything back: bindings are saved into
 * new EditableMEPProperties marked IN_OUT, the name and properties are set on the resource, and
 * the recording panel applies its own changes. A name is valid only if it is not blank and
 * FileUtilities.produceValidFilename leaves it unchanged.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.ghTester.component.model.BindingsPanel;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationEditorPropertyChangeSupport;
import com.talnoro.ghTester.component.model.OneWayBindingsPanel;
import com.talnoro.ghTester.component.model.RecordingStudioPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.StringUtils;

public class AdhocMonitorResourcePanel extends JPanel implements GuideAccessibleContainer {
	
	private final BindingsPanel m_bindingPanel;
	private final RecordingStudioPanel m_recordingPanel;
	private final AdhocMonitorResource m_resource;
	private final JTextField m_nameField = new JTextField();
	
	
	public AdhocMonitorResourcePanel(ResourceSelectionModel model, MessagingOperationEditorPropertyChangeSupport changeSupport, AdhocMonitorResourceEditor viewer) {
		m_resource = viewer.getResource();
		
		// The bindings panel is given the resource's ID and the selection model supplied by the
		// editor.
		m_bindingPanel = new OneWayBindingsPanel(m_resource.getProject(), true, changeSupport, m_resource.getID(), model);
		GuideAccessibles.setGuideAccessibleContainerName(m_bindingPanel.getJComponent(), "bindings");
		
		m_recordingPanel = new RecordingStudioPanel(viewer);
		GuideAccessibles.setGuideAccessibleContainerName(m_recordingPanel, "eventview");

		// layout
		setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
		// Rows 1 and 3 are 5-pixel gaps, so the components sit in rows 0, 2 and 4.
		add(X_createNamePanel(), "0,0");
		add(m_bindingPanel.getJComponent(), "0,2");
		add(m_recordingPanel, "0,4");
		
		m_nameField.setText(m_resource.getName());
		// Sets the border for the loaded name right away, so an invalid stored name is flagged
		// before any edit.
		errorStatus();
		// Selecting the loaded name lets the first keystroke replace it.
		m_nameField.selectAll();
		
		// restore the bindings from the resource's stored properties
		m_bindingPanel.restoreState(null, m_resource.getProperties());
		
		// Listeners are attached after the stored name is put into the field, so loading does not
		// mark the editor dirty.
		X_setListeners(changeSupport);
	}
	
	@Override
	public boolean requestFocusInWindow(){
		// Focus goes to the name field; the editor calls this after showing the panel.
		return m_nameField.requestFocusInWindow();
	}
	
	public void applyChanges() {
		// Properties are rebuilt from scratch on every apply; the bindings panel fills them and
		// the MEP type is then fixed to IN_OUT.
		EditableMEPProperties props = new EditableMEPProperties(m_resource);
		m_bindingPanel.saveState(null, props);
		props.setMEPType(MEPType.IN_OUT);
		m_resource.setName(m_nameField.getText());
		m_resource.setProperties(props);
		// The recording panel applies its changes last, after the resource already holds the new
		// name and properties.
		m_recordingPanel.applyChanges();
	}
	
	private Component X_createNamePanel() {
		JPanel ret = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		
		ret.add(new JLabel(GHMessages.AdhocMonitorResourcePanel_name), "0,0");
		ret.add(m_nameField, "2,0");
		
		return ret;
	}
	
    private void X_setListeners(final MessagingOperationEditorPropertyChangeSupport changeSupport) {
        m_nameField.getDocument().addDocumentListener(new DocumentAdapter.Builder() {

			@Override
			protected void onUpdate(DocumentEvent e) {
				changeSupport.fireDirtyPropertyChange();
				errorStatus();
			}
        }.all().build());
    }
    
    protected void errorStatus() {
    	// Uses a throwaway list because only the true or false result matters for the border.
    	if(isContentValid(new ArrayList<String>())){
    		GeneralGUIUtils.setNonErrorBorder(m_nameField);
    	}else{
    		GeneralGUIUtils.setErrorBorder(m_nameField);
    	}
    }
    
    public boolean isContentValid(List<String> errors){
    	String name = m_nameField.getText();
		// A blank name such as "   " fails at once; any other name fails if the filename helper
		// would change it.
		if(StringUtils.isBlank(name) || 
				!name.equals(FileUtilities.produceValidFilename(name))){
			// Adds exactly one message per failed check, so the caller's list must be mutable.
			errors.add(GHMessages.AdhocMonitorResourcePanel_nameIsNotValid);
			return false;
		}
		return true;
    }

	
	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		// These keys are the names under which interactive guides find the three child components.
		context.register("bindings", new GuideAccessible(m_bindingPanel.getJComponent()));
		context.register("recording", new GuideAccessible(m_recordingPanel));
		context.register("name", new GuideAccessible(m_nameField));
	}
}
