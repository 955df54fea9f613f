/*
 * Compound LinearLayout around a single EditText, used as a one-line text field. Every constructor
 * funnels into initTextInput with a hint, a gravity and an initial text; the setters forward
 * straight to the EditText. A TextWatcher registered at init reports the full current text to at
 * most one listener after each edit.
 */
package com.velnetia.printage.components;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnetia.printage.R;
import com.velnetia.printage.models.DimensionInfo;

public class TextInput extends LinearLayout {

	// Variables Setup
	EditText textInput;

	public interface textChangeListener{
	    public void onTextChanged(String text);
	}
	/**
	 * Only one listener is kept: setListener replaces it, and null turns notifications off.
	 */
	textChangeListener listener;

	//Default Constructor
	public TextInput(Context context) {
		super(context);

		//Initialize
		initTextInput( context, "", Gravity.RIGHT | Gravity.CENTER_VERTICAL, "" );
	}

	public TextInput(Context context, String name ) {
		super( context );

		//Initialize
		initTextInput( context, name, Gravity.RIGHT | Gravity.CENTER_VERTICAL, "" );
	}

	/**
	 * Despite its name, alignLeft is a full gravity value passed to this layout's setGravity.
	 */
	public TextInput(Context context, String name, int alignLeft) {
		super( context );

		//Initialize
		initTextInput( context, name, alignLeft, "" );
	}

	public TextInput(Context context, String name, int alignLeft, String text) {
		super( context );

		//Initialize
		initTextInput( context, name, alignLeft, text );
	}

	public void setTextInputWidth( int width )
	{
		textInput.setWidth( width );
	}

	public void setTextInputLines( int lines )
	{
		textInput.setMaxLines( lines );
	}

	public void setTextInputType( int type )
	{
		textInput.setInputType( type );
	}

	public void setText( String text ){
		textInput.setText( text );
	}

	public void setInputEnable( boolean set ){
		textInput.setEnabled( set );
		textInput.setFocusable( set );
		textInput.setFocusableInTouchMode( set );
		// Enabling restores the selector background but leaves the text color at black if the
		// field was disabled before.
		if( set )
			textInput.setBackgroundDrawable( getResources().getDrawable( R.drawable.edittext_selector ) );
		else {
			textInput.setBackgroundDrawable( getResources().getDrawable( R.drawable.edittext_disabled ) );
			textInput.setTextColor( getResources().getColor( R.color.black ) );
		}
	}

	public void setFilters( InputFilter[] inputFilters ){
		textInput.setFilters( inputFilters );
	}

	public void setHint(String hint){
		textInput.setHint( hint );
	}

	public void setListener( textChangeListener theListener ){
		listener = theListener;
	}

	public void setFocus(){
		textInput.requestFocus();
	}

	void initTextInput(Context context, String name, int alignLeft, String text )
	{
		//Inflate
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated EditText a child, so the findViewById below
		// can find it.
		mInflater.inflate(R.layout.textinput, this, true);

		//Set Variables
		textInput = (EditText) findViewById(R.id.textInput);
		textInput.setHintTextColor(getResources().getColor(R.color.darkGray));
		textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);

		textInput.setHint(name);
		// Single line by default; setTextInputLines can raise the limit afterwards.
		textInput.setMaxLines( 1 );
		// This runs before the watcher is added, so the initial text never reaches a listener.
		textInput.setText(text);
		textInput.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75f));
		textInput.setPadding(DimensionInfo.font.unitPadding, 0, DimensionInfo.font.unitPadding, 0);

		//set Gravity
		setGravity(alignLeft);

		//Watcher
		final TextWatcher inputWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The listener is read at each change, so one set after construction still
				// receives events.
				if( listener != null )
				{
					// Sends the whole text, not the changed range; programmatic setText calls also
					// end up here.
					listener.onTextChanged( textInput.getText().toString() );
				}
			}
		};

		//Set Watcher
		textInput.addTextChangedListener( inputWatcher );

	}
}
