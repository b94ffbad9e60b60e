package com.cytaria.polarplusmanager.userinterface.orionrcv;

import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ColoredTabbedPane;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class is the dialog used to view and modify OrionReceiverService objects.
 */
public final class ServiceDialog extends JDialog {
	/** Tabbed pane holding the panels */
	private ColoredTabbedPane tabbedPane;

	/** Panel that controls the stream input source */
	protected StreamInputPanel inputPanel;

	/** Panel that controls the stream output */
	protected OutputStreamingPanel outputPanel;

	/** Panel containing the OK, Save and Cancel buttons */
	private JPanel buttonPanel;

	/** Button for saving data and closing */
	private JButton saveButton;

	/** Button for closing dialog */
	private JButton cancelButton;

	/** Button for closing dialog */
	private JButton okButton;

	/** The operational mode for this dialog */
	private int mode;

	/** The service reference */
	private OrionReceiverService service;

	/**
	 * Constructor for creating the dialog.
	 * 
	 * @param owner containing main window
	 * @param service reference to an OrionReceiverService
	 * @param mode the operational mode (101 modify, 102 view)
	 */
	public ServiceDialog(JFrame owner, OrionReceiverService service, int mode) {
		// The dialog is modal, so the creator's code resumes only after the dialog is hidden, when
		// getService() can be read.
		super(owner, true);
		try {
			this.mode = mode;
			// The dialog edits a clone, so the caller's service stays untouched on Cancel and only
			// the returned copy carries changes.
			this.service = service.clone();

			// The panels must exist before loadService fills them. updateTitle runs last because
			// view mode disables the activate checkbox, and a disabled button ignores the
			// doClick() made while loading.
			initComponents();
			loadService();
			updateTitle();

			// pack() first lays out the components; the size below then replaces its preferred size.
			pack();
			// The window is 3/4 of the screen width and half its height, centred. On a 1920x1080
			// screen that is 1440x540 at (240, 270).
			int wd = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 3 / 4.0);
			int hgt = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 2 / 4.0);
			setSize(wd, hgt);
			setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width) / 2,
			    (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height) / 2);
		} catch (Exception e) {
			TraceLog.LOGGER.error("Orion Service Dialog:", e);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Create the individual panels
		this.inputPanel = new StreamInputPanel(this, mode);
		// 101 is modify mode and 102 is view mode. View mode gets only an OK button, and every
		// other mode gets Save and Cancel.
		this.outputPanel = new OutputStreamingPanel(this, mode);

		// Create the panel for the main buttons
		this.buttonPanel = new JPanel(new GridBagLayout());
		this.buttonPanel.setOpaque(false);
		// View mode
		if (this.mode == 102) {
			this.okButton = new JButton("OK");
			this.okButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					// OK in view mode also clears the service, so getService() returns null just
					// as it does after Cancel.
					closeDialog();
				}
			});

			// Add the buttons
			switch (ThemeManager.getInstance().getDisplayMode()) {
				case 1:
					this.okButton.setPreferredSize(new Dimension(130, 25));
					this.buttonPanel.add(this.okButton, new GridBagConstraints(0, 0, 1, 1,
					    1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					    new Insets(0, 5, 8, 5), 0, 0));
					break;

				default:
					this.buttonPanel.add(this.okButton, new GridBagConstraints(0, 0, 1, 1,
					    1.0, 1.0, GridBagConstraints.CENTER,
					    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
		}
		else {
			this.saveButton = new JButton("Save");
			this.saveButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					saveAndClose();
				}
			});

			this.cancelButton = new JButton("Cancel");
			this.cancelButton.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent evt) {
					closeDialog();
				}
			});

			// Add the buttons
			switch (ThemeManager.getInstance().getDisplayMode()) {
				case 1:
					this.saveButton.setPreferredSize(new Dimension(130, 25));
					this.cancelButton.setPreferredSize(new Dimension(130, 25));
					this.buttonPanel.add(this.saveButton, new GridBagConstraints(0, 0, 1, 1,
					    1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					    new Insets(0, 5, 8, 5), 0, 0));
					this.buttonPanel.add(this.cancelButton, new GridBagConstraints(1, 0, 1,
					    1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					    new Insets(0, 5, 8, 5), 0, 0));
					break;

				default:
					this.buttonPanel.add(this.saveButton, new GridBagConstraints(0, 0, 1, 1,
					    1.0, 1.0, GridBagConstraints.CENTER,
					    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					this.buttonPanel.add(this.cancelButton, new GridBagConstraints(1, 0, 1,
					    1, 1.0, 1.0, GridBagConstraints.CENTER,
					    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
		}

		// Build the layout
		setContentPane(new PaintedPanel());
		getContentPane().setLayout(new BorderLayout(20, 10));

		// Create the tabbed pane
		this.tabbedPane = new ColoredTabbedPane();
		tabbedPane.add("Input Streaming", this.inputPanel);
		tabbedPane.add("Output Streaming", this.outputPanel);

		// Add the components
		getContentPane().add(this.tabbedPane, BorderLayout.CENTER);
		getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Updates the dialog title based on the mode and applies the mode to the panels.
	 */
	private void updateTitle() {
		// Modify mode
		if (this.mode == 101)
			setTitle("Modify Orion Service");
		else
			setTitle("View Orion Service");
		this.inputPanel.setReadOnly();
		this.outputPanel.applyViewMode();
	}

	/**
	 * This method loads the data for the service into the dialog.
	 */
	private void loadService() {
		// Initialize the controls with the data for the service
		this.inputPanel.loadConfig(this.service);
		this.outputPanel.loadService(this.service);
	}

	/**
	 * This method closes the dialog and clears the service reference.
	 */
	private void closeDialog() {
		// Clearing the reference is what marks the dialog as cancelled for getService().
		this.service = null;
		setVisible(false);
	}

	/**
	 * This method saves all of the data to the service.
	 */
	private void saveAndClose() {
		// Validate all data fields first before attempting to save any data
		if (validateInputs()) {
			// The input panel saves first, then the output panel, which writes into the same
			// cloned service through getService().
			this.inputPanel.saveConfig();
			this.outputPanel.saveService();
			setVisible(false);
		}
	}

	/**
	 * This method validates the inputs on both panels.
	 * 
	 * @return true if the input is valid
	 */
	private boolean validateInputs() {
		// Both panels are always checked, even after the first one fails, so every tab with bad
		// input gets its alert marker.
		boolean status = true;
		if (this.inputPanel.validateInput()) {
			this.tabbedPane.setTabAlert(0, false);
		}
		else {
			status = false;
			this.tabbedPane.setTabAlert(0, true);
		}
		if (this.outputPanel.validateInputs()) {
			this.tabbedPane.setTabAlert(1, false);
		}
		else {
			status = false;
			this.tabbedPane.setTabAlert(1, true);
		}
		return status;
	}

	/**
	 * This method returns the OrionReceiverService modified by the dialog.
	 * 
	 * @return the service, or null if the dialog was cancelled
	 */
	public final OrionReceiverService getService() {
		return this.service;
	}
}
