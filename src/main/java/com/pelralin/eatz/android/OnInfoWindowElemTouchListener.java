package com.pelralin.eatz.android;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/*
 * Touch listener for a view inside a marker's info window (see com.custom.views.CustomLayout): shows the view
 * pressed while touched and, when the touch ends on it, calls onClickConfirmed. The window is redrawn after
 * each change since the map shows it as a picture.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;

    private final Handler handler = new Handler();

    private Marker marker;

    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        if (view != null && 0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;

                // a small delay lets the pressed state be seen
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, 150);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;

                default:
                    break;
            }
        } else {
            // the touch left the view
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setPressed(true);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setPressed(false);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        } else {
            return false;
        }
    }

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    /**
     * Called when the view has been clicked
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
