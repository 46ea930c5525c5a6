/*
 * Handles the feedback screen's single text field. Navigating to the screen clears the field and
 * shows a greeting hint, and a second, delayed step swaps in the input hint and focuses the field.
 * A send result either clears the field with a thank-you hint or logs the error and shows a toast.
 */
package com.galrorix.cards.solitaire.ui.bubble;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galrorix.cards.solitaire.navigation.NavigationListener;
import com.galrorix.cards.solitaire.nature.R;

public class FeedbackView
	implements NavigationListener
{

	public FeedbackView(ViewGroup root)
	{
		this.layout = (ViewGroup) root.findViewById(R.id.feedback_layout);
		this.contentField = (EditText)layout.findViewById(R.id.feedback_content_value);
	}

	@Override
	public void onBeforeNavigation(String to)
	{
		if("MAIN_SCREEN/FEEDBACK_SCREEN".equals(to)) {
			contentField.setHintTextColor(hintColor);
			contentField.setText("");
			contentField.setHint(R.string.feedback_greeting);
		}
	}

	/**
	 * The work is posted to the layout, so a result delivered off the UI thread still touches
	 * views safely. On failure the typed text is left in place.
	 */
	public void onFeedbackSent(final boolean success, final Exception error)
	{
		layout.post(new Runnable() {
			
			@Override
			public void run()
			{
				if(success) {
					contentField.setHintTextColor(hintColor);
					contentField.setText("");
					contentField.setHint(R.string.feedback_thank_you);
				} else {
					Log.e("SOL", "feedback sent failed", error);
					
					Toast.makeText(
							layout.getContext(), 
							R.string.toast_app_unexpected_error_occurred, 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onAfterNavigation(String to)
	{
		if("MAIN_SCREEN/FEEDBACK_SCREEN".equals(to)) {
			// After one second the field is cleared again, so anything typed during that second is
			// discarded before focus is requested.
			contentField.postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					contentField.setText("");
					contentField.setHint(R.string.feedback_hint);
					contentField.setFocusable(true);
					contentField.requestFocus();
				}
			}, 1000);
		}
	}

	private ViewGroup layout;
	private EditText contentField;
	private int hintColor = 0x8800FF00;
	
}
