/*
 * Maps each event field's path to its field name, built in one pass over a collection of event
 * fields. Lookups by path return that name, or null when the path was never added.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.ghTester.recordingstudio.model.EventField;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathNameMappings {
	private final Map<List<IPathSegment>, String> defaults = new HashMap<List<IPathSegment>, String>();
	
	public static PathNameMappings createFromEventFields(Collection<EventField> fields) {
		PathNameMappings defaults = new PathNameMappings();
		for (EventField field : fields) {
			defaults.addMapping(field.getFieldPath(), field.getFieldName());
		}
		return defaults;
	}
	
	private void addMapping(List<IPathSegment> path, String name) {
		// On duplicate paths the later field overwrites the earlier one, so the last field in
		// iteration order wins. List keys match element by element, so an equal path built
		// elsewhere finds the same entry.
		defaults.put(path, name);
	}
	
	public String getName(List<IPathSegment> path) {
		return defaults.get(path);
	}
	
	public boolean isEmpty() {
		return defaults.isEmpty();
	}
}
