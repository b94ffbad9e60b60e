/*
 * Saves the current four-device configuration to a user-chosen file. The user picks a file; a
 * background task then adds the filter's extension when needed and calls writeConfigFiles while a
 * centred ProgressDialog is shown. writeConfigFiles reads the streaming list from each device in
 * the limitSet field and writes one XML file per device into a directory named after the chosen
 * file. It then passes all of those paths to ConfigurationFileExporter, which builds the final
 * file. The limitSet field is set on the UI thread in actionPerformed and read later on the
 * background thread.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import zenraro.application.user.BackgroundTask;
import zenraro.application.user.ProgressDialog;
import zenraro.application.user.TaskCancelledException;

import com.cytaria.polarplusmanager.PolarPlusManagerApplication;
import com.cytaria.polarplusmanager.dao.LimitSet;
import com.cytaria.polarplusmanager.dao.MuxModulatorCofdmDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.userinterface.FileExtensionFilter;
import com.cytaria.polarplusmanager.userinterface.MainFrame;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.xml.ConfigurationFileExporter;
import com.cytaria.polarplusmanager.xml.StreamingConfigExporter;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The Class SaveConfigurationAction.
 */
@SuppressWarnings("serial")
public final class SaveConfigurationAction extends BaseManagerAction {

	/** The limit set. */
	private LimitSet limitSet;

	/**
	 * Instantiates a new SaveConfigurationAction.
	 */
	public SaveConfigurationAction() {
		super(ThemeManager.getInstance().getBundle().getString("SaveConfiguration"));
		actionId = 202;
	}

