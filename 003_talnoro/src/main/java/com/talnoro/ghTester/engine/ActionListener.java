/*
 * Callback that Action calls for each event it fires.
 */
package com.talnoro.ghTester.engine;

public interface ActionListener
{
	void actionStatus( ActionEvent e );
}
