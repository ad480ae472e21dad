/*
 * Text field that judges its content a valid hostname when Guava's InternetDomainName.isValid
 * accepts it, and supplies a fixed localized tooltip for the error case.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;
import com.google.common.net.InternetDomainName;

/**
 * A {@link JTextField} models a hostname.
 *
 */
public class HostnameTextField extends ErrorTextField {

    public HostnameTextField() {
        super();
    }

    public HostnameTextField(int columns) {
        super(columns);
    }

    @Override
    public boolean isValid(String text) {
        return InternetDomainName.isValid(text);
    }
    @Override
    protected String getErrorToolTipText() {
        return GHMessages.HostnameTextField_tooltip;
    }
}
