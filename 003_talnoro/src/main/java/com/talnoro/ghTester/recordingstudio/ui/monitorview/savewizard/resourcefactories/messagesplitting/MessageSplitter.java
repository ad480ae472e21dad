package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageImpl;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionImpl;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Takes merged messages and splits them wherever there is a merge
 *
 * Let's look at something called Level 1:
 * -------------------------------------
 *
 * A merged message consists of the following:
 * {@code
 * <root>
 * 
 * 		<type>
 * 			<static value="cat" member="[0]"/>
 * 		</type>
 * 
 * 		<power>
 * 			<range max="100" min="0" members="[0]"/>
 * 			<range max="1000" min="0" members="[1]"/>
 * 		</power>
 * 
 * 		<speed>
 * 			<range max="100" min="0" members="[0]"/>
 * 			<range max="200" min="0" members="[1]"/>
 * 		</speed>
 * 
 * 		<authenticated>
 * 			<static value="true" member="[0]"/>
 * 			<static value="false" member="[1]"/>
 * 		</authenticated>
 * 
 * </root>
 * }
 *
 * Now members can be
 * {{0}}
 * {{0,1}}
 * 
 * How do we find the divergences in members?
 *
 * First we walk the levels and in any level where the divergence is at the same node we start a new message.
 * We also start a new message when we consume all the children of the divergence point.
 * We combine all members at level that terminate a tree into a single message.
 *
 * The above merge results in two merges shown below
 * Note attributes removed for clarity, divergence is:
 * <type> because that's where it is first met when walking level by level
 *
 * {@code
 *
 * M0
 * <root>
 * 
 * 		<type  members="[0]">
 * 			<static value="cat" member="[0]"/>
 * 		</type>
 * 
 * 		<power members="[0]">
 * 			<range max="100" min="0" members="[0]"/>
 * 		</power>
 * 
 * 		<speed members="[0]">
 * 			<range max="100" min="0" members="[0]"/>
 * 		</speed>
 * 
 * 		<authenticated members="[0]">
 * 			<static value="true" member="[0]"/>
 * 		</authenticated>
 * 
 * </root>
 * 
 * M1
 * <root>
 * 
 * 		<type members="[1]">
 * 			<static value="cat" member="[1]"/>
 * 		</type>
 * 
 * 		<power members="[1]">
 * 			<range max="1000" min="0" members="[1]"/>
 * 		</power>
 * 
 * 		<speed members="[1]">
 * 			<range max="200" min="0" members="[1]"/>
 * 		</speed>
 * 
 * 		<authenticated members="[1]">
 * 			<static value="false" member="[1]"/>
 * 		</authenticated>
 * 
 * </root>
 * }
 *
 * Lets look at another example:
 * ---------------------------
 *
 * This is considerably more complicated and contains two separate opId message branch levels
 *
 * {@code
 * <root>
 * 	
 * 		<type>
 * 			<static value="cat" member="[0, 1, 2]"/>
 * 			<static value="snake" member="[3]"/>
 * 		</type>
 * 
 * 		<power>
 * 			<range max="100" min="0" members="[0, 2]"/>
 * 			<range max="1000" min="0" members="[1]"/>
 * 			<range min="0" max="250" members="[3]"/>
 * 		</power>
 * 
 * 	    <speed>
 * 	    	<static value="fixed" member="[0, 1]"/>
 * 	    	<range max="100" min="0" members="[2]"/>
 * 	    	<range max="200" min="0" members="[3]"/>
 * 	    </speed>
 * 
 * 		<authenticated>
 * 				<static value="true" member="[0, 2]"/>
 * 				<static value="false" member="[1]"/>
 * 				<range min="11" max="17" members="[3]"/>
 * 		</authenticated>
 * </root>
 * }
 *
 * Results in the following messages, note messages get split without any regard to counts, i.e.
 * just because there are two actions that have same divergence point, doesn't make a massive difference:
 *
 * {@code
 * M0:
 *
 * 	<root>
 * 	
 * 		<type member="[0, 1, 2]">
 * 			<static value="cat" member="[0, 1, 2]"/>
 * 		</type>
 * 
 * 		<power member="[0, 2]">
 * 			<range max="100" min="0" members="[0, 2]"/>
 * 		</power>
 * 
 * 	    <speed member="[0, 1]">
 * 	    	<static value="fixed" member="[0, 1]"/>
 * 	    </speed>
 * 
 * 		<authenticated member="[0, 2]">
 * 				<static value="true" member="[0, 2]"/>
 * 		</authenticated>
 * </root>
 * 
 * M1:
 * 
 * <root>
 * 	
 * 		<power members="[1]">
 * 			<range max="100" min="0" members="[1]"/>
 * 		</power>
 * 
 * 	    <speed members="[1]">
 * 	    	<static value="fixed" member="[1]"/>
 * 	    </speed>
 * 
 * 		<authenticated members="[1]">
 * 				<static value="true" member="[1]"/>
 * 		</authenticated>
 * </root>
 * 
 * 
 * M2:
 *
 *
 * <root>
 * 	
 * 		<type member="[3]">
 * 			<static value="snake" member="[3]"/>
 * 		</type>
 * 
 * 		<power member="[3]">
 * 			<range max="250" min="0" members="[3]"/>
 * 		</power>
 * 
 * 	    <speed members="[3]">
 * 	    	<range max="100" min="0" members="[2]"/>
 * 	    	<range max="200" min="0" members="[3]"/>
 * 	    </speed>
 * 
 * 		<authenticated member="[3]">
 * 				<range min="11" max="17" members="[3]"/>
 * 		</authenticated>
 * </root>
 * }
 *
 *
 *
 *
 * See if we had members that were dependent on each other:
 *
 * {@code
 * M0:
 *
 * {
 * 	"type":"cat",
 * 	"weight": 23,
 * 	"authenticated": true,
 *  "color": "black"
 * }
 *
 *
 * M1:
 *
 * {
 * 	"type":"cat",
 * 	"weight": 30,
 * 	"authenticated": true
 * }
 *
 * M1:
 *
 * {
 * 	"type":"cat",
 * 	"weight": 34,
 * 	"authenticated": false
 * }
 *
 *
 * }
 *
 * The sets of members here are {{0}, {0,1}, {1,2}}
 *
 * In this example members shared the same set of divergence paths,
 * but it doesn't always work out like that.
 *
 * TODO handle being passed a null messageprovider node or an enveloped messageprovider node
 *
 */
