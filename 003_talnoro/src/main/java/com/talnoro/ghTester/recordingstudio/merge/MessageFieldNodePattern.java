/*
 * Represents one node of a merged message pattern. It wraps a detached output MessageFieldNode
 * together with its cardinality, a few sample values and the input nodes it came from, inside its
 * own Node tree that mirrors the output tree. The static helpers combine two patterns' inputs and
 * samples, clone and asOptional build detached copies, and isSignificant and isPhantom classify a
 * node.
 */
package com.talnoro.ghTester.recordingstudio.merge;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class MessageFieldNodePattern extends Node<MessageFieldNodePattern> {
	public static MessageProcessingUtils.NodeProvider<MessageFieldNodePattern, MessageFieldNode> NODE_PROVIDER = new MessageProcessingUtils.NodeProvider<MessageFieldNodePattern, MessageFieldNode>() {
		@Override
		public MessageFieldNode node(MessageFieldNodePattern node) {
			return node.getOutput();
		}

		@Override
		public List<? extends MessageFieldNodePattern> children(MessageFieldNodePattern node) {
			return node.getChildren();
		}
	};

	private final Collection<MessageFieldNode> input;
	private final Cardinality cardinality;
	private final MessageFieldNode output;
	private final boolean hasOneChild;
	private final Set<String> samples;
	private final int numOfSamples;

	public MessageFieldNodePattern(boolean hasOneChild, Set<String> samples, Collection<MessageFieldNode> input,
			Cardinality cardinality, MessageFieldNode output, int numOfSamples) {
		this.hasOneChild = hasOneChild;
		this.samples = samples;
		this.input = input;
		this.cardinality = cardinality;
		this.output = output;
		this.numOfSamples = numOfSamples;

		// The output must have no parent; clone then attaches the copied outputs explicitly,
		// keeping the pattern tree and the output tree in step.
		if (output.getParent() != null) {
			throw new AssertionError();
		}
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	public MessageFieldNode getOutput() {
		return output;
	}

	public boolean hasOneChild() {
		return hasOneChild;
	}

	public Set<String> getSamples() {
		return samples;
	}

	@Deprecated
	public Collection<MessageFieldNode> getInput() {
		return input;
	}

	MessageFieldNodePattern shallowCopy() {
		return new MessageFieldNodePattern(hasOneChild, samples, input, cardinality,
				output.cloneNodeShallow(), numOfSamples);
	}

	@Override
	public String toString() {
		return output.toString();
	}

	/**
	 * When both inputs are empty, o1's own collection is returned; otherwise a new list holds o1's
	 * inputs followed by o2's.
	 */
	static Collection<MessageFieldNode> getInputs(MessageFieldNodePattern o1, MessageFieldNodePattern o2) {
		int numOfChildren = o1.getInput().size() + o2.getInput().size();
		if (numOfChildren == 0) {
			return o1.getInput();

		} else {
			List<MessageFieldNode> inputs = new ArrayList<>(numOfChildren);
			inputs.addAll(o1.getInput());
			inputs.addAll(o2.getInput());

			return inputs;
		}

	}

	private static final int MAX_SAMPLES = 3;

	/**
	 * A set of exactly MAX_SAMPLES wins outright, and a merged union is cut to MAX_SAMPLES.
	 * Example: {a,b} and {c,d} differ and neither is full, so the union has 4 entries and only
	 * three are kept.
	 */
	public static Set<String> getSamples(MessageFieldNodePattern o1, MessageFieldNodePattern o2) {
		if (o1.getSamples().equals(o2.getSamples())) {
			return o1.getSamples();

		} else if (o1.getSamples().size() == MAX_SAMPLES) {
			return o1.getSamples();

		} else if (o2.getSamples().size() == MAX_SAMPLES) {
			return o2.getSamples();

		} else {
			Set<String> union = new HashSet<>(o1.getSamples());
			union.addAll(o2.getSamples());

			if (union.size() > MAX_SAMPLES) {
				List<String> list =  new ArrayList<>(union);
				// Which three survive depends on HashSet iteration order, not on the order of the
				// inputs.
				return new HashSet<>(list.subList(0, MAX_SAMPLES));

			} else {
				return union;
			}

		}

	}


	/**
	 * Copies only this node, without its children, relaxes the cardinality, marks the copied
	 * output optional and runs the merger's WITHOUT_FILTERS visitor over it.
	 */
	public MessageFieldNodePattern asOptional() {
		MessageFieldNodePattern clone = new MessageFieldNodePattern(hasOneChild, samples, input, cardinality.asOptional(), output.cloneNodeShallow(), numOfSamples );
		MessageFieldNode output = clone.getOutput();
		output.setOptional(true);
		MessageFieldNodeMerger.MyVisitors.WITHOUT_FILTERS.visit(output);
		return clone;
	}

	@Override
	public MessageFieldNodePattern clone() {
		// Deep copy: each child is cloned recursively and attached both to the new pattern and to
		// its copied output, so the two trees keep the same shape.
		MessageFieldNodePattern clone = shallowCopy();
		MessageFieldNode output = clone.getOutput();
		for (MessageFieldNodePattern child : getChildren()) {
			child = child.clone();
			clone.addChild(child);
			output.addChild(child.getOutput());

		}

		return clone;
	}

	public int getNumOfSamples() {
		return numOfSamples;
	}

	/**
	 * Significance is stronger than presence - the later is just the node's existence, while significance is about repetitive/meaningful nodes
	 */
	public boolean isSignificant() {
		// Namespace declarations and Java type or method fields are never significant, and any
		// cardinality other than ONE is. A ONE node with several samples is significant. A ONE
		// node with a single sample is significant if that value is non-blank and numOfSamples is
		// 1, and otherwise only if its output is optional.
		if (QNameUtils.isNamespaceDeclaration(getOutput())) {
			return false;
		}

		if (MessageFieldNodeMerger.isJavaTypeField(this.getOutput())) {
			return false;
		}

		if (MessageFieldNodeMerger.isJavaMethod(this.getOutput())) {
			return false;
		}

		if (this.getCardinality() != Cardinality.ONE) {
			return true;
		}

		int samplesSize = this.getSamples().size();
		if (samplesSize > 1) {
			return true;

		} else if (samplesSize == 1) {

			if (this.getNumOfSamples() == 1 && StringUtils.isNotBlank(Iterables.getFirst(this.getSamples(), null))) {
				return true;

			} else {
				return output.isOptional();
			}

		} else {
			return false;
		}

	}

	public boolean isPhantom() {
		// An xml.Text node whose single sample is the empty string counts as phantom.
		if ("xml.Text".equals(getOutput().getMetaType()) && getSamples().size() == 1 && "".equals(getSamples().iterator().next())) {
			return true;
		}
		return false;
	}

}
