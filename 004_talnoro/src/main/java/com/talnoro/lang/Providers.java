package com.talnoro.lang;

import java.lang.ref.WeakReference;

public final class Providers {

	private Providers() {
	}

	/**
	 * @return a provider that always gives the value
	 */
	public static <T> Provider<T> of(final T value) {
		return new Provider<T>() {
			@Override
			public T get() {
				return value;
			}
		};
	}

	/**
	 * @return a provider that asks the given one on its first get only and then keeps giving that
	 *         value (null included)
	 */
	public static <T> Provider<T> once(final Provider<? extends T> provider) {
		return new Provider<T>() {
			private boolean m_done;
			private T m_value;

			@Override
			public synchronized T get() {
				if (!m_done) {
					m_value = provider.get();
					m_done = true;
				}
				return m_value;
			}
		};
	}

	/**
	 * @return a provider that gives the value while it is still reachable elsewhere and, once it
	 *         has been collected, asks the fallback again (keeping that value weakly in turn)
	 */
	public static <T> Provider<T> cacheUsingWeakRef(final T value, final Provider<? extends T> fallback) {
		return new Provider<T>() {
			private WeakReference<T> m_ref = new WeakReference<T>(value);

			@Override
			public synchronized T get() {
				T current = m_ref.get();
				if (current == null) {
					current = fallback.get();
					m_ref = new WeakReference<T>(current);
				}
				return current;
			}
		};
	}
}
