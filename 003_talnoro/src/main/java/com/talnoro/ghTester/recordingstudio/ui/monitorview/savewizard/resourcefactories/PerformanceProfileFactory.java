package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.resources.perfprofile.DelayDistributions;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfilePhase;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;
import com.talnoro.ghTester.resources.perfprofile.TimeUnits;
import com.talnoro.ghTester.stub.responsetimes.DelayParameter;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.responsetimes.ResponseTimeType;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceDataModel;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates Performance Profile resources from the items recorded in the Monitor View.
 * <p>
 * The items are grouped by their monitor data resource ID, and one Performance Profile is created
 * for each group. Within a group, items with the same group number form a transaction whose delay
 * is the time between its earliest and latest item. Transactions are sorted by start time and
 * allocated to phases by the whole number of seconds since the first transaction started.
 * </p>
 * <p>
 * Each {@link PerformanceProfilePhase} gets the minimum and maximum transaction delay of the phase
 * and a duration up to the start of the next phase; the final phase has a zero duration.
 * </p>
 */
public class PerformanceProfileFactory implements ResourceFactory {

	private Project project;
	private List<RecordingStudioWizardItem> items;
	private List<String> pprResourceIds;
	private String resourceName;
	
	/**
	 * A helper class holding the items of one recorded transaction.
	 * <p>
	 * It finds the start and end times and the delay of the transaction. All methods are {@code private} to the class.
	 * </p>
	 */
	private class Transaction implements Comparable<Transaction> {
		/**
		 * The start and end times begin at sentinels, so calcTimes must run before the times, the
		 * delay or the ordering are used.
		 */
		private final List<RecordingStudioWizardItem> rswItems;
		private long startTime = Long.MAX_VALUE;
		private long endTime = 0;
		private long delay;
		
		private Transaction() {
			this.rswItems = new ArrayList<RecordingStudioWizardItem>();
		}
		
		private void addItem(RecordingStudioWizardItem rswItem) {
			rswItems.add(rswItem);
		}
		
		/**
		 * For example, items at 1000, 1250 and 1400 give a start of 1000, an end of 1400 and a
		 * delay of 400.
		 */
		private void calcTimes(){
			long rswTimestamp;
			for (RecordingStudioWizardItem rswItem: rswItems) {
				rswTimestamp = rswItem.getTimestamp();
				startTime = rswTimestamp < startTime ? rswTimestamp : startTime;
				endTime = rswTimestamp > endTime ? rswTimestamp : endTime;
			}
			delay = endTime - startTime;
		}
		
		private long getStartTime(){
			return startTime;
		}
		
		private long getDelay(){
			return delay;
		}
		
		@Override
		public int compareTo(Transaction t) {
			if (startTime < t.startTime){
				return -1;
			}
			else if (startTime > t.startTime){
				return 1;
			}
			else{
				return 0;
			}
		}
	}
	
    private String stubResourceId = null;
	private ProblemsModel problems;
	
	private static final long PHASE_LENGTH_MIN = 1*1000;

	/**
	 * Creates the Performance Profiles for the events held in the {@link WizardContext}.
	 * <p>
	 * The resource name is taken from the name function applied to the first transaction of the first artifact.
	 * If {@link #setStubResourceId(String)} was called beforehand, the profiles are also set as the response
	 * times of that stub.
	 * </p>
	 * @param context	- The {@link WizardContext} holding the project, artifacts and events
	 * @param problems	- The {@link ProblemsModel} used when saving
	 * @param monitor	- The progress monitor
	 * 
	 * @return	- An unmodifiable {@link List} of the IDs of the created Performance Profiles.
	 */
	@Override
	public List<String> create(WizardContext context, ProblemsModel problems, IProgressMonitor monitor) {
		// setStubResourceId must be called before this for the profiles to be linked to a stub.
		this.project = (Project) context.getAttribute("project");
		this.problems = problems;
		
		ArtifactProvider.Artifact artifact = Iterables.getFirst(ArtifactProvider.getArtifacts(context));
        // The name is computed here, once, from the first transaction of the first artifact.
        ResourceFactory.Hint hint = getHintForCreatingNewResources(context, artifact);
        resourceName = hint.name();
		
		// Get all of the Recording Studio Wizard Items that represent this Performance Profile
		Collection<RecordingStudioWizardItem> rswItems = (Collection<RecordingStudioWizardItem>)context.getAttribute("events"); //$NON-NLS-1$
		// Copied into a new list, so later changes to the context collection do not affect this
		// run.
		items = new ArrayList<RecordingStudioWizardItem>();
		items.addAll(rswItems);
		pprResourceIds = new ArrayList<String>();
		monitor.beginTask(GHMessages.PerformanceProfileFactory_savingPerformanceProfile, 100); //$NON-NLS-1$
		createPerformanceProfiles(this.stubResourceId);
		return Collections.unmodifiableList(pprResourceIds);
	}
	
