/*
 * Input provider that never prompts: every request is answered as cancelled, and option codes map
 * to localised labels.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Map;

class InputProviderHandler implements InputProvider {

	public InputProviderHandler(TestContext cntxt) {}
	
	@Override
	public int getInput(Map<String, String> properties, int mode,
			String message, String title, long maxWaitTimeMillis) {
		// Ignores all its arguments, including the wait limit, and returns at once.
		return CANCEL_OPTION;
	}

	@Override
	public String convertOptionToString(int option) {
		switch(option) {
		// OK_OPTION and YES_OPTION are both 0, so this one case covers both and returns a combined
		// label.
		case OK_OPTION:
			return GHMessages.InputProviderHandler_okYes;
		case NO_OPTION:
			return GHMessages.InputProviderHandler_no;
		case CANCEL_OPTION:
			return GHMessages.InputProviderHandler_cancel;
		case TIMEOUT_OPTION:
			return GHMessages.InputProviderHandler_timeout;
		}
		return GHMessages.InputProviderHandler_unrecognisedOption;
	}

}
