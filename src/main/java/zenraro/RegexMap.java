package zenraro;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Map that takes String keys and Pattern values and supports regex pattern retrieval
 * and matching by key.
 */
public final class RegexMap extends Hashtable
{
   /**
    * Returns "" when no pattern is stored for the key.
    */
   public final String getPattern(String aKey)
   {
	  String pattern = "";
	  Pattern compiledPattern;

	  compiledPattern = (Pattern)get(aKey);
	  if (compiledPattern != null)
		 pattern = compiledPattern.pattern();
	  return pattern;
   }

   public final void putPattern(String aKey, String aPattern)
   {
	  // An empty pattern removes the key, so matches then accepts any value for it. An invalid
	  // regex throws from compile and leaves the old entry.
	  if (aPattern.equals(""))
		 remove(aKey);
	  else
		 put(aKey, Pattern.compile(aPattern));
   }

   public final boolean matches(String aKey, String aValue)
   {
	  // A key without a pattern matches everything.
	  boolean retVal = true;
	  Pattern compiledPattern;

	  compiledPattern = (Pattern)get(aKey);
	  if (compiledPattern != null)
		 retVal = compiledPattern.matcher(aValue).matches();
	  return retVal;
   }
}
