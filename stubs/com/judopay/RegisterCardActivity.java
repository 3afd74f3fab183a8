// Stand-in for judopay's card registration screen: answers not registered (RESULT_CANCELED) unless a test sets testReceipt.
package com.judopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.judopay.model.Receipt;

public class RegisterCardActivity extends Activity {
    public static Receipt testReceipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testReceipt == null) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra("JudoReceipt", testReceipt));
        finish();
    }
}
