package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Views over the entries of an array-backed collection. Provides the key-set view, which
 * HashArraySet returns its iterator from.
 */
public abstract class CollectionViews<E>
{
	/**
	 * Created on first use and then reused.
	 */
	public KeySet keySet;

	protected abstract int colGetSize();

	protected abstract Object colGetEntry(int index);

	protected abstract void colRemoveAt(int index);

	/**
	 * The keys of the collection.
	 */
	public final class KeySet
	{
		public Iterator<E> iterator()
		{
			return new ArrayIterator();
		}
	}

	/**
	 * Walks the entries by index; remove takes out the entry last returned.
	 */
	public final class ArrayIterator implements Iterator<E>
	{
		public int size = colGetSize();

		public int index;

		public boolean canRemove;

		@Override
		public boolean hasNext()
		{
			return index < size;
		}

		@Override
		public E next()
		{
			if (!hasNext()) throw new NoSuchElementException();

			final Object result = colGetEntry(index);

			index ++;
			canRemove = true;

			return (E) result;
		}

		@Override
		public void remove()
		{
			if (!canRemove) throw new IllegalStateException();

			index --;
			size --;
			canRemove = false;

			colRemoveAt(index);
		}
	}
}
