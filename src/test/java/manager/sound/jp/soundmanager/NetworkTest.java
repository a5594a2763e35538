package manager.sound.jp.soundmanager;

import android.os.Looper;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: APIClient's requests reach the server with their params; answers and errors reach the listener. */
public class NetworkTest extends AppTest {
    private static final String TOKEN = "j23-token";

    @Test
    public void sendsParamsAndDeliversAnswersAndErrors() throws Exception {
        launch();
        // GET: the params go in the query.
        String answer = call(l -> APIClient.getListCourseByCategory(TOKEN, "category561cbe05a78c2", l));
        assertEquals("ストレス解消/Stress Relief", new JSONObject(answer).getJSONObject("data").getString("categoryname"));

        // POST: a form, then multipart parts.
        call(l -> APIClient.addCategory(TOKEN, "朝の音", l));
        String url = Contants.URL_CATEGORY_CREATE + "?token=" + TOKEN;
        call(l -> APIClient.sendMultiPartRequest(url, Collections.singletonMap("category_name", "夜の音"), null, null, l));
        List<JSONObject> categories = StubServer.store().account(TOKEN).categories;
        assertEquals("朝の音", categories.get(0).getString("categoryname"));
        assertEquals("夜の音", categories.get(1).getString("categoryname"));

        // A 400 gives the server's message.
        assertEquals("error: category_name is empty", call(l -> APIClient.addCategory(TOKEN, " ", l)));

        // No server: the fixed messages.
        String dead;
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort() + "/api/auth/info";
        }
        assertEquals("error: サーバー接続エラー", call(l -> APIClient.sendRequest(dead, null, Request.Method.GET, l)));
        assertEquals("error: インタネットが接続出来ません。", call(l -> APIClient.sendMultiPartRequest(dead, null, null, null, l)));
    }

    /** Starts the request and waits for its answer, or "error: " and the message; both on the main thread. */
    private String call(Consumer<APIClientListener> request) {
        final String[] result = new String[1];
        request.accept(new APIClientListener() {
            @Override
            public void onSuccess(Object data) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = data.toString();
            }

            @Override
            public void onError(String message) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = "error: " + message;
            }
        });
        waitFor("the answer", () -> result[0] != null);
        return result[0];
    }
}
