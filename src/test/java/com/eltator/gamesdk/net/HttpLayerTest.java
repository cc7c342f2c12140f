/*
 * Checks the HTTP layer through TwHttpUtils and BaseService against SERVER. Callbacks must run on
 * the main looper, so each one asserts that before recording into answers. Success adds the
 * message, and failure adds the code then the message. The backup-domain test shows that init
 * caches the server's list and moves the service URLs to a backup host when the main host cannot
 * be reached.
 */
package com.eltator.gamesdk.net;

import static com.eltator.TestEnv.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.eltator.TestEnv;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.mobile.util.UrlUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private final List<Object> answers = new ArrayList<>();

    /**
     * Posts one request with the given do name and a placeholder orderid, then waits until a
     * callback has recorded something.
     */
    private void ask(String url, String doName) {
        TwHttpUtils.getInstance().post().url(url).addDo(doName).addParams("orderid", "none").build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        answers.add(data.getMsg());
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        assertSame(Looper.getMainLooper(), Looper.myLooper());
                        answers.add(code);
                        answers.add(msg);
                    }
                });
        TestEnv.waitFor(() -> !answers.isEmpty());
    }

    @Test
    public void answersComeBackOnTheMainThread() {
        TestEnv.start();
        ask(BaseService.getBackupDomain(), "login");
        assertEquals("成功", answers.get(0));
        // The layer itself adds os=android, as seen on the last request the server logged.
        assertEquals("android", SERVER.requests.get(SERVER.requests.size() - 1).get("os"));

        answers.clear();
        ask(BaseService.ORDER_RESULT_CHECK, "Payquery");
        // An error body from the server arrives as code 0 with the server's message.
        assertEquals(0, answers.get(0));
        assertEquals("签名错误", answers.get(1));

        answers.clear();
        ask(BaseService.www + "/api/h5/inGame.php", "login");
        // A connection to an unreachable port also comes back through onError with code 0.
        assertEquals(-10086, answers.get(0));

        answers.clear();
        ask("http://127.0.0.1:1/api/h5/sdk.php", "login");
        assertEquals(0, answers.get(0));
    }

    @Test
    public void backupDomainIsCachedAndTakenWhenTheHostFails() throws Exception {
        Activity activity = TestEnv.start();
        // Every service key points at the test server, so whichever host gets picked can be
        // checked against SERVER.url().
        SERVER.backupLists.put(new JSONObject().put("www", SERVER.url()).put("apisdk", SERVER.url()).put("pay", SERVER.url())
                .put("api_sdk", SERVER.url()).put("payapi", SERVER.url()).put("msdk", SERVER.url()).put("userlg", SERVER.url()));
        final List<Object> results = new ArrayList<>();
        BackupDomainCallBack callBack = new BackupDomainCallBack() {
            @Override
            public void initBackupDomainError(int code, String msg) {
                results.add(code);
            }

            @Override
            public void initBackupDomainSucc(BackupDomainBean bean) {
                results.add(bean);
            }
        };
        try {
            BaseService.initBackupDomain(activity, callBack);
            TestEnv.waitFor(() -> results.size() == 1);
            assertTrue(results.get(0) instanceof BackupDomainBean);
            String cache = (String) SPUtils.get(activity, "BACKUPDOMAIN", "");
            // The success path stores the fetched list under BACKUPDOMAIN, including the server's
            // entry.
            assertTrue(cache, cache.contains("wsdk.backupsdk.example") && cache.contains(SERVER.url()));

            // the main host is gone: the first backup can't be resolved, the second (the server's) answers
            BaseService.setHost("http://127.0.0.1:1");
            BaseService.initBackupDomain(activity, callBack);
            TestEnv.waitFor(() -> results.size() == 2);
            assertTrue(results.get(1) instanceof BackupDomainBean);
            assertEquals(SERVER.url(), BaseService.www);
            assertEquals(SERVER.url() + "/api/h5/sdk.php", BaseService.BASE_PAY_URL);
        } finally {
            // Removes the list entry again, so later tests in the process do not get this backup
            // list.
            SERVER.backupLists.remove(0);
        }
    }

    @Test
    public void gameUrlCarriesTheUser() {
        TestEnv.start();
        TwUser user = new TwUser();
        user.setUsername("player1");
        user.setUserID("42");
        user.setToken("tok-9");
        // The URL targets inGame.php with appid first, followed by uname, uid and the token as
        // sessionid.
        String url = UrlUtil.getUrl(user);
        assertTrue(url, url.startsWith(SERVER.url() + "/api/h5/inGame.php?appid=" + SERVER.appId + "&"));
        assertTrue(url, url.contains("&uname=player1&uid=42&sessionid=tok-9&"));
        assertNotNull(url);
    }
}
