/*
 * Fills StreamInfo fields from a parsed SDP session description. The origin must be IP4. The
 * x-level attribute maps to a numeric level, and x-br is read as hex and multiplied by 8. The
 * first media description supplies the remote address, an optional media-level bit rate, slot and
 * handler. Every media description adds a port and a StreamAddress. Any unsupported value throws a
 * bare Exception, which abandons construction.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.sdp.SdpConnection;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;
import com.cytaria.polarplusmanager.dao.DeviceFactory;

import java.util.Vector;

public final class SdpStreamParser extends StreamInfo
{
  public SdpStreamParser(SessionDescription sessionDescription) throws Exception
  {
    serviceType = 6;

    sessionVersion = sessionDescription.getOriginSessionVersion();

    if (!sessionDescription.getOriginNetType().equals("IP4")){
      throw new Exception();
    }
    originAddress = sessionDescription.getOriginAddress();

    name = sessionDescription.getSessionName();
    charset = sessionDescription.getCharset();
    deviceType = DeviceFactory.createByTypeName(sessionDescription.getOriginUsername()).getDeviceType();

    Vector levelAttribute = sessionDescription.getAttribute("x-level");

    if(levelAttribute != null){
      String levelString = (String) levelAttribute.get(0);
      // "DOWN" matches ignoring case. The other values match by case-sensitive prefix, so "UP_OK"
      // gives 1 but "up" throws. Without the attribute, level is left unchanged.
      if (levelString.equalsIgnoreCase("DOWN")){
        this.level = 0;
      } else if (levelString.startsWith("UP")){
        this.level = 1;
      } else if (levelString.startsWith("WAIT")) {
        this.level = 2;
      } else if (levelString.startsWith("BAD")) {
        this.level = 5;
      } else {
        throw new Exception();
      }
    }

    // x-br attribute in the session
    Vector br = sessionDescription.getAttribute("x-br");
    if(br != null){
      // For example, "1F4" is 500, giving 4000. A media-level x-br on the first media overrides
      // this value.
      this.bitRate = 8 * Long.parseLong((String) br.get(0), 16);
    }

    // Medias
    SdpConnection sdpc;

    // Loop through the media descriptions
    Vector mediaDescriptions = sessionDescription.getMediaDescriptions();
    for (int i = 0; i < mediaDescriptions.size(); i++) {
      SdpMedia media = (SdpMedia) mediaDescriptions.get(i);

      if (i == 0){
        // Get the session ip
        Vector connections = media.getConnections();
        // Falls back to the session-level connection when the first media has none.
        if (connections.size() > 0){
          sdpc = (SdpConnection) connections.firstElement();
        } else {
          sdpc = sessionDescription.getConnection();
        }

        if(sdpc == null) throw new Exception();
        if (!sdpc.getAddrType().equals("IP4")) throw new Exception();

        this.remoteAddress = sdpc.getAddress();

        // x-br attribute in the media
        br = media.getAttribute("x-br");
        if(br != null) this.bitRate = 8 * Long.parseLong((String) br.get(0), 16);

        // x-ethertv-CI-slot
        Vector sl = media.getAttribute("x-ethertv-CI-slot");

        if(sl != null){
          String key=(String)sl.get(0);
          // The value holds a hex slot and a decimal number separated by a space, e.g. "1A 2"
          // gives slot 26 and slotNumber 2.
          String[] st = key.split(" ");

          this.slot = (byte)Integer.parseInt(st[0], 16);
          this.slotNumber = Integer.parseInt(st[1]);
        }

        // x-ethertv-handler
        Vector handl = media.getAttribute("x-ethertv-handler");
        if(handl != null){
          this.handler = (byte) Integer.parseInt((String) handl.get(0),16);
        }
      }

      // Fill of pid list
      ports.add(new Integer(media.getPort()));
      // Every media, the first included, adds an address. Its first format is parsed as an int,
      // and every address uses the first media's remote address.
      StreamAddress sa = new StreamAddress(Integer.parseInt(media.getFormats()[0]), media.getPort());
      sa.setAddress(remoteAddress.getHostAddress());

      addresses.add(sa);
    }
  }
}
