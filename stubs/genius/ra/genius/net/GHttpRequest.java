// Stands in for the ra.genius.net HTTP library (not served by any registry).
package ra.genius.net;

import org.apache.commons.httpclient.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

/** One HTTP request; "_method" picks the verb (GET: query string, others: POST form incl. _method). */
public abstract class GHttpRequest {
    private static final String BOUNDARY = "----GHttpRequestBoundary";
    String uri;
    volatile boolean cancelled;
    private final int expected;
    private final List<Object[]> params = new ArrayList<>();
    private IHttpDecoder decoder;
    protected final List<IHttpHandler> handlers = new ArrayList<>();
    protected String cookie;

    protected GHttpRequest(int expected) {
        this.expected = expected;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void addParameter(String name, String value) {
        params.add(new Object[]{name, value});
    }

    public void addParameter(String name, File file) {
        params.add(new Object[]{name, file});
    }

    public void setDecoder(IHttpDecoder decoder) {
        this.decoder = decoder;
    }

    public void addHandler(IHttpHandler handler) {
        handlers.add(handler);
    }

    /** Main thread, when the request starts. */
    protected abstract void onStart();

    /** Main thread, when it ends; bean is null if it was cancelled. ok: expected status and no exception. */
    protected abstract void onEnd(GBean bean, boolean ok);

    boolean isOk(GBean bean) {
        return bean.httpStatus == expected && bean.exception == null;
    }

    /** Background thread: sends, reads the answer and decodes it. */
    GBean send() {
        GBean bean;
        int status = 0;
        try {
            String method = "GET";
            boolean multipart = false;
            StringBuilder form = new StringBuilder();
            for (Object[] p : params) {
                if ("_method".equals(p[0])) method = String.valueOf(p[1]);
                if (p[1] instanceof File) multipart = true;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p[1]), "UTF-8"));
            }
            boolean get = "GET".equalsIgnoreCase(method);
            String url = get && form.length() > 0 ? uri + (uri.contains("?") ? "&" : "?") + form : uri;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null && !cookie.isEmpty()) c.setRequestProperty("Cookie", cookie);
            if (!get) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", multipart
                        ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    if (multipart) writeMultipart(out);
                    else out.write(form.toString().getBytes("UTF-8"));
                }
            }
            status = c.getResponseCode();
            String text = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
            List<Cookie> cookies = new ArrayList<>();
            for (int i = 0; c.getHeaderField(i) != null; i++) {
                if ("Set-Cookie".equalsIgnoreCase(c.getHeaderFieldKey(i))) cookies.add(parseCookie(c.getHeaderField(i)));
            }
            bean = decoder.decode(text, cookies.toArray(new Cookie[0]));
        } catch (Exception e) {
            status = 0;
            bean = new GBean();
            bean.putException(e);
        }
        bean.httpStatus = status;
        return bean;
    }

    private void writeMultipart(OutputStream out) throws Exception {
        for (Object[] p : params) {
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
            if (p[1] instanceof File) {
                File f = (File) p[1];
                out.write((head + "; filename=\"" + f.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                Files.copy(f.toPath(), out);
            } else {
                out.write((head + "\r\n\r\n" + p[1]).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        try (InputStream is = in) {
            for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    /** Name and value only; the attributes are not used. */
    private static Cookie parseCookie(String header) {
        String nv = header.split(";")[0];
        int eq = nv.indexOf('=');
        return new Cookie(null, nv.substring(0, eq).trim(), nv.substring(eq + 1).trim());
    }
}
