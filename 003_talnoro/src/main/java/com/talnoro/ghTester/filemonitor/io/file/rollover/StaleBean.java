/*
 * Rollover trigger with the same time-then-provider check as IntervalBean, plus a done callback
 * that restarts the wait from the current time.
 */
package com.talnoro.ghTester.filemonitor.io.file.rollover;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.engine.Reinitialise;
import com.talnoro.ghTester.filemonitor.engine.ReinitialiseCallback;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.swing.ui.UI;

@UI(lang = StaleBean.MyLang.class)
@TypeId("stale")
public class StaleBean extends MillisecondsBean implements Reinitialise, ReinitialiseCallback {
	
	public static class MyLang extends UI.Lang {
		
		public String label() {
			return GHMessages.StaleBean_whenFileHasNotChanged;
		}
		
	}

	private long lastCheck = System.currentTimeMillis();
	
	@Override
	public boolean mayReinitialise(Provider<Boolean> fileChanged) {
		long now  = System.currentTimeMillis();
		// Example: with 5000 ms and lastCheck 1000, the check passes at now 6001 but not at 6000.
		if (lastCheck + getMilliseconds() < now) {
			if (fileChanged.get()) {
				lastCheck = now;
				return true;
			}
		}
		return false;
	}

	@Override
	public void done() {
		// Restarts the wait whatever mayReinitialise last returned.
		this.lastCheck = System.currentTimeMillis();
	}
}
