package zenraro.satdata;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <pre>
 * CLASS Broadcaster
 *
 * SUPORTS TWO FEATURES AS A DATA SOURCE FOR TABLE CELLS
 * (a) Specifies the names of a set of table columns available to user
 * (b) Returns the textual value of individual columns whose names are passed
 * </pre>
 */
public final class Broadcaster implements Comparable
{
	private int type = -1;

	private int broadcasterId = 0;
	private String broadcasterName = null;
	private DegreeValue position;
	/**
	 * Keyed by TuningParams.toString(), so a transponder with the same text replaces the earlier
	 * one.
	 */
	private Hashtable defaultFrequencies = new Hashtable(6);
	/**
	 * Keyed by Network.getUniqueName(), so a network with the same unique name replaces the
	 * earlier one.
	 */
	private Hashtable transports = new Hashtable(0);

	/**
	 * Keyed by slot as a Byte; see addRange.
	 */
	private Hashtable frequencyRanges = new Hashtable(0);

	private static String[] propertyNames = {"BroadcasterId","BroadcasterName","BroadcasterType","BroadcasterPosition"};

	private boolean locked = false;

	// Constructors *************************************************************

	/**
	 * <pre>
	 * CONSTRUCTOR Broadcaster
	 * </pre>
	 */
	public Broadcaster()
	{
		this(-1);
	}

	/**
	 * <pre>
	 * CONSTRUCTOR Broadcaster
	 * DESC        Especial IP-STB
	 * </pre>
	 */
	public Broadcaster(int type)
	{
		this.type = type;
		// Types 2 and 12 get a fixed name and id 200. Every other type, including the default -1,
		// gets "New Broadcaster" with id 0.
		if ((type == 2) || (type == 12)) // RED temporal
		{
			broadcasterName = new String("RED TEMPORAL");
			broadcasterId = 200;
		}
		else // Per si usuari vol afegir nou genèric
		{
			broadcasterName = new String("New Broadcaster");
			broadcasterId = 0;
		}
		position = new DegreeValue("");
	}

	/**
	 * <pre>
	 * CONSTRUCTOR Broadcaster
	 * DESC        Operador normal
	 * </pre>
	 */
	public Broadcaster(int type,String name)
	{
		this.type = type;
		broadcasterId = 0;
		broadcasterName = name;
		position = new DegreeValue("");
	}

	/**
	 * <pre>
	 * CONSTRUCTOR Broadcaster
	 * DESC        Operador amb identificador
	 * </pre>
	 */
	public Broadcaster(int type, int id, String name)
	{
		this.type = type;
		broadcasterId = id;
		broadcasterName = name;
		position = new DegreeValue("");
	}

	/**
	 * <pre>
	 * METHOD copyFrom(Broadcaster)
	 * </pre>
	 */
	public final void copyFrom(Broadcaster b)
	{
		type = b.getType();
		// The id must be set before addTransports, because addTransport stamps each network with
		// the current id.
		setBroadcasterId(b.getBroadcasterId());
		setBroadcasterName(b.getBroadcasterName());
		// The DegreeValue is shared, and setPosition edits it in place, so a later setPosition on
		// either object changes both.
		position = b.getPosition();
		clearDefaultFrequencies();
		// Services are cleared first but transports are not, so networks already held are kept
		// next to the copied ones.
		addDefaultFrequencies(b.getDefaultFrequencyElements());
		addTransports(b.getTransportElements());
		// The FrequencyRange objects are shared with the source, not copied.
		setFrequencyRanges(b.getFrequencyRanges());
	}

