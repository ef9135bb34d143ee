/*
 * Builds a coarse blocked/free grid over the map and holds shared counters and an equipment-stat
 * adjuster. buildCollisionGrid sizes the grid from Config's map size and a cell size, then marks
 * cells covered by rectangles and by solid 16-pixel tiles. A shared static instance is exposed
 * through instance.
 */
package unnamed;

public final class CollisionGrid implements GridSource
{

    public static int tallyA = 0;
    public static int tallyB = 0;
    public static int tallyC = 0;
    public static int tallyD = 0;
	public static boolean enabled = true;
    public static CollisionGrid instance = new CollisionGrid();
	public static long[] timestamps = new long[7];

    /**
     * buildCollisionGrid takes its own cell size argument and leaves this field unchanged.
     */
    public int tileSize = 48;
    /**
     * Indexed [row][col]; 1 marks a blocked cell, 0 a free one.
     */
    public short[][] collisionGrid;

    public final void buildCollisionGrid(int tileSize, short[][] rects, byte[][] tiles)
    {
        // The extra cell covers a partial last column: map width 1000 with cell 48 gives 20 + 1 =
        // 21 columns.
        int cols = Config.mapWidthPx / tileSize + 1;
        int rows = Config.mapHeightPx / tileSize + 1;

        collisionGrid = new short[rows][cols];

        System.out.println("跟随者碰撞数组行数为 " + rows);
        System.out.println("跟随者碰撞数组列数为 " + cols);

        for(int i = 0; i < rects.length; i++)
        {
            int startCol = 0;
            int startRow = 0;
            int endCol = 0;
            int endRow = 0;
            // Rectangle rows are x, y, width, height in pixels.
            startCol = rects[i][0] / tileSize;
            startRow = rects[i][1] / tileSize;
            endCol = (rects[i][0] + rects[i][2]) / tileSize;
            endRow = (rects[i][1] + rects[i][3]) / tileSize;

            if(startCol < 0)
            {
                startCol = 0;
            }
            if(startRow < 0)
            {
                startRow = 0;
            }
            if(endCol >= collisionGrid[0].length)
            {
                endCol = collisionGrid[0].length - 1;
            }
            if(endRow >= collisionGrid.length)
            {
                endRow = collisionGrid.length - 1;
            }
            // A cell is marked only when the rectangle covers more than half of it: x 30, width
            // 100, cell 48 gives start 0+1 and end 2+1, so columns 1 and 2.
            for(int col = startCol + (rects[i][0] % tileSize > tileSize / 2 ? 1 : 0); col < endCol + ((rects[i][0] + rects[i][2]) % tileSize > tileSize / 2 ? 1 : 0); col++)
            {
                for(int row = startRow + (rects[i][1] % tileSize > tileSize / 2 ? 1 : 0); row < endRow + ((rects[i][1] + rects[i][3]) % tileSize > tileSize / 2 ? 1 : 0); row++)
                {
                    collisionGrid[row][col] = 1;
                }
            }
        }

        // The tile array's first index gives the grid column and its second the row, each tile
        // spanning 16 pixels, with the same half-cell rule.
        for(int x = 0; x < tiles[0].length; x++)
        {
            for(int y = 0; y < tiles.length; y++)
            {
                if(tiles[y][x] == 1)
                {
                    int startCol = 0;
                    int startRow = 0;
                    int endCol = 0;
                    int endRow = 0;
                    startCol = (y << 4) / tileSize;
                    startRow = (x << 4) / tileSize;
                    endCol = (y + 1 << 4) / tileSize;
                    endRow = (x + 1 << 4) / tileSize;
                    for(int col = startCol + ((y << 4) % tileSize > tileSize / 2 ? 1 : 0); col < endCol + ((y + 1 << 4) % tileSize > tileSize / 2 ? 1 : 0); col++)
                    {
                        for(int row = startRow + ((x << 4) % tileSize > tileSize / 2 ? 1 : 0); row < endRow + ((x + 1 << 4) % tileSize > tileSize / 2 ? 1 : 0); row++)
                        {
                            collisionGrid[row][col] = 1;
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
			// Every slot is changed, counted by equipCondition's length, so durability needs at
			// least as many entries.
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
