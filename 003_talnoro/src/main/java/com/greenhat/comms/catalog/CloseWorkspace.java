package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Asks an engine to close its workspace. */
public class CloseWorkspace extends Message {

	private static final long serialVersionUID = 1L;
}
