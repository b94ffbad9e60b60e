package zenraro;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public final class ByteCodec
{		
   /**
    * Reads digits nibbles starting at array[start], high nibble first. An odd count uses only the
    * high nibble of the last byte, e.g. {0x12, 0x34} with 3 digits gives 123.
    */
   public static int decodeBcd(byte[] array, int start, int digits)
   {
	  int result = 0;

	  for (int i=0; i<digits-1; i+=2)
	  {
		 result = result * 10 + ((array[start + i / 2] >> 4) & 0xf);
		 result = result * 10 + (array[start + i / 2] & 0xf);
	  }
	  if ((digits % 2) != 0)
		 result = result * 10 + ((array[start + digits / 2] >> 4) & 0xf);

	  return result;
   }


   public static byte[] encodeBcd(int value)
   {
	  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	  String strCode = Integer.toString(value);

	  // Pads to an even length so every digit pair fills one byte: 123 becomes "0123", then {0x01,
	  // 0x23}.
	  if ((strCode.length() % 2) != 0)
		 strCode = "0" + strCode;

	  byte[] data = new byte[1];

	  for(int i=0; i<strCode.length(); i+=2)
	  {
		 try
		 {
			String highDigit = strCode.substring(i,i+1);
			String lowDigit = strCode.substring(i+1,i+2);

			int swappedValue = (Integer.parseInt(highDigit)<<4) + Integer.parseInt(lowDigit);

			data[0] = (byte)swappedValue;
			outputStream.write(data);

		 }
		 catch(Exception e)
		 {}
	  }

	  return outputStream.toByteArray();
   }


   /**
	* Converts a byte array into string representation in hexadecimal colon separated format.
	* @param  aBytes Byte array to be converted
	* @return String representation
	*/
   public static String bytesToHexColon(byte[] aBytes)
   {
	  // Has no trailing colon; an empty array gives "". {0x0A, 0xFF} gives "0A:FF".
	  String str = "";

	  if (aBytes.length != 0)
	  {
		 str = Integer.toHexString(aBytes[0] & 0xFF).toUpperCase();
		 if (str.length() == 1)
			str = "0" + str;

		 for (int i = 1; i < aBytes.length; i++)
		 {
			String bstr = Integer.toHexString(aBytes[i] & 0xFF).toUpperCase();
			if (bstr.length() == 1)
			   bstr = "0" + bstr;

			str += ":" + bstr;
		 }
	  }
	  return str;
   }

   /**
	* Converts a string representation of an byte array in hexadecimal colon separated format
	* into byte array.
	* @param  aString String representation to be converted
	* @return Converted Byte array
	*/
   public static byte[] hexColonToBytes(String aString)
   {
	  // Empty tokens are skipped, so "0A::FF" yields two bytes. The cast keeps only the low byte,
	  // so "1FF" becomes 0xFF.
	  StringTokenizer tokenizer = new StringTokenizer(aString, ":");
	  byte[]          result = new byte[tokenizer.countTokens()];

	  int idx = 0;
	  while (tokenizer.hasMoreElements())
	  {
		 result[idx] = (byte)Integer.parseInt(tokenizer.nextToken(), 16);
		 idx++;
	  }
	  return result;
   }

   /**
	* Decodes a byte array into string representation according to a character set coding
	* charID.
	* @param  charID Unique character set identifier
	* @param  text   Byte array to be converted
	* @return String representation
	*/
   public static String decodeText(short charID, byte[] text)
   {
	  String result = null;
	  try
	  {
		 if (charID >= 0x20 && charID <= 0xFF)
		 {
			// The ID itself is put in front as the first byte, and the whole array is decoded with
			// the platform default charset.
			byte[] bDeco = new byte[text.length + 1];

			bDeco[0] = (byte)charID;
			System.arraycopy(text, 0, bDeco, 1, text.length);
			result = new String(bDeco);
		 }
		 else if (charID == 1)
		 {
			result = new String(text, "ISO-8859-5");
		 }
		 else if (charID == 2)
		 {
			result = new String(text, "ISO-8859-6");
		 }
		 else if (charID == 3)
		 {
			result = new String(text, "ISO-8859-7");
		 }
		 else if (charID == 4)
		 {
			result = new String(text, "ISO-8859-8");
		 }
		 else if (charID == 5)
		 {
			result = new String(text, "ISO-8859-9");
		 }
		 else if (charID == 6)
		 {
			result = new String(text, "ISO-8859-10");
		 }
		 else if (charID == 7)
		 {
			result = new String(text, "ISO-8859-11");
		 }
		 else if (charID == 8)
		 {
			result = new String(text, "ISO-8859-12");
		 }
		 else if (charID == 9)
		 {
			result = new String(text, "ISO-8859-13");
		 }
		 else if (charID == 10)
		 {
			result = new String(text, "ISO-8859-14");
		 }
		 else if (charID == 11)
		 {
			result = new String(text, "ISO-8859-15");
		 }
		 else if (charID == 0x10)
		 {
			// The first two bytes form the ISO-8859 part number and the text starts at byte 2,
			// e.g. {0x00, 0x05, ...} selects "ISO-8859-5". Fewer than two bytes throws an index
			// exception that is not caught here.
			short byte1 = (short)(text[0] << 8);
			short byte2 = text[1];

			short code = (short)(byte1 | byte2);
			String charSet = "ISO-8859-" + Short.toString(code);

			result = new String(text, 2, text.length - 2, charSet);
		 }
		 else if (charID == 0x11)
		 {
			result = new String(text, "UTF-16");
		 }
		 else if (charID == 0x12)
		 {
			result = new String(text, "EUC-KR");
		 }
		 else if (charID == 0x13)
		 {
			result = new String(text, "GB2312");
		 }
		 else if (charID == 0x15)
		 {
			result = new String(text, "UTF-8");
		 }
		 else
		 {
			// Unknown IDs and charsets missing from the runtime both yield this literal text
			// instead of null.
			result = "Unsupported Charset";
		 }
	  }
	  catch (UnsupportedEncodingException e)
	  {
		 result = "Unsupported Charset";
	  }
	  return result;
   }

   /**
    * Only IDs 0x20..0xFF are cleaned; others are returned unchanged, and any exception gives "".
    */
   public static String cleanText(final short charID, String strText)
   {
	  String result = null;
	  try
	  {
		 if (charID >= 0x20 && charID <= 0xFF)
		 {
			// Convert string to byte array
			byte[] bDeco = strText.getBytes();
			// Convert byte array to string in ISO-8859 Encoding
			result = new String(bDeco, "ISO-8859-1");

			// Clean string from unmapped ASCII signs like Bellzeichen
			result = result.trim();
			// Removes "&#...;" references unless they contain 9, A or D, e.g. "&#7;" is removed
			// and "&#x9;" is kept.
			int index = result.indexOf("&#");
			while (index != -1)
			{
			   int closeIndex = -1;

			   closeIndex = result.indexOf(";", index);
			   if (closeIndex != -1)
			   {
				  String charToClean = result.substring(index, closeIndex + 1);

				  if ((charToClean.indexOf("9") == -1) && (charToClean.indexOf("A") == -1) &&
							(charToClean.indexOf("D") == -1))
				  {
					 // replaceAll treats the reference as a regex and removes every occurrence at
					 // once. The search resumes before the removed text only when something was
					 // removed.
					 int lengthBefore = result.length();
					 result = result.replaceAll(charToClean, "");
					 if (result.length() < lengthBefore)
						closeIndex = index - 1;
				  }
				  index = result.indexOf("&#", closeIndex);
			   }
			   else
			   {
				  index = -1;
			   }
			}

			// Replace all NUL characters in the string with spaces
			index = result.indexOf(0);
			while (index != -1)
			{
			   // This is a one-character NUL string. replaceAll replaces all NULs in one pass, so
			   // the loop body runs once.
			   String strToFind = new String(new byte[1]);
			   String strToReplace = " ";

			   // Replace strToFind in string result with strToReplace
			   result = result.replaceAll(strToFind, strToReplace);

			   index = result.indexOf(0);
			}
		 }
		 else
		 {
			result = strText;
		 }
	  }
	  catch (Exception e)
	  {
		 result = "";
	  }
	  return result;
   }

   /**
    * Stays all zero until initCrcTable runs, so crc32 must not be called before that.
    */
   static int[] crcTable = new int[256];
   /**
	* Initializes the CRC table
	*/
   public static void initCrcTable()
   {
	  // Builds the MSB-first table for polynomial 0x04C11DB7; entry i is the remainder of i << 24.
	  int     polynomial = 0x04C11DB7;
	  int     rem = 0;

	  for (int i = 0; i < 256; i++)
	  {
		 rem = 0;

		 // bit 23 is a sentinel: the loop runs once per data bit until it reaches bit 31
		 for (int data = (i << 24) | 0x800000; data != Integer.MIN_VALUE; data <<= 1)
		 {
			rem = (rem << 1) ^ (((rem ^ data) & Integer.MIN_VALUE) != 0 ? polynomial : 0);
		 }
		 crcTable[i] = rem;
	  }
   }

   /**
   * Calculates the CRC
   */
   public static int crc32(byte[] byteArr, int length)
   {
	  // With start value all ones, no reflection and no final inversion, this is CRC-32/MPEG-2.
	  // Only the first length bytes are used.
	  int crc = -1;
	  for (int i=0; i<length; i++)
	  {
		 crc = (crc << 8) ^ crcTable[((crc >> 24) ^ byteArr[i]) & 0xFF];
	  }

	  return crc;
   }


   /**
   * Calculates the xor-checksum
   */
   public static int xorChecksum(byte[] byteArr, int length)
   {
	  int sum = 0;
	  // Reads four bytes per step, so a length that is not a multiple of 4 reads up to three bytes
	  // beyond length.
	  for (int i=0; i<length; i+=4)
	  {
		 // The masks clear sign extension: byte 0x80 at i+1 shifts to 0xFF800000 and masks to
		 // 0x00800000.
		 sum ^= ((0xFFFFFFFF & ((byteArr[i]) << 24)) | (0x00FFFFFF & ((byteArr[i+1]) << 16)) | (0x0000FFFF & (byteArr[i+2] << 8)) | (0x000000FF & byteArr[i+3]));
	  }
	  int scrambleWord = 0xA55A5AA5;
	  // A zero sum, for example with length 0, returns 0xA55A5AA5.
	  return sum ^ scrambleWord;
   }

}
