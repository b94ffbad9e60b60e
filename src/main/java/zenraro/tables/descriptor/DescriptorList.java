/*
 * Keeps an ordered list of BaseDescriptor objects together with a running sum of their total
 * sizes. add, remove, removeByTag and clear update that sum at the moment of the change, so it
 * reflects each descriptor's size when it was added; later edits to a descriptor, or changes made
 * through the vector from getItems, are not counted. Lookups by tag scan the list in insertion
 * order.
 */
package zenraro.tables.descriptor;

import java.util.Iterator;
import java.util.Vector;

public final class DescriptorList
{
	private Vector items;
	private int totalLength;

	//-------------------------------------------------------------------------------------------
	public DescriptorList()
	{
		this.items = new Vector(0);
		this.totalLength = 0;
	}

	//-------------------------------------------------------------------------------------------
	public final void add(BaseDescriptor rhs)
	{
		this.items.add(rhs);
		this.totalLength += rhs.getTotalSize();
	}

	//-------------------------------------------------------------------------------------------
	public final void remove(BaseDescriptor rhs)
	{
		// contains and remove match by equals, and only the first equal item is removed.
		if (this.items.contains(rhs))
		{
			this.items.remove(rhs);
			this.totalLength -= rhs.getTotalSize();
		}
	}

	//-------------------------------------------------------------------------------------------
	public final BaseDescriptor findFirst(byte tag)
	{
		BaseDescriptor result = null;

		// Returns the earliest descriptor with the tag, or null if none has it.
		for (Iterator it = this.items.iterator(); it.hasNext();)
		{
			BaseDescriptor item = (BaseDescriptor)it.next();

			if (item.getTag() == tag)
			{
				result = item;
				break;
			}
		}

		return result;
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getItems()
	{
		return this.items;
	}

	//-------------------------------------------------------------------------------------------
	public final Vector findAll(byte tag)
	{
		// Collects every matching descriptor in list order into a new vector; an absent tag gives
		// an empty vector, not null.
		Vector result = new Vector(0);

		for (Iterator it = this.items.iterator(); it.hasNext();)
		{
			BaseDescriptor item = (BaseDescriptor)it.next();

			if (item.getTag() == tag) result.add(item);
		}

		return result;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final DescriptorList clone()
	{
		DescriptorList result = new DescriptorList();

		// Each item is cloned and re-added through add, so the copy's totalLength is recomputed
		// from the clones' sizes.
		for (Iterator it = this.items.iterator(); it.hasNext();)
		{
			BaseDescriptor item = (BaseDescriptor)it.next();

			result.add(item.clone());
		}

		return result;
	}

	//-------------------------------------------------------------------------------------------
	public final void clear()
	{
		this.items.clear();
		this.totalLength = 0;
	}

	//-------------------------------------------------------------------------------------------
	public final int getTotalLength()
	{
		return this.totalLength;
	}

	//-------------------------------------------------------------------------------------------
	public final Vector getTags()
	{
		Vector result = new Vector(0);

		// Returns distinct tags as Byte objects in first-seen order; contains compares by value,
		// so repeats are skipped.
		for (Iterator it = this.items.iterator(); it.hasNext();)
		{
			BaseDescriptor item = (BaseDescriptor)it.next();
			Byte _tag = new Byte(item.getTag());

			if (!result.contains(_tag)) result.add(_tag);
		}

		return result;
	}

	//-------------------------------------------------------------------------------------------
	public final void removeByTag(byte tag)
	{
		// Removing through the iterator lets the loop delete matches while it walks the vector
		// without a ConcurrentModificationException; every match is removed, not only the first.
		for (Iterator it = this.items.iterator(); it.hasNext();)
		{
			BaseDescriptor item = (BaseDescriptor)it.next();

			if (item.getTag() == tag)
			{
				it.remove();
				this.totalLength -= item.getTotalSize();
			}
		}
	}

	//-------------------------------------------------------------------------------------------
	public final int size()
	{
		return this.items.size();
	}

	//-------------------------------------------------------------------------------------------
	// Other names callers use for findFirst, findAll and getItems.
	public final void addDescriptor(BaseDescriptor rhs) { add(rhs); }

	public final BaseDescriptor find(byte tag) { return findFirst(tag); }

	public final BaseDescriptor findDescriptor(byte tag) { return findFirst(tag); }

	public final Vector findDescriptors(byte tag) { return findAll(tag); }

	public final Vector getByTag(byte tag) { return findAll(tag); }

	public final Vector getDescriptors(byte tag) { return findAll(tag); }

	public final Vector getDescriptors() { return getItems(); }

	public final Vector getAll() { return getItems(); }
}
