/*
 * Finds a route across a grid of tile costs by best-first search, scoring each tile as its cost so
 * far plus its Manhattan distance to the goal. Once costs is filled, search resets the per-tile
 * state, opens the start tile's free neighbours and hands control to expand. Expand closes a tile,
 * relaxes its four neighbours, scans for the lowest-scoring open tile and recurses until the goal
 * is reached or no tile is open. Each reached tile records which side its parent lies on, and
 * buildPath follows those links into a list of coordinates.
 */
package unnamed;

import java.util.Vector;

final class PathFinder
{
    int targetX = 0;
    int targetY = 9;
    int originX = 0;
    int originY = 0;
    /**
     * The grid size is static, so every instance shares it; costs, closed and nodes are all
     * indexed [y][x].
     */
    public static int width = 22;
    public static int height = 22;
    /**
     * Step cost of each tile, filled by the caller before search; a value of exactly 1 makes
     * isBlocked treat the tile as impassable.
     */
    public short costs[][];
    private boolean closed[][];
    // per tile: [0] open flag, [1] cost so far, [2] distance to goal, [3] score, [4] direction to parent
    private int nodes[][][];
    /**
     * Counts the tiles whose open flag is set; expand stops when it reaches zero, so markOpen and
     * unmarkOpen must stay paired.
     */
    private int openCount = 0;
    private int closedCount = 0;
    long timestamp;

    public PathFinder()
    {
    }

    private void markClosed(int x, int y)
    {
        closed[y][x] = true;
        closedCount++;
    }

    private void markOpen(int x, int y)
    {
        nodes[y][x][0] = 1;
        openCount++;
    }

    private void unmarkOpen(int x, int y)
    {
        nodes[y][x][0] = 0;
        openCount--;
    }

    /**
     * Off-grid and closed tiles count as blocked, which also keeps an expanded tile from ever
     * being reopened or relinked.
     */
    private boolean isBlocked(int x, int y)
    {
        if(x < 0 || x >= width || y < 0 || y >= height)
            return true;
        if(closed[y][x])
            return true;
        return costs[y][x] == 1;
    }

    private void setDirection(int x, int y, int direction)
    {
        nodes[y][x][4] = direction;
    }

    /**
     * Recomputes a tile's values from its current parent link, so setDirection must come first.
     * Example: parent cost 3, own cost 2, tile (4,5), goal (1,1) gives cost 5, distance 3+4=7 and
     * score 12.
     */
    private void updateCost(int x, int y, int goalX, int goalY)
    {
        // cost so far is the parent's cost plus this tile's cost
        int cost;
        switch(nodes[y][x][4])
        {
        case 1:
            cost = nodes[y - 1][x][1] + costs[y][x];
            break;
        case 2:
            cost = nodes[y + 1][x][1] + costs[y][x];
            break;
        case 3:
            cost = nodes[y][x - 1][1] + costs[y][x];
            break;
        case 4:
            cost = nodes[y][x + 1][1] + costs[y][x];
            break;
        default:
            cost = costs[y][x];
            break;
        }
        nodes[y][x][1] = cost;
        nodes[y][x][2] = Math.abs(x - goalX) + Math.abs(y - goalY);
        nodes[y][x][3] = nodes[y][x][1] + nodes[y][x][2];
    }

