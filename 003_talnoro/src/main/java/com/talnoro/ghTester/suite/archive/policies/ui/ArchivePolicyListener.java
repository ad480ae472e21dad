/*
 * Callback contract: one method gets two Long dates, the other signals clearing.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

public interface ArchivePolicyListener {

	void policyDefined(Long policyDate, Long inEffectDate);

	void policyCleared();

}
