/*
 * Builds the model behind a message comparison. merge runs validation and then filter field
 * actions between the outcome and comparison messages, gathering every result into one
 * ActionResultMultiValueMap. It then expands the comparison message and normalises the outcome
 * against the context's tag data store. Finally it merges both into a MergedMessageNode tree that
 * carries those results and wraps that tree in a ComparisonModel. The package-level
 * processActionsForMessageDiff reruns the same two passes for an existing merged node. Each pass
 * builds a new context from the caller's with only one action category switched on.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.project.core.Project;

/**
 * This class contains the logic that provides the model behind the comparison.
 *
 */
public class MessageComparisonEngine {

    /**
     * The actions run on the messages before they are expanded and normalised. The resolve flag
     * reaches only the validation pass, because filters are always processed without resolving
     * repeating nodes.
     */
    static ComparisonModel merge(MessageFieldNode outcome, MessageFieldNode comparison, FieldActionProcessingContext ctx, Project project, FieldActionCategory category, boolean resolve) {
    	ActionResultMultiValueMap actionResultRegistry = new ActionResultMultiValueMap();
    	
        // The results are gathered before the tree exists and are attached to the root only at the
        // end, by the private merge.
        processActionsForMessageDiff(outcome, comparison, ctx, category, actionResultRegistry, resolve);
        MessageFieldNode right = comparison;
        
        
        MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(right, ctx );
        
        // The normalised outcome becomes the left, expected side of the merge; the expanded
        // comparison message becomes the right side.
        MessageFieldNode left = MessageProcessingUtils.normaliseTagValidatedMessage(outcome, ctx.getTagDataStore());
        final MergedMessageNode root = MessageComparisonEngine.merge(left, right, ctx, actionResultRegistry, category);

        return new ComparisonModel(root, project);
    }
    
   
   
    /**
     * Takes the left data as the outcome and the right data as the comparison. The category comes
     * from the left data. The merged node must have both left and right data, because both are
     * read here.
     */
    static void processActionsForMessageDiff(final MergedMessageNode outcome, ActionResultCollection resultCollection, boolean resolve) {
        processActionsForMessageDiff(outcome.getLeftData().getMessageFieldNode(), 
        		outcome.getRightData().getMessageFieldNode(), 
        		outcome.getFieldActionProcessingContext(), 
        		outcome.getLeftData().getFieldActionCategory(),
        		resultCollection, 
        		resolve);
    }
    
    /**
     * Validation runs before filtering, and both passes write into the same result collection.
     */
    private static void processActionsForMessageDiff(MessageFieldNode outcome, MessageFieldNode comparison, FieldActionProcessingContext ctx, FieldActionCategory category, ActionResultCollection resultCollection, boolean resolve) {
    	    
        //validation
        FieldActionProcessingContext processingCtx = createValidationContext(ctx);
        processValidationActionsForMessageDiff(outcome, comparison, processingCtx, resultCollection, resolve);
        
        //filters
        processingCtx = createFilterContext(ctx);
        processFiltersForMessageDiff(outcome, comparison, processingCtx, resultCollection);
    }

	/**
	 * Process the validation action and create bunch of action result registry 
	 * @param expected					the outcome message
	 * @param actual					the comparison message
	 * @param processingContext			the processing-context
	 * @param comparisonResultRegistry	
	 * @param resolve					if <code>true</code> repeating nodes are processed as well
	 */
    private static void processValidationActionsForMessageDiff(MessageFieldNode expected, MessageFieldNode actual, FieldActionProcessingContext processingContext, ActionResultCollection comparisonResultRegistry, boolean resolve) {
    	
    	// A null collection is replaced by a local ActionResultList, so processing still runs but
    	// its results stay inside this method.
    	if (comparisonResultRegistry == null) {
    		comparisonResultRegistry = new ActionResultList();
    	}
    	
    	// All four result levels, FATAL, WARNING, PASS and COMPILE, are switched on before
    	// processing.
    	comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);
        
