package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

/**
 * Callback fired with the single ID whose colours, name or display path changed, so listeners can
 * refresh just that ID.
 */
public interface IdPropertiesChangedListener {
	/**
	 * Any of the properties [color (both foreground and background), name,
	 * display path] of the given recorded resource id have changed. The id will
	 * be passed to trigger cache invalidation.
	 * 
	 * @param id
	 *            The Recorded resource id.
	 */
	void IdPropertiesChanged(String id);
}
