/*
 * Physical editable resource descriptor built from a transport template exactly as its parent is;
 * its only addition is implementing DeprecatedEditableResourceTypeDescriptor, which types it as
 * deprecated.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.editableresources.model.DeprecatedEditableResourceTypeDescriptor;

/**
 * Physical editable resource descriptor that marks its transport as deprecated.
 */
public class DeprecatedTransportPhysicalEditableResourceDescriptor
        extends TransportPhysicalEditableResourceDescriptor
        implements DeprecatedEditableResourceTypeDescriptor {

    public DeprecatedTransportPhysicalEditableResourceDescriptor(TransportTemplate transportTemplate) {
        super(transportTemplate);
    }
}