    private void expand(int x, int y, int goalX, int goalY)
    {
        // Stops once the goal is the current tile, or when no tile is left open.
        if(x == goalX && y == goalY || openCount == 0)
            return;
        unmarkOpen(x, y);
        markClosed(x, y);
        // A new neighbour is opened with a link back here; an open one is relinked only when
        // reaching it through this tile costs less than its recorded cost.
        if(!isBlocked(x + 1, y))
            if(nodes[y][x + 1][0] == 0)
            {
                markOpen(x + 1, y);
                setDirection(x + 1, y, 3);
                updateCost(x + 1, y, goalX, goalY);
            } else
            if(nodes[y][x + 1][0] == 1 && nodes[y][x][1] + costs[y][x + 1] < nodes[y][x + 1][1])
            {
                setDirection(x + 1, y, 3);
                updateCost(x + 1, y, goalX, goalY);
            }
        if(!isBlocked(x - 1, y))
            if(nodes[y][x - 1][0] == 0)
            {
                markOpen(x - 1, y);
                setDirection(x - 1, y, 4);
                updateCost(x - 1, y, goalX, goalY);
            } else
            if(nodes[y][x - 1][0] == 1 && nodes[y][x][1] + costs[y][x - 1] < nodes[y][x - 1][1])
            {
                setDirection(x - 1, y, 4);
                updateCost(x - 1, y, goalX, goalY);
            }
        if(!isBlocked(x, y + 1))
            if(nodes[y + 1][x][0] == 0)
            {
                markOpen(x, y + 1);
                setDirection(x, y + 1, 1);
                updateCost(x, y + 1, goalX, goalY);
            } else
            if(nodes[y + 1][x][0] == 1 && nodes[y][x][1] + costs[y + 1][x] < nodes[y + 1][x][1])
            {
                setDirection(x, y + 1, 1);
                updateCost(x, y + 1, goalX, goalY);
            }
        if(!isBlocked(x, y - 1))
            if(nodes[y - 1][x][0] == 0)
            {
                markOpen(x, y - 1);
                setDirection(x, y - 1, 2);
                updateCost(x, y - 1, goalX, goalY);
            } else
            if(nodes[y - 1][x][0] == 1 && nodes[y][x][1] + costs[y - 1][x] < nodes[y - 1][x][1])
            {
                setDirection(x, y - 1, 2);
                updateCost(x, y - 1, goalX, goalY);
            }
        int bestX = x;
        int bestY = y;
        // Only open tiles scoring below 255 can be picked; if there are none, the current tile
        // stays selected.
        int bestScore = 255;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
                if(nodes[row][col][0] == 1 && bestScore > nodes[row][col][3])
                {
                    bestScore = nodes[row][col][3];
                    bestX = col;
                    bestY = row;
                }
        }

        expand(bestX, bestY, goalX, goalY);
    }

    /**
     * Requires costs for the full height by width grid; the start indexes the arrays without a
     * bounds check.
     */
    final void search(int startX, int startY, int goalX, int goalY)
    {
        closed = null;
        nodes = null;
        closed = new boolean[height][width];
        nodes = new int[height][width][5];
        closedCount = 0;
        openCount = 0;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
            {
                nodes[row][col][0] = 0;
                nodes[row][col][1] = costs[row][col];
                nodes[row][col][2] = Math.abs(row - goalY) + Math.abs(col - goalX);
                nodes[row][col][3] = nodes[row][col][1] + nodes[row][col][2];
                nodes[row][col][4] = 0;
            }
        }

        // Opening the start and then closing it below leaves openCount balanced; its direction
        // stays 0, which ends a buildPath walk.
        markOpen(startX, startY);
        if(!isBlocked(startX + 1, startY))
        {
            markOpen(startX + 1, startY);
            setDirection(startX + 1, startY, 3);
            updateCost(startX + 1, startY, goalX, goalY);
        }
        if(!isBlocked(startX - 1, startY))
        {
            markOpen(startX - 1, startY);
            setDirection(startX - 1, startY, 4);
            updateCost(startX - 1, startY, goalX, goalY);
        }
        if(!isBlocked(startX, startY + 1))
        {
            markOpen(startX, startY + 1);
            setDirection(startX, startY + 1, 1);
            updateCost(startX, startY + 1, goalX, goalY);
        }
        if(!isBlocked(startX, startY - 1))
        {
            markOpen(startX, startY - 1);
            setDirection(startX, startY - 1, 2);
            updateCost(startX, startY - 1, goalX, goalY);
        }
        unmarkOpen(startX, startY);
        markClosed(startX, startY);
        int bestX = startX;
        int bestY = startY;
        int bestScore = 255;
        for(int row = 0; row < height; row++)
        {
            for(int col = 0; col < width; col++)
                if(nodes[row][col][0] == 1 && bestScore > nodes[row][col][3])
                {
                    bestScore = nodes[row][col][3];
                    bestX = col;
                    bestY = row;
                }
        }

        expand(bestX, bestY, goalX, goalY);
    }

	/**
	 * Appends [x, y] pairs while walking from the given tile back through the parent links, so the
	 * vector runs from that tile toward the search start. The walk ends at targetX/targetY or at a
	 * tile whose direction is 0.
	 */
	public final void buildPath(int x, int y, Vector path)
	{
		int[] point = new int[2];
		point[0] = x; point[1] = y;
		path.addElement(point);
		if ((x == this.targetX) && (y == this.targetY))
			return;
		switch (this.nodes[y][x][4])
		{
		case 1:
			buildPath(x, y - 1, path);
			break;
		case 2:
			buildPath(x, y + 1, path);
			break;
		case 3:
			buildPath(x - 1, y, path);
			break;
		case 4:
			buildPath(x + 1, y, path);
		}
	}
    
}
