package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.lang.Provider;

/**
 * Provides the context being used to process the message diff component
 */
public interface ProcessingContextProvider extends Provider<MessageDiffProcessingContext> {}
