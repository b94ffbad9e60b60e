package com.cytaria.polarplusmanager.sap;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.sap.SapPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Vector;

final public class SapSubscriptionThread extends BaseAnnouncementThread {

   private MulticastSocket socket = null;
   private InetSocketAddress group = null;
   /**
    * Interfaces openSocket tried to join; searchNewInterfaces compares the live interface list
    * against it.
    */
   private Vector joinedInterfaces = new Vector(4);

   public SapSubscriptionThread(SapDiscovery announcementQueue) {
      super(announcementQueue);
   }

   @Override
   public final String getSourceName() {
      return "Multicast";
   }

   @Override
   public final void run() {
      int timeoutCount = 0;
      // Counts down once per pass: starting at 20 it reaches -1 on the 21st pass, which triggers a
      // rescan and a reset to 20.
      int discoverSapInterfaces = 20;

      try {
         this.openSocket();
      } catch (Exception e) {
         LOGGER.debug("ERROR IN OPEN Multicast_SAP_Listener!!: ", e);
         LOGGER.debug("Couldn't change reception buffer. SAP lost may occur");
         return;
      }

      LOGGER.debug("Create & Run the Search Thread...");
      final byte[] data = new byte[1300];
      final DatagramPacket pack = new DatagramPacket(data, data.length);

      while (!this.isInterrupted()) {
         discoverSapInterfaces--;

         try {
            if (discoverSapInterfaces < 0) {
               discoverSapInterfaces = 20;
               this.searchNewInterfaces();
            }

            // Blocks for at most the 1000 ms socket timeout, so the interrupt flag and the
            // counters are checked at least once a second.
            socket.receive(pack);

            timeoutCount = 0;

            final SapPacket sdPacket = new SapPacket(pack.getData(), pack.getLength());

            synchronized (this.queue) {
               this.queue.enqueue(sdPacket);
            }
         } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so a timeout is caught here
            // first and never reaches the clause that ends the thread.
            LOGGER.debug("TIMEOUT !!!!" + e.getMessage(), e);
            // The first four timeouts in a row raise timeoutCount to 4; the fifth finds 4 > 3 and
            // rebuilds the subscription.
            if (timeoutCount > 3) {
               try {
                  DeviceManager.getInstance().resetDevices();

                  // The old groups are left and the old socket closed before openSocket overwrites
                  // the field, because openSocket never closes an earlier socket.
                  this.removeSubscriptions();
                  this.openSocket();

               } catch (Exception ex) {
                  LOGGER.error("ERROR reopening Multicast_SAP_Listener: " + ex.toString(), ex);
               }

               try {
                  sleep(100);
               } catch (InterruptedException e1) {
                  // sleep clears the interrupt flag when it throws, so the flag is set again here
                  // to let the while condition end the loop.
                  this.interrupt();
               } catch (Exception e1) {
                  // do nothing
               }
               timeoutCount = 0;

            } else {
               timeoutCount++;
            }
         } catch (IOException e) {
            LOGGER.error("ERROR IO = " + e.getMessage(), e);
            // Any IO error releases the subscriptions and socket and ends the thread.
            this.removeSubscriptions();
            return;
         } catch (InterruptedException e) {
            this.interrupt();
         } catch (Exception e) {
            // do nothing
         }
      }
   }

   /**
    * Open the socket and start listening to packets on the multicast interface
    */
   private void openSocket() throws Exception {
      LOGGER.debug("MulticastSapManager   -----   OPEN");

      this.socket = new MulticastSocket(9875);
      socket.setReuseAddress(true);
      this.socket.setSoTimeout(1000);
      this.group = new InetSocketAddress("224.2.127.254", 9875);

      this.joinedInterfaces.clear();

      final Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

      while (networkInterfaces.hasMoreElements()) {
         try {
            final NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();

            LOGGER.debug("JOIN -- Network Interface = " + networkInterface.getDisplayName());

            // The interface is recorded before joining, so one whose join throws stays in the list
            // and is not reported as new later.
            this.joinedInterfaces.add(networkInterface);
            this.socket.joinGroup(this.group, networkInterface);
         } catch (Exception e) {
            LOGGER.error("ERROR joining the networkInterface:" + e.toString(), e);
         }
      }
   }

   /**
    * Close the socket, stop listening to SAP packets on the multicast interface
    */
   public final void removeSubscriptions() {
      try {
         LOGGER.debug("MulticastSapManager   -----   CLOSE");

         // Each leave is attempted on its own, so one failing interface stops neither the others
         // nor the close.
         final Enumeration enumeration = this.joinedInterfaces.elements();
         while (enumeration.hasMoreElements()) {
            try {
               final NetworkInterface networkInterface = (NetworkInterface) enumeration.nextElement();

               LOGGER.debug("LEAVE -- Network Interface = " + networkInterface.getDisplayName());

               this.socket.leaveGroup(this.group, networkInterface);
            } catch (Exception e) {
               LOGGER.error("ERROR leaving the networkInterface:" + e.toString(), e);
            }
         }

         this.socket.close();
      } catch (Exception ex) {
         LOGGER.error("ERROR Closing Socket: " + ex.toString(), ex);
      }
   }

   /**
    * Checks for new Interfaces in the system and joins them to the MulticastSap
    * Manager
    */
   private void searchNewInterfaces() {
      boolean founNewInterface = false;

      try {
         final Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

         while (networkInterfaces.hasMoreElements()) {
            try {
               final NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();

               // contains relies on NetworkInterface.equals, which compares names and addresses,
               // so an interface whose addresses changed also counts as new. Interfaces that
               // disappeared do not trigger a rebuild.
               if (!this.joinedInterfaces.contains(networkInterface)) {
                  founNewInterface = true;
               }
            } catch (Exception e) {
               LOGGER.error("General Error MulticastSapManager   -----   SEARCH-NEW-INTERFACES == ", e);
            }
         }

         if (founNewInterface) {
            LOGGER.error("NEW INTERFACES !!!!!!");
            this.removeSubscriptions();
            this.openSocket();
         }
      } catch (Exception e) {
         LOGGER.error("ERROR searching new interfaces : " + e.toString(), e);
      }
   }

}
