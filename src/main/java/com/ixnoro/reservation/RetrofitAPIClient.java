/*
 * Builds and caches one Retrofit 1 client for the reservation web service and declares the remote
 * calls it can make. Callers get the proxy from getTasAPIApiClient. They then invoke a method with
 * its query, path or form values plus a Callback. Each call returns void and later hands the
 * converted body, or a RetrofitError, to that callback. Response bodies are converted by Gson with
 * the project's Date adapters registered. The base URL comes from the reservation.api system
 * property or a built-in default, and the nested BODY_DELETE annotation adds a DELETE verb that
 * may carry a form body.
 */
package com.ixnoro.reservation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.model.CompanyWS;
import com.ixnoro.reservation.model.Doctor;
import com.ixnoro.reservation.model.DoctorSchedule;
import com.ixnoro.reservation.model.DoctorWithDetails;
import com.ixnoro.reservation.model.DoctorsResult;
import com.ixnoro.reservation.model.Lookup_Place;
import com.ixnoro.reservation.model.Place;
import com.ixnoro.reservation.model.SpecialtyWS;
import com.ixnoro.reservation.model.User;
import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.DateDeserializer;
import com.ixnoro.reservation.util.DateSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.RestMethod;

public class RetrofitAPIClient {

    /**
     * Lazily created proxy shared by all callers; it stays null until the first getTasAPIApiClient
     * call and is never reset afterwards.
     */
    private static TASAPIInterface tasAPIService;

    /**
     * Returns the cached proxy and builds it on the first call only, so later changes to the
     * reservation.api property have no effect once the endpoint is fixed.
     */
    public static TASAPIInterface getTasAPIApiClient() {
        if (tasAPIService == null) {
            // Both a deserializer and a serializer are registered for Date, so Date values in the
            // JSON go through the project's own adapters rather than Gson's default date handling.
            GsonBuilder builder = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(Date.class, new DateSerializer());
            Gson gson = builder.create();

            // The endpoint is read once here: setting the reservation.api system property before
            // the first call points every request at another server, otherwise the default URL is
            // used.
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint(System.getProperty("reservation.api",
                            "https://www.clinic-booking.example/rest")).build();
            // create turns the annotated interface into a proxy whose methods build HTTP requests
            // from the annotations below.
            tasAPIService = retrofit.create(TASAPIInterface.class);
        }
        return tasAPIService;
    }

    /**
     * Paths are relative to the endpoint. A Query parameter goes into the URL, a Path parameter
     * fills the matching {name} in the path, and a Field parameter is sent in the form-encoded
     * body, which only methods marked FormUrlEncoded may use.
     */
    public interface TASAPIInterface {
        @GET("/states")
        void getStates(Callback<List<Lookup_Place>> cb);

        @GET("/MYHospitals")
        void getMYHospitals(@Query("specialtyId") int specialtyId, @Query("state") String state, Callback<List<CompanyWS>> cb);

        @GET("/specialties")
        void getSpecialties(@Query("country") String country, @Query("companyId") int companyId, @Query("state") String state, Callback<List<SpecialtyWS>> cb);

        /**
         * Nine query parameters plus the callback; start and size are sent as given, and the
         * answer arrives as a single DoctorsResult rather than a bare list.
         */
        @GET("/doctors")
        void searchDoctors(@Query("country") String country, @Query("state") String state, @Query("specialty") String specialty, @Query("hospital") String hospital, @Query("optionValue") String optionValue, @Query("seed") int seed, @Query("start") int start, @Query("size") int size, @Query("patientId") int patientId, Callback<DoctorsResult> cb);

        /**
         * Login is a POST, so the user name and password travel in the form body, not in the URL.
         */
        @FormUrlEncoded
        @POST("/login")
        void getUserProfileUponLogin(@Field("userName") String userName, @Field("userPwd") String userPwd, Callback<User> cb);

        @GET("/profile")
        void getLatestProfile(@Query("userId") int userId, Callback<User> cb);

        @GET("/doctor")
        void getDoctorProfile(@Query("doctorId") int doctorId, @Query("patientId") int patientId, Callback<DoctorWithDetails> cb);

        @GET("/schedule")
        void getTimeslots(@Query("doctorId") int doctorId, @Query("date") Date date, Callback<DoctorSchedule> cb);

        @GET("/appointments")
        void getMyAppointments(@Query("patientId") int patientId, Callback<List<Appointment>> cb);

        /**
         * The id value replaces {id}, so id 42 requests /appointment/42.
         */
        @GET("/appointment/{id}")
        void getAppointmentDetails(@Path("id") int id, Callback<Appointment> cb);

        @GET("/clinics")
        void getClinicsForRequest(@Query("doctorId") int doctorId, Callback<List<Place>> cb);

        @GET("/request/{id}")
        void getRequestDetails(@Path("id") int id, Callback<Appointment> cb);

        @GET("/forgetPwd")
        void retrievePwd(@Query("email") String email, Callback<WS_Response> cb);

        @GET("/favourite/{patientId}")
        void getFavouriteList(@Path("patientId") int patientId, Callback<List<Doctor>> cb);

        @FormUrlEncoded
        @POST("/favourite")
        void addToFavourite(@Field("patientId") int patientId, @Field("doctorId") int doctorId, Callback<WS_Response> cb);