	/**
	 * Write config files.
	 * 
	 * @param file the file
	 * @param progressDialog the progress dialog
	 * @throws TaskCancelledException<br>
	 *             if the task is cancelled
	 * @throws Exception<br>
	 *             if error in reading or holding operation
	 */
	private void writeConfigFiles(String file, ProgressDialog progressDialog) throws TaskCancelledException, Exception {
		// The primary and upper devices are used without a null check, while the lower and nominal
		// devices are optional: a null one skips its read, its XML file and its path argument.
		MuxModulatorCofdmDevice muxDevice = limitSet.getPrimaryLimit();
		DvbsDevice dvbsaDevice = limitSet.getUpperLimit();
		DvbsDevice dvbsbDevice = limitSet.getLowerLimit();
		DvbsDevice dvbscDevice = limitSet.getNominalLimit();
		Vector muxServices = null;
		Vector dvbsaServices = null;
		Vector dvbsbServices = null;
		Vector dvbscServices = null;
		/*
		 * Generate XML files for each service.
		 */
		File fileTemp = new File(file);
		// Example: for /data/site.x, fileName is site, baseDirectory is /data/site and the MUX
		// file is /data/site/MUX-MOD_site.x. A dot is always present here because actionPerformed
		// only passes names that contain "." plus the extension.
		String fileName = fileTemp.getName().substring(0, // $codepro.audit.disable useStringBufferForStringAppends
				fileTemp.getName().lastIndexOf("."));
		String baseDirectory = fileTemp.getParent() + File.separator + fileName;
		String muxFile = baseDirectory + File.separator + "MUX-MOD_" + fileTemp.getName();
		Object[] args = new Object[] {
			muxDevice.getDisplayName()
		};
		MessageFormat format = new MessageFormat(ThemeManager.getInstance().getBundle().getString("GetConfigurationProgressMessage"));
		// Progress goes 0, 20, 40, 60, 80, with one step per device read and 80 for the write
		// phase. A missing optional device simply skips its step.
		progressDialog.reportProgress(format.format(args), 0.0f);
		try {
			// Each device is connected only for its read, and finally disconnects it even when
			// getAllStreaming throws; the exception then ends the whole save.
			muxDevice.connect();
			muxServices = muxDevice.getAllStreaming();
		} finally {
			muxDevice.disconnect();
		}
		String dvbsaFile = baseDirectory + File.separator + "SAT-A_" + fileTemp.getName();
		args[0] = dvbsaDevice.getDisplayName();
		progressDialog.reportProgress(format.format(args), 20.0f);
		try {
			dvbsaDevice.connect();
			dvbsaServices = dvbsaDevice.getAllStreaming();
		} finally {
			dvbsaDevice.disconnect();
		}
		String dvbsbFile = null;
		// The SAT-B file name stays null when there is no lower device, and that null is what
		// later skips its exporter and is passed to ConfigurationFileExporter.
		if (dvbsbDevice != null) {
			dvbsbFile = baseDirectory + File.separator + "SAT-B_" + fileTemp.getName();
			args[0] = dvbsbDevice.getDisplayName();
			progressDialog.reportProgress(format.format(args), 40.0f);
			try {
				dvbsbDevice.connect();
				dvbsbServices = dvbsbDevice.getAllStreaming();
			} finally {
				dvbsbDevice.disconnect();
			}
		}
		String dvbscFile = null;
		if (dvbscDevice != null) {
			dvbscFile = baseDirectory + File.separator + "SAT-C_" + fileTemp.getName();
			args[0] = dvbscDevice.getDisplayName();
			progressDialog.reportProgress(format.format(args), 60.0f);
			try {
				dvbscDevice.connect();
				dvbscServices = dvbscDevice.getAllStreaming();
			} finally {
				dvbscDevice.disconnect();
			}
		}
		progressDialog.reportProgress(ThemeManager.getInstance().getBundle().getString("SaveConfigurationProgressMessage"), 80.0f);

		/*
		 * Create a directory base file.
		 */
		File outDir = new File(baseDirectory);
		// The output directory is created only after every device has been read, so a failed read
		// leaves neither the directory nor any file behind; mkdir creates one level only.
		if (!outDir.exists() || !outDir.isDirectory()) {
			outDir.mkdir();
		}
		/*
		 * Save temporal config files.
		 */
		StreamingConfigExporter xmlExporterMux = new StreamingConfigExporter(muxFile, muxServices);
		xmlExporterMux.save();
		/*
		 * Save DVB-S(A) values.
		 */
		StreamingConfigExporter xmlExporterDvbs = new StreamingConfigExporter(dvbsaFile, dvbsaServices);
		xmlExporterDvbs.save();
		/*
		 * Save DVB-S(B) values.
		 */
		if (dvbsbFile != null) {
			StreamingConfigExporter xmlExporterDvbsb = new StreamingConfigExporter(dvbsbFile, dvbsbServices);
			xmlExporterDvbsb.save();
		}
		/*
		 * Save DVB-S(C) values.
		 */
		if (dvbscFile != null) {
			StreamingConfigExporter xmlExporterDvbsc = new StreamingConfigExporter(dvbscFile, dvbscServices);
			xmlExporterDvbsc.save();
		}
		/*
		 * Create Final file
		 */
		ConfigurationFileExporter fileExporter = new ConfigurationFileExporter(file, muxFile, dvbsaFile, dvbsbFile, dvbscFile);
		// Runs last because it takes the per-device XML paths written above; the paths for absent
		// B or C devices are passed as null.
		fileExporter.save();

	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// limitSet is replaced only when the frame is a MainFrame; otherwise the value from an
		// earlier call is kept.
		JFrame frame = PolarPlusManagerApplication.getInstance().getFrame();
		if (frame instanceof MainFrame) {
			limitSet = ((MainFrame) frame).getSettings();
		}
		/*
		 * If the connection has not been done.
		 */
		if (limitSet == null) {
			return;
		}
		String path = DeviceManager.getInstance().getSystemSettings().getLastDirectory();
		final JFileChooser chooser = new JFileChooser(path);
		final FileExtensionFilter filter = new FileExtensionFilter(1004);
		chooser.addChoosableFileFilter(filter);
		chooser.setDialogTitle(ThemeManager.getInstance().getBundle().getString("SaveConfiguration"));
		int returnVal = chooser.showSaveDialog(DeviceManager.getInstance().getMainWindow());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final File selectedFile = chooser.getSelectedFile();
			// The same extension is later appended to the chosen name when it is missing.
			final String extension = filter.getExtensions();
			final ProgressDialog progressDialog = new ProgressDialog();
			// Centres the dialog: on a 1920x1080 screen a 400x200 dialog is placed at (760, 440).
			progressDialog.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - progressDialog.getSize().width) / 2,
					(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - progressDialog.getSize().height) / 2);
			BackgroundTask m_backgroundTask = new BackgroundTask() {

				// Long-running task is here
				@Override
				public Object compute() {
					String file;
					try {
						// The chosen folder is stored as the last directory before writing, so it
						// is kept even if the save later fails.
						DeviceManager.getInstance().getSystemSettings().setLastDirectory(selectedFile.getParent());
						file = selectedFile.getAbsolutePath();
						// The extension is appended only if "." plus the extension appears nowhere
						// in the file name.
						if (selectedFile.getName().indexOf("." + extension) == -1) {
							file = file + "." + extension;
						}
						writeConfigFiles(file, progressDialog);

					} catch (TaskCancelledException ex) {
						// Swallow this exception, thrown when user cancels a
						// task
					} catch (Exception ex) {
						// Any other failure, including a device read, is logged and reported in a
						// dialog, while cancellation above ends the task with no message; compute
						// returns null in every case.
						LOGGER.error("Error Saving Pegaso Configuration: ", ex);
						JOptionPane.showMessageDialog(PolarPlusManagerApplication.getInstance().getFrame(),
								ThemeManager.getInstance().getBundle().getString("SaveConfigurationError"),
								ThemeManager.getInstance().getBundle().getString("Error"), JOptionPane.ERROR_MESSAGE);
					}
					return null;
				}

				@Override
				public void onFinished() {
					// Hides the dialog whether the save succeeded, failed or was cancelled.
					progressDialog.setVisible(false);
				}
			};

			// Start the operation
			m_backgroundTask.execute();
			// The dialog is shown after the task has been started, and onFinished closes it.
			progressDialog.setVisible(true);
		}
	}

}
