package com.cytaria.polarplusmanager.userinterface.groups;

import com.cytaria.polarplusmanager.dao.ChannelSelection;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A device box of the group diagram: where it is drawn and the channel selection that places it.
 */
interface DiagramDevice {

    ChannelSelection getChannelSelection();

    int getX();

    int getCenterY();

    int getWidth();

    int getHeight();

    Rectangle getBounds();

    void setX(int x);

    void setY(int y);

    void paint(Graphics g);
}
