package com.talnoro.utils.genericGUI.textfieldvalidation;

import java.util.Optional;

/**
 * Decides whether a text may be accepted.
 */
public interface OKStrategy {

	/**
	 * @return empty when the text is acceptable, else the reason it is not.
	 */
	Optional<String> isValid(String text);
}
