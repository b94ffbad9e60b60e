package com.cytaria.polarplusmanager.userinterface.asiloop;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog to add new Excluded PIDs to the ASI Loop Remapping, apart from the ones that have been
 * detected.
 */
public final class AddExcludedPidsDialog extends JDialog {

    // Controls panel
    private JPanel inputPanel = null;
    private ErrorLabel pidLabel = null;
    private JTextField pidField = null;
    private ErrorLabel excludedLabel = null;
    private JScrollPane listScrollPane = null;
    private JList excludedList = null;
    private DefaultListModel excludedModel = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    
    // Buttons panel
    private JPanel buttonPanel = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    
    // Internal data;
    private boolean modified = false;
    private Vector alreadyExcluded = new Vector(0);
    
    /**
     * Constructor. Builds graphic components and sets the size of them.
     * @param frame Parent frame to which this dialog is dependent.
     * @param alreadyExcluded Vector of Short objects with the PIDs that are already excluded.
     */
    public AddExcludedPidsDialog(JFrame frame, Vector alreadyExcluded) {
        // The dialog is modal, so showing it blocks the caller until confirm or cancel hides it.
        super(frame,    "Add Excluded PIDs", true);
        // The caller's vector is stored without copying; it must not be null, because
        // isPidNotExcluded enumerates it.
        this.alreadyExcluded = alreadyExcluded;
        try {
	        buildUi();
            // The dialog is centred using its size at this point; pack runs afterwards.
            this.setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) / 2,
            				(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2); 
            this.pack();
        } catch (Exception exc) {
            // Does nothing.
        }
	}

    /**
     * Returns the list of excluded PIDs by the user.
     * @return Vector of Short objects that have the new excluded PIDs.
     */
    public Vector getExcludedPids() {
	    // Only PIDs in this dialog's list are returned, never the ones passed in as already
	    // excluded.
	    final Vector exPids = new Vector(0);
        for (final Enumeration e = this.excludedModel.elements(); e.hasMoreElements(); ) {
            exPids.add((Short) e.nextElement());
        }
        return exPids;
    }

    /**
     * Says if the user has modified the Excluded PIDs list. This happens when the user did
     * something and press OK; if the user presses cancel it is not modified.
     * @return If user had modified the list.
     */
    public boolean isModified() {
        return this.modified;
    }

    //------------------------------------------------------
    // PIVATE SCOPE ------------------------------------
    //------------------------------------------------------

    /**
     * Adds a new PID at the list of Excluded PIDs.
     */
        private void addPid() {
                // Validation runs first, so the parsing below and in isPidNotExcluded only sees
                // values from 0 to 8191.
                if (this.isPidValid()) {
                        if (this.isPidNotExcluded()) {
                                short pid;
            final String pidString = this.pidField.getText();
            // Any text containing x or X is read as hex after dropping its first two characters,
            // for example "0x1FF" gives 511.
            if (pidString.indexOf('x') == -1 && pidString.indexOf('X') == -1) {
                // The cast to short keeps the value, because valid PIDs stay within 0 to 8191.
                pid = (short)Integer.parseInt(pidString);
            } else {
                pid = (short)Integer.parseInt(pidString.substring(2, pidString.length()), 16);
            }
            this.excludedModel.addElement(new Short(pid));
            this.pidField.setText("");
            // modified is set only when a PID is actually added.
            this.modified = true;
        } else {
            JOptionPane.showOptionDialog(this, "This PID is already added in the excluded list.", "Add Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        }
    } else {
        JOptionPane.showOptionDialog(this, "There is an invalid value in the new PID value field.", "Add Exluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
    }
}

/**
 * Hides the dialog.
 */
    private void confirm() {
        // modified is left as it is, so it is true only if something was added or removed.
        this.setVisible(false);
    }

    /**
     * Hides the dialog discarding the modifications.
     */
    private void cancel() {
        // The list contents stay as they are, so callers must check isModified before using
        // getExcludedPids.
        this.modified = false;
        this.setVisible(false);
    }

    /**
     * Removes the selected PIDs from the list of Excluded PIDs.
     */
    private void removeSelectedPids() {
        final int[] selIdxs = this.excludedList.getSelectedIndices();
        if (selIdxs.length == 0) {
            JOptionPane.showOptionDialog(this, "Please, select one item from the list.", "Remove Excluded PIDs", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
        } else {
            // Removing from the highest index down keeps the indices still to be removed valid. In
            // ascending order, removing 1 and then 3 would delete the item that was at 4.
            for (int i = selIdxs.length - 1; i >= 0; i--) {
                this.excludedModel.removeElementAt(selIdxs[i]);
                // modified becomes true only when at least one item was removed.
                this.modified = true;
            }
        }
    }

    /**
     * Returns if the PID value to add as excluded is correct. It lies between 0x0000 and 0x1FFF
     * @return if the PID value is valid.
     */
    private boolean isPidValid() {
        boolean valid = true;
        try {
            int pid;
            final String pidString = this.pidField.getText();
            if (pidString.indexOf('x') == -1 && pidString.indexOf('X') == -1) {
                // Without an x, the text is parsed as decimal. Empty or non-numeric text throws,
                // and the catch below marks it invalid.
                pid = Integer.parseInt(pidString);
            } else {
                pid = Integer.parseInt(pidString.substring(2, pidString.length()), 16);
            }
			// 8191 is 0x1FFF, the upper bound given in the method comment.
			if (pid < 0 || pid > 8191) {
			    throw new Exception();
			}
			// The label's error flag always reflects the latest validation.
			this.pidLabel.setError(false);
        } catch (Exception exc) {
            this.pidLabel.setError(true);
            valid = false;
        }
        return valid;
    }
    
    /**
     * Checks if the PID is already excluded either into the list of this dialog or into the list
     * of PIDs that were already excluded.
     * @return if the PID is not excluded.
     */
    private boolean isPidNotExcluded() {
        // Precondition: isPidValid has returned true, otherwise the parse below can throw.
        boolean isNot = true;
        short newPid;
        final String pidString = this.pidField.getText();
        if (pidString.indexOf("x") == -1 && pidString.indexOf("X") == -1) {
            newPid = (short)Integer.parseInt(this.pidField.getText());
        } else {
            newPid = (short)Integer.parseInt(pidString.substring(2, pidString.length()), 16);
        }
        short othPid;
        // A match in this dialog's list or in the already excluded vector refuses the PID.
        for (final Enumeration e = this.excludedModel.elements(); e.hasMoreElements(); ) {
            othPid = ((Short) e.nextElement()).shortValue();
            if (othPid == newPid) {
                isNot = false;
                break;
            }
        }
        for (final Enumeration e = this.alreadyExcluded.elements(); e.hasMoreElements(); ) {
            othPid = ((Short) e.nextElement()).shortValue();
            if (othPid == newPid) {
                isNot = false;
                break;
            }
        }
        return isNot;
    }
    
    /**
     * Build the user interface of the dialog.
	 * @throws Exception If fails building graphic components or setting the size.
	 */
	private void buildUi() throws Exception {
	    this.setContentPane(new PaintedPanel());
	    this.getContentPane().setLayout(new GridBagLayout());

	    final ActionListener actList = new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	String cmd;
	            // One listener serves all four buttons and dispatches on the button text, so
	            // changing a label breaks its action.
	            if ((cmd = ((JButton) e.getSource()).getText()).equals("ADD")) {
	                addPid();
	            } else
	            if (cmd.equals("Remove")) {
	                removeSelectedPids();
	            } else
	            if (cmd.equals("OK")) {
	                confirm();
	            } else
	            if (cmd.equals("Cancel")) {
	                cancel();
	            }
	        }	
        };
	
		this.inputPanel = new JPanel();
		this.inputPanel.setOpaque(false);
		this.inputPanel.setLayout(new GridBagLayout());
		this.inputPanel.setBorder(BorderFactory.createLineBorder(Color.white, 1));
		this.pidLabel = new ErrorLabel("PID: ", JLabel.LEFT);
		this.pidLabel.setPreferredSize(new Dimension(40, 20));
		this.pidField = new JTextField();
		this.pidField.setPreferredSize(new Dimension(60, 20));
		this.excludedLabel = new ErrorLabel("PID list to exclude: ", JLabel.LEFT);
		this.excludedLabel.setPreferredSize(new Dimension(120, 20));
		this.excludedModel = new DefaultListModel();
		this.excludedList = new JList(this.excludedModel);
		this.listScrollPane = new JScrollPane(this.excludedList);
		this.listScrollPane.setPreferredSize(new Dimension(100, 100));
		this.addButton = new JButton("ADD");
		this.addButton.setPreferredSize(new Dimension(80, 20));
		this.addButton.addActionListener(actList);
		this.removeButton = new JButton("Remove");
		this.removeButton.setPreferredSize(new Dimension(80, 20));
		this.removeButton.addActionListener(actList);
		this.inputPanel.add(this.pidLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 2), 0, 0));
		this.inputPanel.add(this.pidField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		this.inputPanel.add(this.addButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 10), 0, 0));
		this.inputPanel.add(this.excludedLabel, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 5, 2), 0, 0));
		// The list gets both weights, so it takes the extra space when the dialog is resized.
		this.inputPanel.add(this.listScrollPane, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 5, 2), 0, 0));
		this.inputPanel.add(this.removeButton, new GridBagConstraints(2, 2, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(40, 2, 40, 10), 0, 0));

		this.buttonPanel = new JPanel();
		this.buttonPanel.setOpaque(false);
	    this.okButton = new JButton("OK");
	    this.okButton.addActionListener(actList);
	    this.cancelButton = new JButton("Cancel");
	    this.cancelButton.addActionListener(actList);
 	
		// Look style 1 uses a grid-bag layout with wider buttons; any other value uses an
		// equal-width one-row grid.
		switch (ThemeManager.getInstance().getLookStyle()) {
			case 1:						this.buttonPanel.setLayout(new GridBagLayout());
										this.okButton.setPreferredSize(new Dimension(130, 25));
										this.cancelButton.setPreferredSize(new Dimension(130, 25));
										this.buttonPanel.add(this.okButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
										this.buttonPanel.add(this.cancelButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
										break;
			
			default:					this.buttonPanel.setLayout(new GridLayout(1, 2));
										this.okButton.setPreferredSize(new Dimension(80, 20));
										this.cancelButton.setPreferredSize(new Dimension(80, 20));
										this.buttonPanel.add(this.okButton);
										this.buttonPanel.add(this.cancelButton);
										break;
		}
		this.getContentPane().add(this.inputPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
		this.getContentPane().add(this.buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}
}
