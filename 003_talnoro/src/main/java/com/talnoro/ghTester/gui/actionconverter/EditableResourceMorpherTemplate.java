/*
 * Guards every morph: a conversion to the same type, or a pair outside this morpher's from and to
 * sets, returns the source unchanged, so doMorph only sees a supported change of type.
 */
package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.EditableResource;

public abstract  class EditableResourceMorpherTemplate implements EditableResourceMorpher {

	@Override
	public final EditableResource morph( EditableResource from,  EditableResourceFactory to) throws ResourceMorphException {
		if (from.getType().equals(to.getType())){
			return from;
		}

		if( ! this.getFromResourceTypes().contains(from.getType())
			|| ! this.getToResourceTypes().contains(to.getType())){
			return from;
		}

		return doMorph(from, to);
	}

	protected abstract EditableResource doMorph( EditableResource from,  EditableResourceFactory to) throws ResourceMorphException;

}
