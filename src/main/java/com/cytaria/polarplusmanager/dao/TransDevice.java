/*
 * Adapts the generic device to a transcoder of type 5 whose work is delegated to the
 * DeviceController in the inherited driver field, created on first need from the setup level.
 * initApplication and loadApplication both close the connection with killConnection however they
 * end. configure screens a firmware file by extension, name, version and size, and getAllStreaming
 * sets each elementary stream's type from its service's StreamInfo.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.application.user.Address;
import zenraro.application.user.UserActionAbortException;
import zenraro.application.user.BaseStream;
import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import zenraro.application.user.StreamAddress;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.StreamInfo;
import zenraro.application.user.MultiInputService;
import zenraro.satdata.ElementaryStream;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceCodeException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public final class TransDevice extends AbstractDevice
{
	protected final DeviceController createDriver(int streamsCount) throws NoPermissionException,LicenceException2
	{
		return new DeviceController(this,streamsCount);
	}

	public TransDevice()
	{
		super();
		name="TRANS Device";
	}

	public final byte getDeviceType()
	{
		return 5;
	}

	public final void setName(String name)
	{
		// A null name falls back to the default set by the constructor.
		if (name==null) name="TRANS Device";
		super.setName(name);
	}

	/**
	 * UserActionAbortException passes through unchanged so a user cancel is not reported as a failure. Any
	 * other error is logged and rethrown as LicenceException.
	 */
	public final void setService(BaseStream channel,ProgressDialog progDlg) throws LicenceException,UserActionAbortException
	{
		try
		{
			// A channel that is not a MultiInputService fails this cast and surfaces as
			// LicenceException.
			driver.createStreamingServices((MultiInputService)channel,progDlg);
		}
		catch (UserActionAbortException ae)
		{
			throw ae;
		}
		catch (Exception e)
		{
			LOGGER.error("Error setting service "+channel.getName(),e);
			throw new LicenceException("Error setting service "+channel.getName());
		}
	}

	public final Vector getAllStreaming() throws LicenceCodeException
	{
		try
		{
			// The driver's vector is returned after its streams' types are set; services with no
			// matching StreamInfo are skipped and left as they are.
			Vector result=driver.getServices();
			Iterator servicesIter=result.iterator();
			while (servicesIter.hasNext())
			{
				MultiInputService service=(MultiInputService)servicesIter.next();
				StreamInfo streamInfo=getService(service.getAddressPortsText());
				if (streamInfo==null) continue;
				ElementaryStream pids[]=service.getPids();
				for (int i=0;i<pids.length;i++)
				{
					// transport mode 6 matches destinations by address and port, otherwise by PID
					if (service.getTransportMode()==6)
					{
						// Destination i pairs with stream i; a match needs the same endpoint text
						// and port, and the first match ends the search.
						Address address=service.getDestination(i);
						boolean adressFound=false;
						Iterator destinationsIter=streamInfo.getStreamAddresses().iterator();
						while ((destinationsIter.hasNext())&&(!adressFound))
						{
							StreamAddress pidInfo=(StreamAddress)destinationsIter.next();
							if (pidInfo.getEndpoint().equals(address.toAddressString()))
							{
								if (pidInfo.getPort()==address.getPort())
								{
									adressFound=true;
									// Types 1 and 97 both map to 0xF1, 2 to 0xF0, 4 to 0x80 and 96
									// to 0x1B; any other type leaves the stream unchanged.
									switch (pidInfo.getStreamType())
									{
										case 1 :
													pids[i].setType((byte)(0xF1));
													break;
										case 2 :
													pids[i].setType((byte)(0xF0));
													break;
										case 4 :
													pids[i].setType((byte)(0x80));
													break;
										case 96 :
													pids[i].setType((byte)(0x1B));
													break;
										case 97 :
													pids[i].setType((byte)(0xF1));
													break;
									}
								}
							}
						}
					}
					else
					{
						boolean pidFound=false;
						Iterator destinationsIter=streamInfo.getStreamAddresses().iterator();
						while ((destinationsIter.hasNext())&&(!pidFound))
						{
							StreamAddress pidInfo=(StreamAddress)destinationsIter.next();
							if (pids[i].getId()==(short)pidInfo.getPid())
							{
								pidFound=true;
								switch (pidInfo.getStreamType())
								{
									case 1 :
												pids[i].setType((byte)(0xF1));
												break;
									case 2 :
												pids[i].setType((byte)(0xF0));
												break;
									case 4 :
												pids[i].setType((byte)(0x80));
												break;
									case 96 :
												pids[i].setType((byte)(0x1B));
												break;
									case 97 : pids[i].setType((byte)(0xF1));
												break;
								}
							}
						}
					}
				}
			}
			return result;
		}
		catch (Exception e)
		{
			// Any failure, including a bad cast, is logged and reported as LicenceCodeException.
			LOGGER.error("Error getting all streaming",e);
			throw new LicenceCodeException("Error getting all streaming");
		}
	}

	public final void initApplication() throws NoPermissionException,LicenceException
	{
		try
		{
			// With a driver already present only its buffer is flushed; the finally still closes
			// the connection even if the flush throws.
			if (driver!=null)
			{
				try
				{
					driver.flushBuffer();
				}
				finally
				{
					killConnection();
				}
				return;
			}
			try
			{
				int streamsCount=0;
				// The stream count is the setup level, or 0 with no setup.
				if (getSetup()!=null) streamsCount=getSetup().getLevel();
				driver=createDriver(streamsCount);
				driver.flushBuffer();
			}
			finally
			{
				killConnection();
			}
		}
		catch (NetException ne)
		{
			// Only NetException is converted; other exceptions propagate as thrown.
			throw new LicenceException(ne.getMessage());
		}
	}

	public final Vector getSupportedFormats(boolean multiple)
	{
		// The multiple flag is ignored; only exe files are offered.
		Vector result=new Vector(0);
		result.add("exe");
		return result;
	}

	public final void configure(String filePathName,boolean multiple) throws LicenceException
	{
		// Everything after the last dot is the extension, so "fw.EXE" fails the case-sensitive
		// check.
		String extension=filePathName.substring(filePathName.lastIndexOf(".")+1);
		if ((!extension.equals("exe")))
		{
			throw new LicenceException("The selected file ("+filePathName+") is an invalid firmware file for the selected device.");
		}
		else
		{
			String filename=filePathName.substring(filePathName.lastIndexOf(File.separator)+1);
			if (filename.indexOf("Transcod")==-1) throw new LicenceException("The selected file ("+filePathName+") is an invalid firmware file for the selected device.");
		}
// check for version compatibility
		String deviceVersionText=getNameFormat().getName();
		if (ByteUtils.compareVersions(deviceVersionText,"v3.9.6.3")<0)
		{
			String updateVersionText="";
			String parts[]=filePathName.split("_");
			// The full path is split, so directory underscores count; a name with too few parts
			// throws an uncaught index error.
			updateVersionText=parts[parts.length-3];
			if (updateVersionText.indexOf("v")==-1)
			{
				updateVersionText=parts[parts.length-4];
			}
			if (ByteUtils.compareVersions(updateVersionText,"v3.9.6.3")>0) throw new LicenceException("You have to upload first the version v3.9.6.3");
		}
// check for size limits
		File file=new File(filePathName);
		// File.length gives 0 for a missing file, so only oversize files are rejected here.
		long size=file.length();
		if (size>Integer.MAX_VALUE) throw new LicenceException("The selected file ("+filePathName+") is too big for firmware uploading.");
	}

	public final void loadApplication(String firmwareFilePath,ProgressDialog progDlg) throws NoPermissionException,LicenceException2,LicenceException
	{
		try
		{
			// An existing driver uploads directly; the finally closes the connection on this early
			// return too.
			if (driver!=null)
			{
				driver.uploadFile(firmwareFilePath,this,progDlg);
				return;
			}
			int streamsCount=0;
			if (setup!=null) streamsCount=setup.getLevel();
			driver=createDriver(streamsCount);
			// A new driver is first set up for this device type, 5, before the upload.
			driver.initTuner(getDeviceType());
			driver.uploadFile(firmwareFilePath,this,progDlg);
		}
		catch (NetException ne)
		{
			throw new LicenceException(ne.getMessage());
		}
		finally
		{
			killConnection();
		}
	}
}
