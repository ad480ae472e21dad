/*
 * Rollover strategy type that is persisted as an XML object; its nested language class gives the
 * UI a label taken from the message bundle.
 */
package com.talnoro.ghTester.filemonitor.io.file;

import com.talnoro.config.XMLObject;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.ui.UI;

@UI(lang=Rollover.MyLang.class)
@SuppressWarnings("restriction")
public interface Rollover extends XMLObject {

	/**
	 * Create some UI language support
	 */
	class MyLang extends com.talnoro.swing.ui.UI.Lang {

		@Override
		public String label() {
			return GHMessages.Rollover_method;
		}
		
	}

}
