/*
 * Static helpers that read and write the app's default SharedPreferences under the key strings
 * declared below: first-run flags, the doctor search criteria, sync times and the logged-in user's
 * profile and password hash. Each reader supplies its own fallback ("" for strings, 0 for numbers,
 * false for flags), so a missing key never yields null. Each writer uses apply(), which updates
 * the in-memory copy at once and saves to disk in the background, so a read right after a write
 * sees the new value. setUserPassword needs the e-mail stored first.
 */
package com.ixnoro.reservation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static com.ixnoro.reservation.util.LogUtils.makeLogTag;
import static com.ixnoro.reservation.util.UIUtils.getCurrentTime;

/**
 * Utility class for accessing and mutating preferences.
 */
public class PrefUtils {

    /**
     * Key strings are the names stored on the device: changing one orphans the value saved under
     * the old name, while renaming only the constant is harmless. This class only reads this key,
     * in shouldSyncCalendar.
     */
    public static final String PREF_SYNC_CALENDAR =
            "pref_sync_calendar";

    /**
     * The two sync times are longs from UIUtils.getCurrentTime and read back as 0 when never
     * stored.
     */
    public static final String PREF_LAST_SYNC_ATTEMPTED =
            "pref_last_sync_attempted";

    public static final String PREF_LAST_SYNC_SUCCEEDED =
            "pref_last_sync_succeeded";

    /**
     * Only stored and returned here; this class does not derive it from the sync times.
     */
    public static final String PREF_CUR_SYNC_INTERVAL =
            "pref_cur_sync_interval";

    /**
     * The welcome, drawer and tutorial flags read false on a fresh install; only the drawer flag
     * can be set back to false, through markDrawerClosed.
     */
    public static final String PREF_WELCOME_DONE =
            "pref_welcome_done";

    public static final String PREF_DRAWER_OPENED =
            "pref_drawer_opened";

    public static final String PREF_FIND_DOCTOR_TUTORIAL =
            "pref_find_doctor_tutorial";

    /**
     * The six selection keys from here to PREF_SELECTED_HOSPITAL are cleared together by
     * clearSearchCriteria; specialty and hospital each pair a name key with an id key.
     */
    public static final String PREF_SELECTED_COUNTRY =
            "pref_selected_country";

    public static final String PREF_SELECTED_SPECIALTY =
            "pref_selected_specialty";

    public static final String PREF_SELECTED_SPECIALTY_ID =
            "pref_selected_specialty_id";

    public static final String PREF_SELECTED_STATE =
            "pref_selected_state";

    public static final String PREF_SELECTED_HOSPITAL_ID =
            "pref_selected_hospital_id";

    public static final String PREF_SELECTED_HOSPITAL =
            "pref_selected_hospital";

    /**
     * Kept apart from the criteria: clearSearchCriteria and clearAll both leave the keyword in
     * place.
     */
    public static final String PREF_KEYWORD =
            "pref_keyword";

    public static final String PREF_LOGGED_IN_USER =
         "pref_logged_in_user";

    /**
     * Holds the Base64 PBKDF2 hash from hashPassword; this key string also prefixes the salt, so
     * changing it makes every stored hash differ from a new hash of the same password.
     */
    public static final String PREF_USER_PASSWORD =
        "pref_user_password";

    public static final String PREF_USER_FIRST_NAME =
            "pref_first_name";

    public static final String PREF_USER_LAST_NAME =
            "pref_last_name";

    public static final String PREF_USER_EMAIL =
            "pref_user_email";

    public static final String PREF_USER_ID =
            "pref_user_id";

    /**
     * Stored as pref_contact_no, a name unlike the constant's; keep the string as it is so saved
     * numbers stay readable.
     */
    public static final String PREF_USER_TEL_NO =
            "pref_contact_no";

    public static final String PREF_USER_NATIONALITY =
            "pref_user_nationality";

    /**
     * Kept as a boolean; this class gives true no meaning.
     */
    public static final String PREF_USER_GENDER =
            "pref_user_gender";

    private static final String TAG = makeLogTag(PrefUtils.class);