	/**
	 * Sets the ID of the stub whose response times are set to the created Performance Profiles.
	 * 
	 * @param stubResourceId	The stub resource ID.
	 */
    public void setStubResourceId(String stubResourceId) {
    	this.stubResourceId  = stubResourceId;
    }
	
	/**
	 * Creates and saves one {@link PerformanceProfileResource} for each monitor data resource ID of the
	 * {@code items}.
	 * <p>
	 * If {@code stubResourceId} is not {@code null}, the response time of the stub for that monitor data
	 * resource ID is set to the new profile, the stub is saved and the profile takes the stub's name.
	 * </p>
	 */
	public void createPerformanceProfiles(String stubResourceId) {
		// Keep a map from the monitor data ID to its items
		Map<String, List<RecordingStudioWizardItem>> allItems = new HashMap<String, List<RecordingStudioWizardItem>>(); 
		for (RecordingStudioWizardItem item : items) {
			String monitorDataResourceId = item.getMonitorDataResourceId();
			if(!allItems.containsKey(monitorDataResourceId)) {
				List<RecordingStudioWizardItem> operationItems = new ArrayList<RecordingStudioWizardItem>();
				allItems.put(monitorDataResourceId, operationItems);
			}
			allItems.get(monitorDataResourceId).add(item);
		}

		// The keys of a HashMap are visited in no set order, so profiles are created and their IDs
		// listed in no particular order.
		for(String monitorDataResourceId : allItems.keySet()) {			
			
			String pprName = null;
			List<PerformanceProfilePhase> phases = createPhasesFromItems(allItems.get(monitorDataResourceId));
			PerformanceProfileResource pprResource = createPprFromPhases(phases);			
			
			// The ID is recorded before the stub or the profile is saved.
			pprResourceIds.add(pprResource.getID());
			
			if(stubResourceId != null){
				IApplicationItem stubItem = project.getApplicationModel().getItem(stubResourceId);
				pprName = stubItem.getName();
				StubDefinition stubDefinition = (StubDefinition) project.getApplicationModel().getEditableResource(stubItem.getID());
				ResponseConfig.Builder builder = new ResponseConfig.Builder(ResponseTimeType.PERFORMANCE_PROFILE);
				// The stub's response time takes its delays from the profile through RESOURCE_ID;
				// the fixed min and max are both zero.
				builder.setParameter(DelayParameter.MAX, "0");
				builder.setParameter(DelayParameter.MIN, "0");
				builder.setParameter(DelayParameter.RESOURCE_ID, pprResource.getID());
				ResponseConfig responseConfig = builder.build();
				ResourceDataModel<ResponseConfig> resourceDataModel = stubDefinition.getProperties().getResponseTimesDataModel();
		        resourceDataModel.setValue(monitorDataResourceId, responseConfig);
		        // The stub is saved before the profile it refers to.
		        project.getApplicationModel().saveEditableResource(stubItem.getID(), stubDefinition);
			}
			
			// Without a stub, every profile gets the same name from the hint.
			pprName = pprName == null ? resourceName : pprName;
			RecordingStudioWizardUtils.save(problems, pprResource, pprName, monitorDataResourceId);
			this.project.getApplicationModel().saveEditableResource(pprResource.getID(), pprResource);		
		}
	}

