/*
 * Callback interface that adds transport and formatter selection notices to LinkedStateListener.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.message.importer.LinkedStateListener;

public interface MessageActionHeaderListener extends LinkedStateListener {
	void transportSelected( String transport );
	void formatterSelected( String formatter );
}
