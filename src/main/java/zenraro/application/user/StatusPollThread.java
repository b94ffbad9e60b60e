/*
 * Runs a status check of all devices every 12 seconds until interrupted. Devices with status -1
 * are only given status 4 or a delayed session task. Others use their retry count: while it is
 * above zero it drops by one each pass and the service countdowns age, removing expired services.
 * At zero, the device is marked 4 or reset, probing the opened device first. Each pass ends by
 * saving the device list with ManagerInfoWriter.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.dao.AbstractCluster;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.xml.ManagerInfoWriter;

import java.util.Vector;

public final class StatusPollThread extends Thread {
	
	@Override
	public final void run() {
		while (!isInterrupted()) {
			
			try {
				// The sleep comes first, so the first check happens 12 seconds after start.
				sleep(12000L);
				
				DeviceManager deviceManager = DeviceManager.getInstance();
				Vector devices = deviceManager.getDevices();
				
				for (int i = 0; i < devices.size(); ++i) {
					try {
					AbstractDevice device;
					if ((device = (AbstractDevice) devices.get(i)).getStatus() == -1) {
						if (device.isEnabled()) {
							device.setStatus((byte) 4);
							continue;
						}
						
						int sessionMode;
						// A disabled device gets a DelayedTask only when the session mode is
						// nonzero and it has no session yet.
						if ((sessionMode = DeviceManager.getInstance().getSystemSettings().getSessionMode()) != 0) {
							if (device.getSession() == null) {
								device.setSession(new DelayedTask(device, sessionMode));
							}
						}
						
						continue;
					}
					
					DeviceManager deviceManager2 = DeviceManager.getInstance();
					AbstractDevice deviceOpened = deviceManager2.getCurrentDevice();
					
					int maxRetries;
					// Retries drop by one per pass, so a device at 3 spends three passes here
					// before the probe branch runs.
					if ((maxRetries = device.getMaxRetries()) != 0) {
						
						maxRetries--;
						device.setMaxRetries(maxRetries);
						if (device instanceof AbstractCluster) {
							((AbstractCluster) device).tickCountdowns();
						}

						final Vector services = device.getServices();
						for (int j = 0; j < services.size(); ++j) {
							StreamInfo service;
							int countdown;
							// A service whose countdown is above zero only ages; one already at
							// zero is removed by its address-and-ports key.
							if ((countdown = (service = (StreamInfo) services.get(j)).getCountdown()) != 0) {
								service.setCountdown(--countdown);
								
								continue;
							}
							
							device.removeService(service.getAddressPortsText());
							if (deviceOpened != null) {
								if (deviceOpened.getDeviceType() == 5
										||  deviceOpened.getDeviceType() == 7
										||  deviceOpened.getDeviceType() == 19
										||  deviceOpened.getDeviceType() == 20
										||  deviceOpened.getDeviceType() == 6
										||  deviceOpened.getDeviceType() == 21) {
									// the stream list shows the device's streams: re-read it
									DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refresh();
									
								} else if (deviceOpened.getDeviceType() == 33 && !deviceOpened.equals(device)) {
									// the stream list shows the device's streams: re-read it
									DeviceManager.getInstance().getMainWindow().streamingPanel.serviceList.refresh();
								}
							}
						}
					} else {
						// Only the device open in the UI is probed by reading its firmware
						// version; the others are judged by their enabled flag alone.
						if (device.equals(deviceOpened)) {
							try {
								device.getDriver().getFirmwareVersion();
								device.setStatus((byte)4);
								
							} catch (Exception e) {
								if (device.isEnabled()) {
									device.setStatus((byte)4);
									
								} else {
									DeviceManager.getInstance().resetDeviceState(device);
								}
							}
						}
						
						else if (device.isEnabled()) {
							device.setStatus((byte)4);
						}
						
						else {
							DeviceManager.getInstance().resetDeviceState(device);
						}
					}
					} catch (Exception e) {
						// Each device has its own catch, so one failure does not skip the rest of
						// the pass.
						e.printStackTrace();
					}
				}
				
				try {
					deviceManager = DeviceManager.getInstance();
					ManagerInfoWriter managerXml = new ManagerInfoWriter(deviceManager.getDevices());
					// The device list is saved after every pass, and a failed save is ignored.
					managerXml.save();
					
				} catch (Exception e) {
				}
			}
			
			catch (InterruptedException e) {
				// Setting the interrupt flag again makes the while condition end the thread.
				this.interrupt();
			}
			
			catch (Throwable e) {
				// Other errors are printed and the loop goes on to the next pass.
				e.printStackTrace();
			}
		}
	}
}
