/*
 * Wraps a PosVM with a fixed position, so the maps clustering utility can group points of sale by
 * location.
 */
package hac.mobile.applogic.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class POSMapItem implements ClusterItem
{
    private LatLng position = null;
    public PosVM posVM = null;

    public POSMapItem(double lat, double lng, PosVM posVM)
    {
        // The position is set only here; there is no setter.
        this.position = new LatLng(lat, lng);
        this.posVM = posVM;
    }

    @Override
    public LatLng getPosition()
    {
        return this.position;
    }
}
