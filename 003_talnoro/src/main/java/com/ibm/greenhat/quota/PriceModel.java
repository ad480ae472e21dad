package com.ibm.greenhat.quota;

import java.util.Objects;

/**
 * The price model a metered resource is charged under, named by the product licence
 * ({@code Product.getPriceModel}). The metric server decides what the name costs.
 */
public final class PriceModel {

	private final String name;

	public PriceModel(String name) {
		this.name = Objects.requireNonNull(name, "name");
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PriceModel && ((PriceModel) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