        // The expected message is compiled before processing; this compiled result is used only
        // when resolve is true.
        final MessageCompilationUtils.MessageCompilationResults preCompileMessage = MessageCompilationUtils.compileMessage(expected);
        preCompileMessage.disableClone();
        
        process(processingContext, comparisonResultRegistry, resolve, preCompileMessage, new MessageActionProcessor(expected, actual));
    }

	/**
	 * Process the filter actions and create bunch of actionResultRegistry
	 * 
	 * @param outcome					- the outcome message
	 * @param comparison				- the comparison message
	 * @param processingCtx				- the processing-context
	 * @param comparisonResultRegistry
	 */
    private static void processFiltersForMessageDiff(MessageFieldNode outcome, MessageFieldNode comparison, FieldActionProcessingContext processingCtx, ActionResultCollection comparisonResultRegistry) {
    	if (comparisonResultRegistry == null) {
    		comparisonResultRegistry = new ActionResultList();
    	}
    	
    	comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
    	comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
    	comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
    	comparisonResultRegistry.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);
    	
        final MessageCompilationUtils.MessageCompilationResults preCompileMessage = MessageCompilationUtils.compileMessage(outcome);
        preCompileMessage.disableClone();
        
        // The filter pass always takes the non-repeating path and uses MessageActionProcessor's
        // filter phaser.
        process(processingCtx, comparisonResultRegistry, false /*resolve? */, preCompileMessage, new MessageActionProcessor(outcome, comparison, MessageActionProcessor.newPhaserForFilter()));
	}
    
    /**
     * Creates the correct processor, and go through all the actions in this context
     */
    private static void process(FieldActionProcessingContext processingContext, ActionResultCollection comparisonResultRegistry, boolean resolve, final MessageCompilationUtils.MessageCompilationResults preCompileMessage, final MessageActionProcessor messageActionProcessor) {
    	// When resolve is true, the full process runs with the compiled message. Otherwise
    	// processNonRepeating runs, and the compiled message is left unused.
    	if (resolve) {
    		messageActionProcessor.process(comparisonResultRegistry, processingContext, preCompileMessage);
    	}
    	else {
    		messageActionProcessor.processNonRepeating(comparisonResultRegistry, processingContext);
    	}
    }
    
    /**
     * Turns off FILTER, VALUE and STORE and turns on VALIDATE, so only validation actions run in
     * this pass.
     */
    private static FieldActionProcessingContext createValidationContext(final FieldActionProcessingContext ctx) {
    	DefaultFieldActionProcessingContext processingCtx = new DefaultFieldActionProcessingContext(ctx);
        processingCtx.setActionFlag(FieldActionCategory.FILTER, false);
        processingCtx.setActionFlag(FieldActionCategory.VALUE, false);
        processingCtx.setActionFlag(FieldActionCategory.STORE, false);
        processingCtx.setActionFlag(FieldActionCategory.VALIDATE, true);
        
        return processingCtx;
    }
    
    /**
     * The mirror of createValidationContext: only FILTER is on.
     */
    private static FieldActionProcessingContext createFilterContext(final FieldActionProcessingContext ctx) {
    	DefaultFieldActionProcessingContext processingCtx = new DefaultFieldActionProcessingContext(ctx);
        processingCtx.setActionFlag(FieldActionCategory.FILTER, true);
        processingCtx.setActionFlag(FieldActionCategory.VALUE, false);
        processingCtx.setActionFlag(FieldActionCategory.STORE, false);
        processingCtx.setActionFlag(FieldActionCategory.VALIDATE, false);
        
        return processingCtx;
    }
    
    private static MergedMessageNode merge(MessageFieldNode expectedRoot, MessageFieldNode actualRoot, FieldActionProcessingContext ctx, ActionResultMultiValueMap registry, FieldActionCategory category) {
    	// createMergedNode builds the root from both messages, and mergeTree then fills in the
    	// merged children beneath it.
    	MergedMessageNode root = MergedMessageNodeUtils.createMergedNode(ctx, expectedRoot, actualRoot, category);
    	
    	MergedMessageNodeUtils.mergeTree(root);

        root.setActionResultsRegistry(registry);
        return root;
    }
}
