package com.talnoro.fieldactions;

/** The results in the order they were added. */
public class ActionResultList extends AbstractActionResultCollection {

	/** Accepts every level. */
	public ActionResultList() {
		this(null);
	}

	/** Accepts the given levels; an empty array accepts every level. */
	public ActionResultList(final ResultLevel[] supported) {
		super(supported);
	}

	/** Lets a subclass wrap each result as it is added. */
	protected ActionResult applyContext(final ActionResult result) {
		return result;
	}

	@Override
	public void add(final ActionResult result) {
		super.add(applyContext(result));
	}

	public ActionResult get(final int index) {
		return getResults().get(index);
	}

	public int size() {
		return getResults().size();
	}

	public boolean isEmpty() {
		return getResults().isEmpty();
	}

	public void clear() {
		getResults().clear();
	}
}
