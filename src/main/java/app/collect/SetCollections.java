package app.collect;

/**
 * The views of a HashArraySet: its elements are the keys.
 */
public final class SetCollections<E> extends CollectionViews<E>
{
	public final HashArraySet<E> set;

	public SetCollections(HashArraySet<E> set)
	{
		this.set = set;
	}

	@Override
	protected int colGetSize()
	{
		return set.size;
	}

	@Override
	protected Object colGetEntry(int index)
	{
		return set.elements[index];
	}

	@Override
	protected void colRemoveAt(int index)
	{
		set.removeAt(index);
	}
}
