package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3core.TransportTemplate.CorrelationValueProvider;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Stores values keyed by the correlation values of their request events, so
 * that they can be found again from the correlated reply events.
 * @param <T> the type of the stored values
 */
public class CorrelationStore<T> {
	
	/**
	 * Chooses and caches a strategy per monitor id, based on the correlation
	 * value providers of the transport type of the event.
	 */
	@SuppressWarnings("nls")
	static final class TransportTypeSpecificProvider implements Function<RecordingStudioEvent, Strategy>
	{
		
		/**
		 * Maps a monitor id to its strategy. The strategy is chosen from the first event seen for
		 * that monitor, and freeze may replace it later.
		 */
		private final Map<String, Strategy> cache = new HashMap<String, Strategy>();
		
		private final Function<? super String, String> transportTypeProvider;

		private TransportTypeSpecificProvider(Function<? super String, String> transportTypeProvider) {
			this.transportTypeProvider = transportTypeProvider;
		}

		@Override
		public Strategy apply(final RecordingStudioEvent event) {
			
			Strategy found;
			final String monitorId = event.getMonitorId();
			if ((found = cache.get(monitorId)) == null) {
				
				// The message node is only fetched on a cache miss, that is, once per monitor
				// until the entry is replaced.
				final A3MsgNode slowMessageRetrieval = event.getMaskedA3MsgNode();
				final String transportID = slowMessageRetrieval.getTransportID();
				final Collection<TransportTemplate.CorrelationValueProvider> correlationProviders = getCorrelationProviders(transportID);

				// A transport with no correlation providers uses DEFAULT. Otherwise every provider
				// is tried until the first successful correlation, which freezes the monitor onto
				// the provider pair that matched.
				found = setStrategy(monitorId, 
					correlationProviders.isEmpty() ? 
						Strategy.DEFAULT : 
										
					new Strategy() {
						@Override
						public Map<Object,TransportTemplate.CorrelationValueProvider> requestKeys(RecordingStudioEvent event) {
							return ChoiceStrategy.keys(correlationProviders, true, event);
						}
						
						@Override
						public Map<Object,TransportTemplate.CorrelationValueProvider> replyKeys(RecordingStudioEvent event) {
							return ChoiceStrategy.keys(correlationProviders, false, event);
						}
						
						@Override
						void freeze(TransportTemplate.CorrelationValueProvider request, TransportTemplate.CorrelationValueProvider reply) {
							// This overwrites the cache entry, so later events from this monitor
							// use the frozen strategy. If both providers are null, it falls back
							// to DEFAULT.
							setStrategy(monitorId, Strategy.newFrozen(request, reply));
						}
					});
			}
			return found;
		}

		final Strategy setStrategy(String key, Strategy strategy) {
			this.cache.put(key, strategy);
			return strategy;
		}

		private Collection<CorrelationValueProvider> getCorrelationProviders(final String transportID) {
			
			final String type = this.transportTypeProvider.apply(transportID);
			EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(type);
			if (factory instanceof TransportDefinition) {
				return ((TransportDefinition) factory).getCorrelationValueProviders();
			}
			
			// When the factory is unknown or is not a TransportDefinition, there are no providers,
			// and the monitor ends up on DEFAULT.
			return Collections.emptyList();
		}
	}
	
	public static class Item<T> {

		private final T value;
		/**
		 * Keys are correlation values. Each value is the provider that produced the key, or null
		 * where the key equals the event's default correlation value.
		 */
		private final Map<Object, TransportTemplate.CorrelationValueProvider> correlationValues;

		public Item(final T value, final Map<Object, CorrelationValueProvider> correlationValues) {
			this.value = value;
			this.correlationValues = correlationValues;
		}
		
	}
	
	/**
	 * An abstract strategy for determining the correlation values for each event.
	 * 
	 */
	abstract static class Strategy {

		private Strategy() {
		}

