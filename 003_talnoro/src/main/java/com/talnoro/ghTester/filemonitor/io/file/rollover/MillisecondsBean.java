/*
 * Abstract base holding the millisecond count shared by IntervalBean and StaleBean, shown in the
 * UI as the Milliseconds property and saved under the same key.
 */
package com.talnoro.ghTester.filemonitor.io.file.rollover;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.filemonitor.io.file.AbstractRollover;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;
import com.talnoro.swing.ui.UIComponent;
import com.talnoro.swing.ui.UIComponents;
import com.talnoro.swing.ui.UIRef;

@UIComponents({
	@UIComponent(
			refs = { @UIRef(property = "Milliseconds") }
			)		
})
public abstract class MillisecondsBean extends AbstractRollover {
	
	public static class MyLang extends UI.Lang {
		
		public String label() {
			return GHMessages.MillisecondsBean_milliseconds;
		}
		
	}
	
	private long milliseconds;

	@UI(lang = MillisecondsBean.MyLang.class)
	public long getMilliseconds() {
		return milliseconds;
	}
	
	public void setMilliseconds(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	@Override
	public Config saveState(Config config) {
		config.set("Milliseconds", milliseconds);
		// Returns the same config without calling the superclass.
		return config;
	}

	@Override
	public void restoreState(Config config) throws ConfigException {
		// A missing key gives 0, so subclasses treat the wait as over as soon as the clock moves
		// past the last check.
		milliseconds = config.getLong("Milliseconds", 0L);
	}
}
