/*
 * Opens the LCN editing dialog for the current device and applies the result. Services come from
 * IpmuxDevice.collectServices and are shown in LogicalChannelDialog, whose selections are read
 * once setVisible returns and are passed to IpmuxDevice.updateLcn. When the device's name-format
 * version compares at or above the threshold in the code, each streaming-list item with a nonzero
 * status is re-sent through modifyService in a BackgroundTask, with a centred ProgressDialog. Each
 * item's failure is collected into one message shown after the loop, and the wait cursor is held
 * for the whole run.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.LicenceException;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.IpmuxDevice;
import com.cytaria.polarplusmanager.userinterface.MainFrame2;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.vegamux.LogicalChannelDialog;
import zenraro.application.user.BaseStream;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.DeviceManager;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.RowItem;
import zenraro.application.user.UserActionAbortException;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class ManageLcnListAction extends BaseManagerAction {
	
	public ManageLcnListAction() {
		super("Manage LCN List(s)");
		actionId = 401;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		AbstractDevice device = DeviceManager.getInstance().getCurrentDevice();
		if (device == null) {
			JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), "This manager is not connected to any device", "Manage LCN List(s)", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
			DeviceManager.getInstance();
			MainFrame2.checkLicence();
		}
		
		// Set before the try so that the finally block restores the cursor on every path,
		// including the early return when no services are found.
		DeviceManager.getInstance().getMainWindow().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			
			Vector services = null;
			
			services = IpmuxDevice.collectServices();
			
			// An empty service collection is reported as a missing NIT; returning here still runs
			// the finally block.
			if (services.isEmpty()) {
				JOptionPane.showOptionDialog(
						DeviceManager.getInstance().getMainWindow(),
						"NIT is missing",
						"Manage LCN List(s)",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						UiConstants.okOptions,
						UiConstants.okOptions[0]);
				return;
			}

			LogicalChannelDialog logicalChannelDialog = new LogicalChannelDialog(
					DeviceManager.getInstance().getMainWindow(), services);
			logicalChannelDialog.setVisible(true);
			Vector selections = logicalChannelDialog.getSelections();
			// A null result skips both the LCN update and the service refresh.
			if (selections != null) {
				IpmuxDevice.updateLcn(selections);

				// Services are re-sent only when compareVersions of the device's name format value
				// against the threshold returns zero or a positive number; otherwise the loop only
				// refreshes the list.
				boolean modify = false;
				if (ByteUtils.compareVersions(device.getNameFormat().getValue(),
						"v2.5.3") >= 0) {
					modify = true;
				}

				// Accumulates one line per failed item, separated by newlines; it stays empty when
				// every item succeeds, and that is what suppresses the final error dialog.
				String errorMessage = "";
				Vector<RowItem> streamingServices;
				streamingServices = (Vector<RowItem>) DeviceManager.getInstance().getStreamingListView()
						.getItems();
				// Each item has its own try, so one failure does not stop the rest, and the
				// finally block refreshes the list after every item, skipped ones included.
				for (RowItem item : streamingServices) {
					try {
						if (modify && item.getStatus() != 0) {
							final ProgressDialog progressDialog = new ProgressDialog();
							// Centres the dialog: x = (screen width - dialog width) / 2, so a
							// 1920-pixel screen and a 400-pixel dialog give x = 760.
							progressDialog
									.setLocation(
											(int) (Toolkit.getDefaultToolkit()
													.getScreenSize().getWidth() - progressDialog
													.getSize().width) / 2,
											(int) (Toolkit.getDefaultToolkit()
													.getScreenSize()
													.getHeight() - progressDialog
													.getSize().height) / 2);
							
							// compute returns an exception object instead of throwing it; null
							// means success, and the caller rethrows the object after the progress
							// dialog has been shown.
							BackgroundTask task = new BackgroundTask() {
								@Override
								public Object compute() {
									try {
										device.modifyService((BaseStream) item,
												progressDialog);
										return null;
									} catch (UserActionAbortException uae) {
										return new UserActionAbortException();
									} catch (LicenceException ex) {
										new StringBuilder("Error modifying service ").append(item.getDescription())
												.append(" :").append(ex.formatCode());
										// Both licence errors and unexpected errors come back as a
										// LicenceException with the same code, so only an abort
										// reaches the generic catch below.
										return new LicenceException(16908289, "modifying service");
									} catch (Exception ex) {
										new StringBuilder("Unknown error modifying service ").append(item.getDescription())
												.append(" :[").append(ex.getMessage()).append("]");
										return new LicenceException(16908289, "modifying service");
									}
								}
								
								@Override
								public void onFinished() {
									progressDialog.setVisible(false);
								}
							};
							
							task.execute();
							progressDialog.setVisible(true);

							// A null result means modifyService completed for this item.
							Exception ex = (Exception) task.getResult();
							if (ex != null) {
								// The exception is rethrown so that the per-item handlers below
								// log it and append it to the combined message.
								if (ex instanceof LicenceException) {
									throw new LicenceException(
											((LicenceException) ex).getErrorCode(),
											((LicenceException) ex).getMessage());
								} else {
									throw new Exception(ex.getMessage());
								}
							}
						}
					} catch (LicenceException ex) {
						// The status bar shows only the latest failure, while errorMessage keeps
						// all of them.
						DeviceManager.getInstance().getMainWindow().showStatus("Error 16908289");
						logger.error("Error 16908289 " + item.getDescription(), ex);
						if (!errorMessage.equals("")) {
							errorMessage = errorMessage + "\n";
						}
						errorMessage = errorMessage.concat(ex.getMessage());
					} catch (Exception ex) {
						DeviceManager.getInstance().getMainWindow().showStatus("Unknown error 16908289");
						logger.error("Unknown error 16908289 " + item.getDescription(), ex);
						if (!errorMessage.equals("")) {
							errorMessage = errorMessage + "\n";
						}
						errorMessage = errorMessage + "Unknown error 16908289 " + item.getDescription() + " [" + ex.getMessage() + "]";
					} finally {
						DeviceManager.getInstance().getStreamingListView().refreshServices();
					}
				}

				if (!errorMessage.equals("")) {
					JOptionPane.showOptionDialog(
							DeviceManager.getInstance().getMainWindow(),
							new StringBuilder()
									.append("Error setting LCN information\n")
									.append(errorMessage).toString(),
							"Manage LCN List(s)",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE,
							null,
							UiConstants.okOptions,
							UiConstants.okOptions[0]);
				}
			}

		} catch (Exception ex) {
			// Catches failures from collecting services, the dialog, updateLcn and the version
			// comparison; per-item failures are handled inside the loop and never reach this
			// point.
			JOptionPane.showOptionDialog(
					DeviceManager.getInstance().getMainWindow(),
					new StringBuilder()
							.append("Unknown error getting LCN information\n")
							.append(ex.getMessage()).toString(),
					"Manage LCN List(s)",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					UiConstants.okOptions,
					UiConstants.okOptions[0]);
		} finally {
			DeviceManager.getInstance().getMainWindow().setCursor(Cursor.getDefaultCursor());
		}
		
	}
	
}
