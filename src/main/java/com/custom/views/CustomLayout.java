package com.custom.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/*
 * Layout around the map fragment that hands the touches on a marker's info window to the view the window was
 * drawn from, so the buttons inside the window can be pressed.
 */
public class CustomLayout extends RelativeLayout {

    private GoogleMap map;

    // height in pixels of the marker the info window sits on, plus any gap between them
    private int bottomOffsetPixels;

    private Marker marker;

    private View infoWindow;

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // the info window is drawn centred above the marker
            Point point = map.getProjection().toScreenLocation(marker.getPosition());

            MotionEvent copyEv = MotionEvent.obtain(ev);
            copyEv.offsetLocation(
                    -point.x + (infoWindow.getWidth() / 2),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);

            ret = infoWindow.dispatchTouchEvent(copyEv);
            copyEv.recycle();
        }
        return ret || super.dispatchTouchEvent(ev);
    }
}
