/*
 * Swing panel that edits a stub's session settings: a mode chosen by three radio buttons,
 * semicolon-separated conversation keys, a connection check box, a states table and an
 * initial-state combo. bind copies the properties into the widgets, then wires syncing both ways:
 * widget listeners write into StubSessionProperties, and a properties listener pushes outside
 * changes back. The blockEvent flag keeps a keys change made in the text field from being echoed
 * back into it. The mode decides which widgets are enabled.
 */
package com.talnoro.ghTester.stub.session.ui;

import com.talnoro.a3.a3GUI.PropertiesPanel;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.StubSessionProperties.Mode;
import com.talnoro.ghTester.stub.session.StubSessionProperties.State;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

public class StubSessionPanel extends JComponent {
    
	private final JComboBox m_initial = new JComboBox();
    private final JTextComponent m_keys;
    private final TagSupport m_tagSupport;
    private final JCheckBox m_connection;
    /**
     * Created by buildStatesPanel during build, so it is null until the constructor has called
     * build.
     */
    private PropertiesPanel m_statesPanel;
    private StubPropertiesTableModel m_statesModel;
    private final JRadioButton m_none = new JRadioButton(Mode.NONE.label());
    private final JRadioButton m_shared = new JRadioButton(Mode.SHARED.label());
    private final JRadioButton m_lookup = new JRadioButton(Mode.LOOKUP.label());
    
    /**
     * True only while the keys field is writing its text into the properties, so the keysChanged
     * callback that this triggers is ignored.
     */
    private boolean blockEvent;
    
	/**
	 * Builds the widgets without binding them; bind must be called to connect a
	 * StubSessionProperties.
	 */
	public StubSessionPanel(TagSupport tagSupport){
        m_tagSupport = tagSupport;
        m_keys = new JTextField();
        m_keys.setToolTipText(GHMessages.StubSessionPanel_semicolonSeperatedList);
        
        // Sort out the button groups
        ButtonGroup bg = new ButtonGroup();
        bg.add(m_none);
        bg.add(m_shared);
        bg.add(m_lookup);
        
        m_connection = new JCheckBox(GHMessages.StubSessionPanel_6);
        m_connection.setToolTipText(StringUtils.wrapToHtml(GHMessages.StubSessionPanel_8, 80));
        
        // Must run before bind, because setMode and setStates use the states panel that build
        // creates.
        build();

	}
    
    public StubSessionPanel(EditableResource resource, final StubSessionProperties properties) {
    	// Tag support reads from the edited resource's tag data store.
    	this(new TagSupport(resource.getTagDataStore()));
    	bind(properties);
    }