public class MessageSplitter {

	/**
	 * Keeps only items whose group number is in the given set.
	 */
	private static final class GroupPredicate implements Predicate<RecordingStudioWizardItem> {
		private final Set<Integer> intersection;

		private GroupPredicate(Set<Integer> intersection) {
			this.intersection = intersection;
		}

		@Override
		public boolean matches(RecordingStudioWizardItem t) {
			return intersection.contains(t.getGroup());
		}
	}

	/**
	 * Returns one Transaction per distinct pattern of members, largest total member count first.
	 * The returned list is read-only.
	 */
	public static List<Transaction> split(Transaction mergedtransaction) {
		return new MessageSplitter(mergedtransaction).getSeparatedMessages();
	}

	/**
	 * Works on a clone so the merged message stays whole for the splits that follow. The node at
	 * the path keeps its children and loses its siblings.
	 */
	private static MessageFieldNode createNewBodyForRoot(Envelope<MessageFieldNode> origEnvelope, Path pathSetToRemove) {
		MessageFieldNode newBody = origEnvelope.getBody().cloneNode();
		MessageFieldNode rootNode = MessageProcessingUtils.getNode(pathSetToRemove.getSegments(), newBody);

		MessageFieldNode parent = (MessageFieldNode) rootNode.getParent();
		// rootNode was looked up before its parent is cleared, which is what lets it be re-added
		// as the only child.
		parent.removeAllChildren();
		parent.addChild(rootNode);

		return newBody;
	}

	/**
	 * Reads only the first item of each source list, so each list must be non-empty and its items
	 * must share one group.
	 */
	private static Members findAllGroupNumbers(Iterable<List<RecordingStudioWizardItem>> groups) {
		Set<Integer> temp = new HashSet<>();
		for (List<RecordingStudioWizardItem> group : groups) {
			temp.add(Iterables.getFirst(group).getGroup());
		}
		return new MembersImpl(temp);
	}

	private final Members all;
	private final List<Transaction> separatedNthMerges;
	private final TransactionToSplit transaction;


