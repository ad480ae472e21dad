package com.talnoro.ghTester.gui;

import java.awt.datatransfer.Transferable;

/**
 * A template for creating transferables
 */
public interface TransferableTemplate {
	/**
	 * TransferableFactory only calls this after canCreate returned true for the same data.
	 */
	public abstract Transferable create(Object data);
	
	/**
	 * Is this template capable of creating a transferable 
	 * for the given data
	 * @param data
	 * @return true if a transferable can be created, false otherwise
	 */
	public abstract boolean canCreate(Object data);

}
