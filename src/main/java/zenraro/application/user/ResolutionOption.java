/*
 * Models one resolution choice: either a fixed width and height from a row of
 * VideoFormats.RESOLUTION_TABLE (kind 0) or a single user-defined entry of zero size (kind 1).
 * loadAll turns every table row into an option and appends the user-defined one last. find returns
 * the option for a given size, falling back to the user-defined one. Because equals compares text,
 * size and kind, that fallback equals the last element of loadAll's array.
 */
package zenraro.application.user;

import zenraro.VideoFormats;

final class ResolutionOption
{
  private String text;
  private short width;
  private short height;
  private byte kind;

  private ResolutionOption(String text, short width, short height, byte kind) {
    this.text = text;
    this.width = width;
    this.height = height;
    this.kind = kind;
  }

  public final short getWidth() {
    return width;
  }

  public final short getHeight() {
    return height;
  }

  public final byte getKind() {
    return kind;
  }

  @Override
  public final String toString()
  {
    String ret = null;
    switch (kind)
    {
       case 0:
          // Sizes print unsigned through & 0xFFFF; width 1920, height 1080 and text "HD" give
          // "1920 x 1080 (HD)". Any kind other than 0 or 1 yields null.
          ret = Integer.toString ( (int) width & 0xFFFF) + " x " + Integer.toString ( (int) height & 0xFFFF) + " (" + text + ")";
          break;
       case 1:
          ret = text;
          break;
    }
    return ret;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (!(obj instanceof ResolutionOption)) {
      return false;
    }
    ResolutionOption opt = (ResolutionOption) obj;
    return (opt.text.equals(text) && opt.getWidth() == width && opt.getHeight() == height && opt.getKind() == kind);
  }

  public static ResolutionOption[] loadAll()
  {
    // One slot more than the table has rows, for the trailing user-defined entry.
    ResolutionOption[] ret = new ResolutionOption[VideoFormats.RESOLUTION_TABLE.length + 1];
    for (int rx = 0; rx < VideoFormats.RESOLUTION_TABLE.length; rx++)
    {
      String[] row = VideoFormats.RESOLUTION_TABLE[rx];
      // Columns 0 and 1 must hold decimal text that fits a short, or parseShort throws
      // NumberFormatException.
      short width = Short.parseShort(row[0]);
      short height = Short.parseShort(row[1]);
      String text = "";
      for (int cx = 2; cx < row.length; cx++) {
        // Columns from index 2 on are joined with " / ": labels "A" and "B" give "A / B", and a
        // row with only two columns gives "".
        text = (cx == 2) ? row[cx] : ( text + " / " + row[cx]);
      }
      ret[rx] = new ResolutionOption(text, width, height, (byte) 0);
    }
    ret[VideoFormats.RESOLUTION_TABLE.length] = new ResolutionOption(VideoFormats.userDefinedLabel, (short) 0, (short) 0, (byte) 1);
    return ret;
  }

  public static ResolutionOption find(short width, short height)
  {
    ResolutionOption opt = null;
    for (int rx = 0; rx < VideoFormats.RESOLUTION_TABLE.length; rx++)
    {
      String[] row = VideoFormats.RESOLUTION_TABLE[rx];
      // The first row matching both width and height wins, and the search stops there.
      if (Short.parseShort(row[0]) == width && Short.parseShort(row[1]) == height)
      {
        String text = "";
        for (int cx = 2; cx < row.length; cx++) {
          text = (cx == 2) ? row[cx] : ( text + " / " + row[cx]);
        }
        opt = new ResolutionOption(text, width, height, (byte) 0);
        break;
      }
    }
    if (opt == null) {
      opt = new ResolutionOption(VideoFormats.userDefinedLabel, (short) 0, (short) 0, (byte) 1);
    }
    return opt;
  }
}
