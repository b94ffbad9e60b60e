/*
 * Holds a text and orders values by the number before its first "º", so "19.2ºE" sorts below
 * "28.2ºE"; clone returns a new DegreeValue over the same text.
 */
package zenraro.satdata;

public final class DegreeValue
  implements Comparable
{
  private String text = "";
  
  public DegreeValue(String text) {
    this.text = text;
  }
  
  public final int compareTo(Object other) {
    int i = 0;
    if (parseDegrees() > ((DegreeValue)other).parseDegrees()) {
      i = 1;
    } else if (parseDegrees() < ((DegreeValue)other).parseDegrees()) {
      i = -1;
    }
    return i;
  }
  
  private float parseDegrees() {
    float f = 0.0F;
    try {
      // Without "º", indexOf gives -1 and substring throws; that case and an unparsable prefix
      // both yield 0.0.
      f = Float.parseFloat(this.text.substring(0, this.text.indexOf("º")));
    }
    catch (Exception e) {}
    
    return f;
  }
  
  public final void setText(String text) {
    this.text = text;
  }
  
  private DegreeValue copy() {
    return new DegreeValue(this.text);
  }
  
  public final String toString() {
    return this.text;
  }
  
  public final Object clone()
    throws CloneNotSupportedException
  {
    return copy();
  }
}
