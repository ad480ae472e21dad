/*
 * Supplies the descriptions, the "Transports" group and the icon path shown for the SAP service
 * component resource type, reusing text constants from SAPRFCTransportTemplate.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.sap.SAPRFCTransportTemplate;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class SAPServiceComponentEditableResourceDescriptor implements EditableResourceTypeDescriptor {

  @Override
  public String getDisplayDescription() {
    return SAPRFCTransportTemplate.LOGICAL_TRANSPORT_DESCRIPTION;
  }
  @Override
  public String getDisplayType() {
    return SAPRFCTransportTemplate.LOGICAL_NAME;
  }
  @Override
  public String getDisplayTypeForTitle() {
    // Titles use the same text as the display type.
    return getDisplayType();
  }
  @Override
  public String getNewItemText() {
    return SAPRFCTransportTemplate.LOGICAL_NEW_TEXT;
  }
  @Override
  public String getGroupName() {
    return "Transports";
  }
  @Override
  public String getIconURL() {
    return "sap/16x16_sapsystem.png";
  }

}
