package com.hcl.onetest.results.log.fluent;

import com.hcl.onetest.results.log.client.IClientLog;
import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogActivityProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogContentType;
import com.hcl.onetest.results.log.fluent.annotations.LogDispatch;
import com.hcl.onetest.results.log.fluent.annotations.LogElementProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogEventProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogSchema;
import com.hcl.onetest.results.log.fluent.annotations.LogTime;
import com.hcl.onetest.results.log.fluent.annotations.PropertyRequired;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Logs through a schema: an interface (annotated {@link LogSchema}) whose methods create
 * activities, each an interface whose methods log its events. {@link #newLogger} implements the
 * schema; each call becomes a record of the results log:
 * <ul>
 * <li>a factory method (or an activity method that answers an interface) starts an activity:
 * {@code {"record":"activity", "id", "parent", "type", "extends", "time", "properties"}}, the
 * parent being the first element argument;</li>
 * <li>any other activity method logs an event: {@code {"record":"event", "activity", "type",
 * "time", "end", "properties"}}; {@link LogEndEvent} and {@code @LogEvent(extend="end")} end the
 * activity.</li>
 * </ul>
 * Properties are the annotated parameters (named by the annotation, else by the parameter);
 * {@link LogTime} gives the time (else now); a null optional property is left out. Without a log
 * the calls log nothing.
 */
public final class FluentLog<T> {

	private final Class<T> schema;

	private FluentLog(Class<T> schema) {
		this.schema = schema;
	}

	public static <T> FluentLog<T> from(Class<T> schema) {
		if (!schema.isInterface()) {
			throw new IllegalArgumentException(schema + " is not an interface");
		}
		return new FluentLog<>(schema);
	}

	/** @param log where the records go, or null to log nothing */
	public T newLogger(IClientLog log, ClassLoader loader) {
		return schema.cast(Proxy.newProxyInstance(loader, new Class<?>[] { schema }, new Handler(log, loader, null)));
	}

	/** Handles the calls on the schema (id null) and on its activities. */
	private static final class Handler implements InvocationHandler {
		private final IClientLog log;
		private final ClassLoader loader;
		private final String id;

		Handler(IClientLog log, ClassLoader loader, String id) {
			this.log = log;
			this.loader = loader;
			this.id = id;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return id == null ? "schema" : "activity " + id;
				}
			}
			final Object[] a = args == null ? new Object[0] : args;
			final LogDispatch dispatch = method.getAnnotation(LogDispatch.class);
			if (dispatch != null && dispatch.value() == LogDispatch.DispatchOperation.GET_SHARED) {
				return element(method.getReturnType(), String.valueOf(a[0]));
			}
			if (method.getReturnType().isInterface()) {
				return startActivity(method, a);
			}
			logEvent(method, a);
			return null;
		}

		private Object element(Class<?> type, String elementId) {
			return Proxy.newProxyInstance(loader, new Class<?>[] { type }, new Handler(log, loader, elementId));
		}

		private Object startActivity(Method method, Object[] args) {
			final String activityId = UUID.randomUUID().toString();
			if (log != null) {
				final Map<String, Object> record = new LinkedHashMap<>();
				record.put("record", "activity");
				record.put("id", activityId);
				String parent = id;
				for (Object arg : args) {
					if (arg != null && Proxy.isProxyClass(arg.getClass()) && Proxy.getInvocationHandler(arg) instanceof Handler) {
						parent = ((Handler) Proxy.getInvocationHandler(arg)).id;
						break;
					}
				}
				record.put("parent", parent);
				final Class<?> type = method.getReturnType();
				record.put("type", type.getName());
				final LogActivity activity = type.getAnnotation(LogActivity.class);
				if (activity != null && activity.extend() != void.class) {
					record.put("extends", activity.extend().getName());
				}
				fill(record, method, args);
				log.log(record);
			}
			return element(method.getReturnType(), activityId);
		}

		private void logEvent(Method method, Object[] args) {
			if (log == null) {
				return;
			}
			final Map<String, Object> record = new LinkedHashMap<>();
			record.put("record", "event");
			record.put("activity", id);
			final LogEvent event = method.getAnnotation(LogEvent.class);
			final boolean end = method.isAnnotationPresent(LogEndEvent.class) || event != null && "end".equals(event.extend());
			record.put("type", event != null && !event.extend().isEmpty() ? event.extend() : method.getName());
			record.put("end", end);
			fill(record, method, args);
			log.log(record);
		}

		/** Adds the time and the properties that the parameters give. */
		private static void fill(Map<String, Object> record, Method method, Object[] args) {
			final Map<String, Object> properties = new LinkedHashMap<>();
			final Map<String, String> contentTypes = new LinkedHashMap<>();
			Object time = null;
			final Parameter[] params = method.getParameters();
			for (int i = 0; i < params.length; i++) {
				final Object value = args[i];
				final Parameter p = params[i];
				if (p.isAnnotationPresent(LogTime.class)) {
					time = value;
					continue;
				}
				final LogContentType ct = p.getAnnotation(LogContentType.class);
				if (ct != null) {
					if (value != null) {
						contentTypes.put(ct.property(), String.valueOf(value));
					}
					continue;
				}
				if (value != null && Proxy.isProxyClass(value.getClass())) {
					continue; // the parent
				}
				String name = p.getName();
				boolean required = true;
				for (Annotation an : p.getAnnotations()) {
					if (an instanceof LogProperty) {
						name = nameOr(((LogProperty) an).name(), name);
						required = ((LogProperty) an).required() == PropertyRequired.TRUE;
					} else if (an instanceof LogActivityProperty) {
						name = nameOr(((LogActivityProperty) an).name(), name);
					} else if (an instanceof LogElementProperty) {
						name = nameOr(((LogElementProperty) an).name(), name);
					} else if (an instanceof LogEventProperty) {
						name = nameOr(((LogEventProperty) an).name(), name);
						required = ((LogEventProperty) an).required() == PropertyRequired.TRUE;
					}
				}
				if (value == null && !required) {
					continue;
				}
				properties.put(name, value instanceof Enum ? ((Enum<?>) value).name() : value);
			}
			record.put("time", time != null ? time : System.currentTimeMillis());
			record.put("properties", properties);
			if (!contentTypes.isEmpty()) {
				record.put("contentTypes", contentTypes);
			}
		}

		private static String nameOr(String name, String otherwise) {
			return name.isEmpty() ? otherwise : name;
		}
	}
}
