/*
 * Registration screen that builds one TextView in code instead of inflating a layout.
 */
package com.soldalia.kiosk;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class RegisterActivity extends AppCompatActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TextView textView = new TextView(this);
        textView.setText("Registration Screen - Coming Soon");
        textView.setTextSize(20);
        // These values are raw pixels, not dp, so the visible padding varies with screen density.
        textView.setPadding(32, 32, 32, 32);
        setContentView(textView);
    }
}
