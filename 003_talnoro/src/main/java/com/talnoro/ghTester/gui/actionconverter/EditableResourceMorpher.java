/*
 * Converts resources between types; the from and to type sets tell callers which conversions morph
 * supports.
 */
package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.Set;

public interface EditableResourceMorpher {

	Set<String> getFromResourceTypes();
	Set<String> getToResourceTypes();

	EditableResource morph( EditableResource source, EditableResourceFactory to) throws ResourceMorphException;
}
