/*
 * Stand-in for MaterialDrawer's IDrawerItem (com.mikepenz.materialdrawer.model.interfaces.IDrawerItem): what
 * the item listener is handed.
 */
package com.mikepenz.materialdrawer.model.interfaces;

public interface IDrawerItem {
    long getIdentifier();
}
