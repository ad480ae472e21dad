/*
 * Gives the physical host of an LTPA endpoint resource from its endpoint. Any other resource,
 * including null (which fails instanceof), yields null.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class LTPAPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    @Override
    public String getHost(EditableResource editableResource) {
        if ( editableResource instanceof LTPAEndpointEditableResource ) {
            return ((LTPAEndpointEditableResource) editableResource).getEndpoint().getHost();
        }
        return null;
    }

}
