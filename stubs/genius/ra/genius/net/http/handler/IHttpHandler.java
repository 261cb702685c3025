// Stands in for the ra.genius.net HTTP library (not served by any registry).
package ra.genius.net.http.handler;

import ra.genius.net.GBean;

public interface IHttpHandler {
    GBean handle(GBean bean);
}
