/*
 * Shows the cash screen and waits for its one button: a tap starts FifthActivity and finishes this
 * activity, so Back from the form does not return here.
 */
package com.callario.paypalcredit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The cash screen: the counter has reached 0. It tells the player so and leads on to the cash-out
 * form, FifthActivity.
 */
public class FourthActivity extends AppCompatActivity {

    Button cashButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth);

        // Looked up only after setContentView, which puts the button into the view tree.
        cashButton = (Button) findViewById(R.id.cashButton);
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FourthActivity.this, FifthActivity.class));
                finish();
            }
        });
    }

    /**
     * Wrapping the base context with Calligraphy before onCreate lets the layout's views get their
     * custom fonts when they are inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
