package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

/**
 * A text field for entering an environment name. Empty names, names with a
 * leading or trailing slash and names containing "//" are rejected.
 */
public class EnvironmentNameTextField extends ErrorTextField {

	@Override
	protected String getErrorToolTipText() {
		return GHMessages.EnvironmentNameTextField_anEnv;
	}

	@Override
	protected boolean isValid(String text) {
		// Every part between slashes must be non-empty. For example, "a/b" is accepted, while "",
		// "/a", "a/" and "a//b" are rejected.
		if (text.equals("") || text.startsWith("/") || text.endsWith("/") || (text.indexOf("//") != -1)) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
