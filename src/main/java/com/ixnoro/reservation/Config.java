/*
 * Holds app-wide values: the site root and image folder that the doctor list joins into photo
 * URLs, and millisecond interval constants. It also builds a sorted country list from the device's
 * locales. A fire-and-forget call adds or removes a favourite doctor through the shared Retrofit
 * client.
 */
package com.ixnoro.reservation;

import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Config {

    public static final String betaRoot = "https://www.clinic-booking.example";
    public static final String doctorProfileImg = "/images/doctors/thumbnails/";

    /**
     * Ten minutes: 10 × 60 × 1000 = 600,000 ms.
     */
    public static final long MIN_INTERVAL_BETWEEN_SYNCS = 10 * 60 * 1000;

    public static final long MINUTE_MILLIS = 60L * 1000L;
    public static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24L * HOUR_MILLIS;
    public static final long SECOND_MILLIS = 1000L;
    /**
     * 6 × 3,600,000 = 21,600,000 ms.
     */
    public static final long AUTO_SYNC_INTERVAL_LONG = 6L * HOUR_MILLIS;

    private static String TAG = LogUtils.makeLogTag(Config.class);

    /**
     * Takes the non-blank country display name of every available locale, in the device's display
     * language. It drops repeats with a linear contains check and then sorts by natural String
     * order.
     */
    public static ArrayList<String> retrieveCountries() {
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        return countries;
    }

    /*
    Add or Remove favourite on retrofit
     */
    public static void addRemoveFavourite(int userId, int doctorId, boolean isFavored) {

        // True sends an add request and false a remove. In both cases success does nothing and
        // failure is only logged, so the caller's local state is never rolled back.
        if (isFavored) {

            RetrofitAPIClient.getTasAPIApiClient().addToFavourite(userId, doctorId,
                    new retrofit.Callback<WS_Response>() {

                        @Override
                        public void success(WS_Response wsResponse, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            LogUtils.LOGE(TAG, "add to favourite retrofit error=" + error);
                        }
                    });
        } else {

            RetrofitAPIClient.getTasAPIApiClient().removeFavourite(userId, doctorId,
                    new retrofit.Callback<WS_Response>() {

                        @Override
                        public void success(WS_Response wsResponse, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            LogUtils.LOGE(TAG, "remove from favourite retrofit error=" + error);
                        }
                    });
        }

    }

}
