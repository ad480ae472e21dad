package com.talnoro.tags.user;

import com.talnoro.tags.TagDataStore;

import java.util.List;

/** A store of user tags with the input and output interface of a test. */
public interface UserTagDataStore extends TagDataStore {

	InterfaceMode getInputMode();

	void setInputMode(InterfaceMode mode);

	InterfaceMode getOutputMode();

	void setOutputMode(InterfaceMode mode);

	List<UserTag> getInputTags();

	List<UserTag> getOutputTags();

	List<UserTag> getAllUserTags();
}
