/*
 * Builds a Swing form for editing a mapper action: an input tag combo box, an output tag combo
 * box, a check box that enables a base URI text field, and an embedded stylesheet selection and
 * preview panel. The constructor lays out the widgets, then wires their listeners, then loads a
 * MapperActionProperties through setValue; getValue reads the widgets back into a new properties
 * object. Each widget change, and each change the preview panel reports, is forwarded through
 * firePanelChanged to the registered MapperActionPanelListener instances. The X_get accessors
 * create each widget on first call, so layout, listener wiring and value access all share the same
 * instances.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.gui.SelectXMLandPreviewPanel;
import com.talnoro.schema.gui.SelectXMLandPreviewPanelListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagComboBoxPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public class MapperActionPanel extends JPanel implements SelectXMLandPreviewPanelListener{
	/**
	 * One tooltip string is shared by the base URI check box and the base URI text field.
	 */
	private static final String RESOLVER_TOOLTIP = GHMessages.MapperActionPanel_enableToSpecify;
	/**	The number of lines to preview.	 */
	private static int PREVIEW_LINES = -1;
	private TagComboBoxPanel m_inputComboBox;
	private TagComboBoxPanel m_outputComboBox;
	private JCheckBox m_useBaseUriCheckBox;
	private ScrollingTagAwareTextField m_BaseUriTextField;
	
	/**
	 * Shared by both tag combo boxes, the base URI text field and the preview panel, and queried
	 * by the input combo listener before it copies a tag into the output box.
	 */
	private final TagDataStore m_store;
	
	/**
	 * Kept free of duplicates by addListener, so each listener is notified once per fired event.
	 */
	private final List<MapperActionPanelListener> m_listeners = new ArrayList<MapperActionPanelListener>();
	private SelectXMLandPreviewPanel m_previewPanel;
	/**
	 * Read only when the preview panel is first created, so it must be assigned before X_buildGUI
	 * runs.
	 */
	private final String m_identityLabel;
	private final Component m_identityEditingComponent;
	
	/**
	 * The Constructor.
	 * 
	 * @param store The tag definitions.
	 */
	public MapperActionPanel(final TagDataStore store, final String identityLabel, final Component identityEditingComponent, final MapperActionProperties properties) {
		m_store = store;
		m_identityLabel = identityLabel;
		m_identityEditingComponent = identityEditingComponent;
		
		// The widgets must exist before listeners are attached to them, and listeners are attached
		// before setValue so that the check box listener sets the text field's enabled state as
		// the stored value is loaded.
		X_buildGUI();
		X_setListener();
		
		// No outside listener can be registered yet, so the change events raised while loading the
		// initial value reach nobody.
		setValue(properties);
	}
	
	/**
	 * Sets the value on the panel.
	 * @param properties
	 */
	public void setValue(final MapperActionProperties properties) {
		
		// Input is set before output: if the input listener copies the new input tag into an empty
		// output box, the next line still overwrites the output with the stored output tag.
		X_getInputComboBox().setSelectedTag(properties.getInputTagName());
		X_getOutputComboBox().setSelectedTag(properties.getOutputTagName());
		X_getPreviewPanel().setValue(
				properties.getStylesheetLocation(),
				PREVIEW_LINES,
				properties.getStylesheetLocationType());
		// Setting the check box fires its item listener when the state actually changes, which
		// enables or disables the text field before its text is filled in.
		X_getUseBaseUriCheckBox().setSelected(properties.useBaseUri());
		X_getBaseUriTextField().setText(properties.getBaseUri());
	}
	
	/**
	 * Gets the properties object corresponding to this panel.
	 * @return
	 */
	public MapperActionProperties getValue() {
		// Builds a fresh object on every call; the properties object passed to setValue or the
		// constructor is never updated by edits in the panel.
		return new MapperActionProperties(
				X_getInputComboBox().getSelectedTag(),
				X_getOutputComboBox().getSelectedTag(),
				X_getPreviewPanel().getXMLDocumentLocation(),
				X_getPreviewPanel().getLocationType(),
				X_getUseBaseUriCheckBox().isSelected(),
				X_getBaseUriTextField().getText());
	}
	
	public void dispose(){
		// Detaches from the preview panel and releases both combo boxes; listeners registered on
		// this panel stay in m_listeners.
		X_getPreviewPanel().removeListener(this);
		X_getInputComboBox().dispose();
		X_getOutputComboBox().dispose();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.schema.gui.SelectXMLandPreviewPanelListener#selectXMLandPreviewPanelChanged()
	 */
	@Override
	public void selectXMLandPreviewPanelChanged() {
		// Forwards stylesheet or preview changes from the embedded panel to this panel's own
		// listeners.
		firePanelChanged();
		
	}
	
	/**
	 * Add a listener to be notified when this panel changes.
	 * @param listener
	 */
	public void addListener(final MapperActionPanelListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}
	
	/**
	 * Removes the registered listener.
	 * @param listener
	 */
	public void removeListener(final MapperActionPanelListener listener) {
		if (m_listeners.contains(listener)) {
			m_listeners.remove(listener);
		}
	}
	
	/**
	 * Fire the panel changed callback to the registered listeners.
	 */
	public void firePanelChanged() {
		// Listeners are called in registration order; the list is iterated directly, so a listener
		// must not add or remove listeners on this panel from inside its callback.
		for (MapperActionPanelListener l : m_listeners) {
			l.mapperActionPanelChanged();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// GUI Builder
	/////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initialises the comboBox of tags.
	 * @return
	 */
	private TagComboBoxPanel X_getInputComboBox() {
		if (m_inputComboBox == null) {
			m_inputComboBox = new TagComboBoxPanel(m_store);
		}
		return m_inputComboBox;
	}
	
	/**
	 * Initialises the comboBox of tags.
	 * @return
	 */
	private TagComboBoxPanel X_getOutputComboBox() {
		if (m_outputComboBox == null) {
			m_outputComboBox = new TagComboBoxPanel(m_store);
		}
		return m_outputComboBox;
	}
	
	/**
	 * Initialises the text field for the base uri.
	 * @return
	 */
	private ScrollingTagAwareTextField X_getBaseUriTextField() {
		if (m_BaseUriTextField == null) {
			m_BaseUriTextField = new ScrollingTagAwareTextField(m_store);
			// The enabled state starts out matching the check box, creating the check box first if
			// it does not yet exist.
			m_BaseUriTextField.setEnabled(X_getUseBaseUriCheckBox().isSelected());
			m_BaseUriTextField.setToolTipText(RESOLVER_TOOLTIP);
		}
		return m_BaseUriTextField;
	}
	
	/**
	 * Initialises the use base uri check box.
	 * @return
	 */
	private JCheckBox X_getUseBaseUriCheckBox() {
		if (m_useBaseUriCheckBox == null) {
			m_useBaseUriCheckBox = new JCheckBox(GHMessages.MapperActionPanel_setBaseURI);
			m_useBaseUriCheckBox.setToolTipText(RESOLVER_TOOLTIP);
		}
		return m_useBaseUriCheckBox;
	}
	
	/**
	 * Gets the SelectXMLandPreview panel.
	 * @return
	 */
	private SelectXMLandPreviewPanel X_getPreviewPanel() {
		if (m_previewPanel == null) {
			m_previewPanel = new SelectXMLandPreviewPanel(m_store, m_identityLabel, m_identityEditingComponent);
			m_previewPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MapperActionPanel_stylesheet));
		}
		return m_previewPanel;
	}
	
	/**
	 * Builds the GUI.
	 */
	private void X_buildGUI() {
		// One column; the rows hold the tag panel, a 5 pixel gap, the base URI panel, another gap,
		// and the preview panel, which takes all remaining height.
		double size[][] = {{TableLayout.FILL},
						   {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}};
		setLayout(new TableLayout(size));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Columns are input label, gap, input combo, a 25 pixel gap, output label, gap, output
		// combo; both combos stretch to share the spare width.
		double[][] tagSize = {{TableLayout.PREFERRED, 5, TableLayout.FILL, 25,
								TableLayout.PREFERRED, 5, TableLayout.FILL},
							  {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel tagPanel = new JPanel(new TableLayout(tagSize));
		tagPanel.add(new JLabel(GHMessages.MapperActionPanel_input), "0,0");
		tagPanel.add(X_getInputComboBox(), "2,0");
		tagPanel.add(new JLabel(GHMessages.MapperActionPanel_output), "4,0");
		tagPanel.add(X_getOutputComboBox(), "6, 0");
		
		double[][] resolveSize = {{ TableLayout.PREFERRED, 5, TableLayout.FILL }, {TableLayout.FILL}};
		// The check box keeps its preferred width and the text field fills the rest of the row.
		JPanel baseUriPanel = new JPanel(new TableLayout(resolveSize));
		baseUriPanel.add(X_getUseBaseUriCheckBox(), "0,0");
		baseUriPanel.add(X_getBaseUriTextField(), "2,0");
		
		add(tagPanel, "0,0");
		add(baseUriPanel, "0,2");
		add(X_getPreviewPanel(), "0,4");
	}
	
	/**
	 * Set the listener of everything.
	 */
	private void X_setListener() {
		// Registers this panel with the preview panel; dispose undoes this.
		X_getPreviewPanel().addListener(this);
		X_getInputComboBox().getComboBox().addItemListener(new ItemListener() {
			
			// Records whether the most recent deselection in the input box was of a blank item, so
			// the following selection can tell it is the first real choice.
			private boolean deselectedBlank = false;

			@Override
			public void itemStateChanged(ItemEvent e) {
				String tagName = e.getItem().toString();
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					if (StringUtils.isBlank(tagName)) {
						deselectedBlank = true;
					} else {
						deselectedBlank = false;
					}
				} else if (e.getStateChange() == ItemEvent.SELECTED) {
					// Example: input goes from blank to "orderId", so Swing fires DESELECTED for
					// the blank item, then SELECTED for "orderId"; if the output box is still ""
					// and the store contains "orderId", the output is set to "orderId" too.
					// Changing input from "a" to "b" copies nothing, because the deselected item
					// was not blank.
					if (deselectedBlank && X_getOutputComboBox().getSelectedTag().equals("") && m_store.contains(tagName)) {
						X_getOutputComboBox().setSelectedTag(tagName);
					}
				}
				// Runs for both DESELECTED and SELECTED events, so one change of selection
				// notifies listeners twice.
				firePanelChanged();
			}
			
		});
		X_getOutputComboBox().getComboBox().addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				firePanelChanged();
			}
			
		});
		// All three document callbacks fire the change, so typing, deleting and attribute changes
		// each notify listeners.
		X_getBaseUriTextField().getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				firePanelChanged();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				firePanelChanged();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				firePanelChanged();
			}
		});
		X_getUseBaseUriCheckBox().addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Keeps the text field enabled only while the check box is ticked, then notifies
				// listeners.
				X_getBaseUriTextField().setEnabled(X_getUseBaseUriCheckBox().isSelected());
				firePanelChanged();
			}
		});
	}
}
