/*
 * Mutable holder for operation matching criteria. It holds a MEPType, a parent id with a
 * direct-child flag, four transport ids and four property maps (test or stub, producer or
 * consumer) and an environment name. There is no validation and no derived state. Each field is
 * reached only through its plain getter and setter, so object fields stay null and the flag stays
 * false until set.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.ghTester.component.model.MEPType;

import java.util.Map;

public class OperationMatchCriteria {

	private MEPType mepType;
	private String parentId;
	/**
	 * Defaults to false when its setter is never called.
	 */
	private boolean directChildOfParent;
	
	/**
	 * Each id pairs by name with one of the four maps below, but the pairs are set independently,
	 * so an id may be set while its partner map is still null.
	 */
	private String testProducerTransportId, testConsumerTransportId, stubProducerTransportId, stubConsumerTransportId;
	/**
	 * The setters keep the caller's map reference rather than a copy, so later changes the caller
	 * makes to that map are seen through the getters.
	 */
	private Map<String, Object> testProducerProperties, testConsumerProperties, stubProducerProperties, stubConsumerProperties;

	/**
	 * A plain string with no check against any known environment; null until set.
	 */
	private String environmentInWhichTransportsAreBound;

	public MEPType getMepType() {
		return mepType;
	}
	public void setMepType(MEPType mepType) {
		this.mepType = mepType;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public boolean isDirectChildOfParent() {
		return directChildOfParent;
	}
	public void setDirectChildOfParent(boolean directChildOfParent) {
		this.directChildOfParent = directChildOfParent;
	}
	public String getTestProducerTransportId() {
		return testProducerTransportId;
	}
	public void setTestProducerTransportId(String testProducerTransportId) {
		this.testProducerTransportId = testProducerTransportId;
	}
	public String getTestConsumerTransportId() {
		return testConsumerTransportId;
	}
	public void setTestConsumerTransportId(String testConsumerTransportId) {
		this.testConsumerTransportId = testConsumerTransportId;
	}
	public String getStubProducerTransportId() {
		return stubProducerTransportId;
	}	public void setStubProducerTransportId(String stubProducerTransportId) {
		this.stubProducerTransportId = stubProducerTransportId;
	}
	public String getStubConsumerTransportId() {
		return stubConsumerTransportId;
	}
	public void setStubConsumerTransportId(String stubConsumerTransportId) {
		this.stubConsumerTransportId = stubConsumerTransportId;
	}
	public Map<String, Object> getTestProducerProperties() {
		return testProducerProperties;
	}
	public void setTestProducerProperties(Map<String, Object> testProducerProperties) {
		this.testProducerProperties = testProducerProperties;
	}
	public Map<String, Object> getTestConsumerProperties() {
		return testConsumerProperties;
	}
	public void setTestConsumerProperties(Map<String, Object> testConsumerProperties) {
		this.testConsumerProperties = testConsumerProperties;
	}
	public Map<String, Object> getStubProducerProperties() {
		return stubProducerProperties;
	}
	public void setStubProducerProperties(Map<String, Object> stubProducerProperties) {
		this.stubProducerProperties = stubProducerProperties;
	}
	public Map<String, Object> getStubConsumerProperties() {
		return stubConsumerProperties;
	}
	public void setStubConsumerProperties(Map<String, Object> stubConsumerProperties) {
		this.stubConsumerProperties = stubConsumerProperties;
	}
	public String getEnvironmentInWhichTransportsAreBound() {
		return environmentInWhichTransportsAreBound;
	}
	public void setEnvironmentInWhichTransportsAreBound(String environmentInWhichTransportsAreBound) {
		this.environmentInWhichTransportsAreBound = environmentInWhichTransportsAreBound;
	}
}
