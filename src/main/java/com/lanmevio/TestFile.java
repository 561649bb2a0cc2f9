/*
 * An activity that only sets the mfdc_player layout; its fields are created with each instance,
 * but none of them is read anywhere in this class.
 */
package com.lanmevio;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.films.ServerClient;

public class TestFile extends AppCompatActivity  {
    final Context context = this;

    ServerClient webClient = new ServerClient();
    SetAndGet setAndGet = new SetAndGet();
    Cursor cursor = null;
    private DbTools dbTools = new DbTools();
    final String tableName = "tblStoreItems";
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfdc_player);
    }

}
