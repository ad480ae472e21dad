/*
 * Logical editable resource descriptor built from a transport template exactly as its parent is;
 * its only addition is implementing DeprecatedEditableResourceTypeDescriptor, which types it as
 * deprecated.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.editableresources.model.DeprecatedEditableResourceTypeDescriptor;

/**
 * Logical editable resource descriptor that marks its transport as deprecated.
 */
public class DeprecatedTransportLogicalEditableResourceDescriptor
        extends TransportLogicalEditableResourceDescriptor
        implements DeprecatedEditableResourceTypeDescriptor {

    public DeprecatedTransportLogicalEditableResourceDescriptor(TransportTemplate transportTemplate) {
        super(transportTemplate);
    }
}