		static final Strategy DEFAULT = new Strategy() {
			
			@Override
			public Map<Object, CorrelationValueProvider> requestKeys(final RecordingStudioEvent event) {
				// A null default correlation value gives an empty map, so such an event is never
				// stored and never matched.
				final Object value = getDefaultCorrelationValue(event);
				// Using Collections.singletonMap(..) instead of an ImmutableMap because
				// the latter does not allow null values
				return value == null ? Collections.<Object, CorrelationValueProvider>emptyMap() : Collections.<Object, CorrelationValueProvider>singletonMap(value, null);
			}
			
			@Override
			public Map<Object, CorrelationValueProvider> replyKeys(final RecordingStudioEvent event) {
				return requestKeys(event);
			}
		};

		/**
		 * @param request the correlation value provider which matches the request
		 * @param reply the correlation value provider that matches the reply
		 * @return {@link Strategy#DEFAULT} if both parameters are <code>null</code>, otherwise a strategy
		 *         which uses the given providers, falling back to the default keys for a <code>null</code> one
		 */
		static Strategy newFrozen(TransportTemplate.CorrelationValueProvider request, TransportTemplate.CorrelationValueProvider reply) {
			return request == null && reply == null ? DEFAULT : new FrozenStrategy(request, reply);
		}
		
		protected static Object getDefaultCorrelationValue(RecordingStudioEvent event) {
			return event.getCorrelationValue();
		}
		/**
		 * @return all of the possible keys for a request event (including the default
		 *         correlation key). Must not return {@code null}, possibly empty.
		 */
		abstract Map<Object, CorrelationValueProvider> requestKeys(RecordingStudioEvent event);

		/**
		 * @return all of the keys for a reply event (including the default correlation
		 *         key). Must not return {@code null}, possibly empty.
		 */
		abstract Map<Object, CorrelationValueProvider> replyKeys(RecordingStudioEvent event);

		/**
		 * Called when an item has been correlated successfully, with the providers
		 * that matched the request and the reply. A strategy may then replace itself
		 * with a more restrictive one.
		 *
		 * @param request
		 *            could be <code>null</code>, indicating the default keying strategy was enough.
		 * @param reply
		 *            the provider that matched the reply, possibly <code>null</code>
		 */
		void freeze(TransportTemplate.CorrelationValueProvider request, TransportTemplate.CorrelationValueProvider reply) {
		}

	}
	
	/**
	 * Uses only the given request and reply correlation value providers.
	 */
	private static final class FrozenStrategy extends Strategy {
		

		private final TransportTemplate.CorrelationValueProvider request, reply;

		private FrozenStrategy(TransportTemplate.CorrelationValueProvider request, TransportTemplate.CorrelationValueProvider reply) {
			this.request = request;
			this.reply = reply;
		}

		@Override
		public Map<Object, TransportTemplate.CorrelationValueProvider> requestKeys(final RecordingStudioEvent event) {
			if (this.request == null) {
				return DEFAULT.requestKeys(event);
			}
			
			final MessageFieldNode header = event.getMaskedA3MsgNode().getHeader();
			return Collections.<Object, TransportTemplate.CorrelationValueProvider>singletonMap(this.request.getCorrelationValue(true, header), this.request );
		}
		
		public Map<Object, TransportTemplate.CorrelationValueProvider> replyKeys(final RecordingStudioEvent event) {
			if (this.reply == null) {
				return DEFAULT.replyKeys(event);
			}
			
			final MessageFieldNode header = event.getMaskedA3MsgNode().getHeader();
			return Collections.<Object, TransportTemplate.CorrelationValueProvider>singletonMap(this.reply.getCorrelationValue(false, header), this.reply);
		}
		
	}
	
	static class ChoiceStrategy extends Strategy
	{
		private final Collection<TransportTemplate.CorrelationValueProvider> correlationProviders;

		ChoiceStrategy(Collection<TransportTemplate.CorrelationValueProvider> correlationProviders)
		{
			this.correlationProviders = correlationProviders;
		}

		@Override
		public Map<Object, CorrelationValueProvider> replyKeys(RecordingStudioEvent event)
		{
			return keys(this.correlationProviders, false, event);
		}

		@Override
		public Map<Object, CorrelationValueProvider> requestKeys(RecordingStudioEvent event)
		{
			return keys(this.correlationProviders, true, event);
		}
		
