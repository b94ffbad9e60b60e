/*
 * Shows a modal list of conditional access system identifiers for one channel. The constructor
 * builds the layout, fills the list from the Integer ids in cas, then sizes, places and packs the
 * window. showDialog then displays it. Each list entry joins the id in lowercase hex with a system
 * name from ConditionalAccessDescriptor.
 */
package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;

import zenraro.tables.descriptor.ConditionalAccessDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class CaInfoDialog extends JDialog {

  private ErrorLabel titleLabel;
  private JList identifierList;
  private JScrollPane listScroll;
  private JPanel buttonPanel;
  private JButton okButton;



  /**
   * A null cas throws at cas.elements(); the catch below swallows it, so sizing and placing are
   * skipped.
   */
  public CaInfoDialog(JFrame parent, String channelName, Vector cas) {

    super(parent, "CA Information: "+channelName, true);

    try {
      // Build User Interface
      buildUi();

      // Populate the list
      populateList(cas);

      setSize(200, 350);
      // The position uses the 200x350 size set just above: on a 1920-pixel-wide screen, x = (1920
      // - 200) / 3 = 573.
      setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - getSize().width)/3,
                  (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - getSize().height)/3);

      // pack runs after setLocation, so it resizes the window to the preferred sizes but keeps the
      // top-left corner already chosen.
      pack();
    }
    catch (Exception e) {
      // Initialization errors are ignored
    }

  }//constructor



  private void buildUi() {

    PaintedPanel mainPanel = new PaintedPanel();
    this.setContentPane(mainPanel);

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    getContentPane().setLayout(new GridBagLayout());

    this.titleLabel = new ErrorLabel("CAs Identifiers :", 0);

    this.identifierList = new JList(new DefaultListModel());


    this.listScroll = new JScrollPane(this.identifierList);
    listScroll.setPreferredSize(new Dimension(180,200));


    this.okButton = new JButton();
    okButton.setText("OK");
    okButton.setPreferredSize(new Dimension(200, 22));

    okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // Hiding the dialog ends the wait in showDialog, because the dialog is modal. dispose then
        // frees its window resources.
        setVisible(false);
        dispose();
      }
    });

    // Panel which contains all the buttons
    this.buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    buttonPanel.add(okButton);

    this.getContentPane().add(
        titleLabel,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER
        ,GridBagConstraints.BOTH
        ,new Insets(10, 10, 0, 10), 0, 0));

    // The title sits in grid row 0, the list spans rows 1 to 5, and the button panel sits in row
    // 6.
    this.getContentPane().add(
        listScroll, new GridBagConstraints(0, 1, 1, 5, 1.0, 1.0
        ,GridBagConstraints.CENTER
        ,GridBagConstraints.BOTH
        ,new Insets(5, 10, 0, 10), 0, 0));

    this.getContentPane().add(
        buttonPanel,  new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER
        ,GridBagConstraints.HORIZONTAL
        ,new Insets(5, 5, 2, 5), 0, 0));
  }



  private void populateList(Vector cas) {

    String hexValue = null;
    String name = null;
    String identifier = null;

    Enumeration e = cas.elements();
    while (e.hasMoreElements()) {
      Integer intId = (Integer) e.nextElement();

      if (intId != null) {
        hexValue = new String("0x");
        // The radix is 16 with no padding, so 2560 gives "0xa00".
        hexValue = hexValue.concat(Integer.toString(intId.intValue(), 0x10));

        // shortValue keeps only the low 16 bits for the name lookup, while the hex text shows the
        // full int.
        name = ConditionalAccessDescriptor.getSystemName(intId.shortValue());
        identifier = hexValue.concat(" - "+name);

        ((DefaultListModel) this.identifierList.getModel())
          .addElement(identifier);
      }
    }
  }



  /**
   * Blocks the caller until the dialog is closed, since it was created modal.
   */
  public final void showDialog() {
    this.setVisible(true);
  }



}//class
