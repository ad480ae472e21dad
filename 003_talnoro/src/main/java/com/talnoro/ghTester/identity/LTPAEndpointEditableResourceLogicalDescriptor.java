/*
 * Gives the LTPA endpoint descriptor a localised display type and keeps the rest of its behaviour.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.nls.GHMessages;

public class LTPAEndpointEditableResourceLogicalDescriptor extends LTPAEndpointEditableResourceDescriptor {
	
	@Override
	public String getDisplayType() {	
		return GHMessages.LTPAEndpointEditableResourceLogicalDescriptor_identity;
	}
}
