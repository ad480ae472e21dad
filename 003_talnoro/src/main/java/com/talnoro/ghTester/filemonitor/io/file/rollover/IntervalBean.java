/*
 * Rollover trigger that waits out the configured milliseconds, then asks the supplied provider and
 * returns true only when it answers true, restarting the wait.
 */
package com.talnoro.ghTester.filemonitor.io.file.rollover;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.engine.Reinitialise;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.swing.ui.UI;

@UI(lang = IntervalBean.MyLang.class)
@TypeId("interval")
public class IntervalBean extends MillisecondsBean implements Reinitialise {

	public static class MyLang extends UI.Lang {
		
		public String label() {
			return GHMessages.IntervalBean_regularylyCheck;
		}
		
	}
	
	private long lastCheck = System.currentTimeMillis();

	@Override
	public boolean mayReinitialise(Provider<Boolean> fileChanged) {
		long now  = System.currentTimeMillis();
		if (lastCheck + getMilliseconds() < now) {
			if (fileChanged.get()) {
				// The timer restarts only on a true answer, so after a false one the provider is
				// asked again on every later call.
				lastCheck = now;
				return true;
			}
		}
		return false;
	}
}
