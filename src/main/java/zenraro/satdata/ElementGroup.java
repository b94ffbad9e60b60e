package zenraro.satdata;

import java.util.Iterator;
import java.util.Vector;

/**
 * <pre>
 * CLASS ElementGroup
 * DESC    Element with an id, a rank and nested child groups
 * </pre>
 */
public final class ElementGroup
{
	private short groupId;
	private int rank;
	private Vector children = new Vector(0);

	/**
	 * <pre>
	 * METHOD getGroupId
	 * </pre>
	 */
	public final short getGroupId()
	{
		return groupId;
	}

	/**
	 * <pre>
	 * METHOD setGroupId
	 * </pre>
	 */
	public final void setGroupId(short groupId)
	{
		this.groupId = groupId;
	}

	/**
	 * <pre>
	 * METHOD getRank
	 * </pre>
	 */
	public final int getRank()
	{
		return rank;
	}

	/**
	 * <pre>
	 * METHOD setRank
	 * </pre>
	 */
	public final void setRank(int rank)
	{
		this.rank = rank;
	}

	/**
	 * <pre>
	 * METHOD getChildren
	 * </pre>
	 */
	public final Vector getChildren()
	{
		// Returns the live Vector, so additions through it alter this group.
		return children;
	}

	/**
	 * <pre>
	 * METHOD addChild
	 * </pre>
	 */
	public final void addChild(ElementGroup child)
	{
		// No check is made for duplicates or cycles.
		children.add(child);
	}

	/**
	 * <pre>
	 * METHOD clone
	 * </pre>
	 */
	@Override
	public final ElementGroup clone()
	{
		ElementGroup group = new ElementGroup();
		group.setGroupId(this.getGroupId());
		group.setRank(this.getRank());
		Vector cloned = new Vector(0);
		// Children are cloned recursively, so the copy shares no groups with the original. A group
		// that is its own descendant would recurse without end.
		for (Iterator iterator = children.iterator();iterator.hasNext();)
		{
			ElementGroup child = (ElementGroup)iterator.next();
			cloned.add(child.clone());
		}
		group.children = cloned;
		return group;
	}
}
