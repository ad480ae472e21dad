/*
 * Defines a pre-run step as a Consumer of ILaunch applied to a job before it executes, with its
 * own andThen so that steps chain into a PreJobExecution and the no-op NONE drops out of chains.
 * putAllUserOutputTagsWhenJobCompletes returns a step that only attaches a status listener; when
 * the job reaches COMPLETED, that listener copies the job's output user tags into the caller's
 * map.
 */
package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;
import com.talnoro.tags.user.UserTagDescriptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Pre-run action to be completed on a job before execution.
 */
public interface PreJobExecution extends Consumer<ILaunch>{

    /**
     * A no-op step; its andThen returns the following step itself, so no wrapping lambda is built.
     */
    public static final PreJobExecution NONE = new PreJobExecution() {
        @Override
        public void accept(final ILaunch t) {
            /*
             *
             * do nothing.
             */
        }

        @Override
        public PreJobExecution andThen(final PreJobExecution after) {
            Objects.requireNonNull(after);
            return after;
        }
    };

    /**
     * Keeps the result a PreJobExecution. Appending NONE returns this, so x.andThen(NONE) is x and
     * NONE.andThen(x) is x. Otherwise the lambda runs this step and then after on the same job; if
     * accept throws, after does not run.
     */
    default PreJobExecution andThen(final PreJobExecution after) {
        Objects.requireNonNull(after);
        if (NONE == after) {
            return this;
        }
        return (t) -> {
            accept(t);
            after.accept(t);
        };
    }

    /**
     * Appends to the given out parameter map all output data tags on a job's
     * User tag data store. With this executor all output tags will be put
     * in the given map when job execution is complete. The map should not be
     * considered valid until the job has completed.
     */
    public static PreJobExecution putAllUserOutputTagsWhenJobCompletes(final Map<String, String> out) {

        // One listener instance is shared by every job the returned step accepts, so all of them
        // write into the same out map and a later job overwrites tags of equal name.
        final JobStatusListener outputTagAppender = new JobStatusListener() {
            @Override
            public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                /*
                 * Add the output tags
                 */
                if(JobPhase.COMPLETED.equals(currentPhase)){
                    // Removed on COMPLETED so each job's tags are copied once.
                    job.removeJobStatusListener(this);
                    final TestTask testTask = job.getData().getTestTask();
                    if( testTask != null ) {
                        final TagDataStore tagDataStore = testTask.getContext().getTagDataStore();
                        if (tagDataStore instanceof UserTagDataStore) {
                            final List<UserTag> userTags = ((UserTagDataStore)tagDataStore).getAllUserTags();
                            if (userTags != null) {
                                // Collected into a local map first and added to out with a single
                                // putAll.
                                final Map<String, String> outputTags = new HashMap<>();
                                for(final UserTag userTag: userTags){
                                    final UserTagDescriptor tagDescriptor = userTag.getDescriptor();
                                    if (tagDescriptor != null && tagDescriptor.isOutput()) {
                                        final String name = userTag.getName();
                                        final Object data = userTag.getValue();
                                        // A null value becomes the empty string; a value of 42 is
                                        // stored as "42".
                                        final String value =  data == null ? "" : String.valueOf(data);
                                        outputTags.put(name, value);
                                    }
                                }
                                out.putAll(outputTags);
                            }
                        }
                    }
                }
            }
        };

        return new PreJobExecution() {
            @Override
            public void accept(final ILaunch job) {
                job.addJobStatusListener(outputTagAppender);
            }
        };
    }
}
