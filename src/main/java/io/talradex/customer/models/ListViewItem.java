/*
 * Row data holding a username and an address; switchView stays null until a caller assigns a
 * Switch.
 */
package io.talradex.customer.models;

import android.widget.Switch;

public class ListViewItem {
    public String username;
    public String address;
    public Switch switchView;

    public ListViewItem(String username, String address) {
        this.username = username;
        this.address = address;
    }
}
