package portal.stub;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;

public class PortalServerTest {
    @Test
    public void unknownPathIs404() throws Exception {
        PortalServer s = PortalServer.start(18089);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18089/portal/nothing").openConnection();
            assertEquals(404, c.getResponseCode());
        } finally {
            s.stop();
        }
    }
}
