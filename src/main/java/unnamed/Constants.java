package unnamed;

/**
 * TRANS_FLAG_TABLE[part transform][frame flags] gives the combined Sprite transform (0 to 7). In a
 * code, 2 mirrors x, 1 mirrors y and 4 then swaps the axes; the part's transform applies first.
 */
public interface Constants {
	byte[][] TRANS_FLAG_TABLE = new byte[][] { { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 0, 3, 2, 5, 4, 7, 6 }, { 2, 3, 0, 1, 6, 7, 4, 5 },
			{ 3, 2, 1, 0, 7, 6, 5, 4 }, { 4, 6, 5, 7, 0, 2, 1, 3 },
			{ 5, 7, 4, 6, 1, 3, 0, 2 }, { 6, 4, 7, 5, 2, 0, 3, 1 },
			{ 7, 5, 6, 4, 3, 1, 2, 0 } };
}
