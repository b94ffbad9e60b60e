/*
 * Turns SDP session descriptions into device model objects and device keys, and creates empty
 * devices from numeric type codes or type names. parseEntry picks a numeric type from the first
 * media description, using the secondary-unit tokens of x-product when present and the origin
 * username otherwise. It then dispatches to one private parser per type, which fills the
 * type-specific fields, and applies the attributes shared by all types, such as address, name,
 * level, date and firmware. Tuner and signal parsing swallows its own errors, while most other
 * malformed values escape as exceptions or turn the whole result into null. All methods are static
 * and keep no state between calls, so no call has to come first.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.CamSlotInfo;
import zenraro.application.user.ChannelSettings;
import zenraro.application.user.SatelliteTuning;
import com.cytaria.polarcommons.sdp.SdpMedia;
import com.cytaria.polarcommons.sdp.SessionDescription;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Holds no fields. Each public method either builds a fresh device for one type code or reads one
 * SessionDescription and returns a new object, or null when parsing gives up.
 */
public final class DeviceFactory {

    /**
     * Maps a numeric device type code to a new, unconfigured device instance. Codes without a case
     * fall to the default branch, including negative ones such as the -1 that typeCodeOf returns
     * for unknown names, so the result is never null.
     */
    public static AbstractDevice createByType(byte deviceType) {
        AbstractDevice result = null;

        switch (deviceType) {
            case 0:
                result = new DvbsDevice();
                break;
            case 1:
                result = new DvbtDevice();
                break;
            case 2:
                result = new DvbaDevice();
                break;
            case 3:
                result = new DvbcDevice();
                break;
            case 16:
                result = new Dvbs2Device();
                break;
            case 5:
                result = new TransDevice();
                break;
            case 6:
                result = new BridgeDevice();
                break;
            case 7:
                result = new IpmuxDevice();
                break;
            case 12:
                result = new IpstbDevice();
                break;
            case 48:
                result = new EncoderDevice();
                break;
            case 8:
                result = new CdneDevice();
                break;
            case 18:
                result = new BridgeInDevice();
                break;
            case 9:
                result = new CdndDevice();
                break;
            case 19:
                result = new MuxModulatorDevice();
                break;
            case 20:
                result = new MuxModulatorCofdmDevice();
                break;
            case 21:
                result = new BridgeCofdmDevice();
                break;
            case 32:
                result = new OrionReceiver();
                break;
            case 33:
                result = new OrionEncapsulatorDevice();
                break;
            case 64:
                result = new SimulcryptDevice();
                break;
            // Any code not listed above, e.g. 4 or 10, yields an UnknownDevice instead of null, so
            // callers can always dereference the result.
            default:
                result = new UnknownDevice();
        }

        return result;
    }

    /**
     * Builds a device from the type carried by the given unit identifier and stores that
     * identifier as the device's secondary unit. The argument must be non-null, because its
     * getDeviceType is read before anything else.
     */
    public static AbstractDevice createByProduct(DeviceId secondaryUnit) {
        AbstractDevice result = null;
        result = createByType(secondaryUnit.getDeviceType());
        result.setSecondaryUnit(secondaryUnit);
        // Only type 32, which createByType maps to OrionReceiver, gets extra setup, and the casts
        // below rely on that mapping. Device code 0x0101 selects mode 1 and 0x0102 selects mode 0.
        // Any other code leaves the mode as the constructor set it.
        if (result.getDeviceType() == 32) {
            switch (secondaryUnit.getDeviceCode()) {
                case 0x0101:
                    ((OrionReceiver) result).setMode(1);
                    break;
                case 0x0102:
                    ((OrionReceiver) result).setMode(0);
                    break;
            }
        }
        return result;
    }

    /**
     * Resolves the name through typeCodeOf, so an unrecognised name becomes -1 and then an
     * UnknownDevice. A null name throws, since typeCodeOf calls startsWith on it.
     */
    public static AbstractDevice createByTypeName(String typeName) {
        return createByType(typeCodeOf(typeName));
    }

