/*
 * Keeps morphers in registration order. From them it works out which target types a set of source
 * types can all be converted to, and it converts one resource by delegating to the first morpher
 * supporting the pair.
 */
package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditableResourceMorpherService {
	private final List<EditableResourceMorpher> m_morphers = new ArrayList<EditableResourceMorpher>();


	public void registerMorpher(EditableResourceMorpher morpher) {
		m_morphers.add(morpher);
	}

	/**
	 * Intersects the targets of the first morpher listing each type; e.g. A→{X,Y} and B→{Y,Z} give
	 * {Y}. A type with no morpher clears the result, and later intersections keep it empty.
	 */
	public Set<String> getPossibleConversions(String... fromTypes) {
		Set<String> ret = new HashSet<String>();

		boolean first = true;
		
		for (String type : fromTypes) {
			
			boolean foundMorpher = false;

			for (EditableResourceMorpher m : m_morphers) {
				if (m.getFromResourceTypes().contains(type)) {

					if(first){
					ret.addAll(m.getToResourceTypes());
					}
					else {
						ret.retainAll(m.getToResourceTypes());
					}
					foundMorpher = true;
					break;
				}
			}
			first = false;
			
			if(!foundMorpher){
				ret.clear();
			}
		}

		// can't change to the same type.
		if (fromTypes.length == 1) {
			ret.remove(fromTypes[0]);
		}

		return ret;
	}

	public EditableResource morph(EditableResource from, EditableResourceFactory to) throws ResourceMorphException {

		for (EditableResourceMorpher m : m_morphers) {
			if (m.getFromResourceTypes().contains(from.getType()) && m.getToResourceTypes().contains(to.getType())) {
				return m.morph(from, to);
			}
		}
		// With no matching morpher, the source comes back unchanged.
		return from;
	}

}
