package app.collect;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import helpers.SortedArrays;

/**
 * HashArraySet is a simple and convenient Set structure
 * that is more memory-efficient than a HashSet.  It avoids
 * creating an entry object for each element, instead directly storing
 * the arrays of data it needs.
 *
 * <p>This data structure has some drawbacks because of this.  To delete
 * a value from the set, it needs to shift all remaining value in the
 * array, which can be costly.</p>
 */
public final class HashArraySet<E> implements Collection<E>, Set<E>
{
	/**
	 * Shared by every empty set, so an empty set allocates nothing. freeArrays never caches them
	 * because their length is 0.
	 */
	public static final int[] EMPTY_HASHES = new int[0];

	public static final Object[] EMPTY_ELEMENTS = new Object[0];

	/**
	 * Only arrays of length 8 and 4 (BASE_SIZE >> 1) are ever cached.
	 */
	private static final int BASE_SIZE = 8;

	/**
	 * Each cache holds at most 10 array pairs. Extra freed arrays are left to the garbage
	 * collector.
	 */
	private static final int CACHE_SIZE = 10;

	/**
	 * A linked list of free elements arrays: slot 0 holds the next cached array and slot 1 holds
	 * its matching hashes array. Read and written only under the HashArraySet.class lock.
	 */
	public static Object[] baseArrayCache;

	public static int baseArrayCacheSize;

	public static Object[] smallArrayCache;

	public static int smallArrayCacheSize;

	/**
	 * The hash of each value, in ascending sorted order.
	 */
	public int[] hashes;

	/**
	 * The objects associated with a hash: hashes[N]
	 * corresponds with elements[N].
	 */
	public Object[] elements;

	/**
	 * The number of elements in this object.
	 */
	public int size;

	/**
	 * Data view wrapper class for this HashArraySet.
	 */
	public SetCollections collectionView;

	public HashArraySet()
	{
		this(0);
	}

	/**
	 * Capacity 0 uses the shared empty arrays. A capacity of 4 or 8 may take arrays from the
	 * cache.
	 */
	public HashArraySet(int initialCapacity)
	{
		if (initialCapacity == 0) {
			hashes = EMPTY_HASHES;
			elements = EMPTY_ELEMENTS;
		}
		else {
			allocArrays(initialCapacity);
		}

		size = 0;
	}

	/**
	 * Keeps arrays of the two smallest sizes in a shared cache for reuse.
	 */
	public static void freeArrays(final int[] hashes,
	                              final Object[] elements,
	                              int size)
	{
		// Slots 0 and 1 are overwritten with the list link and the hashes array, so the caller
		// must be done reading these arrays.
		if (hashes.length == (BASE_SIZE)) {
			synchronized (HashArraySet.class) {
				if (baseArrayCacheSize < CACHE_SIZE) {
					elements[0] = baseArrayCache;
					elements[1] = hashes;
					// Clears slots 2 to size-1 so a cached array keeps no element alive. Slots at
					// or past size are not touched.
					for (int i = (size - 1); i >= 2; i --) {
						elements[i] = null;
					}

					HashArraySet.baseArrayCache = elements;

					baseArrayCacheSize ++;
				}
			}
		}
		else if (hashes.length == ((BASE_SIZE) >> 1)) {
			synchronized (HashArraySet.class) {
				if (smallArrayCacheSize < CACHE_SIZE) {
					elements[0] = smallArrayCache;
					elements[1] = hashes;
					for (int i = (size - 1); i >= 2; i --) {
						elements[i] = null;
					}

					HashArraySet.smallArrayCache = elements;

					HashArraySet.smallArrayCacheSize ++;
				}
			}
		}
	}

	/**
	 * Allocates the arrays, taking them from the shared cache when possible.
	 */
	public void allocArrays(final int size)
	{
		// Replaces both fields without saving them, so callers keep the old arrays first. A cached
		// hashes array holds stale values, and only indexes below size are read.
		if (size == (BASE_SIZE)) {
			synchronized (HashArraySet.class) {
				if (baseArrayCache != null) {
					final Object[] array = HashArraySet.baseArrayCache;

					elements = array;
					HashArraySet.baseArrayCache = (Object[]) array[0];

					hashes = (int[]) array[1];

					// Unlinks the array from the cache chain before it becomes this set's storage.
					array[1]
						= null;
					array[0] = null;

					baseArrayCacheSize --;
					return;
				}
			}
		}
		else if (size == ((BASE_SIZE) >> 1)) {
			synchronized (HashArraySet.class) {
				if (smallArrayCache != null) {
					final Object[] array = HashArraySet.smallArrayCache;

					elements = array;
					HashArraySet.smallArrayCache = (Object[]) array[0];

					hashes = (int[]) array[1];

					array[1]
						= null;
					array[0] = null;

					smallArrayCacheSize --;
					return;
				}
			}
		}

		hashes = new int[size];

		elements = new Object[size];
	}

