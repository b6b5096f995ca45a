/*
 * Supplies banner pages to a ViewPager, inflating one view per position and showing an image
 * decoded from the bytes stored in the model. Each page takes 80% of the pager width. Tapping an
 * image of an internal banner with a link stores the link in the session under
 * "view_restaurant_alias", passes it as a "linkAlias" extra and opens Moreinfo. For any other
 * banner with a non-empty link, the tap opens the link as a URI with ACTION_VIEW. Pages are added
 * to the container on instantiate and removed on destroy, and the page view itself serves as the
 * page key.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.SessionManager;
import com.pelralin.eatz.android.Moreinfo;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.model.BannersModel;
import com.pelralin.eatz.android.utility.Constants;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

public class BannersViewPagerAdapter extends PagerAdapter {

    private String TAG = "BannersViewPagerAdapter";

    private Context mContext;

    private ArrayList<BannersModel> mBannersArrayList;

    private LayoutInflater mLayoutInflater;


    private SessionManager mSessionManager;

    public BannersViewPagerAdapter(Context context, ArrayList<BannersModel> bannersArrayList) {

        mContext = context;

        mBannersArrayList = bannersArrayList;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSessionManager = new SessionManager(mContext);

    }

    @Override
    public int getCount() {
        return mBannersArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity comparison is enough.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final BannersModel model = mBannersArrayList.get(position);

        // The view is inflated without attaching it, then added explicitly further down, so the
        // pager controls both the add and the remove.
        final View bannerView = mLayoutInflater.inflate(R.layout.item_home_screen_offers_view_flipper, container, false);

        final ImageView imgOffer = (ImageView) bannerView.findViewById(R.id.img_offers);

        final TextView txtOrderFood = (TextView) bannerView.findViewById(R.id.txt_order_food);

        FrameLayout layout = (FrameLayout) bannerView.findViewById(R.id.frame_layout_banner);

        Utility.setTypefaceToTextView(mContext,txtOrderFood,Constants.FONT_PATRICKHAND_REGULAR);

        // The image comes from bytes held in the model rather than from a network load, so the
        // model must carry the banner bytes before the adapter is built.
        Bitmap bitmap = Utility.getImageFromBLOB(model.getBannerImageByteArray());

        imgOffer.setImageBitmap(bitmap);

        // These values are captured as final so the click listeners below can read them after this
        // method returns.
        final String isExternal = model.getBannerIsExternal();

        final String linkAlias = model.getBannerLink();

        if (isExternal.equalsIgnoreCase("false") && (linkAlias != null && linkAlias.length() > 0)) {

            txtOrderFood.setVisibility(View.GONE);

        } else {

            txtOrderFood.setVisibility(View.GONE);

        }

        txtOrderFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSessionManager.storeVal("view_restaurant_alias",model.getBannerLink());

                Intent restaurantDetailsIntent = new Intent(mContext,Moreinfo.class);

                mContext.startActivity(restaurantDetailsIntent);

                Utility.showLogMessage(mContext,"Clicked Order Food",model.getBannerLink());

            }
        });

        imgOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.printLog("isExternal",isExternal);

                Utility.printLog("linkAlias",linkAlias);

                // This is the same test as for the label: isExternal equal to "false" in any case,
                // together with a non-empty link, means an in-app restaurant page.
                if (isExternal.equalsIgnoreCase("false") && (linkAlias != null && linkAlias.length() > 0)) {

                    mSessionManager.storeVal("view_restaurant_alias",model.getBannerLink());

                    Intent restaurantDetailsIntent = new Intent(mContext,Moreinfo.class);

                    restaurantDetailsIntent.putExtra("linkAlias",model.getBannerLink());
                    mContext.startActivity(restaurantDetailsIntent);
                    Utility.showLogMessage(mContext,"Clicked Order Food",model.getBannerLink());
                }else if(linkAlias != null && linkAlias.length() > 0){

                    // Any other non-empty link is treated as a web address. Uri.parse does not
                    // validate it, so a value that no app can handle makes startActivity throw. An
                    // empty or null link does nothing.
                    String url = linkAlias;

                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setData(Uri.parse(url));

                    mContext.startActivity(i);
                }

            }
        });

        container.addView(bannerView);

        // The view is returned as the key object that isViewFromObject and destroyItem later
        // receive.
        return bannerView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Every page is 0.8 of the pager width whatever the position, which leaves part of the
        // next page visible.
        return(0.8f);
    }
}
