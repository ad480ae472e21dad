package com.talnoro.ghTester.system.console;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Each {@link ConsoleEvent} has one of these types, the purpose of which
 * is to identify the event in the context of other events in the stream
 * where the same {@link ConsoleCategory} is insufficient. For instance
 * to differentiate a generic 'error' which might come from inside a plugin
 * and a 'failure' which may be specific to a test.
 */
public enum ConsoleEventType {
	/**
	 * Deprecated, kept in case a project has this Enum value persisted
	 * inside of it.
	 */
	@Deprecated
	ERROR(0, ConsoleCategory.ERROR), 
	
	/**
	 * Deprecated, kept in case a project has this Enum value persisted
	 * inside of it.
	 */
	@Deprecated
	INFORMATION(1, ConsoleCategory.INFORMATION), 
	
	/**
	 * Deprecated, kept in case a project has this Enum value persisted
	 * inside of it.
	 */
	@Deprecated
	SUCCESS(2, ConsoleCategory.SUCCESS),

	DEBUG(3, ConsoleCategory.INFORMATION),
	
	ASSERT_FAILED(4, ConsoleCategory.ERROR),
	
	TIMEOUT(5, ConsoleCategory.ERROR),
	
	WARNING(6, ConsoleCategory.WARNING),
	
	INFRASTRUCTURE(7, ConsoleCategory.ERROR),

	SKIPPED(8, ConsoleCategory.INFORMATION),
	
	FAILED(9, ConsoleCategory.ERROR),
	
	CANCELLED(10, ConsoleCategory.INFORMATION),
	
	STDERR(11, ConsoleCategory.ERROR),
	
	SESSION_INFO(12, ConsoleCategory.INFORMATION),
	
	SESSION_WARNING(13, ConsoleCategory.WARNING),
	
	DATAMODEL(14, ConsoleCategory.INFORMATION),
	
	SESSION_DEBUG(15, ConsoleCategory.INFORMATION),
	
	ENV_TASK_SUCCESS(16, ConsoleCategory.SUCCESS),
	
	COMPILATION(17, ConsoleCategory.INFORMATION),
	
	SUCCESSFUL(18, ConsoleCategory.SUCCESS),
	
	RUNNING(19, ConsoleCategory.INFORMATION);
	
	
	private ConsoleCategory m_category;
	/**
	 * The number persisted for this type. Once stored it must stay unique and unchanged, because
	 * fromInt looks types up by this value, not by ordinal or name.
	 */
	private int m_serialised;
	
	private ConsoleEventType(int serialised, ConsoleCategory category) {
		m_serialised = serialised;
		m_category = category;
	}
	
	/**
	 * The category paired with this type. Several types share one, e.g. ASSERT_FAILED, TIMEOUT,
	 * FAILED and STDERR all map to ERROR.
	 */
	public ConsoleCategory getDefaultCategory() {
		return m_category;
	}
	
	public int toInt() {
		return m_serialised;
	}

	/**
	 * Linear search over all constants. An int no constant uses, such as 20, throws
	 * IllegalArgumentException rather than returning null.
	 */
	public static ConsoleEventType fromInt(int asInt) {
		for (ConsoleEventType l : values()) {
			if (l.toInt() == asInt) {
				return l;
			}
		}
		throw new IllegalArgumentException("no ConsoleEventType can be found that serializes to " + asInt);
	}



	/**
	 * Returns null for a null type, for STDERR, and for constants with no case here (INFORMATION,
	 * SESSION_DEBUG), so callers must handle a missing label.
	 */
	public static String toLabel(ConsoleEventType eventType) {
		if (eventType != null) {
			switch (eventType) {
				case ERROR:
					return GHMessages.ConsoleEventType_error;
				// Labels are shared: SUCCESS and SUCCESSFUL show as passed, SESSION_INFO and
				// SESSION_WARNING as session, COMPILATION and RUNNING as compilation.
				case SUCCESS:
				case SUCCESSFUL:
					return GHMessages.ConsoleEventType_passed;
				case DEBUG:
					return GHMessages.ConsoleEventType_debug;
				case ASSERT_FAILED:
					return GHMessages.ConsoleEventType_assertionFailed;
				case TIMEOUT:
					return GHMessages.ConsoleEventType_timeout;
				case WARNING:
					return GHMessages.ConsoleEventType_warning;
				case INFRASTRUCTURE:
					return GHMessages.ConsoleEventType_infrastructure;
				case SKIPPED:
					return GHMessages.ConsoleEventType_skipped;
				case FAILED:
					return GHMessages.ConsoleEventType_failed;
				case CANCELLED:
					return GHMessages.ConsoleEventType_cancelled;
				case STDERR:
					return null;
				case SESSION_INFO:
				case SESSION_WARNING://fall through
                    return GHMessages.ConsoleEventType_session;
				case DATAMODEL:
					return GHMessages.ConsoleEventType_dataModel;
				case ENV_TASK_SUCCESS:
					return GHMessages.ConsoleEventType_ok;
				case COMPILATION:
				case RUNNING:
					return GHMessages.ConsoleEventType_compilation;
				default:
					break;
			}
		}
		return null;
	}

}
