/*
 * A single shared factory that creates the BPM model objects, returning interface types backed by
 * classes in the impl package, so callers do not have to reference the concrete classes.
 * makeProcedure is the one method that returns its concrete class.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.model.impl.BPMGroupImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMMessageTypeImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMNodeInfoImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMNodeModelImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMProcedureImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMQueueImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMStepImpl;
import com.talnoro.ghTester.bpm.model.impl.BPMUserImpl;
import com.talnoro.utils.net.IDNUtils;

public class BPMFactory {
	private static final BPMFactory instance = new BPMFactory();
	
	public static BPMFactory getInstance() {
		return instance;
	}
	
	/**
	 * The private constructor leaves getInstance as the only way to obtain the factory.
	 */
	private BPMFactory() {}

	public BPMGroup makeGroup(String name) {
		return new BPMGroupImpl(name);
	}

	public BPMNodeInfo makeNodeInfo(String computerName, String node, String port, String username, String password) {
		// The computer name goes through IDNUtils.encodeHost first, so the node info receives the
		// encoded host form rather than the raw input; node, port and credentials are passed
		// unchanged.
		return new BPMNodeInfoImpl(IDNUtils.encodeHost(computerName), node, port, username, password);
	}

	public BPMNodeModel makeNodeModel() {
		return new BPMNodeModelImpl();
	}

	public BPMProcedureImpl makeProcedure(String name, MessageType message) {
		return new BPMProcedureImpl(name, message);
	}
	
	public BPMQueue makeQueue(String name) {
		return new BPMQueueImpl(name);
	}

	public BPMStep makeStep(String name, String description, MessageType input, MessageType output) {
		return new BPMStepImpl(name, description, input, output);
	}
	
	public BPMUser makeUser(String name) {
		return new BPMUserImpl(name);
	}

	public MessageType makeMessageType(String schemaName, String rootName) {
		return new BPMMessageTypeImpl(schemaName, rootName);
	}
}