    /**
     * Builds a fully populated device from one SDP description, or returns null. The type-specific
     * parser runs first, and the shared attributes are applied afterwards inside a try block.
     * Steps before that block run unguarded, including type detection and the per-type parsers. A
     * missing media description or a malformed hex value in them therefore throws out of this
     * method instead of yielding null.
     */
    public static AbstractDevice parseEntry(SessionDescription sdp) {
        AbstractDevice result = null;
        String typeName = sdp.getOriginUsername();
        // A trailing Q on the origin username marks the device active, e.g. "EtherTV_DVBS_Q" gives
        // true and "EtherTV_DVBS__" gives false.
        boolean active = typeName.endsWith("Q");

        Vector mediaDescs = sdp.getMediaDescriptions();
        // Only the first media description is read. An empty media list throws here, before any
        // parsing starts.
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        /** Detect device type */
        byte deviceType = -1;
        // x-product takes priority over the username, and productTypeOf reads its third and fourth
        // hex tokens. This call sits outside the try block, so a value with fewer than four tokens
        // or non-hex text throws out of this method.
        Vector attrs = media.getAttribute("x-product");
        if (attrs != null) {
            deviceType = productTypeOf((String) attrs.get(0));
        }
        // Reached when x-product is absent or productTypeOf gave -1. typeCodeOf also returns -1
        // for an unknown username, which routes to parseEntryDefault below.
        if (deviceType == -1) {
            deviceType = typeCodeOf(typeName);
        }

        /** Parse additional device info */
        switch (deviceType) {
            // Type codes with no case here, such as 32, 33 and 48, leave result null. parseEntry
            // then returns null, and the shared attributes are never read. Code 0 goes to
            // parseStandardEntry, which builds a DvbsDevice.
            case 0:
                result = parseStandardEntry(sdp);
                break;
            case 1:
                result = parseDvbtDevice(sdp);
                break;
            case 2:
                result = parseDvbaDevice(sdp);
                break;
            case 3:
                result = parseDvbcDevice(sdp);
                break;
            case 5:
                result = parseTransDevice(sdp);
                break;
            case 6:
                result = parseBridgeDevice(sdp);
                break;
            case 7:
                result = parseIpmuxDevice(sdp);
                break;
            case 64:
                result = parseSimulcryptDevice(sdp);
                break;
            case 12:
                result = parseIpstbDevice(sdp);
                break;
            case 8:
                result = parseCdneDevice(sdp);
                break;
            case 9:
                result = parseCdndDevice(sdp);
                break;
            case 16:
                result = parseDvbs2Device(sdp);
                break;
            case 18:
                result = parseBridgeInDevice(sdp);
                break;
            case 19:
                result = parseMuxModulatorDevice(sdp);
                break;
            case 20:
                result = parseMuxModulatorCofdmDevice(sdp);
                break;
            case 21:
                result = parseBridgeCofdmDevice(sdp);
                break;
            // -1 means neither x-product nor the username produced a known type. The default
            // parser still returns an UnknownDevice, so such entries are not dropped.
            case -1:
                result = parseEntryDefault(sdp);
                break;
        }

        // Shared attributes are applied only to a device that a type parser produced. Any
        // exception in this block, from a non-IP4 origin to a bad hex value, discards the device
        // and prints the stack trace. The caller therefore sees null rather than a half-filled
        // object.
        if (result != null) {
            try {
                result.setActive(active);
                // Only IPv4 origins are accepted. Any other network type throws into the catch
                // below, which nulls the device even though setActive has already run.
                if (sdp.getOriginNetType().equals("IP4")) {
                    result.setAddress(sdp.getOriginAddress());
                } else {
                    throw new Exception();
                }
                attrs = media.getAttribute("x-ethertv-name");
                if (attrs != null) {
                    // The name is trimmed, so padding spaces in the attribute value do not reach
                    // setName.
                    String name = ((String) attrs.get(0)).trim();
                    result.setName(name);
                }
                attrs = media.getAttribute("x-br");
                if (attrs != null) {
                    String brt = (String) attrs.get(0);
                    // x-br is parsed as a hex number of bytes and multiplied by eight on the next
                    // line, e.g. "1F4" is 500 and becomes 4000. The result is stored through
                    // setTimestamp.
                    long bitRate = Long.parseLong(brt, 16);
                    // the bit rate in bps
                    bitRate = bitRate * 8;
                    result.setTimestamp(bitRate);
                }
                attrs = media.getAttribute("x-level");
                // Level text maps to status codes: a prefix of UP gives 1, TUNE gives 3 and BAD
                // gives 5, while WAIT must match the whole value, ignoring case. The prefix checks
                // are case-sensitive. Any other value, including DOWN, keeps the status the type
                // parser set, e.g. 0 for DOWN in parseStandardEntry.
                if (attrs != null) {
                    String level = (String) attrs.get(0);
                    if (level.startsWith("UP")) {
                        result.setStatus((byte) 1);
                    } else if (level.equalsIgnoreCase("WAIT")) {
                        result.setStatus((byte) 2);
                    } else if (level.startsWith("TUNE")) {
                        result.setStatus((byte) 3);
                    } else if (level.startsWith("BAD")) {
                        result.setStatus((byte) 5);
                    }
                }

                attrs = media.getAttribute("x-date");
                if (attrs != null) {
                    String date = (String) attrs.get(0);

                    // x-date holds decimal seconds since the epoch, and multiplying by 1000 gives
                    // the milliseconds Date expects. The result is formatted in the JVM default
                    // time zone as year/month/day hour:minute:second. A non-numeric value throws
                    // and discards the device.
                    Date parsed=new Date(Long.parseLong(date)*1000);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    date=sdf.format(parsed);

                    result.getNameFormat().setDate(date);
                }
                attrs = media.getAttribute("x-ethertv-firmware");
                if (attrs != null) {
                    String version = (String) attrs.get(0);
                    // The firmware version is stored with a leading "v", e.g. "2.1" becomes
                    // "v2.1".
                    result.getNameFormat().setVersion("v"+version);
                }

                attrs = media.getAttribute("x-ethertv-rpcClient");
                if (attrs != null) {
                    // The client address is expected as eight hex digits. parseAddress returns
                    // null instead of throwing on a malformed value, so setIpAddress may receive
                    // null.
                    if (attrs.get(0)!= null) {
                        InetAddress ipAddress = parseAddress((String) attrs.get(0));
                        result.setIpAddress(ipAddress);
                    }
                }

                attrs = media.getAttribute("x-product");
                if (attrs != null) {
                    String product = (String) attrs.get(0);
                    // x-product is four space-separated hex tokens: the primary type id and
                    // address, then the secondary type id and address. The secondary pair is the
                    // one productTypeOf used to pick the device type. Missing tokens throw
                    // ArrayIndexOutOfBoundsException and discard the device.
                    String[] parts = product.split(" ");

                    // The narrowing casts keep only the low bits, e.g. type id "FFFF" becomes the
                    // short -1 and address "FFFFFFFF" becomes the int -1.
                    DeviceId primeryUnit = new DeviceId(
                            (short) Integer.parseInt(parts[0], 16),
                            (int) Long.parseLong(parts[1], 16));
                    result.setPrimaryUnit(primeryUnit);
                    DeviceId secondaryUnit = new DeviceId(
                            (short) Integer.parseInt(parts[2], 16),
                            (int) Long.parseLong(parts[3], 16));
                    result.setSecondaryUnit(secondaryUnit);
                }
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }

        }
        return result;
    }


