/*
 * Activity that opens the local database through a DbTools helper when constructed and keeps the
 * MfdcApp application object from onCreate.
 */
package com.lanmevio;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.films.ServerClient;

public class Downloader extends AppCompatActivity {

	/**
	 * Field initializers run before this body, so dbTools already exists when openDatabase is
	 * called.
	 */
	public Downloader(){
		dbTools.openDatabase();
	
	}

	final Context context = this;
	final DbTools dbTools = new DbTools();
	ServerClient httpClient = new ServerClient();
	Cursor cursor = null;

	private MfdcApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MfdcApp) getApplicationContext();
	}

}
