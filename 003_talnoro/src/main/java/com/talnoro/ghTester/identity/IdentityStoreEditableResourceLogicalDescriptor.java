/*
 * Identity store type descriptor that replaces only the displayed type name, which the inherited
 * getDisplayTypeForTitle also returns.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.nls.GHMessages;

public class IdentityStoreEditableResourceLogicalDescriptor extends IdentityStoreEditableResourceDescriptor {

    @Override
    public String getDisplayType() {
        return GHMessages.IdentityStoreEditableResourceLogicalDescriptor_identity;
    }
}
