package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.component.model.MEPProperties.EndpointGetter;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class MEPPropertiesUtils {

	/**
	 * Forces no constructor for a utility class.
	 *
	 */
	private MEPPropertiesUtils() {
	}

	public static MEPType getMEPType(MEPProperties props){
		return props == null ? null : props.getMEPType();
	}

	public static boolean isPopulated(EndpointGetter endpoint) {
		// Only the transport and formatter IDs are checked. The dynamic formatter ID and the
		// header do not affect the result.
		if (endpoint.getTransportID() == null || endpoint.getFormatterID() == null) {
			return false;
		}
		return true;
	}

	/**
	 * @param transportType
	 *            the transport type.
	 * @param endpoint
	 *            the endpoint to retrieve the default formatter ID in case nothing should be
	 *            forced based on the transport type.
	 * @return the default formatter ID that should be used based on the transport type.
	 */
	public static String getDefaultFormatterID(String transportType, MEPProperties.EndpointGetter endpoint) {
		// HTTP and MQ transports always force their own formatter, whatever the endpoint holds. A
		// null or other transport type falls back to the endpoint's formatter, so the endpoint is
		// only read in that case.
		if (transportType != null) {
			switch (transportType) {
			case "http_transport":
				return "HTTP_Message";
			case "mq_transport":
				return "mq_dynamic_msg_formatter";
			}
		}
		return endpoint.getFormatterID();
	}

	/**
	 * Checks if the formatters of each endpoint are matching or null.
	 *
	 * @param obj1
	 *            object to compare.
	 * @param obj2
	 *            object to compare with.
	 * @return {@code true} if matching, {@code false} otherwise.
	 */
	public static boolean isMatchingFormatters(EndpointGetter obj1, EndpointGetter obj2) {
		// StringUtils.equals treats two nulls as equal, so two endpoints with no formatter match.
		if (!StringUtils.equals(obj1.getFormatterID(), obj2.getFormatterID()) ||
				!StringUtils.equals(obj1.getDynamicFormatterID(), obj2.getDynamicFormatterID())) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if the transport IDs or their logical item types of each endpoint are matching.
	 *
	 * @param project
	 *            the current dom project model.
	 * @param obj1
	 *            object to compare.
	 * @param obj2
	 *            object to compare with.
	 * @return {@code true} if matching, {@code false} otherwise.
	 */
	public static boolean isMatchingTransportTypes(Project project, EndpointGetter obj1, EndpointGetter obj2) {
		// The endpoints match when the IDs are equal, including both null, or when their logical
		// item types are equal. They differ only when both checks fail.
		if (!Objects.equals(obj1.getTransportID(), obj2.getTransportID()) &&
				!StringUtils.equals(LogicalComponentUtils.getLogicalItemType(obj1.getTransportID(), project),
						LogicalComponentUtils.getLogicalItemType(obj2.getTransportID(), project))) {
			return false;
		}
		return true;
	}

	public static Set<String> getReferencedTransportIds(MEPProperties props) {
		// The set drops duplicates, so a transport shared by several endpoints appears once. The
		// caller cannot change the result.
		Set<String> transportIds = new HashSet<>();
		transportIds.add(props.getTestEndpointGetter(0).getTransportID());
		transportIds.add(props.getTestEndpointGetter(1).getTransportID());
		transportIds.add(props.getStubEndpointGetter(0).getTransportID());
		transportIds.add(props.getStubEndpointGetter(1).getTransportID());

		Iterator<String> iterator = transportIds.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			if (id == null) {
				// Null IDs are removed through the iterator so the set is not modified during
				// iteration.
				iterator.remove();
			}
		}

		// only return ids that make sense
		return Collections.unmodifiableSet(transportIds);
	}
}
