/*
 * Modal dialog that asks for an IP address and a port. The caller creates it, optionally presets
 * values with setAddress, and calls showDialog, which blocks until OK or Cancel hides the dialog.
 * The caller then checks isConfirmed before reading getAddress and getPort, and calls close to
 * dispose of it. OK only closes the dialog when validateInput accepts both fields; otherwise the
 * matching ErrorLabel is flagged and the dialog stays open.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.IpAddressField;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.actions.ButtonClickAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Dialog to get IP and port.
 * 
 */
public final class IpPortDialog extends JDialog {

	/*
	 * Dialog panels.
	 */
	/* main panel */
	private JPanel mainPanel = null;
	
	/* labels */
	private ErrorLabel ipField = null;
	private IpAddressField ipAddressInput = null;
	private ErrorLabel portField = null;
	private JTextField portText = null;

	/* buttons */
	private JPanel buttonPanel = null;				
	private JButton okButton = null;			
	private JButton cancelButton = null;
	
	/** Was the action confirmed or canceled?. */
	private boolean confirmed = false;
	
	/** Only allow multicast addresses. */
	private boolean multicastRequired = false;
	
	/**
	 * Constructor.
	 * 
	 * @param parent Parent frame.
	 * @param title Title.
	 * @param multicast Only multicast addresses allowed.
	 */
	public IpPortDialog(JFrame parent, String title, boolean multicast) {
		// The true argument makes the dialog modal, which is why showDialog blocks.
		super(parent, title, true);

		multicastRequired = multicast;
		
		// A failure while building is only printed, which can leave the dialog partly built.
		try {
			/* build UI */
			buildUi();
			pack();
			
			/* position dialog */
			setLocation((int)(java.awt.Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width)/2, (int)(java.awt.Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)/2);
			
			pack();
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
	}

	/**
	 * Cancel action.
	 */
	private void cancel() {
		// Resetting the flag means a reused dialog reports false after Cancel even if an earlier
		// run was confirmed.
		confirmed = false;
		setVisible(false);
	}
	
	/**
	 * Confirm action.
	 */
	private void confirm() {
		// With invalid input nothing changes except the error labels, and the dialog stays visible
		// for correction.
		if (validateInput()) { 
			confirmed = true;
			setVisible(false);
		}
	}
	
	/**
	 * Validate string input.
	 * 
	 * @return Input is valid.
	 */
	private boolean validateInput() {
		// Every check runs even after one fails, so the IP and port labels are both updated on
		// each attempt.
		boolean retVal = true;
		/* validate IP */
		
		try {
			/* get address */
			InetAddress ip = ipAddressInput.getAddress();
			
			/* check IP */
			if (ip == null) {
				retVal = false;
				ipField.setError(true);
			}
			else if (ip.equals(InetAddress.getByName("255.255.255.255"))) {
				retVal = false;
				ipField.setError(true);
			}
			/* not 0 */
			else if (ip.getAddress()[0] == 0) {
				retVal = false;
				ipField.setError(true);
			}
			/* not 0 or -1 in last byte */
			else if (ip.getAddress()[3] == 0 || ip.getAddress()[3] == -1) {
				retVal = false;
				ipField.setError(true);
			}
			else {
				ipField.setError(false);
			}
			
			if (multicastRequired && !ip.isMulticastAddress()) {
				retVal = false;
				ipField.setError(true);
			}
		}
		catch (Exception e) {
			retVal = false;
			ipField.setError(true);
		}
		
		/* validate control port. */
		try {
			// Empty or non-numeric text throws NumberFormatException and is handled by the catch
			// below.
			int port = Integer.parseInt(portText.getText());
			// The accepted range is 1023 to 65535 inclusive, so 80 is rejected and 1023 is
			// accepted. The throw sends out-of-range values to the same catch as unparsable text.
			if (port < 1023 || port > 65535) {
				throw new Exception();
			}
			else {
				portField.setError(false);
			}
		}
		catch (Exception e) {
			retVal = false;
			portField.setError(true);
		}
		
		return retVal;
	}

	/**
	 * Create user interface.
	 */
	private void buildUi() {

		// Two-row grid: labels sit in column 0 and inputs in column 1.
		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.white, 2));
		mainPanel.setOpaque(false);

