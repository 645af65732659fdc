package com.calvilix.imi.ktv.attrs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tw.chan.ktv.R;

/**
 * Copyright-protection notice. KtvHelper.handleGeoResponse starts it instead of MainActivity when
 * the zone check does not answer ICANUSE; it only shows the notice, and Back closes it.
 */
public class notice_copyright_protection extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_new_copyright_notice);
  }
}
