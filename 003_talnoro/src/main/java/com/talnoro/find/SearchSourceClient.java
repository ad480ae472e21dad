package com.talnoro.find;

/** Something (a finder action) that an editor hands the source of its current content to. */
public interface SearchSourceClient {

	void setSearchSource(SearchSource source);
}
