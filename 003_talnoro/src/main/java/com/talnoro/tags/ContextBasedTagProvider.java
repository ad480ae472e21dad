package com.talnoro.tags;

import java.util.Collection;

/** Something that supplies tags of its own while it runs (such as FIELD/VALUE for a field action). */
public interface ContextBasedTagProvider {

	Collection<String> getContextTagNames();
}
