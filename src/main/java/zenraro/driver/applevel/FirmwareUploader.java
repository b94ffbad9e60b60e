/*
 * Controls networked devices after a licence check. reset, stop and resume each check that the
 * device's setup has a licence entry and, when licensed MAC addresses are stored, that the
 * device's MAC is among them, then send a fixed command word in one UDP datagram. uploadFirmware
 * makes the same check and loads the image by file extension: raw bytes, read through AesCipher,
 * or one entry unpacked from a PUPD package through a temporary file under ./tmp. It then streams
 * the image over TCP in acknowledged 1024-byte blocks followed by a CRC-32. Progress goes to an
 * optional ProgressDialog and, when the frame is a MainFrame2, to the main window's status line.
 */
package zenraro.driver.applevel;

import zenraro.application.user.NoPermissionException;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.DeviceManager;
import zenraro.NetException;
import zenraro.ByteCodec;

import com.cytaria.polarcommons.AesCipher;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.LicenceManager;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.xml.PupdEntry;
import com.cytaria.polarplusmanager.xml.PupdFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class FirmwareUploader implements TraceLog
{

    /**
     * Prefix ./tmp/uploading. to which tempUploadFile appends a package entry's file name;
     * extractPupdFile creates the directory when it is missing.
     */
    private static final String TEMP_UPLOAD_PATH = new StringBuilder(".").append(File.separator).append("tmp").append(File.separator).append("uploading.").toString();
    /**
     * Static, so readFirmwareData is serialised across all instances; two extractions of entries
     * with the same name would otherwise write and delete the same temporary file at once.
     */
    private static final Object FILE_LOCK = new Object();

    /**
     * Sends command 0x1002 once the licence check passes. The check has two stages: a setup with a
     * non-zero id needs a licence entry, and if any licensed MAC addresses are stored, the
     * device's MAC must equal one of them. A device without a setup uses id 0, which skips the
     * first stage. Licence and permission exceptions are rethrown as they are, and anything else
     * becomes a NetException.
     */
    public final void reset(AbstractDevice abstractdevice) throws NoPermissionException, NetException, LicenceException2
    {
        int i = 0;
        if(abstractdevice.getSetup() != null)
            i = abstractdevice.getSetup().getId();
        byte abyte0[];
        // readEntry runs outside the try below, so a LicenceException2 from it reaches the caller
        // directly; id 0 is accepted even when it has no entry.
        if((abyte0 = LicenceManager.getInstance().readEntry(i)) == null && i != 0)
            throw new NoPermissionException();
        try
        {
            Vector vector;
            // The device's MAC address must be one of the licensed addresses
            if((vector = LicenceManager.getInstance().readEntries()).size() > 0)
            {
                boolean flag = false;
                byte abyte1[] = abstractdevice.getMacAddress();
                // An all-zero MAC is treated as unknown, so the device is connected briefly to
                // read it; the finally disconnects it on every path.
                if(Arrays.equals(abyte1, new byte[6]))
                    try
                    {
                        abstractdevice.connect();
                        abyte1 = abstractdevice.getMacAddress();
                    }
                    catch(LicenceException2 licenceexception2)
                    {
                        // A licence failure while connecting shows an error dialog and asks the
                        // application to exit and save.
                        JOptionPane.showOptionDialog(PolarPlusManagerApplication.getInstance().getFrame(), licenceexception2.getMessage(), "Licence", -1, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        PolarPlusManagerApplication.getInstance().exitAndSave();
                    }
                    catch(Exception exception)
                    {
                        throw new NoPermissionException();
                    }
                    finally
                    {
                        abstractdevice.disconnect();
                    }
                for(i = 0; i < vector.size(); i++)
                {
                    byte abyte2[] = (byte[])vector.get(i);
                    // Once a match is found the flag stays true, so the result is whether any
                    // entry equals the MAC; e.g. entries A, B, C checked against MAC B give false,
                    // true, true.
                    flag = !flag ? Arrays.equals(abyte2, abyte1) : true;
                }

                if(!flag)
                    throw new NoPermissionException();
            }
        }
        catch(NoPermissionException permissionexception)
        {
            throw permissionexception;
        }
        catch(LicenceException2 licenceexception2)
        {
            throw licenceexception2;
        }
        catch(Exception exception1)
        {
            throw new NetException((new StringBuilder("Error in RESET :")).append(exception1.toString()).toString());
        }
        try
        {
            // Reached only after the licence check; failures are logged and rethrown, with
            // non-network errors wrapped in NetException.
            sendCommand(0x1002, abstractdevice, null);
        }
        catch(NetException netexception)
        {
            LOGGER.error((new StringBuilder("Error in RESET device: ")).append(netexception.toString()).toString());
            throw netexception;
        }
        catch(Exception exception2)
        {
            LOGGER.error((new StringBuilder("Error in RESET: ")).append(exception2.toString()).toString());
            throw new NetException((new StringBuilder("Error in RESET :")).append(exception2.toString()).toString());
        }
        return;
    }

    /**
     * Same licence check as reset, followed by command 0x1004. It also reads the licence backup
     * and writes it straight back when one exists. The command is sent inside the same try as the
     * check, so a NetException from sending is logged as a device stop error and other failures
     * are wrapped as a SUSPEND error.
     */
    public final void stop(AbstractDevice abstractdevice) throws NoPermissionException, NetException, LicenceException2
    {
        int i = 0;
        if(abstractdevice.getSetup() != null)
            i = abstractdevice.getSetup().getId();
        byte abyte0[];
        if((abyte0 = LicenceManager.getInstance().readEntry(i)) == null && i != 0)
            throw new NoPermissionException();
        try
        {
            Vector vector;
            // A null backup is left alone; otherwise the same bytes are written back through
            // writeBackup.
            if((abyte0 = LicenceManager.getInstance().readBackup()) != null)
                LicenceManager.getInstance().writeBackup(abyte0);
            if((vector = LicenceManager.getInstance().readEntries()).size() > 0)
            {
                boolean flag1 = false;
                byte abyte2[] = abstractdevice.getMacAddress();
                if(Arrays.equals(abyte2, new byte[6]))
                    try
                    {
                        abstractdevice.connect();
                        abyte2 = abstractdevice.getMacAddress();
                    }
                    catch(LicenceException2 licenceexception2)
                    {
                        JOptionPane.showOptionDialog(PolarPlusManagerApplication.getInstance().getFrame(), licenceexception2.getMessage(), "Licence", -1, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        PolarPlusManagerApplication.getInstance().exitAndSave();
                    }
                    catch(Exception exception)
                    {
                        throw new NoPermissionException();
                    }
                    finally
                    {
                        abstractdevice.disconnect();
                    }
                for(i = 0; i < vector.size(); i++)
                {
                    byte abyte4[] = (byte[])vector.get(i);
                    flag1 = !flag1 ? Arrays.equals(abyte4, abyte2) : true;
                }

                if(!flag1)
                    throw new NoPermissionException();
            }
            sendCommand(0x1004, abstractdevice, null);
        }
        catch(LicenceException2 licenceexception2_1)
        {
            throw licenceexception2_1;
        }
        catch(NetException netexception)
        {
            LOGGER.error((new StringBuilder("Error in STOP device. ")).append(netexception.toString()).toString());
            throw netexception;
        }
        catch(Exception exception2)
        {
            LOGGER.error((new StringBuilder("Error in SUSPEND. ")).append(exception2.toString()).toString());
            throw new NetException((new StringBuilder("Error in SUSPEND :")).append(exception2.toString()).toString());
        }
        return;
    }

    /**
     * Same licence check as reset, then command 0x1003; failures in the check and in sending are
     * handled in separate blocks, and both become NetException unless they are licence or
     * permission exceptions.
     */
    public final void resume(AbstractDevice abstractdevice) throws NoPermissionException, NetException, LicenceException2
    {
        int i = 0;
        if(abstractdevice.getSetup() != null)
            i = abstractdevice.getSetup().getId();
        byte abyte0[];
        if((abyte0 = LicenceManager.getInstance().readEntry(i)) == null && i != 0)
            throw new NoPermissionException();
        try
        {
            Vector vector;
            if((vector = LicenceManager.getInstance().readEntries()).size() > 0)
            {
                boolean flag1 = false;
                byte abyte1[] = abstractdevice.getMacAddress();
                if(Arrays.equals(abyte1, new byte[6]))
                    try
                    {
                        abstractdevice.connect();
                        abyte1 = abstractdevice.getMacAddress();
                    }
                    catch(LicenceException2 licenceexception2)
                    {
                        JOptionPane.showOptionDialog(PolarPlusManagerApplication.getInstance().getFrame(), licenceexception2.getMessage(), "Licence", -1, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
                        PolarPlusManagerApplication.getInstance().exitAndSave();
                    }
                    catch(Exception exception)
                    {
                        throw new NoPermissionException();
                    }
                    finally
                    {
                        abstractdevice.disconnect();
                    }
                for(i = 0; i < vector.size(); i++)
                {
                    byte abyte2[] = (byte[])vector.get(i);
                    flag1 = !flag1 ? Arrays.equals(abyte2, abyte1) : true;
                }

                if(!flag1)
                    throw new NoPermissionException();
            }
        }
        catch(NoPermissionException permissionexception)
        {
            throw permissionexception;
        }
        catch(LicenceException2 licenceexception2_1)
        {
            throw licenceexception2_1;
        }
        catch(Exception exception2)
        {
            throw new NetException((new StringBuilder("Error in RESUME :")).append(exception2.toString()).toString());
        }
        try
        {
            sendCommand(0x1003, abstractdevice, null);
        }
        catch(NetException netexception)
        {
            LOGGER.error((new StringBuilder("Error in Start Device :")).append(netexception.toString()).toString());
            throw netexception;
        }
        catch(Exception exception3)
        {
            LOGGER.error((new StringBuilder("Error in RESUME :")).append(exception3.toString()).toString());
            throw new NetException((new StringBuilder("Error in RESUME :")).append(exception3.toString()).toString());
        }
        return;
    }

    /**
     * Builds one datagram and sends it to UDP port 70 at the device's address. The datagram is an
     * 8-byte header, holding the magic word and the command code each written with
     * ByteUtils.putInt, plus an optional payload. Nothing is read back, so success only means the
     * packet was handed to the socket; every caller passes a null payload.
     */
    private static void sendCommand(int command, AbstractDevice abstractdevice, byte payload[]) throws NetException
    {
        DatagramSocket datagramsocket = null;
        try
        {
            // A fresh socket on an ephemeral local port for each command; the finally below closes
            // it whether sending succeeds or not.
            datagramsocket = new DatagramSocket();
            datagramsocket.setReuseAddress(true);
        }
        catch(Exception exception)
        {
            throw new NetException("Error opening communication with the device.");
        }
        try
        {
            byte packet[];
            // Payload bytes follow the header at offset 8, e.g. a 4-byte payload gives a 12-byte
            // packet.
            if(payload == null)
                packet = new byte[8];
            else
                packet = new byte[8 + payload.length];
            // Packet header: magic word followed by the command code
            ByteUtils.putInt(packet, 0, 0x1afabada);
            ByteUtils.putInt(packet, 4, command);
            if(payload != null)
                System.arraycopy(payload, 0, packet, 8, payload.length);
            DatagramPacket datagrampacket = new DatagramPacket(packet, packet.length, abstractdevice.getAddress(), 70);
            LOGGER.debug((new StringBuilder("Command SEND: ")).append(ByteCodec.bytesToHexColon(packet)).append(" to ").append(abstractdevice.getAddress().getHostAddress()).toString());
            datagramsocket.send(datagrampacket);
        }
        catch(Exception exception1)
        {
            throw new NetException("Error creating and sending the packet.");
        }
        finally
        {
            datagramsocket.close();
        }
    }

    /**
     * Streams the image over TCP port 69 in this order: the length as an int, then the header word
     * i, then the data in 1024-byte blocks that must each be acknowledged, then the CRC-32 of the
     * whole image, which must also be acknowledged. Returns 0 on success, 1 if the socket cannot
     * be opened and 2 for any later failure, which is also logged and shown on the status line.
     * The dialog shows 5% at the start, up to 85% across the blocks, 90% while waiting for the CRC
     * acknowledgement and 98% before the reboot step.
     */
    private static int uploadBlocks(byte firmware[], int i, InetAddress inetaddress, ProgressDialog progressdialog)
    {
        int result = 0;
        byte ack[] = new byte[4];
        Socket socket;
        DataInputStream datainputstream;
        DataOutputStream dataoutputstream;
        try
        {
            if(progressdialog != null)
                progressdialog.setProgress("Sending data...", 5F);
            try
            {
                // Replaces the address with one built from the same raw bytes and a fixed host
                // name; if that fails the error is ignored and the original address is used.
                inetaddress = InetAddress.getByAddress("Name", inetaddress.getAddress());
            }
            catch(Exception exception) { }
            socket = new Socket(inetaddress, 69);
            socket.setReuseAddress(true);
            // Every read waits at most 6000 ms. A timeout throws, which fails a block
            // acknowledgement but counts as only one attempt while waiting for the CRC
            // acknowledgement.
            socket.setSoTimeout(6000);
            datainputstream = new DataInputStream(socket.getInputStream());
            dataoutputstream = new DataOutputStream(socket.getOutputStream());
            LOGGER.debug((new StringBuilder("Open Socket Local: ")).append(socket.getLocalPort()).append(", IP DEST: ").append(socket.getInetAddress().toString()).toString());
        }
        catch(Exception exception1)
        {
            LOGGER.error((new StringBuilder("ERROR Open Socket Local: - , IP DEST : ")).append(inetaddress.getHostAddress()).append(" MESSAGE: ").append(exception1.getMessage()).toString());
            return 1;
        }
        try
        {
            // DataOutputStream writes ints big-endian, so the device first receives the image
            // length and then the header word, 0x90000000 or 0x91000000 from uploadFirmware.
            dataoutputstream.writeInt(firmware.length);
            dataoutputstream.flush();
            dataoutputstream.writeInt(i);
            dataoutputstream.flush();
            // Number of full blocks; each one moves the dialog forward by f percent, e.g. a
            // 10240-byte image has 10 blocks and f = 8, giving 5, 13, 21 and so on up to 85.
            int blockCount = firmware.length / 1024;
            float f = 80F / (float)blockCount;
            if(progressdialog != null)
                progressdialog.setScale(f);
            // The loop runs one extra time for the trailing partial block, and that pass breaks
            // out when the length is an exact multiple of 1024; e.g. 2500 bytes are sent as 1024,
            // 1024 and 452.
            for(int k = 0; k <= blockCount; k++)
            {
                if(k < blockCount)
                {
                    dataoutputstream.write(firmware, k * 1024, 1024);
                    dataoutputstream.flush();
                } else
                {
                    int remainder;
                    if((remainder = firmware.length % 1024) == 0)
                        break;
                    dataoutputstream.write(firmware, k * 1024, remainder);
                    dataoutputstream.flush();
                }
                // Only end of stream counts as a failed read here, and only the first three bytes
                // are checked. The block number is compared as a byte, so it wraps after 255.
                if(datainputstream.read(ack) == -1)
                    throw new Exception("Error receiving the ACK.");
                // Each block is acknowledged with 0xBE 0xBA and the block number
                if(!(ack[0] == -66 && ack[1] == -70 && ack[2] == (byte)k))
                    throw new Exception("Error checking the ACK");
                if(progressdialog != null)
                {
                    // The status percentage is computed in integer arithmetic as 102400 * k /
                    // length, i.e. the bytes in the first k blocks over the total; for 10240
                    // bytes, k = 5 shows 50 %.
                    progressdialog.setProgress("Sending data...", 5F + f * (float)k);
                    JFrame jframe1 = PolarPlusManagerApplication.getInstance().getFrame();
                    if(jframe1 instanceof MainFrame2)
                        DeviceManager.getInstance().getMainWindow().showStatus((new StringBuilder("Uploaded ")).append((int)Math.floor((102400 * k) / firmware.length)).append(" %").toString());
                }
            }
            if(progressdialog != null)
            {
                progressdialog.setProgress("Waiting ACK...", 90F);
                JFrame jframe2 = PolarPlusManagerApplication.getInstance().getFrame();
                if(jframe2 instanceof MainFrame2)
                    DeviceManager.getInstance().getMainWindow().showStatus("Uploaded 100%!!");
            }
            // The CRC table is initialised before every upload, and then the CRC-32 of the whole
            // image is sent as one int.
            ByteCodec.initCrcTable();
            dataoutputstream.writeInt(ByteCodec.crc32(firmware, firmware.length));
            dataoutputstream.flush();
            int bytesRead = -1;
            int attempts = 0;
            // Up to six attempts. Read exceptions, including timeouts, are swallowed and only
            // counted, and each attempt moves the dialog to 90 plus twice the attempt count, e.g.
            // 92 after the first.
            while(bytesRead == -1 && attempts < 6)
            {
                try
                {
                    bytesRead = datainputstream.read(ack);
                }
                catch(IOException ioexception) { }
                attempts++;
                if(progressdialog != null)
                    progressdialog.setProgress("Waiting ACK...", 90 + 2 * attempts);
            }
            // Still -1 after six attempts means no acknowledgement arrived.
            if(bytesRead == -1)
                throw new Exception("Error receiving the CRC-ACK.");
            // The CRC is acknowledged with 0xCA 0xFE
            if(ack[0] == -54 && ack[1] == -2)
            {
                if(progressdialog != null)
                    progressdialog.setProgress("Rebooting Device...", 98F);
                // Only the 0x90000000 header is followed by a single 0xFF byte after the CRC
                // acknowledgement; the dual-mode header 0x91000000 gets nothing more.
                if(i == 0x90000000)
                {
                    dataoutputstream.writeByte(255);
                    dataoutputstream.flush();
                }
            } else
            {
                throw new Exception("Error checking the CRC-ACK.");
            }
        }
        catch(Exception exception2)
        {
            LOGGER.error((new StringBuilder("ERROR uploading device ")).append(inetaddress.getHostAddress()).append("-- ERROR : ").append(exception2.toString()).toString());
            JFrame jframe = PolarPlusManagerApplication.getInstance().getFrame();
            if(jframe instanceof MainFrame2)
                DeviceManager.getInstance().getMainWindow().showStatus((new StringBuilder("ERROR uploading device ")).append(inetaddress.getHostAddress()).toString());
            // Any failure after the socket is open, including a wrong acknowledgement, is reported
            // as 2.
            result = 2;
        }
        finally
        {
            // Closing is best effort; its exceptions are ignored, so the result set above is what
            // gets returned.
            try
            {
                datainputstream.close();
                dataoutputstream.close();
                socket.close();
                LOGGER.debug((new StringBuilder("CloseSocket Local: ")).append(socket.getLocalPort()).append(", IP DEST: ").append(socket.getInetAddress().toString()).toString());
            }
            catch(Exception exception3) { }
        }
        return result;
    }

    /**
     * Licence check as in reset, except that licence exceptions here show a dialog and call
     * exitAndSave instead of propagating. The image is then read from file s, with the secondary
     * unit's id choosing a PUPD entry, and uploaded with header 0x91000000 in dual mode or
     * 0x90000000 otherwise. A non-zero result from uploadBlocks becomes a NetException whose text
     * is the localised UploadFirmwareError message formatted with the device's host address.
     */
    public final void uploadFirmware(String s, AbstractDevice abstractdevice, ProgressDialog progressdialog) throws NoPermissionException, NetException
    {
        int i = 0;
        if(abstractdevice.getSetup() != null)
            i = abstractdevice.getSetup().getId();
        byte abyte0[];
        try
        {
            if((abyte0 = LicenceManager.getInstance().readEntry(i)) == null && i != 0)
                throw new NoPermissionException();
        }
        catch(NoPermissionException permissionexception)
        {
            throw permissionexception;
        }
        catch(LicenceException2 licenceexception)
        {
            JOptionPane.showMessageDialog(PolarPlusManagerApplication.getInstance().getFrame(), licenceexception.getMessage(), ThemeManager.getInstance().getBundle().getString("Licence"), 0);
            PolarPlusManagerApplication.getInstance().exitAndSave();
        }
        Vector vector = null;
        try
        {
            vector = LicenceManager.getInstance().readEntries();
        }
        catch(LicenceException2 licenceexception)
        {
            JOptionPane.showMessageDialog(PolarPlusManagerApplication.getInstance().getFrame(), licenceexception.getMessage(), ThemeManager.getInstance().getBundle().getString("Licence"), 0);
            PolarPlusManagerApplication.getInstance().exitAndSave();
        }
        if(vector.size() > 0)
        {
            boolean flag = false;
            byte abyte2[] = abstractdevice.getMacAddress();
            if(Arrays.equals(abyte2, new byte[6]))
                try
                {
                    abstractdevice.connect();
                    abyte2 = abstractdevice.getMacAddress();
                }
                catch(LicenceException2 licenceexception2)
                {
                    JOptionPane.showMessageDialog(PolarPlusManagerApplication.getInstance().getFrame(), licenceexception2.getMessage(), ThemeManager.getInstance().getBundle().getString("Licence"), 0);
                    PolarPlusManagerApplication.getInstance().exitAndSave();
                }
                catch(Exception exception)
                {
                    throw new NoPermissionException();
                }
                finally
                {
                    abstractdevice.disconnect();
                }
            for(i = 0; i < vector.size(); i++)
            {
                byte abyte3[] = (byte[])vector.get(i);
                flag = !flag ? Arrays.equals(abyte3, abyte2) : true;
            }

            if(!flag)
                throw new NoPermissionException();
        }
        try
        {
            if(progressdialog != null)
                progressdialog.setProgress(ThemeManager.getInstance().getBundle().getString("ReadDataUploadProgressMessage"), 2.0F);
            int j = 0;
            // Only the low 16 bits of the secondary unit id select the PUPD entry, and id 0 is
            // used without a secondary unit; non-PUPD files ignore it.
            if(abstractdevice.getSecondaryUnit() != null)
                j = abstractdevice.getSecondaryUnit().getUnitId() & 0xffff;
            byte abyte1[] = readFirmwareData(s, j);
            if(progressdialog != null)
                progressdialog.setProgress(ThemeManager.getInstance().getBundle().getString("ReadDataUploadProgressMessage"), 3F);
            // j is reused to hold the result of uploadBlocks: 0 for success, 1 for a socket
            // failure, 2 for a transfer failure.
            j = 0;
            if(abstractdevice.getSecondaryUnit() != null && abstractdevice.getSecondaryUnit().isDualMode())
                j = uploadBlocks(abyte1, 0x91000000, abstractdevice.getAddress(), progressdialog);
            else
                j = uploadBlocks(abyte1, 0x90000000, abstractdevice.getAddress(), progressdialog);
            if(j != 0)
            {
                Object aobj[] = {
                    abstractdevice.getAddress().getHostAddress()
                };
                MessageFormat messageformat = new MessageFormat(ThemeManager.getInstance().getBundle().getString("UploadFirmwareError"));
                throw new NetException(messageformat.format(aobj));
            }
        }
        catch(LicenceException licenceexception2)
        {
            // File read errors arrive as LicenceException and are rethrown as NetException with
            // the same message.
            LOGGER.error((new StringBuilder("Error Uploading firmware : ")).append(licenceexception2.toString()).toString());
            throw new NetException(licenceexception2.getMessage());
        }
        catch(NetException netexception)
        {
            LOGGER.error((new StringBuilder("Error Uploading firmware : ")).append(netexception.toString()).toString());
            throw netexception;
        }
        catch(Exception exception2)
        {
            LOGGER.error((new StringBuilder("General Error Uploading firmware : ")).append(exception2.toString()).toString());
            // Any other exception is replaced by the localised UploadingFirmwareError text; its
            // detail is only logged.
            throw new NetException(ThemeManager.getInstance().getBundle().getString("UploadingFirmwareError"));
        }
    }

    /**
     * Dispatches on the text after the last dot of the path, compared case-sensitively: pupd
     * unpacks one entry, ofx is read through AesCipher, and anything else is read as raw bytes. A
     * path with no dot uses the whole string as the extension, so it is read raw unless it equals
     * pupd or ofx.
     */
    private byte[] readFirmwareData(String s, int i) throws LicenceException
    {
        synchronized(FILE_LOCK)
        {
            String s1 = null;
            s1 = s.substring(s.lastIndexOf(".") + 1);
            if(s1.equals("pupd"))
                return extractPupdFile(s, i);
            if(s1.equals("ofx"))
                return loadOfxFile(s);
            return readFile(s);
        }
    }

    /**
     * Reads the whole file into a buffer sized by available(), using a single read call. A failure
     * to open or read is reported as LicenceException, and the finally closes the stream.
     */
    private static byte[] readFile(String s) throws LicenceException
    {
        FileInputStream fileinputstream = null;
        try
        {
            fileinputstream = new FileInputStream(s);
        }
        catch(Exception exception)
        {
            throw new LicenceException("Error open the file.");
        }
        byte abyte0[];
        int i;
        try
        {
            byte abyte1[] = null;
            i = fileinputstream.available();
            abyte1 = new byte[i];
            fileinputstream.read(abyte1);
            abyte0 = abyte1;
        }
        catch(Exception exception1)
        {
            throw new LicenceException("Error reading the file.");
        }
        finally
        {
            try
            {
                fileinputstream.close();
            }
            catch(Exception exception2) { }
        }
        return abyte0;
    }

    /**
     * Loads the firmware through an AesCipher constructed with false; any exception is rethrown as
     * LicenceException carrying its message.
     */
    private static byte[] loadOfxFile(String s) throws LicenceException
    {
        try
        {
            AesCipher aescipher = new AesCipher(false);
            return aescipher.readFirmware(s);
        }
        catch(Exception exception)
        {
            throw new LicenceException(exception.getMessage());
        }
    }

    /**
     * Unpacks one entry of a PUPD package. The file starts with a 4-byte little-endian header
     * length j and then j bytes of header, which PupdFile parses to find the entry for unit id i.
     * The file is then reopened, and the entry's bytes at 4 + j + offset are written to a
     * temporary file under ./tmp. That file is read through loadOfxFile when the entry name is ofx
     * and as raw bytes otherwise, and the finally deletes it.
     */
    private byte[] extractPupdFile(String s, int i) throws LicenceException
    {
        PupdEntry pupdentry = null;
        FileInputStream fileinputstream = null;
        byte abyte0[] = null;
        int j = 0;
        try
        {
            fileinputstream = new FileInputStream(s);
            byte abyte2[] = null;
            byte abyte3[] = null;
            abyte2 = new byte[4];
            fileinputstream.read(abyte2);
            // Header length from the first 4 bytes, read little-endian, unlike the big-endian ints
            // that uploadBlocks sends.
            j = ByteUtils.readIntLittleEndian(abyte2, 0);
            abyte3 = new byte[j];
            fileinputstream.read(abyte3);
            PupdFile pupdfile = new PupdFile(abyte3);
            pupdfile.parse();
            pupdentry = pupdfile.findEntry(i);
        }
        catch(Exception exception)
        {
            // Any failure reading or parsing the header becomes a LicenceException; the first
            // stream is closed before the second pass.
            throw new LicenceException("Error reading the PUPD header.");
        }
        finally
        {
            try
            {
                if(fileinputstream != null)
                    fileinputstream.close();
            }
            catch(Exception exception1) { }
        }
        try
        {
            fileinputstream = new FileInputStream(s);
            // Skips the length word, the header and the entry offset; e.g. a 200-byte header and
            // offset 1000 start reading at byte 1204.
            fileinputstream.skip(4 + j + pupdentry.getOffset());
            byte abyte1[] = new byte[pupdentry.getSize()];
            fileinputstream.read(abyte1);
            fileinputstream.close();
            // ./tmp is created if it is missing; mkdir does not create missing parent directories.
            File file = new File((new StringBuilder(".")).append(File.separator).append("tmp").toString());
            if(!file.exists())
                file.mkdir();
            // tempUploadFile rejects entry names that would leave ./tmp, so the write below stays
            // inside that directory.
            String s2 = tempUploadFile(pupdentry);
            FileOutputStream fileoutputstream = new FileOutputStream(s2);
            fileoutputstream.write(abyte1);
            fileoutputstream.close();
            // The entry's file name, not the package's extension, decides whether the bytes are
            // read through AesCipher.
            if(pupdentry.getFileName().equals("ofx"))
                abyte0 = loadOfxFile(s2);
            else
                abyte0 = readFile(s2);
        }
        catch(Exception exception2)
        {
            // Any failure in this stage is reported as one unpacking error naming the package
            // path.
            throw new LicenceException((new StringBuilder("Error unpacking ")).append(s).toString());
        }
        finally
        {
            try
            {
                fileinputstream.close();
            }
            catch(Exception exception5) { }
            try
            {
                // The temporary path is computed again for deletion; if it cannot be built, only a
                // debug log is written.
                File file1 = new File(tempUploadFile(pupdentry));
                file1.delete();
            }
            catch(Exception exception4)
            {
                LOGGER.debug("Error deleting the tmpUploadingFile (getDataFromPupdFile()).", exception4);
            }
        }
        return abyte0;
    }

    /**
     * Builds ./tmp/uploading.<entry name> and accepts it only if its canonical parent is the
     * canonical ./tmp directory. For example, fw.bin gives ./tmp/uploading.fw.bin and passes,
     * while x/../../y resolves outside ./tmp and throws IOException. The returned path is the
     * relative, non-canonical one.
     */
    private static String tempUploadFile(PupdEntry pupdentry) throws IOException
    {
        File dir = new File((new StringBuilder(".")).append(File.separator).append("tmp").toString()).getCanonicalFile();
        String path = (new StringBuilder(String.valueOf(TEMP_UPLOAD_PATH))).append(pupdentry.getFileName()).toString();
        File file = new File(path).getCanonicalFile();
        // Comparing parents also rejects names that land in a subdirectory of ./tmp, e.g. a/b,
        // whose parent would be ./tmp/uploading.a.
        if(!dir.equals(file.getParentFile()))
            throw new IOException((new StringBuilder("Invalid file name in package: ")).append(pupdentry.getFileName()).toString());
        return path;
    }

}