	/**
	 * transaction, all and separatedNthMerges must be set before findDistinctMemberSets runs,
	 * because it reads the first two and the visitor appends to the third.
	 */
	private MessageSplitter(Transaction mergedTransaction) {
		this.transaction = new TransactionToSplitImpl(mergedTransaction.getMessages());
		this.separatedNthMerges = new ArrayList<>();
		this.all = findAllGroupNumbers(mergedTransaction.getTransactionSources());

		findDistinctMemberSets(transaction, new Visitor<List<SplitPoint>>() {
			@Override
			public void visit(List<SplitPoint> splitPoints) {
				createSingleSplitPointClone(splitPoints);
			}
		});
	}

	private List<Transaction> getSeparatedMessages() {
		return Collections.unmodifiableList(separatedNthMerges);
	}

	/**
	 * For each group, collects the Members it falls in for each message, stopping at the first
	 * message that lacks the group. Equal lists collapse, and each remaining list yields one
	 * transaction. Example: message 1 has groups {0,1} and message 2 has {0}. Group 0 gives
	 * [{0,1},{0}] and group 1 gives [{0,1}], with totals 3 and 2.
	 */
	private void findDistinctMemberSets(TransactionToSplit transaction, Visitor<List<SplitPoint>> splitPointVisitor) {
		List<List<Members>> coordinateSets = new ArrayList<List<Members>>();
		for (int groupNumber : all.getGroupNumbers()) {
			List<Members> coordinates = new ArrayList<Members>();
			for (MessageSplit message : transaction.getMessages()) {
				Members members;
				Collection<SplitPoint> splitPoints = message.getSplitPoints();
				// With no split points, every source group of the message shares one coordinate,
				// namely the full source group set.
				if (splitPoints.isEmpty()) {
					Set<Integer> memberGroupNumbers = getAllGroups(message.getMergeSources());
					if (!memberGroupNumbers.contains(groupNumber)) {
						// The group is absent here, so its list ends and later messages are never
						// examined for it.
						break;
					} else {
						members = new MembersImpl(memberGroupNumbers);
					}
				} else {
					members = SplitPointImpl.findMembers(splitPoints, groupNumber);
					if (members == null) {
						break;
					}
				}
				coordinates.add(members);
			}
			// Relies on Members equality, so groups with identical coordinates share one
			// transaction.
			if (!coordinateSets.contains(coordinates)) {
				coordinateSets.add(coordinates);
			}
		}

		// Collections.sort is stable, so equal totals keep the iteration order of the group set.
		Collections.sort(coordinateSets, MemberCountComparator.DESCENDING);
		for (List<Members> members : coordinateSets) {
			List<SplitPoint> splits = getSplitsForMembers(transaction, members);
			splitPointVisitor.visit(splits);
		}
	}

	/**
	 * Pairs coordinates with messages in order. The list is never longer than the message list it
	 * was built from.
	 */
	private List<SplitPoint> getSplitsForMembers(TransactionToSplit transaction, List<Members> members) {
		List<SplitPoint> splits = new ArrayList<SplitPoint>();
		Iterator<MessageSplit> messages = transaction.getMessages().iterator();
		for (Members m : members) {
			splits.add(SplitPointImpl.findSplitPoint(messages.next().getSplitPoints(), m));
		}
		return splits;
	}

	private Set<Integer> getAllGroups(List<RecordingStudioWizardItem> item) {
		Set<Integer> groups = new HashSet<>();
		for (RecordingStudioWizardItem sourceItem : item) {
			groups.add(sourceItem.getGroup());
		}
		return groups;
	}

	private void createSingleSplitPointClone(List<SplitPoint> splitPoints) {
		// The transaction holds only as many messages as there are split points, taken from the
		// front.
		List<List<RecordingStudioWizardItem>> sources = getMergeSourcesForSplitPoints(splitPoints);
		List<Message> separatedMerges = getMessageForSplitPoints(splitPoints, sources);
		separatedNthMerges.add(new TransactionImpl(separatedMerges));
	}

