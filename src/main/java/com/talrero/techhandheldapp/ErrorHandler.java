/*
 * Shows a crash screen that prints the launching intent's "Error" string extra after a fixed
 * prefix, so that extra must be present.
 */
package com.talrero.techhandheldapp;

import android.os.Bundle;
import android.widget.TextView;

public class ErrorHandler extends FoundationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorhandler);
		TextView textView=(TextView)findViewById(R.id.TextView02);
		textView.setText("App Got Crashed "+getIntent().getExtras().getString("Error").toString());
	}

}
