package portal.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.RSAUtil;
import com.wuxiaolong.androidutils.library.AppUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the app signs and encrypts is what the stand-in server checks and decrypts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignAndCipherContractTest {

    @Test
    public void signedQueryPassesServerCheck() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneId", "a1b2c3");
        params.put("keyData", URLEncoder.encode(RSAUtil.encrypt("13812345678"), "UTF-8"));
        String query = Md5Util.getRequestSignUrl(params);
        assertTrue(PortalServer.signatureOk(PortalServer.parse(query, false)));
        // Changing one parameter value after signing must make the check fail, so the signature is
        // shown to cover phoneId.
        assertFalse(PortalServer.signatureOk(PortalServer.parse(query.replace("a1b2c3", "a1b2c4"), false)));
    }

    @Test
    public void encryptedFieldDecryptsOnServer() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5("abc"));
        String plain = "123456;dw;13812345678" + AppUtils.md5("123456");
        String encrypted = RSAUtil.encrypt(plain);
        // The cipher text travels as one request field, so it must carry no line breaks.
        assertFalse(encrypted.contains("\n"));
        assertEquals(plain, PortalServer.decrypt(encrypted));
    }
}
