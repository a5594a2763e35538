/*
 * Runs each job of the full player screen after a fresh coupon login: browsing, creating, renaming
 * and deleting user categories and courses, group and text search, dragging songs into a course,
 * copy and paste, the language switch, and demo mode. Rows are read by asking a list's adapter for
 * a new view at each position, so off-screen rows count too. Results are checked on screen and in
 * the stub server's account, found through the token the app saved. Each test logs in with its own
 * coupon code, so each gets its own account.
 */
package manager.sound.jp.soundmanager;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.screen.ChooseTypeFragment;
import manager.sound.jp.soundmanager.screen.HomeFragment;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The full player's jobs (HomeFragment), each run from the app's start against the server stand-in. */
public class HomeJobsTest extends AppTest {

    /**
     * These Contants fields are static and are changed by the demo test, so they are reset after
     * every test to keep the next one on normal minutes.
     */
    @After
    public void restoreMinute() {
        Contants.SECONDS_PER_MINUTE = 60;
        Contants.DEFAULT_SONG_DURATION = 1;
    }

    private ListView list(int id) {
        return (ListView) view(id);
    }

    /** The rows of a list as it draws them, joined by commas. */
    private String rows(int id) {
        ListView list = list(id);
        // Song lists, meaning a course's songs and the search list, name their rows in
        // lblSongName; the category, course and group lists use lblMessage.
        int label = id == R.id.listView3 || id == R.id.listView4 ? R.id.lblSongName : R.id.lblMessage;
        List<String> texts = new ArrayList<>();
        // The adapter is checked on each pass, so a list without an adapter gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(label)).getText().toString());
        }
        return String.join(",", texts);
    }

    private View row(ListView list, int i) {
        // Passing no view to reuse makes a fresh row, so any position can be read whether or not
        // it is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private void pick(int id, int position) {
        // With a null view and an id equal to the position, the item listener gets what a real tap
        // would give it; idle lets the resulting requests and list updates run.
        list(id).performItemClick(null, position, position);
        idle();
    }

    private Store.Account account() {
        // The account is found by the token the app saved at login, so the test sees the data the
        // app sent to the server.
        return StubServer.store().account(activity.sharePref.getString("KEY_TOKEN_SOUND_MANAGER"));
    }

    /** Creates a user category with one course, both selected. */
    private void createUserCourse() {
        type(R.id.txtCategoryName, "私の曲");
        click(R.id.btnCreateCategory);
        // Eight global categories plus the new one make nine, so the new one sits at position 8,
        // where it is then picked.
        waitFor("the user category", () -> list(R.id.listView1).getCount() == 9);
        pick(R.id.listView1, 8);
        // A new category has no courses, so its course list is empty once it has loaded.
        waitFor("its courses", () -> list(R.id.listView2).getCount() == 0);
        type(R.id.txtCourseName, "朝");
        click(R.id.btnCreateCourse);
        waitFor("the user course", () -> rows(R.id.listView2).equals("朝"));
    }

    private JSONArray userCourseSongs() throws JSONException {
        // The account's first category is the only user category, and its first course is the one
        // made in createUserCourse; ongenfiles holds that course's songs as saved.
        return account().categories.get(0).getJSONArray("courses").getJSONObject(0).getJSONArray("ongenfiles");
    }

    /** Long-presses a row of the search list and drops the drag on the playlist panel. */
    private void dragToPlaylist(int position) {
        drag(position, view(R.id.panelListView3));
    }

    /** Long-presses a row of the search list and drops the drag on the target view. */
    private void drag(int position, View target) {
        ListView search = list(R.id.listView4);
        // getChildAt takes an index among the shown rows, so the position is shifted by the first
        // visible one, and the row must be on screen.
        View row = search.getChildAt(position - search.getFirstVisiblePosition());
        search.getOnItemLongClickListener().onItemLongClick(search, row, position, position);
        // The long click starts the drag; its local state is read from the row's view root so that
        // the built events carry the same state as the started drag.
        Object state = ReflectionHelpers.getField(row.getViewRootImpl(), "mLocalDragState");
        // As Android does: the drag's start reaches the target, then the drop.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(state).build());
        }
        // Idle lets the drop's requests and list updates finish.
        idle();
    }

    @Test
    public void browsesCategoriesCoursesAndSongs() {
        openHome("HOME10");
        // At start the first category's first course is selected and its songs are shown.
        waitFor("the first course's songs", () -> rows(R.id.listView3).equals("森の朝,海の波,小川"));
        assertEquals("リラックス,ストレス解消,安眠,集中力,瞑想,季節,元気,自然", rows(R.id.listView1));
        assertEquals("やすらぎの時間,深呼吸", rows(R.id.listView2));
        // A course shows its songs in the order saved for it.
        ArrayList<String> order = new ArrayList<>(List.of("file561cd3b0a0003", "fitb857yk0p4c9463"));
        // The saved order is stored under this key before the course is picked, and the course
        // then shows only those two songs, in that order.
        activity.sharePref.putListString("course561cc2a1f0002", order);
        pick(R.id.listView2, 1);
        assertEquals("月の光,静かな湖", rows(R.id.listView3));
        // Picking a category loads its courses, and the first course's songs are shown.
        pick(R.id.listView1, 2);
        waitFor("安眠's courses", () -> rows(R.id.listView2).equals("おやすみ前,夜の静けさ"));
        assertEquals("月の光,深い眠り,星空", rows(R.id.listView3));
    }

    @Test
    public void createsRenamesAndDeletesUserCategories() throws JSONException {
        openHome("HOME11");
        // A blank name and an existing one are ignored.
        click(R.id.btnCreateCategory);
        type(R.id.txtCategoryName, "リラックス");
        click(R.id.btnCreateCategory);
        type(R.id.txtCategoryName, "私の曲");
        click(R.id.btnCreateCategory);
        waitFor("the new category", () -> list(R.id.listView1).getCount() == 9);
        // Only one user category reached the server, and the ignored names raised no toast.
        assertEquals(1, account().categories.size());
        assertNull(ShadowToast.getLatestToast());

        type(R.id.txtCategoryName, "新名");
        click(R.id.btnUpdateCategory);
        // The selected category is still the first global one, and global categories refuse
        // renames.
        waitForToast(string(R.string.cannot_modify_default_category));
        // In English the row shows the new name too.
        click(R.id.btnChangeLanguage);
        // Position 8 is the user category made above.
        pick(R.id.listView1, 8);
        click(R.id.btnUpdateCategory);
        // Only the last row is checked, and it must show the new name while the app is in English.
        waitFor("the new name", () -> rows(R.id.listView1).endsWith(",新名"));
        assertEquals("新名", account().categories.get(0).getString("categoryname"));

        click(R.id.btnEditListCategory);
        ListView categories = list(R.id.listView1);
        // In edit mode only user categories get a delete icon, so the first global row has none.
        assertEquals(View.GONE, row(categories, 0).findViewById(R.id.imgDelete).getVisibility());
        View delete = row(categories, 8).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The deletion runs only after the positive button of the confirm dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // categories is the same ListView object, so its count follows the refreshed adapter.
        waitFor("the deletion", () -> categories.getCount() == 8);
        assertTrue(account().categories.isEmpty());
    }

    @Test
    public void createsRenamesAndDeletesUserCourses() throws JSONException {
        openHome("HOME12");
        // The first category is global.
        type(R.id.txtCourseName, "夜");
        click(R.id.btnUpdateCourse);
        // Global courses refuse a rename with the same message as global categories.
        waitForToast(string(R.string.cannot_modify_default_category));
        click(R.id.btnEditListCourse);
        assertEquals(View.GONE, row(list(R.id.listView2), 0).findViewById(R.id.imgDelete).getVisibility());
        createUserCourse();
        // A blank name and an existing one are ignored.
        click(R.id.btnCreateCourse);
        type(R.id.txtCourseName, "朝");
        click(R.id.btnCreateCourse);
        // The course rename below is made with the language switched.
        click(R.id.btnChangeLanguage);
        type(R.id.txtCourseName, "夜");
        click(R.id.btnUpdateCourse);
        waitFor("the new name", () -> rows(R.id.listView2).equals("夜"));
        // The same JSONArray is checked again after the deletion, so the store must change this
        // array in place.
        JSONArray courses = account().categories.get(0).getJSONArray("courses");
        assertEquals("夜", courses.getJSONObject(0).getString("coursename"));
        // The blank and duplicate names added no course.
        assertEquals(1, courses.length());

        click(R.id.btnEditListCourse);
        View delete = row(list(R.id.listView2), 0).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> list(R.id.listView2).getCount() == 0);
        assertEquals(0, courses.length());
    }

    @Test
    public void showsGroupsAndSearchesAllSongs() {
        openHome("HOME13");
        // Before a group is picked, the search list shows these five songs.
        assertEquals("森の朝,海の波,月の光,小川,静かな湖", rows(R.id.listView4));
        pick(R.id.listView5, 2);
        assertEquals("月の光,星空,雨音,深い眠り,静かな湖", rows(R.id.listView4));
        click(R.id.btnShowAllSong);
        // Show all lists every song, twelve in this data.
        assertEquals(12, list(R.id.listView4).getCount());
        // Title, English name or kana; an empty search shows all again.
        String[][] searches = {{"ocean", "海の波"}, {"月", "月の光"}, {"ひかり", "月の光,光の道"}, {"xyz", ""}};
        for (String[] search : searches) {
            type(R.id.txtSearch4, search[0]);
            click(R.id.btnSearch4);
            // The search term is the failure message, so it names the search that failed.
            assertEquals(search[0], search[1], rows(R.id.listView4));
        }
        type(R.id.txtSearch4, "");
        click(R.id.btnSearch4);
        // An empty term must list all twelve songs again.
        assertEquals(12, list(R.id.listView4).getCount());
    }

    @Test
    public void dragsASongOntoTheCourse() throws JSONException {
        openHome("HOME14");
        createUserCourse();
        // Position 1 of the search list is its second row shown at start.
        dragToPlaylist(1);
        waitFor("the added song", () -> rows(R.id.listView3).equals("海の波"));
        assertEquals("file561cd3b0a0002", userCourseSongs().getJSONObject(0).getString("id"));
        dragToPlaylist(1);
        // A second drop of the same song is refused with a toast, and the saved list keeps one
        // song.
        waitForToast(string(R.string.song_exist_in_list));
        assertEquals(1, userCourseSongs().length());
        // Dropped on another row of the search list, a song goes nowhere.
        drag(2, list(R.id.listView4).getChildAt(0));
        // The course keeps the dropped song when another course is shown, then it again.
        type(R.id.txtCourseName, "夜");
        // A second course in the same user category, used to check that the first course keeps its
        // song.
        click(R.id.btnCreateCourse);
        waitFor("the second course", () -> list(R.id.listView2).getCount() == 2);
        assertEquals(1, userCourseSongs().length());
        pick(R.id.listView2, 1);
        // The new course starts empty.
        assertEquals("", rows(R.id.listView3));
        pick(R.id.listView2, 0);
        assertEquals("海の波", rows(R.id.listView3));
    }

    /** Before the lists arrive, the time setting applies, and rename and paste do nothing. */
    @Test
    public void buttonsPressedBeforeTheListsLoad() {
        // This test has to act before the lists arrive, so it logs in without openHome, which
        // would wait for them.
        loginBehindCoupon("HOME10B");
        // The stand-in answers nothing while the test holds its store.
        synchronized (StubServer.store()) {
            click(R.id.btnRight);
            waitForScreen(HomeFragment.class);
            // These inputs are made while the screen's requests are held back.
            type(R.id.txtTimeSetting, "2");
            click(R.id.btnTimeSetting);
            type(R.id.txtCategoryName, "新名");
            click(R.id.btnUpdateCategory);
            click(R.id.btnPassProgram);
        }
        // Leaving the synchronized block lets the lists arrive; the first course has three songs.
        waitFor("the first course's songs", () -> list(R.id.listView3).getCount() == 3);
        // The 2 entered before the lists came shows as the row's duration in minutes.
        assertEquals("2分", ((TextView) row(list(R.id.listView3), 0).findViewById(R.id.lblDuration)).getText().toString());
        // The early rename created no user category on the server.
        assertTrue(account().categories.isEmpty());
    }

    @Test
    public void copiesAndPastesAProgram() throws JSONException {
        openHome("HOME16");
        click(R.id.btnCopyProgram);
        click(R.id.btnPassProgram);
        // The copied course is global, so pasting into it is refused.
        waitForToast(string(R.string.cannot_modify_default_category));
        createUserCourse();
        dragToPlaylist(1);
        waitFor("the dragged song", () -> rows(R.id.listView3).equals("海の波"));
        // Only the missing songs are added.
        click(R.id.btnPassProgram);
        waitForToast(string(R.string.paste_completed));
        // The song already in the course stays first, and only the copied course's missing songs
        // follow, in their order: 森の朝 and 小川, not 海の波 again.
        assertEquals("海の波,森の朝,小川", rows(R.id.listView3));
        assertEquals(3, userCourseSongs().length());
    }

    @Test
    public void switchesLanguageAndKeepsIt() {
        openHome("HOME19");
        click(R.id.btnChangeLanguage);
        assertEquals("Category", ((TextView) view(R.id.lblTitleCategory)).getText().toString());
        // Category, course song and group rows all switch to their English names.
        assertTrue(rows(R.id.listView1).startsWith("Relax,Stress Relief"));
        assertEquals("Forest Morning,Ocean Waves,Brook", rows(R.id.listView3));
        assertTrue(rows(R.id.listView5).startsWith("Relaxation,"));
        // The next start logs in again with the saved coupon, in English.
        launch();
        // The second launch logs in with the saved coupon, and the English choice is kept.
        waitForScreen(ChooseTypeFragment.class);
        click(R.id.btnRight);
        waitForScreen(HomeFragment.class);
        assertEquals("Category", ((TextView) view(R.id.lblTitleCategory)).getText().toString());
    }

    @Test
    public void demoModeListsTrialSongsDropsAndPlays() {
        // A minute is shortened to one second for this test, and restoreMinute resets it
        // afterwards.
        Contants.SECONDS_PER_MINUTE = 1;
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        // Each track that receives audio data is recorded.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> tracks.add(track));
        launch();
        // Demo mode opens the player without a coupon login.
        click(R.id.btnDemoMode);
        waitForScreen(HomeFragment.class);
        // In demo mode the category list is hidden.
        assertEquals(View.INVISIBLE, view(R.id.listView1).getVisibility());
        // The disabled controls look off: light gray with dark text.
        Button create = (Button) view(R.id.btnCreateCategory);
        assertFalse(create.isEnabled());
        // getCurrent gives the drawable for the button's present state, here disabled.
        assertEquals(activity.getColor(R.color.cmn_gray_bg), ((ColorDrawable) create.getBackground().getCurrent()).getColor());
        assertEquals(activity.getColor(R.color.cmn_dark), create.getCurrentTextColor());
        // Four trial groups and five trial songs.
        waitFor("trial groups and songs", () -> list(R.id.listView5).getCount() == 4 && list(R.id.listView4).getCount() == 5);
        pick(R.id.listView5, 1);
        waitFor("the group's trial songs", () -> rows(R.id.listView4).equals("風の歌,朝日,光の道"));
        dragToPlaylist(0);
        // The dropped song is checked without waiting for any reply.
        assertEquals("風の歌", rows(R.id.listView3));
        pick(R.id.listView3, 0);
        click(R.id.btnPlay);
        // One song gives five tracks, and the test waits until the first of them is playing.
        waitFor("five playing tones", () -> tracks.size() == 5
                && tracks.get(0).getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        click(R.id.btnPlay);
    }
}
