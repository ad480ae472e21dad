/*
 * Rollover trigger that fires once the file size reaches a byte limit and the supplied provider
 * agrees. The limit is edited through the MaxSize property and saved under the key MaxBytes. The
 * FileSize source is transient, so setSize must be called before mayReinitialise, including after
 * any restore.
 */
package com.talnoro.ghTester.filemonitor.io.file.rollover;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.TypeId;
import com.talnoro.ghTester.filemonitor.engine.Reinitialise;
import com.talnoro.ghTester.filemonitor.io.file.AbstractRollover;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.swing.ui.UI;
import com.talnoro.swing.ui.UIComponent;
import com.talnoro.swing.ui.UIComponents;
import com.talnoro.swing.ui.UIRef;

@UIComponents({
	@UIComponent(
			refs = { @UIRef(property = "MaxSize") }
			)		
})
@UI(lang = MaxSizeBean.MyLang.class)
@TypeId("maxSize")
public class MaxSizeBean extends AbstractRollover implements Reinitialise {
	
	public static class MyLang extends UI.Lang {

		public String label() {
			return GHMessages.MaxSizeBean_whenFileReachesCriticalSize;
		}
		
	}
	
	private long maxSize;
	private transient FileSize size;
	
	
	public static class MaxSize_Lang extends UI.Lang {

		public String label() {
			return GHMessages.MaxSizeBean_maxBytes;
		}
		
	}

	@UI(lang = MaxSize_Lang.class)
	public long getMaxSize() {
		return maxSize;
	}
	
	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}
	
	public void setSize(FileSize size) {
		this.size = size;
	}
	
	@Override
	public boolean mayReinitialise(Provider<Boolean> canChange) {
		// Uses >=, so a limit of 1000 fires at exactly 1000 bytes; a missing config key restores
		// the limit as 0.
		if (size.getFileSize() >= maxSize) {
			if (canChange.get()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Config saveState(Config config) {
		config.set("MaxBytes", maxSize);
		// Writes its own key before handing the config to AbstractRollover.
		return super.saveState(config);
	}

	@Override
	public void restoreState(Config config) throws ConfigException {
		super.restoreState(config);
		maxSize = config.getLong("MaxBytes",0L);
	}
}