	private List<Message> getMessageForSplitPoints(List<SplitPoint> splitPoints, List<List<RecordingStudioWizardItem>> sourceItems) {
		List<Message> separatedMerges = new ArrayList<>();

		// Messages, split points and source lists advance in step, all starting at the first
		// message.
		Iterator<MessageSplit> messages = transaction.getMessages().iterator();
		Iterator<List<RecordingStudioWizardItem>> nthSourceItems = sourceItems.iterator();
		for (SplitPoint splitPoint : splitPoints) {

			Message mergedMessage = messages.next().getMergeResult();
			@SuppressWarnings("unchecked")
			Envelope<MessageFieldNode> envelope = (Envelope) mergedMessage.getEnvelope();
			Envelope<MessageFieldNode> newEnvelope;

			// A null split point copies the message whole, header and body.
			if (splitPoint == null) {
				newEnvelope = Envelopes.create(envelope.getHeader().cloneNode(), envelope.getBody().cloneNode());
			} else {

				MessageFieldNode newBody;

				// KEEP_CHILDREN drops the node's siblings. Any other type keeps the node but
				// empties its children.
				if (splitPoint.getType() == SplitPoint.Type.KEEP_CHILDREN) {
					newBody = createNewBodyForRoot(envelope, splitPoint.getPath());
				} else {
					newBody = envelope.getBody().cloneNode();
					MessageFieldNode rootNode = MessageProcessingUtils.getNode(splitPoint.getPath().getSegments(), newBody);
					rootNode.removeAllChildren();
				}

				newEnvelope = Envelopes.create(envelope.getHeader().cloneNode(), newBody);
			}
			// Transport and formatter ids come from the merged message, and sources are narrowed
			// to the contributing groups.
			separatedMerges.add(new MessageImpl(newEnvelope, mergedMessage.getTransportId(), mergedMessage.getFormatterId(),
					nthSourceItems.next()));
		}

		return separatedMerges;
	}

	private List<List<RecordingStudioWizardItem>> getMergeSourcesForSplitPoints(List<SplitPoint> splitPoints) {
		Set<Integer> intersection = getContributingGroupNumbers(splitPoints);

		List<List<RecordingStudioWizardItem>> sources = new ArrayList<List<RecordingStudioWizardItem>>();

		Iterator<MessageSplit> messages = transaction.getMessages().iterator();
		Iterator<SplitPoint> splits = splitPoints.iterator();
		// Only the number of split points matters here, giving one filtered source list per split
		// point.
		while (splits.hasNext()) {
			splits.next();

			MessageSplit message = messages.next();
			sources.add(Iterables.asList(Predicates.filter(message.getMergeSources(), new GroupPredicate(intersection))));
		}

		return sources;
	}

	private Set<Integer> getContributingGroupNumbers(Collection<SplitPoint> splitPointsForTransaction) {
		// Starts from every group. A null split point leaves the set unchanged, while others
		// narrow it to their members.
		Set<Integer> groupsForTransaction = all.getGroupNumbers();
		for (SplitPoint splitPoint : splitPointsForTransaction) {
			Set<Integer> members;
			if (splitPoint == null) {
				members = all.getGroupNumbers();
			} else {
				members = splitPoint.getMembers().getGroupNumbers();
			}
			groupsForTransaction = new HashSet<Integer>(CollectionUtils.intersection(groupsForTransaction, members));
		}
		// Drops groups whose presence does not match exactly the messages this transaction covers.
		Iterator<Integer> groupNumbers = groupsForTransaction.iterator();
		while (groupNumbers.hasNext()) {
			if (!canTransactionReproduceGroup(groupNumbers.next(), splitPointsForTransaction.size())) {
				groupNumbers.remove();
			}
		}
		return groupsForTransaction;
	}

	/**
	 * True only if the group appears in exactly the first messagesInTransaction messages and in
	 * none after. With 3 messages and N=2, a group in messages 1 and 2 gives true. If it is also
	 * in message 3, the result is false.
	 */
	private boolean canTransactionReproduceGroup(int groupNumber, int messagesInTransaction) {
		List<MessageSplit> messages = transaction.getMessages();

		for (int i = 0; i < messages.size(); ++i) {

			MessageSplit message = messages.get(i);

			boolean isContainedInTransaction = i < messagesInTransaction;
			boolean isContainedInMessage = containsItemOfGroup(groupNumber, message.getMergeSources());

			if (isContainedInMessage != isContainedInTransaction) {
				return false;
			}
		}

		return true;
	}

	private boolean containsItemOfGroup(int groupNumber, List<RecordingStudioWizardItem> messages) {
		for (RecordingStudioWizardItem sourceItem : messages) {
			if (sourceItem.getGroup() == groupNumber) {
				return true;
			}
		}
		return false;
	}

}
