package com.talnoro.ghtester.rqm.common.util;

import com.talnoro.ghtester.rqm.common.RQMServiceException;

/**
 * Resolves an RQM resource reference, given just its URI, into an object.
 * The caller provides the mechanism for performing the resolution.
 */
public interface ReferenceResolver<T> {

    /**
     * Throws RQMServiceException when the URI cannot be resolved.
     */
    T resolve(String uri) throws RQMServiceException;

}
