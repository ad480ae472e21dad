package com.talnoro.ghTester.applicationmodel.ui;

/**
 * Nothing-doing implementation of the UI state updater. 
 *
 */
public class NullApplicationModelUIStateUpdater implements ApplicationModelUIStateUpdater {
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater#isUpdating()
	 */
	@Override
	public boolean isUpdating() {
		// Always reports idle, since startUpdating and stopUpdating record nothing.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater#startUpdating()
	 */
	@Override
	public void startUpdating() {
		// do nothing
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater#stopUpdating()
	 */
	@Override
	public void stopUpdating() {
		// do nothing
	}
}
