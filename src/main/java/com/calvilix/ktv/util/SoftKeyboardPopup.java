/*
 * Sets the keyboard view's layout to 566 pixels wide for mobile languages or 725 otherwise,
 * wrap-content high. The dismiss listener clears showing and drops the popup, view and keyboard
 * references, after which setKeyboardWidth has no view to resize.
 */
package com.calvilix.ktv.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calvilix.ktv.view.SoftKeyBoardView;

public class SoftKeyboardPopup {
	private View view;
	private com.calvilix.ktv.view.SoftKeyBoardView keyboardView;
	private PopupWindow popupWindow;
	private boolean showing = false;
	public void setKeyboardWidth(boolean isMobileLanguage) {
		LinearLayout.LayoutParams linearParams;
		if (isMobileLanguage) {
			linearParams = new LinearLayout.LayoutParams(566,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			linearParams = new LinearLayout.LayoutParams(725,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// No keyboard view while the popup is not built, as after a dismissal.
		if (keyboardView != null) {
			keyboardView.setLayoutParams(linearParams);
		}
	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			showing = false;
			popupWindow = null;
			view = null;
			keyboardView = null;
		}
	};

}
