/*
 * Source of send request data for the reply panel: names, descriptions, definitions, mapping
 * validity, and preceding request IDs mapped to index labels.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

import java.util.Map;

public interface SendRequestProvider {

  String getSendRequestDescription(String sendRequestID);

  String getSendRequestName(String sendRequestID);

  boolean sendRequestExists(String sendRequestID);

  boolean isValidSendRequestMapping(String sendRequestID);

  MessageDefinition getSendRequestProperties(String sendRequestID);

  Map<String, String> getPrecedingAvailableSendRequestIDs();

}
