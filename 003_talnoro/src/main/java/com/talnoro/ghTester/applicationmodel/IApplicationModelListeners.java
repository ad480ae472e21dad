package com.talnoro.ghTester.applicationmodel;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

public class IApplicationModelListeners {

	/**
	 * Decorate an existing application model listener so that all events are marshalled to the GUI dispatch thread
	 */
	public static IApplicationModelListener inEventDispatchThread(final IApplicationModelListener delegate) {
		return new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
				// Delivery is queued, so the wrapped listener runs after this method returns. By
				// then the model may already have changed again.
				GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
					@Override
					public void run() {
						delegate.applicationItemEvent(event);
					}
				});
			}
		};
	}

}
