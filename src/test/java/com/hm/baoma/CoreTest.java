/*
 * Checks the encrypted request format against the backend, and the local response cache the
 * screens read from. send encrypts a request's JSON with the app's key and IV and posts it as the
 * para form field to the app's URL. It then decrypts and parses the reply.
 */
package com.hm.baoma;

import static org.junit.Assert.assertEquals;

import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import org.json.JSONObject;
import org.junit.Test;

/** The protocol every screen uses, and the offline cache they fall back on. */
public class CoreTest extends AppTestBase {

    private JSONObject send(JSONObject request) throws Exception {
        String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request.toString());
        return new JSONObject(AES.decrypt(Constants.key, Constants.iv,
                Network_connection.postUrlData(Constants.new_url, para)));
    }

    @Test
    public void encryptedRequestGetsItsAnswerFromTheBackend() throws Exception {
        // Registration must answer with result 0 and echo the name. A login with a wrong password
        // must answer with result 1 and a message.
        JSONObject register = new JSONObject().put("action", "memberRegister")
                .put("member_name", "%E5%B0%8F%E6%98%8E").put("member_pw", "secret1");
        JSONObject answer = send(register);
        assertEquals("0", answer.getString("result"));
        assertEquals("小明", answer.getJSONObject("data").getString("member_name"));

        JSONObject login = new JSONObject().put("action", "memberGoLogin")
                .put("member_name", "%E5%B0%8F%E6%98%8E").put("member_pw", "wrong");
        answer = send(login);
        assertEquals("1", answer.getString("result"));
        assertEquals("用户名或密码错误", answer.getString("msg"));
    }

    @Test
    public void cacheStoresLooksUpAndMisses() {
        // DB opens the cache with this context before insertData or selectData run. A repeated key
        // keeps the later value, and a missing key reads back as an empty string, not null.
        ExecSql.DB(context);
        ExecSql.insertData("{\"action\":\"getTaskList\",\"n\":\"1\"}", "cipher-1");
        ExecSql.insertData("{\"action\":\"getTaskList\",\"n\":\"1\"}", "cipher-2");
        assertEquals("cipher-2", ExecSql.selectData("{\"action\":\"getTaskList\",\"n\":\"1\"}"));
        assertEquals("", ExecSql.selectData("{\"action\":\"getTaskList\",\"n\":\"2\"}"));
    }
}
