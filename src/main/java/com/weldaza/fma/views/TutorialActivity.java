/*
 * Shows the tutorial over a tinted background; one tap anywhere on it records the tutorial as
 * viewed and closes the screen.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;

/**
 * Tutorial activity
 */
public class TutorialActivity extends FMAActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		View tutorialView = findViewById(R.id.tutorial_view);

		// Takes the tutorial background colour and scales its alpha by 0.8 before applying it.
		int backgroundColor = ColorHelper.adjustAlpha(ContextCompat.getColor(this, R.color.tutorialBackground), 0.8f);
		tutorialView.setBackgroundColor(backgroundColor);

		tutorialView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked as viewed before finishing, so closing the screen any other way does not
				// record it.
				getFMAApplication().setTutorialViewed();
				finish();
			}
		});
	}
}
