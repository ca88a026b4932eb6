/*
 * Shows an intro pager of welcome pages with a circle indicator, plus three ways out. Skip opens
 * HomeActivity and finishes this screen; the login button and the clickable tail of the sign-up
 * text open their activities while keeping this one on the back stack. Each creation also records
 * in preferences that the drawer is closed and the welcome was shown.
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnoro.reservation.util.PrefUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class WelcomeActivity extends Activity {
    private ViewPager mPager;
    private WelcomeImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mAdapter = new WelcomeImageAdapter(getFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The indicator follows the pager's page count and current page.
        CirclePageIndicator pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        pageIndicator.setViewPager(mPager);
        TextView txt_skip = (TextView)findViewById(R.id.welcome_skip);
        ImageView login_btn = (ImageView)findViewById(R.id.welcome_login_btn);
        TextView sign_up_text = (TextView)findViewById(R.id.welcome_signup);

        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
                // Finishing here means Back from home does not return to the welcome pages; login
                // and sign-up do not finish, so Back returns here.
                finish();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });

        SpannableString ss = new SpannableString(getResources().getString(R.string.new_user));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(WelcomeActivity.this, SignUpActivity.class));
            }
        };

        // Only a default locale equal to Locale("in", "id") uses the first pair of span offsets;
        // every other locale uses the second. In both, the spans run to the end of the string, and
        // in the first the colour starts one character before the clickable part.
        if (Locale.getDefault().equals(new Locale("in", "id"))) { // indonesian text
            ss.setSpan(clickableSpan, 14, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.body_text_1)),
                    13, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else { // english text
            ss.setSpan(clickableSpan, 10, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.body_text_1)),
                    10, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sign_up_text.setText(ss);
        // A ClickableSpan receives taps only when the text view has LinkMovementMethod set.
        sign_up_text.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs on every creation, not only on first launch.
        PrefUtils.markDrawerClosed(this);
        PrefUtils.markWelcomeDone(this);
    }
}
