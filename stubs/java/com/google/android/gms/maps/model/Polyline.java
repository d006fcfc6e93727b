// Stand-in for Google Play services' maps model (com.google.android.gms.maps.model): a line on
// the map. The tree only removes one (nothing in it draws a line), so this is the type and that
// member alone.
package com.google.android.gms.maps.model;

public abstract class Polyline {

    public abstract void remove();
}
