// Stand-in for the kiosk's backend API (a server that can't be had here): the data model and the
// in-memory state behind BackendServer - organizations, users and work sites loaded from a JSON data
// file, the issued access/refresh tokens, and the recorded attendance events. Every public operation
// is synchronized, so one instance can serve the HTTP server's worker threads.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class BackendState {

    /** An error answered to the client as {@code {"detail": message}} with the given HTTP status. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    // Data file records; JSON names are the snake_case forms of the component names.
    record Organization(String id, String name, String subdomain) {}

    record User(String id, String email, String password, String name, String employeeId,
                String role, String organizationId) {}

    record Site(String id, String organizationId, String name, String address, double latitude,
                double longitude, double geofenceRadius, boolean isActive) {}

    record Data(long accessTokenTtlSeconds, List<Organization> organizations, List<User> users,
                List<Site> sites) {}

    /** One recorded attendance event; {@code time} keeps full precision, the JSON shows seconds. */
    record Event(String id, String userId, String siteId, String type, LocalDateTime time,
                 Double latitude, Double longitude, Double accuracy, Double sessionHours) {

        String timestamp() {
            return TIMESTAMP.format(time.truncatedTo(ChronoUnit.SECONDS));
        }

        Map<String, Object> json() {
            Map<String, Object> m = obj("id", id, "user_id", userId, "site_id", siteId, "type", type,
                    "timestamp", timestamp(), "latitude", latitude, "longitude", longitude,
                    "location_accuracy", accuracy, "source", "kiosk", "device_id", null, "notes", null,
                    "is_verified", "false", "created_at", timestamp());
            if (sessionHours != null) m.put("session_hours", sessionHours);
            return m;
        }
    }

    private record AccessGrant(String userId, Instant expiresAt) {}

    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String CLOCK_IN = "CLOCK_IN";
    static final String CLOCK_OUT = "CLOCK_OUT";

    private final long ttlSeconds;
    private final List<Organization> organizations;
    private final List<User> users;
    private final List<Site> sites;
    private final Map<String, AccessGrant> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> user id
    private final List<Event> events = new ArrayList<>();               // in recording order
    private final SecureRandom random = new SecureRandom();

    private BackendState(Data data) {
        this.ttlSeconds = data.accessTokenTtlSeconds() > 0 ? data.accessTokenTtlSeconds() : 1800;
        this.organizations = Objects.requireNonNullElse(data.organizations(), List.of());
        this.users = Objects.requireNonNullElse(data.users(), List.of());
        this.sites = Objects.requireNonNullElse(data.sites(), List.of());
    }

    static BackendState load(Path dataFile) throws IOException {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            Data data = gson.fromJson(reader, Data.class);
            if (data == null) throw new IOException("Empty data file " + dataFile);
            return new BackendState(data);
        } catch (JsonParseException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    /** An ordered JSON object built from alternating keys and values. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ---- authentication ------------------------------------------------------------------------

    synchronized Map<String, Object> login(String email, String password) {
        User u = users.stream()
                .filter(x -> x.email().equalsIgnoreCase(email.trim()) && x.password().equals(password))
                .findFirst().orElseThrow(() -> new ApiError(401, "Incorrect email or password"));
        Map<String, Object> answer = issueTokens(u.id());
        answer.put("user", obj("id", u.id(), "email", u.email(), "name", u.name(),
                "employee_id", u.employeeId(), "role", u.role(), "organization_id", u.organizationId()));
        return answer;
    }

    /**
     * Trades a refresh token for a new access token and a new refresh token. The old one stays
     * valid, so that two loads refreshing at the same time both succeed.
     */
    synchronized Map<String, Object> refresh(String refreshToken) {
        String userId = refreshTokens.get(refreshToken);
        if (userId == null) throw new ApiError(401, "Invalid refresh token");
        return issueTokens(userId);
    }

    /** The user owning the bearer token in an Authorization header, or 401. */
    synchronized User authenticate(String authorization) {
        String token = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? authorization.substring(7).trim() : null;
        AccessGrant grant = token == null ? null : accessTokens.get(token);
        if (grant != null && !Instant.now().isBefore(grant.expiresAt())) {
            accessTokens.remove(token);
            grant = null;
        }
        if (grant == null) throw new ApiError(401, "Could not validate credentials");
        return userById(grant.userId());
    }

    private Map<String, Object> issueTokens(String userId) {
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, new AccessGrant(userId, Instant.now().plusSeconds(ttlSeconds)));
        refreshTokens.put(refresh, userId);
        return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", ttlSeconds);
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    synchronized Map<String, Object> me(User u) {
        Organization org = organizations.stream().filter(o -> o.id().equals(u.organizationId()))
                .findFirst().orElse(null);
        Map<String, Object> orgJson = org == null ? null : obj("id", org.id(), "name", org.name(),
                "subdomain", org.subdomain(), "isActive", true, "isTrial", false);
        return obj("id", u.id(), "email", u.email(), "name", u.name(), "employeeId", u.employeeId(),
                "role", u.role(), "isActive", true, "isVerified", true,
                "organizationId", u.organizationId(), "organization", orgJson);
    }

    // ---- attendance ----------------------------------------------------------------------------

    synchronized Map<String, Object> sites(User u, String organizationHeader) {
        if (organizationHeader != null && !organizationHeader.equals(u.organizationId())) {
            throw new ApiError(403, "Organization mismatch");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Site s : sites) {
            if (!s.organizationId().equals(u.organizationId())) continue;
            list.add(obj("id", s.id(), "name", s.name(), "address", s.address(), "latitude", s.latitude(),
                    "longitude", s.longitude(), "geofence_radius", s.geofenceRadius(), "is_active", s.isActive()));
        }
        return obj("sites", list, "total", list.size());
    }

    /** Records a clock-in ({@code in}) or clock-out event for the user at one of its active sites. */
    synchronized Map<String, Object> clock(User u, boolean in, String siteId, Double latitude,
                                           Double longitude, Double accuracy) {
        Site site = sites.stream()
                .filter(s -> s.id().equals(siteId) && s.isActive() && s.organizationId().equals(u.organizationId()))
                .findFirst().orElseThrow(() -> new ApiError(404, "Work site not found"));
        Event open = openClockIn(u.id());
        if (in && open != null) throw new ApiError(400, "Already clocked in");
        if (!in && open == null) throw new ApiError(400, "Not clocked in");
        LocalDateTime now = LocalDateTime.now();
        Event event = new Event("att-" + (events.size() + 1), u.id(), site.id(), in ? CLOCK_IN : CLOCK_OUT,
                now, latitude, longitude, accuracy, in ? null : hours(open.time(), now));
        events.add(event);
        return event.json();
    }

    synchronized Map<String, Object> status(User u) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime today = now.toLocalDate().atStartOfDay();
        double dailyHours = 0;
        LocalDateTime openSince = null;
        Event last = null;
        for (Event e : events) {
            if (!e.userId().equals(u.id())) continue;
            last = e;
            if (e.type().equals(CLOCK_IN)) {
                openSince = e.time();
            } else if (openSince != null) {
                dailyHours += hoursWithin(openSince, e.time(), today);
                openSince = null;
            }
        }
        if (openSince != null) dailyHours += hoursWithin(openSince, now, today);
        String lastActivity = last == null ? null : (last.type().equals(CLOCK_IN) ? "Clock In" : "Clock Out")
                + " at " + last.timestamp() + " (" + siteName(last.siteId()) + ")";
        return obj("is_clocked_in", openSince != null, "daily_hours", dailyHours,
                "last_clock_in", openSince == null ? null : TIMESTAMP.format(openSince.truncatedTo(ChronoUnit.SECONDS)),
                "last_activity", lastActivity);
    }

    /** The user's events whose timestamp lies in [start, end] (either bound may be null), newest first. */
    synchronized Map<String, Object> history(User u, LocalDateTime start, LocalDateTime end) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            LocalDateTime t = e.time().truncatedTo(ChronoUnit.SECONDS);
            if (!e.userId().equals(u.id()) || (start != null && t.isBefore(start)) || (end != null && t.isAfter(end))) {
                continue;
            }
            records.add(e.json());
        }
        return obj("attendance_records", records, "total", records.size(), "page", 1, "page_size", 100,
                "total_pages", records.isEmpty() ? 0 : 1);
    }

    private Event openClockIn(String userId) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.userId().equals(userId)) return e.type().equals(CLOCK_IN) ? e : null;
        }
        return null;
    }

    private User userById(String id) {
        return users.stream().filter(x -> x.id().equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(401, "Could not validate credentials"));
    }

    private String siteName(String siteId) {
        return sites.stream().filter(s -> s.id().equals(siteId)).map(Site::name).findFirst().orElse(siteId);
    }

    private static double hours(LocalDateTime from, LocalDateTime to) {
        return Duration.between(from, to).toNanos() / 3.6e12;
    }

    /** Hours of the session [from, to] that fall on or after {@code dayStart}. */
    private static double hoursWithin(LocalDateTime from, LocalDateTime to, LocalDateTime dayStart) {
        LocalDateTime begin = from.isBefore(dayStart) ? dayStart : from;
        return to.isAfter(begin) ? hours(begin, to) : 0;
    }
}
