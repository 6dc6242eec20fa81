package edu.ucla.loni.braingraph.hypertree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the hyperbolic tree library of package edu.ucla.loni.braingraph.hypertree, which
 * no registry serves: only the members this program calls. Lays the tree out on rings in a disk
 * (plain polar coordinates, no hyperbolic geometry): depth gives the ring, and each node gets a
 * wedge of its parent's angle in proportion to its number of leaves.
 */
public class HTModel {
    /** A laid-out node; the root has no parent and depth 0. */
    static class Place {
        HTNode node;
        Place parent;
        int depth;
        double angle;
    }

    private final List m_places = new ArrayList();
    private int m_maxDepth;

    public HTModel(HTNode root) {
        layout(root, null, 0, 0, 2 * Math.PI);
    }

    private int layout(HTNode node, Place parent, int depth, double from, double to) {
        Place place = new Place();
        place.node = node;
        place.parent = parent;
        place.depth = depth;
        place.angle = (from + to) / 2;
        m_places.add(place);
        m_maxDepth = Math.max(m_maxDepth, depth);

        List children = new ArrayList();
        int leaves = 0;
        for (Iterator iter = node.children(); iter.hasNext(); ) {
            HTNode child = (HTNode) iter.next();
            children.add(child);
            leaves += countLeaves(child);
        }
        double start = from;
        for (int i = 0; i < children.size(); i++) {
            HTNode child = (HTNode) children.get(i);
            double end = start + (to - from) * countLeaves(child) / leaves;
            layout(child, place, depth + 1, start, end);
            start = end;
        }
        return leaves;
    }

    private static int countLeaves(HTNode node) {
        int n = 0;
        for (Iterator iter = node.children(); iter.hasNext(); ) {
            n += countLeaves((HTNode) iter.next());
        }
        return Math.max(n, 1);
    }

    /** @return the laid-out nodes, the root first and every parent before its children */
    List getPlaces() {
        return m_places;
    }

    int getMaxDepth() {
        return m_maxDepth;
    }
}
