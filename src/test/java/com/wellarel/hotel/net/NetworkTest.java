/*
 * Runs the app's network tasks directly against the test server, without screens. Each test checks
 * what the task keeps afterwards (rspCode, rspDesc, resData) or the broadcasts it sends. Each case
 * is set up by reading or changing the server's state in place.
 */
package com.wellarel.hotel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.wellarel.hotel.ServerTest;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.UploadPhotoResult;
import com.wellarel.hotel.bean.UserInfo;
import com.wellarel.hotel.bean.VersionInfo;
import com.wellarel.hotel.controller.Task;
import com.wellarel.hotel.task.LoginTask;
import com.wellarel.hotel.task.UpgradeTask;
import com.wellarel.hotel.task.UploadPhotoTask;
import com.wellarel.hotel.task.Userdetail;

public class NetworkTest extends ServerTest {

    @Test
    public void loginGivesTheUserAndTokenOrTheServersRefusal() throws Exception {
        UserInfo user = logIn("13800000001", "123456");
        assertEquals("10001", user.userid);
        // The returned token is the one the server now holds for user 10001.
        assertEquals(server.state().user("10001").ut, user.ut);

        // The task has a null callback and its params carry the phone number with a wrong
        // password. The server's refusal code and message are kept on the task.
        LoginTask wrong = new LoginTask(null);
        wrong.params = new Object[] {"13800000001", "654321"};
        execute(wrong);
        assertEquals("3001", wrong.rspCode);
        assertEquals("账号或密码不正确", wrong.rspDesc);
    }

    @Test
    public void aStaleTokenBroadcastsTheTimeoutOnceAndNeverAnswers() throws Exception {
        logIn("13800000001", "123456");
        logIn("13800000001", "123456");  // elsewhere: the stored ut is no longer the server's
        Task[] answered = new Task[1];
        // run() on the test thread, so both requests have finished before the count is read
        new Userdetail(t -> answered[0] = t).run();
        new Userdetail(t -> answered[0] = t).run();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Both requests get a stale-token answer, yet only one timeout broadcast is sent and
        // neither callback is called.
        assertEquals(1, sent.stream().filter(i -> Constant.Broadcast.RECEIVER_UT_TIMEOUT.equals(i.getAction())).count());
        assertNull(answered[0]);
    }

    @Test
    public void upgradeOffersOnlyANewerVersion() throws Exception {
        // While the server's version is not newer, isupdate is 0. Raising it to 1.4 makes the task
        // offer that version.
        assertEquals(0, ((VersionInfo) execute(new UpgradeTask(null)).resData).isupdate);
        server.state().version.version = "1.4";
        VersionInfo info = (VersionInfo) execute(new UpgradeTask(null)).resData;
        assertEquals(1, info.isupdate);
        assertEquals("1.4", info.version);
    }

    @Test
    public void photoUploadAnswersTheServedUrl() throws Exception {
        logIn("13800000001", "123456");
        UploadPhotoTask task = new UploadPhotoTask(null);
        // The upload reads a PNG from the test resources by its file path.
        task.param = new File(getClass().getResource("/backend/photo.png").toURI()).getPath();
        UploadPhotoResult result = (UploadPhotoResult) execute(task).resData;
        assertEquals("1", result.resultcode);
        // The URL is under the server's upload path and begins with the user id, as in 10001_.
        assertTrue(result.fileurl, result.fileurl.startsWith(server.url() + "/upload/10001_"));
    }

    @Test
    public void anUnreachableServerIsANetworkFailure() throws Exception {
        // Stops the server and sets its address as the server to use, so the request cannot
        // connect and the task reports code -1 with the network message.
        server.stop();
        System.setProperty("hotel.server", server.url());
        UpgradeTask task = execute(new UpgradeTask(null));
        assertEquals("-1", task.rspCode);
        assertEquals("网络不给力，请稍后再试", task.rspDesc);
    }
}
