/*
 * Runs a barcode scan screen with a back button and a torch toggle. CaptureManager drives
 * decoding: it is set up from the launching intent and any saved state in onCreate, then gets each
 * lifecycle call (pause, resume, save, destroy) passed on from the activity. The torch button's
 * text doubles as its state. The TorchListener callbacks rewrite it, and switchFlashlight reads it
 * to choose on or off.
 */
package com.ez08.module.auth.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import com.zs.app.R;

public class CodeScanActivity extends AppCompatActivity implements View.OnClickListener,
      DecoratedBarcodeView.TorchListener {
   private DecoratedBarcodeView barcodeScannerView;
   private Button switchFlashlightButton;
   private CaptureManager capture;
   private RelativeLayout back;
   private TextView toolbar_title;

   /**
    * Checks whether the device reports any camera flash at all, not whether a particular camera
    * has one.
    */
   private boolean hasFlash() {
      return getApplicationContext().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
   }

   @Override public void onClick(View v) {
      if (v.getId() == R.id.btn_go_back) {
         finish();
      }
   }

   @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_scan);
      back = (RelativeLayout) findViewById(R.id.btn_go_back);
      back.setOnClickListener(this);
      back.setVisibility(View.VISIBLE);
      toolbar_title = (TextView) findViewById(R.id.toolbar_title);
      toolbar_title.setText("二维码");
      toolbar_title.setVisibility(View.VISIBLE);

      barcodeScannerView =
            (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
      barcodeScannerView.setTorchListener(this);

      switchFlashlightButton = (Button) findViewById(R.id.switch_flashlight);

      // if the device does not have flashlight in its camera,
      // then remove the switch flashlight button...
      if (!hasFlash()) {
         // Hides the torch button on devices without a flash, so switchFlashlight cannot be
         // reached there through it.
         switchFlashlightButton.setVisibility(View.GONE);
      }


      capture = new CaptureManager(this, barcodeScannerView);
      // Must run before decode, so that settings from the intent and any saved state are in place
      // when scanning starts.
      capture.initializeFromIntent(getIntent(), savedInstanceState);
      capture.decode();
   }

   @Override protected void onDestroy() {
      super.onDestroy();
      capture.onDestroy();
   }

   /**
    * The scanner view gets the first chance at each key press; only keys it does not consume fall
    * through to the default handling.
    */
   @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
      return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
   }

   @Override protected void onPause() {
      super.onPause();
      capture.onPause();
   }

   @Override protected void onResume() {
      super.onResume();
      capture.onResume();
   }

   @Override protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      capture.onSaveInstanceState(outState);
   }

   /**
    * The label names the action the next press will perform, not the current torch state.
    */
   @Override public void onTorchOff() {
      switchFlashlightButton.setText("打开闪光灯");
   }

   @Override public void onTorchOn() {
      switchFlashlightButton.setText("关闭闪光灯");
   }

   /**
    * Compares against the exact label set by onTorchOff. Any other text, including a label not yet
    * set by either callback, takes the else branch and turns the torch off.
    */
   public void switchFlashlight(View view) {
      if ("打开闪光灯".equals(switchFlashlightButton.getText())) {
         barcodeScannerView.setTorchOn();
      } else {
         barcodeScannerView.setTorchOff();
      }
   }
}
