/*
 * Fallback device for unrecognised units. It reports type -1, defaults its name to "Unknown
 * Device", drives the unit through a plain DeviceController, and its configure accepts any file
 * without checks.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;

import java.util.Vector;

public final class UnknownDevice extends AbstractDevice {
	public UnknownDevice() {
		super();
		name = "Unknown Device";
	}

	@Override
	protected final DeviceController createDriver(int retries) throws
			NoPermissionException, LicenceException2 {
		return new DeviceController(this, retries);
	}

	@Override
	public final byte getDeviceType() {
		return -1;
	}

	@Override
	public final void setName(String in) {
		super.setName((in == null) ? "Unknown Device" : in);
	}

	@Override
	public final Vector getSupportedFormats(boolean onlyStandard) {
		Vector supported;

		supported = new Vector(0);

		// With onlyStandard it offers upd, exe and ofx. Otherwise a deluxe secondary unit gets
		// only ofx, and any other unit, including one with no secondary unit, gets upd and exe.
		if (onlyStandard) {
			supported.add("upd");
			supported.add("exe");
			supported.add("ofx");
		} else {
			if ((secondaryUnit != null) && secondaryUnit.isDeluxeFamily())
				supported.add("ofx");
			else {
				supported.add("upd");
				supported.add("exe");
			}
		}

		return supported;
	}

	@Override
	public final void configure(String in, boolean onlyStandard)
			throws LicenceException {}
}
