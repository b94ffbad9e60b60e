package com.cytaria.polarplusmanager.userinterface;

import zenraro.application.user.MainMenuBar;
import zenraro.application.user.MainSplitPanel;
import zenraro.application.user.MessagePanel;
import zenraro.application.user.PollingPanel;
import zenraro.application.user.ServiceBrowserPanel;
import zenraro.application.user.StreamInfo;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.userinterface.clusters.ClusterTreePanel;

import javax.swing.JFrame;

/**
 * The main window as the rest of the program sees it (DeviceManager.getMainWindow): its panels,
 * and what dialogs and actions ask of it. MainFrame2 builds and runs it.
 */
public abstract class MainWindow extends JFrame {

	public MainMenuBar				menuBar;
	public ActionToolBar			toolBar;
	public PollingPanel				contentPanel = null;
	public MessagePanel				statusBar;

	public ServiceBrowserPanel		streamingPanel;
	public MainSplitPanel			servicesPanel;
	public ClusterTreePanel			haPanel;

	public abstract void showStatus(String status);

	public abstract void setView(int view);

	public abstract void enableViews();

	public abstract void disableViews();

	public abstract void selectTab(int tab);

	public abstract int getSelectedView();

	public abstract AbstractDevice getSelectedDevice();

	public abstract StreamInfo getSelectedItem();

	public abstract void setDeviceIndex(int index);

	public abstract void clearDeviceIndex(int index);

	public abstract void openConnection(AbstractDevice device);

	/** Dialogs and actions report under these names; all of them go to the status bar. */
	public final void setStatus(String status) {
		showStatus(status);
	}

	public final void showMessage(String status) {
		showStatus(status);
	}

	public final void setStatusText(String status) {
		showStatus(status);
	}

	public final void setStatusMessage(String status) {
		showStatus(status);
	}

	public final void logMessage(String status) {
		showStatus(status);
	}
}
