package app.game2;

import app.game.BranchTree;
import app.game.Branch;
import app.game.LinerLevelActor;
import com.garvatia.liner.GameContext;

import java.util.HashMap;

public class GraphLoader {
    private BranchTree graph;
    /**
     * Colours stay -1 unless the level's color block sets them.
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
     * Bit 0x1 starts set and is cleared once a locked or doubled edge is seen; 0x2 marks a locked
     * edge, 0x4 a doubled one. Bits carry over between loadGraph calls on the same loader.
     */
    private int flags = 0x1;

    private static boolean isLocked(k1.t_2 node) {
        return node.super_("lock");
    }

    private static String getEndId(k1.t_2 node) {
        return node.public__2("end");
    }

    private static String getStartId(k1.t_2 node) {
        return node.public__2("start");
    }

    private static boolean hasLock(k1.t_2 node) {
        return node.final_("lock") != null;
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
            graph.g();
            graph.reset();
            graph = null;
        }

        // Make a new graph
        graph = new BranchTree();

        // Parse the input
        try {
            final k1.t_2 root = new k1.s_2().while_(packed);

            k1.t_2 colors = root.final_("color");
            if (null != colors) {
                try {
                    if (colors.static_("line_def")) {
                        // Values are plain hexadecimal, e.g. "ff0000" gives 16711680. One bad
                        // value skips the colours after it in this block.
                        this.lineDefColor = Integer.parseInt(colors.public__2("line_def"), 16);
                    }
                    if (colors.static_("line_act")) {
                        this.lineActColor = Integer.parseInt(colors.public__2("line_act"), 16);
                    }
                    if (colors.static_("line_tmp")) {
                        this.lineTmpColor = Integer.parseInt(colors.public__2("line_tmp"), 16);
                    }
                    if (colors.static_("vertex")) {
                        this.vertexColor = Integer.parseInt(colors.public__2("vertex"), 16);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (root.static_("graph")) {
                root.final_("graph").final_("new_format");
            }

            // Hm let's add map for speed reason
            final HashMap<String, LinerLevelActor> vertexMap = new HashMap<String, LinerLevelActor>();

            // Adds each vertex from the file of the specified level...
            k1.t_2 vertices = root.final_("vertices").case_;
            // The minima start at 10000, so no shift larger than that is applied.
            float xMin = 10000f;
            float yMin = 10000f;
            for (; vertices != null; vertices = vertices.goto_) {
                // Coordinates are scaled by 1.1 as read, e.g. 200 becomes 220; the minima found
                // are then subtracted from every tile.
                LinerLevelActor vertex = new LinerLevelActor(gameContext,
                        vertices.import_("x") * 1.1f,
                        vertices.import_("y") * 1.1f,
                    vertices.public__2("id"));
                // A repeated id replaces the earlier vertex in the map, though both stay in the
                // graph.
                vertexMap.put(vertex.getLabel(), vertex);
                graph.addTile(vertex);
                xMin = Math.min(xMin, vertex.volatile_());
                yMin = Math.min(yMin, vertex.protected_());
            }

            for (int i = 0; i < graph.getTiles().if__2; i++) {
                graph.getTiles().get(i).c(
                        -xMin,
                        -yMin);
            }

            // Adds each connection from the file of the specified level...
            k1.t_2 edges = root.final_("edges").case_;
            for (; edges != null; edges = edges.goto_) {
                // Edges naming an unknown vertex id are skipped without notice.
                if (vertexMap.containsKey(getStartId(edges)) && vertexMap.containsKey(getEndId(edges))) {
                    Branch connection = new Branch(
                            vertexMap.get(getStartId(edges)),
                            vertexMap.get(getEndId(edges)),
                        edges.import_("id"),
                            1);
                    // A present lock key sets the highlight either way; EulerPath walks a
                    // highlighted branch only from A to B.
                    if (hasLock(edges)) {
                        connection.setHighlighted(isLocked(edges));
                        if (isLocked(edges)) {
                            flags |= 0x2;
                            flags &= ~0x1;
                        }
                    }
                    connection.setVertex(gameContext.assets.vertex);
                    // Only the first earlier branch joining the same two tiles for which b() is
                    // true is matched; its depth rises by one and the new branch is still added.
                    for (int i = 0; i < graph.getBranches().if__2; i++) {
                        if (graph.getBranches().get(i).getRelation(connection.getTileA(), connection.getTileB(), false) != Branch.Relation.NO_EQUAL && graph.getBranches().get(i).b()) {
                            connection.A(false);
                            graph.getBranches().get(i).setDepth(graph.getBranches().get(i).getDepth() + 1);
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
            // On a parse error the partly filled graph goes to buildBoard, and finishLoading below
            // still runs.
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