	/**
	 * Returns the number of elements in this object.
	 */
	@Override
	public int size()
	{
		return size;
	}

	/**
	 * Returns true if this object is empty, that is it's size is lower than 1.
	 *
	 * @return true if this object is empty
	 */
	@Override
	public boolean isEmpty()
	{
		return (size <= 0);
	}

	/**
	 * Adds the specified element to the target set.
	 *
	 * @param value element to add to the target set
	 * @return true if the target set is changed
	 */
	@Override
	public boolean add(E value)
	{
		final int hash;
		int index;

		// null is stored with hash 0 and searched by identity, since equals cannot be called on
		// it.
		if (value == null) {
			hash = 0;

			index = indexOfNull();
		}
		else {
			hash = value.hashCode();

			index = indexOfValue(hash, value);
		}

		// A duplicate leaves the set unchanged.
		if (index >= 0) {
			return false;
		}

		// Recovers the insertion point from the complemented search result, e.g. -3 becomes 2.
		index = (~ index);

		if (size >= hashes.length) {
			final int oldSize = size;

			// Growth: below 4 gives 4, 4 to 7 gives 8, and 8 or more grows by half, e.g. 8 to 12
			// and 12 to 18.
			final int n = ((oldSize >= (BASE_SIZE)) ? oldSize + (oldSize >> 1) : ((oldSize >= ((BASE_SIZE) >> 1)) ? (BASE_SIZE) : ((BASE_SIZE) >> 1)));

			final int[] oldHashes = hashes;
			final Object[] oldElements = elements;

			allocArrays(n);

			if (hashes.length > 0) {
				System.arraycopy(oldHashes,
				                 0,
				                 hashes,
				                 0,
				                 oldHashes.length);

				System.arraycopy(oldElements,
				                 0,
				                 elements,
				                 0,
				                 oldElements.length);
			}

			// Must come after the copies, because freeArrays overwrites slots 0 and 1 of the old
			// elements array.
			freeArrays(oldHashes, oldElements, size);
		}

		// Shifts the tail right by one to open the slot and keep the hashes sorted.
		if (index < size) {
			System.arraycopy(hashes,
			                 index,
			                 hashes,
			                 index + 1,
			                 size - index);

			System.arraycopy(elements,
			                 index,
			                 elements,
			                 index + 1,
			                 size - index);
		}

		hashes[index] = hash;
		elements[index] = value;
		size ++;

		return true;
	}

	/**
	 * Removes the specified value from the target set.
	 *
	 * @param value value to remove from the target set
	 * @return true if the target set is changed
	 */
	@Override
	public boolean remove(Object value)
	{
		final int index = indexOf(value);
		if (index >= 0) {
			removeAt(index);

			return true;
		}

		return false;
	}

	/**
	 * Adds the specified values to the target set.
	 *
	 * @param values values to add to the target set
	 * @return true if the target set is changed
	 */
	@Override
	public boolean addAll(Collection<? extends E> values)
	{
		// Sizes for the case where every value is new. Duplicates leave spare capacity, but the
		// adds below never need to grow.
		final int targetSize = (size + values.size());

		final int[] oldHashes = hashes;
		final int oldHashesLength = oldHashes.length;

		if (oldHashesLength < targetSize) {
			final Object[] oldElements = elements;

			allocArrays(targetSize);

			if (size > 0) {
				System.arraycopy(oldHashes,
				                 0,
				                 hashes,
				                 0,
				                 size);

				System.arraycopy(oldElements,
				                 0,
				                 elements,
				                 0,
				                 size);
			}

			// Must run after the copies for the same reason as in add.
			freeArrays(oldHashes, oldElements, size);
		}

		final Iterator<?> it = values.iterator();

		boolean isChanged = false;

		while (it.hasNext()) {
			final Object object = it.next();

			isChanged |= add((E) object);
		}

		return isChanged;
	}

