/*
 * Shows the current device's list of rows in one scroll pane. It swaps between a plain JTable
 * (streamTable) and a tree table (treeTable), and among six table models, according to the current
 * device's type number. The panel observes the device manager and the streaming list view, and
 * after a 24 notification it also observes each announced device. In update, list-view events go
 * to handleNotification, and device notifications change row statuses, popup menu entries or the
 * whole view. refresh and the 50 event rebuild in a fixed order: updateTitle, then refreshModel,
 * then restoreSelection. Almost every method looks up the current device afresh; for selection and
 * lookup, types 7, 19, 20 and 33 use treeTable and the other types use streamTable.
 */
package zenraro.application.user;

import zenraro.application.user.orionrcv.OrionReceiverService;

import com.cytaria.polarcommons.ByteUtils;

import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.BridgeDevice;
import com.cytaria.polarplusmanager.dao.CdneDevice;
import com.cytaria.polarplusmanager.dao.CdndDevice;
import com.cytaria.polarplusmanager.dao.DvbaDevice;
import com.cytaria.polarplusmanager.dao.DvbcDevice;
import com.cytaria.polarplusmanager.dao.DvbsDevice;
import com.cytaria.polarplusmanager.dao.DvbtDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDevice;
import com.cytaria.polarplusmanager.dao.FirmwareDeviceBase;
import com.cytaria.polarplusmanager.dao.IpstbDevice;
import com.cytaria.polarplusmanager.dao.Multiplex;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.bridge.BridgeConfig;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.muxmod.MultiInputMux;
import com.cytaria.polarplusmanager.muxmod.MuxServiceTableModel;
import com.cytaria.polarplusmanager.notification.CodeNotification;
import com.cytaria.polarplusmanager.notification.EntriesNotification;
import com.cytaria.polarplusmanager.notification.FlagNotification;
import com.cytaria.polarplusmanager.notification.KindNotification;
import com.cytaria.polarplusmanager.notification.ListHolderNotification;
import com.cytaria.polarplusmanager.notification.Notification;
import com.cytaria.polarplusmanager.notification.RecordNotification;
import com.cytaria.polarplusmanager.notification.TargetNotification;
import com.cytaria.polarplusmanager.userinterface.AbstractDeviceTreeModel;
import com.cytaria.polarplusmanager.userinterface.ActionMenuItem;
import com.cytaria.polarplusmanager.userinterface.BroadcasterTableModel;
import com.cytaria.polarplusmanager.userinterface.ConfigNode;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.OutputTreeTableModel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.SortIconCellRenderer;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;
import com.cytaria.polarplusmanager.userinterface.UiConstants;
import com.cytaria.polarplusmanager.userinterface.actions.ActionFactory;
import com.cytaria.polarplusmanager.userinterface.actions.BaseManagerAction;
import com.cytaria.polarplusmanager.userinterface.asiloop.PidValueTableModel;
import com.cytaria.polarplusmanager.userinterface.orionencapsulator.EncapsulatedServiceTreeModel;
import com.cytaria.polarplusmanager.userinterface.orionrcv.ServiceTableModel;
import com.cytaria.polarplusmanager.vegamux.VegaMuxService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

/**
 * Final Swing panel that also acts as an Observer; every notification it receives arrives through
 * update, which may be called by any of the observed objects registered in the constructor or in
 * observeRecord.
 */
public final class StreamListPanel extends PaintedPanel implements Observer, TraceLog
{
   /**
    * Title shown above the list; updateTitle rewrites its text, but it is only added to the panel
    * in layout modes 0 and 2, so in other modes its text changes without being visible.
    */
   private ErrorLabel headerLabel = new ErrorLabel();
   private BorderLayout layout = new BorderLayout(0, 0);
   /**
    * Its viewport holds exactly one view at a time, either streamTable or treeTable, chosen by
    * refreshModel from the device type.
    */
   private JScrollPane scrollPane = new JScrollPane();

   /**
    * Model used by streamTable for most device types; setMode reshapes its columns from a type
    * number, a device mode byte and an editable flag.
    */
   private ServiceTableModel2 streamModel;
   /**
    * Model for types 8 and 9; its rows are Short PID values, which the String renderer formats as
    * hex plus decimal.
    */
   private PidValueTableModel pidModel;
   /**
    * Model for type 32; commitEdits, toggleItem and handleCodeChange address it by row index
    * through streamTable.
    */
   private ServiceTableModel receiverModel;
   /**
    * Single JTable reused by streamModel, pidModel and receiverModel through setModel; its
    * renderers, editor and listeners are registered once in initComponents and stay across model
    * swaps.
    */
   private JTable streamTable;

   /**
    * Model for type 7; it is created as an OutputTreeTableModel, which is why the casts in
    * refreshRow, findService and updateStreamConfig succeed.
    */
   private AbstractDeviceTreeModel treeModel;
   /**
    * Model for types 19 and 20, shown in treeTable.
    */
   private MuxServiceTableModel muxModel;
   /**
    * Model for type 33, shown in treeTable.
    */
   private EncapsulatedServiceTreeModel encapsulatedModel;
   /**
    * Tree table shared by treeModel, muxModel and encapsulatedModel; refreshModel swaps its source
    * model rather than creating a new table.
    */
   private BroadcasterTableModel treeTable;


   /**
    * Header of whichever table is in the viewport; handleHeaderClick reads this field rather than
    * the event source, so it must be reassigned each time refreshModel swaps the view.
    */
   private JTableHeader tableHeader;

   /**
    * One popup shared by both tables; handleKindChange, handleTargetChange and showPopupMenu
    * change which items it shows.
    */
   private JPopupMenu popupMenu = new JPopupMenu();
   /**
    * firstMenuItem and fifthMenuItem keep their actions for the panel's lifetime; only their
    * visibility changes.
    */
   private JMenuItem firstMenuItem = null;
   /**
    * secondMenuItem, thirdMenuItem, fourthMenuItem, sixthMenuItem and seventhMenuItem get
    * different actions from handleTargetChange for targets of types 7, 19 and 20.
    */
   private JMenuItem secondMenuItem = null;
   private JMenuItem thirdMenuItem = null;
   private JMenuItem fourthMenuItem = null;
   private JMenuItem fifthMenuItem = null;
   private JMenuItem sixthMenuItem = null;
   private JMenuItem seventhMenuItem = null;


   /** Creates new form StreamListPanel */
	public StreamListPanel()
	{
		// Any exception from observer registration or from initComponents is swallowed, so
		// construction never fails; in that case the panel may be only partly built.
		try{
			// Registers with both the device manager and the streaming list view; update and
			// handleNotification tell the two sources apart by the notification class and by
			// comparing the source.
			com.cytaria.polarplusmanager.DeviceManager.getInstance().addObserver(this);
			(DeviceManager.getInstance()).getStreamingListView().addObserver(this);

			// Builds the tables, models and menu; the first real content only appears once a
			// refresh or a 50 event runs refreshModel.
			initComponents();
		}
		catch(Exception ex){}
	}


