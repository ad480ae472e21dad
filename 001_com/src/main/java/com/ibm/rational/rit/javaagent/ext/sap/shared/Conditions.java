/*
 * Converts between an RFC function filter string and a proxy Condition on the connection property
 * labelled "rfc"; toRfcName reads back the string that toCondition stores.
 */
package com.ibm.rational.rit.javaagent.ext.sap.shared;

import com.greenhat.vie.comms.proxy.Proxy.Condition;

public class Conditions {

  private static final String RFC_LABEL = "rfc";

  public static Condition toCondition(String functionFilter) {
    Condition.Builder builder = Condition.newBuilder();
    builder.setType(Condition.Type.CONNECTION_PROPERTY);
    builder.setPropertyName(RFC_LABEL);
    builder.setStringCondition(functionFilter);
    return builder.build();
  }

  public static String toRfcName(Condition condition) {
    String rfcName = null;
    // Any condition with another type or property name yields null rather than an exception.
    if (Condition.Type.CONNECTION_PROPERTY.equals(condition.getType()) && condition.getPropertyName().equals(RFC_LABEL)) {
      rfcName = condition.getStringCondition();
    }
    return rfcName;
  }

}
