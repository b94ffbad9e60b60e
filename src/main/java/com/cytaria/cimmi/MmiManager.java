/*
 * Runs one MMI session with a CAM slot on its own thread. UI calls and slot notifications build
 * ApduFrames and add them to pendingSpdus through queueSpdu, which also records the active slot
 * and wakes the loop. run takes one queued frame per pass, or builds a poll frame while a session
 * is open. It sends the frame through RpcManager when one is set, otherwise through BridgeDriver.
 * It then dispatches the reply by tag to the listener and moves `state`. `state`, `slotNumber` and
 * the queue are shared between the callers' threads and the loop.
 */
package com.cytaria.cimmi;

import zenraro.NetException;
import zenraro.application.user.CamSlotInfo;
import zenraro.application.user.DeviceManager;
import zenraro.driver.BridgeDriver;
import zenraro.newDriver.RpcManager;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.notification.AccountNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.userinterface.CommonInterfaceFrame;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public final class MmiManager extends Thread implements Observer, TraceLog {

   private BridgeDriver                    driver               = null;
   private RpcManager                      newDriver            = null;
   /**
    * FIFO of ApduFrames waiting to be sent; the head is removed first in run.
    */
   private Vector                          pendingSpdus         = null;
   private CommonInterfaceFrame            listener             = null;
   /**
    * Slot of the open session; -1 means none is open, which stops polling and makes key presses
    * redraw the slot menu.
    */
   private int                             slotNumber           = -1;
   // 100 idle, 101 menu requested, 102 menu shown, 103 list shown, 104 input prompt
   private int                             state                = 100;
   /**
    * Used only for wait/notify between queueSpdu and the idle wait at the end of each run pass.
    */
   private Object                          lock                 = new Object();

   /**
    * Strings from describeSlots; index 0 and 1 are passed to listener.showMenu.
    */
   private Vector                          slotDescriptions     = null;

   /**
    * Registers as an observer of the current device, so slot notifications reach update from the
    * moment the object exists.
    */
   public MmiManager(BridgeDriver d) {
    super("MMI Manager Thread");
    driver = d;
    pendingSpdus = new Vector(0);
    state = 100;
    slotDescriptions = describeSlots();
    DeviceManager.getInstance().getCurrentDevice().addObserver(this);
   }
   
   /**
    * Same as the BridgeDriver constructor but stores an RpcManager, which run prefers when it is
    * set.
    */
   public MmiManager(RpcManager d) {
	    super("MMI Manager Thread");
	    newDriver = d;
	    pendingSpdus = new Vector(0);
	    state = 100;
	    slotDescriptions = describeSlots();
	    DeviceManager.getInstance().getCurrentDevice().addObserver(this);
  }
   
   /**
    * Example: slot 1, ready, name "X" gives "SLOT - A : X". Slot 0 gives the letter B, and other
    * slot numbers give no letter. A not-ready slot shows its long status instead of its name, and
    * a null slot gives "SLOT -  : Not Inserted".
    */
   private static String describeSlot(CamSlotInfo s) {
      String t = "SLOT - ";
      
      if ( s != null ) {
         switch ( s.getSlot() ) {
            case   0:   t = t.concat( "B" );
                        break;
            case   1:   t = t.concat( "A" );
                        break;
         }
         
         if ( !s.isReady() )
            t = t.concat( " : " + s.getStatusLong() );
         else
            t = t.concat( " : " + s.getName() );
      }
      else
         t = t.concat( " : Not Inserted" );
      
      return t;
   }

   /**
    * The frame is added before notify, so the woken loop finds it. Each send also sets slotNumber,
    * which is how sendEnterMenu opens a session on the slot it is given.
    */
   private void queueSpdu( ApduFrame spdu, int slot ) {
      pendingSpdus.add( spdu );
      slotNumber = slot;
      
      synchronized( lock ) {
         lock.notify();
      }
   }
   
   /**
    * Drops the session and any frames not yet taken by run.
    */
   private void reset() {
      slotNumber = -1;
      state = 100;
      pendingSpdus.clear();
   }

   /**
    * Any error while building the reply becomes a NetException.
    */
   private void sendDisplayReply( int slot, byte spduType, byte answer ) throws CimmiException, NetException {
      // Spdu and Apdu Declarations
      ApduFrame   spdu  = null;
      PairedByteApdu      apdu  = null;

      System.out.println("Sending: DISPLAY_REPLY");

      try {
          apdu  = new PairedByteApdu( spduType, answer );
          spdu  = new ApduFrame( (short) slot, apdu );
          queueSpdu( spdu, slot );
      }
      catch ( Exception e ) {
          LOGGER.error("Error creating the DISPLAY_REPLY apdu: " + e.toString() );
          String msg = "General error creating the Display_Reply Command.";
          throw( new NetException( msg ) );
      }
   }

   private void sendEnterMenu( int slot ) throws CimmiException, NetException {
      // Spdu and Apdu Declarations
      BaseApdu      apdu  = null;
      ApduFrame            spdu  = null;

      System.out.println("Sending: ENTER_MENU");

      try {
         // Frames still queued from an earlier session are discarded so that the enter-menu frame
         // goes out next.
         pendingSpdus.clear();

         apdu  = new BaseApdu( 10453026 );
         spdu  = new ApduFrame( (short) slot, apdu );
         queueSpdu( spdu, slot );

         // Reached only after queueing succeeded; state 101 tells run to reopen the menu if the
         // slot answers MMI-not-opened.
         state = 101;
      }
      catch ( CimmiException e ) {
         LOGGER.error("Error creating the MMI_ENTER_MENU apdu: " + e.toString() );
         throw ( e );
      }
      catch ( Exception e ) {
         LOGGER.error("Error creating the MMI_ENTER_MENU apdu: " + e.toString() );
         String msg = "General error creating the Enter_Menu Command.";
         throw( new NetException( msg ) );
      }
   }

   private void sendCloseMmi( int slot ) throws CimmiException, NetException {
      // Spdu and Apdu Declarations
      SingleByteApdu      apdu  = null;
      ApduFrame            spdu  = null;

      System.out.println("Sending: CLOSE_MMI");

      try {
         apdu  = new SingleByteApdu( (byte) 0x00 );
         spdu  = new ApduFrame( (short) slot, apdu );
         queueSpdu( spdu, slot );
      }
      catch ( CimmiException e ) {
         LOGGER.error("Error creating the CLOSE_MMI apdu: " + e.toString() );
         throw ( e );
      }
      catch ( Exception e ) {
         LOGGER.error("Error creating the CLOSE_MMI apdu: " + e.toString() );
         String msg = "General error creating the Close_MMI Command.";
         throw( new NetException( msg ) );
      }
      finally {
         // Runs even when building the frame fails, so the session is always marked closed.
         // Because this follows queueSpdu, the loop sends the queued close frame but does not poll
         // after it.
         slotNumber = -1;
         state = 100;
      }
   }

   private void sendAnswer( int slot, byte spduType, String text ) throws CimmiException, NetException {
      // Spdu and Apdu Declarations
      ByteStringApdu      apdu  = null;
      ApduFrame            spdu  = null;

      System.out.println("Sending: ANSWER");

      try {
         // A null answer is sent as an empty string, which is what a cancel at the input prompt
         // sends.
         if ( text == null )
            text = new String();

         apdu  = new ByteStringApdu( spduType, text );
         spdu  = new ApduFrame( (short) slot, apdu );
         queueSpdu( spdu, slot );
      }
      catch ( CimmiException e ) {
         LOGGER.error("Error creating the ANSW apdu: " + e.toString() );
         throw ( e );
      }
      catch ( Exception e ) {
         LOGGER.error("Error creating the ANSW apdu: " + e.toString() );
         String msg = "General error creating the Answer Command.";
         throw( new NetException( msg ) );
      }
   }

   private void sendMenuAnswer( int slot, byte item ) throws CimmiException, NetException {
      // Spdu and Apdu Declarations
      ByteApdu      apdu  = null;
      ApduFrame            spdu  = null;

      System.out.println("Sending: MENU_ASNWER");

      try {
         apdu  = new ByteApdu( item );
         spdu  = new ApduFrame( (short) slot, apdu );
         queueSpdu( spdu, slot );
      }
      catch ( Exception e ) {
         LOGGER.error("Error creating the MENU_ANSW apdu: " + e.toString() );
         String msg = "General error creating the Menu Answer Command.";
         throw( new NetException( msg ) );
      }
   }

   /**
    * Always rebuilds the slot descriptions. The menu is redrawn when no session is open, or when
    * the slot of the open session is reported not ready; in that case the session is closed first
    * and close errors are ignored.
    */
   private void handleNotification( AccountNotification notif ) {
      boolean needRedraw = false;

      slotDescriptions = describeSlots();

      if ( slotNumber == -1 )
         needRedraw = true;
      else {
         CamSlotInfo s = notif.getAccount();

         if ( slotNumber == s.getSlot() && !s.isReady() ) {
            try {
               sendCloseMmi(slotNumber);
            }
            catch ( Exception e ) {}
            reset();
            needRedraw = true;
         }
      }

      if ( needRedraw ) {
         if ( listener != null ) {
            listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );
         }
      }
   }

   /**
    * Reads items 0 and 1 from the firmware or playback registry, depending on the device type.
    * Each read has its own try, so a failure on one slot still lets the other be added. If the
    * device is neither type, the registry stays null and the vector comes back empty.
    */
   public final Vector describeSlots() {
      Vector v = new Vector(2);
      CamSlotInfo s = null;
      ItemRegistry devices = null;

      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();

      if ( dev instanceof FirmwareDeviceBase ) {
         devices = ((FirmwareDeviceBase) dev).getFirmware();
      }
      else if ( dev instanceof OrionReceiver ) {
         devices = ((OrionReceiver) dev).getPlayback();
      }

      try{
         s = devices.getItem(0);
         v.add(describeSlot(s));
      }
      catch( Exception ex1 ) {
      }

      try{
         s = devices.getItem(1);
         v.add(describeSlot(s));
      }
      catch( Exception ex1 ) {
      }

      return v;
   }

   public final CommonInterfaceFrame getListener() {
      return listener;
   }

   /**
    * Closes any open session and the listener and unregisters from the device before calling
    * Thread.interrupt, which makes the loop in run stop. run calls this too when its wait is
    * interrupted.
    */
   @Override
   public final void interrupt() {
      System.out.println("MmiManager Interrupted !!!");

      if ( slotNumber != -1 ) {
         try {
            sendCloseMmi( slotNumber );
         }
         catch ( Exception e ) {}

         reset();
      }

      if ( listener != null ) {
         listener.close();
         listener = null;
      }

      try {
         DeviceManager.getInstance().getCurrentDevice().deleteObserver(this);
      }
      catch ( Exception e ) {}

      super.interrupt();
   }

   public final void setListener( CommonInterfaceFrame l ) {
      listener = l;
   }

   /**
    * Request 200 closes the open session and returns to the slot menu; with no session it closes
    * the listener. Request 202 sends a zero answer in the form the current screen expects, logging
    * rather than throwing errors; with no session it redraws the slot menu. Other codes are
    * ignored.
    */
   public final void handleRequest( int req ) throws CimmiException, NetException {
      switch ( req ) {
         case 200: // back
            if ( slotNumber != -1 ) {
               sendCloseMmi( slotNumber );

               if ( listener != null )
                  listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );
            }
            else {
               if ( listener != null ) {
                  listener.close();
                  listener = null;
               }
            }

            break;
         case 202: // cancel
            if ( slotNumber != -1 ) {
               try {
                  if ( state == 104 )
                     sendAnswer( slotNumber, (byte) 0, null );
                  else
                     sendMenuAnswer( slotNumber, (byte) 0 );
               }
               catch ( Exception e ) {
                  e.printStackTrace();
               }
            }
            else if ( listener != null )
               listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );

            break;
      }
   }

   public final void handleKeyPress( int key, byte value ) throws CimmiException, NetException {
      if ( ( key == 200 ) || ( key == 202 ) )
         handleRequest( key );
      else {
         // Keys are ignored in states 101 and 104; text for the input prompt comes through
         // sendTextAnswer.
         switch ( state ) {
            case 100:
               // When idle, the key value is used as the slot number to open.
               sendEnterMenu( value );
               break;

            case 103:
               if ( slotNumber != -1 )
                  sendMenuAnswer( slotNumber, value );
               else {
                  if ( listener != null )
                     listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );

                  state = 100;
               }
               break;

            case 102:
               if ( slotNumber != -1 )
                 sendMenuAnswer( slotNumber, value );
               else {
                  if ( listener != null )
                     listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );

                  state = 100;
               }
               break;
         }
      }
   }

   /**
    * Acts only in the input-prompt state with key 201, sending answer code 1 with the text for the
    * open slot.
    */
   public final void sendTextAnswer( int key, String text ) throws CimmiException, NetException {
      if ( ( state == 104 ) && ( key == 201 ) )
         sendAnswer( slotNumber, (byte) 1, text );
   }

   /**
    * Only notifications of type 12 are handled, and the argument is cast to AccountNotification
    * for them.
    */
   public final void update( Observable obs, Object arg ) {
      Notification notif = (Notification) arg;

      switch ( notif.getType() ) {
         case 12:
            handleNotification( (AccountNotification) arg );
            break;
      }
   }

   @Override
   public final void run() {
      BaseApdu      apdu = null;
      ApduFrame   spdu = null;

      // Each pass sends at most one frame, handles its reply, then waits when nothing is queued.
      while ( !isInterrupted() ) {
         System.out.println("Check SPDU to send..");

         if ( pendingSpdus.size() > 0 ) {
            spdu = (ApduFrame) pendingSpdus.get(0);
            pendingSpdus.remove(0);
         }
         else {
            // Polling stops while the user is typing at an input prompt and when no session is
            // open.
            if ( ( state != 104 ) && ( slotNumber != -1 ) ) {
               System.out.println("Sending: CIMMI_APDU_POLL_TAG");
               
               try {
                  BaseApdu poll  = new BaseApdu( 10455200 );
                  spdu  = new ApduFrame( (short) slotNumber, poll );
               }
               catch ( Exception e ) {
                  LOGGER.error("Error creating the MMI_POLL spdu: " + e.toString() );
               }
            }
         }

         if ( spdu != null ) {
            try {
               System.out.println("Sending command...");

            	// The flag is false only for frames whose payload has the tag that the reply
            	// dispatch below treats as close-MMI.
            	boolean isMmiTimeout = spdu.getPayload().getTag() != 10455040;
               ApduFrame response;
               
               if (newDriver != null)
            	   response  = newDriver.sendMmiCommand( spdu, isMmiTimeout );
               else
            	   response  = driver.sendMmiCommand( spdu, isMmiTimeout);

               // the response must belong to the same session as the request
               if ( response.getStatus() != spdu.getStatus() )
                  throw new Exception("ERROR!!: sessionNb is not equal in Spdu Request and in Spdu Response");
               else
                  apdu  = response.getPayload();

               // Cleared so the same frame is not sent again on the next pass.
               spdu  = null;
            }
            catch ( InterruptedException e ) {
               interrupt();
               spdu  = null;
            }
            catch ( Exception e ) {
               LOGGER.error("Error sending the spdu to Slot: " + spdu.getStatus() + " Error: " + e.toString() );
               spdu = null;
               
               // A timeout while a session is open queues a poll, so the next pass asks the slot
               // again instead of waiting.
               if ( ( e.toString().indexOf( "Timeout" ) != -1 ) && ( slotNumber != -1 ) ){
                  System.out.println("Sending: CIMMI_APDU_POLL_TAG");
               
                  try {
                     BaseApdu poll  = new BaseApdu( 10455200 );
                     queueSpdu( new ApduFrame( (short) slotNumber, poll ), slotNumber );
                  }
                  catch ( Exception ex ) {
                     LOGGER.error("Error creating the MMI_POLL spdu: " + ex.toString() );
                  }
               }
            }
         }

         if ( apdu != null ) {
            try {
               // Each handled reply shows its screen only while a listener exists and a session is
               // open, and sets the state for the next key press: 102 for a menu, 103 for a list,
               // 104 for an input prompt.
               switch ( apdu.getTag() ) {
                  case 10455040:
                     System.out.println("Received: CIMMI_APDU_CLOSE_MMI_TAG");

                     if ( listener != null )
                        listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );

                     reset();
                     break;

                  case 10455043:
                     System.out.println("Received: CIMMI_APDU_LAST_TEXT_TAG");

                     if ( ( listener != null ) && ( slotNumber != -1 ) )
                        listener.showMessage( ((LastTextApdu) apdu).getText(), ((LastTextApdu) apdu).isRightAligned() );
                     break;

                  case 10455049:
                     System.out.println("Received: CIMMI_APDU_LAST_MENU_TAG");

                     ExtendedStringListApdu eslapdu = (ExtendedStringListApdu) apdu;

                     if ( ( listener != null ) && ( slotNumber != -1 ) ) {
                        listener.showSelectionList( eslapdu.getFirstText(), eslapdu.getSecondText(),
                                                    eslapdu.getThirdText(), eslapdu.getItems(),
                                                    eslapdu.isRightAligned() );
                        state = 102;
                     }
                     break;

                  case 10455052:
                     System.out.println("Received: CIMMI_APDU_LAST_LIST_TAG");

                     StringListApdu slapdu = (StringListApdu) apdu;

                     if ( ( listener != null ) && ( slotNumber != -1 ) ) {
                        listener.showChoiceList( slapdu.getFirstText(), slapdu.getSecondText(),
                                                 slapdu.getThirdText(), slapdu.getItems(), slapdu.isRightAligned() );
                        state = 103;
                     }

                     break;

                  case 10455047:
                     System.out.println("Received: CIMMI_APDU_ENQ_TAG");

                     if ( ( listener != null ) && ( slotNumber != -1 ) ) {
                        listener.showInputPrompt( ((FlagStringApdu) apdu).getText(), ((FlagStringApdu) apdu).getAnswerLength(),
                                                  ((FlagStringApdu) apdu).isBlind(), ((FlagStringApdu) apdu).isRightAligned() );
                        state = 104;
                     }
                     break;

                  case 10455041:
                     System.out.println("Received: CIMMI_APDU_DISPLAY_CONTROL");

                     // Answers with code 1 and the value the slot sent.
                     if ( slotNumber != -1 )
                        sendDisplayReply( slotNumber, (byte) 1,
                                    ((PairedByteAltApdu) apdu).getValue() );
                     break;

                  case 10455201:
                     System.out.println("Received: CIMMI_APDU_TIMEOUT_TAG");


                     break;

                  case 10455213:
                     System.out.println("Received: CIMMI_APDU_MMI_NOT_OPENED");

                     if ( listener != null ) {
                        listener.showMenu( (String) slotDescriptions.get( 0 ), (String) slotDescriptions.get( 1 ) );
                     }

                     // menu was requested but the MMI is not open yet: reopen it
                     if ( state == 101 ){
                    	int slot = slotNumber;
                        sendCloseMmi( slot );
                		sendEnterMenu( slot );
                     }
            		 else{
                         reset();
            		 }

                     break;
               }

               // Cleared so the reply is dispatched only once.
               apdu = null;
            }
            catch ( Exception e ) {
               LOGGER.error("ERROR!! Processing the apdu response " + apdu.getTag() + " : " + e.toString() );
               apdu = null;
            }
         }

         try {
            if ( pendingSpdus.size() == 0 ) {
               synchronized ( lock ) {
                  // Waits at most 20 seconds; queueSpdu wakes it sooner. When frames are still
                  // queued the loop continues at once.
                  lock.wait( 20000 );
               }
            }
         }
         catch ( InterruptedException e ) {
            interrupt();
         }
         catch ( Exception e ) {}
      }
   }

}
