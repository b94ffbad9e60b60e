/*
 * Shows a modal dialog, owned by the main window, that lists the strings handed in as an
 * enumeration and has one OK button that hides and disposes it. The constructor builds the
 * components, fills the list model, then positions and packs the window. Any exception in these
 * steps is swallowed, so the dialog may come back only partly built.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public final class DeviceOffDialog extends JDialog {

    private ErrorLabel header;
    private JList deviceList;
    private DefaultListModel listModel;
    private JScrollPane listScroll;
    private JButton okButton;


    public DeviceOffDialog( Enumeration devicesOff ) {
        super( DeviceManager.getInstance().getMainWindow(), "Devices OFF", true );

        this.header = null;
        this.deviceList = null;
        this.listModel = null;
        this.listScroll = null;
        this.okButton = null;

        try {
            // buildUi must run first, because fillList adds to the list model that buildUi
            // creates.
            this.buildUi();
            this.fillList( devicesOff );
            // The origin is a quarter of the free screen space on each axis. For example, on a
            // 1920x1080 screen with a 400x300 window, x = (1920-400)/4 = 380 and y = (1080-300)/4
            // = 195.
            this.setLocation((int)(
                                  (Toolkit.getDefaultToolkit().getScreenSize().getWidth()-this.getSize().width)/4 ),
                                  (int)( (Toolkit.getDefaultToolkit().getScreenSize().getHeight()-this.getSize().height)/4 ));
            this.pack();
        } catch( Exception e ) {
        }
    }


    private void
    buildUi() throws Exception {
        super.setContentPane( new PaintedPanel());
        // Closing from the title bar disposes the dialog, just as close does.
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        getContentPane().setLayout( new GridBagLayout());

        this.header = new ErrorLabel( "Device OFF List", JLabel.CENTER );

        // Setup a JList component with scroll pane.
        this.listModel = new DefaultListModel();
        this.deviceList = new JList( this.listModel );
        this.listScroll = new JScrollPane( this.deviceList );
        this.listScroll.setBorder( BorderFactory.createLineBorder( Color.darkGray, 2 ));

        // The OK button
        ActionListener listener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // The listener checks the button text, so changing the label from OK would stop
                // the button closing the dialog.
                String text = ((JButton)e.getSource()).getText();
                if( text.equals( "OK" )) {
                    DeviceOffDialog.this.close();
                }
            }
        };

        this.okButton = new JButton( "OK" );
        this.okButton.addActionListener( listener );



        // Now build the GUI.
        getContentPane().add( this.header,
                              new GridBagConstraints(
        0,0,1,1,1.0,1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL,
        new Insets(2,10,2,10), 0, 0));

        // The list spans grid rows 1 to 8 and fills both directions. The header sits in row 0 and
        // the button in row 9.
        getContentPane().add( this.listScroll,
                              new GridBagConstraints(
        0,1,1,8,1.0,1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH,
        new Insets(2,10,2,10), 0, 0));

        // Theme 1 gets a 130x25 button that keeps its preferred size. Every other theme gets a
        // 100x20 button stretched across the column.
        switch( ThemeManager.getInstance().getTheme()) {
	    case 1:
		this.okButton.setPreferredSize( new Dimension( 130, 25 ));
		getContentPane().add( this.okButton,
				      new GridBagConstraints(
			0,9,1,1,1.0,1.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.NONE,
			new Insets(2,10,4,5), 0, 0));
		break;

	    default:
		this.okButton.setPreferredSize( new Dimension( 100, 20 ));
		getContentPane().add( this.okButton,
				      new GridBagConstraints(
			0,9,1,1,1.0,1.0,
			GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL,
			new Insets(2,10,2,5), 0, 0));
		break;
	}
    }


    private void
    fillList( Enumeration devicesOff ) {
        while( devicesOff.hasMoreElements()) {
            // Each element must be a String. Any other type throws ClassCastException, which the
            // constructor swallows, leaving the list filled only up to that element.
            String serial = (String)devicesOff.nextElement();
            this.listModel.addElement( serial );
        }
    }


    /**
     * Closes the dialog (for example when the user presses the OK button).
     */
    public void
    close() {
        // Hiding first ends the modal wait in the caller, then dispose frees the window.
        setVisible( false );
        dispose();
    }


}
