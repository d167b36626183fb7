/*
 * Stand-in for MaterialDrawer's IDrawerItem (com.mikepenz.materialdrawer.model.interfaces, obfuscated here
 * as com.mikepenz.materialdrawer.c.a.a_2): what the item listener is handed; c() is getIdentifier().
 */
package com.mikepenz.materialdrawer.c.a;

public interface a_2 {
    long c();
}