		private static Map<Object, CorrelationValueProvider> keys(Collection<TransportTemplate.CorrelationValueProvider> correlationProviders, boolean request, RecordingStudioEvent event)
		{
			// Insertion order follows provider order, and getItem tries keys in that order. The
			// default value is added last when no provider yields it. When two providers yield the
			// same value, the later provider is stored, but the key keeps its first position.
			final Map<Object,CorrelationValueProvider> values = new LinkedHashMap<Object, CorrelationValueProvider>(correlationProviders.size());
			Object defaultValue = getDefaultCorrelationValue(event);
			
			final MessageFieldNode header = event.getMaskedA3MsgNode().getHeader();
			
			for(CorrelationValueProvider c : correlationProviders)
			{
				final Object value = c.getCorrelationValue(request, header);
				if(value != null)
				{
					values.put(value, (value.equals(defaultValue) ?  null : c));// null marks a value equal to the default correlation value
				}
			}
			if(defaultValue != null && !values.containsKey(defaultValue))
			{
				values.put(defaultValue, null);
			}
			return values;
		}
	}

	/**
	 * Each item is filed under every one of its correlation values. Within each key's list, items
	 * are kept in the order they were added.
	 */
	private final ListMultimap<Object, Item<T>> itemsByCorrelatedValue = ArrayListMultimap.create();
	
	private final Function<? super RecordingStudioEvent, Strategy> strategy;

	public CorrelationStore(Function<? super String, String> transportTypeProvider) {
		// Without a transport type function, every event uses DEFAULT.
		if (transportTypeProvider == null) {
			this.strategy = Functions.constant(Strategy.DEFAULT);
		} else {
			this.strategy = new TransportTypeSpecificProvider(transportTypeProvider);
		}
	}


	public void put(RecordingStudioEvent request, T value) {
		Strategy selected = this.strategy.apply(request);
		Map<Object, TransportTemplate.CorrelationValueProvider> correlationValues = selected.requestKeys(request);
		add(new Item<T>(value, correlationValues));
	}

	/**
	 * Adds the item to the collection of available item for correlation.
	 * 
	 * @param item
	 *            never <code>null</code>
	 */
	protected void add(Item<T> item) {
		// An item with no correlation values is stored under no key and can never be found.
		for (Object correlationValue : item.correlationValues.keySet()) {
			this.itemsByCorrelatedValue.put(correlationValue, item);
		}
	}

	public T get(RecordingStudioEvent reply) {
		final Item<T> item = getItem(reply);
		if(item != null) {
			return item.value;
		}
		return null;
	}

	/**
	 * Provides the raw item managed. This exists to allow related correlations
	 * to be made based on the actual correlation value involved.
	 * 
	 * @param reply
	 *            the event
	 * @return the raw item <code>null</code> if no item matches the one on the
	 *         event.
	 */
	protected Item<T> getItem(RecordingStudioEvent reply) {
		final Strategy selected = this.strategy.apply(reply);
		final Map<Object, TransportTemplate.CorrelationValueProvider> correlationValues = selected.replyKeys(reply);
		for(Entry<Object, CorrelationValueProvider> correlationValue : correlationValues.entrySet())
		{
			Object key = correlationValue.getKey();
			if (this.itemsByCorrelatedValue.containsKey(key)) {
				final List<Item<T>> items = this.itemsByCorrelatedValue.get(key);
				// When several requests share a key, the most recently added one is matched.
				final Item<T> item = items.get(items.size() - 1);
				// The request provider is the one the item recorded for this key, and the reply
				// provider is the one that produced the matching reply key. For example, request
				// P1 and reply P2 freeze the monitor onto (P1, P2).
				selected.freeze(item.correlationValues.get(key), correlationValue.getValue());
				return item;
			}
		}
		return null;
	}

	public T remove(RecordingStudioEvent following) {
		// Removing goes through getItem, so it can freeze the monitor's strategy just like get
		// does.
		Item<T> item = getItem(following);
		if (item != null) {
			remove(item);
			return item.value;
		}
		return null;
	}
	
	protected void remove(Item<T> item)
	{
		for(Object correlationValue : item.correlationValues.keySet())
		{
			// The item is removed from every key it was filed under, so no other correlation value
			// can reach it afterwards.
			this.itemsByCorrelatedValue.remove(correlationValue, item);
		}
	}
}
