/*
 * Immutable split point that holds a path, its member groups and a type. It also has static
 * lookups over collections of split points, which return the first match in iteration order, or
 * null.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import java.util.Collection;

class SplitPointImpl implements SplitPoint {
    private final Path path;
    private final Members members;
    private final Type type;

    SplitPointImpl(Path path, Members members, Type type) {
        this.path = path;
        this.members = members;
        this.type = type;
    }

    @Override
    public Members getMembers() {
        return members;
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String toString() { return new StringBuilder(members.toString()).append(" - ").append(path.toString()).toString(); }

    /**
     * Matches when the point's group numbers include the single group given. If that group appears
     * in several points, the first one wins.
     */
    public static Members findMembers(Collection<SplitPoint> splitPoints, int member) {
        for (SplitPoint entry : splitPoints) {
            if(entry.getMembers().getGroupNumbers().contains(member)) {
                return entry.getMembers();
            }
        }
        return null;
    }

    /**
     * Matches only when the group number sets are exactly equal, not when one is a subset of the
     * other.
     */
    public static Path findPath(Collection<SplitPoint> points, Members members) {
        for (SplitPoint point : points) {
            if(point.getMembers().getGroupNumbers().equals(members.getGroupNumbers())) {
                return point.getPath();
            }
        }
        return null;
    }

    /**
     * Uses the same exact set match as findPath but returns the whole point.
     */
    public static SplitPoint findSplitPoint(Collection<SplitPoint> points, Members members) {
        for (SplitPoint point : points) {
            if(point.getMembers().getGroupNumbers().equals(members.getGroupNumbers())) {
                return point;
            }
        }
        return null;
    }
}