    /**
     * Fills a DvbsDevice from the first media description: DOWN status, a CAM slot registry when
     * the firmware text contains "CI", up to two slot entries, the setup level, the group address,
     * the satellite tuning and the measured signal. Only the tuner and signal blocks catch their
     * own errors. A bad hex value anywhere else throws to the caller.
     */
    private static DvbsDevice parseStandardEntry(SessionDescription sdp) {
        DvbsDevice result = new DvbsDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        Vector attrs = media.getAttribute("x-level");
        if (attrs != null) {
            String level = (String) attrs.get(0);
            // Only DOWN is handled here, as status 0. parseEntry later maps UP, WAIT, TUNE and BAD
            // and leaves DOWN alone.
            if (level.equalsIgnoreCase("DOWN")) {
                result.setStatus((byte) 0);
            }
        }

        attrs = media.getAttribute("x-ethertv-firmware");
        if (attrs != null) {
            String firmware = (String) attrs.get(0);
            // The registry must exist before the slot attributes are read, because the slot blocks
            // below add entries only when getFirmware returns non-null. Without "CI" in the
            // firmware text, both slots are dropped without notice.
            if (firmware.indexOf("CI") != -1) {
                result.setFirmware(new ItemRegistry());
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot1");
        if (attrs != null) {
            // The value is a hex smartcard id, optionally followed by a space and a name. For
            // example, "1F abc" gives id 31 and name "abc", while "1F" alone gives an empty name.
            // The long is narrowed to int, so "FFFFFFFF" becomes -1.
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                // The first slot attribute is stored as CamSlotInfo index 0, and the second slot
                // uses index 1.
                registry.putItem(new CamSlotInfo(0, name, smartcardId));
            }
        }

        // Parsed exactly like slot 1 above, but stored at index 1.
        attrs = media.getAttribute("x-ethertv-CI-slot2");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(1, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            // The index is hex, e.g. "1A" sets level 26.
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        attrs = media.getAttribute("x-ethertv-group");
        if (attrs != null) {
            String formattedIp = (String) attrs.get(0);
            InetAddress address = null;
            // The all-zero value is not parsed and gives a null address, which is still passed to
            // fireAddressChanged. Any other value must be eight hex digits, or parseAddress also
            // gives null.
            if (!formattedIp.equals("00000000")) {
                address = parseAddress(formattedIp);
            }
            result.fireAddressChanged(address);
        }

        attrs = media.getAttribute("x-ethertv-tuner");
        if (attrs != null) {
            // A missing token or bad number in the tuner value is swallowed by the empty catch,
            // leaving the receiver's user tuning as it was.
            try {
                // The tuner value is space-separated key=value tokens read by position:
                // broadcaster id, an optional S flags token, then frequency, polarity and symbol
                // rate, all hex. Keys other than S are not checked; only the text after "=" is
                // used.
                String[] parts = ((String) attrs.get(0)).split(" ");
                int idx = 0;
                int broadcasterId = (int) Long.parseLong(parts[idx++].split("=")[1], 16);

                // the optional "S=" field carries extra system flags
                byte systemFlags = 0;
                // The second token is checked for key S. When it is present, the read position
                // moves one further, so each following field shifts by one token.
                String[] systemPart = parts[idx++].split("=");
                if (systemPart[0].equals("S")) {
                    systemFlags = (byte) Integer.parseInt(systemPart[1], 16);
                    systemPart = parts[idx++].split("=");
                }

                int frequency = Integer.parseInt(systemPart[1], 16);
                systemPart = parts[idx++].split("=");
                byte polarity = (byte) Integer.parseInt(systemPart[1], 16);
                systemPart = parts[idx++].split("=");
                // The symbol rate is later divided by 1000 with integer division, e.g. "6B6C" is
                // 27500 and becomes 27.
                int symbolrate = Integer.parseInt(systemPart[1], 16);

                SatelliteTuning tuning = new SatelliteTuning();
                // Bit 0x10 is set in every case and combined with the optional flags, e.g. S=4
                // gives 0x14 and no S token gives 0x10.
                tuning.mergeSystemFlags((byte) (0x10 | systemFlags));
                tuning.setFrequency(frequency);
                tuning.setPolarization(polarity);
                tuning.setSymbolRate(symbolrate / 1000);
                tuning.setBroadcasterId(broadcasterId);

                result.getReceiver().setUser(tuning);
            } catch (Exception e) {
            }
        }

        attrs = media.getAttribute("x-ethertv-signal");
        if (attrs != null) {
            // Errors are swallowed here as well, so a malformed signal value leaves the tuner
            // unset.
            try {
                String temp = (String) attrs.get(0);
                String[] parts = temp.split(" ");
                // Signal tokens are bandwidth, channel and frequency, each hex after "=".
                // Bandwidth is in tenths, e.g. "50" is 80 and becomes 8.0. Frequency is divided by
                // one million, e.g. "2FAF080" is 50000000 and becomes 50.0.
                double bandwidth = Long.parseLong(parts[0].split("=")[1], 16) / 10.0;
                int channelId = (int) Long.parseLong(parts[1].split("=")[1], 16);
                double frequency = Long.parseLong(parts[2].split("=")[1], 16) / 1000000.0;

                ChannelSettings channelSettings = new ChannelSettings();
                channelSettings.setBandwidth(bandwidth);
                channelSettings.setChannel(channelId);
                channelSettings.setFrequency(frequency);

                result.setTuner(channelSettings);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Uses the same attribute layout and parsing as parseStandardEntry, including the optional S
     * token in the tuner value and the 0x10 flag, but the result is a Dvbs2Device.
     */
    private static Dvbs2Device parseDvbs2Device(SessionDescription sdp) {
        Dvbs2Device result = new Dvbs2Device();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        Vector attrs = media.getAttribute("x-level");
        if (attrs != null) {
            String level = (String) attrs.get(0);
            if (level.equalsIgnoreCase("DOWN")) {
                result.setStatus((byte) 0);
            }
        }

        attrs = media.getAttribute("x-ethertv-firmware");
        if (attrs != null) {
            String firmware = (String) attrs.get(0);
            if (firmware.indexOf("CI") != -1) {
                result.setFirmware(new ItemRegistry());
            }
        }

        // Slot entries are kept only when the firmware check above created a registry.
        attrs = media.getAttribute("x-ethertv-CI-slot1");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(0, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot2");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(1, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        attrs = media.getAttribute("x-ethertv-group");
        if (attrs != null) {
            String formattedIp = (String) attrs.get(0);
            InetAddress address = null;
            if (!formattedIp.equals("00000000")) {
                address = parseAddress(formattedIp);
            }
            result.fireAddressChanged(address);
        }

        attrs = media.getAttribute("x-ethertv-tuner");
        if (attrs != null) {
            try {
                String[] parts = ((String) attrs.get(0)).split(" ");
                int idx = 0;
                int broadcasterId = (int) Long.parseLong(parts[idx++].split("=")[1], 16);

                // the optional "S=" field carries extra system flags
                byte systemFlags = 0;
                // An S token here shifts the frequency, polarity and symbol rate one position to
                // the right.
                String[] systemPart = parts[idx++].split("=");
                if (systemPart[0].equals("S")) {
                    systemFlags = (byte) Integer.parseInt(systemPart[1], 16);
                    systemPart = parts[idx++].split("=");
                }

                int frequency = Integer.parseInt(systemPart[1], 16);
                systemPart = parts[idx++].split("=");
                byte polarity = (byte) Integer.parseInt(systemPart[1], 16);
                systemPart = parts[idx++].split("=");
                int symbolrate = Integer.parseInt(systemPart[1], 16);

                SatelliteTuning tuning = new SatelliteTuning();
                tuning.mergeSystemFlags((byte) (0x10 | systemFlags));
                tuning.setFrequency(frequency);
                tuning.setPolarization(polarity);
                // Integer division by 1000, so a rate of 27500 is stored as 27.
                tuning.setSymbolRate(symbolrate / 1000);
                tuning.setBroadcasterId(broadcasterId);

                result.getReceiver().setUser(tuning);
            } catch (Exception e) {
            }
        }

        // Signal errors are swallowed, leaving the tuner unset.
        attrs = media.getAttribute("x-ethertv-signal");
        if (attrs != null) {
            try {
                String temp = (String) attrs.get(0);
                String[] parts = temp.split(" ");
                double bandwidth = Long.parseLong(parts[0].split("=")[1], 16) / 10.0;
                int channelId = (int) Long.parseLong(parts[1].split("=")[1], 16);
                double frequency = Long.parseLong(parts[2].split("=")[1], 16) / 1000000.0;

                ChannelSettings channelSettings = new ChannelSettings();
                channelSettings.setBandwidth(bandwidth);
                channelSettings.setChannel(channelId);
                channelSettings.setFrequency(frequency);

                result.setTuner(channelSettings);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Fills a DvbtDevice. It shares the status, CI slot and index handling of the satellite
     * parsers but reads no group address, and its tuner and signal values use fewer tokens with
     * different units.
     */
    private static DvbtDevice parseDvbtDevice(SessionDescription sdp) {
        DvbtDevice result = new DvbtDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        Vector attrs = media.getAttribute("x-level");
        if (attrs != null) {
            String level = (String) attrs.get(0);
            if (level.equalsIgnoreCase("DOWN")) {
                result.setStatus((byte) 0);
            }
        }

        attrs = media.getAttribute("x-ethertv-firmware");
        if (attrs != null) {
            String firmware = (String) attrs.get(0);
            if (firmware.indexOf("CI") != -1) {
                result.setFirmware(new ItemRegistry());
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot1");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(0, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot2");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(1, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        attrs = media.getAttribute("x-ethertv-tuner");
        if (attrs != null) {
            try {
                // Tuner tokens are broadcaster id, frequency and bandwidth. The first two are hex,
                // but bandwidth is parsed as decimal, e.g. "8" gives 8 while "1A" fails. Any
                // failure is swallowed and leaves the tuning unset.
                String[] parts = ((String) attrs.get(0)).split(" ");
                int broadcasterId = (int) Long.parseLong(parts[0].split("=")[1], 16);
                int frequency = Integer.parseInt(parts[1].split("=")[1], 16);
                int bandwidth = Integer.parseInt(parts[2].split("=")[1]);

                SatelliteTuning tuning = new SatelliteTuning();
                // Flags are merged as 0, and no polarization or symbol rate is set, unlike in the
                // satellite parsers.
                tuning.mergeSystemFlags((byte) 0);
                tuning.setBandwidth(bandwidth);
                tuning.setFrequency(frequency);
                tuning.setBroadcasterId(broadcasterId);

                result.getReceiver().setUser(tuning);
            } catch (Exception e) {
            }
        }

        attrs = media.getAttribute("x-ethertv-signal");
        if (attrs != null) {
            try {
                String temp = (String) attrs.get(0);
                // The signal has only channel and frequency tokens, both hex, and frequency is
                // divided by one million. Bandwidth is set to -1.0, since no bandwidth token is
                // read.
                String[] parts = temp.split(" ");
                int channelId = (int) Long.parseLong(parts[0].split("=")[1], 16);
                double frequency = Long.parseLong(parts[1].split("=")[1], 16) / 1000000.0;

                ChannelSettings channelSettings = new ChannelSettings();
                channelSettings.setBandwidth(-1.0);
                channelSettings.setChannel(channelId);
                channelSettings.setFrequency(frequency);

                result.setTuner(channelSettings);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Fills a DvbcDevice. It has the same status, CI slot, index and signal handling as
     * parseStandardEntry, with a four-token tuner value that carries a modulation byte.
     */
    private static DvbcDevice parseDvbcDevice(SessionDescription sdp) {
        DvbcDevice result = new DvbcDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        Vector attrs = media.getAttribute("x-level");
        if (attrs != null) {
            String level = (String) attrs.get(0);
            if (level.equalsIgnoreCase("DOWN")) {
                result.setStatus((byte) 0);
            }
        }

        attrs = media.getAttribute("x-ethertv-firmware");
        if (attrs != null) {
            String firmware = (String) attrs.get(0);
            if (firmware.indexOf("CI") != -1) {
                result.setFirmware(new ItemRegistry());
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot1");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(0, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot2");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(1, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        attrs = media.getAttribute("x-ethertv-tuner");
        if (attrs != null) {
            try {
                // Tuner tokens are broadcaster id, frequency, symbol rate and modulation, all hex.
                // The symbol rate is divided by 1000 with integer division, e.g. "1AF4" is 6900
                // and becomes 6.
                String[] parts = ((String) attrs.get(0)).split(" ");
                int broadcasterId = (int) Long.parseLong(parts[0].split("=")[1], 16);
                int frequency = Integer.parseInt(parts[1].split("=")[1], 16);
                int symbolrate = Integer.parseInt(parts[2].split("=")[1], 16);
                byte modulation = (byte) Integer.parseInt(parts[3].split("=")[1], 16);

                SatelliteTuning tuning = new SatelliteTuning();
                tuning.mergeSystemFlags((byte) 32);
                tuning.orSystemFlags(modulation);
                tuning.setFrequency(frequency);
                tuning.setSymbolRate(symbolrate / 1000);
                tuning.setBroadcasterId(broadcasterId);

                result.getReceiver().setUser(tuning);
            } catch (Exception e) {
            }
        }

        attrs = media.getAttribute("x-ethertv-signal");
        if (attrs != null) {
            try {
                String temp = (String) attrs.get(0);
                String[] parts = temp.split(" ");
                // Same three-token signal as the satellite parsers: bandwidth in tenths and
                // frequency divided by one million.
                double bandwidth = Long.parseLong(parts[0].split("=")[1], 16) / 10.0;
                int channelId = (int) Long.parseLong(parts[1].split("=")[1], 16);
                double frequency = Long.parseLong(parts[2].split("=")[1], 16) / 1000000.0;

                ChannelSettings channelSettings = new ChannelSettings();
                channelSettings.setBandwidth(bandwidth);
                channelSettings.setChannel(channelId);
                channelSettings.setFrequency(frequency);

                result.setTuner(channelSettings);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Reads only the CI registry, the two CAM slots and the setup level. It has no status, tuner
     * or signal handling, so status keeps the constructor's value until parseEntry applies
     * x-level.
     */
    private static DvbaDevice parseDvbaDevice(SessionDescription sdp) {
        DvbaDevice result = new DvbaDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        Vector attrs = media.getAttribute("x-ethertv-firmware");
        if (attrs != null) {
            String firmware = (String) attrs.get(0);
            // As in the other parsers, the registry must be created here for the slot entries
            // below to be stored.
            if (firmware.indexOf("CI") != -1) {
                result.setFirmware(new ItemRegistry());
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot1");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(0, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot2");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(1, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    /**
     * Reads the same CI slot and index layout as parseDvbaDevice, but fills a BridgeInDevice.
     */
    private static BridgeInDevice parseBridgeInDevice(SessionDescription sdp) {
        BridgeInDevice result = new BridgeInDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        Vector attrs = media.getAttribute("x-ethertv-firmware");
        if (attrs != null) {
            String firmware = (String) attrs.get(0);
            if (firmware.indexOf("CI") != -1) {
                result.setFirmware(new ItemRegistry());
            }
        }

        // Slot values are a hex id with an optional name. This parser has no try block, so a
        // non-hex id throws out of parseEntry.
        attrs = media.getAttribute("x-ethertv-CI-slot1");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(0, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-CI-slot2");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            int smartcardId;
            String name = "";
            int wordIdx = tmp.indexOf(" ");
            if (wordIdx == -1) {
                smartcardId = (int) Long.parseLong(tmp, 16);
            } else {
                smartcardId = (int) Long.parseLong(tmp.substring(0, wordIdx), 16);
                name = tmp.substring(wordIdx + 1);
                name = name.trim();
            }

            ItemRegistry registry = result.getFirmware();
            if (registry != null) {
                registry.putItem(new CamSlotInfo(1, name, smartcardId));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    /**
     * Only the setup level is read, as a hex index. A missing attribute leaves the setup
     * untouched.
     */
    private static IpstbDevice parseIpstbDevice(SessionDescription sdp) {
        IpstbDevice result = new IpstbDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    /**
     * Same single-attribute parse as parseIpstbDevice, for a CdndDevice.
     */
    private static CdndDevice parseCdndDevice(SessionDescription sdp) {
        CdndDevice result = new CdndDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    /**
     * Same single-attribute parse again, for a CdneDevice.
     */
    private static CdneDevice parseCdneDevice(SessionDescription sdp) {
        CdneDevice result = new CdneDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    /**
     * Reads the media port, an optional license type and the setup level. Unlike the receiver
     * parsers, it builds the setup Options object here and replaces the setup wholesale, so the
     * setup is null whenever no usable license is present.
     */
    private static TransDevice parseTransDevice(SessionDescription sdp) {
        TransDevice result = new TransDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        // The port comes from the media line itself rather than from an attribute.
        int port = media.getPort();
        result.setPort(port);

        Options options = null;
        Vector attrs = media.getAttribute("x-ethertv-license");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            // A value ending with the attribute's own name counts as no license and leaves options
            // null. Otherwise the value must be a decimal number, e.g. "3" gives type 3, and
            // anything else throws out of parseEntry.
            if (!tmp.trim().endsWith("x-ethertv-license")) {
                options = new Options();
                options.setType((byte) Integer.parseInt(tmp));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        // The index is ignored when no license created options, and setSetup then receives null.
        if (options != null && attrs != null) {
            String levelIndex = (String) attrs.get(0);
            options.setLevel((int) Long.parseLong(levelIndex, 16));
        }

        result.setSetup(options);

        return result;
    }

    /**
     * Reads the setup level and, from x-ethertv-rc, two hex bytes for multiplex mode and output
     * format.
     */
    private static BridgeDevice parseBridgeDevice(SessionDescription sdp) {
        BridgeDevice result = new BridgeDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        // Fetches the same first media description again, so it reads the same attribute set as
        // media above.
        attrs = ((SdpMedia) mediaDescs.get(0)).getAttribute("x-ethertv-rc");
        if (attrs != null) {
            String str = (String) attrs.get(0);
            String[] parts = str.split(" ");
            // parts[1] must exist as well, so a one-token value raises
            // ArrayIndexOutOfBoundsException and aborts parseEntry.
            result.setMultiplexMode((byte) Integer.parseInt(parts[0], 16));
            result.setOutputFormat((byte) Integer.parseInt(parts[1], 16));
        }

        return result;
    }

    /**
     * Fills an IpmuxDevice and also reads x-cipher-capacity. The setup is null when no usable
     * license is present.
     */
    private static IpmuxDevice parseIpmuxDevice(SessionDescription sdp) {
        IpmuxDevice result = new IpmuxDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        int port = media.getPort();
        result.setPort(port);

        // License and index are handled as in parseTransDevice.
        Options options = null;
        Vector attrs = media.getAttribute("x-ethertv-license");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            if (!tmp.trim().endsWith("x-ethertv-license")) {
                options = new Options();
                options.setType((byte) Integer.parseInt(tmp));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (options != null && attrs != null) {
            String levelIndex = (String) attrs.get(0);
            options.setLevel((int) Long.parseLong(levelIndex, 16));
        }

        result.setSetup(options);

        attrs = media.getAttribute("x-cipher-capacity");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            // The capacity is decimal, and only exactly 1 enables simulcrypt, e.g. "2" or "0"
            // disables it. Non-numeric text throws out of parseEntry.
            result.setSimulcryptEnabled(Integer.parseInt(tmp) == 1);
        }

        return result;
    }

    /**
     * Fills a SimulcryptDevice with the port, the license-based setup and the set of enabled
     * modules.
     */
    private static SimulcryptDevice parseSimulcryptDevice(SessionDescription sdp) {
        SimulcryptDevice result = new SimulcryptDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);

        int port = media.getPort();
        result.setPort(port);

        Options options = null;
        Vector attrs = media.getAttribute("x-ethertv-license");
        if (attrs != null) {
            String tmp = (String) attrs.get(0);
            if (!tmp.trim().endsWith("x-ethertv-license")) {
                options = new Options();
                options.setType((byte) Integer.parseInt(tmp));
            }
        }

        attrs = media.getAttribute("x-ethertv-index");
        if (options != null && attrs != null) {
            String levelIndex = (String) attrs.get(0);
            options.setLevel((int) Long.parseLong(levelIndex, 16));
        }

        result.setSetup(options);

        attrs = media.getAttribute("x-ethertv-modules");
        if (attrs != null) {
            String str = (String) attrs.get(0);
            String[] parts = str.split(" ");
            // Each space-separated token must match exactly, with case, and unknown tokens are
            // ignored. Flags are only turned on here, never off, so duplicates set the same flag
            // again. For example, "SCS CSA" enables SCS and CSA and leaves EMMS as constructed.
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("SCS")) {
                    result.setScsEnabled(true);
                } else if (parts[i].equals("EMMS")) {
                    result.setEmmsEnabled(true);
                } else if (parts[i].equals("CSA")) {
                    result.setCsaEnabled(true);
                }
            }
        }

        return result;
    }

    /**
     * Reads only the hex setup level, like parseIpstbDevice.
     */
    private static MuxModulatorDevice parseMuxModulatorDevice(SessionDescription sdp) {
        MuxModulatorDevice result = new MuxModulatorDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    private static MuxModulatorCofdmDevice parseMuxModulatorCofdmDevice(SessionDescription sdp) {
        MuxModulatorCofdmDevice result = new MuxModulatorCofdmDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        return result;
    }

    /**
     * Same level and x-ethertv-rc handling as parseBridgeDevice, but the result is a
     * BridgeCofdmDevice.
     */
    private static BridgeCofdmDevice parseBridgeCofdmDevice(SessionDescription sdp) {
        BridgeCofdmDevice result = new BridgeCofdmDevice();

        Vector mediaDescs = sdp.getMediaDescriptions();
        SdpMedia media = (SdpMedia) mediaDescs.get(0);
        Vector attrs = media.getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            result.getSetup().setLevel((int) Long.parseLong(levelIndex, 16));
        }

        attrs = ((SdpMedia) mediaDescs.get(0)).getAttribute("x-ethertv-rc");
        if (attrs != null) {
            String str = (String) attrs.get(0);
            String[] parts = str.split(" ");
            // x-ethertv-rc holds multiplex mode then output format, both hex. A single token throws out of
            // parseEntry.
            result.setMultiplexMode((byte) Integer.parseInt(parts[0], 16));
            result.setOutputFormat((byte) Integer.parseInt(parts[1], 16));
        }

        return result;
    }

    /**
     * Used when no type could be detected. When x-ethertv-index is present, a fresh Options object
     * holding only the level replaces the setup. Otherwise the UnknownDevice keeps its constructed
     * setup.
     */
    private static UnknownDevice parseEntryDefault(SessionDescription sdp) {
        UnknownDevice result = new UnknownDevice();
        Vector mediaDescs = sdp.getMediaDescriptions();

        Vector attrs = ((SdpMedia) mediaDescs.get(0)).getAttribute("x-ethertv-index");
        if (attrs != null) {
            String levelIndex = (String) attrs.get(0);
            Options options = new Options();
            options.setLevel((int) Long.parseLong(levelIndex, 16));
            result.setSetup(options);
        }

        return result;
    }

    /**
     * Builds an EncoderDevice from session-level attributes rather than media ones. Returns null
     * when the session name does not start with "Encoder". Every attribute below is required: a
     * missing one gives a null Vector, and that failure or any parse failure raises an exception
     * that the catch turns into null.
     */
    public static EncoderDevice parseEncoder(SessionDescription sdp) {
        EncoderDevice result = null;
        try {
            if (sdp.getSessionName().startsWith("Encoder")) {
                result = new EncoderDevice();

                String[] parts = sdp.getSessionName().split(" ");
                // The second word of the session name is the hex category, e.g. "Encoder 0A" gives
                // 10.
                byte category = (byte) Integer.parseInt(parts[1], 16);
                result.setCategory(category);

                Vector attrs = sdp.getAttribute("x-ethertv-haId");
                // x-ethertv-haId is read as a decimal number and stored as the last-seen value.
                int lastSeen = Integer.parseInt((String) attrs.get(0));
                result.setLastSeen(lastSeen);

                attrs = sdp.getAttribute("x-ethertv-encoderName");
                String name = (String) attrs.get(0);
                result.setName(name);

                attrs = sdp.getAttribute("x-ethertv-encoderIP");
                // InetAddress.getByName accepts a literal address or a host name. A host name
                // triggers a name lookup, which can block.
                InetAddress address = InetAddress.getByName((String) attrs.get(0));
                result.setAddress(address);

                attrs = sdp.getAttribute("x-ethertv-encoderInput");
                String deviceName = (String) attrs.get(0);
                result.setDeviceName(deviceName);

                attrs = sdp.getAttribute("x-ethertv-encoderOutput");
                // The value is split on colons: the first part is the host and the second the
                // decimal port, e.g. "h:1234" gives port 1234. A value without a colon throws, and
                // the method returns null.
                parts = ((String) attrs.get(0)).split(":");
                InetAddress retransmissionAddress = InetAddress.getByName(parts[0]);
                int retransmissionPort = Integer.parseInt(parts[1]);
                InetSocketAddress retransmission = new InetSocketAddress(retransmissionAddress, retransmissionPort);
                result.setSocketAddress(retransmission);

                attrs = sdp.getAttribute("x-level");
                String level = (String) attrs.get(0);
                // Level here is matched as a whole value, ignoring case: DOWN gives 0 and UP gives
                // 1. Other values leave the status unset, unlike parseEntry, which also knows
                // WAIT, TUNE and BAD.
                if (level.equalsIgnoreCase("DOWN")) {
                    result.setStatus((byte) 0);
                } else if (level.equalsIgnoreCase("UP")) {
                    result.setStatus((byte) 1);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Builds a lookup key for an encoder from its IP attribute alone. It uses type 48, the code
     * createByType maps to EncoderDevice. Any failure, including a missing attribute, is swallowed
     * and gives null.
     */
    public static DeviceKey parseEncoderHost(SessionDescription sdp) {
        DeviceKey result = null;
        try {
            Vector attrs = sdp.getAttribute("x-ethertv-encoderIP");
            InetAddress address = InetAddress.getByName((String) attrs.get(0));
            result = new DeviceKey((byte) 48, address);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Derives only the type code and origin address, checking x-product first and the username
     * second, as parseEntry does. Because this runs inside a try, malformed input gives null
     * rather than throwing. A type of -1 is still wrapped in a key when neither source matches.
     */
    public static DeviceKey parseProductEntry(SessionDescription sdp) {
        DeviceKey result = null;
        try {
            byte deviceType = -1;

            Vector mediaDescs = sdp.getMediaDescriptions();
            SdpMedia media = (SdpMedia) mediaDescs.get(0);
            Vector attrs = media.getAttribute("x-product");
            if (attrs != null) {
                deviceType = productTypeOf((String) attrs.get(0));
            }
            if (deviceType == -1) {
                deviceType = typeCodeOf(sdp.getOriginUsername());
            }

            result = new DeviceKey(deviceType, sdp.getOriginAddress());
        } catch (Exception e) {
        }
        return result;
    }

    /** *************************************************************************** */
    /** *************************************************************************** */
    /** ************************* Private helper methods **************************** */
    /** *************************************************************************** */
    /** *************************************************************************** */

    private static InetAddress parseAddress(String text) {
        // Reads the first eight characters as four two-digit hex octets in order, e.g. a leading
        // "C0" becomes 192 for the first octet. Characters after the eighth are ignored. Text
        // shorter than eight characters, or a non-hex pair, is caught and gives null.
        InetAddress result = null;
        try {
            byte[] ip = new byte[4];
            int pos = 0;
            for (int i = 0; i < 4; i++, pos += 2) {
                String octet = text.substring(pos, pos + 2);
                // Values above 127 wrap to negative bytes, e.g. "C0" is stored as -64, which
                // getByAddress still reads as 192.
                ip[i] = (byte) Integer.parseInt(octet, 16);
            }
            // A four-byte array makes getByAddress return an IPv4 address without any name lookup.
            result = InetAddress.getByAddress(ip);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Maps an SDP origin username to a type code by testing the branches in order and returning
     * the first match, or -1. The "EtherTv_" prefix tests are case-sensitive. Every other name is
     * compared as a whole, ignoring case, so "ethertv_transc" still gives 5.
     */
    private static byte typeCodeOf(String typeName) {
        byte result = -1;
        if (typeName.startsWith("EtherTv_DVBSQ") || (typeName.equalsIgnoreCase("EtherTV_DVBS_Q"))
                || typeName.startsWith("EtherTv_DVBS") || (typeName.equalsIgnoreCase("EtherTV_DVBS__"))) {
            result = 0;
        } else if ((typeName.equalsIgnoreCase("EtherTV_DVBS2_Q")) || (typeName.equalsIgnoreCase("EtherTV_DVBS2__"))) {
            result = 16;
        } else if (typeName.startsWith("EtherTv_DVBTQ") || (typeName.equalsIgnoreCase("EtherTV_DVBT_Q"))
                || typeName.startsWith("EtherTv_DVBT") || (typeName.equalsIgnoreCase("EtherTV_DVBT__"))) {
            result = 1;
        } else if ((typeName.equalsIgnoreCase("EtherTV_DVBA_Q")) || (typeName.equalsIgnoreCase("EtherTV_DVBA__"))) {
            result = 2;
        } else if ((typeName.equalsIgnoreCase("EtherTV_DVBA__")) || (typeName.equalsIgnoreCase("EtherTV_DVBA_Q"))) {
            result = 18;
        } else if ((typeName.equalsIgnoreCase("EtherTV_DVBC_Q")) || (typeName.equalsIgnoreCase("EtherTV_DVBC__"))) {
            result = 3;
        } else if (typeName.equalsIgnoreCase("EtherTV_TRANSC")) {
            result = 5;
        } else if ((typeName.equalsIgnoreCase("EtherTV_BRIDGE_Q")) || (typeName.equalsIgnoreCase("EtherTV_IPMUX_Q")) ||
                (typeName.equalsIgnoreCase("EtherTV_BRIDGE__")) || (typeName.equalsIgnoreCase("EtherTV_IPMUX__"))) {
            // Bridge and IPMUX names with the EtherTV_ prefix give 6, while the bare name "IPMUX",
            // checked next, gives 7.
            result = 6;
        } else if (typeName.equalsIgnoreCase("IPMUX")) {
            result = 7;
        } else if ((typeName.equalsIgnoreCase("EtherTV_STBIP_Q")) || (typeName.equalsIgnoreCase("EtherTV_STBIP__"))) {
            result = 12;
        } else if ((typeName.equalsIgnoreCase("EtherTV_CDNE_Q")) || (typeName.equalsIgnoreCase("EtherTV_CDNC_Q")) ||
                (typeName.equalsIgnoreCase("EtherTV_CDNE__")) || (typeName.equalsIgnoreCase("EtherTV_CDNC__"))) {
            result = 8;
        } else if ((typeName.equalsIgnoreCase("EtherTV_CDND_Q")) || (typeName.equalsIgnoreCase("EtherTV_CDND__"))) {
            result = 9;
        } else if (typeName.equalsIgnoreCase("EtherTV_KEYCRYPT")) {
            result = 64;
        } else if (typeName.equalsIgnoreCase("MuxMod_COFDM_Q") || (typeName.equalsIgnoreCase("MuxMod_COFDM__"))) {
            result = 20;
        } else if (typeName.equalsIgnoreCase("BridgeMod_COFDM_Q") || (typeName.equalsIgnoreCase("BridgeMod_COFDM__"))) {
            result = 21;
        } else if (typeName.equalsIgnoreCase("MuxMod_ASI_Q") || (typeName.equalsIgnoreCase("MuxMod_ASI__"))) {
            result = 19;
        }
        return result;
    }

    /**
     * Parses the third and fourth space-separated hex tokens of an x-product value as the
     * secondary unit's id and address, and returns the type that DeviceId reports for them. The
     * first two tokens are not read here. Fewer than four tokens, or non-hex text, throw to the
     * caller.
     */
    private static byte productTypeOf(String productDescription) {
        String[] parts = productDescription.split(" ");
        short id = (short) Integer.parseInt(parts[2], 16);
        int address = (int) Long.parseLong(parts[3], 16);
        DeviceId deviceId = new DeviceId(id, address);

        return deviceId.getDeviceType();
    }
}
