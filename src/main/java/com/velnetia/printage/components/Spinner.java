/*
 * Fragment that shows a progress overlay, with a GIF icon and a text line, sized from the page
 * dimensions in DimensionInfo. onCreateView inflates and sizes the view. initSpinner must then run
 * once the view is attached, because it caches the parent FrameLayout that every later animation
 * and clickability change acts on. start, stop and update can be called from any thread, since
 * each posts its work to Main.mActivity's UI thread. They share the shown flag, which keeps a
 * second show from replaying the show animation, and mTitle, which is the fallback text for
 * progress updates.
 */
package com.velnetia.printage.components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.WordingModels;

import pl.droidsonroids.gif.GifTextView;

public class Spinner extends Fragment {
	View mView;
	FrameLayout mSpinner = null;
	public boolean shown;
	String mTitle;
	/**
	 * Computed once when the fragment is constructed, so later changes to pageHeight are not
	 * picked up: a pageHeight of 1920 gives 192 px here and round(115.2) = 115 px for the icon.
	 */
	int windowSize = DimensionInfo.layout.pageHeight / 10;
	int iconSize = Math.round( windowSize * .6f );

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.spinner, container, false);

        // mView is already assigned, so the size is applied here; a missing "localeCountry" value
        // reads as "" and takes the default ratio.
        updateSpinnerSize(Main.localStorage.getString("localeCountry", ""));

        GifTextView icon = ( GifTextView ) mView.findViewById( R.id.spinner_image );
        FrameLayout.LayoutParams layoutParams = ( FrameLayout.LayoutParams ) icon.getLayoutParams();
        layoutParams.height = layoutParams.width = iconSize;
        icon.setLayoutParams( layoutParams );

        ( ( TextView ) mView.findViewById( R.id.spinner_text ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.spinnerFont );

        shown = false;

        return mView;
    }

    public void initSpinner()
    {
    	if( mView != null )
    	{
	    	// The parent is cached only the first time; animations and clickability act on this
	    	// container, not on the inflated view.
	    	if( mSpinner == null )
	    		mSpinner = ( FrameLayout ) mView.getParent();
	    	mSpinner.startAnimation( AnimationModel.SpinnerInit() );
	    	// The container is clickable only while the spinner is shown.
	    	mSpinner.setClickable( false );
    	}
    }

    public void updateSpinnerSize( String country )
    {
        if ( mView != null )
        {
            FrameLayout.LayoutParams layoutParams = ( FrameLayout.LayoutParams ) mView.getLayoutParams();

            float ratio;

            switch ( country )
            {
                case "JP":
                    ratio = 5f;
                    break;

                default:
                    ratio = 4.6f;
            }

            // With windowSize 192, "JP" gives 960 px and other countries give round(883.2) = 883
            // px; a pageWidth of 1080 caps either at 972 px.
            int desiredWidth = Math.round( windowSize * ratio );
            int maxWidth = Math.round( DimensionInfo.layout.pageWidth * 0.9f );

            layoutParams.width = ( desiredWidth > maxWidth ? maxWidth : desiredWidth );
            layoutParams.height = windowSize;
            mView.setLayoutParams( layoutParams );
        }
    }

    public void start()
    {
        start( null );
    }

    public void start(final String title )
    {   	
    	Main.mActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    	    	// A start while already shown is ignored, title included, until stop resets the
    	    	// flag.
    	    	if( mView != null && !shown )
    	    	{
    	    		shown = true;
    	    		String inputTitle = title;
                    // Both a null and an empty title fall back to the default wording.
                    if ( inputTitle == null )
    	    			inputTitle = WordingModels.wordingCurrent.spinner_defaultTitle;
    	    		if( inputTitle.length() == 0 )
    	    			inputTitle = WordingModels.wordingCurrent.spinner_defaultTitle;

    	    		TextView txtSpinner = ( TextView ) mView.findViewById( R.id.spinner_text );
    	    		// Kept so that update calls with no text reuse this title before the
    	    		// percentage.
    	    		mTitle = inputTitle;
    	    		txtSpinner.setText( mTitle );

    	    		// Uses mSpinner, so initSpinner has to have run before the first start.
    	    		mSpinner.startAnimation( AnimationModel.SpinnerShow() );
    	    		mSpinner.setClickable( true );

                    FrameLayout.LayoutParams layoutParams = ( FrameLayout.LayoutParams ) mView.getLayoutParams();
    	    		// Only the uploading title pushes the spinner down, by 38.75% of pageHeight
    	    		// (744 px for 1920); any other title clears the margin.
    	    		if( inputTitle.equals( WordingModels.wordingCurrent.spinner_uploading ) )
                    {
                        layoutParams.setMargins( 0, Math.round( DimensionInfo.layout.pageHeight * 0.3875f ), 0, 0 );
                    } else
                        layoutParams.setMargins( 0, 0, 0, 0 );
                    mView.setLayoutParams( layoutParams );
    	    	}
    		}
    	});
    }

    public void stop() {
    	Main.mActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    	    	if( mView != null )
    	    	{
    		    	// The hide animation plays only if the spinner was shown, but the flag and
    		    	// clickability are reset either way.
    		    	if( shown )
    		    		mSpinner.startAnimation( AnimationModel.SpinnerHide() );

    	    		shown = false;
    	    		mSpinner.setClickable( false );
    	    	}
    		}
    	});
    }

    public void update( final int i )
    {
    	// -1 is the marker for "no string resource", which makes the text fall back to mTitle.
    	update( i, -1 );
    }

    public void update( final int i, int text )
    {
    	update( i, text, false );
    }

    public void update( final int i, String text )
    {
    	update( i, text, false );
    }

    public void update( final int i, final int text, final boolean full )
    {
    	Main.mActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    	    	// getString needs the fragment attached to an activity, so detached fragments skip
    	    	// the update.
    	    	if( mView != null && getActivity() != null )
    	    	{
    	    		TextView txtSpinner = ( TextView ) mView.findViewById( R.id.spinner_text );
    	    		// For a resource that reads "Uploading" and i = 40, the text becomes
    	    		// "Uploading 40%".
    	    		if( text != -1 )
    	    			txtSpinner.setText( getString( text ) + " " + i + "%" );
    	    		else
    	    			txtSpinner.setText( mTitle + " " + i + "%" );

    	    		// With full set, a hidden spinner is shown without changing its margins or
    	    		// mTitle, unlike start.
    	    		if( full && !shown )
    	    		{
    		    		shown = true;
    			    	mSpinner.startAnimation( AnimationModel.SpinnerShow() );
    			    	mSpinner.setClickable( true );
    	    		}
    	    	}
    		}
    	});
    }

    public void update( final int i, final String text, final boolean full )
    {
    	Main.mActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    	    	if( mView != null && getActivity() != null )
    	    	{
    	    		TextView txtSpinner = ( TextView ) mView.findViewById( R.id.spinner_text );
    	    		// A null String plays the same part as -1 in the resource-id overload.
    	    		if( text != null )
    	    			txtSpinner.setText( text + " " + i + "%" );
    	    		else
    	    			txtSpinner.setText( mTitle + " " + i + "%" );

    	    		if( full && !shown )
    	    		{
    		    		shown = true;
    			    	mSpinner.startAnimation( AnimationModel.SpinnerShow() );
    			    	mSpinner.setClickable( true );
    	    		}
    	    	}
    		}
    	});
    }
}
