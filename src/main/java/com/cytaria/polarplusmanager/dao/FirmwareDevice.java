/*
 * Base for devices that hold a list of service ids and accept firmware files judged by file name.
 * The id list starts null; setServiceIds replaces it and sends a ListNotification only when the
 * contents differ, while addServiceIds appends unseen ids and sends an EntriesNotification naming
 * only those. Accepted formats and file checks depend on whether secondaryUnit reports the deluxe
 * family and on the onlyStandard flag.
 */
package com.cytaria.polarplusmanager.dao;

import zenraro.application.user.DeviceController;
import zenraro.application.user.NoPermissionException;
import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.LicenceException2;
import com.cytaria.polarplusmanager.notification.EntriesNotification;
import com.cytaria.polarplusmanager.notification.ListNotification;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public abstract class FirmwareDevice extends AbstractDevice {
	/**
	 * The same Vector is handed out by both getters and stored as given by setServiceIds, so
	 * callers share it with this device.
	 */
	private Vector serviceIds;

	protected FirmwareDevice() {
		setup = new Options();
		serviceIds = null;
	}

	private void notifyServiceIdsChanged() {
		ListNotification note = new ListNotification(serviceIds);
		setChanged();
		notifyObservers(note);
	}

	private void notifyServicesAdded(Vector addedIds) {
		EntriesNotification note = new EntriesNotification(addedIds);
		setChanged();
		notifyObservers(note);
	}

	@Override
	protected final DeviceController createDriver(int retries) throws
			NoPermissionException, LicenceException2 {
		return new DeviceController(this, retries);
	}

	public final Vector getServiceIds() {
		return serviceIds;
	}

	/**
	 * The encoder settings are the service ids read from the device.
	 */
	public final Vector getSettings() {
		return serviceIds;
	}

	public final void setSettings(Vector in) {
		setServiceIds(in);
	}

	public final void setServiceIds(Vector in) {
		// The change test compares size and membership both ways, so order and repeats are
		// ignored: a held [1, 2, 2] and an incoming [1, 1, 2] count as unchanged and send nothing.
		// Once a list is held, in must be non-null.
		if (((serviceIds == null) && (in != null)) ||
			((serviceIds != null) && (serviceIds.size() != in.size())) ||
			((serviceIds != null) && (!serviceIds.containsAll(in) ||
			!in.containsAll(serviceIds)))) {
			serviceIds = in;
			notifyServiceIdsChanged();
		}
	}

	public final void addServiceIds(Vector in) {
		Enumeration etemp;
		Vector response = new Vector(0);

		etemp = in.elements();
		while (etemp.hasMoreElements()) {
			Short temp = (Short) etemp.nextElement();
			// serviceIds must already be set; an id already held, or repeated within in, is added
			// only once.
			if (!serviceIds.contains(temp)) {
				serviceIds.add(temp);
				response.add(temp);
			}
		}

		if (response.size() != 0) notifyServicesAdded(response);
	}

	@Override
	public final Vector getSupportedFormats(boolean onlyStandard) {
		Vector supported = new Vector(0);
		// onlyStandard lists all three extensions; otherwise a deluxe unit gets ofx and pupd, and
		// any other unit, including no unit, gets upd only.
		if (onlyStandard) {
			supported.add("upd");
			supported.add("ofx");
			supported.add("pupd");
		} else {
			if ((secondaryUnit != null) && secondaryUnit.isDeluxeFamily()) {
				supported.add("ofx");
				supported.add("pupd");
			} else supported.add("upd");
		}
		return supported;
	}

	@Override
	public final void configure(String in, boolean onlyStandard)
			throws LicenceException {
		int extension;
		String extensionFile;

		extension = in.lastIndexOf(".");
		// The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
		// whole name is used.
		extensionFile = in.substring(extension + 1);

		if ((secondaryUnit != null) && secondaryUnit.isDeluxeFamily()) {
			if (onlyStandard) {
				if (!extensionFile.equals("upd") &&
					!extensionFile.equals("ofx") &&
					!extensionFile.equals("pupd"))
					throw new LicenceException("The selected file (" + in
							+ ") is an invalid" + " firmware file for the"
							+ " selected device.");
			} else {
				if (!extensionFile.equals("ofx") &&
					!extensionFile.equals("pupd"))
					throw new LicenceException("The selected file (" + in
							+ ") is an invalid deluxe firmware file.");
			}
		} else {
			// Standard units accept bin, upd, ofx and pupd, but ofx and pupd only when
			// onlyStandard is true.
			if (!extensionFile.equals("bin") && !extensionFile.equals("upd") &&
				!extensionFile.equals("ofx") && !extensionFile.equals("pupd"))
				throw new LicenceException("The selected file (" + in
						+ ") is an invalid firmware file.");

			if ((extensionFile.equals("ofx")) && (!onlyStandard))
				throw new LicenceException("You can not upload standard"
						+ " device with deluxe firmware.");

			if ((extensionFile.equals("pupd")) && (!onlyStandard))
				throw new LicenceException("You can not upload standard device"
						+ " with deluxe firmware");

			// When the unit's version name compares below v3.5, only bin is accepted, on top of
			// the checks above.
			if (ByteUtils.compareVersions(getNameFormat().getName(),"v3.5") < 0)
				if (!(in.substring(in.lastIndexOf(".") + 1)).equals("bin"))
					throw new LicenceException("The selected device ONLY admit"
							+ " '.bin' firmware files.");
		}

		// Applied to every unit after the extension rules: the base name after the last separator
		// must contain asiloop, e.g. asiloop_fw.upd passes.
		String positions = in.substring(in.lastIndexOf(File.separator) + 1);
		if (positions.indexOf("asiloop") == -1)
			throw new LicenceException("The selected file (" + in
					+ ") is an invalid firmware file for the selected device.");
	}
}
