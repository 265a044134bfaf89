package com.valvano.example;

import com.valvano.reader.SignatureActivity;

/** The app's signature screen: the SDK's own, which leaves the app no hook to implement. */
public class ExampleSignatureActivity extends SignatureActivity {
}
