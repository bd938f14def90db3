package app.game2;

import app.game.Branch;
import app.game.LinerLevelActor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Highlighted branches are one-way from tile A to tile B; others can be walked either way. The
 * result lists tiles in walk order, or is empty when there are no tiles or not every branch can be
 * used.
 */
public class EulerPath {

    /**
     * Get eulerian path  using Hierholzer algorithm
     */
    @SuppressWarnings({"rawtypes", "unchecked", "unused"})
    public static k1.b_2<LinerLevelActor> eulerPath(k1.b_2<Branch> branches, k1.b_2<LinerLevelActor> tiles) {
        // Create a mutable copy of the branches
        k1.b_2<Branch> unusedEdges = new k1.b_2<Branch>(branches);

        // Create adjacency list for fast edge lookups
        Map<LinerLevelActor, k1.b_2<Branch>> adjacencyList = new HashMap<LinerLevelActor, k1.b_2<Branch>>();
        // A highlighted branch is listed only under tile A, so it can only be left from A.
        for (int i = 0; i < unusedEdges.if__2; i++) {
            Branch branch = unusedEdges.get(i);

            k1.b_2<Branch> edgesForA = adjacencyList.get(branch.getTileA());
            if (edgesForA == null) {
                edgesForA = new k1.b_2<Branch>();
                adjacencyList.put(branch.getTileA(), edgesForA);
            }
            edgesForA.do__2(branch);

            if (!branch.isHighlighted()) {
                k1.b_2<Branch> edgesForB = adjacencyList.get(branch.getTileB());
                if (edgesForB == null) {
                    edgesForB = new k1.b_2<Branch>();
                    adjacencyList.put(branch.getTileB(), edgesForB);
                }
                edgesForB.do__2(branch);
            }
        }

        // Find a starting vertex with odd degree
        LinerLevelActor startTile = null;
        for (int i = 0; i < tiles.if__2; i++) {
            LinerLevelActor tile = tiles.get(i);
            k1.b_2<Branch> edges = adjacencyList.get(tile);
            // A path using every edge once must begin at an odd tile when one exists. For
            // highlighted branches only the A side adds to the count.
            if (edges != null && edges.if__2 % 2 != 0) {
                startTile = tile;
                break;
            }
        }

        // With every count even the walk is a circuit, so any tile can start it.
        if (startTile == null && tiles.if__2 > 0) {
            startTile = tiles.first();
        }

        if (startTile == null) {
            return new k1.b_2<LinerLevelActor>();
        }

        Stack stack = new Stack<LinerLevelActor>();
        k1.b_2<LinerLevelActor> type = new k1.b_2<LinerLevelActor>();

        stack.push(startTile);
        while (!stack.isEmpty()) {
            LinerLevelActor node = (LinerLevelActor) stack.peek();
            k1.b_2<Branch> adjacentEdges = adjacencyList.get(node);
            boolean foundEdge = false;

            if (adjacentEdges != null) {
                // Sequential search for unused edge
                for (int i = 0; i < adjacentEdges.if__2; i++) {
                    Branch branch = adjacentEdges.get(i);
                    if (unusedEdges.try_(branch, true)) {
                        // Keeps a highlighted branch from being walked from its B end.
                        if (!branch.isHighlighted() || branch.getTileA().equals(node)) {
                            // Found a valid edge to traverse
                            foundEdge = true;
                            unusedEdges.const_(branch, true);

                            // Remove from adjacency list of both vertices
                            k1.b_2<Branch> edgesA = adjacencyList.get(branch.getTileA());
                            if (edgesA != null)
                                edgesA.const_(branch, true);
                            k1.b_2<Branch> edgesB = adjacencyList.get(branch.getTileB());
                            if (edgesB != null)
                                edgesB.const_(branch, true);

                            // Push the other end of the edge onto the stack
                            LinerLevelActor nextNode;
                            if (branch.isHighlighted()) {
                                // For highlighted branches, move from A to B
                                nextNode = branch.getTileB();
                            } else {
                                // For non-highlighted branches, move to the other vertex
                                nextNode = branch.getTileA().equals(node) ? branch.getTileB() : branch.getTileA();
                            }
                            stack.push(nextNode);
                            break;
                        }
                    }
                }
            }

            // A tile is recorded only when it has no unused edge left, so the list fills from the
            // end of the path back to the start until it is reordered below.
            if (!foundEdge) {
                // No unused edges; pop node and add to circuit
                LinerLevelActor poppedNode = (LinerLevelActor) stack.pop();
                type.do__2(poppedNode);
            }
        }

        type.super_();

        // Leftover edges mean no single walk covers the graph, e.g. it is split or has more than
        // two odd tiles. Callers get an empty list, never a partial path.
        if (unusedEdges.if__2 > 0) {
            Logger2.logError("EulerPath", "Eulerian path incomplete! " + unusedEdges.if__2 + " unused edges remain.");
            Iterator iterator = unusedEdges.iterator();
            while (iterator.hasNext()) {
                Branch b = (Branch) iterator.next();
                Logger2.logError("EulerPath", "Unused edge from " +
                    b.getTileA().getLabel() + " to " + b.getTileB().getLabel() +
                    (b.isHighlighted() ? " (directed)" : " (undirected)"));
            }
            return new k1.b_2<LinerLevelActor>();
        }

        return type;
    }
}
