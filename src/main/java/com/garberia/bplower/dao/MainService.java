package com.garberia.bplower.dao;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.garberia.bplower.PlayerServer;

/**
 * Drives the breathing curve on a 100 ms tick. Clients read its state through the IPlayback
 * binder.
 */
public class MainService extends Service{

	/**
	 * Static, so the playing flag is shared by every instance of the service.
	 */
	public static boolean isNotPlay = true;
	private boolean isInhale = true;
	private boolean isFlash = true;

	private float inhale, exhale;					// inhale and exhale
	private float inhaleL, inhaleF, exhaleL, exhaleF;//fastest and slowest
	private int musicSelect = 1;
	private int exerciseTime = 1; 					//exercise time in minutes
	private int rTime = 0;								//real time
	private int eTime = 1;
	/**
	 * Ramp length in ticks: 6000 × 100 ms = 10 minutes from the first breath values to the slowest
	 * ones.
	 */
	private final int exgTime =6000;		//exchange frequency time

	private float speed; 
	private float bvHeight;							//bubble's full height
	private float efq =0, ifq = 0;			//update speed
	private float drawH = 1;    

	private int bColor = Color.RED; 		  //the bubble's color: red while inhaling, blue while exhaling
	private PlayerServer player;
	private SharedPreferences setting;		//SharedPreferences

	private TimeThread thread;
	private Binder binder = new IPlayback.Stub() {
		
		//@param wheather now is playing the breath routine
		@Override
		public boolean isNotPlayer() throws RemoteException {
			return isNotPlay;
		}
		
		//@param now time
		@Override
		public int getTime() throws RemoteException {
			return rTime;
		}
		
		//@param we need  time
		@Override
		public int getDuration() throws RemoteException {
			return eTime;
		}
		
		//@param the routine curve whether to  blink
		@Override
		public boolean isFlash() throws RemoteException {
			return isFlash;
		}
		
		//@param the routine curve whether is ascending
		@Override
		public boolean isInhale() throws RemoteException {
			return isInhale;
		}
		
		//@param the curve now height
		@Override
		public float getDrawH() throws RemoteException {
			return drawH;
		}
		
		//@param routine frequency
		@Override
		public float getSpeed() throws RemoteException {
			return speed;
		}
		
		//@param frist exercise value
		@Override
		public float getInhaleF() throws RemoteException {
			return inhaleF;
		}
		
		//@param frist breath  value
		@Override
		public float getExhaleF() throws RemoteException {
			return exhaleF;
		}
		
		//@param slowest breath value
		@Override
		public float getInhaleL() throws RemoteException {
			return inhaleL;
		}
		
		//@param slowest breath value
		@Override
		public float getExhaleL() throws RemoteException {
			return exhaleL;
		}
		
		//@param now breath value
		@Override
		public float getInhale() throws RemoteException {
			return inhale;
		}
		
		//@param now breath value
		@Override
		public float getExhale() throws RemoteException {
			return exhale;
		}
		
		//play the breath routine
		@Override
		public void play() throws RemoteException {
			_play();
			isNotPlay = false;
		}
		
		//pause the breath routine
		@Override
		public void pause() throws RemoteException {
			if (musicSelect != 0)
				player.pause();
			isNotPlay = true;
			stopThread();
		}
		
		//stop the breath routine
		@Override
		public void stop() throws RemoteException {
			player.stop();
			isNotPlay = true;
			stopThread();
		}
		
		// Service resource release
		@Override
		public void release() throws RemoteException {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			stopThread();
		}
		
		//@param frequency
		@Override
		public float getEfq() throws RemoteException {
			// Zero means not yet computed, for example when bvHeight was still 0 at load time.
			if (efq == 0)
				efq = bvHeight / (10.0f * exhale);
			return efq;
		}
		
		//@param frquency
		@Override
		public float getIfq() throws RemoteException {
			if (ifq == 0)
				ifq = bvHeight / (10.0f * inhale);
			return ifq;
		}
		
		//@param bubble's height
		@Override
		public void setBvHeight(float bvH) throws RemoteException {
			bvHeight = bvH;
		}
		
		//@param bubble's color
		@Override
		public int getBColor() throws RemoteException {
			return bColor;
		}
	};