	/**
	 * <pre>
	 * METHOD clone
	 * </pre>
	 */
	@Override
	public final Broadcaster clone()
	{
		// The type constructor may set a name and id; both are overwritten just below.
		Broadcaster b = new Broadcaster(this.getType());
		b.type = this.getType();
		b.setBroadcasterId(this.getBroadcasterId());
		b.setBroadcasterName(this.getBroadcasterName());
		b.position = this.getPosition();
		b.addDefaultFrequencies(this.getDefaultFrequencyElements());
		// The Network objects are shared with the source. addTransport sets their broadcaster id,
		// and a network id where it is -1, on those shared objects.
		b.addTransports(this.getTransportElements());
		b.setFrequencyRanges(this.getFrequencyRanges());
		return b;
	}

	// Properties ***************************************************************

	/**
	 * <pre>
	 * METHOD getType
	 * </pre>
	 */
	public final int getType()
	{
		return type;
	}

	/**
	 * <pre>
	 * METHOD describeType
	 * PARAM  (int)
	 * </pre>
	 */
	public static String describeType(int type)
	{
		String name = null;
		switch (type)
		{
			// 0, 16 and 32 all read as "Satellite", and 2 and 18 as "ASI". Unknown types fall back
			// to "Broadcaster".
			case 0:
			case 16:
			case 32:
				name = "Satellite";
				break;
			case 1:
				name = "Terrestrial";
				break;
			case 2:
			case 18:
				name = "ASI";
				break;
			case 3:
				name = "Cable Operator";
				break;
			case 12: // IP-STB
				name = "IP-STB";
				break;
			default:
				name = "Broadcaster";
		}
		return name;
	}

	/**
	 * <pre>
	 * METHOD describeRegion
	 * PARAM  (int)
	 * </pre>
	 */
	public static String describeRegion(int region)
	{
		String name = null;
		switch (region)
		{
			// Any code outside 190..194 reads as "Terrestrial".
			case 190:
				name = "Europe - NO UK";
				break;
			case 191:
				name = "Europe - UK";
				break;
			case 192:
				name = "South Africa";
				break;
			case 193:
				name = "New Zeland - Fidji";
				break;
			case 194:
				name = "Australia";
				break;
			default:
				name = new String("Terrestrial");
		}
		return name;
	}

	/**
	 * <pre>
	 * METHOD getBroadcasterId
	 * </pre>
	 */
	public final int getBroadcasterId()
	{
		return broadcasterId;
	}

	/**
	 * <pre>
	 * METHOD getBroadcasterName
	 * </pre>
	 */
	public final String getBroadcasterName()
	{
		return broadcasterName;
	}

	/**
	 * <pre>
	 * METHOD getDefaultFrequencyElements
	 * </pre>
	 */
	public final Enumeration getDefaultFrequencyElements()
	{
		return defaultFrequencies.elements();
	}

	/**
	 * <pre>
	 * METHOD getDefaultFrequencyCount
	 * </pre>
	 */
	public final int getDefaultFrequencyCount()
	{
		return defaultFrequencies.size();
	}

	/**
	 * <pre>
	 * METHOD getTransports
	 * </pre>
	 */
	public final Hashtable getTransports()
	{
		return transports;
	}

	/**
	 * <pre>
	 * METHOD getTransportElements
	 * </pre>
	 */
	public final Enumeration getTransportElements()
	{
		return transports.elements();
	}

	/**
	 * <pre>
	 * METHOD findTransportByKey
	 * PARAM  (int, String)
	 * </pre>
	 */
	public final Network findTransportByKey(int networkId, String networkName)
	{
		// The key is the name followed by the decimal network id; for example, "ABC" and 3 look up "ABC3".
		return (Network)transports.get(networkName + networkId);
	}

	/**
	 * <pre>
	 * METHOD findTransportById
	 * PARAM  (int)
	 * </pre>
	 */
	public final Network findTransportById(int id)
	{
		Network network = null;
		// Hashtable enumeration order is unspecified, so when several networks share an id, which
		// one is returned is not predictable.
		for (Enumeration enumeration = transports.elements();enumeration.hasMoreElements();)
		{
			Network n = (Network)enumeration.nextElement();
			if (n.getNetworkId() == id)
			{
				network = n;
				break;
			}
		}
		return network;
	}

