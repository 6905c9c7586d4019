/*
 * Shows a breathing exercise run by the bound MainService. Binding goes through IPlayback, and the
 * screen mirrors the service's state with a Handler polling loop. The message code in UPDATE picks
 * the loop. At 1, update runs every 100 ms and redraws the BreathView, the time labels and the
 * rates. At 2, flashTime runs every 500 ms and blinks the elapsed time while paused. The play
 * button, the call-state listener and the zero-duration check in update all toggle playback by
 * clicking the same button. onDestroy stops the loops, unbinds, stops the service and releases the
 * wake lock.
 */
package com.garberia.bplower;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garberia.bplower.dao.IPlayback;
import com.garberia.bplower.dao.MainService;

public class ActivityMain extends Activity {

	/**
	 * Message code of the loop that is running: 1 reposts update, 2 reposts flashTime, and 0 (set
	 * in onDestroy) matches neither, so both chains end.
	 */
	public int UPDATE = 1;
	private IPlayback service;
	private BreathView bvShow;
	private ImageButton ibtnPlay;
	private ImageButton ibtnNoteB;
	private ImageButton ibtnSetting;
	private TextView tvExhale;
	private TextView tvInhale;
	private TextView tvCurrent;
	private TextView tvTotal;
	private TextView tvSpeed;
	private SeekBar seekBar;
	/**
	 * Local copy of the play state, seeded from the static MainService.isNotPlay and flipped on
	 * every play click.
	 */
	private boolean isNotPlay = true;
	/**
	 * Ensures the automatic stop when the duration reaches zero happens only once.
	 */
	private boolean isCheck = false;
	private boolean isFlash = true;
	/**
	 * Last duration read from the service, in the unit that rTime / 10 uses; starts at 1, not 0,
	 * so flashTime's eTime != 0 check passes before the first read.
	 */
	private int eTime = 1;
	private PhoneListener phoneListener = new PhoneListener();
	public PowerManager.WakeLock wl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light);
		setContentView(R.layout.main);
		init();
		if (service == null) {
			Intent sintent = new Intent(ActivityMain.this, MainService.class);
			// The service is started as well as bound; onDestroy both unbinds and calls
			// stopService.
			startService(sintent);
			boolean status = bindService(sintent, connection, Context.BIND_AUTO_CREATE);
			// Without a binding the screen has no source of data, so it closes.
			if (!status) {
				finish();
			}
		}
		loadListeners();
		// keep the screen on while the exercise runs
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "MyPowerManager");
		// Held until onDestroy, or until update sees a zero duration and releases it early.
		if (!wl.isHeld()) {
			wl.acquire();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			case 2:
				flashTime();
				break;
			}
		}
	};

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ActivityMain.this.service = IPlayback.Stub.asInterface(service);
			// The first update after connecting shows the service's state at once; because UPDATE
			// starts at 1, this also starts the 100 ms loop before play is pressed.
			handler.sendMessage(handler.obtainMessage(1));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ActivityMain.this.service = null;
		}
	};

	private void init() {
		bvShow = (BreathView) this.findViewById(R.id.bvShow);
		bvShow.setBcolor(Color.RED);
		tvExhale = (TextView) this.findViewById(R.id.tvExhale);
		tvInhale = (TextView) this.findViewById(R.id.tvInhale);
		tvCurrent = (TextView) this.findViewById(R.id.txtCurrent);
		tvSpeed = (TextView) findViewById(R.id.txtSpeed);
		tvTotal = (TextView) this.findViewById(R.id.txtTotal);
		seekBar = (SeekBar) this.findViewById(R.id.progress);
		// Progress runs 0..1000 and the bar is disabled, so it only displays position and cannot
		// seek.
		seekBar.setMax(1000);
		seekBar.setProgress(0);
		seekBar.setEnabled(false);

		ibtnPlay = (ImageButton) this.findViewById(R.id.IbtnPlay);
		ibtnNoteB = (ImageButton) this.findViewById(R.id.IbtnNoteB);
		ibtnSetting = (ImageButton) this.findViewById(R.id.IbtnSetting);
	}

	private void loadListeners() {
		// A recreated activity shows the pause image if the service is still playing.
		isNotPlay = MainService.isNotPlay;
		if (!isNotPlay) {
			ibtnPlay.setBackgroundResource(R.drawable.pause);
		}
		ibtnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the service connects there is nothing to play or pause.
				if (service == null)
					return;
				if (isNotPlay) {
					try {
						// Passes the bar's usable height (the view height minus one) to the
						// service before starting playback.
						service.setBvHeight(bvShow.getBvHeight());
						service.play();
						// A zero duration hides the seek bar and both time labels.
						eTime = service.getDuration();
						if (eTime != 0)
							showSeekBar();
						else
							hideSeekBar();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					UPDATE = 1;

					// The duration is read a second time here, and zero again hides the seek bar.
					v.setBackgroundResource(R.drawable.pause);
					try {
						if (service.getDuration() == 0) {
							hideSeekBar();
						}
					} catch (RemoteException e) {
					}
				} else {
					try {
						service.pause();
					} catch (RemoteException e) {
					}
					UPDATE = 2;
					v.setBackgroundResource(R.drawable.play);
				}
				// A tick of the same loop still queued from an earlier toggle is dropped, so only one
				// loop runs.
				handler.removeMessages(UPDATE);
				// The first tick is posted at once; update or flashTime then reposts itself under
				// the same code.
				handler.sendMessage(handler.obtainMessage(UPDATE));
				isNotPlay = !isNotPlay;
			}
		});

		ibtnNoteB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMain.this, NBook.class);
				// Both screens use request code 1; onActivityResult ignores the code.
				startActivityForResult(intent, 1);
			}
		});

		ibtnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMain.this, Setting.class);
				startActivityForResult(intent, 1);
			}
		});

		ibtnNoteB.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps in the pressed image while the button is held; returning false lets the
				// click still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.nbook2);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.nbook);
				}
				return false;
			}
		});

		ibtnSetting.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundResource(R.drawable.setting2);
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.setting);
				}
				return false;
			}
		});

		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes reach PhoneListener, which pauses playback during a call.
		phoneManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	private void showSeekBar() {
		tvCurrent.setVisibility(View.VISIBLE);
		tvTotal.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);
	}

	private void hideSeekBar() {
		tvCurrent.setVisibility(View.INVISIBLE);
		tvTotal.setVisibility(View.INVISIBLE);
		seekBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Polls the service on every tick. Bar height and colour change every 100 ms, but the text
	 * changes only when rTime is a multiple of 10 or equals 1. Example: with eTime = 30 and rTime
	 * = 150, the current label shows 15, the remaining label shows 15, and the progress is 150 *
	 * 100 / 30 = 500, half of 1000.
	 */
	private void update() {
		try {
			bvShow.setDrawH(service.getDrawH());
			bvShow.setBcolor(service.getBColor());
			int rTime = service.getTime();
			if (rTime % 10 == 0 || rTime == 1) {
				eTime = service.getDuration();
				if (eTime != 0) {
					tvCurrent.setText(StringUtil.timeToString(rTime / 10));
					tvTotal.setText(StringUtil.timeToString(eTime - rTime / 10));
					seekBar.setProgress(rTime * 100 / eTime);
				}

				// When the service reports zero duration, the play button is clicked once in code,
				// which pauses if playing and switches to the flash loop. The wake lock is also
				// released.
				if (eTime == 0 && !isCheck) {
					ibtnPlay.performClick();
					if (wl.isHeld()) {
						wl.release();
					}
					isCheck = true;
				}
				tvInhale.setText(String.format("%.1f", service.getInhale()));
				tvExhale.setText(String.format("%.1f", service.getExhale()));
				tvSpeed.setText(String.format("%.1f", service.getSpeed()) + "次/分钟");
			}
		} catch (RemoteException e) {
		}
		// Only the playing loop reposts, so setting UPDATE to 2 or 0 ends this chain after the
		// current tick.
		if (UPDATE == 1 && handler != null) {
			handler.sendMessageDelayed(handler.obtainMessage(UPDATE), 100);
		}
	}

	private void flashTime() {
		// Blinks the elapsed time while paused: blank on one tick, the time from the service on
		// the next. The chain ends once UPDATE leaves 2 or the duration is zero.
		if (UPDATE == 2 && eTime != 0 && handler != null) {
			if (isFlash)
				tvCurrent.setText("");
			else {
				try {
					int rTime = service.getTime();
					tvCurrent.setText(StringUtil.timeToString(rTime / 10));
				} catch (RemoteException e) {
				}
			}
			isFlash = !isFlash;
			handler.sendMessageDelayed(handler.obtainMessage(UPDATE), 500);
		}
	}

	/**
	 * Ringing or off-hook pauses playback. Idle only clears inCall and does not resume.
	 */
	class PhoneListener extends PhoneStateListener {
		boolean inCall = false;
		boolean isPhonePause = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				inCall = true;
				// Clicks only while playing, so a call never starts playback.
				if (!isNotPlay) {
					ibtnPlay.performClick();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				inCall = true;
				if (!isNotPlay) {
					ibtnPlay.performClick();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (inCall) {
					inCall = false;
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// An OK result re-shows the seek bar when the service reports a non-zero duration.
			if (resultCode == Activity.RESULT_OK && service.getDuration() != 0) {
				showSeekBar();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// UPDATE 0 stops both loops. Resetting the static flag makes the next launch show the play
		// image.
		UPDATE = 0;
		MainService.isNotPlay = true;
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		this.unbindService(connection);
		stopService(new Intent(this, MainService.class));
		if (wl.isHeld()) {
			wl.release();
		}
		super.onDestroy();
	}

}
