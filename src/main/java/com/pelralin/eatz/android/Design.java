/*
 * Shows a page of text labels, and each label starts another screen when tapped. Nine of the ten
 * labels first store a short name under the key "screen" through the session object, then start
 * MainActivity with a plain intent that carries no extras. The menu page label stores nothing and
 * starts Restaurant. In each listener the value is stored before startActivity runs, so it is
 * already set when MainActivity is launched.
 */
package com.pelralin.eatz.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.common.SessionManager;

public class Design extends AppCompatActivity {
    /**
     * Created once in onCreate and shared by all ten anonymous click listeners, which reach it
     * through the enclosing activity.
     */
    private SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        // Assigned before any listener is attached, so no click can see this field still null.
        session = new SessionManager(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Needs a Toolbar with the id toolbar in activity_design; with no such view the cast
        // result is null and the toolbar is installed from a null reference.
        setSupportActionBar(toolbar);

        // Each lookup and cast assumes the id exists in activity_design as a TextView. A missing
        // id gives null, and the next setOnClickListener call throws NullPointerException while
        // onCreate is still running.
        TextView location = (TextView) findViewById(R.id.location_page);
        location.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // For example, tapping this label stores "location" under "screen", then starts
                // MainActivity.
                session.storeVal("screen","location");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView search = (TextView) findViewById(R.id.search_page);
        search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","search");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView listing = (TextView) findViewById(R.id.listing_item);
        listing.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The stored value is "listitem", which differs from the view id listing_item.
                session.storeVal("screen","listitem");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView menupage = (TextView) findViewById(R.id.menu_page);
        menupage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // This is the only listener that skips storeVal, so tapping it leaves the "screen"
                // entry unchanged and opens Restaurant.
                Intent i = new Intent(Design.this,Restaurant.class);
                startActivity(i);

            }
        });

        TextView menuitem = (TextView) findViewById(R.id.menu_item);
        menuitem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","menuitem");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView checkout = (TextView) findViewById(R.id.check_out);
        checkout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","checkout");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView filter = (TextView) findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","filter");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        // The four cake labels follow the same store-then-start pattern, with the values cakemain,
        // cakeaddon, cakemycart and cakefilter.
        TextView cake = (TextView) findViewById(R.id.cake_main);
        cake.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","cakemain");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView cakeaddon = (TextView) findViewById(R.id.cake_addon);
        cakeaddon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","cakeaddon");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView cakemycart = (TextView) findViewById(R.id.cake_mycart);
        cakemycart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                session.storeVal("screen","cakemycart");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });

        TextView cakefilter = (TextView) findViewById(R.id.cake_filter);
        cakefilter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Like every other listener here, it starts a new MainActivity on each tap and
                // does not call finish, so this page stays on the back stack.
                session.storeVal("screen","cakefilter");
                Intent i = new Intent(Design.this,MainActivity.class);
                startActivity(i);

            }
        });



    }

}
