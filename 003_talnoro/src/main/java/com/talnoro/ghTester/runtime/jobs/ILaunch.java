package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.HierarchyNode;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.utils.throwable.GHException;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the execution of a job.
 */
public interface ILaunch {
	ILaunchExtendedMetrics getExtendedMetrics();
	
	long getTargetCompletedCount();
	
	/**
	 * Gets the number of iterations this job has completed.
	 * @return number of iterations
	 */
	long getCompletedCount();
	/**
	 * Gets the current phase the job is in.
	 * @return current job phase
	 */
	JobPhase getPhase();
	/**
	 * Gets the current state the job is in.
	 * @return current job state
	 */
	JobState getState();

	/**
	 * Executes the job.
	 *
	 *
	 * @param executionSync
	 * 			a {@link JobSync} instance that the job should wait on before beginning execution. If {@code null}
	 * 			then the job will start immediately
	 */
	void execute(final CountDownLatch executionSync) throws GHException;

	/**
	 * Terminates execution of this job.
	 */
	boolean terminate(TerminationTrigger triggeredBy);


	/**
	 * Adds a job status listener.
	 *
	 * @param jobStatusListener
	 *            The listener to add.
	 */
	void addJobStatusListener(JobStatusListener jobStatusListener);

	/**
	 * Adds a listener that is notified once, when the job reaches the completed phase.
	 *
	 * @param listener to add
	 */
	default void addJobCompleteListener(final Consumer<ILaunch> listener) {
		addJobStatusListener(new JobStatusListener() {
			@Override
			public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
				if(currentPhase == JobPhase.COMPLETED) {
					// Removed before the callback, so the listener runs at most once and stays
					// removed even if it throws.
					job.removeJobStatusListener(this);
					listener.accept(job);
				}				
			}
		});
	}

	/**
	 * Removes a previously added job status listener.
	 *
	 * @param jobStatusListener
	 *            The listener to remove.
	 */
	void removeJobStatusListener(JobStatusListener jobStatusListener);

	default boolean isUserControlled() {
		return true;
	}

	JobData getData();

	String getName();

	/**
	 * Keeps the text after the last slash: "suite/tests/run" gives "run". A name without a slash
	 * is returned whole, null stays null, and a trailing slash gives "".
	 */
	default String getShortName() {
		String name = getName();
		if (name != null) {
			int lastSlash = name.lastIndexOf("/");
			if (lastSlash != -1) {
				return name.substring(lastSlash+1);
			}
		}
		return name;
	}

	String getIconURL();

	void setIconURL(String URL);

	/**
	 * Empty when there is no job data, no application item or no type.
	 */
	default Optional<String> getResourceType(){
		return Optional.ofNullable(getData())
				.map(JobData::getApplicationItem)
				.map(HierarchyNode::getType);
	}

	default Optional<String> getResourceId(){
		return Optional.ofNullable(getData())
				.map(JobData::getApplicationItem)
				.map(IApplicationItem::getID);
	}

	/**
	 * resourceType must not be null, because the method reference to its equals throws
	 * immediately.
	 */
	default boolean isResourceType(String resourceType){
		return getResourceType()
				.filter(resourceType::equals)
				.isPresent();
	}

	/**
	 * Logs under the implementing class's name, then writes to the job console; unlike
	 * getResourceType, this needs getData() to be non-null.
	 */
	default void handleException(Throwable t) {
		Logger.getLogger(getClass().getName()).log(Level.SEVERE, "", t);
		getData().getConsole().writeln(ConsoleEventFactory.error(t));
	}

	int getId();


}
