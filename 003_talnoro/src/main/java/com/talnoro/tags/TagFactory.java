package com.talnoro.tags;

/** Creates the tags of one kind (type and descriptor). */
public interface TagFactory {

	Tag createTag(String name);

	TagType getType();

	TagDescriptor getDescriptor();
}