	private void initComponents() throws Exception
	{
		// The panel uses BorderLayout with no gaps: the title goes north when the layout mode
		// allows it, and the scroll pane goes in the center.
		setLayout(layout);

      headerLabel.setFont(UiConstants.lucidaBoldFont);
      headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
      headerLabel.setVerticalAlignment(SwingConstants.CENTER);
      // Placeholder title; updateTitle replaces it on the first refresh.
      headerLabel.setText("Streaming List");


		// One listener instance is added to both streamTable and treeTable, so the guard and
		// dispatch below apply to whichever table was clicked.
		MouseListener listColumnProperties = new MouseListener(){
			// Both press and release route to showPopupMenu because Swing reports the popup
			// trigger on press on some platforms and on release on others; showPopupMenu acts only
			// when isPopupTrigger is true.
			public final void mouseReleased(MouseEvent evt)
			{
            AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
            // With no current device, or for types 6, 21, 8 and 9, this listener does nothing, so
            // those types never get a popup or a double-click action from these tables.
            if(dev == null || dev.getDeviceType() == 6 || dev.getDeviceType() == 21 || dev.getDeviceType() == 8 || dev.getDeviceType() == 9)
               return;

				StreamListPanel.this.showPopupMenu(evt);
			}
			public final void mousePressed(MouseEvent evt)
			{
            AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
            if(dev == null || dev.getDeviceType() == 6 || dev.getDeviceType() == 21 || dev.getDeviceType() == 8 || dev.getDeviceType() == 9)
               return;

				StreamListPanel.this.showPopupMenu(evt);
			}
			public final void mouseExited(MouseEvent evt) {}
			public final void mouseEntered(MouseEvent evt) {}
			public final void mouseClicked(MouseEvent evt)
			{
            AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
            if(dev == null || dev.getDeviceType() == 6 || dev.getDeviceType() == 21 || dev.getDeviceType() == 8 || dev.getDeviceType() == 9)
               return;

            // A single click also goes to showPopupMenu, and a double click runs the row action;
            // click counts above 2 are ignored.
            switch(evt.getClickCount()){
               case 1:
				      StreamListPanel.this.showPopupMenu(evt);
                  break;
               case 2:
                  StreamListPanel.this.handleDoubleClick(evt);
                  break;
            }
			}
		};

      // All models are created up front and kept for the panel's lifetime, so switching device
      // type reuses them and only their contents are reset.
      streamModel = new ServiceTableModel2();
      pidModel = new PidValueTableModel();
      receiverModel = new ServiceTableModel();

		streamTable = new JTable(streamModel);
		// Renderer for String-class columns. It chooses the background itself because
		// DefaultTableCellRenderer reuses one component for every cell, so a color set for one
		// cell would otherwise carry over to the next.
		streamTable.setDefaultRenderer(String.class, new DefaultTableCellRenderer()
      {
         public final Component getTableCellRendererComponent(JTable tab, Object val, boolean sel, boolean foc, int row, int col)
         {
            // The superclass call sets the text, font and selection colors; the code below then
            // overrides the text for PIDs and the background for every branch that runs.
            Component comp = super.getTableCellRendererComponent(tab, val, sel, foc, row, col);
            if(tab.getModel() instanceof PidValueTableModel)
            {
               // PIDs are stored as signed Short values, so masking with 0xffff yields the
               // unsigned value. For example, 256 shows as "0x100 (256)", and the short -32768
               // shows as "0x8000 (32768)" rather than as a negative number.
               if(val instanceof Short)
               {
                  Short pid = (Short)val;
                  ((JLabel)comp).setText("0x" + Integer.toHexString(pid.shortValue() & 0xffff).toUpperCase() + " (" + Integer.toString(pid.shortValue() & 0xffff) + ")");
               }

               // In PID mode the color comes from the current device's status, not from the row,
               // so all rows share one color: status 1 is green, status 3 is red.
               AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
               // Status colors are checked before the selection, so a selected row under device
               // status 1 or 3 does not show the selection blue.
               if(dev.getStatus() == 1)
                  comp.setBackground(UiConstants.greenColor);
               else if(dev.getStatus() == 3)
                  comp.setBackground(Color.red);
               else if(sel)
                  comp.setBackground(UiConstants.blueColor);
               else if(col == 0)
                  comp.setBackground(Color.lightGray);
               else
                  comp.setBackground(Color.white);
            }
            else
            {
               // Assumes every model set on streamTable other than pidModel implements
               // SortableTableModel and holds RowItem rows; when getRow returns null, the
               // background is left as the superclass set it.
               RowItem item = (RowItem)((SortableTableModel)streamTable.getModel()).getRow(row);
               if(item != null)
               {
                  // Row status to color: 2 is green, 1 is red, and 3 and 5 are yellow. Other
                  // statuses fall back to the selection blue, light gray for column 0, or white.
                  if(item.getStatus() == 2)
                     comp.setBackground(UiConstants.greenColor);
                  else if(item.getStatus() == 1)
                     comp.setBackground(Color.red);
                  else if(item.getStatus() == 3)
                     comp.setBackground(UiConstants.yellowColor);
                  else if(item.getStatus() == 5)
                     comp.setBackground(UiConstants.yellowColor);
                  else if(sel)
                     comp.setBackground(UiConstants.blueColor);
                  else if(col == 0)
                     comp.setBackground(Color.lightGray);
                  else
                  comp.setBackground(Color.white);
               }
            }
            // The same component is returned for every cell; Swing paints it and then reuses it
            // for the next cell.
            return(comp);
         }
      });


      // Vector-valued columns get their own renderer and editor; the String renderer above does
      // not handle them.
      streamTable.setDefaultRenderer(Vector.class, new ProgramTableRenderer());
		streamTable.setDefaultEditor(Vector.class, new PortListCellEditor());
		// Only streamTable reports selection changes here; treeTable selection is not observed.
		streamTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public final void valueChanged(ListSelectionEvent e)
			{
				StreamListPanel.this.onSelectionChanged(e); 
			}
		});
		// Without this listener, streamTable would show no popup menu and double clicks would run
		// no action.
		streamTable.addMouseListener(listColumnProperties);

		// Column " " is the narrow first column; it starts at 15 pixels wide, and refreshModel
		// later sets it to 30 or 180 depending on the device.
		TableColumn col = streamTable.getColumn(" ");
		col.setResizable(false);
		col.setMaxWidth(15);


		// The header setup is done once per table; the tableHeader field is then overwritten for
		// treeTable below and corrected by refreshModel.
		tableHeader = streamTable.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.addMouseListener(new MouseAdapter()
      {
			public final void mouseClicked(MouseEvent evt){
				StreamListPanel.this.handleHeaderClick(evt);
			}
		});
		// SortHeaderRenderer wraps the header's existing renderer rather than replacing it, so the
		// look of the platform header is kept.
		tableHeader.setDefaultRenderer(new SortHeaderRenderer(tableHeader.getDefaultRenderer()));


      // treeTable is built on treeModel; muxModel and encapsulatedModel only reach it later
      // through setSourceModel in refreshModel.
      treeModel = new OutputTreeTableModel();
      muxModel = new MuxServiceTableModel();
      encapsulatedModel = new EncapsulatedServiceTreeModel();

      // The source model is set both in the constructor and explicitly, so treeTable starts
      // showing treeModel.
      treeTable = new BroadcasterTableModel(treeModel);
      treeTable.setSourceModel(treeModel);
      treeTable.setShowGrid(true);
      treeTable.addMouseListener(listColumnProperties);


		// After this line tableHeader refers to treeTable's header, so until refreshModel first
		// runs, header clicks on streamTable read treeTable's column model.
		tableHeader = treeTable.getTableHeader();
		tableHeader.setReorderingAllowed(false);
		tableHeader.addMouseListener(new MouseAdapter(){
			public final void mouseClicked(MouseEvent evt){
				StreamListPanel.this.handleHeaderClick(evt);
			}
		});
		// treeTable's header uses SortIconCellRenderer, while streamTable's uses
		// SortHeaderRenderer; both wrap the default renderer.
		tableHeader.setDefaultRenderer(new SortIconCellRenderer(tableHeader.getDefaultRenderer()));


		// popup menu
		firstMenuItem = new ActionMenuItem(ActionFactory.getAction(10));
      // Each menu item wraps one action from ActionFactory, looked up by number; the same action
      // objects are used by the double-click handler.
      popupMenu.add(firstMenuItem);
		secondMenuItem = new ActionMenuItem(ActionFactory.getAction(113));
      popupMenu.add(secondMenuItem);
		thirdMenuItem = new ActionMenuItem(ActionFactory.getAction(180));
      popupMenu.add(thirdMenuItem);
		fourthMenuItem = new ActionMenuItem(ActionFactory.getAction(49));
      popupMenu.add(fourthMenuItem);
		fifthMenuItem = new ActionMenuItem(ActionFactory.getAction(25));
      popupMenu.add(fifthMenuItem);

      // The separator divides the first five items from the sixth and seventh, which showPopupMenu
      // always makes visible.
      popupMenu.addSeparator();

      sixthMenuItem = new ActionMenuItem(ActionFactory.getAction(148));
      popupMenu.add(sixthMenuItem);
      seventhMenuItem = new ActionMenuItem(ActionFactory.getAction(156));
      popupMenu.add(seventhMenuItem);


		scrollPane.getViewport().setBackground(Color.white);

      // Only layout modes 0 and 2 add the title label; in every other mode the panel has only the
      // scroll pane.
      switch(ThemeManager.getInstance().getLayoutMode())
      {
         case 0:
         case 2:
            add(headerLabel, BorderLayout.NORTH);
            break;
      }
		// The scroll pane starts empty; refreshModel puts a table into its viewport.
		add(scrollPane, BorderLayout.CENTER);
	}


   /**
    * Picks the title from the current device's type. It reads the device without a null check, so
    * callers must only run it while a device is current.
    */
   private void updateTitle()
   {
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 5:
            headerLabel.setText("Transcoding List");
            break;

         case 6:
         case 21:
            // For types 6 and 21 the device is cast to BridgeDevice; bridge mode 2 blanks the
            // title, and any other mode shows the multiplexing title.
            if(((BridgeDevice)DeviceManager.getInstance().getCurrentDevice()).getBridgeConfig().getMode() == 2)
               headerLabel.setText("");
            else
               headerLabel.setText("Multiplexing List");
            break;

         case 7:
            headerLabel.setText("Multiplexing List");
            break;

         case 8:
         case 9:
            headerLabel.setText("Excluded PIDs List");
            break;

         case 19:
         case 20:
            headerLabel.setText("Multiplexing List");
            break;

         case 32:
            headerLabel.setText("Orion Service");
            break;

         case 33:
            headerLabel.setText("Encapsulated Services");
            break;

         default:
            headerLabel.setText("Streaming List");
            break;
      }
   }


   /**
    * Puts the view and model that fit the current device's type into the scroll pane and empties
    * that model. Sorting is reset with toggleSort(-1). The rows come back only in
    * restoreSelection, so refresh and the 50 event always run updateTitle, then refreshModel,
    * then restoreSelection. removeAll runs before each add so the viewport holds exactly one view.
    * tableHeader is reassigned so header clicks sort the visible table.
    */
   private void refreshModel()
   {
      // Each branch below follows the same pattern: reset the model, clear its sort, attach it,
      // put the right table in the viewport, size column " ", and point tableHeader at the visible
      // header.
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 0:
         case 16:
         {
            DvbsDevice dvbsDevice = (DvbsDevice)dev;
            boolean editable = dvbsDevice.isEditable();

            // Types 0 and 16 both pass 0 as the type argument to setMode, so the model formats
            // both the same way.
            streamModel.setMode(0, dvbsDevice.getMode(), editable);
            streamModel.toggleSort(-1);
            streamTable.setModel(streamModel);
            // AUTO_RESIZE_SUBSEQUENT_COLUMNS lets the narrow column " " keep its maximum width
            // while the other columns absorb resizing.
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            // Clearing the viewport before adding makes sure the previous table, possibly
            // treeTable, is removed and only one view remains.
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            // Editable devices get a wide, resizable column " " of up to 180 pixels, presumably to
            // fit the editor; read-only devices get a fixed 30-pixel column.
            TableColumn col = streamTable.getColumn(" ");
            if(editable){
               col.setMaxWidth(180);
               col.setResizable(true);
            }else{
               col.setMaxWidth(30);
               col.setResizable(false);
            }

            streamTable.revalidate(); 
            streamTable.repaint(); 
            // Reassigning tableHeader here keeps handleHeaderClick reading the column model of the
            // table now shown.
            tableHeader = streamTable.getTableHeader();

            break;
         }
         case 1:
         {
            DvbtDevice dvbtDevice = (DvbtDevice)dev;
            boolean editable = dvbtDevice.isEditable();

            streamModel.setMode(1, dvbtDevice.getMode(), editable);
            streamModel.toggleSort(-1);
            streamTable.setModel(streamModel);
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            TableColumn col = streamTable.getColumn(" ");
            if(editable){
               col.setMaxWidth(180);
               col.setResizable(true);
            }else{
               col.setMaxWidth(30);
               col.setResizable(false);
            }

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();

            break;
         }
         case 2:
         case 18:
         {
            DvbaDevice dvba = (DvbaDevice)dev;

            // Unlike types 0 and 16, this passes the real type, so the model can tell 2 and 18
            // apart; the column is always read-only here.
            streamModel.setMode(dev.getDeviceType(), dvba.getMode(), false);
            streamModel.toggleSort(-1);
            streamTable.setModel(streamModel);
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            TableColumn col = streamTable.getColumn(" ");
            col.setResizable(false);
            col.setMaxWidth(30);

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();

            break;
         }
         case 3:
         {
            DvbcDevice dvbcDevice = (DvbcDevice)dev;
            boolean editable = dvbcDevice.isEditable();

            streamModel.setMode(3, dvbcDevice.getMode(), editable);
            streamModel.toggleSort(-1);
            streamTable.setModel(streamModel);
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            TableColumn col = streamTable.getColumn(" ");
            if(editable){
               col.setMaxWidth(180);
               col.setResizable(true);
            }else{
               col.setMaxWidth(30);
               col.setResizable(false);
            }

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();

            break;
         }
         case 7:
         {
            // The tree model is emptied here and filled again in restoreSelection from the
            // streaming list view's items.
            treeModel.setDevices(new Vector(0));
            treeModel.toggleSort(-1);
            // Setting the source model again makes treeTable show treeModel even if muxModel or
            // encapsulatedModel was attached before.
            treeTable.setSourceModel(treeModel);

            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(treeTable, null);
            treeTable.revalidate(); 
            treeTable.repaint(); 
            tableHeader = treeTable.getTableHeader();

            break;
         }
         case 8:
         case 9:
         {
            // Clears the PID rows; restoreSelection refills them from the device's service id
            // list.
            pidModel.clearPids();
            pidModel.toggleSort(-1);
            streamTable.setModel(pidModel);
            // PID mode uses AUTO_RESIZE_LAST_COLUMN and leaves column " " alone, since pidModel's
            // columns are sized differently.
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();
            break;
         }
         case 12:
         {
            IpstbDevice ip = (IpstbDevice)dev;

            // Type 12 passes its own mode byte but is never editable, so column " " stays fixed at
            // 30.
            streamModel.setMode(12, ip.getMode(), false);
            streamModel.toggleSort(-1);
            streamTable.setModel(streamModel);
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            TableColumn col = streamTable.getColumn(" ");
            col.setResizable(false);
            col.setMaxWidth(30);

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();

            break;
         }
         case 19:
         case 20:
         {
            // Types 19 and 20 share muxModel in treeTable, so switching between them only resets
            // its services.
            muxModel.setServices(new Vector(0));
            muxModel.toggleSort(-1);
            treeTable.setSourceModel(muxModel);

            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(treeTable, null);
            treeTable.revalidate(); 
            treeTable.repaint(); 
            tableHeader = treeTable.getTableHeader();

            break;
         }

         case 32:
         {
            // The receiver list is emptied and refilled by restoreSelection; column " " is widened
            // only while the device is running.
            receiverModel.setServices(new Vector(0));
            receiverModel.toggleSort(-1);
            streamTable.setModel(receiverModel);
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            TableColumn col = streamTable.getColumn(" ");
            // The cast assumes a type 32 device is always an OrionReceiver.
            if(((OrionReceiver)dev).isRunning()){
               col.setMaxWidth(180);
               col.setResizable(true);
            }else{
               col.setMaxWidth(30);
               col.setResizable(false);
            }

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();

            break;
         }

         case 33:
            // Type 33 has no block braces but follows the same pattern with encapsulatedModel in
            // treeTable.
            encapsulatedModel.setDevices(new Vector(0));
            encapsulatedModel.toggleSort(-1);
            treeTable.setSourceModel(encapsulatedModel);

            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(treeTable, null);
            treeTable.revalidate(); 
            treeTable.repaint(); 
            tableHeader = treeTable.getTableHeader();

            break;

         default:
         {
            // Any type not listed above uses streamModel with mode byte 0 and no editing, for
            // example type 5 or types 6 and 21.
            streamModel.setMode(dev.getDeviceType(), (byte)0, false);
            streamModel.toggleSort(-1);
            streamTable.setModel(streamModel);
            streamTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            scrollPane.getViewport().removeAll();
            scrollPane.getViewport().add(streamTable, null);

            TableColumn col = streamTable.getColumn(" ");
            col.setResizable(false);
            col.setMaxWidth(30);

            streamTable.revalidate(); 
            streamTable.repaint(); 
            tableHeader = streamTable.getTableHeader();

            break;
         }
      }
   }


   private void restoreSelection()
   {
		// Reloads the rows of the current view from the streaming list view, or from the device's
		// PID list for types 8 and 9, and then reapplies the previous selection.
		Vector items = null;
      int[] list = null; 
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 7:
            items = (DeviceManager.getInstance()).getStreamingListView().getItems();
            // The selection is captured as row indices before the reload and reapplied afterwards,
            // so if rows were inserted above, the same positions are selected even if they now
            // hold different items.
            list = treeTable.getSelectedRows();
            treeModel.setDevices(items);
            if(list != null) selectRows(list);
            break;

         case 8:
         case 9:
         {
            FirmwareDevice fwduser = (FirmwareDevice)dev;
            list = streamTable.getSelectedRows();
            // A device with no service id list gets an empty PID list instead of null.
            Vector pids = fwduser.getServiceIds();
            if(pids == null)
               pids = new Vector(0);
            pidModel.setPids(pids);
            if(list != null) selectRows(list);
            break;
         }

         case 19:
         case 20:
            items = (DeviceManager.getInstance()).getStreamingListView().getItems();
            list = treeTable.getSelectedRows();
            muxModel.setServices(items);
            if(list != null) selectRows(list);
            break;

         case 32:
            items = (DeviceManager.getInstance()).getStreamingListView().getItems();
            list = streamTable.getSelectedRows();
            receiverModel.setServices(items);
            if(list != null) selectRows(list);
            break;

         case 33:
            items = (DeviceManager.getInstance()).getStreamingListView().getItems();
            list = treeTable.getSelectedRows();
            encapsulatedModel.setDevices(items);
            if(list != null) selectRows(list);
            break;

         default:
            items = (DeviceManager.getInstance()).getStreamingListView().getItems();
            list = streamTable.getSelectedRows();
            // The default branch covers every streamModel type, including the ones with editable
            // columns.
            streamModel.setItems(items);
            if(list != null) selectRows(list);
            break;
      }
   }


	/**
	 * Adds a single new item to the current model and adds its row to the selection, keeping rows
	 * already selected.
	 */
	private void selectItem(RowItem item)
	{
      int[] list = null;

      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 7:
         {
            list = treeTable.getSelectedRows();
            treeModel.addDevice(item);
            // The tree models do not return a row index, so the row is found through indexOfItem.
            // If the item cannot be found or is beyond the row count, the earlier selection
            // indices are reapplied instead.
            int row = treeTable.indexOfItem(item);
            if(row != -1 && row < treeTable.getRowCount())
            {
               // When no row is selected, setRowSelectionInterval starts a new selection;
               // otherwise the row is added to the existing one.
               if(treeTable.getSelectedRows() == null)
                  treeTable.setRowSelectionInterval(row, row);
               else
                  treeTable.addRowSelectionInterval(row, row);
            }
            else if(list != null)
               selectRows(list);

            break;
         }
         case 19:
         case 20:
         {
            list = treeTable.getSelectedRows();
            muxModel.addService(item);
            int row = treeTable.indexOfItem(item);
            if(row != -1 && row < treeTable.getRowCount())
            {
               if(treeTable.getSelectedRows() == null)
                  treeTable.setRowSelectionInterval(row, row);
               else
                  treeTable.addRowSelectionInterval(row, row);
            }
            else if(list != null)
               selectRows(list);

            break;
         }
         case 32:
         {
            // receiverModel and streamModel return the new row index directly, or -1 when nothing
            // is added, in which case the selection is left as it is.
            int row = receiverModel.addService(item);
            if(row != -1)
            {
               if(streamTable.getSelectedRows() == null)
                  streamTable.setRowSelectionInterval(row, row);
               else
                  streamTable.addRowSelectionInterval(row, row);
            }
            break;
         }

         case 33:
         {
            list = treeTable.getSelectedRows();
            encapsulatedModel.addDevice(item);
            int row = treeTable.indexOfItem(item);
            if(row != -1 && row < treeTable.getRowCount())
            {
               if(treeTable.getSelectedRows() == null)
                  treeTable.setRowSelectionInterval(row, row);
               else
                  treeTable.addRowSelectionInterval(row, row);
            }
            else if(list != null)
               selectRows(list);

            break;
         }
         default:
         {
            int ix = streamModel.addItem(item);
            if(ix != -1){
               if(streamTable.getSelectedRows() == null)
                  streamTable.setRowSelectionInterval(ix, ix);
               else
                  streamTable.addRowSelectionInterval(ix, ix);
            }
            break;
         }
      }
	}


	/**
	 * Removes the item from whichever model matches the current device type; the selection is not
	 * restored afterwards.
	 */
	public final void removeItem(RowItem item)
	{
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 7:
            treeModel.removeDevice(item);
            break;

         case 19:
         case 20:
            muxModel.removeService(item);
            break;

         case 32:
            receiverModel.removeService(item);
            break;

         case 33:
            encapsulatedModel.removeDevice(item);
            break;

         default:
            streamModel.removeItem(item);
            break;
      }
	}


	/**
	 * Only types 7, 19 and 20 refresh a single row; other types ignore the call. The casts require
	 * item and row to be a VegaMuxService or MultiInputMux and a ConfigNode respectively.
	 */
	public final void refreshRow(RowItem item, RowItem row)
	{
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 7:
            ((OutputTreeTableModel)treeModel).refreshStreamRow((VegaMuxService)item, (ConfigNode)row);
            break;

         case 19:
         case 20:
            muxModel.refreshRow((MultiInputMux)item, (ConfigNode)row);
            break;

         default:
            break;
      }
	}


	/**
	 * Appends the given PIDs to pidModel and then makes exactly those PIDs the selection: the
	 * first replaces any earlier selection, and each later one is added to it.
	 */
	private void restoreSelectionRows(Vector pids)
	{
      Short pid;

      pidModel.appendPids(pids);

		for(int i = 0; i < pids.size(); i++){
			pid = (Short)pids.get(i);
         int ix = pidModel.indexOfPid(pid);

			// With i equal to 0 the selection is replaced. For example, with pids [a, b] only a
			// and b end up selected, wherever they sort.
			if(i == 0)
				streamTable.setRowSelectionInterval(ix, ix);
			else
				streamTable.addRowSelectionInterval(ix, ix);
		}
	}


	/**
	 * Passes each PID in the list to pidModel.addPid and then reselects the single lead row index
	 * that was selected before.
	 */
	private void removeSelectedRows(Vector pids)
	{
      Short pid;
		// The lead row is captured before the model changes, because addPid can change the row
		// count.
		int r = streamTable.getSelectedRow();

		for(int i = 0; i < pids.size(); i++){
			pid = (Short)pids.get(i);

         pidModel.addPid(pid.shortValue());
		}

		// The old index is reused only if it is still within the current row count; if the row was
		// removed or no row was selected, the selection is left empty.
		if(r != -1 && r < streamTable.getRowCount())
			streamTable.setRowSelectionInterval(r, r);
	}


	/**
	 * Entry point for every observed source. NotificationEvent values are handled by
	 * handleNotification; any other argument must be a Notification, or the cast below fails.
	 */
	public final void update(Observable source, Object o)
	{
		if(o instanceof NotificationEvent){
			handleNotification(source, o);
			return;
		}

		// The type number decides the handler: 256 runs a full refresh, 257 and 258 change PID
		// rows, and the device codes 6, 9, 23, 24 and 768 go to their handlers; all other types
		// are ignored.
		Notification notif = (Notification)o;
		switch(notif.getType()){
			case 256: 
				refresh();
				break;

			case 257:
				onEntriesChanged((EntriesNotification)o);
				break;

			case 258:
				onListChanged((ListHolderNotification)o);
				break;

			case 6:
				handleCodeChange((AbstractDevice)source, (CodeNotification)o);
				break;

			case 9:
				handleKindChange((AbstractDevice)source, (KindNotification)o);
				break;

			case 23:
				handleTargetChange((TargetNotification)o);
				break;

         // Type 24 registers this panel as an observer of the announced device, so that device's
         // later 6, 9 and 768 notifications reach update.
         case 24:
            observeRecord((RecordNotification)o);
            break;
				
			case 768:
				handleFlagChange((AbstractDevice)source, (FlagNotification)o);
				break;

			default:
				break;
		}
	}
	

   /**
    * The order matters: refreshModel empties the model, so restoreSelection must run after it to
    * reload the rows and reapply the selection indices.
    */
   public final void refresh()
   {
      updateTitle();
      refreshModel();
      restoreSelection();
   }


	private void onEntriesChanged(EntriesNotification ven)
	{
		restoreSelectionRows(ven.getEntries()); 
	}
	

	private void onListChanged(ListHolderNotification vnv)
	{
		removeSelectedRows(vnv.getList());
	}
	

	private void handleCodeChange(AbstractDevice source, CodeNotification cnv)
	{
      // Notifications from devices other than the current one are ignored, since the rows shown
      // belong to the current device only.
      if(!source.equals(DeviceManager.getInstance().getCurrentDevice()))
         return;

		// Maps the notified code to a row status: 1 becomes 2 (green), 2 and 5 become 3 (yellow),
		// 3 becomes 1 (red), and any other code becomes 5. The same table is used in
		// handleFlagChange.
		int status = 0;

      // map the notified code to a row status
      switch(cnv.getCode()){
			case 1:
				status = 2;
				break;

			case 2:
				status = 3; 
				break;

			case 3:
				status = 1; 
				break;

         case 5:
				status = 3; 
				break;

			default:
				status = 5; 
				break;
		}

      // CdndDevice and CdneDevice rows are only repainted; the renderer reads the device status
      // directly, so no row status needs to change.
      if(source instanceof CdndDevice || source instanceof CdneDevice)
      {
         streamTable.repaint();
      }
      else if(source.getDeviceType() == 6)
      {
         // For type 6 each row's item takes the mapped status, with the second argument 1, and is
         // then pushed to the model through toggleItem.
         for(int i = 0; i < streamTable.getRowCount(); i++)
         {
            RowItem it = streamModel.getItem(i);

			   // Rows with status 4 or 0 keep their status; every other row takes the mapped
			   // status.
			   if(it.getStatus() != 4 && it.getStatus() != 0)
				   it.setStatus(status, (byte)1);

            // toggleItem also runs for rows whose status did not change, so each row is refreshed
            // and the selection is reapplied once per row.
            toggleItem(it);
         }
      }
      else if(source.getDeviceType() == 33)
      {
         for(int i = 0; i < treeTable.getRowCount(); i++)
         {
            RowItem it = (RowItem)treeTable.getItemAt(i);

            if(it.getStatus() != 4 && it.getStatus() != 0)
               it.setStatus(status, (byte)1);
            toggleItem(it);
         }
      }
      else if(source.getDeviceType() == 32)
      {
         for(int i = 0; i < streamTable.getRowCount(); i++)
         {
            OrionReceiverService svc = receiverModel.getService(i);

            // Receiver services change status only if they also have a bridge; the rest keep their
            // status but are still refreshed.
            if(svc.getStatus() != 4 && svc.getStatus() != 0 && svc.hasBridge())
               svc.setStatus(status, (byte)1);
            toggleItem(svc);
         }
      }
	}


   private void handleKindChange(AbstractDevice source, KindNotification knv)
	{
      if(!source.equals(DeviceManager.getInstance().getCurrentDevice()))
         return;

      // For IpstbDevice, the first and fifth items are hidden and the fourth is shown whatever the
      // kind, and the model is rebuilt.
      if(source instanceof IpstbDevice)
      {
         fifthMenuItem.setVisible(false);
         firstMenuItem.setVisible(false);
         fourthMenuItem.setVisible(true);
         refreshModel();
         return;
      }

      if(source instanceof FirmwareDeviceBase)
      {
         // For firmware devices, the first and fifth items appear only when the kind is 0, there
         // is no firmware and no secondary unit is active.
         boolean cond1 = knv.getKind() == 0;
         boolean drive = ((FirmwareDeviceBase)source).hasFirmware();
         boolean conv = source.getSecondaryUnit() != null && source.getSecondaryUnit().isActive();

         fifthMenuItem.setVisible(cond1 && !drive && !conv);
         firstMenuItem.setVisible(cond1 && !drive && !conv);

         if(source instanceof DvbaDevice)
            fourthMenuItem.setVisible(cond1);
         else
            fourthMenuItem.setVisible(true);
         // Kind 2 hides the second and third items. refreshModel then resets the columns, but the
         // rows are not reloaded here.
         secondMenuItem.setVisible(knv.getKind() != 2);
         thirdMenuItem.setVisible(knv.getKind() != 2);
         // Bridge devices only need their title updated, because updateTitle depends on their
         // bridge mode; other device classes are ignored.
         refreshModel();
      }
      else if(source instanceof BridgeDevice)
         updateTitle();
	}

   private void handleFlagChange(AbstractDevice source, FlagNotification cnv)
   {
      // All failures are swallowed. If either address lookup below returns null, or a type 32 list
      // is empty, the update is silently dropped.
      try{
         AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
         if(dev == null || !dev.equals(source))
            return;

         byte flags = cnv.getFlag();

         switch(dev.getDeviceType()){
            case 6:
            case 21:
            {
               BridgeDevice bdg = (BridgeDevice)dev;
               BridgeConfig bcfg = bdg.getBridgeConfig();
               // Two rows are located by address and port: first by the bridge's own address and
               // port, irow by its source address and port.
               RowItem first = DeviceManager.getInstance().getStreamingListView().findItemByAddress(bcfg.getAddressString(), bcfg.getPort());
               RowItem irow = DeviceManager.getInstance().getStreamingListView().findItemByAddress(bcfg.getSourceAddress().getHostAddress(), bcfg.getSourcePort());

               int status = 0;

               // map the device state to a row status
               switch(source.getStatus()){
                  case 1:
                     status = 2;
                     break;

                  case 2:
                     status = 3; 
                     break;

                  case 3:
                     status = 1; 
                     break;

                  case 5:
                     status = 3; 
                     break;

                  default:
                     status = 5; 
                     break;
               }

               // The flag byte decides which row carries the live status: with flags 0, first gets
               // the mapped status and irow gets 4; otherwise the two are swapped. For example,
               // device status 1 with flags 0 gives first status 2 and irow status 4.
               if(flags == 0)
               {
                  first.setStatus(status, (byte)2);
                  irow.setStatus(4, (byte)2);
               }
               else
               {
                  first.setStatus(4, (byte)2);
                  irow.setStatus(status, (byte)2);
               }
               toggleItem(first);
               toggleItem(irow);
               break;
            }

            case 32:
            {
               // Type 32 takes the first item of the streaming list view as its service and copies
               // the new flags onto that service's bridge config.
               OrionReceiverService svc = (OrionReceiverService)DeviceManager.getInstance().getStreamingListView().getItems().get(0);
               BridgeConfig bdg = svc.getBridge();
               bdg.setFlags(flags);
               toggleItem(svc);
               break;
            }
         }
      }
      catch(Exception ignore) {}  
   }


   private void handleTargetChange(TargetNotification vnv)
   {
      AbstractDevice target = vnv.getTarget();
      if(target == null) return;

      // Targets other than 7, 19 and 20 first get the default actions back, because those three
      // types swap in their own actions; without this reset, a previous target's actions would
      // stay in the menu.
      if(target.getDeviceType() != 7 && target.getDeviceType() != 19 && target.getDeviceType() != 20){
		   secondMenuItem.setAction(ActionFactory.getAction(113));
		   thirdMenuItem.setAction(ActionFactory.getAction(180));
		   fourthMenuItem.setAction(ActionFactory.getAction(49));
		   sixthMenuItem.setAction(ActionFactory.getAction(148));
         seventhMenuItem.setAction(ActionFactory.getAction(156));
	   }

      switch(target.getDeviceType())
      {
		   case 0:
         case 1:
         case 2:
         case 3:
         case 16:
         case 18:
         {
            FirmwareDeviceBase fwd = (FirmwareDeviceBase)target;
            // For these firmware device types, the first and fifth items are shown only when the
            // state is 0, there is no firmware and no secondary unit is active, matching
            // handleKindChange's rule for kind 0.
            boolean cond1 = fwd.getState() == 0;
            boolean drive = fwd.hasFirmware();
            boolean conv = fwd.getSecondaryUnit() != null && fwd.getSecondaryUnit().isActive();

            fifthMenuItem.setVisible(cond1 && !drive && !conv);
            firstMenuItem.setVisible(cond1 && !drive && !conv);
            break;
         }

         case 6:
            fifthMenuItem.setVisible(false);
            firstMenuItem.setVisible(false);
            break;

         case 7:
            // Type 7 binds its own set of actions to the second, third, fourth, sixth and seventh
            // items and shows all menu items.
            secondMenuItem.setAction(ActionFactory.getAction(110));
            thirdMenuItem.setAction(ActionFactory.getAction(166));
            fourthMenuItem.setAction(ActionFactory.getAction(45));
            sixthMenuItem.setAction(ActionFactory.getAction(146));
            seventhMenuItem.setAction(ActionFactory.getAction(154));
		      fifthMenuItem.setVisible(true);
            firstMenuItem.setVisible(true);
            break;

         // PID devices need a full rebuild on target change, in the same order as refresh.
         case 8:
         case 9:
            updateTitle();
            refreshModel();
            restoreSelection();
            break;

         case 12:
            fifthMenuItem.setVisible(false);
            firstMenuItem.setVisible(false);
            break;

         case 19:
         case 20:
            secondMenuItem.setAction(ActionFactory.getAction(192));
            thirdMenuItem.setAction(ActionFactory.getAction(193));
            fourthMenuItem.setAction(ActionFactory.getAction(194));
            sixthMenuItem.setAction(ActionFactory.getAction(197));
            seventhMenuItem.setAction(ActionFactory.getAction(198));
		      fifthMenuItem.setVisible(true);
            firstMenuItem.setVisible(true);
            break;

         case 21:
            fifthMenuItem.setVisible(false);
            firstMenuItem.setVisible(false);
            break;

         case 32:
         {
            fifthMenuItem.setVisible(false);
            firstMenuItem.setVisible(false);
            break;
         }
         case 33:
         {
            fifthMenuItem.setVisible(false);
            firstMenuItem.setVisible(false);
            break;
         }

         // Any other type shows the first and fifth items unless its secondary unit is active.
         default:
         {
            boolean conv = target.getSecondaryUnit() != null && target.getSecondaryUnit().isActive();

            fifthMenuItem.setVisible(!conv);
            firstMenuItem.setVisible(!conv);
            break;
         }
      }
   }

   /**
    * Adds this panel as an observer of the announced device. Registering twice depends on
    * Observable, which ignores duplicates of the same observer.
    */
   private void observeRecord(RecordNotification rnv)
   {
      AbstractDevice rec = rnv.getDevice();
      (rec).addObserver(this);
   }


   private void handleNotification(Observable source, Object o)
   {
      NotificationEvent ev = (NotificationEvent)o;

      // Only events from the streaming list view are handled; NotificationEvents from any other
      // source are ignored.
      if(source == DeviceManager.getInstance().getStreamingListView())
      {
         switch(ev.getType())
         {
            // 50 rebuilds the whole view, 51 and 52 only reload rows and reapply the selection, 53
            // adds and selects one item, and 54 removes one item.
            case 50:
               updateTitle();
               refreshModel();
               restoreSelection();
               break;

            case 51:
            case 52:
               restoreSelection();
               break;

            case 53:
               selectItem((RowItem)ev.getValue());
               break;

            case 54:
               removeItem((RowItem)ev.getValue());
               break;
         }
      }
   }

   /**
    * Adds the row of the given item to the selection, keeping what is already selected. A missing
    * item gives index -1, which selectRows skips; any other failure is swallowed.
    */
   public final void selectByItem(RowItem it)
   {
      try{
         int[] list = new int[1];

         switch(DeviceManager.getInstance().getCurrentDevice().getDeviceType()){
            case 7:
            case 19:
            case 20:
            case 33:
               list[0] = treeTable.indexOfItem(it);
               break;
         
            default:
               list[0] = ((SortableTableModel)streamTable.getModel()).getRowIndex(it);
               break;
         }

         selectRows(list);
      }
      catch(Exception ex) {}
   }


   /**
    * Clears both tables, because only one is visible but either may still hold an old selection.
    */
   public final void clearSelection()
   {
      streamTable.clearSelection();
      treeTable.clearSelection();
   }


	/**
	 * Adds each index to the visible table's selection without clearing it first; an index the
	 * table rejects is skipped and the remaining indices are still tried.
	 */
	public final void selectRows(int[] list)
	{
		for(int i = 0; i < list.length; i++)
      {
         try{
            switch(DeviceManager.getInstance().getCurrentDevice().getDeviceType())
            {
               case 7:
               case 19:
               case 20:
               case 33:
                  treeTable.addRowSelectionInterval(list[i], list[i]);
                  break;
         
               default:
                  streamTable.addRowSelectionInterval(list[i], list[i]);
                  break;
            }
         }
         catch(Exception ex) {}
		}
	}


	/**
	 * Returns the selected view indices of the table that the current device type uses; it needs a
	 * current device.
	 */
	public final int[] getSelectedRows()
	{
      switch(DeviceManager.getInstance().getCurrentDevice().getDeviceType())
      {
         case 7:
         case 19:
         case 20:
         case 33:
            return(treeTable.getSelectedRows());
            
         default:
            return(streamTable.getSelectedRows());
      }
	}

	/**
	 * Returns null, not an empty list, when nothing is selected; otherwise it returns the RowItems
	 * in the order of the selected row indices.
	 */
	public final LinkedList getSelectedItems()
	{
		int[] list;
		LinkedList items = new LinkedList();

      switch(DeviceManager.getInstance().getCurrentDevice().getDeviceType())
      {
         case 7:
         case 19:
         case 20:
         case 33:
            list = treeTable.getSelectedRows();
            if(list.length == 0)
               return(null);
            for(int i = 0; i < list.length; i++)
               items.add((RowItem)treeTable.getItemAt(list[i]));
            break;

         default:
            list = streamTable.getSelectedRows();
            if(list.length == 0)
               return(null);
            for(int i = 0; i < list.length; i++)
               items.add((RowItem)((SortableTableModel)streamTable.getModel()).getRow(list[i]));
            break;
      }

		return(items);
	}


	/**
	 * Always reads pidModel whatever streamTable shows, so the index only means a PID row while
	 * type 8 or 9 is current.
	 */
	public final short getStreamPid(int ix)
	{
		return pidModel.getPid(ix);
	}

	
	// finishes any cell editing in progress and reports whether it succeeded
	public final boolean commitEdits()
	{
		boolean result = true;
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      // With no current device there is nothing to edit, so the call reports success.
      if(dev == null)
         return(true);

      switch(dev.getDeviceType())
      {
         case 7:
            // The dirty flag is cleared before stopping the editor, so the result reflects only
            // what this stopCellEditing call does. When no cell is being edited, the result stays
            // true.
            treeModel.clearDirty();
            if(treeTable.isEditing()){
               // Success needs both the editor to accept the value and the model not to be marked
               // dirty by it; stopCellEditing returns false when the editor rejects the value.
               result = treeTable.getCellEditor().stopCellEditing() && !treeModel.isDirty();
            }
            break;

         case 19:
         case 20:
            muxModel.clearDirty();
            if(treeTable.isEditing()){
               result = treeTable.getCellEditor().stopCellEditing() && !muxModel.isDirty();
            }
            break;

         case 32:
            receiverModel.getSortKeys();
            if(streamTable.isEditing()){
               result = streamTable.getCellEditor().stopCellEditing() && !receiverModel.isSorted();
            }
            break;

         case 33:
            encapsulatedModel.clearDirty();
            if(treeTable.isEditing()){
               result = treeTable.getCellEditor().stopCellEditing() && !encapsulatedModel.isDirty();
            }
            break;

         default:
            streamModel.getRowOrder();
            if(streamTable.isEditing()){
               result = streamTable.getCellEditor().stopCellEditing() && !streamModel.isSorted();
            }
            break;
      }

		return result;
	}

	/**
	 * Looks up the service that owns a configuration node; it returns null when no device is
	 * current or the type is not 7, 19 or 20.
	 */
	public final VegaMuxService findService(ConfigNode node)
	{
      VegaMuxService vms = null;
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      if(dev != null)
      {
         switch(dev.getDeviceType())
         {
            case 7:
               vms = ((OutputTreeTableModel)treeModel).findOutputOf(node);
               break;

            case 19:
            case 20:
               vms = muxModel.findService(node);
               break;

            default:
               break;
         }
      }
      return(vms);
	}

	/**
	 * Only type 7 applies the new stream configuration, reapplying the selection indices
	 * afterwards; other types ignore the call.
	 */
	public final void updateStreamConfig(VegaMuxService node, Multiplex stream)
   {
      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      if(dev != null)
      {
         int[] list = null; 
         switch(dev.getDeviceType())
         {
            case 7:
               list = treeTable.getSelectedRows();
               ((OutputTreeTableModel)treeModel).refreshStreamConfig(node, stream);
               if(list != null) selectRows(list);
               break;

            default:
               break;
         }
      }
   }



	/**
	 * Refreshes the view after an item's status changes and reapplies the previous selection
	 * indices, because the model update can clear the selection.
	 */
	public final void toggleItem(RowItem item)
	{
		int[] list;

      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      if(dev == null)
         return;

      switch(dev.getDeviceType())
      {
         case 7:
            list = treeTable.getSelectedRows();
            treeModel.updateDevice(item);
            if(list != null) selectRows(list);
            break;

         case 19:
         case 20:
            list = treeTable.getSelectedRows();
            muxModel.updateService(item);
            if(list != null) selectRows(list);
            break;

         case 32:
            list = streamTable.getSelectedRows();
            // For type 32 and the stream-table default, the item is not passed on: the model's
            // clearRows2 or clearItems runs instead, and the selection indices are reapplied.
            receiverModel.clearRows2();
            if(list != null) selectRows(list);
            break;

         case 33:
            list = treeTable.getSelectedRows();
            encapsulatedModel.updateDevice(item);
            if(list != null) selectRows(list);
            break;

         default:
            list = streamTable.getSelectedRows();
            streamModel.clearItems();
            if(list != null) selectRows(list);
            break;
      }
	}


	private void showPopupMenu(MouseEvent evt)
	{
		// Acts only on the platform's popup trigger, so a plain left click or a double click
		// passing through here does nothing.
		if(evt.isPopupTrigger())
		{
			int ix = -1;

         AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
         switch(dev.getDeviceType())
         {
            case 7:
            case 19:
            case 20:
            {
					// On tree types the row under the pointer becomes the only selection before
					// the menu opens; the first and fifth items are hidden and the method returns
					// without reaching the shared code below.
					ix = treeTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
					treeTable.setRowSelectionInterval(ix, ix);
               firstMenuItem.setVisible(false);
               fifthMenuItem.setVisible(false);

		         sixthMenuItem.setVisible(true);
		         seventhMenuItem.setVisible(true);
               popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
               return;
            }

            case 8:
            case 9:
	         // Types 8, 9, 32 and 33 never show the menu.
	         case 32:
	         case 33:
               return;

	         case 12:
					ix = streamTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
               firstMenuItem.setVisible(false);
               fifthMenuItem.setVisible(false);
               break;

            default:
            {
               // The first and fifth items are hidden in mode code 1, for firmware devices that
               // have firmware, and when a secondary unit is active.
               boolean aut = DeviceManager.getInstance().getModeCode() == 1;
               boolean conv = dev.getSecondaryUnit() != null && dev.getSecondaryUnit().isActive();
               FirmwareDeviceBase fwd = null;
               boolean drive = false;
               if(dev instanceof FirmwareDeviceBase)
               {
                  fwd = (FirmwareDeviceBase)dev;
                  drive = fwd.hasFirmware();
               }
					ix = streamTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
					if(aut || drive || conv || dev.getDeviceType() == 12)
               {
                  firstMenuItem.setVisible(false);
                  fifthMenuItem.setVisible(false);
					}
               else
               {
                  firstMenuItem.setVisible(true);
		            fifthMenuItem.setVisible(true);
					}
               break;
            }
         }

         sixthMenuItem.setVisible(true);
         seventhMenuItem.setVisible(true);
         // The menu is shown first and the clicked row is selected afterwards, replacing any
         // earlier selection.
         popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
			streamTable.setRowSelectionInterval(ix, ix);
		}
	}

	/**
	 * Runs a row action on double click: action 113 for rows with status 0 or 1 and action 180 for
	 * other rows, unless mode code 2 is active or the cell is being edited.
	 */
	private void handleDoubleClick(MouseEvent evt)
	{
		int row, col;
      RowItem item = null;

      switch(DeviceManager.getInstance().getCurrentDevice().getDeviceType())
      {
         case 7:
				row = treeTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
				col = treeTable.columnAtPoint(new Point(evt.getX(), evt.getY()));
            item = (RowItem)treeTable.getItemAt(row);
				// A double click on an editable cell of a row with status 0 or 1 is left to the
				// editor, so no action runs.
				if(treeTable.getModel().isCellEditable(row, col) && (item.getStatus() == 0 || item.getStatus() == 1))
					item = null;
            else
            {
               AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
               String vers = dev.getNameFormat().getFormat();
               // When the device's name-format version compares at or above "v2.5.3", type 7 runs
               // action 113 at once whatever the row status. For example, a status 2 row then gets
               // 113 instead of 180.
               if(ByteUtils.compareVersions(vers, "v2.5.3") >= 0)
               {
					   item = null;
                  BaseManagerAction action = ActionFactory.getAction(113);
                  action.actionPerformed(null);
               }
            }
				break;

         case 19:
         case 20:
         case 33:
				row = treeTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
				col = treeTable.columnAtPoint(new Point(evt.getX(), evt.getY()));
            item = (RowItem)treeTable.getItemAt(row);
				if(treeTable.getModel().isCellEditable(row, col) && (item.getStatus() == 0 || item.getStatus() == 1))
					item = null;
				break;

         default:
   			row = streamTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
   			col = streamTable.columnAtPoint(new Point(evt.getX(), evt.getY()));
				// On streamTable only a double click on a non-editable cell selects an item;
				// editable cells are left to the cell editor.
				if(!streamTable.isCellEditable(row, col))
		   			item = (RowItem)((SortableTableModel)streamTable.getModel()).getRow(row);
            break;
      }

      // In mode code 2 no action runs on double click.
      if(item != null && DeviceManager.getInstance().getModeCode() != 2)
		{
			if(item.getStatus() == 0 || item.getStatus() == 1)
			{
				BaseManagerAction action = ActionFactory.getAction(113);
				action.actionPerformed(null);
			}
			else
			{
				BaseManagerAction action = ActionFactory.getAction(180);
				action.actionPerformed(null);
			}
		}
	}


	private void onSelectionChanged(ListSelectionEvent e)	
   {
		// Intermediate events fired while the user is still dragging a selection are skipped; only
		// the final selection is handled.
		if(e.getValueIsAdjusting())
			return;

      AbstractDevice dev = (DeviceManager.getInstance()).getCurrentDevice();
      // For types 6 and 21 any selection is cleared at once. The clear fires a second event with
      // an empty selection, which then stops at the length check below.
      if(dev != null && (dev.getDeviceType() == 6 || dev.getDeviceType() == 21)){
			streamTable.clearSelection();
			// (the former details panel showed the selection; this list is the view now)
			return;
		}

		int[] list = streamTable.getSelectedRows();

		// Only a single selected row goes further; no selection and multiple selections both
		// return.
		if(list.length == 0 || list.length > 1){
			// (the former details panel showed the selection; this list is the view now)
			return;
		}

		if(dev != null && (dev.getDeviceType() == 9 || dev.getDeviceType() == 8 || dev.getDeviceType() == 32 || dev.getDeviceType() == 33))
      {
			// (the former details panel showed the selection; this list is the view now)
			return;
      }
      RowItem item = (RowItem)((SortableTableModel)streamTable.getModel()).getRow(list[0]);
		// (the former details panel showed the selection; this list is the view now)
	}


	/**
	 * Sorts the visible model by the clicked column's model index, after mapping the click
	 * position through the current tableHeader's column model.
	 */
	private void handleHeaderClick(MouseEvent evt)
	{
		// The column is taken from the view position, and getModelIndex converts it, so the sort
		// still targets the right column after a resize.
		TableColumnModel colModel = tableHeader.getColumnModel();
		int index = colModel.getColumnIndexAtX(evt.getX());
		final int mindex = colModel.getColumn(index).getModelIndex();

      AbstractDevice dev = DeviceManager.getInstance().getCurrentDevice();
      switch(dev.getDeviceType())
      {
         case 7:
         {
            // Column 0 never sorts tree tables.
            if(mindex > 0)
            {
               Vector exp = new Vector(0);
               JTree tr = treeTable.getTree();

               // The expanded tree paths are recorded before sorting and expanded again
               // afterwards, so the branches the user had open stay open after toggleSort reorders
               // the rows.
               for(int i = 0; i < treeTable.getRowCount(); i++){
                  if(tr.isExpanded(i))
                     exp.add(tr.getPathForRow(i));
               }

               // Pending cell edits are committed before the rows move, so an edit is not applied
               // to whatever row ends up under the editor.
               commitEdits();
               treeModel.toggleSort(mindex);
               tableHeader.repaint();

               for(int i = 0; i < exp.size(); i++){
                  tr.expandPath((TreePath)exp.get(i));
               }
            }
            break;
         }

         case 19:
         case 20:
         {
            if(mindex > 0)
            {
               Vector exp = new Vector(0);
               JTree tr = treeTable.getTree();

               for(int i = 0; i < treeTable.getRowCount(); i++){
                  if(tr.isExpanded(i))
                     exp.add(tr.getPathForRow(i));
               }

               commitEdits();
               muxModel.toggleSort(mindex);
               tableHeader.repaint();

               for(int i = 0; i < exp.size(); i++){
                  tr.expandPath((TreePath)exp.get(i));
               }
            }
            break;
         }

         case 33:
         {
            if(mindex > 0)
            {
               Vector exp = new Vector(0);
               JTree tr = treeTable.getTree();

               for(int i = 0; i < treeTable.getRowCount(); i++){
                  if(tr.isExpanded(i))
                     exp.add(tr.getPathForRow(i));
               }

               commitEdits();
               encapsulatedModel.toggleSort(mindex);
               tableHeader.repaint();

               for(int i = 0; i < exp.size(); i++){
                  tr.expandPath((TreePath)exp.get(i));
               }
            }
            break;
         }

         case 8:
         case 9:
         {
            if(mindex > 0){
               pidModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }
         case 32:
         {
            if(mindex > 0){
               commitEdits();
               receiverModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }

         case 3:
         {
            DvbcDevice dvbcDevice = (DvbcDevice)dev;
            // Column 4 sorts only in device mode 1; in other modes a click on it does nothing.
            if(dvbcDevice.getMode() != 1 && mindex == 4)
               return;

            // Editable devices can also sort by column 0, which read-only devices cannot.
            if(mindex > 0 || dvbcDevice.isEditable())
            {
               commitEdits();
               streamModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }
         case 0:
         case 16:
         {
            DvbsDevice dvbsDevice = (DvbsDevice)dev;
            if(dvbsDevice.getMode() != 1 && mindex == 4)
               return;

            if(mindex > 0 || dvbsDevice.isEditable())
            {
               commitEdits();
               streamModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }

         case 1:
         {
            DvbtDevice dvbtDevice = (DvbtDevice)dev;
            if(dvbtDevice.getMode() != 1 && mindex == 4)
               return;

            if(mindex > 0 || dvbtDevice.isEditable())
            {
               commitEdits();
               streamModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }
            
         // Types 5, 6 and 21 sort by any column except 0, with no mode check.
         case 5:
         case 6:
         case 21:
         {
            if(mindex > 0){
               commitEdits();
               streamModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }

         case 12:
         {
            IpstbDevice bridge = (IpstbDevice)dev;
            if(bridge.getMode() != 1 && mindex == 4)
               return;

            if(mindex > 0){
               commitEdits();
               streamModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }

	      case 2:
         case 18:
         {
            DvbaDevice dvba = (DvbaDevice)dev;
            if(dvba.getMode() != 1 && mindex == 4)
               return;

            if(mindex > 0){
               commitEdits();
               streamModel.toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }

         default:
         {
            // For types not listed, column 4 never sorts, and the model is taken from streamTable
            // through the SortableTableModel cast.
            if(mindex == 4)
               return;

            if(mindex > 0){
               commitEdits();
               ((SortableTableModel)streamTable.getModel()).toggleSort(mindex);
               tableHeader.repaint();
            }
            break;
         }
      }
	}

   /** The excluded PID shown in that row of the PID list. */
   public final short getPidAt(int row)
   {
      // Reads pidModel directly, just as getStreamPid does.
      return pidModel.getPid(row);
   }
}
