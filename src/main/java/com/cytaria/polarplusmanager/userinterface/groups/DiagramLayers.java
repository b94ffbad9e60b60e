package com.cytaria.polarplusmanager.userinterface.groups;

import java.awt.Graphics;
import java.util.Vector;

/**
 * The devices of the group diagram by level (column), and the connections between them.
 */
interface DiagramLayers {

    /** Returns false when the device is already on that level. */
    boolean addDevice(int level, DiagramDevice diagramDevice);

    Vector getDevices();

    void addConnection(DiagramConnection connection);

    void paint(Graphics g);

    void clear();
}
