/*
 * Applies a session description to device records that already exist, choosing one of three
 * updates by question type. Type 0 updates a routing-table service entry, 1 updates each listed
 * cluster node, and 2 updates an encoder. Each update parses the description, looks up the
 * existing record by identity and copies the parsed values into it. Nothing is added when no
 * record matches, and any exception inside an update is dropped.
 */
package com.cytaria.polarplusmanager.sdp;

import zenraro.application.user.DeviceManager;

import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.ClusterParser;
import com.cytaria.polarplusmanager.dao.DeviceFactory;
import com.cytaria.polarplusmanager.dao.NodeInfoParser;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.ServiceInfo;

import java.util.Iterator;
import java.util.Vector;

final public class SdpUpdater {
   private static void updateServices(SessionDescription sdp) {
      try {
         RoutingTable routingTable = NodeInfoParser.parseNodeInfo(sdp);

         // This lookup goes through the zenraro DeviceManager, while the other two updates use the
         // polarplusmanager one.
         RoutingTable device = DeviceManager.getInstance().findServiceByKey(routingTable.getIdentity());

         if ((device == null)) {
            return;
         }

         device.copyFrom(routingTable);
      } catch (Exception e) {
         // do nothing
      }
   }

   private static void updateEncoders(SessionDescription sdp) {
      try {
         // Only sessions whose name contains "Encoder" (case-sensitive) are treated as encoders; a
         // null name throws and is swallowed below.
         if (sdp.getSessionName().indexOf("Encoder") == -1) {
            return;
         }

         AbstractDevice parsed = DeviceFactory.parseEncoder(sdp);
         AbstractDevice device;

         if ((device = com.cytaria.polarplusmanager.DeviceManager.getInstance().findDeviceByKey(parsed.getIdentity())) == null) {
            return;
         }

         device.copyFrom(parsed);
      } catch (Exception e) {
         // do nothing
      }
   }

   private static void updateComponents(SessionDescription sdp) {
      try {
         final Vector components = ClusterParser.listNodes(sdp);

         Iterator iterator = components.iterator();
         while (iterator.hasNext()) {
            final ServiceInfo serviceInfo = (ServiceInfo) iterator.next();

            ServiceInfo serviceInfoClone;
            // Clusters are looked up by the parsed node's snapshot value; unmatched nodes are
            // skipped.
            if ((serviceInfoClone = com.cytaria.polarplusmanager.DeviceManager.getInstance().findCluster(serviceInfo.snapshot())) != null) {
               serviceInfoClone.copyFrom(serviceInfo);
            }
         }
      } catch (Exception e) {
         // do nothing
      }
   }

   public final void dispatchUpdate(final SessionDescription sdp, final byte questionType) {
      try {
         // Any other question type does nothing.
         switch (questionType) {
         case 0: {
            updateServices(sdp);
            break;
         }
         case 1: {
            updateComponents(sdp);
            break;
         }
         case 2: {
            updateEncoders(sdp);
            break;
         }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
