package com.talnoro.ghTester.stub.ui.v2.output;

/**
 * Marker interface for the stub "Send Output" action definitions.
 */
public interface StubSendOutputActionDefinition {

}
