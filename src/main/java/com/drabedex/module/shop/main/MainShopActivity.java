/*
 * Shows the shop's main screen by inflating its layout when the activity is created, and does
 * nothing else.
 */
package com.drabedex.module.shop.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.drabedex.module.shop.R;

public class MainShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_shop);
    }
}
