package zenraro.application.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Assume;
import org.junit.Test;

import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.notification.ResponseNotification;
import com.cytaria.polarplusmanager.userinterface.MainWindowActionsTest;

/**
 * The CAM slots dialog; it needs a display (xvfb-run), without one this is skipped.
 */
public class SlotInfoDialogTest {

    /** A response with slot A (index 1) empty and a module ready in slot B (index 0). */
    @Test
    public void responseRedrawsSlotBFromIndexZero() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        MainWindowActionsTest.writeSettings();
        SlotInfoDialog dialog = new SlotInfoDialog(null);
        try {
            ItemRegistry response = new ItemRegistry();
            response.putItem(new CamSlotInfo(null, 1));
            response.putItem(new CamSlotInfo(0, "CAM 1", 7));

            dialog.update(null, new ResponseNotification(response));
            Field status = SlotInfoDialog.class.getDeclaredField("slotBStatus");
            status.setAccessible(true);
            assertEquals("CAM 1 - Ready", ((JLabel) status.get(dialog)).getText());
        } finally {
            dialog.dispose();
        }
    }

    /** CA Information with no current device closes the dialog and goes no further. */
    @Test
    public void caInformationWithoutDeviceOnlyClosesTheDialog() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        MainWindowActionsTest.writeSettings();
        SlotInfoDialog dialog = new SlotInfoDialog(null);
        try {
            JButton info = new JButton("CA Information");
            info.setName("SLOT A");
            dialog.actionPerformed(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, "CA Information"));
            assertFalse(dialog.isDisplayable());
        } finally {
            dialog.dispose();
        }
    }
}