    /**
     * False until markFindDoctorTutorialShowed has run.
     */
    public static boolean hasFindDoctorTutorialShowed(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_FIND_DOCTOR_TUTORIAL, false);
    }

    public static void markFindDoctorTutorialShowed(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_FIND_DOCTOR_TUTORIAL, true).apply();
    }

    public static boolean hasDrawerOpened(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_DRAWER_OPENED, false);
    }

    public static void markDrawerOpened(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_DRAWER_OPENED, true).apply();
    }

    /**
     * Writes false rather than removing the key; both read back as false.
     */
    public static void markDrawerClosed(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_DRAWER_OPENED, false).apply();
    }

    public static boolean isWelcomeDone(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_WELCOME_DONE, false);
    }

    /**
     * clearAll removes this flag, so after it isWelcomeDone returns false again.
     */
    public static void markWelcomeDone(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_WELCOME_DONE, true).apply();
    }

    public static void setSelectedCountry(Context context, String selectedCountry) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SELECTED_COUNTRY, selectedCountry).apply();
    }

    public static String getSelectedCountry(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_SELECTED_COUNTRY, "");
    }

    public static void setSelectedSpecialty(Context context, String selectedSpecialty) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SELECTED_SPECIALTY, selectedSpecialty).apply();
    }

    public static String getSelectedSpecialty(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_SELECTED_SPECIALTY, "");
    }

    /**
     * Zero is also what getSelectedSpecialtyId returns when no id is stored, so a stored 0 cannot
     * be told from none.
     */
    public static void setSelectedSpecialtyId(Context context, int selectedSpecialtyId) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_SELECTED_SPECIALTY_ID, selectedSpecialtyId).apply();
    }

    public static int getSelectedSpecialtyId(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(PREF_SELECTED_SPECIALTY_ID, 0);
    }

    public static void setSelectedState(Context context, String selectedState) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SELECTED_STATE, selectedState).apply();
    }

    public static String getSelectedState(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_SELECTED_STATE, "");
    }

    public static void setSelectedHospitalId(Context context, int selectedHospitalId) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_SELECTED_HOSPITAL_ID, selectedHospitalId).apply();
    }

    public static int getSelectedHospitalId(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when unset, as getSelectedSpecialtyId does.
        return sp.getInt(PREF_SELECTED_HOSPITAL_ID, 0);
    }

    public static void setSelectedHospital(Context context, String selectedHospital) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SELECTED_HOSPITAL, selectedHospital).apply();
    }

    public static String getSelectedHospital(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_SELECTED_HOSPITAL, "");
    }

    public static void setKeyword(Context context, String keyword) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_KEYWORD, keyword).apply();
    }

    public static String getKeyword(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_KEYWORD, "");
    }

    /**
     * Removes the six selection keys through six separate editors, each applied on its own, so a
     * registered listener hears one change per key that was present; the keyword is not touched.
     */
    public static void clearSearchCriteria(Context context) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(PREF_SELECTED_COUNTRY).apply();
        sp.edit().remove(PREF_SELECTED_HOSPITAL).apply();
        sp.edit().remove(PREF_SELECTED_HOSPITAL_ID).apply();
        sp.edit().remove(PREF_SELECTED_SPECIALTY).apply();
        sp.edit().remove(PREF_SELECTED_SPECIALTY_ID).apply();
        sp.edit().remove(PREF_SELECTED_STATE).apply();
    }

    /**
     * Removes the name together with its id so the two never disagree; clearHospital does the same
     * for the hospital pair.
     */
    public static void clearSpecialty(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(PREF_SELECTED_SPECIALTY).apply();
        sp.edit().remove(PREF_SELECTED_SPECIALTY_ID).apply();
    }

    public static void clearHospital(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(PREF_SELECTED_HOSPITAL).apply();
        sp.edit().remove(PREF_SELECTED_HOSPITAL_ID).apply();
    }

    /**
     * The state has no id key, so one removal is enough.
     */
    public static void clearState(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(PREF_SELECTED_STATE).apply();
    }

    /**
     * Wipes the local sign-in: first the search criteria, then the login flag, password hash,
     * welcome flag, profile fields and drawer flag. The tutorial flag, keyword, sync times and
     * sync interval are kept.
     */
    public static void clearAll(Context context) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        clearSearchCriteria(context);
        sp.edit().remove(PREF_LOGGED_IN_USER).apply();
        sp.edit().remove(PREF_USER_PASSWORD).apply();
        sp.edit().remove(PREF_WELCOME_DONE).apply();
        sp.edit().remove(PREF_USER_FIRST_NAME).apply();
        sp.edit().remove(PREF_USER_LAST_NAME).apply();
        sp.edit().remove(PREF_USER_EMAIL).apply();
        sp.edit().remove(PREF_USER_TEL_NO).apply();
        sp.edit().remove(PREF_USER_NATIONALITY).apply();
        sp.edit().remove(PREF_USER_GENDER).apply();
        sp.edit().remove(PREF_USER_ID).apply();
        sp.edit().remove(PREF_DRAWER_OPENED).apply();
    }


    /**
     * Returns the time of the last sync attempt.
     */
    public static long getLastSyncAttemptedTime(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no attempt has been recorded.
        return sp.getLong(PREF_LAST_SYNC_ATTEMPTED, 0);
    }

    /**
     * Marks that a sync attempt was just made.**/
    public static void markSyncAttemptedNow(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Both mark methods take their time from getCurrentTime(context), so compare these values
        // only with times from the same source.
        sp.edit().putLong(PREF_LAST_SYNC_ATTEMPTED, getCurrentTime(context)).apply();
    }

    public static long getLastSyncSucceededTime(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong(PREF_LAST_SYNC_SUCCEEDED, 0);
    }

    public static void markSyncSucceededNow(Context context) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(PREF_LAST_SYNC_SUCCEEDED, getCurrentTime(context)).apply();
    }

    public static long getCurSyncInterval(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no interval has been stored.
        return sp.getLong(PREF_CUR_SYNC_INTERVAL, 0);
    }

    public static void setCurSyncInterval(Context context, long curSyncInterval) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(PREF_CUR_SYNC_INTERVAL, curSyncInterval).apply();
    }

    public static boolean shouldSyncCalendar(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // False until something writes true under PREF_SYNC_CALENDAR; this class has no writer for
        // it.
        return sp.getBoolean(PREF_SYNC_CALENDAR, false);
    }

    /**
     * SharedPreferences holds registered listeners only weakly, so the caller must keep its own
     * reference to the listener or it may stop being called; pair each call with
     * unregisterOnSharedPreferenceChangeListener.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void setLoggedInUser(Context context, boolean inValue) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A plain flag with no link to the stored credentials; clearAll removes it.
        sp.edit().putBoolean(PREF_LOGGED_IN_USER, inValue).apply();
    }

    public static boolean isloggedInUser(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_LOGGED_IN_USER, false);
    }

    /**
     * Hashes with whatever e-mail is stored at this moment, so setUserEmail must come first; apply
     * has already updated the in-memory copy, so an e-mail set just before is seen. If the e-mail
     * changes later, a hash of the same password under the new e-mail will differ from the stored
     * one.
     */
    public static void setUserPassword(Context context, String password) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_PASSWORD, hashPassword(getUserEmail(context), password)).apply();
    }

    /**
     * A PBKDF2 hash of the password, salted with the user's e-mail, so that the password itself is
     * never kept on the device.
     */
    private static String hashPassword(String email, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                    (PREF_USER_PASSWORD + email).getBytes("UTF-8"), 10000, 256);
            // The 256-bit key is 32 bytes, which Base64 turns into 44 characters ending in one
            // '='; NO_WRAP leaves out line terminators, so the stored string is exactly those
            // characters.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            // Either checked exception is rethrown unchecked, so setUserPassword fails with
            // IllegalStateException before anything is stored.
            throw new IllegalStateException(e);
        }
    }

    /** The hash of the logged-in user's password, as setUserPassword keeps it. */
    public static String getUserPassword(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when no password has been set.
        return sp.getString(PREF_USER_PASSWORD, "");
    }

    public static void setUserTelNo(Context context, String telNo) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_TEL_NO, telNo).apply();
    }

    public static String getUserTelNo(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_USER_TEL_NO, "");
    }

    public static void setUserNationality(Context context, String nationality) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_NATIONALITY, nationality).apply();
    }

    public static String getUserNationality(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_USER_NATIONALITY, "");
    }

    public static void setUserGender(Context context, boolean inValue) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_USER_GENDER, inValue).apply();
    }

    /**
     * Reads false when never set, the same as a stored false.
     */
    public static boolean getUserGender(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_USER_GENDER, false);
    }

    public static void setUserEmail(Context context, String email) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_EMAIL, email).apply();
    }

    public static String getUserEmail(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Also read by setUserPassword for the salt; when unset, the "" fallback leaves the salt
        // as the key string alone.
        return sp.getString(PREF_USER_EMAIL, "");
    }

    public static void setUserFirstName(Context context, String firstName) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_FIRST_NAME, firstName).apply();
    }

    public static String getUserFirstName(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_USER_FIRST_NAME, "");
    }

    public static void setUserLastName(Context context, String lastName) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_USER_LAST_NAME, lastName).apply();
    }

    public static String getUserLastName(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_USER_LAST_NAME, "");
    }

    public static void setUserId(Context context, int userId) {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(PREF_USER_ID, userId).apply();
    }

    public static int getUserId(Context context) {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no id is stored, as with the other int readers.
        return sp.getInt(PREF_USER_ID, 0);
    }
}
