package app.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.AppSession;
import app.data.model.Attributes;
import app.data.model.NoteList;
import app.exception.ServiceConnectionException;
import app.exception.ServiceException;
import app.util.AppUtil;

/**
 * Base of the classes that talk to the backend ("RestoWeb", AppUtil.getAppRequestUrl). Each call
 * POSTs its parameters with the action id and service id as a form and reads back JSON
 * {"rows":[{key:value,...}], "notes":[message,...]}: the rows become the reply's extras, and any
 * note makes the call throw a ServiceException carrying the notes.
 */
public class BaseService {
    protected Context context;

    public BaseService(Context context) {
        this.context = context;
    }

    /**
     * A new, mutable parameter map holding the identity the backend needs: the selected
     * restaurant, the signed-in person (sent both as personId and customerId), and the
     * organization and facility of the app's configuration.
     */
    public Map<String, String> buildParams(AppSession session) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("restaurantId", String.valueOf(session.getRestaurantId()));
        params.put("personId", String.valueOf(session.getPersonId()));
        params.put("customerId", String.valueOf(session.getPersonId()));
        params.put("organizationId", String.valueOf(session.getOrganizationId()));
        params.put("facilityId", String.valueOf(session.getFacilityId()));
        return params;
    }

    /**
     * Sends one request and returns its reply. Throws ServiceException with the server's messages
     * when it sent any, and ServiceConnectionException when it can't be reached or answers
     * otherwise than 200 with a readable reply.
     */
    public NoteList callService(Map<String, String> params, String actionId, String serviceId) {
        return send(new NoteList(), params, actionId, serviceId);
    }

    protected <T extends NoteList> T send(T reply, Map<String, String> params, String actionId, String serviceId) {
        String url = AppUtil.getAppRequestUrl(context);
        if (url.endsWith("?")) {
            url = url.substring(0, url.length() - 1);
        }
        String body;
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder("actionId=" + actionId + "&serviceId=" + serviceId);
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    form.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
                conn.disconnect();
                throw new ServiceConnectionException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            body = bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new ServiceConnectionException("Could not reach " + url + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONArray rows = json.optJSONArray("rows");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Attributes attributes = new Attributes();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    attributes.addAttribute(key, row.isNull(key) ? null : row.getString(key));
                }
                reply.getExtras().addAttributes(attributes);
            }
            JSONArray notes = json.optJSONArray("notes");
            for (int i = 0; notes != null && i < notes.length(); i++) {
                reply.addNote(notes.getString(i));
            }
        } catch (JSONException e) {
            throw new ServiceConnectionException("Unreadable reply from " + url, e);
        }
        if (reply.hasNotes()) {
            throw new ServiceException(reply.joinNotes());
        }
        return reply;
    }
}
