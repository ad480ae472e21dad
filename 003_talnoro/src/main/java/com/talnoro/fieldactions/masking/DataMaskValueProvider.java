package com.talnoro.fieldactions.masking;

import java.util.Collection;

import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;

/** Gives the masked values of the masks of a project. */
public interface DataMaskValueProvider {

	/** @return the masked value for the unmasked one */
	String get(DataMaskFieldAction<?> fieldAction, String unmaskedValue) throws ValueProviderException;

	/** @return a masked value that is not among the given ones, where the provider can give one */
	String get(DataMaskFieldAction<?> fieldAction, Collection<String> filter);

	/** Lets go of the data that the provider holds open. */
	void close();
}