    /**
     * Fills the widgets before attaching listeners, so the initial fill is not written back; each
     * call adds another full set of listeners.
     */
    public final void bind(final StubSessionProperties sessionProperties) {
    	setValues(sessionProperties);
    	   
    	// One listener handles add, edit and delete events from the states table.
    	PropertyChangeListener statesListener = new StatesPropertyChangeListener(sessionProperties);
    	m_statesPanel.addPropertyChangeListener("propertyAdded", statesListener);
    	m_statesPanel.addPropertyChangeListener("propertyEdited", statesListener);
    	m_statesPanel.addPropertyChangeListener("propertyDeleted", statesListener);
    	
    	m_initial.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Runs for both the deselect and select events of one change, reading the current
				// selection each time, so the same value may be set twice.
				sessionProperties.setInitialState((String) m_initial.getSelectedItem());
			}
    	});
    	
    	// On each edit the whole text is split on semicolons into a set that replaces the stored
    	// keys.
    	m_keys.getDocument().addDocumentListener(new DocumentAdapter.Builder(){
    		@Override protected void onUpdate(DocumentEvent e) {
    			// Raised before setKeys so keysChanged skips resetting the field text, and cleared
    			// in finally so an exception cannot leave it set.
    			blockEvent = true;
    			try{
    				sessionProperties.setKeys(split(m_keys.getText()));
    			}finally{
    			    blockEvent = false;
    			}
    		}
    	}.all().build());
    	
    	// Bind the 'mode' action listeners
    	bindProperty(sessionProperties, Mode.NONE, m_none);
    	bindProperty(sessionProperties, Mode.SHARED, m_shared);
    	bindProperty(sessionProperties, Mode.LOOKUP, m_lookup);
    	
    	//create a listener for external changes and notify the UI 
    	sessionProperties.addStubSessionPropertiesListener( new StubSessionPropertiesAdapter() {
    	    // Refreshing the states also rebuilds the initial-state combo.
    	    @Override
        	public void statesChanged(Collection<String> states) {
    	        StubSessionPanel.this.setStates(sessionProperties);
    	    }
        	
    	    @Override
    	    public void keysChanged(Collection<String> keys) {
    	        // Skips the echo of an edit that came from this panel's own keys field.
    	        if(blockEvent == false){
    	        	StubSessionPanel.this.setKeys( sessionProperties.getKeys() );
    	        }
    	    }
        	
    	    @Override
        	public void initialStateChanged() {
                StubSessionPanel.this.setInitialState(sessionProperties);
        	}
        	
    	    @Override
        	public void modeChanged(Mode oldValue, Mode newValue){
		        // setSelected on a radio button fires no action listener, so this does not write
		        // the mode back to the properties.
		        StubSessionPanel.this.setMode( newValue );
    	    }
		});
    }    

    /**
     * Only a user action event writes the mode, so programmatic selection in setMode does not loop
     * back.
     */
    private void bindProperty(final StubSessionProperties sessionProperties, final Mode mode, JRadioButton radio) {
    	radio.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent e) {
			    sessionProperties.setMode(mode);
		    }
	    });
    }


    /**
     * setStates also rebuilds the initial-state combo, so no separate call is needed here.
     */
    private void setValues(StubSessionProperties sessionProperties) {
        setMode(sessionProperties.getMode());
		setStates(sessionProperties);
		setKeys(sessionProperties.getKeys());
    }

    /**
     * Keys are editable only in LOOKUP; SHARED disables the connection check box; NONE disables
     * keys, states and initial state. A null mode makes the switch throw NullPointerException.
     */
    private void setMode(Mode mode) {
        switch (mode) {
            case NONE:
                m_none.setSelected(true);
                m_keys.setEnabled(false);
                m_connection.setEnabled(true);
                m_statesPanel.setEnabled(false);
                m_initial.setEnabled(false);
                break;
            case LOOKUP:
                m_lookup.setSelected(true);
                m_keys.setEnabled(true);
                m_connection.setEnabled(true);
                m_statesPanel.setEnabled(true);
                m_initial.setEnabled(true);
                break;
            case SHARED:
                m_shared.setSelected(true);
                m_keys.setEnabled(false);
                m_connection.setEnabled(false);
                m_statesPanel.setEnabled(true);
                m_initial.setEnabled(true);
                break;
        }
    }

    private void build() {
		// Even-indexed columns and rows hold components and odd ones are 5-pixel gaps; row 10
		// takes spare height and column 4 spare width, so a constraint such as "2,0,4,0" spans
		// from the middle column across the wide one.
		setLayout(new TableLayout(new double[][] { 
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}, 
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}
		}));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(m_none, "0,0");
		add(new JLabel(Mode.NONE.description()), "2,0,4,0");
		
		add(m_shared, "0,2");
		add(new JLabel(Mode.SHARED.description()), "2,2,4,2");
		
		add(m_lookup, "0,4");
		add(new JLabel(Mode.LOOKUP.description()), "2,4,4,4");
		
		JLabel keysLabel = new JLabel( GHMessages.StubSessionPanel_conversationKeys ); 
		keysLabel.setLabelFor(m_keys);
		add(keysLabel, "2,6");
		add(m_keys, "4,6");
		
		add(m_connection, "0,8,4,8");
		
		// Wrapped so the label sits at the top of the tall states row instead of alongside the
		// middle of the table.
		add(toTop(new JLabel( GHMessages.StubSessionPanel_states)), "0,10");
		add(buildStatesPanel(), "2,10,4,10");
		
		JLabel initialStateLabel = new JLabel( GHMessages.StubSessionPanel_initialState );
		initialStateLabel.setLabelFor(m_initial);
		add(initialStateLabel, "0,12");
		add(m_initial, "2,12,4,12");
	}
    
    private JComponent toTop(JComponent cmp) {
    	JComponent c = new JPanel(new BorderLayout());
    	c.add(cmp, BorderLayout.NORTH);
    	return c;
	}

	/**
	 * Lets the parent viewer track edits made through each control; the states panel reports
	 * through its "propertiesPanelChanged" event.
	 */
	public void registerResourceChanger( AbstractResourceViewer< ? > parent )
    {
        parent.registerResourceChanger( m_none );
        parent.registerResourceChanger( m_shared );
        parent.registerResourceChanger( m_lookup );
        parent.registerResourceChanger( m_connection );
        parent.registerResourceChanger( m_initial );
        parent.registerResourceChanger( m_keys );
        parent.registerResourceChanger( "propertiesPanelChanged", m_statesPanel );
    }

	private JPanel buildStatesPanel() {
		// Starts empty; setStates fills it once properties are known.
		m_statesModel = new StubPropertiesTableModel(new MessageProperty[0]);
		m_statesPanel = new PropertiesPanel(m_statesModel, true, m_tagSupport, new StubMessagePropertyEditorFactory());
		return m_statesPanel;
	}
    
    private void setStates(StubSessionProperties stubSessionProperties) {
    	// Each state becomes a MessageProperty named after the state, with its description as the
    	// value.
    	String[] states = stubSessionProperties.getStates().toArray(new String[0]);
    	MessageProperty[] properties = new MessageProperty[states.length];
    	for (int i = 0; i<states.length; i++){
    		properties[i] = new MessageProperty(states[i], 0, stubSessionProperties.getStateDescription(states[i]));
    	}
    	m_statesPanel.setProperties(properties);
    	// Rebuilt after the states change so the combo offers only current states.
    	setInitialState(stubSessionProperties);
	}

	private void setInitialState(StubSessionProperties sessionProperties) {
        m_initial.setModel(createInitialModel(sessionProperties.getStates(), sessionProperties.getInitialState()));
	}

	private void setKeys(Collection<String> keys) {
		// Keys are joined in iterator order, e.g. {a, b} becomes "a;b".
		String text = org.apache.commons.lang.StringUtils.join(keys.iterator(),";");
		// Skipping an identical text avoids firing the document listener, which would write the
		// same keys back.
		if (!text.equals(m_keys.getText())){
			//only set if changes
			m_keys.setText(text);
		}
	}

	private void updateStatesAndDescriptions(StubSessionProperties stubSessionProperties,
			PropertyChangeEvent evt) {
		// An add rewrites all states and descriptions from the table model, while edit and delete
		// change a single state by name.
		if ("propertyAdded".equals(evt.getPropertyName())) {
    		Collection<State> tuples = m_statesModel.getStatesWithDescriptions();
			stubSessionProperties.setStatesWithDescriptions(tuples);
    		
    	}
    	else if ("propertyEdited".equals(evt.getPropertyName())) {
    		// The old name locates the state; the new name and value replace its name and
    		// description.
    		MessageProperty newProp = (MessageProperty) evt.getNewValue();
    		MessageProperty oldProp = (MessageProperty) evt.getOldValue();
    		stubSessionProperties.updateState(oldProp.getName(), newProp.getName(), newProp.getValue());
    		
    	}
    	else if ("propertyDeleted".equals(evt.getPropertyName())) {
    		stubSessionProperties.deleteState(( (MessageProperty) evt.getOldValue() ).getName());
    		
    	}
	}

    private static ComboBoxModel createInitialModel(Collection<String> options, Object selection) {
        // The Vector copies the options, so the model does not share the caller's collection.
        Vector<String> vector = new Vector<String>(options);
        
        // A DefaultComboBoxModel built from a non-empty list preselects its first item;
        // setSelectedItem then replaces that with the stored initial state, which may be null.
        DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
        model.setSelectedItem(selection);
        
        return model;
    }

    private static Set<String> split(String text){
    	// Returned as a set, so duplicates collapse, e.g. "a;b;a" yields a and b.
    	return GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(text));
    }

    /**
     * Reads the check box directly; bind never syncs this flag with the session properties, so
     * callers load and save it through this method and its setter.
     */
    public boolean isWorkerBoundToConnection(){
        return m_connection.isSelected();
    }
    
    public void setWorkerBoundToConnection(boolean workerBoundToConnection){
        m_connection.setSelected(workerBoundToConnection);
    }

    /**
     * Forwards table edits from the states panel to the bound properties; bind registers it for
     * three event names.
     */
    public class StatesPropertyChangeListener implements PropertyChangeListener{
	
    	private final StubSessionProperties m_sessionProperties;
    	
    	public StatesPropertyChangeListener(StubSessionProperties sessionProperties){
    		m_sessionProperties = sessionProperties;
    	}
    	
    	@Override
    	public void propertyChange(PropertyChangeEvent evt) {
    		updateStatesAndDescriptions(m_sessionProperties, evt );
    	}
    }

}
