/*
 * Shows the static activity_blankdefault layout and holds no logic or state of its own.
 */
package com.belvaro.zaap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class ActivityBlank extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blankdefault);
    }
}
