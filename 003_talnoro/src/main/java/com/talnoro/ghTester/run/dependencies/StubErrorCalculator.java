/*
 * Checks each dependency mapping row against the current stubs and records problems in a
 * caller-supplied map keyed by row index. One stub-to-operations map is built up front from all
 * mappings through the model's reference contributor. Each row is then checked against that map
 * and the application model. A row resolved to no stub, or to the live system, is flagged for
 * every stub that implements its operation. A row resolved to a stub is flagged if the stub is
 * gone or no longer lists the operation, and again for each other stub that also implements it.
 */
package com.talnoro.ghTester.run.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.run.ui.dependencies.DependenciesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubErrorCalculator {

    private final DependencyModel dependencyModel;
    /**
     * Keyed by the row's position in dependencyModel.getMappings(). The map is owned by the caller
     * and filled in place, so the caller sees the results directly.
     */
    private final Map<Integer, List<Error>> errors;
    private final IApplicationModel applicationModel;

    /**
     * Equality and hashing use only the type and the stub id. Two errors of the same kind about
     * the same stub therefore compare equal.
     */
    public static class Error {
        public static enum Type {
            STUB_DELETED,
            WAS_LIVE,
            OP_NO_LONGER_IMPLEMENTED,
            OP_ALSO_IMPLEMENTED_BY,
            REMOTE_STUB_VERSION_INVALID
        };

        private final Type m_type;
        private final String m_stubId;

        public Error(Type type, String stubId) {
            super();
            m_type = type;
            m_stubId = stubId;
        }

        public Type getType() {
            return m_type;
        }

        public String getStubId() {
            return m_stubId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((m_stubId == null) ? 0 : m_stubId.hashCode());
            result = prime * result + ((m_type == null) ? 0 : m_type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Error other = (Error) obj;
            if (m_stubId == null) {
                if (other.m_stubId != null) {
                    return false;
                }
            } else if (!m_stubId.equals(other.m_stubId)) {
                return false;
            }
            if (m_type != other.m_type) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return new StringBuilder(m_type.toString()).append(" : ").append(m_stubId).toString();
        }
    }

    /**
     * @param dependencyModel
     * @param errors
     *            The map that will be populated with errors
     */
    public StubErrorCalculator(DependencyModel dependencyModel, Map<Integer, List<Error>> errors, IApplicationModel applicationModel) {
        super();
        this.dependencyModel = dependencyModel;
        this.errors = errors;
        this.applicationModel = applicationModel;
    }

    public void computeStubErrors() {
        List<DependencyMapping> mappings = dependencyModel.getMappings();
        // Built once, before the loop, so every row is compared against the same snapshot of which
        // stub implements which operations.
        Map<String, Set<String>> stubIdToOperationIds = DependenciesUtils.getStubIdToOperations(mappings, dependencyModel.getMultiOperationReferenceContributor());
        for (int i = 0; i < mappings.size(); i++) {
            Integer rowIndex = i;
            // Clears the row's previous results first, so a row that now has no problem ends up
            // with no entry at all.
            errors.remove(rowIndex);
            DependencyMapping mapping = mappings.get(i);
            DependencyResolution resolution = mapping.getResolution();
            String stubId = resolution.getStubID();
            // For a null stub id, equals below is false for every key, so all stubs are
            // considered. Example: operation "o1" resolved to LIVE_SYSTEM with map {s1:{o1},
            // s2:{o2}} gives one WAS_LIVE error, for s1.
            if (stubId == null || stubId.equals("LIVE_SYSTEM")) {
                for (Map.Entry<String, Set<String>> entry : stubIdToOperationIds.entrySet()) {
                    if (!entry.getKey().equals(stubId) && entry.getValue().contains(mapping.getOperationID())) {
                        addError(rowIndex, new Error(Error.Type.WAS_LIVE, entry.getKey()));
                    }
                }
            } else {
                // A stub missing from the application model gets STUB_DELETED, and the
                // implemented-operation check is skipped for it.
                if (!applicationModel.containsItem(stubId)) {
                    addError(rowIndex, new Error(Error.Type.STUB_DELETED, stubId));
                } else {
                    // No point checking anything else if the stub has been deleted
                    if (!stubIdToOperationIds.containsKey(stubId) || !stubIdToOperationIds.get(stubId).contains(mapping.getOperationID())) {
                        addError(rowIndex, new Error(Error.Type.OP_NO_LONGER_IMPLEMENTED, stubId));
                    }
                }
                // This loop runs for deleted stubs too. Example: a row for "o1" resolved to s1,
                // with map {s1:{o1}, s2:{o1}}, gains one OP_ALSO_IMPLEMENTED_BY error naming s2.
                for (Map.Entry<String, Set<String>> entry : stubIdToOperationIds.entrySet()) {
                    if (!entry.getKey().equals(stubId) && entry.getValue().contains(mapping.getOperationID())) {
                        addError(rowIndex, new Error(Error.Type.OP_ALSO_IMPLEMENTED_BY, entry.getKey()));
                    }
                }
            }
        }
    }

    /**
     * Creates the row's list on its first error. Later errors are appended in the order found,
     * with no check for duplicates.
     */
    private void addError(Integer rowIndex, Error error) {
        List<Error> errorsforRow = this.errors.get(rowIndex);
        if (errorsforRow == null) {
            errorsforRow = new ArrayList<Error>();
            this.errors.put(rowIndex, errorsforRow);
        }
        errorsforRow.add(error);
    }
}
