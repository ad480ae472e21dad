/*
 * Pairs an application item with one of its executed scenarios and builds the matching
 * URSuiteResultDetails in the constructor. The constructor copies the item's id and name and the
 * execution's start time and duration, then maps the execution status to a verdict and to a
 * completed-phase status. Publishing options are held alongside: the result name defaults to the
 * item's name and overwrite defaults to true. getFirstTestExecutionId searches the executed tree
 * for the first test execution id.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.runtime.jobs.JobPhase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class URSuiteScenarioDetails {
	private final URSuiteResultDetails result;
	
	private boolean overwrite;
	private String  resultName;
	private String  suiteId;
	private long    executionId;
	private final ExecutedScenarioDetails detail;
	private final IApplicationItem        suite;
	
	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	/**
	 * detail.getExecutionId() must return a Long. Any other type throws ClassCastException, and
	 * null throws NullPointerException when it is unboxed.
	 */
	public URSuiteScenarioDetails(final IApplicationItem suite, final ExecutedScenarioDetails detail ) {
		this.suite = suite;
		result = new URSuiteResultDetails();
		this.suiteId     = suite.getID();
		this.executionId = (Long)detail.getExecutionId();
		
		result.setTestId(suite.getID());
		
		result.setName(suite.getName());
		result.setTestName(suite.getName());
		
		result.setStartDate(new Date(detail.getStartTime()));
		result.setDuration(detail.getDuration());
		result.setVerdict(URSuiteResultDetails.getVerdict(detail.getStatus()));
		// The phase is fixed at COMPLETED, so the status is either STOPPED_BY_USER for a cancelled
		// run or COMPLETE.
		result.setStatus(URSuiteResultDetails.getStatus(JobPhase.COMPLETED, detail.getStatus()));
		
		this.setResultName(suite.getName());
		this.setOverwrite(true);
		this.detail = detail;
	}
	
	/**
	 * Searches the children depth-first, in order, and stops at the first test. For children
	 * [suite S1 with no tests, test T], S1 yields an empty list, the loop continues, and the
	 * result is [T's id]. With no test anywhere in the tree, the result is an empty list.
	 */
	public List<Long> getFirstTestExecutionId() {
		List<Long> ret = new ArrayList<>();
		for(AbstractExecutedResourceDetails d : detail.getChildren()) {
			
			if (d instanceof ExecutedTestDetails ) {
				ret.add((Long)((ExecutedTestDetails)d).getExecutionId());
				return ret;
			} else if(d instanceof ExecutedSuiteDetails) {
				ExecutedSuiteDetails sd = (ExecutedSuiteDetails)d;

				// The wrapper is built only to recurse into the nested scenario and reuses the
				// same application item. Its result fields are not used.
				URSuiteScenarioDetails urdetail = new URSuiteScenarioDetails(suite, sd.getExecutedScenarioDetails());
				
				ret = urdetail.getFirstTestExecutionId();
				if(!ret.isEmpty()) {
					return ret;
				}
			}
		}

		return ret;
	}
	
	public URSuiteResultDetails getResult() {
		return result;
	}

	public String getSuiteId() {
		return suiteId;
	}

	public void setSuiteId(String suiteId) {
		this.suiteId = suiteId;
	}

	public long getExecutionId() {
		return executionId;
	}

	public void setExecutionId(long executionId) {
		this.executionId = executionId;
	}
	
	/**
	 * Two instances are equal when they have the same suite id and equal result details, meaning
	 * the same test id and start date. This instance's suite id must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof URSuiteScenarioDetails && this.getSuiteId().equals(((URSuiteScenarioDetails)o).getSuiteId())
			&& this.getResult().equals(((URSuiteScenarioDetails)o).getResult())) {
			return true;
		}
		return false;
	}
}
