/*
 * Rollover option listed in the UI under its own label, whose trigger never fires.
 */
package com.talnoro.ghTester.filemonitor.io.file.rollover;

import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.engine.Reinitialise;
import com.talnoro.ghTester.filemonitor.io.file.AbstractRollover;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.swing.ui.UI;

@UI(lang = ShrinkBean.MyLang.class)
@TypeId("shrink")
public class ShrinkBean extends AbstractRollover implements Reinitialise {

	public static class MyLang extends UI.Lang {
		
		public String label() {
			return GHMessages.ShrinkBean_whenFileShrink;
		}
		
	}
	
	@Override
	public boolean mayReinitialise(Provider<Boolean> canChange) {
		// Returns false without calling the provider, so no file check runs for this option.
		return false;
	}
}
