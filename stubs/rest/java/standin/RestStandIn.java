/*
 * RestStandIn: a small stand-in for the app's REST server, which can't be had here.
 * It serves every method of RetrofitAPIClient.TASAPIInterface under /rest on the loopback
 * interface, starting from the data in seed.json (states, hospitals, specialties, doctors with
 * weekly timeslots, one patient account) and keeping every change the app makes (bookings,
 * requests, cancellations, favourites, accounts, profiles, passwords, enquiries,
 * recommendations) in memory only. Every answer is computed from the request and that data.
 * Only the JDK's com.sun.net.httpserver and Gson are used, and the app's own table of countries,
 * which is the country vocabulary that the app and its server share.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixnoro.reservation.model.CodeTables;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class RestStandIn {

    /** Date format of dates inside JSON (the app's Constants.DATE_TIME_FORMAT). */
    static final String JSON_DATE = "dd MMM yyyy h:mm a";
    /** Formats accepted for dates in query/form values; the first is Date.toString(). */
    static final String[] PARAM_DATES = {"EEE MMM dd HH:mm:ss zzz yyyy", JSON_DATE, "dd MMM yyyy", "yyyy-MM-dd"};
    static final DateTimeFormatter SLOT_TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("h:mm a").toFormatter(Locale.ENGLISH);

    // ---- seed shapes, which are also the in-memory state ----
    static class Seed {
        List<String> states = new ArrayList<>();
        List<Hospital> hospitals = new ArrayList<>();
        List<Spec> specialties = new ArrayList<>();
        List<Doc> doctors = new ArrayList<>();
        List<Patient> patients = new ArrayList<>();
    }
    static class Hospital { int id; String name, country, state; }
    static class Spec { int specialty_id; String name, occupation, occupation_ind, name_ind; }
    static class Extra { String header_name, description; }
    static class Rec {
        Date createdDate; String paragraph;
        int patientId; String patientName, patientEmail, patientTelNo, patientCountry; boolean firstTime;
    }
    static class Doc {
        int doctorId; String fullName, imgName; boolean videoSession; int noOfYears, noOfReviews;
        List<Integer> hospitals = new ArrayList<>(), specialties = new ArrayList<>();
        List<String> educations = new ArrayList<>(), subSpecialties = new ArrayList<>(),
                fellowships = new ArrayList<>(), languages = new ArrayList<>();
        List<Extra> extras = new ArrayList<>();
        String professionalStmt = "", procedureFocus = "", clinicalFocus = "",
                professionalStmtInd = "", procedureFocusInd = "", clinicalFocusInd = "";
        List<Rec> recommendations = new ArrayList<>();
        Map<String, List<String>> timeslots = new LinkedHashMap<>();
        transient List<Slot> slots = new ArrayList<>();
    }
    record Slot(int scheduleId, DayOfWeek day, String time) { }
    static class Patient {
        int user_id; String email_address, password, first_name, last_name, tel_no = "", country; boolean male;
        Set<Integer> favourites = new LinkedHashSet<>();
    }
    static class Appt {
        int id, patientId, doctorId, scheduleId, placeId; boolean request, male;
        Date date, alternateDate; String status, icNo, telNo, country, lang, specialRequest, cancelReason;
    }

    /** An HTTP error answer. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Seed data;
    private final List<Appt> appts = new ArrayList<>();
    private final List<Map<String, String>> enquiries = new ArrayList<>();
    private final Random random = new Random();
    private int nextApptId = 1;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override public void write(JsonWriter out, Date d) throws IOException {
            if (d == null) out.nullValue(); else out.value(new SimpleDateFormat(JSON_DATE, Locale.ENGLISH).format(d));
        }
        @Override public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
            String s = in.nextString();
            try { return new SimpleDateFormat(JSON_DATE, Locale.ENGLISH).parse(s); }
            catch (ParseException e) { throw new IOException("Bad date in seed: " + s, e); }
        }
    }).create();

    private RestStandIn(String seedPath) throws IOException {
        try (Reader r = Files.newBufferedReader(Path.of(seedPath), StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, Seed.class);
        }
        for (Doc d : data.doctors) {
            for (Map.Entry<String, List<String>> e : d.timeslots.entrySet()) {
                DayOfWeek day = DayOfWeek.valueOf(e.getKey().trim().toUpperCase(Locale.ROOT));
                for (int i = 0; i < e.getValue().size(); i++) {
                    String time = e.getValue().get(i);
                    LocalTime.parse(time, SLOT_TIME); // fails early on a bad seed time
                    d.slots.add(new Slot(d.doctorId * 1000 + day.getValue() * 100 + i + 1, day, time));
                }
            }
        }
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = ephemeral) with data from seedPath. */
    public static HttpServer start(int port, String seedPath) throws IOException {
        RestStandIn app = new RestStandIn(seedPath);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rest", app::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "rest-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/rest/seed.json";
        HttpServer server = start(port, seed);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/rest");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().substring("/rest".length());
            synchronized (this) {
                body = route(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, new Params(p));
            }
        } catch (Fail f) {
            code = f.code;
            body = message(f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body = message(String.valueOf(e));
        }
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isBlank()) return;
        try {
            for (String pair : raw.trim().split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Malformed form or query encoding");
        }
    }

    /** Query and form values by the interface's names. */
    record Params(Map<String, String> map) {
        String s(String k) { return map.getOrDefault(k, ""); }
        int i(String k) {
            String v = s(k).trim();
            if (v.isEmpty()) return 0;
            try { return Integer.parseInt(v); }
            catch (NumberFormatException e) { throw new Fail(400, "Malformed number for " + k + ": " + v); }
        }
        boolean b(String k) { return Boolean.parseBoolean(s(k).trim()); }
        Date date(String k, boolean required) {
            String v = s(k).trim();
            if (v.isEmpty()) {
                if (required) throw new Fail(400, "Missing date " + k);
                return null;
            }
            for (String f : PARAM_DATES) {
                SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.ENGLISH);
                fmt.setLenient(false);
                try { return fmt.parse(v); } catch (ParseException ignored) { }
            }
            throw new Fail(400, "Malformed date for " + k + ": " + v);
        }
    }

    private Object route(String method, String path, Params p) {
        String[] seg = path.split("/");
        if (seg.length < 2 || seg.length > 3 || !seg[0].isEmpty()) throw new Fail(404, "No such resource: " + path);
        int id = 0;
        if (seg.length == 3) {
            try { id = Integer.parseInt(seg[2]); }
            catch (NumberFormatException e) { throw new Fail(400, "Malformed id: " + seg[2]); }
        }
        String key = method + " " + seg[1] + (seg.length == 3 ? "/{id}" : "");
        return switch (key) {
            case "GET states" -> data.states.stream().map(n -> Map.of("name", n)).toList();
            case "GET MYHospitals" -> myHospitals(p.i("specialtyId"), p.s("state"));
            case "GET specialties" -> specialties(p.s("country"), p.i("companyId"), p.s("state"));
            case "GET doctors" -> doctors(p);
            case "GET doctor" -> details(doctor(p.i("doctorId")), p.i("patientId"));
            case "GET schedule" -> schedule(doctor(p.i("doctorId")), p.date("date", true));
            case "POST appointment" -> book(p);
            case "POST request" -> request(p);
            case "GET appointments" -> myAppointments(patient(p.i("patientId")));
            case "GET appointment/{id}" -> apptJson(appt(id, false));
            case "GET request/{id}" -> apptJson(appt(id, true));
            case "PUT appointment/{id}" -> modifyAppointment(appt(id, false), p);
            case "PUT request/{id}" -> modifyRequest(appt(id, true), p);
            case "DELETE appointment/{id}" -> cancel(appt(id, false), p.s("cancelReason"));
            case "DELETE request/{id}" -> cancel(appt(id, true), p.s("cancelReason"));
            case "GET clinics" -> places(doctor(p.i("doctorId")));
            case "GET favourite/{id}" -> favourites(patient(id));
            case "POST favourite" -> favourite(patient(p.i("patientId")), doctor(p.i("doctorId")), true);
            case "DELETE favourite" -> favourite(patient(p.i("patientId")), doctor(p.i("doctorId")), false);
            case "POST signup" -> signup(p);
            case "POST login" -> login(p.s("userName"), p.s("userPwd"));
            case "GET profile" -> userJson(patient(p.i("userId")));
            case "GET forgetPwd" -> forgetPwd(p.s("email"));
            case "POST updateProfile" -> updateProfile(patient(p.i("userId")), p);
            case "POST updatePwd" -> updatePwd(patient(p.i("userId")), p.s("currentPwd"), p.s("newPwd"));
            case "POST enquiry" -> enquiry(p);
            case "POST recommendation" -> recommend(doctor(p.i("doctorId")), p);
            default -> throw new Fail(404, "No such resource: " + method + " " + path);
        };
    }

    // ---- lookups ----
    private Doc doctor(int id) {
        return data.doctors.stream().filter(d -> d.doctorId == id).findFirst()
                .orElseThrow(() -> new Fail(404, "Unknown doctor " + id));
    }
    private Patient patient(int id) {
        return data.patients.stream().filter(x -> x.user_id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "Unknown patient " + id));
    }
    private Patient byEmail(String email) {
        return data.patients.stream().filter(x -> x.email_address.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }
    private Hospital hospital(int id) {
        return data.hospitals.stream().filter(h -> h.id == id).findFirst().orElse(null);
    }
    private Spec spec(int id) {
        return data.specialties.stream().filter(s -> s.specialty_id == id).findFirst().orElse(null);
    }
    private Appt appt(int id, boolean request) {
        return appts.stream().filter(a -> a.id == id && a.request == request).findFirst()
                .orElseThrow(() -> new Fail(404, "Unknown " + (request ? "request " : "appointment ") + id));
    }
    private List<Hospital> hospitals(Doc d) {
        return d.hospitals.stream().map(this::hospital).filter(Objects::nonNull).toList();
    }
    private List<Spec> specs(Doc d) {
        return d.specialties.stream().map(this::spec).filter(Objects::nonNull).toList();
    }
    private String countryName(String code) {
        return code == null ? null : CodeTables.Country.valueOF(code.trim()).name();
    }
    /** country is a code or a country name, state a state name; empty matches all; hospitalId 0 any. */
    private boolean worksAt(Doc d, String country, String state, int hospitalId) {
        return hospitals(d).stream().anyMatch(h ->
                (country.isBlank() || country.trim().equalsIgnoreCase(h.country)
                        || country.trim().equalsIgnoreCase(countryName(h.country)))
                && (state.isBlank() || state.trim().equalsIgnoreCase(h.state))
                && (hospitalId == 0 || h.id == hospitalId));
    }

    // ---- lookups for the search screens ----
    private Object myHospitals(int specialtyId, String state) {
        return data.hospitals.stream()
                .filter(h -> "MY".equalsIgnoreCase(h.country) && (state.isBlank() || state.trim().equalsIgnoreCase(h.state)))
                .filter(h -> data.doctors.stream().anyMatch(d -> d.hospitals.contains(h.id)
                        && (specialtyId == 0 || d.specialties.contains(specialtyId))))
                .map(h -> Map.of("company_id", h.id, "name", h.name)).toList();
    }

    private Object specialties(String country, int companyId, String state) {
        Set<Integer> ids = data.doctors.stream().filter(d -> worksAt(d, country, state, companyId))
                .flatMap(d -> d.specialties.stream()).collect(Collectors.toSet());
        return data.specialties.stream().filter(s -> ids.contains(s.specialty_id))
                .sorted(Comparator.comparing(s -> s.name)).toList();
    }

    private Object doctors(Params p) {
        String country = p.s("country"), state = p.s("state"), kw = p.s("optionValue").trim().toLowerCase(Locale.ROOT);
        int specialty = p.i("specialty"), hospitalId = p.i("hospital"), seed = p.i("seed");
        int start = Math.max(0, p.i("start")), size = Math.max(0, p.i("size")), patientId = p.i("patientId");
        List<Doc> found = new ArrayList<>(data.doctors.stream()
                .filter(d -> worksAt(d, country, state, hospitalId))
                .filter(d -> specialty == 0 || d.specialties.contains(specialty))
                .filter(d -> kw.isEmpty() || d.fullName.toLowerCase(Locale.ROOT).contains(kw)
                        || specs(d).stream().anyMatch(s -> s.name.toLowerCase(Locale.ROOT).contains(kw))
                        || hospitals(d).stream().anyMatch(h -> h.name.toLowerCase(Locale.ROOT).contains(kw)))
                .toList());
        if (seed == -1) seed = random.nextInt(Integer.MAX_VALUE);
        Collections.shuffle(found, new Random(seed));
        int from = Math.min(start, found.size()), to = (int) Math.min((long) from + size, found.size());
        Set<Integer> favs = favouritesOf(patientId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("doctors", found.subList(from, to).stream().map(d -> doctorJson(d, favs)).toList());
        m.put("seed", seed);
        return m;
    }

    private Set<Integer> favouritesOf(int patientId) {
        return data.patients.stream().filter(x -> x.user_id == patientId).findFirst()
                .map(x -> x.favourites).orElse(Set.of());
    }

    private Map<String, Object> doctorJson(Doc d, Set<Integer> favs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fullName", d.fullName);
        m.put("places", places(d));
        m.put("specialties", specs(d).stream().map(s -> Map.of("name", s.name, "occupation", s.occupation)).toList());
        m.put("doctorId", d.doctorId);
        m.put("imgName", d.imgName);
        m.put("timeslot", !d.slots.isEmpty());
        m.put("videoSession", d.videoSession);
        m.put("noOfYears", d.noOfYears);
        m.put("noOfRecommendations", d.recommendations.size());
        m.put("noOfReviews", d.noOfReviews);
        m.put("favourite", favs.contains(d.doctorId));
        return m;
    }

    private Object details(Doc d, int patientId) {
        Map<String, Object> m = doctorJson(d, favouritesOf(patientId));
        m.put("educations", names(d.educations));
        m.put("extras", d.extras);
        m.put("fellowships", names(d.fellowships));
        m.put("languages", d.languages.stream().map(l -> Map.of("language", l)).toList());
        m.put("subSpecialties", names(d.subSpecialties));
        m.put("professionalStmt", d.professionalStmt);
        m.put("procedureFocus", d.procedureFocus);
        m.put("clinicalFocus", d.clinicalFocus);
        m.put("professionalStmtInd", d.professionalStmtInd);
        m.put("procedureFocusInd", d.procedureFocusInd);
        m.put("clinicalFocusInd", d.clinicalFocusInd);
        m.put("recommendations", d.recommendations.stream().map(r -> {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("createdDate", r.createdDate);
            x.put("paragraph", r.paragraph);
            return x;
        }).toList());
        return m;
    }

    private static List<Map<String, String>> names(List<String> list) {
        return list.stream().map(n -> Map.of("name", n)).toList();
    }

    private List<Map<String, Object>> places(Doc d) {
        return hospitals(d).stream().map(h -> Map.<String, Object>of("placeId", h.id, "name", h.name)).toList();
    }

    // ---- timeslots and bookings ----
    private static LocalDate day(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
    private static Date at(LocalDate day, String time) {
        return Date.from(day.atTime(LocalTime.parse(time, SLOT_TIME)).atZone(ZoneId.systemDefault()).toInstant());
    }
    private boolean taken(int scheduleId, LocalDate day, Appt except) {
        return appts.stream().anyMatch(a -> a != except && !a.request && !"Cancelled".equals(a.status)
                && a.scheduleId == scheduleId && day(a.date).equals(day));
    }
    /** The doctor's slot with that id, offered on that day and free then; else 409. */
    private Slot freeSlot(Doc d, int scheduleId, LocalDate day, Appt except) {
        Slot s = d.slots.stream().filter(x -> x.scheduleId() == scheduleId).findFirst()
                .orElseThrow(() -> new Fail(409, "Timeslot " + scheduleId + " is not one of doctor " + d.doctorId + "'s"));
        if (s.day() != day.getDayOfWeek()) throw new Fail(409, "Timeslot " + scheduleId + " is not offered on " + day);
        if (taken(scheduleId, day, except)) throw new Fail(409, "Timeslot " + s.time() + " on " + day + " is already taken");
        return s;
    }

    private Object schedule(Doc d, Date date) {
        LocalDate day = day(date);
        return Map.of("timeslots", d.slots.stream()
                .filter(s -> s.day() == day.getDayOfWeek() && !taken(s.scheduleId(), day, null))
                .map(s -> Map.of("scheduleId", s.scheduleId(), "time", s.time())).toList());
    }

    private void patientFields(Appt a, Params p) {
        a.icNo = p.s("icNo");
        a.telNo = p.s("telNo");
        a.country = p.s("country");
        a.lang = p.s("lang");
        a.male = p.b("male");
        a.specialRequest = p.s("specialRequest");
    }

    private Object book(Params p) {
        Doc d = doctor(p.i("doctorId"));
        Patient pt = patient(p.i("patientId"));
        LocalDate day = day(p.date("date", true));
        Slot s = freeSlot(d, p.i("scheduleId"), day, null);
        if (d.hospitals.isEmpty()) throw new Fail(409, "Doctor " + d.doctorId + " has no place to book");
        Appt a = new Appt();
        a.id = nextApptId++;
        a.patientId = pt.user_id;
        a.doctorId = d.doctorId;
        a.scheduleId = s.scheduleId();
        a.placeId = d.hospitals.get(0);
        a.date = at(day, s.time());
        a.status = "Confirmed";
        patientFields(a, p);
        appts.add(a);
        return apptJson(a);
    }

    private int clinicOf(Doc d, int clinicId) {
        if (!d.hospitals.contains(clinicId)) throw new Fail(404, "Clinic " + clinicId + " is not doctor " + d.doctorId + "'s");
        return clinicId;
    }

    private Object request(Params p) {
        Doc d = doctor(p.i("doctorId"));
        Patient pt = patient(p.i("patientId"));
        Appt a = new Appt();
        a.placeId = clinicOf(d, p.i("clinicId"));
        a.date = p.date("date", true);
        a.alternateDate = p.date("alternateDate", false);
        a.id = nextApptId++;
        a.patientId = pt.user_id;
        a.doctorId = d.doctorId;
        a.request = true;
        a.status = "Pending";
        patientFields(a, p);
        appts.add(a);
        return apptJson(a);
    }

    private Object myAppointments(Patient pt) {
        return appts.stream().filter(a -> a.patientId == pt.user_id)
                .sorted(Comparator.comparing((Appt a) -> a.date).thenComparingInt(a -> a.id))
                .map(this::apptJson).toList();
    }

    private Object modifyAppointment(Appt a, Params p) {
        if ("Cancelled".equals(a.status)) throw new Fail(409, "Appointment " + a.id + " is cancelled");
        Date date = p.date("date", true);
        int scheduleId = p.i("scheduleId");
        if (scheduleId == 0) {
            if (taken(a.scheduleId, day(date), a)) throw new Fail(409, "The current timeslot is taken on " + day(date));
            a.date = date;
        } else {
            Slot s = freeSlot(doctor(a.doctorId), scheduleId, day(date), a);
            a.scheduleId = s.scheduleId();
            a.date = at(day(date), s.time());
        }
        patientFields(a, p);
        return apptJson(a);
    }

    private Object modifyRequest(Appt a, Params p) {
        if ("Cancelled".equals(a.status)) throw new Fail(409, "Request " + a.id + " is cancelled");
        int clinic = clinicOf(doctor(a.doctorId), p.i("clinicId"));
        Date date = p.date("date", true);
        a.placeId = clinic;
        a.date = date;
        a.alternateDate = p.date("alternateDate", false);
        patientFields(a, p);
        return apptJson(a);
    }

    private Object cancel(Appt a, String reason) {
        a.status = "Cancelled";
        a.cancelReason = reason;
        return apptJson(a);
    }

    private Map<String, Object> apptJson(Appt a) {
        Doc d = doctor(a.doctorId);
        Patient pt = patient(a.patientId);
        Hospital h = hospital(a.placeId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("doctorImg", d.imgName);
        m.put("id", a.id);
        m.put("doctorName", d.fullName);
        m.put("doctorId", d.doctorId);
        m.put("doctorSpecialties", specs(d).stream().map(s -> s.name).collect(Collectors.joining(", ")));
        m.put("placeName", h == null ? null : h.name);
        m.put("placeId", a.placeId);
        m.put("date", a.date);
        m.put("alternateDate", a.alternateDate);
        m.put("request", a.request);
        m.put("status", a.status);
        m.put("patientName", pt.first_name + " " + pt.last_name);
        m.put("patientEmail", pt.email_address);
        m.put("patientTelNo", a.telNo);
        m.put("patientCountry", a.country);
        m.put("patientIcNo", a.icNo == null ? "" : a.icNo);
        m.put("patientMale", a.male);
        m.put("forPeer", false);
        m.put("peerIcNo", "");
        m.put("specialRequest", a.specialRequest);
        return m;
    }

    // ---- favourites ----
    private Object favourites(Patient pt) {
        return pt.favourites.stream().map(this::doctor).map(d -> doctorJson(d, pt.favourites)).toList();
    }

    private Object favourite(Patient pt, Doc d, boolean add) {
        if (add) pt.favourites.add(d.doctorId); else pt.favourites.remove(d.doctorId);
        return message(d.fullName + (add ? " added to" : " removed from") + " your favourites");
    }

    // ---- accounts ----
    private Map<String, Object> userJson(Patient pt) {
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("tel_no", pt.tel_no == null ? "" : pt.tel_no);
        profile.put("country", countryName(pt.country));
        profile.put("male", pt.male);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", pt.user_id);
        m.put("email_address", pt.email_address);
        m.put("first_name", pt.first_name);
        m.put("last_name", pt.last_name);
        m.put("patient_profile", profile);
        return m;
    }

    private Object signup(Params p) {
        String email = p.s("emailAddress").trim();
        if (email.isEmpty() || p.s("password").isEmpty()) throw new Fail(400, "E-mail address and password are required");
        if (byEmail(email) != null) throw new Fail(409, "The e-mail address " + email + " is already registered");
        Patient pt = new Patient();
        pt.user_id = data.patients.stream().mapToInt(x -> x.user_id).max().orElse(0) + 1;
        pt.email_address = email;
        pt.password = p.s("password");
        pt.first_name = p.s("firstName");
        pt.last_name = p.s("lastName");
        pt.male = p.b("isMale");
        data.patients.add(pt);
        return userJson(pt);
    }

    private Object login(String user, String pwd) {
        Patient pt = byEmail(user);
        if (pt == null || !pt.password.equals(pwd)) throw new Fail(401, "Wrong e-mail address or password");
        return userJson(pt);
    }

    private Object forgetPwd(String email) {
        Patient pt = byEmail(email);
        if (pt == null) throw new Fail(404, "No account uses the e-mail address " + email.trim());
        return message("A link to reset your password has been sent to " + pt.email_address);
    }

    private Object updateProfile(Patient pt, Params p) {
        pt.first_name = p.s("firstName");
        pt.last_name = p.s("lastName");
        pt.country = p.s("country").trim().isEmpty() ? null : p.s("country").trim();
        pt.tel_no = p.s("telNo");
        pt.male = p.b("male");
        return message("Profile updated");
    }

    private Object updatePwd(Patient pt, String current, String fresh) {
        if (!pt.password.equals(current)) throw new Fail(401, "The current password is wrong");
        if (fresh.isEmpty()) throw new Fail(400, "The new password is empty");
        pt.password = fresh;
        return message("Password changed");
    }

    // ---- enquiries and recommendations ----
    private Object enquiry(Params p) {
        String name = p.s("patientName").trim();
        if (name.isEmpty() || p.s("patientEmail").isBlank()) throw new Fail(400, "Name and e-mail address are required");
        Map<String, String> e = new LinkedHashMap<>();
        for (String k : List.of("patientId", "patientName", "patientEmail", "patientTelNo", "patientCountry",
                "patientIsMale", "country", "specialty", "hospital", "doctorName", "question")) {
            e.put(k, p.s(k));
        }
        enquiries.add(e);
        return message("Thank you, " + name + ". We have received your enquiry and will reply to " + p.s("patientEmail").trim());
    }

    private Object recommend(Doc d, Params p) {
        if (p.s("paragraph").isBlank()) throw new Fail(400, "The recommendation is empty");
        Rec r = new Rec();
        r.createdDate = new Date();
        r.paragraph = p.s("paragraph");
        r.patientId = p.i("patientId");
        r.patientName = p.s("patientName");
        r.patientEmail = p.s("patientEmail");
        r.patientTelNo = p.s("patientTelNo");
        r.patientCountry = p.s("patientCountry");
        r.firstTime = p.b("firstTime");
        d.recommendations.add(r);
        return message("Thank you for your recommendation");
    }

    private static Map<String, String> message(String text) {
        return Map.of("message", text == null ? "" : text);
    }
}
