package com.valvano.example;

import com.valvano.reader.BarcodeScanActivity;

/** The app's barcode screen: the SDK's own, which leaves the app no hook to implement. */
public class ExampleBarcodeScanActivity extends BarcodeScanActivity {
}
