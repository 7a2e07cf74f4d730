package helpers;

/**
 * Searches in sorted arrays.
 */
public final class SortedArrays
{
	/**
	 * Binary search over the first size entries of an ascending array.
	 *
	 * @param size  number of entries to search
	 * @param value value to find
	 * @param array the sorted array
	 * @return the index of the value, or the bitwise complement of its insertion point
	 */
	public static int binarySearch(int size, int value, int[] array)
	{
		int lo = 0;
		int hi = size - 1;

		while (lo <= hi) {
			final int mid = (lo + hi) >>> 1;
			final int midVal = array[mid];

			if (midVal < value) {
				lo = mid + 1;
			}
			else if (midVal > value) {
				hi = mid - 1;
			}
			else {
				return mid;
			}
		}

		return (~ lo);
	}
}