	/**
	 * Creates, populates and returns a {@link List} of {@link PerformanceProfilePhase} objects
	 * from a passed {@link List} {@code rswItems} of {@link RecordingStudioWizardItem} objects.
	 * <p>
	 * The items are grouped into transactions by their group number, the transactions are allocated to
	 * one-second phases by start time, and each phase is described by a
	 * {@code Map<DistributionConfiguration,Object> configuration} holding its duration and its minimum and
	 * maximum transaction delay.
	 * </p>
	 * @param rswItems - A {@link List} of {@link RecordingStudioWizardItem} objects to be processed
	 * @return	- A {@link List} of {@link PerformanceProfilePhase} objects.
	 * 
	 * @throws IllegalArgumentException if argument is {@code null} or empty
	 */
	List<PerformanceProfilePhase> createPhasesFromItems(List<RecordingStudioWizardItem> rswItems){
		
		// createPerformanceProfiles never hits this, because each group holds at least one item.
		if (rswItems == null || rswItems.size() == 0){
			throw new IllegalArgumentException("Argument is null or it represents an empty list");
		}
		
		// Build up initial transactions from monitor view generated items
		Map<Integer,Transaction> transactionsMap = new HashMap<Integer,Transaction>();
		List<Transaction> transactions = new ArrayList<Transaction>();
		
		for (RecordingStudioWizardItem rswItem: rswItems){
			int groupNum = rswItem.getGroup();
			// The transactions list keeps groups in the order they are first seen, which becomes
			// the tie order for the sort.
			if (!transactionsMap.keySet().contains(groupNum)){
				Transaction transaction = new Transaction();
				transactionsMap.put(groupNum,transaction);
				transactions.add(transaction);
			}
			transactionsMap.get(groupNum).addItem(rswItem);
		}
		
		// tidy up the internal transaction objects
		for (Transaction t : transactions){
			t.calcTimes();
		}
		
		// sort transactions by start time
		Collections.sort(transactions);
		
		// allocate transactions to phases based on start times
		Map<Long,List<Transaction>> allocationsMap = new HashMap<Long,List<Transaction>>();
		// The list is sorted, so index 0 holds the earliest start and every offset is zero or
		// more.
		long profileStartTime = transactions.get(0).getStartTime();
		for (int i = 0; i < transactions.size(); i++){
			// Whole seconds since the first start. With starts at 1000, 1800 and 3500 the keys are
			// 0, 0 and 2, which gives two phases.
			long phaseTime = (transactions.get(i).getStartTime()-profileStartTime)/(1000);
			if (allocationsMap.containsKey(phaseTime) == false){
				List<Transaction> phaseAllocation = new ArrayList<Transaction>();
				allocationsMap.put(phaseTime, phaseAllocation);
			}
			allocationsMap.get(phaseTime).add(transactions.get(i));
		}
		
		// calculate min-max delays for each phase
		Map<DistributionConfiguration,Object> configuration = new HashMap<DistributionConfiguration,Object>();
		List<PerformanceProfilePhase> phases = new ArrayList<PerformanceProfilePhase>();
		Set<Long> phaseTimesSet = new TreeSet<Long>();
		// The TreeSet puts the phase keys in ascending order, so phases follow time order.
		phaseTimesSet.addAll(allocationsMap.keySet()); //automatically sorted
		Object [] phaseTimes = phaseTimesSet.toArray();
		for (int i = 0; i < phaseTimes.length; i++){
			List<Transaction> phaseAllocation = allocationsMap.get(phaseTimes[i]);
			// Every phase holds at least one transaction, so minDelay never stays at
			// Long.MAX_VALUE.
			long minDelay = Long.MAX_VALUE;
			long maxDelay = 0;
			for (Transaction t: phaseAllocation){
				minDelay = t.getDelay() < minDelay ? t.getDelay() : minDelay;
				maxDelay = t.getDelay() > maxDelay ? t.getDelay() : maxDelay;
			}
			long duration;
			if (i != phaseTimes.length-1){
				// The gap between phase keys, times 1000. With keys 0 and 2, the first phase lasts
				// 2000.
				duration = ((Long)phaseTimes[i+1] - (Long)phaseTimes[i])*(1000);
			}
			else{
				// the final phase has no duration
				duration = 0;
			}
			// The same map instance is filled again for every phase and passed to each
			// PerformanceProfilePhase.
			configuration.put(DistributionConfiguration.DURATION, duration);
			configuration.put(DistributionConfiguration.MIN, minDelay);
			configuration.put(DistributionConfiguration.MAX, maxDelay);
			PerformanceProfilePhase phase = new PerformanceProfilePhase(configuration);
			phases.add(phase);
		}
		
		return phases;
	}

	private PerformanceProfileResource createPprFromPhases(
			List<PerformanceProfilePhase> phases) {
		PerformanceProfileResource pprResource = (PerformanceProfileResource) 
				EditableResourceManager.getInstance().getFactory("performance_profile_resource").create(project);
		pprResource.setTimeUnits(TimeUnits.SECONDS);
		pprResource.setDelayDistribution(DelayDistributions.FIXED);
		pprResource.setPhases(phases);
		return pprResource;
	}
	

	/**
	 * Gets the best guess at the hints used for naming new resources of this factory.
	 * 
	 * @param context the wizard context
	 * @param artifact the artefact being used
	 * 
	 * @return the resource name
	 */
	private ResourceFactory.Hint getHintForCreatingNewResources(WizardContext context, final ArtifactProvider.Artifact artifact) {

		final Function<RecordingStudioEvent, String> nameFunction = (Function<RecordingStudioEvent, String>)context.getAttribute("name.function"); //$NON-NLS-1$
		
		return new ResourceFactory.Hint() {
			
			// Applied once, when the hint is created. The artifact must have at least one
			// transaction.
			String name = nameFunction.apply(artifact.getTransactions().get(0).getItem().getEvent());
			
			@Override
			public String name() {
				return name;
			}
		};
	}
}
