package com.talnoro.find;

/** Told each time the finder shows a match. */
public interface FindCallBack {

	void onFound();
}
