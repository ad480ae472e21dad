/*
 * Turns a chain of name-generator results into a final name for a list of wizard items.
 * generateName returns a Provider that does no work until get is called. On get, the generator is
 * asked about the first item. processNameGenerationResult then follows the returned status: it
 * searches backwards for a request or forwards for a reply and asks the partial result to continue
 * from the item it finds. This repeats until an OK result or a dead end, which gives a fallback
 * name or null.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DelayedNameProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.Either;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.lang.Provider;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.StringUtils;

import java.util.List;
import java.util.ListIterator;

public class NameGeneratorProcessor {

	public static interface NameGenerator {
		INameGeneratorResult generateNameFor(RecordingStudioWizardItem item);
	}

	public static enum Status {
		/**
		 * Only the two OPTIONAL constants override isOptional to return true; every other constant
		 * inherits false.
		 */
		OK, UNKNOWN, NEED_REQUEST, NEED_REPLY, OPTIONAL_REQUEST {
			@Override
			public boolean isOptional() {
				return true;
			}
		}, OPTIONAL_REPLY {
			@Override
			public boolean isOptional() {
				return true;
			}
		};

		public boolean isOptional() {
			return false;
		}
	}

	public static interface INameGeneratorResult extends NameGenerator {

		Status getStatus();

		Either<String, DelayedNameProvider> getResult();

		/**
		 * Final result whose status is always OK. It cannot continue a chain, so its
		 * generateNameFor throws.
		 */
		class EndResult implements INameGeneratorResult {
			private final Either<String, DelayedNameProvider> result;

			/**
			 * @param requestedName
			 *            cannot be empty or null
			 */
			public EndResult(String requestedName) {
				// A null or blank name throws rather than producing an empty file name. Any other
				// name is passed through produceValidFilename before it is stored.
				if (StringUtils.isBlankOrNull(requestedName)) {
					throw new IllegalArgumentException("NameGeneratorResult cannot be null or blank");
				}
				this.result = Either.left(FileUtilities.produceValidFilename(requestedName, true));
			}

			public EndResult(DelayedNameProvider delayedResult) {
				this.result = Either.right(delayedResult);
			}

			@Override
			public Either<String, DelayedNameProvider> getResult() {
				return result;
			}

			@Override
			public INameGeneratorResult generateNameFor(RecordingStudioWizardItem item) {
				throw new IllegalStateException();
			}

			@Override
			public Status getStatus() {
				return Status.OK;
			}
		}

		/**
		 * Partial result that needs a further item before it can give a name. Subclasses build the
		 * next result from the item that was found, and getPreviousItem returns the item that
		 * asked for it. Built without a name, getResult throws, which matters when an optional
		 * lookup finds nothing.
		 */
		public static abstract class CurryResult implements INameGeneratorResult {

			private final Status status;
			private final RecordingStudioWizardItem item;
			private final Either<String, DelayedNameProvider> result;

			protected CurryResult(Status need, RecordingStudioWizardItem item) {
				this.status = need;
				this.item = item;
				this.result = null;
			}

			protected CurryResult(Status need, RecordingStudioWizardItem item, String result) {
				this.status = need;
				this.item = item;
				this.result = Either.left(FileUtilities.produceValidFilename(result, true));
			}

			protected final RecordingStudioWizardItem getPreviousItem() {
				return item;
			}

			@Override
			public abstract INameGeneratorResult generateNameFor(RecordingStudioWizardItem item);

			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public Either<String, DelayedNameProvider> getResult() {
				// Null only when the one-name constructor was used, meaning there is no fallback
				// name.
				if (result != null) {
					return result;
				}

				throw new IllegalStateException();
			}
		}

		/**
		 * Represents a failed lookup. processNameGenerationResult maps UNKNOWN to null, so it
		 * never calls the methods here that throw.
		 */
		public static enum UnknownResult implements INameGeneratorResult {
			INSTANCE;

			@Override
			public INameGeneratorResult generateNameFor(RecordingStudioWizardItem item) {
				throw new IllegalStateException();
			}

			@Override
			public Status getStatus() {
				return Status.UNKNOWN;
			}

			@Override
			public Either<String, DelayedNameProvider> getResult() {
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * Recursive step of the chain. A null result falls back to the event description. If no item
	 * is found, NEED_REQUEST or NEED_REPLY yields null, while the OPTIONAL variants yield the
	 * partial result's own fallback name. If an item is found, recursion continues with the result
	 * the partial result generates for it.
	 */
	private static Either<String, DelayedNameProvider> processNameGenerationResult(List<RecordingStudioWizardItem> items, RecordingStudioWizardItem item, INameGeneratorResult result) {

		// The name generator may not set a name for the event.
		// Try and return one based on the description of the event
		if (result == null) {
			result = (new EventDescriptionNameGenerator()).generateNameFor(item);
		}
		Status status = result.getStatus();
		switch (status) {
		case OK:
			return result.getResult();
		case NEED_REQUEST:
		case OPTIONAL_REQUEST: {
			// The search starts just before this item's position, so a request later in the list
			// is never chosen.
			RecordingStudioWizardItem next = findRequest(item, items);
			if (next == null) {
				return status.isOptional()? result.getResult() : null;
			}

			return processNameGenerationResult(items, next, result.generateNameFor(next));
		}
		case NEED_REPLY:
		case OPTIONAL_REPLY: {
			RecordingStudioWizardItem next = findReply(item, items);
			if (next == null) {
				return status.isOptional()? result.getResult() : null;
			}

			return processNameGenerationResult(items, next, result.generateNameFor(next));
		}
		case UNKNOWN:
		default:
			return null;
		}
	}

	private static RecordingStudioWizardItem findRequest(RecordingStudioWizardItem item, List<RecordingStudioWizardItem> items) {
		// Starting listIterator at indexOf(item) makes previous() return the element before the
		// item first. For example, an item at index 3 checks indices 2, 1 and 0. An item missing
		// from the list gives index -1, and listIterator throws IndexOutOfBoundsException.
		ListIterator<RecordingStudioWizardItem> iterator = items.listIterator(items.indexOf(item));
		while (iterator.hasPrevious()) {
			RecordingStudioWizardItem next = iterator.previous();
			if ("send_request_action".equals(next.getType())) {
				return next;
			}
		}

		return null;
	}

	private static RecordingStudioWizardItem findReply(RecordingStudioWizardItem item, List<RecordingStudioWizardItem> items) {
		int index = items.indexOf(item);
		// An item at the last index has nothing after it, so null is returned without a scan.
		// Otherwise the scan starts at index + 1.
		if (index < items.size() - 1) {
			ListIterator<RecordingStudioWizardItem> iterator = items.listIterator(index + 1);
			while (iterator.hasNext()) {
				RecordingStudioWizardItem next = iterator.next();
				if ("receive_reply_action".equals(next.getType())) {
					return next;
				}
			}
		}

		return null;
	}

	public static Provider<Either<String, DelayedNameProvider>> generateName(final List<RecordingStudioWizardItem> items, final NameGenerator nameGenerator) {
		return new Provider<Either<String, DelayedNameProvider>>() {
			@Override
			public Either<String, DelayedNameProvider> get() {
				// Evaluated on every get call, so the generator runs again each time. An empty
				// list throws here at items.get(0).
				RecordingStudioWizardItem firstEvent = items.get(0);
				return processNameGenerationResult(items, firstEvent, nameGenerator.generateNameFor(firstEvent));
			}
		};
	}

}