	/**
	 * <pre>
	 * METHOD getTransportCount
	 * </pre>
	 */
	public final int getTransportCount()
	{
		return transports.size();
	}

	/**
	 * <pre>
	 * METHOD getPosition
	 * </pre>
	 */
	public final DegreeValue getPosition()
	{
		return position;
	}

	/**
	 * <pre>
	 * METHOD getPositionText
	 * </pre>
	 */
	public final String getPositionText()
	{
		return position.toString();
	}

	/**
	 * <pre>
	 * METHOD getPropertyNames
	 * </pre>
	 */
	public static String[] getPropertyNames()
	{
		return propertyNames;
	}

	/**
	 * <pre>
	 * METHOD getProperty
	 * </pre>
	 */
	public final String getProperty(String name)
	{
		String property = "";
		// Unknown names give "".
		if (name.equals("BroadcasterId"))
			property = Integer.toString(broadcasterId);
		else if (name.equals("BroadcasterName"))
			property = broadcasterName;
		else if (name.equals("BroadcasterType"))
			property = Integer.toString(type);
		else if (name.equals("BroadcasterPosition"))
			property = position.toString();
		return property;
	}

	/**
	 * <pre>
	 * METHOD hasTransportNamed
	 * </pre>
	 */
	public final boolean hasTransportNamed(String name)
	{
		boolean exists = false;
		for (Enumeration enumeration = transports.elements();enumeration.hasMoreElements();)
		{
			Network network = (Network)enumeration.nextElement();
			if (network.getNetworkName().equals(name))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}

	// Modifiers ****************************************************************

	/**
	 * <pre>
	 * METHOD setBroadcasterId
	 * PARAM  (int)
	 * </pre>
	 */
	public final void setBroadcasterId(int id)
	{
		broadcasterId = id;
	}

	/**
	 * <pre>
	 * METHOD setBroadcasterName
	 * PARAM  (String)
	 * </pre>
	 */
	public final void setBroadcasterName(String name)
	{
		broadcasterName = name;
	}

	/**
	 * <pre>
	 * METHOD addDefaultFrequency
	 * PARAM  (TuningParams)
	 * </pre>
	*/
	public final void addDefaultFrequency(TuningParams transponder)
	{
		try
		{
			// Any exception, including one from a null transponder, is swallowed, and the
			// transponder is simply not added.
			String key = transponder.toString();
			defaultFrequencies.put(key,transponder);
		}
		catch (Exception exception)
		{
			// Ignore
		}
	}

	/**
	 * <pre>
	 * METHOD addDefaultFrequencies
	 * DESC   Bucle sobre instancies de Transponder (rep un enumeration)
	 * </pre>
	 */
	public final void addDefaultFrequencies(Enumeration enumeration)
	{
		while (enumeration.hasMoreElements())
			addDefaultFrequency((TuningParams)enumeration.nextElement());
	}

	/**
	 * <pre>
	 * METHOD addTransport
	 * PARAM  (Network)
	 * </pre>
	 */
	public final void addTransport(Network network)
	{
		network.setBroadcasterId(broadcasterId);
		// A network with id -1 gets the lowest unused id from 2 upwards before being stored.
		if (network.getNetworkId() == -1)
			network.setNetworkId(nextTransportKey());
		transports.put(network.getUniqueName(),network);
	}

	/**
	 * <pre>
	 * METHOD addTransports
	 * DESC   Bucle sobre instàncies de Transport (rep un enumeration)
	 * </pre>
	 */
	public final void addTransports(Enumeration enumeration)
	{
		while (enumeration.hasMoreElements())
			addTransport((Network)enumeration.nextElement());
	}

	/**
	 * <pre>
	 * METHOD setPosition
	 * </pre>
	 */
	public final void setPosition(String position)
	{
		this.position.setText(position);
	}

	/**
	 * <pre>
	 * METHOD clearDefaultFrequencies
	 * </pre>
	 */
	public final void clearDefaultFrequencies()
	{
		defaultFrequencies.clear();
	}

	/**
	 * <pre>
	 * METHOD removeTransport
	 * PARAM  (Network)
	 * </pre>
	 */
	public final void removeTransport(Network network)
	{
		transports.remove(network.getUniqueName());
	}

	/**
	 * <pre>
	 * METHOD isLocked
	 * </pre>
	 */
	public final boolean isLocked()
	{
		return locked;
	}

	/**
	 * <pre>
	 * METHOD setLocked
	 * </pre>
	 */
	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	// Identification ***********************************************************

	/**
	 * <pre>
	 * METHOD toString
	 * </pre>
	 */
	@Override
	public final String toString()
	{
		String out = new String(getBroadcasterName());
		// Sat -> (BroadcasterName) ( (BroadcasterPosition) )
		if (!getPositionText().equals(""))
			out = out.concat(" (").concat(getPositionText()).concat(")");
		return out;
	}

	/**
	 * <pre>
	 * METHOD compareTo(Object)
	 * </pre>
	 */
	public final int compareTo(Object obj)
	{
		return broadcasterName.compareTo(((Broadcaster)obj).getBroadcasterName());
	}

	// LNB zoning ***************************************************************

	/**
	 * <pre>
	 * METHOD getFrequencyRanges
	 * </pre>
	 */
	public final Vector getFrequencyRanges()
	{
		// Returns a new Vector over the same FrequencyRange objects, in Hashtable order.
		return new Vector(frequencyRanges.values());
	}

	/**
	 * <pre>
	 * METHOD setFrequencyRanges
	 * PARAM  (Vector)
	 * </pre>
	 */
	public final void setFrequencyRanges(Vector ranges)
	{
		// Passing this object's own getFrequencyRanges() result still works after the clear, since
		// that Vector is separate from the table.
		frequencyRanges.clear();
		for (Iterator iterator = ranges.iterator();iterator.hasNext();)
		{
			FrequencyRange range = (FrequencyRange)iterator.next();
			addRange(range);
		}
	}

	/**
	 * <pre>
	 * METHOD findRangeAt(int)
	 * DESC   Només per a configuració de LNB de banda ampla
	 * </pre>
	 */
	public final FrequencyRange findRangeAt(int index)
	{
		FrequencyRange range = null;
		// When ranges overlap, this returns the first match in Hashtable order, not the lowest
		// slot.
		for (Enumeration enumeration = frequencyRanges.elements();(enumeration.hasMoreElements()) && (range == null);)
		{
			FrequencyRange r = (FrequencyRange)enumeration.nextElement();
			if (r.isIndexInRange(index))
				range = r;
		}
		return range;
	}

	/**
	 * <pre>
	 * METHOD resolveRange(int, String)
	 * DESC   Quan l'índex es troba en més d'un rang tria el de freqüència
	 *          menor si packetId és numèric, i el de major si no ho és
	 * </pre>
	 */
	public final FrequencyRange resolveRange(int index, String packetId)
	{
		FrequencyRange range = null;
		Vector results = new Vector(0); // MHz calculats
		Vector ranges = new Vector(0); // Rangs resultants
		// Collects every range holding the index, together with the value toValue gives for it.
		// Ranges that throw are skipped.
		for (Enumeration enumeration = frequencyRanges.elements();enumeration.hasMoreElements();)
		{
			try
			{
				FrequencyRange r = (FrequencyRange)enumeration.nextElement();
				if (r.isIndexInRange(index))
				{
					results.add(r.toValue(index));
					ranges.add(r);
				}
			}
			catch (Exception exception)
			{
				// Ignore
			}
		}
		// Resoldre l'índex
		if (ranges.size() == 1) // Definit només una vegada
		range = (FrequencyRange)ranges.firstElement();
		else if (ranges.size() > 1)
		{
			// If parseInt succeeds, the lowest value is chosen. A non-numeric or null packetId
			// throws NumberFormatException and lands in the catch, which chooses the highest. With
			// equal values the first one collected wins, and with no range holding the index the
			// result is null.
			try // MIN QUAN IDENTIFICADOR ÉS NUMÈRIC
			{
				Integer.parseInt(packetId);
				int mhz = 0;
				int bestIndex = 0;
				for (int i=0;i<results.size();i++)
				{
					int candidate = ((Integer)results.get(i)).intValue();
					if (mhz == 0)
					{
						mhz = candidate;
						bestIndex = i;
					}
					else
					{
						if (candidate < mhz)
						{
							mhz = candidate;
							bestIndex = i;
						}
					}
				}
				range = (FrequencyRange)ranges.get(bestIndex);
			}
			catch (Exception exception)
			{
				// MAJOR QUAN IDENTIFICADOR ÉS ALFANUMÈRIC
				int mhz = 0;
				// Same scan as above, but keeping the highest value.
				int bestIndex = 0;
				for (int i=0;i<results.size();i++)
				{
					int candidate = ((Integer)results.get(i)).intValue();
					if (mhz == 0)
					{
						mhz = candidate;
						bestIndex = i;
					}
					else
					{
						if (candidate > mhz)
						{
							mhz = candidate;
							bestIndex = i;
						}
					}
				}
				range = (FrequencyRange)ranges.get(bestIndex);
			}
		}
		return range;
	}

	/**
	 * <pre>
	 * METHOD findMatchingRange(int, int, byte)
	 * DESC   Només per a configuració de LNB de banda inestreta
	 * PARAM  (Int Mhz, Int step, Byte polarization)
	 * </pre>
	 */
	public final FrequencyRange findMatchingRange(int mhz, int step, byte polarization)
	{
		FrequencyRange range = null;
		// A range matches only if the value lies within it and both step and polarization are
		// equal. The first match in Hashtable order is returned.
		for (Enumeration enumeration = frequencyRanges.elements();(enumeration.hasMoreElements()) && (range == null);)
		{
			FrequencyRange r = (FrequencyRange)enumeration.nextElement();
			if (r.isValueInRange(mhz))
			{
				if ((r.getStepMhz() == step) && (r.getPolarization() == polarization))
					range = r;
			}
		}
		return range;
	}

	/**
	 * <pre>
	 * METHOD addRange(FrequencyRange)
	 * DESC   Gestió automàtica del codi
	 * </pre>
	 */
	public final void addRange(FrequencyRange range)
	{
		// A range with the same slot as one already stored replaces it.
		if (range.getSlot() == -1)
			range.setSlot(nextRangeSlot()); // Assignar valor
		frequencyRanges.put(new Byte(range.getSlot()),range);
	}

	/**
	 * <pre>
	 * METHOD nextRangeSlot
	 * DESC   Primer slot lliure a partir de 10
	 * </pre>
	 */
	private byte nextRangeSlot()
	{
		// Scans up from 10, so slots below 10 are used only when set explicitly.
		byte slot = 10;
		while (frequencyRanges.containsKey(new Byte(slot)))
			slot++;
		return slot;
	}

	/**
	 * <pre>
	 * METHOD nextTransportKey
	 * DESC   Calcular el següent disponible (evitar duplicats)
	 * </pre>
	 */
	private short nextTransportKey()
	{
		// key is incremented before the first check, so the lowest id handed out is 2. Each
		// candidate scans all networks.
		short key = 1;
		boolean match = true;
		while (match)
		{
			key++;
			match = false;
			for (Enumeration enumeration = transports.elements();enumeration.hasMoreElements();)
			{
				Network network = (Network)enumeration.nextElement();
				if (network.getNetworkId() == key)
				{
					match = true;
					break;
				}
			}
		}
		return key;
	}
}
