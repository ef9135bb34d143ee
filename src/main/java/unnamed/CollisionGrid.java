package unnamed;

/**
 * Builds a coarse blocked-cell grid from rectangles and a 16-pixel tile map.
 */
public final class CollisionGrid implements GridSource
{

    public static int tallyA = 0;
    public static int tallyB = 0;
    public static int tallyC = 0;
    public static int tallyD = 0;
	public static boolean enabled = true;
    public static CollisionGrid instance = new CollisionGrid();
	public static long[] timestamps = new long[7];

    public int tileSize = 48;
    public short[][] collisionGrid;

    /**
     * Marks cells blocked by each rectangle and by each tile equal to 1. The grid is indexed
     * [row][column].
     */
    public final void buildCollisionGrid(int tileSize, short[][] rects, byte[][] tiles)
    {
        int cols = Config.mapWidthPx / tileSize + 1;
        int rows = Config.mapHeightPx / tileSize + 1;

        collisionGrid = new short[rows][cols];

        // Logs the follower collision grid size in rows and columns.
        System.out.println("跟随者碰撞数组行数为 " + rows);
        System.out.println("跟随者碰撞数组列数为 " + cols);

        for(int i = 0; i < rects.length; i++)
        {
            int posX = 0;
            int posY = 0;
            int width = 0;
            int height = 0;
            posX = rects[i][0] / tileSize;
            posY = rects[i][1] / tileSize;
            width = (rects[i][0] + rects[i][2]) / tileSize;
            height = (rects[i][1] + rects[i][3]) / tileSize;

            if(posX < 0)
            {
                posX = 0;
            }
            if(posY < 0)
            {
                posY = 0;
            }
            // Only the far edge is clamped; negative start values are raised to 0 above.
            if(width >= collisionGrid[0].length)
            {
                width = collisionGrid[0].length - 1;
            }
            if(height >= collisionGrid.length)
            {
                height = collisionGrid.length - 1;
            }
            // A cell counts as covered only when the edge passes its middle; with tileSize 48 an
            // edge at 30 moves the start to the next cell.
            for(int y = posX + (rects[i][0] % tileSize > tileSize / 2 ? 1 : 0); y < width + ((rects[i][0] + rects[i][2]) % tileSize > tileSize / 2 ? 1 : 0); y++)
            {
                for(int x = posY + (rects[i][1] % tileSize > tileSize / 2 ? 1 : 0); x < height + ((rects[i][1] + rects[i][3]) % tileSize > tileSize / 2 ? 1 : 0); x++)
                {
                    collisionGrid[x][y] = 1;
                }
            }
        }

        for(int x = 0; x < tiles[0].length; x++)
        {
            for(int y = 0; y < tiles.length; y++)
            {
                if(tiles[y][x] == 1)
                {
                    int posX = 0;
                    int posY = 0;
                    int width = 0;
                    int height = 0;
                    // Tile (row, column) spans 16 pixels each way, so y gives the grid column and
                    // x the grid row.
                    posX = (y << 4) / tileSize;
                    posY = (x << 4) / tileSize;
                    width = (y + 1 << 4) / tileSize;
                    height = (x + 1 << 4) / tileSize;
                    for(int y1 = posX + ((y << 4) % tileSize > tileSize / 2 ? 1 : 0); y1 < width + ((y + 1 << 4) % tileSize > tileSize / 2 ? 1 : 0); y1++)
                    {
                        for(int x1 = posY + ((x << 4) % tileSize > tileSize / 2 ? 1 : 0); x1 < height + ((x + 1 << 4) % tileSize > tileSize / 2 ? 1 : 0); x1++)
                        {
                            collisionGrid[x1][y1] = 1;
                        }
                    }
                }
            }
        }
    }

	/**
	 * Stat 1 adds to the condition of one equipment slot, 2 to its durability, any other value to
	 * both for every slot; the result is then clamped to 0..100.
	 */
	public static void adjustStats(int who, int stat, int delta)
	{		
		if(stat == 1)
		{
			ActorStats.equipCondition[who] += delta;
		}
		else if(stat == 2)
		{
			ActorStats.durability[who] += delta;
		}else{
			for(int i = 0; i < ActorStats.equipCondition.length; i++)
			{
				ActorStats.equipCondition[i] += delta;
				ActorStats.durability[i] += delta;
			}	
		}
		for(int i = 0; i < ActorStats.equipCondition.length; i++)
		{
				if(ActorStats.equipCondition[i] > 100)
				{
					ActorStats.equipCondition[i] = 100;
				}
				if(ActorStats.equipCondition[i] < 0)
				{
					ActorStats.equipCondition[i] = 0;
				}
				if(ActorStats.durability[i] > 100)
				{
					ActorStats.durability[i] = 100;
				}
				// Negative durability is raised to 0 only for slots that hold an item.
				if(ActorStats.durability[i] < 0 && ActorStats.equippedIds[i] != 0)
				{
					ActorStats.durability[i] = 0;
				}
		}
	}
}
