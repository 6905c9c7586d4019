package com.garberia.bplower.dao;

// Playback state and control of MainService, read by ActivityMain.
interface IPlayback {
	boolean isNotPlayer();
	int getTime();
	int getDuration();
	boolean isFlash();
	boolean isInhale();
	float getDrawH();
	float getSpeed();
	float getInhaleF();
	float getExhaleF();
	float getInhaleL();
	float getExhaleL();
	float getInhale();
	float getExhale();
	void play();
	void pause();
	void stop();
	void release();
	float getEfq();
	float getIfq();
	void setBvHeight(float bvH);
	int getBColor();
}
