/*
 * Lets a TransportResolver serve as a MemberResolver. The static create method wraps the resolver,
 * and each physical-item lookup is forwarded to resolvePhysicalTransportId, returning whatever
 * Transport that gives.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.ghTester.cluster.runtime.MemberResolver;

/**
 * An implementation MemberResolver to aid in conversion from TransportResolver
 */
public class TransportResolverMemberResolverAdapter implements MemberResolver {
    private final TransportResolver m_resolver;

    /**
     * Private, so instances are made only through create.
     */
    private TransportResolverMemberResolverAdapter(final TransportResolver resolver) {
        m_resolver = resolver;
    }

    @Override
    public Object resolvePhysicalItem(final String physicalResourceId) {
        return m_resolver.resolvePhysicalTransportId(physicalResourceId);
    }

    public static MemberResolver create(final TransportResolver resolver) {
        return new TransportResolverMemberResolverAdapter(resolver);
    }
}
