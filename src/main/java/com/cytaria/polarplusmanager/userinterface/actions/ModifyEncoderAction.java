/*
 * Lets the user pick an encoder in EncoderSelectDialog and checks with the device manager, through
 * isDeviceLinked, that it is linked. It then edits that encoder in EncoderDialog and passes the
 * encoder returned to the device manager's removePort. Errors from that call are shown in an error
 * dialog titled Modify Encoder.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import zenraro.application.user.DeviceManager;
import com.cytaria.polarplusmanager.dao.EncoderDevice;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.clusters.EncoderDialog;
import com.cytaria.polarplusmanager.userinterface.clusters.EncoderSelectDialog;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Modifies a Encoder data.
 */
final public class ModifyEncoderAction extends BaseManagerAction
{
    public ModifyEncoderAction()
    {
        super("Modify Encoder");
        // Stores 70 in the actionId field inherited from BaseManagerAction.
        actionId = 70;
    }

    public final void actionPerformed(final ActionEvent e)
    {
        // The same value 101 is passed again to EncoderDialog below.
        EncoderSelectDialog esdlg = new EncoderSelectDialog(DeviceManager.getInstance().getMainWindow(), 101);

        // And show the dialog...
        esdlg.setVisible(true);

        final Vector encl = esdlg.getSelectedEncoders();

        // A null result means nothing was chosen, and the method ends silently.
        if (encl != null)
        {
        	// Only the first selected encoder is used; any others in the vector are ignored.
        	final EncoderDevice enc = (EncoderDevice) encl.firstElement();
        	
    		boolean inLinkedGroup = DeviceManager.getInstance().isDeviceLinked(enc);
    		// An unlinked encoder gets the permission error, and its edit dialog never opens.
    		if(!inLinkedGroup)
    		{
                JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(),
                                             "You don't have permission to modify this encoder.", "Modify Encoder",
                                             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                             UiConstants.okOptions, UiConstants.okOptions[0]);                   			
    		}
    		else
    		{
	            final EncoderDialog edlg = new EncoderDialog(DeviceManager.getInstance().getMainWindow(), enc, 101);
	
	            edlg.setVisible(true);
	
	            // The encoder is read after setVisible returns, so it reflects the finished
	            // dialog.
	            final EncoderDevice aenc = edlg.getEncoder();
	
	            // A null here means the dialog returned no encoder, and no change is made.
	            if (aenc != null)
	            {
	                try
	                {
	                	// and send it to the system
	                    DeviceManager.getInstance().removePort(aenc);
	                }
	                catch (Exception ex)
	                {
	                    // Only the exception's message is shown; the action then returns without
	                    // retrying.
	                    JOptionPane.showOptionDialog(DeviceManager.getInstance().getMainWindow(), ex.getMessage(), "Modify Encoder",
	                            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, UiConstants.okOptions, UiConstants.okOptions[0]);
	                }
	            }
    		}
            
        }
    }
}
