/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.base) BaseActivity: the base of
 * the SDK's screens.
 */
package com.realsil.sdk.support.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
