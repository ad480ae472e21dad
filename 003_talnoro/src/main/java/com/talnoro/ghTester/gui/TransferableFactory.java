package com.talnoro.ghTester.gui;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides factory methods for creating Transferables from objects
 */
public class TransferableFactory {
	private final ArrayList<TransferableTemplate> m_transferableTemplates = new ArrayList<>();
	
	/**
	 * Created on the first getInstance call, and the same instance is returned after that.
	 */
	private static TransferableFactory m_factory;
	
	private TransferableFactory() {
		
	}
	
	public static TransferableFactory getInstance() {
		if (m_factory == null) {
			m_factory = new TransferableFactory();
		}
		return m_factory;
	}
	
	/**
	 * Creates a transferable from the given object
	 * @param data the data to transfer
	 * @return a Transferable
	 */
	public Transferable create(Object data) {
		// Templates are tried in registration order and the first one that accepts the data wins.
		// Returns null when no template accepts it.
		for (Iterator<TransferableTemplate> i = m_transferableTemplates.iterator(); i.hasNext();){
			TransferableTemplate template = i.next();
			if (template.canCreate(data)) {
				return template.create(data);
			}
		}
		
		return null;
	}
	
	/**
	 * Registers a template for transferables
	 * @param template
	 */
	public void register(TransferableTemplate template) {
		// Duplicates are allowed. A template registered twice needs two unregister calls, because
		// each call removes only one copy.
		m_transferableTemplates.add(template);
	}
	
	/**
	 * Unregisters a template for transferables
	 * @param template
	 */
	public void unregister(TransferableTemplate template) {
		m_transferableTemplates.remove(template);
	}
}
