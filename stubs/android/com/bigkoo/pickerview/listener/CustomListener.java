// Stand-in for Android-PickerView 3.x's CustomListener (com.bigkoo.pickerview), which no registry
// serves: it is handed the app's own picker layout to wire up its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
	void customLayout(View v);
}
