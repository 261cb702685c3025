// Stands in for the ra.genius.net HTTP library (not served by any registry).
package ra.genius.net.http.codec;

import org.apache.commons.httpclient.Cookie;

import ra.genius.net.GBean;

public interface IHttpDecoder {
    GBean decode(String responseText, Cookie[] cookies);
}
