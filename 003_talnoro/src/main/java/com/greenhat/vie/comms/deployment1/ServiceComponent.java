package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;

/** A service component and its operations. */
public interface ServiceComponent extends Component {
	EList<Operation> getOperations();
}
