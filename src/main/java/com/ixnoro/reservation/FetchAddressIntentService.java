/*
 * Runs on the IntentService's worker thread, one intent at a time. It asks the platform Geocoder
 * for at most one address at the intent's latitude and longitude and answers through the
 * ResultReceiver passed in the same intent. A geocoder error is logged and then handled like an
 * empty result, so the receiver gets FAILURE_RESULT with the no_address_found text.
 */
package com.ixnoro.reservation;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ixnoro.reservation.util.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns the location in the intent into the name of its country and sends it to the intent's
 * receiver under RESULT_DATA_KEY, with SUCCESS_RESULT; FAILURE_RESULT carries a message instead.
 */
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = LogUtils.makeLogTag(FetchAddressIntentService.class);

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        List<Address> addresses = null;
        try {
            // maxResults is 1 because only the first address is read. getFromLocation throws
            // IOException when the service cannot be reached, and IllegalArgumentException for a
            // latitude outside -90..90 or a longitude outside -180..180.
            addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.LOGE(TAG, "geocoder error: " + e);
        }

        Bundle bundle = new Bundle();
        // Null after a caught error, empty when no address is known; both are reported as failure.
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString(Constants.RESULT_DATA_KEY, getString(R.string.no_address_found));
            receiver.send(Constants.FAILURE_RESULT, bundle);
        } else {
            bundle.putString(Constants.RESULT_DATA_KEY, addresses.get(0).getCountryName());
            receiver.send(Constants.SUCCESS_RESULT, bundle);
        }
    }
}
