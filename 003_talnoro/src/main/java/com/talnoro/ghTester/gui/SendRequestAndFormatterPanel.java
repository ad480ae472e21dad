/*
 * Swing panel for picking the send request a reply answers and the formatter to use, laid out as
 * two labelled combo boxes in one row. The request combo's model holds send request IDs taken from
 * the SendRequestProvider, while a renderer shows each ID's description and puts its name in a
 * tooltip. Selecting a request looks up its MessageDefinition. The panel then sets the editor's
 * validity, fires the transport, fills the formatter menu from that transport, and selects and
 * fires the stored formatter.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.lang.StringUtils;

public class SendRequestAndFormatterPanel extends ProjectResourceFormatterPanel {

  private final SendRequestProvider m_requestProvider;
  /**
   * Display descriptions keyed by send request ID; where a send request has no description,
   * one is built from its index as given by the provider.
   */
  private final Map<String, String> m_descriptionMap;

  public SendRequestAndFormatterPanel(Project project, SendRequestProvider provider) {
    super(project);
    m_descriptionMap = new HashMap<String, String>();
    m_requestProvider = provider;
    X_buildPanel();

    // Applies the initially selected request, if the model has any; an empty model leaves nothing
    // selected.
    if(getJcbProjectResources().getModel().getSize() > 0) {
      setResource((String)getJcbProjectResources().getSelectedItem());
    }

    // Defaults to the first formatter when any exist.
    if(getJcbFormatter().getModel().getSize() > 0) {
      getJcbFormatter().setSelectedIndex(0);
    }

    // add a listener which updates the tooltip to match the request name (which may be null)
    getJcbProjectResources().addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        String sendRequestID = (String)getJcbProjectResources().getSelectedItem();
        // A null selection leaves the previous tooltip in place rather than clearing it.
        if(sendRequestID != null) {
          getJcbProjectResources().setToolTipText(getRequestProvider().getSendRequestName(sendRequestID));
        }

      }
    });
  }

  private void X_buildPanel() {
    // Columns are label, 5px gap, stretching request combo, gap, label, gap, stretching formatter
    // combo; one row, addressed below as "column,row".
    double[][] size = {
        { TableLayout.PREFERRED, 5, TableLayout.FILL, 5,
            TableLayout.PREFERRED, 5, TableLayout.FILL },
        { TableLayout.PREFERRED } };

    setLayout(new TableLayout(size));
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    add(new JLabel(GHMessages.SendRequestAndFormatterPanel_replyTo), "0,0"); //$NON-NLS-1$
    add(getJcbProjectResources(), "2,0"); //$NON-NLS-1$

    add(new JLabel(GHMessages.SendRequestAndFormatterPanel_formatter), "4,0"); //$NON-NLS-1$
    add(getJcbFormatter(), "6,0"); //$NON-NLS-1$
  }

  public SendRequestProvider getRequestProvider() {
    return m_requestProvider;
  }

  @Override
  public String getTransportID() {
    String sendRequestID = (String)getJcbProjectResources().getSelectedItem();
    // Returns null when nothing is selected, but "" when a request is selected and the provider
    // has no definition for it.
    if(sendRequestID == null) {
      return null;
    }

    MessageDefinition props = getRequestProvider().getSendRequestProperties(sendRequestID);
    String transport = ""; //$NON-NLS-1$
    if (props != null) {
      transport = props.getTransportID();
    }
    return transport;
  }

  @Override
  protected void initialiseJcbProjectResources() {
    super.initialiseJcbProjectResources();

    // The renderer shows descriptions, while the model items stay raw IDs; non-editable keeps
    // users from typing text that is not an ID.
    getJcbProjectResources().setRenderer(new DescriptionComboBoxRenderer());
    getJcbProjectResources().setEditable(false);
  }

  @Override
  protected DefaultComboBoxModel buildComboBoxModel() {
    // Keys are send request IDs, and values are index strings used as fallback descriptions; the
    // combo order follows this map's key order.
    Map<String, String> sendRequestIDs = getRequestProvider().getPrecedingAvailableSendRequestIDs();
    X_processDescriptionMap(sendRequestIDs);

    DefaultComboBoxModel model = new DefaultComboBoxModel(sendRequestIDs.keySet().toArray());

    return model;
  }

  @Override
  protected void resourceSelected(String resourceID) {
    // The definition is looked up from the combo's current selection, while the resourceID
    // argument is used only for the mapping-validity check.
    String sendRequestID = (String)getJcbProjectResources().getSelectedItem();
    if(sendRequestID == null) {
      return;
    }

    MessageDefinition props = getRequestProvider().getSendRequestProperties(sendRequestID);

    boolean foundResource = (props != null);
    getJcbFormatter().setEnabled(foundResource);
    // The editor is valid only if a definition was found and the provider accepts the mapping.
    getEditor().setValid(foundResource && getRequestProvider().isValidSendRequestMapping(resourceID));

    // fire selection of the transport so that the formatter panel can change
    // to this transports ability
    String transportID = null;
    // When no definition exists, null transport and "" formatter are still fired, so listeners are
    // reset instead of keeping the old request's values.
    String formatter = ""; //$NON-NLS-1$
    if (foundResource) {
      transportID = props.getTransportID();
      formatter = props.getFormatter();
    }
    // Transport goes first so the formatter menu is rebuilt for it before the formatter is
    // selected and announced.
    fireTransportSelected(transportID);
    populateFormatterMenuFromTransport(transportID);
    setFormatter(formatter);
    fireFormatterSelected(formatter);
  }

  private void X_processDescriptionMap(Map<String, String> sendRequestIDs) {
    m_descriptionMap.clear();
    for (Map.Entry<String, String> entry : sendRequestIDs.entrySet()) {
      String sendRequestID = entry.getKey();
      String description = getRequestProvider().getSendRequestDescription(sendRequestID);
      if(StringUtils.isEmpty(description)) {

        String sendRequestIndex = entry.getValue();

        // The index string is the single format argument, so an entry like ID→"2" gets the
        // localized send-request pattern filled with 2.
        description = MessageFormat.format(GHMessages.SendRequestAndFormatterPanel_sendRequest, sendRequestIndex);
      }

      m_descriptionMap.put(sendRequestID, description);
    }

  }


  private class DescriptionComboBoxRenderer extends BasicComboBoxRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if(value != null) {
        String sendRequestID = value.toString();
        setToolTipText(getRequestProvider().getSendRequestName(sendRequestID));
        return super.getListCellRendererComponent(list, m_descriptionMap.get(sendRequestID), index, isSelected, cellHasFocus);
      }
      // A null item, such as an empty selection, is passed through unchanged.
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }
}
