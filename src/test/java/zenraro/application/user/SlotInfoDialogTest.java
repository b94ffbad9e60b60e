package zenraro.application.user;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

import com.cytaria.polarplusmanager.dao.ItemRegistry;
import com.cytaria.polarplusmanager.notification.ResponseNotification;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import sun.misc.Unsafe;

/**
 * The CAM slots dialog. CI has no display, so the dialog is allocated without its window
 * constructor and given only the slot labels and buttons it redraws.
 */
public class SlotInfoDialogTest {

    /** A response with slot A (index 1) empty and a module ready in slot B (index 0). */
    @Test
    public void responseRedrawsSlotBFromIndexZero() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        SlotInfoDialog dialog = (SlotInfoDialog) ((Unsafe) f.get(null)).allocateInstance(SlotInfoDialog.class);
        for (String slot : new String[] { "slotA", "slotB" })
            for (String part : new String[] { "Status", "InfoButton", "ResetButton", "PowerOffButton" }) {
                Field field = SlotInfoDialog.class.getDeclaredField(slot + part);
                field.setAccessible(true);
                field.set(dialog, part.equals("Status") ? new ErrorLabel("") : new JButton());
            }
        ItemRegistry response = new ItemRegistry();
        response.putItem(new CamSlotInfo(null, 1));
        response.putItem(new CamSlotInfo(0, "CAM 1", 7));

        dialog.update(null, new ResponseNotification(response));
        Field status = SlotInfoDialog.class.getDeclaredField("slotBStatus");
        status.setAccessible(true);
        assertEquals("CAM 1 - Ready", ((JLabel) status.get(dialog)).getText());
    }
}
