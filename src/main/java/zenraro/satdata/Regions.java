package zenraro.satdata;

/**
 * Names of the terrestrial region codes (190..194) used as tuning zones.
 */
public final class Regions
{
	private Regions()
	{
	}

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
}
