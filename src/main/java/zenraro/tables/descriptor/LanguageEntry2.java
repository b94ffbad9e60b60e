package zenraro.tables.descriptor;

/**
 * Implements a language entry made of a language string
 * and a code.
 */
public final class LanguageEntry2 {
  /** The language entry. */
  private String language;
  /** The entry code. */
  private byte code;
  
  /**
   * Instantiates a new language entry.
   */
  public LanguageEntry2() {
    language = "";
  }
  
  /**
   * Instantiates a new language entry.
   * 
   * @param language the language entry
   * @param code the language code
   */
  public LanguageEntry2(final String language, final byte code) {
    this.language = language;
    this.code = code;
  }

  /**
   * Gets the language entry.
   * 
   * @return the language entry
   */
  public String getLanguage() {
    return language;
  }

  /**
   * Gets the language code.
   * 
   * @return the language code
   */
  public byte getCode() {
    return code;
  }

  /**
   * Sets the language entry.
   * 
   * @param language the new language entry
   */
  public void setLanguage(final String language) {
    this.language = language;
  }

  /**
   * Sets the language code.
   * 
   * @param code the new language code
   */
  public void setCode(final byte code) {
    this.code = code;
  }

  /**
   * Used to return a deep copy of this entry
   * for further manipulation or encoding.
   * @return the instance of the deep copy of this class
   */
  @Override
  public LanguageEntry2 clone() {
    LanguageEntry2 copy = new LanguageEntry2();
    copy.setLanguage(getLanguage());
    copy.setCode(getCode());
    return copy;
  }
}
