package com.talnoro.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Puts the message identifier of each text of an NLS messages class in front of it ("ID: text"),
 * taking the identifiers from a second bundle (GHMessageIdentifiers.properties beside the
 * messages, keyed like them). Texts without an identifier, and every text when there is no such
 * bundle, stay as they are.
 */
public final class GHMessageIdDecorator {

	private GHMessageIdDecorator() {
	}

	public static void decorate(final String identifiersBundleName, final Class<?> messagesClass) {
		final ResourceBundle identifiers;
		try {
			identifiers = ResourceBundle.getBundle(identifiersBundleName, java.util.Locale.ROOT, messagesClass.getClassLoader());
		} catch (final MissingResourceException e) {
			return;
		}
		for (final Field field : messagesClass.getDeclaredFields()) {
			final int modifiers = field.getModifiers();
			if (field.getType() != String.class || !Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
					|| !Modifier.isPublic(modifiers) || !identifiers.containsKey(field.getName())) {
				continue;
			}
			final String id = identifiers.getString(field.getName()).trim();
			try {
				final String text = (String) field.get(null);
				if (!id.isEmpty() && text != null && !text.startsWith(id)) {
					field.set(null, id + (id.endsWith(":") ? " " : ": ") + text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} catch (final IllegalAccessException e) {
				// public fields: not reached
			}
		}
	}
}