	/**
	 * Override method
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setting = getSharedPreferences("Setting", MODE_PRIVATE);
		player = new PlayerServer(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(player!=null){
			player.stop();
			player.release();
			player = null;
		}
		stopThread();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		loadData();
		// The tick resumes only when already playing with sound on. musicSelect 0 means no sound.
		if (!isNotPlay && musicSelect != 0)
			_play();
		else if (musicSelect == 0) {
			player.stop();
		}
	}

	private void loadData() {
		musicSelect = setting.getInt("musicSelect", 1);
		boolean isChanged = false;
		int te = setting.getInt("timeSelect", 20);
		// Any changed setting restarts the session: rTime goes back to 0 and eTime is set in
		// seconds (20 min → 1200).
		if (te != exerciseTime) {
			exerciseTime = te;
			isChanged = true;
		}
		float tif = setting.getFloat("inhaleF", 1.5f);
		if (tif != inhaleF) {
			inhaleF = tif;
			inhale = tif;
			isChanged = true;
		}
		float tef = setting.getFloat("exhaleF", 3f);
		if (tef != exhaleF) {
			exhaleF = tef;
			exhale = tef;
			isChanged = true;
		}
		float til = setting.getFloat("inhaleL", 3.5f);
		if (til != inhaleL) {
			inhaleL = til;
			isChanged = true;
		}
		float tel = setting.getFloat("exhaleL", 6.5f);
		if (tel != exhaleL) {
			exhaleL = tel;
			isChanged = true;
		}
		if (isChanged) {
			rTime = 0;
			eTime = exerciseTime * 60;
		}
		// Step per tick, so the curve crosses the full height in inhale seconds: height 300,
		// inhale 1.5 → 20 per tick over 15 ticks.
		ifq = bvHeight / (10.0f * inhale);
		efq = bvHeight / (10.0f * exhale);
		// Breaths per minute: 1.5 + 3 s → 60 / 4.5 ≈ 13.3.
		speed = 60.0f / (exhale + inhale);
	}

	private void _play() {
		if (ifq == 0)
			ifq = bvHeight / (10.0f * inhale);
		if (efq == 0)
			efq = bvHeight / (10.0f * exhale);
		// The old thread is interrupted but not joined, so it may finish its current tick.
		stopThread();
		startThread();
	}

	// start the thread , every 1/10 second let draw bubble's path
	public void startThread() {
		thread = new TimeThread();
		thread.start();
	}

	// wipe out thread
	public void stopThread() {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	class TimeThread extends Thread {
		public void run() {
			try {
				while (true) {
					Thread.sleep(100);
					update();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private void update() {
		// rTime counts tenths of a second, while eTime is in seconds.
		rTime++;
		if (isInhale) {
			drawH += ifq;
			if (drawH >= bvHeight - 1) {
				isInhale = false;
				bColor = Color.BLUE;  //blue color
				if (musicSelect != 0 && player != null) {
					player.stop();
					player.playSound(musicSelect * 10);
				}
			}
		} else {
			drawH -= efq;
			if (drawH <= 1) {
				isInhale = true;
				bColor = Color.RED;   // red color
				if (musicSelect != 0 && player != null) {
					player.stop();
					player.playSound(musicSelect);
				}
				
				//according to puff mode to adjust. from fastest to slowest exchange
				if (rTime < exgTime + 1000) {
					exchangeF(rTime);
				}
			}
		}
		// Setting eTime to 0 marks the session finished for getDuration callers.
		if(eTime!=0 && rTime > eTime*10){
			eTime = 0;
		}
	}

	// puff mode from fastest to slowest exchange
	private void exchangeF(int rtm) {
		if (rtm <= exgTime) {
			// Linear ramp: with the defaults, tick 3000 gives inhale 3.5 - 3000 × 2 / 6000 = 2.5
			// s.
			inhale = inhaleL - (exgTime - rtm) * (inhaleL - inhaleF) / exgTime;
			ifq = bvHeight / (10.0f * inhale);
			exhale = exhaleL - (exgTime - rtm)
					* (exhaleL - exhaleF) / (exgTime);
			efq = bvHeight / (10.0f * exhale);
			speed = 60.0f / (exhale + inhale);
		} else {
			ifq = bvHeight / (10.0f * inhaleL);
			efq = bvHeight / (10.0f * exhaleL);
			speed = 60.0f / (inhaleL + exhaleL);
			inhale = inhaleL;
			exhale = exhaleL;
		}
	}
}
