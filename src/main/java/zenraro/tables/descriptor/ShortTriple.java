/*
 * A mutable holder for three short values with getters, setters and a field-by-field clone; each
 * field starts at zero and has no constraints.
 */
package zenraro.tables.descriptor;

public final class ShortTriple
{
	private short first;
	private short second;
	private short third;

	//-------------------------------------------------------------------------------------------
	public final short getFirst()
	{
		return this.first;
	}

	//-------------------------------------------------------------------------------------------
	public final void setFirst(short rhs)
	{
		this.first = rhs;
	}

	//-------------------------------------------------------------------------------------------
	public final short getSecond()
	{
		return this.second;
	}

	//-------------------------------------------------------------------------------------------
	public final void setSecond(short rhs)
	{
		this.second = rhs;
	}

	//-------------------------------------------------------------------------------------------
	public final short getThird()
	{
		return this.third;
	}

	//-------------------------------------------------------------------------------------------
	public final void setThird(short rhs)
	{
		this.third = rhs;
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public final ShortTriple clone()
	{
		// The copy is fully independent because every field is a primitive short, so later setters
		// on either object do not affect the other.
		ShortTriple result = new ShortTriple();

		result.setFirst(this.getFirst());
		result.setSecond(this.getSecond());
		result.setThird(this.getThird());

		return result;
	}
}
