// Local stand-in for the number button library's ElegantNumberButton: a row of a minus button,
// the number (starting at 1, never below 1) and a plus button, built in code.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {
    private TextView number;
    private int value = 1;

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only LinearLayout reads attrs here, so the library's own attributes, such as
        // initialNumber and finalNumber, have no effect.
        build(context);
    }

    private void build(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        number.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(number);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(Math.max(1, value - 1));
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(value + 1);
            }
        });
        show(value);
    }

    private void show(int newValue) {
        value = newValue;
        number.setText(String.valueOf(value));
    }
}
