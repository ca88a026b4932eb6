/*
 * Shows the about-us screen: once the base activity's setup leaves it running, it renders an HTML
 * string resource into a text view and turns off the entry animation.
 */
package com.ixnoro.reservation;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // The base onCreate may already have finished the activity; in that case no layout is set.
        if (!isFinishing()) {

            setContentView(R.layout.activity_about_us);

            TextView txtAboutUs = (TextView) findViewById(R.id.txt_about_us);
            txtAboutUs.setText(Html.fromHtml(getString(R.string.about_us_content)));

            overridePendingTransition(0, 0);


        }

    }


    @Override
    protected int getSelfNavDrawerItem() {
        return 4;
    }

}
