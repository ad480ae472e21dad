/*
 * Lets the user pick one of the receive requests offered by a ReceiveRequestProvider and a
 * formatter to go with it, laid out as one row of two labelled combo boxes. buildComboBoxModel
 * asks the provider for the preceding receive request IDs and caches a display description for
 * each in m_descriptionMap. DescriptionComboBoxRenderer shows that description in place of the raw
 * ID, with the request name as tooltip. When a request is chosen, resourceSelected looks up its
 * properties and passes the transport and formatter on to the formatter combo box, to listeners
 * and to the editor's validity flag.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Panel for selection of receive request and corresponding formatter.
 */
public class ReceiveRequestAndFormatterPanel extends ProjectResourceFormatterPanel
{
	/**
	 * Source of every request ID, name, description and property set this panel shows.
	 */
	private final ReceiveRequestProvider m_requestProvider;
	/**
	 * Receive request ID to display text, rebuilt on each buildComboBoxModel call and read by the
	 * renderer.
	 */
	private final Map<String, String> m_descriptionMap = new HashMap<String, String>();
	
	public ReceiveRequestAndFormatterPanel(Project project, ReceiveRequestProvider requestProvider)
	{
		super(project);		
		m_requestProvider = requestProvider;	
		// The provider is assigned before buildPanel, so any override that runs while the panel is
		// built can already reach it.
		buildPanel();
		
		// set the defaults
		if (getJcbProjectResources().getModel().getSize() > 0)
		{
			// A DefaultComboBoxModel built from a non-empty array selects its first item, so this
			// applies that first request as the initial choice.
			setResource((String)getJcbProjectResources().getSelectedItem());
		}
			
		if (getJcbFormatter().getModel().getSize() > 0)
		{
			// Guarded because setSelectedIndex(0) on an empty model throws
			// IllegalArgumentException.
			getJcbFormatter().setSelectedIndex(0);	
		}		
		
		// Registered after the defaults are set.
		getJcbProjectResources().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				String receiveRequestID = (String) getJcbProjectResources().getSelectedItem();
				if(receiveRequestID != null)
				{
					// The list shows the description, so the tooltip carries the request name
					// instead.
					getJcbProjectResources().setToolTipText(getRequestProvider().getReceiveRequestName(receiveRequestID));
				}
			}
		});
	}
	
	/**
	 * Build the panel
	 */
	protected void buildPanel()
	{
		// Seven columns: label, 5px gap, filling combo, gap, label, gap, filling combo; the "c,r"
		// constraints below use columns 0, 2, 4 and 6 of the single row.
		double[][] size = {
			{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},	// Columns
		    {TableLayout.PREFERRED}	                    																		// Rows
		};
		 
		setLayout(new TableLayout(size));
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		add(new JLabel(GHMessages.ReceiveRequestAndFormatterPanel_replyTo),   "0,0");
		add(getJcbProjectResources(),                                                                                  "2,0");		
		add(new JLabel(GHMessages.ReceiveRequestAndFormatterPanel_formatter),   "4,0");
		add(getJcbFormatter(),                                                                                         "6,0");
	}
	
	/**
	 * @return The controller for obtaining the request information.
	 */
	public ReceiveRequestProvider getRequestProvider() {
		return m_requestProvider;
	}
	
	@Override
	public String getTransportID() {
		String receiveRequest = (String) getJcbProjectResources().getSelectedItem();
		// No selection, or an empty one, gives null.
		if (receiveRequest == null || receiveRequest.equals("")) {
			return null;
		}
		
		// A selected request without properties gives "" rather than null.
		String transport = "";
		
		SubscribeActionDefinitionProperties props = getRequestProvider().getReceiveRequestProperties(receiveRequest);
		if(props != null) {
			transport = props.getTransportID();
		}

		return transport;
	}

	/**
	 * @see com.talnoro.ghTester.gui.ProjectResourceFormatterPanel#initialiseJcbProjectResources()
	 */
	@Override
	protected void initialiseJcbProjectResources()
	{
		super.initialiseJcbProjectResources();
		getJcbProjectResources().setRenderer(new DescriptionComboBoxRenderer());
		// Not editable, so only IDs the provider listed can be chosen.
		getJcbProjectResources().setEditable(false);
	}
	
	/**
	 * @see com.talnoro.ghTester.gui.ProjectResourceFormatterPanel#buildComboBoxModel()
	 */
	@Override
	protected DefaultComboBoxModel buildComboBoxModel()
	{
		List<String> receiveRequestIDs = getRequestProvider().getPrecedingAvailableReceiveRequestIDs();
		X_processDescriptionMap(receiveRequestIDs);
		// The model holds the IDs themselves; the renderer swaps in the descriptions.
		return new DefaultComboBoxModel(receiveRequestIDs.toArray());
	}

	/**
	 * @see com.talnoro.ghTester.gui.ProjectResourceFormatterPanel#resourceSelected(String)
	 */
	@Override
	protected void resourceSelected(String resourceID) {
		SubscribeActionDefinitionProperties props = getRequestProvider().getReceiveRequestProperties(resourceID);
		
		// Properties are null when the provider cannot resolve the ID.
		boolean foundResource = props != null;
		
		getJcbFormatter().setEnabled(foundResource);
		// Valid only when properties exist and the provider also confirms the mapping.
		getEditor().setValid(foundResource && getRequestProvider().isValidReceiveRequestMapping(resourceID));
		
		String transportID = null;
		String formatter = "";
		if (foundResource) {
			transportID = props.getTransportID();
			formatter = props.getFormatter();
		}

		// Transport is announced and the formatter menu rebuilt for it before the formatter is
		// set, so the set value can match an entry; with no properties the transport is null and
		// the formatter "".
		fireTransportSelected(transportID);
		populateFormatterMenuFromTransport(transportID);
		
		setFormatter(formatter);
		
		fireFormatterSelected(formatter);
	}
	
	private void X_processDescriptionMap(List<String> receiveRequestIDs) {
		// Cleared first so IDs no longer offered do not linger.
		m_descriptionMap.clear();
		for(int i = 0; i < receiveRequestIDs.size(); i++) {
			String receiveRequestID = receiveRequestIDs.get(i);
			String description = getRequestProvider().getReceiveRequestDescription(receiveRequestID);
			if(description == null || description.equals("")) {
				// Fallback label uses the 1-based list position, e.g. the third ID (i = 2) is
				// formatted with 3.
				description = MessageFormat.format(GHMessages.ReceiveRequestAndFormatterPanel_receiveRequest, i + 1);
			}
			m_descriptionMap.put(receiveRequestID, description);
		}
	}

	private class DescriptionComboBoxRenderer extends BasicComboBoxRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if(value != null) {
				String receiveRequestID = value.toString();
				setToolTipText(getRequestProvider().getReceiveRequestName(receiveRequestID));
				// Passes the description instead of the ID; an ID missing from the map renders as
				// empty text.
				return super.getListCellRendererComponent(list, m_descriptionMap.get(receiveRequestID), 
						index, isSelected, cellHasFocus);
			} else {
				// A null value, such as an empty selection, is rendered as is.
				return super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			}
			
		}
	}

}
