// Stand-in for Google Play services Maps' Projection: the visible region follows from the camera and the view's size in Web Mercator, with 256 dp tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    /**
     * Ignores tilt and bearing, giving a north-up box; the Maps library's region follows both.
     */
    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double centerX = (camera.target.longitude + 180) / 360 * worldSize;
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        LatLng southwest = toLatLng(centerX - widthDp / 2, centerY + heightDp / 2, worldSize);
        LatLng northeast = toLatLng(centerX + widthDp / 2, centerY - heightDp / 2, worldSize);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double worldSize) {
        double longitude = x / worldSize * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