        /**
         * Uses the custom BODY_DELETE verb so the patient and doctor ids can be sent as form
         * fields on a DELETE, which Retrofit's own DELETE annotation does not allow.
         */
        @BODY_DELETE("/favourite")
        @FormUrlEncoded
        public void removeFavourite(@Field("patientId") int patientId, @Field("doctorId") int doctorId, Callback<WS_Response> cb);

        /**
         * Combines a path id with a form body: cancelling appointment 7 sends DELETE
         * /appointment/7 with cancelReason in the body, and the callback receives an Appointment.
         */
        @BODY_DELETE("/appointment/{id}")
        @FormUrlEncoded
        public void deleteAppointment(@Path("id") int id, @Field("cancelReason") String cancelReason, Callback<Appointment> cb);

        @BODY_DELETE("/request/{id}")
        @FormUrlEncoded
        public void deleteRequest(@Path("id") int id, @Field("cancelReason") String cancelReason, Callback<Appointment> cb);

        /**
         * Books a slot identified by doctorId, scheduleId and date, and sends the patient's
         * contact details and gender flag as form fields in the same request.
         */
        @FormUrlEncoded
        @POST("/appointment")
        public void makeAppointment(@Field("doctorId") int doctorId, @Field("scheduleId") int scheduleId, @Field("date") Date date, @Field("patientId") int patientId, @Field("icNo") String patientIC, @Field("telNo") String patientTelNo, @Field("country") String patientCountry, @Field("lang") String patientLanguage, @Field("male") boolean patientIsMale, @Field("specialRequest") String patientSpecialRequest, Callback<Appointment> cb);

        /**
         * Unlike makeAppointment this call has no scheduleId; instead it sends a preferred date,
         * an alternate date and a clinicId.
         */
        @FormUrlEncoded
        @POST("/request")
        public void makeRequest(@Field("doctorId") int doctorId, @Field("date") Date date, @Field("alternateDate") Date alternateDate, @Field("patientId") int patientId, @Field("clinicId") int clinicId, @Field("icNo") String patientIC, @Field("telNo") String patientTelNo, @Field("country") String patientCountry, @Field("lang") String patientLanguage, @Field("male") boolean patientIsMale, @Field("specialRequest") String patientSpecialRequest, Callback<Appointment> cb);

        /**
         * PUT to the appointment's own path; no patient or doctor id is sent, because the id in
         * the path alone identifies the booking.
         */
        @FormUrlEncoded
        @PUT("/appointment/{id}")
        void modifyAppointment(@Path("id") int id, @Field("scheduleId") int scheduleId, @Field("date") Date date, @Field("icNo") String patientIC, @Field("telNo") String patientTelNo, @Field("country") String patientCountry, @Field("lang") String patientLanguage, @Field("male") boolean patientIsMale, @Field("specialRequest") String patientSpecialRequest, Callback<Appointment> cb);

        @FormUrlEncoded
        @PUT("/request/{id}")
        void modifyRequest(@Path("id") int id, @Field("date") Date date, @Field("alternateDate") Date alternateDate, @Field("clinicId") int clinicId, @Field("icNo") String patientIC, @Field("telNo") String patientTelNo, @Field("country") String patientCountry, @Field("lang") String patientLanguage, @Field("male") boolean patientIsMale, @Field("specialRequest") String patientSpecialRequest, Callback<Appointment> cb);

        @FormUrlEncoded
        @POST("/signup")
        void getUserProfileUponSignup(@Field("emailAddress") String emailAddress, @Field("firstName") String firstName, @Field("lastName") String lastName, @Field("isMale") boolean isMale, @Field("password") String pwd, Callback<User> cb);

        @FormUrlEncoded
        @POST("/updateProfile")
        void updateBasicProfile(@Field("userId") int userId, @Field("firstName") String firstName, @Field("lastName") String lastName, @Field("country") String country, @Field("telNo") String telNo, @Field("male") boolean isMale, Callback<WS_Response> cb);

        @FormUrlEncoded
        @POST("/updatePwd")
        void updatePassword(@Field("userId") int userId, @Field("currentPwd") String currentPwd, @Field("newPwd") String newPwd, Callback<WS_Response> cb);

        @FormUrlEncoded
        @POST("/enquiry")
        void sendEnquiry(@Field("patientId") int patientId, @Field("patientName") String patientName, @Field("patientEmail") String patientEmail, @Field("patientTelNo") String patientTelNo, @Field("patientCountry") String patientCountry, @Field("patientIsMale") boolean patientIsMale, @Field("country") String country, @Field("specialty") String specialty, @Field("hospital") String hospital, @Field("doctorName") String doctorName, @Field("question") String question, Callback<WS_Response> cb);

        @FormUrlEncoded
        @POST("/recommendation")
        void writeRecommendation(@Field("doctorId") int doctorId, @Field("patientId") int patientId, @Field("patientName") String patientName, @Field("patientEmail") String patientEmail, @Field("patientTelNo") String patientTelNo, @Field("patientCountry") String patientCountry, @Field("firstTime") boolean firstTime, @Field("paragraph") String paragraph, Callback<WS_Response> cb);

        // DELETE request that carries a form-encoded body
        @Retention(value = RetentionPolicy.RUNTIME)
        @Target(value = ElementType.METHOD)
        @RestMethod(value = "DELETE", hasBody = true)
        public @interface BODY_DELETE {
            /**
             * Relative path for the DELETE, which may contain the same {name} placeholders as the
             * built-in verbs.
             */
            String value();
        }
    }
}
