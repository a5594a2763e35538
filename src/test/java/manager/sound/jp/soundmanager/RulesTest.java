/*
 * Calls the parsers, the timer formatter and processData directly with hand-written JSON, so no
 * screen or server is needed apart from the launch that processData requires. Each test builds its
 * input inline and checks the parsed order, what is kept or dropped, and the toasts. The JSON uses
 * unquoted names and values, which org.json's parser accepts. `ids` joins the parsed category ids
 * with spaces so a whole order can be compared in one assertion.
 */
package manager.sound.jp.soundmanager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import manager.sound.jp.soundmanager.model.CategoryObj;
import manager.sound.jp.soundmanager.model.CourseObj;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.utils.soundutil.MusicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on where the stand-in's data never shows a fault. */
public class RulesTest extends AppTest {

    @Test
    public void globalCategoriesFirstSongsByOrderInactiveDropped() throws Exception {
        // The stand-in always lists global categories first; the app sorts them there itself.
        ArrayList<CategoryObj> categories = ParserUtil.parserListCategory(new JSONObject().put("data", new JSONObject()
                .put("records", new JSONArray("[{id:a,type:user},{id:b,type:global},{id:c,type:user},{id:d,type:GLOBAL}]"))).toString());
        // The type is matched without regard to case, so "GLOBAL" counts as global. Global
        // categories keep their relative order (b, d) ahead of the user ones (a, c).
        assertEquals("b d a c", ids(categories));

        // A course's songs by order_number; inactive songs and courses are left out.
        String songs = "[{id:s1,status:1,order_number:3},{id:s2,status:0,order_number:1},{id:s3,status:1,order_number:2}]";
        ArrayList<CourseObj> courses = ParserUtil.parseListCourse(new JSONObject().put("data", new JSONObject().put("courses",
                new JSONArray("[{id:c1,status:1,ongenfiles:" + songs + "},{id:c2,status:0,ongenfiles:[]}]"))).toString(), "t");
        // Course c2 has status 0 and is dropped.
        assertEquals(1, courses.size());
        // s2 has status 0 and is dropped; the rest sort by order_number, so s3 (2) comes before s1
        // (3).
        assertEquals("s3", courses.get(0).listSong.get(0).songId);
        assertEquals("s1", courses.get(0).listSong.get(1).songId);
        assertEquals(2, courses.get(0).listSong.size());
    }

    @Test
    public void aSongWithoutGroupsKeepsTheSongsAfterIt() throws Exception {
        ArrayList<SongObj> songs = ParserUtil.parserListSong(new JSONArray(
                "[{id:s1,status:1,name:'groups of tones'},{id:s2,status:1,groups:[{id:g1,groupname:a}]}]"), "t");
        // s1 has no groups, but parsing goes on, and s2 and its group are still read.
        assertEquals(2, songs.size());
        assertEquals("g1", songs.get(1).listGroup.get(0).groupId);
    }

    @Test
    public void theTimerShowsHours() {
        // 3725000 ms = 3725 s = 1 h 2 min 5 s, with minutes and seconds padded to two digits.
        assertEquals("1:02:05", new MusicUtils().milliSecondsToTimer(RuntimeEnvironment.getApplication(), 3725000));
    }

    @Test
    public void processDataAcceptsSuccessAndToastsOnlyAMessage() {
        launch();
        // A success is accepted and its message is not shown.
        assertTrue(activity.processData("{\"success\":true,\"message\":\"ignored\"}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.processData("{\"success\":false}"));
        // A failure without a message, and a body that is not JSON, are rejected without a toast.
        assertFalse(activity.processData("<html>Bad Gateway</html>"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.processData("{\"success\":false,\"message\":\"refused\"}"));
        // Only a failure that carries a message shows that message as a toast.
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
    }

    private static String ids(ArrayList<CategoryObj> categories) {
        StringBuilder ids = new StringBuilder();
        for (CategoryObj category : categories) {
            ids.append(ids.length() > 0 ? " " : "").append(category.cateroryId);
        }
        return ids.toString();
    }
}
