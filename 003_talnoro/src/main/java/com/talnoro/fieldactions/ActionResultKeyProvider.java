package com.talnoro.fieldactions;

/** Gives the key that groups a result (a field path, a field name). */
public interface ActionResultKeyProvider {

	String getKey(ActionResult result);
}
