/*
 * Keeps one shared MLS session for the whole app. getInstance hands out the singleton,
 * authenticateMls fills session, sessionStart and features, and every other MLS request goes
 * through call, which posts to url(path) with the session and parses the body. refusal tells an
 * MLS rejection of a login or session apart from other answers, and call uses it to drop the
 * session and retry once. Contacts loaded last stay in lastContacts for getPendingContact. reset
 * discards the instance, so the next getInstance starts with no session and no features.
 */
package com.aldevex.apis;

import com.aldevex.apis.agent.parser.AgentInfoParser;
import com.aldevex.config.AppConfig;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ResponseParser2;
import com.aldevex.http.exceptions.UnauthorizedException;
import com.aldevex.models.AgentInfo;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.security.exceptions.NotAuthenticatedException;
import com.aldevex.security.util.MlsAuthenticationUtil;
import com.aldevex.security.util.MlsCredentials;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app server's REST API, and the agent's MLS through it (setting mraMlsApiUrl): the MLS login,
 * the agent's MLS contacts and carts. MLS calls carry the session of the last MLS login; without
 * one the stored MLS credentials log in first, and without those a NotAuthenticatedException asks
 * for them. A session lasts 4 hours, and the stored credentials serve for as long after the last
 * login or unlock (as for the MLS pages of WebPageFragment); then the PIN or fingerprint unlocks them.
 */
public class ApiService {

    /**
     * Created on the first getInstance under the class lock; reset sets it back to null.
     */
    private static ApiService instance;

    /**
     * Null means the next MLS call logs in first; it is cleared after four hours or on any MLS
     * refusal.
     */
    private String session;
    /**
     * Milliseconds of the last successful login. It starts at 0, so the age check in call always
     * clears the session before the first login.
     */
    private long sessionStart;
    /**
     * Replaced by each login; until then every feature check reads false.
     */
    private JSONObject features = new JSONObject();
    /**
     * Replaced as a whole by each loadContacts, even by an empty list.
     */
    private List<IMraContact> lastContacts = new ArrayList<>();
    private String pendingContactToken;
    private IMraContact currentContact;

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /**
     * Forgets the MLS session and everything loaded with it (on logout).
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * The whole of a response stream as UTF-8 text.
     */
    public static String readStream(InputStream stream) throws IOException {
        // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly. The stream is left open for the caller to
        // close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Logs in to the agent's MLS. A refused login is thrown as UnauthorizedException with the MLS's
     * message; the agent the MLS knows is returned.
     */
    public AgentInfo authenticateMls(String username, String password) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        String answer = BaseHttpService.getInstance().post(url("login"), params);
        // A refusal is checked on the raw answer before ResponseParser2 sees it, so the MLS's own
        // message reaches the UnauthorizedException.
        NotAuthenticatedException refused = refusal(answer);
        if (refused != null) {
            throw new UnauthorizedException(refused.getMessage());
        }
        String body = ResponseParser2.extractBody(answer);
        try {
            JSONObject json = new JSONObject(body);
            // An answer without "session" throws here, before sessionStart and features change,
            // and surfaces as AldeVexException.
            session = json.getString("session");
            sessionStart = System.currentTimeMillis();
            // A login answer with no features object resets them all to false.
            features = json.optJSONObject("features") != null ? json.optJSONObject("features") : new JSONObject();
        } catch (JSONException e) {
            throw new AldeVexException("The MLS sent an answer that could not be read.");
        }
        // The same body is parsed a second time for the agent.
        return new AgentInfoParser().parse(body);
    }

