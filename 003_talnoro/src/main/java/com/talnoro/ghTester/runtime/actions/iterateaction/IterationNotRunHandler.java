package com.talnoro.ghTester.runtime.actions.iterateaction;

public interface IterationNotRunHandler  {
	void iterationNotRun(String iterationId, TargetIterationAction.IterationPaceController.IterationNotRunReason reason);
	
	
	/**
	 * Handler that ignores iterations that were not run.
	 */
	IterationNotRunHandler NONE = new IterationNotRunHandler() {
		@Override
		public void iterationNotRun(
				String iterationId,
				TargetIterationAction.IterationPaceController.IterationNotRunReason reason) {
			
		}
	};

}
