/*
 * Receives SAP datagrams on one bound UDP address and port and enqueues each one as a SapPacket on
 * the shared queue, without joining any multicast group. run opens the socket, then loops until it
 * is interrupted or IO errors persist, with each receive waiting at most 1500 ms. More than three
 * timeouts in a row, or any IOException, reports device status 4, closes and reopens the socket,
 * and pauses for 2 s. closeSocket always nulls the field, and a null socket makes the next pass
 * wait 2 s and reopen.
 */
package com.cytaria.polarplusmanager.sap;

import com.cytaria.polarcommons.sap.SapPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

final public class UdpSapListener extends SapListener {
   private DatagramSocket socket = null;
   private InetSocketAddress address = null;

   public UdpSapListener(InetAddress group, int port, SapDiscovery announcementQueue) {
      super(announcementQueue);
      this.address = new InetSocketAddress(group, port);
   }

   private int getPort() {
      return address.getPort();
   }

   private InetAddress getAddress() {
      return address.getAddress();
   }

   @Override
   public final String getSourceName() {
      return ("UDP:" + getAddress().getHostAddress()).concat(":" + Integer.toString(getPort() & 0xffff));
   }

   @Override
   public final void run() {
      int timeoutCount = 0;
      int ioErrorCount = 0;

      try {
         this.openSocket();
      } catch (Exception e) {
         // A failure to open the first socket ends the thread without logging anything.
         return;
      }

      LOGGER.debug("Create & Run the UDP SAP Listener Thread...");

      final byte[] data = new byte[1300];
      final DatagramPacket pack = new DatagramPacket(data, data.length);

      while (!this.isInterrupted()) {
         try {
            // Reached after a failed reopen. A SocketException thrown by openSocket here is an
            // IOException, so the IOException branch below counts it.
            if (socket == null) {
               Thread.sleep(2000);
               this.openSocket();
            }
            socket.receive(pack);

            timeoutCount = 0;

            final SapPacket sdPacket = new SapPacket(pack.getData(), pack.getLength());

            synchronized (this.queue) {
               this.queue.enqueue(sdPacket);
            }
         } catch (SocketTimeoutException e) {
            LOGGER.debug("UDP SAP Listener TIMEOUT !!!!" + e.toString());
            if (timeoutCount > 3) {
               try {
                  setDeviceStatus((byte) 4);

                  this.closeSocket();
                  this.openSocket();
               } catch (Exception ex) {
                  // do nothing
               }

               try {
                  Thread.sleep(2000);
               } catch (InterruptedException e1) {
                  this.interrupt();
               } catch (Exception e1) {
                  // do nothing
               }
               timeoutCount = 0;
            } else {
               timeoutCount++;
            }
         } catch (IOException e) {
            LOGGER.error("ERROR IO = " + e.toString());
            try {
               Thread.sleep(2000);
            } catch (InterruptedException e1) {
               this.interrupt();
            } catch (Exception e1) {
               // do nothing
            }
            // The count is reset only after a successful reopen. If reopening fails every time,
            // the count climbs from 0 to 6, and the seventh IOException in a row finds 6 > 5 and
            // leaves the loop.
            if (ioErrorCount > 5) {
               setDeviceStatus((byte) 4);
               this.closeSocket();
               break;
            } else {
               ioErrorCount++;
            }

            try {
               setDeviceStatus((byte) 4);

               this.closeSocket();
               this.openSocket();
               ioErrorCount = 0;
            } catch (Exception ex) {
               // do nothing
            }
            timeoutCount = 0;
         } catch (InterruptedException e) {
            this.interrupt();
         } catch (Exception e) {
            // do nothing
         }
      }

      // Handles the exit on interrupt; after the break path the socket is already null, so this
      // call does nothing.
      this.closeSocket();
   }

   /**
    * Open the UDP socket bound to the listening address, if it is not already open
    */
   private void openSocket() throws Exception {
      if (socket == null) {
         LOGGER.debug("!!!!!!!!!!!!!!!  UDP SAP Listener NEW Socket == " + this.getAddress().getHostAddress() + ":" + this.getPort());
         socket = new DatagramSocket(address);
         socket.setReuseAddress(true);
         socket.setSoTimeout(1500);
      }
   }

   /**
    * Close the socket, if open, and forget it
    */
   private void closeSocket() {
      try {
         if (socket != null) {
            LOGGER.debug("... UDP SAP Listener Closed Socket !!!!!!!!!!!!!!");
            socket.close();
         }
      } catch (Exception ex) {
         LOGGER.error("ERROR Closing Socket: " + ex.toString());
      } finally {
         // Nulled in finally, so that even after a failed close, openSocket builds a new socket.
         socket = null;
      }
   }

}
