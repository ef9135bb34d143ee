package unnamed;

/**
 * Looks up an image path among images that are drawn from a shared file.
 */
public final class ResourceTable {

	private ResourceTable() {
	}

	/**
	 * Returns the index i whose image id names the path ("/" + ids[i] + ".png"), or -1. The entry at
	 * that index of names is the file the image is made from.
	 */
	public static int indexOf(int[] ids, String path, String[] names) {
		for (int i = 0; i < ids.length && i < names.length; i++) {
			if (path.equals("/" + ids[i] + ".png")) {
				return i;
			}
		}
		return -1;
	}
}
