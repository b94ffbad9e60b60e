/*
 * Models the CIMMI text APDU that carries one string and a right-alignment flag. readHeader
 * decodes the payload, using its first byte as a character-set code. writeHeader copies the stored
 * text after the base header. Each method returns the buffer index just past what it handled.
 */
package com.cytaria.cimmi;

import zenraro.ByteCodec;

public final class LastTextApdu extends BaseApdu {

   private String                         text                    = null;
   private boolean                        rightAligned            = false;

   public LastTextApdu() throws CimmiException {
      // Builds an empty instance for readHeader to fill, so text stays null until a read.
      super( 10455043 );
   }
   
   /**
    * Sets the base payload length to t.length(), the number of characters.
    */
   public LastTextApdu( String t ) throws CimmiException {
    super( 10455043, t.length() );
    text = t;
   }

   public final String getText() {
      return text;
   }
   
   public final boolean isRightAligned() {
    return rightAligned;
   }
   
   @Override
   public final int writeHeader( byte[] buffer, int offset ) throws CimmiException {
      try {
         int index = super.writeHeader( buffer, offset );
         
            System.arraycopy( text.getBytes(), 0, buffer, index, length );
            index += length;
            
         return index;
      }
      catch( Exception ex ) {
         throw new CimmiException( CimmiException.InvalidApdu );
      }
   }
   
   /**
    * True only when the tag held by the base class equals the tag both constructors pass.
    */
   public final boolean isLastTextTag() {
    if ( tag == 10455043 )
      return true;
    else
      return false;
  }

   @Override
   public final int readHeader( byte[] buffer, int offset ) throws CimmiException {
      try {
         // Cleared before parsing, so a read that throws leaves the flag false.
         rightAligned = false;
         int index = super.readHeader( buffer, offset );
         
         if ( length > 0 ) {
            // first byte selects the character set
            short charSet = (short)( 0xFF & buffer[index] );
            byte[] cur = new byte[ length - 1 ];
            System.arraycopy( buffer, index + 1, cur, 0, cur.length );
            text = ByteCodec.decodeText( charSet, cur );
            
            // When the decoder reports an unsupported charset, the whole payload, including the
            // charset byte, is read as a plain default-charset string.
            if ( text.equals( "Unsupported Charset" ) )
               text = new String( buffer, index, length );
            
            // Example: length 5 with first byte 0x02 decodes 4 bytes, sets rightAligned, skips
            // trimming and returns index + 5.
            rightAligned = ( charSet == 0x02 );
            
            if ( !isRightAligned() )
                 text = trimControlChars( text );
         }
         else
            text = new String();

         index += length;
         
         return index;
      }
      catch( Exception ex ) {
         throw new CimmiException( CimmiException.InvalidApdu );
      }
   }
   
}
