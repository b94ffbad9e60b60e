package com.cytaria.polarplusmanager.userinterface.groups;

import java.awt.Graphics;
import java.awt.geom.Line2D;

/**
 * A line of the group diagram from one device box to another, with optional bends.
 */
interface DiagramConnection {

    DiagramDevice getSource();

    /** The straight line between the two boxes. */
    Line2D.Double createLine();

    void addBend(int x, int y);

    void paint(Graphics g);
}
