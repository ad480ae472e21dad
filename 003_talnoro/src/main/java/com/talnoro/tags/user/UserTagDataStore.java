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

	/** The input tags that the interface mode picks. */
	List<UserTag> getInputTags(InterfaceMode mode);

	List<UserTag> getOutputTags();

	/** The output tags that the interface mode picks. */
	List<UserTag> getOutputTags(InterfaceMode mode);

	List<UserTag> getAllUserTags();
}
