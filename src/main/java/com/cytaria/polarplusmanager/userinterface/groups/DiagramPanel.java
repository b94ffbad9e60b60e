/*
 * Draws a routing table as a left-to-right diagram of device boxes joined by lines, rebuilt from
 * scratch on every repaint. loadDevices wraps each routing-table entry in a box object that keeps
 * its ChannelSelection and draws itself. paintComponent then clears the layered model, gives each
 * box a column by walking included ids depth-first, and builds one connection per excluded id
 * whose target was placed, before painting. The layered model stores boxes per column, positions
 * them while painting, and adds two bends to any connection whose straight line crosses a box. The
 * device list is shared state, and nothing is drawn until loadDevices has filled it.
 */
package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarplusmanager.dao.ChannelSelection;
import com.cytaria.polarplusmanager.dao.RoutingTable;
import com.cytaria.polarplusmanager.dao.AbstractDevice;
import com.cytaria.polarplusmanager.dao.OrionReceiver;
import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class DiagramPanel extends PaintedPanel implements TraceLog {

    /**
     * Null until loadDevices runs, and paintComponent draws nothing while it stays null. Each
     * element is a DiagramDevice built in loadDevices, and assignLevel and findDevice search this
     * list by default id.
     */
    private Vector devices = null;

    /**
     * Column model rebuilt on each repaint: it is cleared, filled by assignLevels and
     * createConnections, then painted. Box positions are only set inside its paint, so bounds read
     * before that still hold the previous or initial coordinates.
     */
    private DiagramLayers layers = new DiagramLayers() {
        // Maps a column number to a Hashtable from row index to device. Row indices run densely
        // from 0 because addDevice uses the current size as the next key.
        private Hashtable levels = new Hashtable(0);
        // Connections in insertion order; addConnection skips one already contained.
        private Vector connections = new Vector(0);

        /**
         * Tells whether the straight line of the connection crosses any device box.
         */
        private boolean intersects(DiagramConnection connection) {
            // Every connection is tested against every box of every column, source and target
            // included. Because results are ORed, the loop keeps going after the first hit.
            boolean ret = false;

            for (Enumeration keys = levels.keys(); keys.hasMoreElements();) {
                Integer key = (Integer)keys.nextElement();
                Hashtable diagramDevices = (Hashtable)levels.get(key);

                for (Enumeration values = diagramDevices.elements(); values.hasMoreElements();) {
                    DiagramDevice device = (DiagramDevice)values.nextElement();
                    Rectangle rect = device.getBounds();
                    Line2D.Double line = connection.createLine();

                    ret = ret  || rect.intersectsLine(line);
                }
            }

            return ret;
        }

        // Returns true when the device was stored. A missing column is created with the device at
        // row 0. Otherwise the device gets a row equal to the column's current count, so a column
        // holding rows 0 and 1 gives row 2. A device already in that column is refused, but the
        // same device can still be stored in a different column.
        public boolean addDevice(int level, DiagramDevice diagramDevice) {

            boolean ret = false;
            Hashtable list = (Hashtable)levels.get(new Integer(level));

            if (list == null) {
                list = new Hashtable(0);
                levels.put(new Integer(level), list);
                list.put(new Integer(0), diagramDevice);
                ret = true;
            } else if (! list.containsValue(diagramDevice)) {
                int size = list.keySet().size();
                list.put(new Integer(size), diagramDevice);
                ret = true;
            }

            return ret;
        }

        // Flattens all columns into one new Vector. The order follows Hashtable enumeration, which
        // is unspecified, and a device stored in two columns appears twice.
        public Vector getDevices() {
            Vector devices = new Vector(0);
            for (Enumeration keys = levels.keys(); keys.hasMoreElements();) {
                Integer key = (Integer)keys.nextElement();
                Hashtable diagramDevices = (Hashtable)levels.get(key);

                if (diagramDevices != null) {
                    devices.addAll(diagramDevices.values());
                }
            }

            return devices;
        }

        public void addConnection(DiagramConnection connection) {
            if (! connections.contains(connection)) {
                connections.add(connection);
            }
        }

        // Boxes are painted first, so lines are drawn over them.
        public void paint(Graphics g) {

            for (Enumeration keys = levels.keys(); keys.hasMoreElements();) {
                Integer key = (Integer)keys.nextElement();
                Hashtable diagramDevices = (Hashtable)levels.get(key);

                if (diagramDevices != null) {
                    for (Enumeration values = diagramDevices.keys(); values.hasMoreElements();) {
                        Integer id = (Integer)values.nextElement();
                        DiagramDevice device = (DiagramDevice)diagramDevices.get(id);

                        // With the 60×30 box size, column 1, row 0 gives x = 1*60*2 = 120 and y =
                        // (0+1)*30*2 = 60, while column 0, row 2 gives x = 0 and y = 180. Rows
                        // start one step down, so a band two box heights tall stays empty at the
                        // top.
                        device.setX(key.intValue() * device.getWidth() * 2);
                        device.setY((id.intValue() + 1) * device.getHeight() * 2);

                        device.paint(g);
                    }
                }
            }

            // Connections are tested only after every box has its position for this paint, since
            // intersects reads the boxes' current bounds.
            for (Enumeration values = connections.elements(); values.hasMoreElements();) {
                DiagramConnection connection = (DiagramConnection)values.nextElement();

                // When the straight line crosses a box, two bend points one box height off the
                // line's start route it around. For example, a line from (61,75) to (239,75) with
                // 60×30 boxes gets bends at (121,45) and (179,45). Bends last only until the next
                // repaint, which clears the model and recreates every connection.
                if (intersects(connection)) {
                    Line2D.Double line = connection.createLine();

                    int width = connection.getSource().getWidth();
                    int height = connection.getSource().getHeight();

                    // A start at the same height as the end or lower on screen (larger y) routes
                    // above, otherwise below. Both bends share the start's y shifted by one box
                    // height.
                    if (line.getY1() >= line.getY2()) {
                        connection.addBend((int)line.getX1() + width, (int)line.getY1() - height);
                        connection.addBend((int)line.getX2() - width, (int)line.getY1() - height);
                    } else {
                        connection.addBend((int)line.getX1() + width, (int)line.getY1() + height);
                        connection.addBend((int)line.getX2() - width, (int)line.getY1() + height);
                    }
                }
                // Every connection is painted, bent or not.
                connection.paint(g);
            }
        }

        // Called at the start of each paintComponent so boxes and connections from the last
        // repaint do not pile up.
        public void clear() {
            this.levels.clear();
            this.connections.clear();
        }
    };

    /**
     * The preferred size is two fifths of the screen width by one third of its height. An
     * exception from the toolkit, such as in a headless environment, is swallowed and leaves the
     * preferred size unset.
     */
    public DiagramPanel() {
        super();
        try {
            initBackground();
            setPreferredSize(new Dimension((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 2.0 / 5.0), (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 3.0)));
        } catch (Exception ex) {}
    }

    private void initBackground() {
        setBackground(Color.white);
    }

    /**
     * Only devices with no excluded ids start a placement. Those that also have no included ids
     * are collected for column 0. The rest go through assignLevel, which also places every device
     * their included ids name. A device with excluded ids appears only if some placed device
     * includes it.
     */
    private void assignLevels() {

        Vector lastLevelDevices = new Vector(0);

        for (int i = 0; i < devices.size(); i++) {
            DiagramDevice device = (DiagramDevice)devices.get(i);
            ChannelSelection table = device.getChannelSelection();

            if (table.getExcludedCount() == 0) {
                if (table.getIncludedCount() == 0) {
                    lastLevelDevices.add(device);
                } else {
                    assignLevel(device);
                }
            }
        }

        // The collected devices are added after the recursive pass, and addDevice ignores any that
        // recursion already put in column 0.
        for (int i = 0; i < lastLevelDevices.size(); i++) {
            DiagramDevice device = (DiagramDevice)lastLevelDevices.get(i);
            this.layers.addDevice(0, device);
        }
    }

    /**
     * Places the device on the level after the deepest of its included devices
     * and returns the level that follows it.
     */
    private int assignLevel(DiagramDevice diagramDevice) {
        // If A includes B and B includes nothing, B lands in column 0 and its call returns 1. A
        // then lands in column max(0,1) = 1, and the call for A returns 2.
        int level = 0;

        try {
            ChannelSelection table = diagramDevice.getChannelSelection();
            Vector channels = table.getIncludedIds();

            for (int i = 0; i < channels.size(); i++) {
                Short id = (Short)channels.get(i);
                // When no device has this default id, findDevice returns null. The nested
                // assignLevel then ends in its catch and returns 0, which leaves level unchanged.
                DiagramDevice device = findDevice(this.devices, id.shortValue());

                level = Math.max(level, assignLevel(device));
            }

            // Reached only when every included id was processed. An exception earlier skips
            // placement and returns the depth found so far.
            this.layers.addDevice(level, diagramDevice);
            return level + 1;

        } catch (Exception ex) {
            LOGGER.debug("ERROR processing Device: " + ex.toString(), ex);
        }
        return level;
    }

    /**
     * Linear search that returns the first device whose default id equals id, or null. Any
     * exception is logged with the id shown as unsigned 16-bit, so short -1 appears as 65535.
     */
    private static DiagramDevice findDevice(Vector diagramDevices, short id) {
        try {
            for (int i = 0; i < diagramDevices.size(); i++) {
                DiagramDevice device = (DiagramDevice)diagramDevices.get(i);
                if (device.getChannelSelection().getDefaultId() == id) {
                    return device;
                }
            }
        } catch (Exception ex) {
            LOGGER.debug("ERROR getting a DiagramDevice by a Node Identifier " + (Integer.toString(id & 0xFFFF)));
        }
        return null;
    }

    /**
     * Links only boxes already placed in the model, so assignLevels must run first in each
     * repaint. Each excluded id of a placed device yields a connection from that device to the
     * placed device with that default id, and ids with no placed match are skipped. An exception
     * stops the whole pass after logging and keeps the connections added so far.
     */
    private void createConnections() {
        try {
            Vector allDiagramDevices = layers.getDevices();
            for (int i = 0; i < allDiagramDevices.size(); i++) {
                DiagramDevice srcDiagramDevice = (DiagramDevice)allDiagramDevices.get(i);
                ChannelSelection selection = srcDiagramDevice.getChannelSelection();
                Vector ids = selection.getExcludedIds();

                for (int j = 0; j < ids.size(); j++) {
                    final short id = ((Short)ids.get(j)).shortValue();
                    final DiagramDevice trgDiagramDevice = findDevice(allDiagramDevices, id);
                    if (trgDiagramDevice == null) {
                        continue;
                    }
                    // These final copies let the anonymous connection capture this iteration's
                    // source and target.
                    final DiagramDevice sourceDevice = srcDiagramDevice;

                    DiagramConnection diagramConnection = new DiagramConnection() {

                        private DiagramDevice source = sourceDevice;
                        private DiagramDevice target = trgDiagramDevice;

                        // Bend coordinates are kept as parallel lists: index i of xs pairs with
                        // index i of ys, and addBend keeps them aligned.
                        private Vector xs = new Vector(0);
                        private Vector ys = new Vector(0);

                        public DiagramDevice getSource() {
                            return source;
                        }

                        // Endpoints lie one pixel outside the boxes, unlike paint, which uses the
                        // exact edges. This way the crossing test does not count the source and
                        // target merely for touching the line's ends.
                        public Line2D.Double createLine() {
                            int x1 = source.getX() + source.getWidth() + 1;
                            int y1 = source.getCenterY();

                            int x2 = target.getX() - 1;
                            int y2 = target.getCenterY();

                            return new Line2D.Double(x1, y1, x2, y2);
                        }

                        public void addBend(int x, int y) {
                            xs.add(new Integer(x));
                            ys.add(new Integer(y));
                        }

                        public void paint(Graphics g) {
                            if ((source != null) && (target != null)) {

                                // The drawn path runs from the source's right edge at mid height,
                                // through the bends in insertion order, to the target's left edge
                                // at mid height.
                                int x1 = source.getX() + source.getWidth();
                                int y1 = source.getCenterY();

                                int x2 = target.getX();
                                int y2 = target.getCenterY();
                                
                                if (g instanceof Graphics2D) {
                                	// Set antialiasing on
                                	Graphics2D g2d = (Graphics2D)g;
                                    
                                	Color color = g2d.getColor();
                                	Stroke stroke = g2d.getStroke();
                                	
                                	// The colour, stroke and antialiasing hint are saved and put
                                	// back after drawing, so they do not leak into later painting
                                	// with the same Graphics.
                                	Object originalKeyAA = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                                	g2d.setColor(Color.black);
                                    g2d.setStroke(new BasicStroke(2.0f));
                                    
                                    HashMap hashMap = new HashMap(1);
                                    hashMap.put(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                                    // addRenderingHints sets only the keys in the map and leaves
                                    // the other hints in place.
                                    g2d.addRenderingHints(hashMap);

                                    GeneralPath path = new GeneralPath();
                                    path.moveTo(x1, y1);
                                    for (int i = 0; i < xs.size(); i++) {
                                        path.lineTo(((Integer)xs.get(i)).intValue(), ((Integer)ys.get(i)).intValue());
                                    }
                                    path.lineTo(x2, y2);

                                    g2d.draw(path);

                                    // Restore the original color, stroke and antialiasing
                                    g2d.setColor(color);
                                    g2d.setStroke(stroke);
                                    // The same map is reused to put back the saved antialiasing
                                    // value.
                                    hashMap.clear();
                                    hashMap.put(RenderingHints.KEY_ANTIALIASING,originalKeyAA);
                                    g2d.addRenderingHints(hashMap);
                                    
                                } else {
                                	// The plain Graphics fallback draws the same polyline as
                                	// separate segments, each starting where the last ended, with
                                	// one-pixel lines and no antialiasing.
                                	Color color = g.getColor();
                                	
                                	g.setColor(Color.black);
                                    
                                	int px = 0, py = 0;
                                    for (int i = 0; i < xs.size(); i++) {
                                        px = ((Integer)xs.get(i)).intValue();
                                        py = ((Integer)ys.get(i)).intValue();
                                        g.drawLine(x1, y1, px, py);
                                        x1 = px;
                                        y1 = py;
                                    }
                                    g.drawLine(x1, y1, x2, y2);
                                    
                                    g.setColor(color);
                            	}
                            }
                        }
                    };

                    layers.addConnection(diagramConnection);
                }
            }
        } catch (Exception ex) {
            LOGGER.debug("ERROR creating diagram Connections: " + ex.toString(), ex);
        }
    }

    /**
     * Rebuilds the whole model from the current device list on each repaint: clear, place,
     * connect, then paint. The bold font set here is used for box labels and is restored
     * afterwards, so other painting keeps the caller's font.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Font font = g.getFont();
        g.setFont(UiConstants.tahomaBoldFont);

        this.layers.clear();
        if (devices != null) {
            assignLevels();
            createConnections();

            this.layers.paint(g);
        }

        g.setFont(font);
    }

    /**
     * Replaces the device list with one box per device in the routing table, pairing each with its
     * ChannelSelection entry. Only the list changes, and nothing here requests a repaint.
     */
    public void loadDevices(RoutingTable routingTable) {
        devices = new Vector(0);
        for (Enumeration values = routingTable.getDevices(); values.hasMoreElements();) {
            final AbstractDevice routedDevice = (AbstractDevice)values.nextElement();
            final ChannelSelection table = routingTable.getEntry(routedDevice);
            DiagramDevice diagramDevice = new DiagramDevice() {

                private AbstractDevice device = routedDevice;
                private ChannelSelection selection = table;

                // The box starts at 50,50 with a fixed 60×30 size. layers.paint overwrites x and y
                // on every repaint, while width and height set the column and row spacing.
                private int x = 50;
                private int y = 50;
                private int width = 60;
                private int height = 30;

                public ChannelSelection getChannelSelection() {
                    return selection;
                }

                public int getX() {
                    return x;
                }

                private int getCenterX() {
                    return x + width / 2;
                }

                public int getCenterY() {
                    return y + height / 2;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }

                public Rectangle getBounds() {
                    return new Rectangle(x, y, width, height);
                }

                public void setX(int x) {
                    this.x = x;
                }

                public void setY(int y) {
                    this.y = y;
                }

                // Fills the box blue, then draws a black outline that a white one at the same
                // place immediately covers, so the visible border is white. The label's baseline
                // sits two pixels above the bottom edge, and the unsigned default id starts at the
                // box centre.
                public void paint(Graphics g) {

                    Color color = g.getColor();

                    g.setColor(Color.blue);
                    g.fillRect(x, y, width, height);

                    g.setColor(Color.black);
                    g.drawRect(x, y, width, height);

                    g.setColor(Color.white);
                    g.drawRect(x, y, width, height);

                    g.drawString(getLabel(), x, y + height - 2);
                    g.drawString(Integer.toString(selection.getDefaultId() & 0xFFFF), getCenterX(), getCenterY() + 2);

                    g.setColor(color);
                }

                // Maps the device's type code to a short text label; any code not listed gives
                // "DVBU".
                private String getLabel() {
                    String label;

                    switch (device.getDeviceType()) {
                        case 2:
                            label = new String("DVBA");
                            break;
                        case 3:
                            label = new String("DVBC");
                            break;
                        case 4:
                            label = new String("DVBH");
                            break;
                        case 0:
                            label = new String("DVBS");
                            break;
                        case 1:
                            label = new String("DVBT");
                            break;
                        case 8:
                            label = new String("CDNE");
                            break;
                        case 9:
                            label = new String("CDND");
                            break;
                        case 5:
                            label = new String("TRANS");
                            break;
                        case 6:
                            label = new String("BRIDGE");
                            break;
                        case 7:
                            label = new String("IPMUX");
                            break;
                        case 12:
                            label = new String("IPSTB");
                            break;
                        case 16:
                            label = new String("DVBS2");
                            break;

                        case 18:
                            label = new String("BRIDGE-IN");
                            break;
                        case 19:
                            label = new String("MUX-ASI");
                            break;
                        case 20:
                            label = new String("MUX-COFDM");
                            break;
                        case 21:
                            label = new String("BRIDGE-COFDM");
                            break;

                        case 33:
                            label = new String("ORION-ENC");
                            break;
                        case 32:
                            // Type 32 is cast to OrionReceiver, so any device reporting that type
                            // must be one. The label gains "-GWAY" for mode 0. For mode 1 it gains
                            // "-S" or "-S2" when the first device type is 0 or 16, and in every
                            // other case it stays "ORION-RCV".
                            OrionReceiver receiver = (OrionReceiver)device;

                            label = new String("ORION-RCV");
                            switch (receiver.getMode()) {
                                case 0:
                                    label = label.concat("-GWAY");
                                    break;
                                case 1:
                                    switch (receiver.getFirstDeviceType()) {
                                        case 0:
                                            label = label.concat("-S");
                                            break;
                                        case 16:
                                            label = label.concat("-S2");
                                            break;

                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;

                        default:
                            label = "DVBU";
                            break;
                    }
                    return label;
                }
            };
            devices.add(diagramDevice);
        }
    }
}
