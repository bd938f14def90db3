package app.game2;

import app.game.Branch;
import app.game.LinerLevelActor;
import com.badlogic.gdx.utils.Array;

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
    public static Array<LinerLevelActor> eulerPath(Array<Branch> branches, Array<LinerLevelActor> tiles) {
        // Create a mutable copy of the branches
        Array<Branch> unusedEdges = new Array<Branch>(branches);

        // Create adjacency list for fast edge lookups
        Map<LinerLevelActor, Array<Branch>> adjacencyList = new HashMap<LinerLevelActor, Array<Branch>>();
        // A highlighted branch is listed only under tile A, so it can only be left from A.
        for (int i = 0; i < unusedEdges.size; i++) {
            Branch branch = unusedEdges.get(i);

            Array<Branch> edgesForA = adjacencyList.get(branch.getTileA());
            if (edgesForA == null) {
                edgesForA = new Array<Branch>();
                adjacencyList.put(branch.getTileA(), edgesForA);
            }
            edgesForA.add(branch);

            if (!branch.isHighlighted()) {
                Array<Branch> edgesForB = adjacencyList.get(branch.getTileB());
                if (edgesForB == null) {
                    edgesForB = new Array<Branch>();
                    adjacencyList.put(branch.getTileB(), edgesForB);
                }
                edgesForB.add(branch);
            }
        }

        // Find a starting vertex with odd degree
        LinerLevelActor startTile = null;
        LinerLevelActor oddTile = null;
        for (int i = 0; i < tiles.size; i++) {
            LinerLevelActor tile = tiles.get(i);
            // A path using every edge once must begin at an odd tile when one exists. Every
            // branch counts at both ends; an odd tile with more highlighted branches leaving
            // than entering is preferred.
            int degree = 0;
            int balance = 0;
            for (int j = 0; j < branches.size; j++) {
                Branch b = branches.get(j);
                boolean isA = b.getTileA().equals(tile);
                boolean isB = b.getTileB().equals(tile);
                if (isA) degree++;
                if (isB) degree++;
                if (b.isHighlighted()) {
                    if (isA) balance++;
                    if (isB) balance--;
                }
            }
            if (degree % 2 != 0 && balance > 0) {
                startTile = tile;
                break;
            }
            if (degree % 2 != 0 && oddTile == null) {
                oddTile = tile;
            }
        }
        if (startTile == null) {
            startTile = oddTile;
        }

        // With every count even the walk is a circuit, so any tile can start it.
        if (startTile == null && tiles.size > 0) {
            startTile = tiles.first();
        }

        if (startTile == null) {
            return new Array<LinerLevelActor>();
        }

        Stack stack = new Stack<LinerLevelActor>();
        Array<LinerLevelActor> type = new Array<LinerLevelActor>();

        stack.push(startTile);
        while (!stack.isEmpty()) {
            LinerLevelActor node = (LinerLevelActor) stack.peek();
            Array<Branch> adjacentEdges = adjacencyList.get(node);
            boolean foundEdge = false;

            if (adjacentEdges != null) {
                // Sequential search for unused edge
                for (int i = 0; i < adjacentEdges.size; i++) {
                    Branch branch = adjacentEdges.get(i);
                    if (unusedEdges.contains(branch, true)) {
                        // Keeps a highlighted branch from being walked from its B end.
                        if (!branch.isHighlighted() || branch.getTileA().equals(node)) {
                            // Found a valid edge to traverse
                            foundEdge = true;
                            unusedEdges.removeValue(branch, true);

                            // Remove from adjacency list of both vertices
                            Array<Branch> edgesA = adjacencyList.get(branch.getTileA());
                            if (edgesA != null)
                                edgesA.removeValue(branch, true);
                            Array<Branch> edgesB = adjacencyList.get(branch.getTileB());
                            if (edgesB != null)
                                edgesB.removeValue(branch, true);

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
                type.add(poppedNode);
            }
        }

        type.reverse();

        // Leftover edges mean no single walk covers the graph, e.g. it is split or has more than
        // two odd tiles. Callers get an empty list, never a partial path.
        if (unusedEdges.size > 0) {
            Logger2.logError("EulerPath", "Eulerian path incomplete! " + unusedEdges.size + " unused edges remain.");
            Iterator iterator = unusedEdges.iterator();
            while (iterator.hasNext()) {
                Branch b = (Branch) iterator.next();
                Logger2.logError("EulerPath", "Unused edge from " +
                    b.getTileA().getLabel() + " to " + b.getTileB().getLabel() +
                    (b.isHighlighted() ? " (directed)" : " (undirected)"));
            }
            return new Array<LinerLevelActor>();
        }

        return type;
    }
}