    public List<IMraContact> loadContacts() throws IOException, AldeVexException {
        // A missing "contacts" array yields an empty list.
        JSONArray array = call("contacts", new HashMap<>()).optJSONArray("contacts");
        List<IMraContact> contacts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            contacts.add(new MraContact(array.optJSONObject(i)));
        }
        lastContacts = contacts;
        return contacts;
    }

    public IMraContact loadContactDetails(IMraContact contact) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("id", contact.getId());
        // Only the contact's id is sent; the returned contact is built from the answer's "contact"
        // object.
        return new MraContact(call("contacts/detail", params).optJSONObject("contact"));
    }

    public IMraContact addContact(String firstName, String lastName, String email, String homePhone,
                                  String workPhone, String cellPhone) throws IOException, AldeVexException {
        return saveContact("contacts/add", null, firstName, lastName, email, homePhone, workPhone, cellPhone);
    }

    public IMraContact updateContact(String id, String firstName, String lastName, String email, String homePhone,
                                     String workPhone, String cellPhone) throws IOException, AldeVexException {
        return saveContact("contacts/update", id, firstName, lastName, email, homePhone, workPhone, cellPhone);
    }

    private IMraContact saveContact(String path, String id, String firstName, String lastName, String email,
                                    String homePhone, String workPhone, String cellPhone) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        // Only an update carries an id; addContact passes null so the MLS creates a new contact.
        if (id != null) {
            params.put("id", id);
        }
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("email", email);
        params.put("homePhone", homePhone);
        params.put("workPhone", workPhone);
        params.put("cellPhone", cellPhone);
        return new MraContact(call(path, params).optJSONObject("contact"));
    }

    public void deleteContact(String id) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        call("contacts/delete", params);
    }

    /**
     * The agent's carts. With a listing, each cart's count tells whether it already holds it.
     */
    public List<MraCartInfo> getCarts(HomeAnnotation annotation) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        // The listing parameter is sent only when the listing has a key.
        if (annotation != null && annotation.getListingKey() != null) {
            params.put("listing", annotation.getListingKey());
        }
        JSONArray array = call("carts", params).optJSONArray("carts");
        List<MraCartInfo> carts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            carts.add(MraContact.cartFromJson(array.optJSONObject(i)));
        }
        return carts;
    }

    /**
     * The listing ids of a cart, saved search or auto email.
     */
    public List<String> getCartListingIds(MraCartInfo cart) throws IOException, AldeVexException {
        Map<String, String> params = new HashMap<>();
        params.put("id", cart.getId());
        JSONArray array = call("carts/listings", params).optJSONArray("listingIds");
        List<String> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /**
     * The contact of the pending contact token among the contacts loaded last, or null.
     */
    public IMraContact getPendingContact() {
        // A null token matches nothing; with duplicate ids the first loaded contact wins.
        for (IMraContact contact : lastContacts) {
            if (pendingContactToken != null && pendingContactToken.equals(contact.getId())) {
                return contact;
            }
        }
        return null;
    }

    public void setPendingContactToken(String token) {
        pendingContactToken = token;
    }

    public void setCurrentContact(IMraContact contact) {
        currentContact = contact;
    }

    /* What the agent's MLS allows, as its login answered. */

    public boolean supportsCartPaging() {
        // optBoolean reads a missing or non-boolean flag as false.
        return features.optBoolean("cartPaging");
    }

    public boolean isContactEditingEnabled() {
        return features.optBoolean("contactEditing");
    }

    public boolean canDeleteContacts() {
        return features.optBoolean("contactDeleting");
    }

    public boolean isEmailRequired() {
        return features.optBoolean("emailRequired");
    }

    public boolean isPhoneRequired() {
        return features.optBoolean("phoneRequired");
    }

    public boolean isSavedSearchesEnabled() {
        return features.optBoolean("savedSearches");
    }

    public boolean isAutoEmailsEnabled() {
        return features.optBoolean("autoEmails");
    }

    /**
     * Posts an MLS call with the session, logging in with the stored credentials first when there
     * is none; an expired session logs in once more. Returns the answer's body.
     */
    JSONObject call(String path, Map<String, String> params) throws IOException, AldeVexException {
        // For example, a login at 10:00 makes a call at 14:01 start without a session and log in
        // again. This check runs once per call, not once per attempt.
        if (System.currentTimeMillis() - sessionStart > TimeUnit.HOURS.toMillis(4)) {
            session = null;
        }
        // There are at most two attempts. A refusal on the first clears the session and loops to
        // log in and post again, and a refusal on the second is thrown. IOException and other
        // errors end the loop at once without a retry.
        for (int attempt = 0; ; attempt++) {
            if (session == null) {
                MlsCredentials credentials = MlsAuthenticationUtil.getCredentials();
                // Without stored credentials, or once isLastLoginExpired(4L) reports them stale,
                // the caller must ask the user to log in.
                if (!credentials.hasCredentials() || MlsAuthenticationUtil.isLastLoginExpired(4L)) {
                    throw new NotAuthenticatedException("Log in to your MLS to continue.");
                }
                try {
                    authenticateMls(credentials.getUsername(), credentials.getPassword());
                } catch (UnauthorizedException e) {
                    // The login form carries the username and the MLS's message so the user can be
                    // asked again with both filled in.
                    throw new NotAuthenticatedException(e.getMessage(), loginForm(credentials.getUsername(), e.getMessage()));
                }
            }
            // The caller's map is modified: the session key is added here and overwritten with the
            // new session on the retry, so callers pass a fresh mutable map.
            params.put("session", session);
            String answer = BaseHttpService.getInstance().post(url(path), params);
            NotAuthenticatedException refused = refusal(answer);
            if (refused == null) {
                try {
                    return new JSONObject(ResponseParser2.extractBody(answer));
                } catch (JSONException e) {
                    throw new AldeVexException("The MLS sent an answer that could not be read.");
                }
            }
            session = null;
            if (attempt > 0) {
                throw refused;
            }
        }
    }

    /** The MLS's refusal of a login or a session, or null for any other answer. */
    private static NotAuthenticatedException refusal(String answer) {
        try {
            JSONObject error = new JSONObject(answer).optJSONObject("error");
            // Only errors whose type starts with "mls-" count as a refusal; other error answers
            // are left to ResponseParser2.
            if (error != null && error.optString("type").startsWith("mls-")) {
                JSONObject form = error.optJSONObject("loginForm");
                // The org.json loginForm is converted to a Gson JsonObject by reparsing its text.
                return new NotAuthenticatedException(error.optString("message"),
                        form != null ? JsonParser.parseString(form.toString()).getAsJsonObject() : null);
            }
        } catch (JSONException e) {
            // Not JSON: ResponseParser2 reports it.
        }
        return null;
    }

    private static JsonObject loginForm(String username, String message) {
        JsonObject form = new JsonObject();
        form.addProperty("username", username);
        form.addProperty("error-message", message);
        return form;
    }

    private static String url(String path) {
        // For example, path "contacts/detail" is posted to the mraMlsApiUrl setting followed by
        // "/contacts/detail".
        return AppConfig.getInstance().getString("mraMlsApiUrl") + "/" + path;
    }
}
