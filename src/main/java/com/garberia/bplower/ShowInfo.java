/*
 * Shows a title and text passed as extras in a TextView, or a placeholder when there are no
 * extras. Horizontal flings on the text shrink or grow the font by one unit. The size is saved in
 * the TXTStatus preferences, so the next opening restores it.
 */
package com.garberia.bplower;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;


public class ShowInfo extends Activity {
	private ScrollView scrollView;
	private TextView textView;
	private SharedPreferences setting;

	private float txtSize;

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.showinfo);
		textView = (TextView) findViewById(R.id.content);
		scrollView = (ScrollView) findViewById(R.id.openandsmail);
		setting = getSharedPreferences("TXTStatus", Context.MODE_PRIVATE);
		txtSize = setting.getFloat("txtSize", 20);
		textView.setTextSize(txtSize);

		// The touch listener returns false on the down event, so the view's own long-clickable
		// handling is what claims the gesture and keeps later move and up events arriving for
		// fling detection.
		textView.setLongClickable(true);
		mGestureDetector = new GestureDetector(new MyGestureListener());

		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		
		Toast.makeText(this, "左右滑动屏幕可以改变字体的大小", Toast.LENGTH_SHORT).show();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			// Splitting on \r and rejoining drops every carriage return, e.g. a\r\nb becomes a\nb.
			String[] str = bundle.getString("content").split("\r");
			String content = "";
			for (int i = 0; i < str.length; i++) {
				content = content + str[i];
			}

			String title = bundle.getString("title");

			this.setTitle(title);
			textView.setText(content);
		} else {
			this.setTitle("没有内容");
			textView.setText("没有内容！");
		}

	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// A leftward swipe of over 100 px at over 200 px/s shrinks the text, stopping at 12. A
			// rightward one grows it up to 40, e.g. 20 becomes 21.
			if (e1.getX() - e2.getX() > 100
					&& Math.abs(velocityX) > 200) {
				if (txtSize > 12) {
					txtSize--;
					textView.setTextSize(txtSize);

					setting.edit().putFloat("txtSize", txtSize).commit();

				}

			} else if (e2.getX() - e1.getX() > 100
					&& Math.abs(velocityX) > 200) {
				if (txtSize < 40) {
					txtSize++;
					textView.setTextSize(txtSize);

					setting.edit().putFloat("txtSize", txtSize).commit();
					Log.v("txtSize", "txtSize:" + txtSize);
				}
			}

			return false;
		}

	}
}
