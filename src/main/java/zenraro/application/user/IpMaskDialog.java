/*
 * Modal dialog that collects an IP address and a mask, each entered in an address input next to a
 * label that can show an error state. The constructor builds a two-column grid, preloads both
 * inputs from the given strings and picks an add or edit title. The OK and Cancel buttons share
 * one listener that dispatches on the button text. OK closes the dialog only when both inputs hold
 * an address, so a caller that shows the dialog, waits for the modal call to return and sees
 * isConfirmed true can read both getters.
 */
package zenraro.application.user;

import com.cytaria.polarcommons.IpAddressField;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;

import javax.swing.JButton;
import javax.swing.JDialog;

final class IpMaskDialog extends JDialog
{
    /**
     * Set true only by confirm after validation passes. Cancel and the initial value keep it
     * false, so closing the window any other way reads as not confirmed.
     */
    private boolean        confirmed = false;

    private IpAddressField ipAddressInput;
    private IpAddressField maskInput;

    private ErrorLabel     ipAddressField;
    private ErrorLabel     maskField;

    private JButton okButton;
    private JButton cancelButton;

    public
    IpMaskDialog( JDialog dialog, String ipAddress, String mask )
    {
        // Modal with the given dialog as owner, so showing it blocks the caller until the dialog
        // is hidden.
        super( dialog, true );

        try {

            buildLayout();
            setAddresses( ipAddress, mask );

            // Either value missing counts as a new entry; only when both are present does the
            // dialog get the edit title.
            if(( ipAddress == null ) || ( mask == null ) ) {

            	this.setTitle( "Add IP / Mask" );
            }
            else
            {
            	this.setTitle( "Edit IP / Mask" );
            }

            // Centers the dialog by halving the difference between screen and dialog size, e.g. a
            // 1280-wide screen and a 300-wide dialog give x = 490.
            this.setLocation( (int) ( Toolkit.getDefaultToolkit().getScreenSize().getWidth()  - this.getSize().width  )/2,
                              (int) ( Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height )/2 );
            this.pack();

        } catch( Exception e ) {

        }
    }

    private void
    cancel()
    {
        confirmed = false;
        this.setVisible(false);
    }

    private void
    confirm()
    {
        // On failure the dialog stays open and the labels of the empty inputs show their error
        // state.
        if( validateInputs() ) {

            confirmed = true;
            this.setVisible(false);
        }
    }

    private boolean
    validateInputs()
    {
        // Both inputs are checked even when the first fails, so each label's error flag is set or
        // cleared on every press.
        boolean inputValid = true;
        {
            if( ipAddressInput.getAddress() == null )
            {
                inputValid = false;
                ipAddressField.setError(true);
            }
            else
            {
                ipAddressField.setError(false);
            }
        }
        {
            if( maskInput.getAddress() == null )
            {
                inputValid = false;
                maskField.setError(true);
            }
            else
            {
                maskField.setError(false);
            }
        }
        return inputValid;
    }

    private void
    buildLayout()
    {
        PaintedPanel         bgPanel = new PaintedPanel();

        bgPanel.setLayout( new GridBagLayout() );
        this.setContentPane(bgPanel);

        // Labels sit in column 0 and inputs in column 1, with the buttons on row 2; every cell has
        // equal weight and fills its space.
        ipAddressField = new ErrorLabel( "IP Address: ", 2 );
        ipAddressInput = new IpAddressField();

        maskField      = new ErrorLabel( "Mask: ", 2 );
        maskInput      = new IpAddressField(0,254);

        // Dispatch goes by button text, so changing either button's text without changing these
        // comparisons leaves that button doing nothing.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                JButton component;
                String  description;

                component = (JButton)e.getSource();
                description = component.getText();

                if( description.equals("OK") )
                {
                    confirm();
                }
                else
                if( description.equals("Cancel") )
                {
                    cancel();
                }
            }
        };

        okButton = new JButton( "OK" );
        okButton.addActionListener( listener );
        okButton.setPreferredSize( new Dimension(100,20) );

        cancelButton = new JButton( "Cancel" );
        cancelButton.addActionListener( listener );
        cancelButton.setPreferredSize( new Dimension(100,20) );

        // Erste Zeile
        bgPanel.add( ipAddressField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2,5,2,2), 0, 0 ) );

        bgPanel.add( ipAddressInput, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2,2,2,5), 0, 0 ) );

        // Zweite Zeile
        bgPanel.add( maskField, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2,5,2,2), 0, 0 ) );

        bgPanel.add( maskInput, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2,2,2,5), 0, 0 ) );

        // Dritte Zeile
        bgPanel.add( okButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2,5,2,2), 0, 0 ) );

        bgPanel.add( cancelButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2,2,2,5), 0, 0 ) );
    }

    private void
    setAddresses( String ipAddress, String mask )
    {
        Inet4Address address;

        if( ipAddress != null )
        {
            try
            {
                // getByName takes the text as given and resolves it. A value that fails the lookup
                // or is not IPv4 fails the lookup or the cast; the exception is dropped, the input
                // stays empty, and validation then flags it.
                address = (Inet4Address)Inet4Address.getByName(ipAddress);
                ipAddressInput.setAddress(address);
            }
            catch( Exception e )
            {

            }
        }

        if( mask != null )
        {
            try
            {
                address = (Inet4Address)Inet4Address.getByName(mask);
                maskInput.setAddress(address);
            }
            catch( Exception e )
            {

            }
        }
    }

    public final String
    getIpAddress()
    {
        // Relies on confirm having passed validation, which is what makes getAddress non-null
        // here; the same holds for getMask.
        return ipAddressInput.getAddress().getHostAddress();
    }

    public final String
    getMask()
    {
        return maskInput.getAddress().getHostAddress();
    }

    public final boolean
    isConfirmed()
    {
        return confirmed;
    }
}