	/**
	 * Removes the specified values from the target set.
	 *
	 * @param values values to remove from the target set
	 * @return true if the target set is changed
	 */
	@Override
	public boolean removeAll(Collection<?> values)
	{
		boolean isChanged = false;

		final Iterator<?> it = values.iterator();

		while (it.hasNext()) {
			isChanged |= remove(it.next());
		}

		return isChanged;
	}

	/**
	 * Retains only the specified values in the target set.
	 *
	 * @param values values to retain in the target set
	 * @return true if this collection changed as a result of the call
	 */
	@Override
	public boolean retainAll(Collection<?> values)
	{
		boolean isChanged = false;

		// Walks backwards so the left shift in removeAt does not skip the next element.
		for (int i = (size - 1); i >= 0; i --) {
			if (!values.contains(elements[i])) {
				removeAt(i);

				isChanged = true;
			}
		}

		return isChanged;
	}

	/**
	 * Returns true if the specified value exists within
	 * the target set, or false otherwise.
	 *
	 * @param value value to search in the target set
	 * @return true if the specified value exists within
	 */
	@Override
	public boolean contains(Object value)
	{
		return (indexOf(value) >= 0);
	}

	/**
	 * Returns true if all the specified values exist within
	 * the target set, or false otherwise.
	 *
	 * @param values values to search in the target set
	 * @return true if all the specified values exist within
	 */
	@Override
	public boolean containsAll(Collection<?> values)
	{
		Iterator<?> it = values.iterator();
		while (it.hasNext()) {
			if (!contains(it.next())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Removes all elements from this set.
	 */
	@Override
	public void clear()
	{
		// An empty set keeps whatever arrays it already has.
		if (size != 0) {
			freeArrays(hashes, elements, size);

			hashes = EMPTY_HASHES;
			elements = EMPTY_ELEMENTS;

			size = 0;
		}
	}

	/**
	 * Returns the position of the null value within the set,
	 * or the bitwise complement of its insertion point if it is absent.
	 *
	 * @return the search position
	 */
	public int indexOfNull()
	{
		final int which = 0;

		// A negative search result is taken as the complement of the insertion point and returned
		// as it is.
		final int index = (size == 0) ? -1 : SortedArrays.binarySearch(size, which, hashes);

		if (index < 0) return index;

		final Object[] array = elements;

		// The binary search can land anywhere in a run of equal hashes, so the run is scanned
		// forward, then backward.
		if (array[index]	== null) return index;

		int endIndex;

		for (endIndex = (index + 1); endIndex < size && hashes[endIndex] == which; endIndex ++) {
			if (array[endIndex] == null) return endIndex;
		}

		for (int i = (index - 1); i >= 0 && hashes[i] == which; i --) {
			if (array[i] == null) return i;
		}

		// Not found: insert after the run of equal hashes
		return (~ endIndex);
	}

	/**
	 * Returns value search position within the set.
	 *
	 * @param hash hash of the value
	 * @param object value to search in the target set
	 * @return the search position
	 */
	public int indexOfValue(final int hash, final Object object)
	{
		final int which = hash;

		final int index = (size == 0) ? -1 : SortedArrays.binarySearch(size, which, hashes);

		if (index < 0) return index;

		final Object[] array = elements;

		// equals is called on the argument, so a stored null is compared without throwing.
		if (object.equals(array[index])) return index;

		int endIndex;

		for (endIndex = (index + 1); endIndex < size && hashes[endIndex] == which; endIndex ++) {
			if (object.equals(array[endIndex])) return endIndex;
		}

		for (int i = (index - 1); i >= 0 && hashes[i] == which; i --) {
			if (object.equals(array[i])) return i;
		}

		// Not found: insert after the run of equal hashes
		return (~ endIndex);
	}

	/**
	 * Returns index if value search position within the set.
	 *
	 * @param object value to search in the target set
	 * @return the index if value search position
	 */
	public int indexOf(Object object)
	{
		return ((object == null) ? indexOfNull() : indexOfValue(object.hashCode(), object));
	}

	/**
	 * Removes the value at the specified index.
	 *
	 * @param index index of value that will be removed
	 */
	public void removeAt(int index)
	{
		// index must lie in 0 to size-1. Only the array access guards it.
		final Object[] oldElements = elements;

		final Object oldElement = oldElements[index];

		final int oldSize = size;

		// Removing the last element returns the arrays to the cache and switches to the shared
		// empty arrays.
		if (oldSize <= 1) {
			freeArrays(hashes, elements, oldSize);

			hashes = EMPTY_HASHES;
			elements = EMPTY_ELEMENTS;

			size = 0;
		}
		else {
			final int oldHashesLength = hashes.length;

			// Shrink the arrays when they are mostly unused
			if ((oldHashesLength > (BASE_SIZE)) && (oldSize < oldHashesLength / 3)) {
				final int n = ((oldSize > (BASE_SIZE)) ? oldSize + (oldSize >> 1) : (BASE_SIZE));

				final int[] oldHashes = hashes;

				allocArrays(n);

				// Decremented first so that size - index counts the elements after the removed
				// one.
				size --;

				if (index > 0) {
					System.arraycopy(oldHashes, 0, hashes, 0, index);
					System.arraycopy(oldElements, 0, elements, 0, index);
				}

				if (index < size) {
					System.arraycopy(oldHashes, index + 1, hashes, index, size - index);
					System.arraycopy(oldElements, index + 1, elements, index, size - index);
				}
			}
			else {
				size --;

				if (index < size) {
					System.arraycopy(hashes,
					                 index + 1,
					                 hashes,
					                 index,
					                 size - index);

					System.arraycopy(elements,
					                 index + 1,
					                 elements,
					                 index,
					                 size - index);
				}

				// Clears the vacated last slot so the removed object is not retained.
				elements[size] = null;
			}
		}
	}

	/**
	 * Returns the calculated hash code for this object.
	 *
	 * @return the calculated hash code for this object
	 */
	@Override
	public int hashCode()
	{
		// Sums the stored hashes, with null counted as 0, which matches the Set hashCode rule of
		// summing element hash codes.
		final int[] hashes = this.hashes;

		int result = 0;

		for (int i = 0, n = size; i < n; i ++) {
			result += hashes[i];
		}

		return result;
	}

	/**
	 * Overrides and returns a string representation of this object.
	 *
	 * @return a string representation of this objects data
	 */
	@Override
	public String toString()
	{
		if (this.isEmpty()) {
			return "{}";
		}

		StringBuilder buffer = new StringBuilder(size * 14);
		buffer.append('{');
		for (int i = 0; i < size; i ++) {
			if (i > 0) {
				buffer.append(", ");
			}

			Object value = elements[i];
			// Prints a placeholder for a set that contains itself, avoiding endless recursion.
			if (value != this) {
				buffer.append(value);
			}
			else {
				buffer.append("(this Set)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}

	/**
	 * Compares the specified object with this object for equality. Returns
	 * {@code true} if the given object is also a set, the two sets have the same
	 * size, and every member of the given set is contained in this object.
	 *
	 * @param object object to be compared for equality with this set
	 * @return true if the other object is also a set with equal size and all elements
	 */
	@Override
	public boolean equals(Object object)
	{
		if (this == object) return true;

		if (!(object instanceof Set)) return false;

		final Set<?> set = (Set<?>) object;

		if (size() != set.size()) return false;

		// The other set's contains may throw for null or for an incompatible type. Either case is
		// treated as not equal.
		try {
			for (int i = 0; i < size; i ++) {
				if (!set.contains(elements[i])) {
					return false;
				}
			}
		}
		catch (NullPointerException exception) {
			return false;
		}
		catch (ClassCastException exception) {
			return false;
		}

		return true;
	}

	@Override
	public Iterator<E> iterator()
	{
		// The view is created once and reused by later calls.
		if (collectionView == null) {
			collectionView = new SetCollections(this);
		}

		CollectionViews views = collectionView;

		if (views.keySet == null) {
			views.keySet = views.new KeySet();
		}

		return views.keySet.iterator();
	}

	@Override
	public Object[] toArray()
	{
		// Returns a new array of exactly size elements, so changes to it do not affect the set.
		final Object[] elements = new Object[size];

		System.arraycopy(this.elements,
		                 0,
		                 elements,
		                 0,
		                 size);

		return elements;
	}

	@Override
	public <T> T[] toArray(T[] array)
	{
		if (array.length < size) {
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
		}

		System.arraycopy(this.elements,
		                 0,
		                 array,
		                 0,
		                 size);

		// Marks the end of the elements with null when the given array is longer, as
		// Collection.toArray specifies.
		if (array.length > size) {
			array[size] = null;
		}

		return array;
	}
}
