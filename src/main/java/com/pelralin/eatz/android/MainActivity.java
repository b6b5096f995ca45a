/*
 * Shows the layout whose resource name is stored in the session under "screen". If no layout has
 * that name, it shows activity_main with the name written into a text view.
 */
package com.pelralin.eatz.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.common.SessionManager;

public class MainActivity extends AppCompatActivity {
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        String screen = session.getStrVal("screen");

        // design preview: the layout named by the screen, if the app has one
        int layoutId = getResources().getIdentifier(screen, "layout", getPackageName());
        // getIdentifier returns 0 when no layout has that name, and that selects the fallback
        // branch.
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.activity_main);
            TextView screenName = (TextView) findViewById(R.id.txt_design_screen);
            screenName.setText("Design screen: " + screen);
        }
    }

}
