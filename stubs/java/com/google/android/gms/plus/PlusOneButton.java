// Stand-in for Google Play services' PlusOneButton, which no registry serves: a "+1" button whose
// press hands its listener an Intent that views the page given to initialize.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	private OnPlusOneClickListener listener;
	private String url;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button button = new Button(context);
		button.setText("+1");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && url != null) {
					listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		addView(button);
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores activityRequestCode, which Play services uses when no listener is set.
	 */
	public void initialize(String url, int activityRequestCode) {
		this.url = url;
	}
}
