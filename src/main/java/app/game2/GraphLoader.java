/*
 * Builds a BranchTree from a JSON level description holding optional hex colours, a vertices array
 * and an edges array. Each vertex is scaled by 1.1, then every tile is shifted so the smallest x
 * and y become 0. Edges whose start and end ids both match a loaded vertex become branches: a true
 * lock flag makes them highlighted, and an edge repeating a visible pair of tiles is hidden while
 * the earlier branch's depth grows. flags records which of these cases occurred, and finishLoading
 * is called once parsing ends or its fallback returns.
 */
package app.game2;

import app.game.BranchTree;
import app.game.Branch;
import app.game.LinerLevelActor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.garvatia.liner.GameContext;

import java.util.HashMap;

public class GraphLoader {
    private BranchTree graph;
    /**
     * Each colour field holds -1 until the level supplies that key; values are read as hex, so
     * "ff0000" becomes 16711680.
     */
    private int lineDefColor = -1;
    private int lineActColor = -1;
    private int lineTmpColor = -1;
    private int vertexColor = -1;
    private int vertexDefColor = -1;
    private int vertexActColor = -1;
    private int vertexTmpColor = -1;
    private int vertexLockColor = -1;
    private int lineLockColor = -1;
    private int lineEndColor= -1;
    private int lineStartColor= -1;
    /**
     * Bit 0x1 starts set and is cleared once a locked or duplicate edge appears; 0x2 marks locks
     * and 0x4 duplicates. loadGraph never resets flags, so a reused loader keeps bits from earlier
     * levels.
     */
    private int flags = 0x1;

    /**
     * A lock key present with value false yields false here, which hasLock alone cannot tell
     * apart.
     */
    private static boolean isLocked(JsonValue node) {
        return node.getBoolean("lock");
    }

    private static String getEndId(JsonValue node) {
        return node.getString("end");
    }

    private static String getStartId(JsonValue node) {
        return node.getString("start");
    }

    private static boolean hasLock(JsonValue node) {
        return node.get("lock") != null;
    }

    /**
     * Loads the graph of the specified level.
     *
     * @param gameContext The gameContext.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void loadGraph(GameContext gameContext, String packed) {
        // Empty the current graph if needed
        if (graph != null) {
            // The previous graph is detached and reset before a fresh BranchTree replaces it.
            graph.remove();
            graph.reset();
            graph = null;
        }

        // Make a new graph
        graph = new BranchTree();

        // Parse the input
        try {
            final JsonValue root = new JsonReader().parse(packed);

            JsonValue colors = root.get("color");
            if (null != colors) {
                // A malformed hex value stops reading the remaining colour keys, but keys read
                // earlier keep their values and loading continues.
                try {
                    if (colors.has("line_def")) {
                        this.lineDefColor = Integer.parseInt(colors.getString("line_def"), 16);
                    }
                    if (colors.has("line_act")) {
                        this.lineActColor = Integer.parseInt(colors.getString("line_act"), 16);
                    }
                    if (colors.has("line_tmp")) {
                        this.lineTmpColor = Integer.parseInt(colors.getString("line_tmp"), 16);
                    }
                    if (colors.has("vertex")) {
                        this.vertexColor = Integer.parseInt(colors.getString("vertex"), 16);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (root.has("graph")) {
                root.get("graph").get("new_format");
            }

            // Hm let's add map for speed reason
            final HashMap<String, LinerLevelActor> vertexMap = new HashMap<String, LinerLevelActor>();

            // Adds each vertex from the file of the specified level...
            JsonValue vertices = root.get("vertices").child;
            // The large start values let the first vertex replace them, so the minimum tracks real
            // coordinates.
            float xMin = 10000f;
            float yMin = 10000f;
            for (; vertices != null; vertices = vertices.next) {
                LinerLevelActor vertex = new LinerLevelActor(gameContext,
                        vertices.getInt("x") * 1.1f,
                        vertices.getInt("y") * 1.1f,
                    vertices.getString("id"));
                // Edges are matched against this map by their start and end ids, so lookups stay
                // constant-time instead of scanning the tile list.
                vertexMap.put(vertex.getLabel(), vertex);
                graph.addTile(vertex);
                xMin = Math.min(xMin, vertex.getX());
                yMin = Math.min(yMin, vertex.getY());
            }

            // With raw x values 10 and 30, scaled to 11 and 33, every tile moves left by 11 and
            // the leftmost sits at x 0.
            for (int i = 0; i < graph.getTiles().size; i++) {
                graph.getTiles().get(i).moveBy(
                        -xMin,
                        -yMin);
            }

            // Adds each connection from the file of the specified level...
            JsonValue edges = root.get("edges").child;
            for (; edges != null; edges = edges.next) {
                // An edge naming an unknown vertex id is skipped without any message.
                if (vertexMap.containsKey(getStartId(edges)) && vertexMap.containsKey(getEndId(edges))) {
                    Branch connection = new Branch(
                            vertexMap.get(getStartId(edges)),
                            vertexMap.get(getEndId(edges)),
                        edges.getInt("id"),
                            1);
                    // Only a lock key with value true sets 0x2 and clears 0x1; a false lock just
                    // leaves the branch unhighlighted.
                    if (hasLock(edges)) {
                        connection.setHighlighted(isLocked(edges));
                        if (isLocked(edges)) {
                            flags |= 0x2;
                            flags &= ~0x1;
                        }
                    }
                    connection.setVertex(new Sprite(gameContext.assets.gameArrow));
                    // Only the first earlier branch joining the same two tiles for which isVisible() is
                    // true is matched; its depth rises by one and the new branch is still added.
                    for (int i = 0; i < graph.getBranches().size; i++) {
                        if (graph.getBranches().get(i).relation(connection.getTileA(), connection.getTileB(), false) != Branch.Relation.NO_EQUAL && graph.getBranches().get(i).isVisible()) {
                            connection.setVisible(false);
                            graph.getBranches().get(i).setDepth(graph.getBranches().get(i).getDepth() + 1);
                            // Setting 0x4 and clearing 0x1 marks that the level contains parallel
                            // edges.
                            flags |= 0x4;
                            flags &= ~0x1;
                            break;
                        }
                    }
                    graph.addBranch(connection);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
            // Any parse error, such as a missing vertices or edges array, passes the partly filled
            // graph to LevelManager.buildBoard before finishLoading runs.
            LevelManager.buildBoard(gameContext, graph);
        }

        graph.finishLoading();
    }

    public int getFlags() {
        return flags;
    }

    /**
     * @return The graph.
     */
    public BranchTree getGraph() {
        return graph;
    }
}
