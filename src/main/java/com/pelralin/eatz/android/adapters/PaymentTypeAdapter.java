/*
 * Feeds a list of payment types into a single-choice list of radio rows, each with an image loaded
 * from a configured base URL plus the type's image path. The row at selectedPosition is checked,
 * and drawing it stores its payType in the session under "payment_mode". setSelectedPosition only
 * changes which row that is, so a redraw is needed before the check and stored mode follow it.
 */
package com.pelralin.eatz.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.common.SessionManager;
import com.pelralin.eatz.android.CheckOut;
import com.pelralin.eatz.android.PayType;
import com.pelralin.eatz.android.R;
import com.pelralin.eatz.android.utility.Utility;

import java.util.ArrayList;

/*
 *This Class contains the functionality of extending the listadapter class to require type of layout item 
 */
public class PaymentTypeAdapter extends BaseAdapter {
	private ArrayList<PayType> paymentTypes = null;
	private LayoutInflater inflater = null;
    private Context myContext;

	private SessionManager session;
	
	/**
	 * Starts at 0, so the first row is checked and its type stored until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition; 
	
	public PaymentTypeAdapter(Context context, ArrayList<PayType> payTypes) { 
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		session = new SessionManager(context);

        paymentTypes = payTypes;
        this.myContext = context;
	}

	/**
	 * Leaves every field null, while getCount and getView use the list, context and inflater that
	 * the other constructor sets.
	 */
	public PaymentTypeAdapter(CheckOut checkOut) {
	}


	/*
	 * @return the total number of items in this adapter
	 */
	@Override
	public int getCount() { 
		return paymentTypes.size(); 
	}

	/*
	 * @return the position passed in
	 */
	@Override
	public Object getItem(int position) { 
		// Returns the position itself, not the PayType.
		return position; 
	}

	/*
	 * @return the position for a particular item 
	 */
	@Override
	public long getItemId(int position) { 
		return position; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){ 
		View vi = convertView; 
		ViewHolder holder = null; 
		// A row is inflated only when there is no recycled view; its holder is kept in the view's
		// tag for reuse.
		if (vi == null) { 
			vi = inflater.inflate(R.layout.radio_list_pay_item, null);  
			holder = new ViewHolder(); 
			holder.title = (RadioButton) vi.findViewById(R.id.checked_radio_text_single_choice); 
			holder.imageView = (ImageView) vi.findViewById(R.id.pay_type);


			vi.setTag(holder); 
		} 
		else 
			holder = (ViewHolder) vi.getTag(); 
		
		
		Typeface head = Typeface.createFromAsset(myContext.getAssets(),"fonts/PATRICKHAND_REGULAR.TTF");
		holder.title.setTypeface(head); 
		
		holder.title.setTextColor(myContext.getResources().getColor(R.color.black));
        String[] url =  myContext.getResources().getStringArray(R.array.url_authentication);
        // urlDomain is only logged; the image URL uses the config_build_type_profile_pic entry
        // instead.
        String urlDomain =  url[myContext.getResources().getInteger(R.integer.config_build_type)];
        Utility.printLog("Url Domain", urlDomain);
        String imgUrl = url[myContext.getResources().getInteger(R.integer.config_build_type_profile_pic)]+paymentTypes.get(position).payImgUrl;
        Utility.loadImagewithPicassoLibraryForPaymentType(myContext,imgUrl,holder.imageView);

		if(position == selectedPosition){ 
			holder.title.setChecked(true); 
			session.storeVal("payment_mode", paymentTypes.get(position).payType);
		} 
		else{  
			holder.title.setChecked(false); 
		} 
		
		// A cod type gets a text label and a hidden image only in the last row; in any other row
		// its image stays and its text is not set here.
		if(paymentTypes.get(position).payType.equalsIgnoreCase("cod")){
            if(position == paymentTypes.size()-1){
                holder.imageView.setVisibility(View.GONE);
                holder.title.setText("  COD");
                holder.title.setVisibility(View.VISIBLE);
            }
		} 
		

		
		return vi; 
	}
	

	/**
	 * Only stores the index and does not refresh the list.
	 */
	public void setSelectedPosition(int position){ 
		selectedPosition = position; 
	} 
	
	public static class ViewHolder { 
		public RadioButton title; 
	    public ImageView imageView;
	}
	
}
