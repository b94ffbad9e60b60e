/*
 * Keeps tab title colours in step with the theme when ThemeManager reports style 1 or 3. Each add,
 * addTab and insertTab override calls the JTabbedPane method first, then gives the new tab a
 * transparent background and a white title unless it is the selected tab. setSelectedIndex and
 * remove then swap white and black so that the selected title is black and the others white.
 * setTabAlert paints a title red and restores the style's colour when the alert is cleared. The
 * style is read on each call, so tabs already added keep the colours they were given.
 */
package com.cytaria.polarplusmanager.userinterface;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public final class ColoredTabbedPane extends JTabbedPane
{
    public ColoredTabbedPane()
    {
    }

    public final Component add(Component component)
    {
        Component addedComponent;
        addedComponent = super.add(component);
        // The tab's position is looked up after the add, because the overloads without an index
        // let JTabbedPane choose where the tab goes.
        int i = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(i, UiConstants.transparentColor);
                // Only unselected tabs are whitened, so a tab that is selected as soon as it is
                // added keeps its default title colour.
                if(getSelectedIndex() != i) setForegroundAt(i, Color.white);
                break;
        }
        return addedComponent;
    }

    /**
     * These overloads take the index the caller gave as the new tab's position, or look the tab up
     * when -1 asks for it to be appended.
     */
    public final Component add(Component component, int index)
    {
        Component addedComponent = super.add(component, index);
        if(index == -1) index = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(index, UiConstants.transparentColor);
                if(getSelectedIndex() != index) setForegroundAt(index, Color.white);
                break;
        }
        return addedComponent;
    }

    public final void add(Component component, Object constraints)
    {
        super.add(component, constraints);
        int i = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(i, UiConstants.transparentColor);
                if(getSelectedIndex() != i) setForegroundAt(i, Color.white);
                break;
        }
    }

    public final void add(Component component, Object constraints, int index)
    {
        super.add(component, constraints, index);
        if(index == -1) index = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(index, UiConstants.transparentColor);
                if(getSelectedIndex() != index) setForegroundAt(index, Color.white);
                break;
        }
    }

    public final Component add(String title, Component component)
    {
        Component addedComponent;
        addedComponent = super.add(title, component);
        int i = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(i, UiConstants.transparentColor);
                if(getSelectedIndex() != i) setForegroundAt(i, Color.white);
                break;
        }
        return addedComponent;
    }

    public final void addTab(String title, Component component)
    {
        super.addTab(title, component);
        int i = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(i, UiConstants.transparentColor);
                if(getSelectedIndex() != i) setForegroundAt(i, Color.white);
                break;
        }
    }

    public final void addTab(String title, Icon icon, Component component)
    {
        super.addTab(title, icon, component);
        int i = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(i, UiConstants.transparentColor);
                if(getSelectedIndex() != i) setForegroundAt(i, Color.white);
                break;
        }
    }

    public final void addTab(String title, Icon icon, Component component, String tip)
    {
        super.addTab(title, icon, component, tip);
        int i = indexOfComponent(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                setBackgroundAt(i, UiConstants.transparentColor);
                if(getSelectedIndex() != i) setForegroundAt(i, Color.white);
                break;
        }
    }

    public final void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        super.insertTab(title, icon, component, tip, index);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                // Unlike the add overloads, the caller's index is used as given, with no lookup of
                // the tab's position.
                setBackgroundAt(index, UiConstants.transparentColor);
                if(getSelectedIndex() != index) setForegroundAt(index, Color.white);
                break;
        }
    }

    public final void remove(Component component)
    {
        super.remove(component);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                // After a removal the selection may move to a tab that was white while unselected,
                // so that tab is turned black. The change is made only from white, so a red alert
                // title stays red. With no tabs left the index is -1 and nothing changes.
                int index = getSelectedIndex();
                if(index != -1 && (getForegroundAt(index)).equals(Color.white))
                    setForegroundAt(index, Color.black);
                break;
        }
    }

    public final void setSelectedIndex(int index) throws IndexOutOfBoundsException
    {
        // The superclass call comes first so that getSelectedIndex in the loop sees the new index.
        // An out-of-range index throws before any colour changes.
        super.setSelectedIndex(index);
        switch(ThemeManager.getInstance().getStyle())
        {
            case 1:
            case 3:
                // Colours are swapped only between white and black, so red alert titles survive
                // selection changes. Example: tabs 0, 1 and 2, with 0 selected and 1 in alert.
                // Selecting 2 turns tab 2 from white to black and tab 0 from black to white, and
                // leaves tab 1 red.
                for(int i = 0; i < getTabCount(); i++)
                    if(i == getSelectedIndex())
                    {
                        if((getForegroundAt(i)).equals(Color.white))
                            setForegroundAt(i, Color.black);
                    }
                    else if((getForegroundAt(i)).equals(Color.black))
                        setForegroundAt(i, Color.white);
                break;
        }
    }

    public final void setTabAlert(int index, boolean alert) throws IndexOutOfBoundsException
    {
        int i;
        // An alert is red whatever the style or selection. Clearing it restores the colour the tab
        // would have had without the alert.
        if(alert) setForegroundAt(index, Color.red);
        else switch(ThemeManager.getInstance().getStyle())
            {
                case 1:
                case 3:
                    // In styles 1 and 3 a cleared tab goes back to white, or to black if it is the
                    // selected tab.
                    if((i = getSelectedIndex()) != index)
                        setForegroundAt(index, Color.white);
                    else setForegroundAt(index, Color.black);
                    break;
                default:
                    // Other styles use a black title for every cleared tab.
                    setForegroundAt(index, Color.black);
                    break;
            }
    }
}
