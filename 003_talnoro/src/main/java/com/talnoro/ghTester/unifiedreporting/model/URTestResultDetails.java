/*
 * Carries the registry-facing description of one test run: names, ids, tags, start date, duration,
 * verdict and status. Its constant test type is specific to tests, while the asset type and
 * contributor are fixed to the same values as for suites. Static helpers turn a job's state and
 * phase into the registry's verdict and status values. Two instances are equal when their test id
 * and start date match.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.hcl.test.qs.resultsregistry.AssetContributor;
import com.hcl.test.qs.resultsregistry.AssetType;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class URTestResultDetails implements IResultDetails {
	
	private long           duration;
	private Date           startDate;
	private ResultVerdict  verdict;
	private ResultStatus   status;
	private String         name;
	private String         testName;
	private List<String>   tags;
	private String         testId;
	private boolean        alreadyPublished;
	
	/**
	 * A constant test type returned by getTestType for every instance.
	 */
	private static final String TEST_ID = "com.ibm.rational.test.rit.test";
	
	/**
	 * The asset type is APISUITE even for a single test.
	 */
	public AssetType getTestAssetType() {
		return AssetType.APISUITE;
	}

	public AssetContributor getTestAssetContributor() {
		return AssetContributor.API;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getTestName() {
		return this.testName;
	}
	
	public void setTestName(String testName) {
		this.testName = testName;
	}
	
	public String getTestId() {
		return testId;
	}
	
	public void setTestId(String id) {
		testId = id;
	}
	
	public String getTestType() {
		return TEST_ID;
	}

	/**
	 * The list is created empty on first access, so callers always get a non-null, modifiable list
	 * unless setTags has stored null or an unmodifiable list.
	 */
	public List<String> getTags() {
		if(tags == null) {
			tags = new ArrayList<>();
		}
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Returned exactly as set, with no change of unit.
	 */
	public long getDuration() {
		return duration;
	}

	@Override
	public ResultVerdict getVerdict() {
		return verdict;
	}

	public ResultStatus getStatus() {
		return status;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setVerdict(ResultVerdict verdict) {
		this.verdict = verdict;
	}

	public void setStatus(ResultStatus status) {
		this.status = status;
	}
	
	/**
	 * Only SUCCESSFUL gives PASS and FAILED gives FAIL. CANCELLED and every other state give
	 * INCONCLUSIVE. A null state throws NullPointerException from the enum switch.
	 */
	public static ResultVerdict getVerdict(JobState currentState) {
		
		switch(currentState){
		case SUCCESSFUL:
			return ResultVerdict.PASS;
        case FAILED:
            return ResultVerdict.FAIL;
        case CANCELLED:
            return ResultVerdict.INCONCLUSIVE;
        default:
            return ResultVerdict.INCONCLUSIVE;
        }
    }
	
	/**
	 * A cancelled job is reported as stopped by the user; any other state counts as complete.
	 */
	private static ResultStatus getCompleteStatus(JobState state){
		if(state == JobState.CANCELLED){
			return ResultStatus.STOPPED_BY_USER;
		}
		return ResultStatus.COMPLETE;
	}
	
	/**
	 * Phases up to READY always give RUNNING, whatever the state. FINALISING, FINALISED, COMPLETED
	 * and any other phase defer to the state. For example, (INITIALISED, SUCCESSFUL) gives
	 * RUNNING, while (FINALISED, SUCCESSFUL) gives COMPLETE.
	 */
	public static ResultStatus getStatus(JobPhase phase, JobState state){
		switch(phase){
		case PENDING:
			return ResultStatus.RUNNING;
		case STARTED:
			return ResultStatus.RUNNING;
		case INITIALISING:
			return ResultStatus.RUNNING;
		case INITIALISED:
			return ResultStatus.RUNNING;
		case READY:
			return ResultStatus.RUNNING;
		case FINALISING:
			return getCompleteStatus(state);
		case FINALISED:
			return getCompleteStatus(state);
		case COMPLETED:
			return getCompleteStatus(state);
		default:
			return getCompleteStatus(state);
			
		}
		
	}

	/**
	 * Only stored here; this class does not read the flag itself.
	 */
	public boolean isAlreadyPublished() {
		return alreadyPublished;
	}

	public void setAlreadyPublished(boolean alreadyPublished) {
		this.alreadyPublished = alreadyPublished;
	}
	
	/**
	 * Name, duration, verdict, status and tags are ignored. This instance's test id and start date
	 * must be non-null, or the comparison throws.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof URTestResultDetails && this.getTestId().equals(((URTestResultDetails)o).getTestId())
			&& this.getStartDate().equals(((URTestResultDetails)o).getStartDate())) {
			return true;
		}
		return false;
	}
	
}
