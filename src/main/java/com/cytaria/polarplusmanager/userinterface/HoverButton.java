/*
 * Builds a borderless, transparent 27×27 button that can take its action from a BaseManagerAction.
 * When ThemeManager reports theme 1, a mouse listener makes it opaque sky blue with a raised bevel
 * on hover and a lowered bevel on press, and restores transparency with no border on exit. Other
 * themes get no hover styling.
 */
package com.cytaria.polarplusmanager.userinterface;

import com.cytaria.polarplusmanager.userinterface.actions.BaseManagerAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;

public final class HoverButton
    extends JButton
{
    public HoverButton()
    {
        initButton("");
    }
    
    public HoverButton(BaseManagerAction action)
    {
        // The action is set before initButton, so the setText("") there replaces any text the
        // action supplied.
        super.setAction(action);
        initButton("");
    }
    
    private void initButton(
        String text)
    {
        setBorder(null);
        super.setText(text);
        setOpaque(false);
        setPreferredSize(new Dimension(27, 27));
        
        // The theme is read once, at construction, so a later theme change neither adds nor
        // removes the listener on existing buttons.
        switch (ThemeManager.getInstance().getTheme())
        {
        case 1:
            addMouseListener(new MouseAdapter()
            {
                public final void mouseEntered(
                    MouseEvent e)
                {
                    setOpaque(true);
                    setBackground(new Color(0x00, 0xB4, 0xFF));
                    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                }
                
                public final void mouseExited(
                    MouseEvent e)
                {
                    setOpaque(false);
                    setBorder(null);
                }
                
                public final void mousePressed(
                    MouseEvent e)
                {
                    setOpaque(true);
                    setBackground(new Color(0x00, 0xB4, 0xFF));
                    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                }
            });
            break;
        default:
            break;
        }
    }
}
