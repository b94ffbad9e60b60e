/*
 * Holds a fixed table of display resolutions, stored as string rows, and a localized label for a
 * user-defined choice; both are set once when the class is initialized.
 */
package zenraro;

import com.cytaria.polarplusmanager.userinterface.ThemeManager;

/**
 * Rows are ordered by width, then height; each holds width and height as decimal strings followed
 * by one or two names, so a row has three or four entries, e.g. 352x288 carries both CIF and Video
 * CD PAL.
 */
public final class VideoFormats
{  
  	// video resolutions table: width, height and names
  	public static final String[][] RESOLUTION_TABLE = {
		{"128",  "96", "Sub QCIF"},
		{"176",  "144", "QCIF"},
		{"320",  "200", "CGA"},
		{"320",  "240", "QVGA"},
		{"352",  "240", "Video CD NTSC"},
		{"352",  "288", "CIF", "Video CD PAL"},
		{"352",  "480", "China Video Disc NTSC"},
		{"352",  "576", "China Video Disc PAL"},
		{"480",  "480", "SVCD NTSC"},
		{"480",  "576", "SVCD PAL"},
		{"640",  "350", "EGA"},
		{"640",  "480", "VGA & MCGA"},
		{"648",  "486", "NTSC"},
		{"704",  "480", "DVD NTSC"},
		{"704",  "576", "DVD PAL"},
		{"720",  "348", "HGC"},
		{"720",  "350", "MDA"},
		{"720",  "486", "PAL", "D-1 NTSC"},
		{"720",  "540", "D-1 NTSC (square pixels)"},
		{"720",  "576", "D-1 PAL"},
		{"800",  "480", "WGA"},
		{"800",  "600", "SVGA"},
		{"1024", "768", "XGA"},
		{"1120", "832", "NeXTcube"},
		{"1152", "864", "XGA+"},
		{"1280", "720", "HDTV 720p"},
		{"1280", "800", "WXGA"},
		{"1280", "1024", "SXGA"},
		{"1400", "1050", "SXGA+"},
		{"1440", "900", "WXGA+"},
		{"1600", "1024", "WSXGA"},
		{"1600", "1200", "UXGA"},
		{"1680", "1050", "WSXGA+"},
		{"1920", "1080", "HDTV 1080p", "HDTV 1080i"},
		{"1920", "1200", "WUXGA"},
		{"2048", "1536", "QXGA"},
		{"2560", "1600", "WQXGA"},
		{"2560", "2048", "QSXGA"},
		{"3200", "2048", "WQSXGA"},
		{"3200", "2400", "QUXGA"},
		{"3840", "2400", "WQUXGA"},
		{"5120", "4096", "HSXGA"},
		{"6400", "4096", "WHSXGA"},
		{"6400", "4800", "HUXGA"},
		{"7680", "4800", "WHUXGA"},
	};

	/**
	 * Looked up once during class initialization; any exception from the lookup surfaces as an
	 * ExceptionInInitializerError and leaves the whole class unusable.
	 */
	public static final String userDefinedLabel = ThemeManager.getInstance().getResources().getString("UserDefined");
}
