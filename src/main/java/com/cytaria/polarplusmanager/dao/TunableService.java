package com.cytaria.polarplusmanager.dao;

import zenraro.NetException;
import zenraro.application.user.UserActionAbortException;
import zenraro.application.user.BaseStream;
import zenraro.application.user.ChannelSettings;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.ServiceConfig;
import zenraro.application.user.ServiceEntry;
import zenraro.satdata.Broadcaster;
import zenraro.satdata.TuningParams;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceMessageException;
import com.cytaria.polarplusmanager.TunerReinitException;

public abstract class TunableService extends FirmwareDeviceBase
{
	protected ChannelSettings tuner=null;
	protected UserHolder receiver=null;

	public final ChannelSettings getTuner()
	{
		return tuner;
	}

	public final void setTuner(ChannelSettings tuner)
	{
		this.tuner=tuner;
	}

	public final UserHolder getReceiver()
	{
		return receiver;
	}

	public final UserHolder getTuning()
	{
		return receiver;
	}

	public final UserHolder getLnbConfig()
	{
		return receiver;
	}

	/**
	 * A dual-mode unit's streaming services are made with the transport stream id they come from
	 * (StreamingServiceDialog2), so its streaming list shows that id in its first column, wide
	 * enough for it and sortable by it.
	 */
	public final boolean isEditable()
	{
		return (getSecondaryUnit()!=null) && getSecondaryUnit().isDualMode();
	}

	/**
	 * The device must be a TunableService, or a ClassCastException follows. This receiver must
	 * already exist because only its user is replaced. The tuner reference is shared, not copied.
	 */
	public void copyFrom(AbstractDevice device)
	{
		super.copyFrom(device);
		TunableService tunable=(TunableService)device;
		getReceiver().setUser(tunable.getReceiver().getUser());
		setTuner(tunable.getTuner());
	}

	/**
	 * Order matters: the old service is deleted, the channel is retuned with clear=true, then the
	 * service is set again. The service must be a ServiceConfig, and also a ServiceEntry when the
	 * control word is sent. Only an enabled secondary unit receives the control word.
	 */
	public final void modifyService(BaseStream service,ProgressDialog progDlg) throws LicenceException,UserActionAbortException
	{
		try
		{
			deleteService(service);
			if (progDlg!=null) progDlg.reportProgress("Tuning channel",0f);
			ServiceConfig src=(ServiceConfig)service;
			tuneChannel(src.getSource(),src.getVersion(),src.getEncryptionType(),true);
			setService(service,progDlg);
			if ((getSecondaryUnit()!=null) && (getSecondaryUnit().isEnabled()))
			{
				ServiceEntry se=(ServiceEntry)src;
				getDriver().setControlWord(se.getFlags2(),se.isActive(),se.getPayload());
			}
		}
		catch (UserActionAbortException ae)
		{
			throw ae;
		}
		catch (Exception e)
		{
			LOGGER.error("Error modifying service "+service.getName(),e);
			throw new LicenceException("Error modifying service "+service.getName());
		}
	}

	public abstract void tune(Broadcaster broadcaster);

	/**
	 * Goes straight to the driver, which must already be created.
	 */
	public final void tuneChannel(TuningParams params,int version,byte encryptionType,boolean clear) throws LicenceMessageException,TunerReinitException,NetException
	{
		driver.tune(params,version,encryptionType,clear);
	}
}