		ipField = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("IPAddress"), SwingConstants.LEFT);
		ipAddressInput = new IpAddressField();
		
		portField = new ErrorLabel(ThemeManager.getInstance().getBundle().getString("Port"), SwingConstants.LEFT);
		portText = new JTextField();

		mainPanel.add(ipField,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(ipAddressInput,new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));			
		mainPanel.add(portField,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		mainPanel.add(portText,new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		
		
	    // The listener tells the buttons apart by comparing their text with the localized Ok and
	    // Cancel strings, so the button captions must stay equal to those bundle entries.
	    ActionListener buttonListener = new ActionListener() {
		    public final void actionPerformed(ActionEvent event) {
		    	String s = ((JButton)event.getSource()).getText();
		        
		        if (s.equals(ThemeManager.getInstance().getBundle().getString("Ok"))) {
		        	confirm();
		        }
		        else if (s.equals(ThemeManager.getInstance().getBundle().getString("Cancel"))) {
		        	cancel();
		        }
		    }
	    };
	    
	    okButton = new JButton(ThemeManager.getInstance().getBundle().getString("Ok"));
		okButton.addActionListener(buttonListener);
		
		cancelButton = new JButton(ThemeManager.getInstance().getBundle().getString("Cancel"));
		cancelButton.addActionListener(buttonListener);	

		/* Enter button currently selected. */
		okButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");
		okButton.getActionMap().put("enter", new ButtonClickAction());
		
		/* Escape button selected. */
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "esc");
		cancelButton.getActionMap().put("esc", new ButtonClickAction());
				
		buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Layout mode 1 uses a grid with larger buttons, where OK spans columns 0 to 1 and Cancel
		// sits in column 2. Every other mode keeps the panel's default layout with smaller
		// buttons.
		switch (ThemeManager.getInstance().getLayoutMode()) {
			case 1 :
				okButton.setPreferredSize(new Dimension(130, 25));
				cancelButton.setPreferredSize(new Dimension(130, 25));
				buttonPanel.setLayout(new GridBagLayout());
				buttonPanel.add(okButton,new GridBagConstraints(0, 0, 2, 1, 1, 1
						,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
				buttonPanel.add(cancelButton,new GridBagConstraints(2, 0, 1, 1, 1, 1
						,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
				break;
			default:
				okButton.setPreferredSize(new Dimension(100, 20));
				cancelButton.setPreferredSize(new Dimension(100, 20));
				buttonPanel.add(okButton);
				buttonPanel.add(cancelButton);
				break;
		}
		this.setContentPane(new PaintedPanel());	
		this.getContentPane().setLayout(new GridBagLayout());
		// The field panel spans grid rows 0 to 3 and the button panel takes row 4.
		this.getContentPane().add(mainPanel,new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 2, 10), 0, 0));
		this.getContentPane().add(buttonPanel,new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 10, 2, 10), 0, 0));
	}
	
	/**
	 * Close the dialog.
	 */
	public final void close() {
		// After dispose the dialog's window resources are released, so a new dialog is needed for
		// another prompt.
		setVisible(false);
		dispose();
	}
	
	/**
	 * Get the port.
	 * 
	 * @return Control port.
	 */
	public final int getPort() {
		// This parses the text again, so it throws for text that never passed validation. It is
		// meaningful after isConfirmed returns true.
		return Integer.parseInt(portText.getText());
	}
	
	/**
	 * Get the address.
	 * 
	 * @return IP address.
	 */
	public final InetAddress getAddress() {
		// Returns the field's current value, which may be null if the dialog was not confirmed.
		return ipAddressInput.getAddress();
	}
	
	/**
	 * Was the action confirmed or canceled?.
	 * 
	 * @return Confirmed flag.
	 */
	public final boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Set address and port number preset.
	 * 
	 * @param ip IP address.
	 * @param port Control port.
	 */
	public final void setAddress(String ip, int port) {
		try {
			// A host name is resolved by getByName. An IPv6 address fails the Inet4Address cast,
			// and the empty catch swallows it. Because the port is set after the address, a failed
			// address also leaves the port text unchanged.
			ipAddressInput.setAddress((Inet4Address)InetAddress.getByName(ip));
			// Masking keeps the low 16 bits, so 70000 becomes 4464 and -1 becomes 65535.
			portText.setText(Integer.toString(port & 0xffff));
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Show dialog.
	 */
	public final void showDialog() {
		// Because the dialog is modal, this returns only after confirm or cancel hides it.
		setVisible(true);
	}
}
