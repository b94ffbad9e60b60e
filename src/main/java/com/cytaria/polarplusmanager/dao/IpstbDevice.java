package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.LicenceException;

import java.io.File;

public final class IpstbDevice extends FirmwareDeviceBase {


	public IpstbDevice() {

		super();
		
		this.name = "IPSTB Device";
		this.setup = new Options();

	}


	/**
	 * Fixed device type code for this class.
	 */
	public final byte getDeviceType() {

		return 12;

	}


	/**
	 * A null name falls back to the same default the constructor sets.
	 */
	public final void setName(String name) {
		if (name == null)
			name = "IPSTB Device";
		super.setName(name);
	}


	/**
	 * Reject firmware files whose name contains "ucas".
	 * @param fileName name of the firmware file
	 * @throws LicenceException if the file name contains "ucas"
	 */
	protected final void checkFirmwareName(String fileName) throws LicenceException {

		// Only the part after the last separator is tested, so a directory named "ucas" passes.
		// The test is case-sensitive.
		String filteredName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);

		if (filteredName.indexOf("ucas") != -1)
			throw new LicenceException("The selected file (" + fileName + ") is an invalid firmware file for the selected device.");

	}


}
