/*
 * Runs the home player against the server and listens to its sound. Before each test, minutes
 * shrink to 2 seconds, and every audio write is recorded as a track and its bytes in two lists.
 * The tests count tracks in those lists to follow playback, and they decode the bytes into
 * frequencies to check which song sounded. `userCourse` builds a user category and course through
 * the UI and fills the course through APIClient. `showLastCategory` reloads the course, and
 * `dragFirstRowToThird` sends raw touch events to the sort list. Static Contants values are put
 * back after each test because later tests in the same process read them.
 */
package manager.sound.jp.soundmanager;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.CourseObj;
import manager.sound.jp.soundmanager.model.PatientObj;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.widget.dragsortlistview.DragSortListView;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The full player (HomeFragment) behind the coupon: J15 the playlist's edit mode, J17 playing,
 * J18 patients. A minute lasts 2 seconds here; the tracks the app writes are heard.
 */
public class PlaylistPlayPatientTest extends AppTest {
    /**
     * One entry per write the audio listener reports, so waitForPlaying's counts assume one write
     * per track.
     */
    private final List<AudioTrack> tracks = Collections.synchronizedList(new ArrayList<>());
    /**
     * The bytes of each write; index i here belongs to the track at index i in `tracks`.
     */
    private final List<byte[]> data = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void hearTracksAndShortenMinutes() {
        // With 2 seconds per minute, a time setting of "2" gives a 4-second song, which is the
        // seek bar maximum checked below.
        Contants.SECONDS_PER_MINUTE = 2;
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            // Both adds happen under one lock so the two lists never get out of step for a reader
            // that also locks.
            synchronized (data) {
                tracks.add(track);
                data.add(bytes);
            }
        });
    }

    @After
    public void restoreMinutes() {
        // The test changes these shared statics, so they are reset to the values the other tests
        // expect.
        Contants.SECONDS_PER_MINUTE = 60;
        Contants.DEFAULT_SONG_DURATION = 1;
    }

    /** J15: a row dragged by its handle moves and keeps its place per course; delete removes user songs only. */
    @Test
    public void editModeReordersByHandleAndDeletesUserSongs() {
        openHome("J15");
        userCourse(3);
        DragSortListView list = (DragSortListView) view(R.id.listView3);
        // The drag handle stays hidden until edit mode is switched on.
        assertFalse(list.getChildAt(0).findViewById(R.id.imgSort).isShown());
        click(R.id.btnEditList);
        List<String> moved = dragFirstRowToThird(list);
        // Kept for the course when it is shown again.
        showLastCategory(3);
        assertEquals(moved, titles(list));

        // This deletes the row that the drag put first, i.e. moved.get(0), so the two songs that
        // remain are moved.subList(1, 3).
        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> list.getCount() == 2);
        showLastCategory(2);
        assertEquals(moved.subList(1, 3), titles(list));

        // A global song offers no delete, and refuses it.
        ((ListView) view(R.id.listView1)).performItemClick(null, 0, 0);
        // Category 0 is a global one; its course also has 3 songs.
        waitFor("a global course", () -> list.getCount() == 3);
        View delete = list.getChildAt(0).findViewById(R.id.imgDelete);
        assertFalse(delete.isShown());
        // The hidden button still takes a click, and the app answers it with a refusal toast.
        delete.performClick();
        waitForToast(string(R.string.cannot_modify_default_category));
        // A global course is reordered and keeps its order too.
        List<String> global = dragFirstRowToThird(list);
        ((ListView) view(R.id.listView1)).performItemClick(null, 1, 1);
        // Waits until another category's list has loaded and differs, so the next check cannot
        // pass on the old list.
        waitFor("another category", () -> !loading() && !titles(list).equals(global));
        ((ListView) view(R.id.listView1)).performItemClick(null, 0, 0);
        // Going back to the global category must show the dragged order again.
        waitFor("the reordered global course", () -> titles(list).equals(global));
    }

    /** Drags the first row by its handle onto the third; checks and returns the new order. */
    private List<String> dragFirstRowToThird(DragSortListView list) {
        List<String> before = titles(list);
        View handle = list.getChildAt(0).findViewById(R.id.imgSort);
        // The handle's bounds are moved into the list's coordinates so that the touch lands on its
        // center.
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, r);
        long t = SystemClock.uptimeMillis();
        // The list must take the down event on the handle, or no drag starts.
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0)));
        View target = list.getChildAt(2);
        // Up at the vertical middle of the third row, with the same x and time as the down event;
        // the list has to drop the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), (target.getTop() + target.getBottom()) / 2, 0));
        // For rows [a, b, c], the expected order is [b, c, a].
        List<String> moved = Arrays.asList(before.get(1), before.get(2), before.get(0));
        assertEquals(moved, titles(list));
        // Lets posted work, such as keeping the new order, run before returning.
        idle();
        return moved;
    }

    /** J17: one tone track per wav value for the set minutes, timer, next/prev, auto-advance, stop; five checked songs at most play together. */
    @Test
    public void playsTonesForTheSetMinutesThenTheNextSong() throws InterruptedException {
        openHome("J17");
        userCourse(6);
        ListView list = (ListView) view(R.id.listView3);
        // Read before playing so titles and wav values can be compared later.
        SongObj first = (SongObj) list.getAdapter().getItem(0), second = (SongObj) list.getAdapter().getItem(1);
        list.performItemClick(null, 0, 0);
        type(R.id.txtTimeSetting, "2");
        click(R.id.btnTimeSetting);
        click(R.id.btnPlay);
        // One track per wav value, so five tracks for one song, at indices 0 to 4.
        waitForPlaying(5);
        assertTones(first, 0);
        SeekBar bar = (SeekBar) view(R.id.seekBarPlayer);
        // 2 minutes × 2 seconds = 4.
        assertEquals(4, bar.getMax());
        waitFor("the timer", () -> bar.getProgress() == 1 && text(R.id.labelPlayerTime).equals("00:01"));

        click(R.id.btnNextt);
        // Next adds tracks 5 to 9, which belong to the second song, and stops the first song's
        // tracks.
        waitForPlaying(10);
        assertTones(second, 5);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
        assertEquals(second.title, text(R.id.txtSongName));
        click(R.id.btnPrevv);
        // Prev plays the first song again on tracks 10 to 14.
        waitForPlaying(15);
        assertEquals(first.title, text(R.id.txtSongName));
        // A time shorter than what has played ends the song at the next second, and the next
        // song starts by itself.
        waitFor("two seconds", () -> bar.getProgress() >= 2);
        // 1 minute is 2 seconds, which is no more than what has already played, so the song ends
        // and the second starts as tracks 15 to 19.
        type(R.id.txtTimeSetting, "1");
        click(R.id.btnTimeSetting);
        waitForPlaying(20);
        assertEquals(second.title, text(R.id.txtSongName));
        click(R.id.btnPlay);
        // Play while playing stops the song; track 19 is that song's last track.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(19).getPlayState());

        for (int i = 0; i < 6; i++) {
            list.getChildAt(i).findViewById(R.id.checkboxCheck).performClick();
            idle();
        }
        // The sixth check is refused: at most five songs play together.
        waitForToast(string(R.string.msg_select_max_file));
        assertFalse(((SongObj) list.getAdapter().getItem(5)).isSelected);
        click(R.id.btnPlay);
        // Five songs × five tracks = 25 new tracks, so 20 + 25 = 45.
        waitForPlaying(45);
        click(R.id.btnPlay);
        for (AudioTrack track : tracks) {
            assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        }
        // After stop, the time label goes back to the default text.
        assertEquals(string(R.string.default_duration), text(R.id.labelPlayerTime));

        // Play pressed again while the tones are made: the second run plays, the first's tracks
        // are released.
        list.performItemClick(null, 0, 0);
        // A direct click, followed by a busy wait until the first new track appears (size leaves
        // 45) or 15 seconds pass, so the next press falls while tones are still being made.
        view(R.id.btnPlay).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (tracks.size() == 45 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        click(R.id.btnPlay);
        waitFor("the second run", () -> {
            synchronized (tracks) {
                // More than 50 tracks means more than one run after index 45; the last five, all
                // playing, are the second run.
                return tracks.size() > 50 && tracks.subList(tracks.size() - 5, tracks.size()).stream()
                        .allMatch(t -> t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
            }
        });
        for (AudioTrack track : tracks.subList(45, tracks.size() - 5)) {
            // Every track from 45 up to the second run's five must be released, which leaves it
            // uninitialized.
            assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        }
        click(R.id.btnPlay);

        // A recycled row shows its own song's check and leaves the earlier song's alone.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.checkboxCheck).performClick();
        list.getAdapter().getView(1, row, list);
        assertTrue(first.isSelected);
        assertFalse(second.isSelected);
    }

    /** J18: the server's patients after "no customer"; add with its checks, info, history from playing, edit, delete. */
    @Test
    public void patientsAreAddedShownPlayedToEditedAndDeleted() throws Exception {
        openHome("J18");
        ListView patients = (ListView) view(R.id.listViewCustomer);
        click(R.id.btnShowListCustomer);
        // With no patients, the list has one row that shows the no-customer text.
        assertEquals(1, patients.getCount());
        assertEquals(string(R.string.no_customer), patient(patients, 0));
        click(R.id.btnAddPatient);
        click(R.id.btnSavePatient);
        waitForToast(string(R.string.please_enter_all_info));
        type(R.id.textUserName, "花子");
        type(R.id.textEmail, "hanako@");
        click(R.id.btnSavePatient);
        waitForToast(string(R.string.invalid_email));
        type(R.id.textEmail, "hanako@example.com");
        type(R.id.textAddress, "東京都港区1-2");
        click(R.id.btnSavePatient);
        // The new patient appears as a second row, at position 1, which is clicked below.
        waitFor("the new patient", () -> patients.getCount() == 2);
        assertEquals("東京都港区1-2", account().patients.get(0).getString("address"));

        patients.performItemClick(null, 1, 0);
        ListView history = (ListView) view(R.id.listViewHistoryCategory);
        // The adapter is set only once the patient's history has loaded.
        waitFor("its history", () -> history.getAdapter() != null);
        assertEquals(0, history.getCount());
        assertEquals("東京都港区1-2", text(R.id.textAddress));
        ((ListView) view(R.id.listView3)).performItemClick(null, 0, 0);
        click(R.id.btnPlay);
        // Playing a course song while a patient is chosen records one history entry on the server.
        waitFor("the history record", () -> account().history.size() == 1);
        click(R.id.btnPlay);
        // A search song played with no course chosen plays, and records no history.
        ListView categories = (ListView) view(R.id.listView1);
        type(R.id.txtCategoryName, "Mine");
        click(R.id.btnCreateCategory);
        // The 8 categories present before, plus the new one; index 8 is the new one, and it has no
        // course.
        waitFor("the category", () -> categories.getCount() == 9);
        categories.performItemClick(null, 8, 0);
        waitFor("no course", () -> ((ListView) view(R.id.listView2)).getCount() == 0);
        ((ListView) view(R.id.listView4)).performItemClick(null, 0, 0);
        click(R.id.btnPlay);
        // The earlier run made 5 tracks, and the search song adds 5 more.
        waitForPlaying(10);
        click(R.id.btnPlay);
        // Still one entry: the search song has no course, so nothing is recorded.
        assertEquals(1, account().history.size());
        click(R.id.btnShowListCustomer);
        patients.performItemClick(null, 1, 0);
        waitFor("its history", () -> history.getCount() == 1);
        TextView course = history.getAdapter().getView(0, null, history).findViewById(R.id.lblCourseName);
        // The history row's course name ends with the course that was played.
        assertTrue(course.getText().toString().endsWith("やすらぎの時間/Time to Unwind"));

        click(R.id.btnEditPatientInfo);
        type(R.id.textUserName, "花子B");
        click(R.id.btnSavePatient);
        // The list is reloaded from the server, so the edited name appears at position 1.
        waitFor("the server's edited list", () -> patients.getCount() == 2 && patient(patients, 1).equals("花子B"));
        click(R.id.btnDeletePatient);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> patients.getCount() == 1);
        // The deletion also reaches the server's store.
        assertTrue(account().patients.isEmpty());
    }

    /**
     * With the app's buttons makes a user category and its course, adds the first n songs to it on
     * the server and shows it; returns the course id.
     */
    private String userCourse(int n) {
        ListView categories = (ListView) view(R.id.listView1), courses = (ListView) view(R.id.listView2);
        // The new category is appended, so after creation its index is the old count.
        int count = categories.getCount();
        type(R.id.txtCategoryName, "Mine");
        click(R.id.btnCreateCategory);
        waitFor("the category", () -> categories.getCount() == count + 1);
        categories.performItemClick(null, count, 0);
        waitFor("no course", () -> courses.getCount() == 0);
        type(R.id.txtCourseName, "C");
        click(R.id.btnCreateCourse);
        waitFor("the course", () -> courses.getCount() == 1);
        String id = ((CourseObj) courses.getAdapter().getItem(0)).courseId;
        final boolean[] added = {false};
        // Songs are added with the session's token straight through APIClient, using the first n
        // songs the activity holds.
        APIClient.addSongToCourse(account().customer.token, new ArrayList<>(activity.listAllSong.subList(0, n)), id,
                new APIClientListener() {
                    public void onSuccess(Object response) {
                        added[0] = true;
                    }

                    // An error leaves `added` false, so the wait below does not end with success.
                    public void onError(String message) {
                    }
                });
        waitFor("the songs added", () -> added[0]);
        showLastCategory(n);
        return id;
    }

    /** Picks the last category again, which reloads it, and waits for the n songs of its course. */
    private void showLastCategory(int n) {
        ListView categories = (ListView) view(R.id.listView1);
        categories.performItemClick(null, categories.getCount() - 1, 0);
        waitFor("the playlist", () -> ((ListView) view(R.id.listView3)).getCount() == n);
    }

    private void waitForPlaying(int count) {
        // Needs exactly count tracks, and the last one playing; a count that has been passed never
        // matches.
        waitFor(count + " tracks playing", () -> tracks.size() == count
                && tracks.get(count - 1).getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }

    /** The five tracks from index from sound the song's wav values: the left channel's sign changes give each frequency. */
    private void assertTones(SongObj song, int from) {
        List<Double> heard = new ArrayList<>();
        for (byte[] b : data.subList(from, from + 5)) {
            int changes = 0;
            // Read as 4-byte frames of two 16-bit little-endian channels: b[i + 1] is the high
            // byte, which carries the sign, of a frame's left sample, and b[i - 3] is the same
            // byte of the frame before.
            for (int i = 4; i < b.length; i += 4) {
                changes += (b[i + 1] < 0) != (b[i - 3] < 0) ? 1 : 0;
            }
            // A tone crosses zero twice per cycle, over b.length / 4 frames at 44100 frames per
            // second; for example, 880 changes in 176400 bytes (1 second) give 440 Hz.
            heard.add(changes / 2.0 / (b.length / 4 / 44100.0));
        }
        List<Double> wavs = new ArrayList<>(song.wavs);
        // Sorted on both sides because track order need not follow the order of the wav values.
        Collections.sort(heard);
        Collections.sort(wavs);
        for (int i = 0; i < 5; i++) {
            // Each frequency must match within 1 Hz.
            assertEquals(wavs.get(i), heard.get(i), 1);
        }
    }

    private List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((SongObj) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private String patient(ListView list, int position) {
        return ((PatientObj) list.getAdapter().getItem(position)).name;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Store.Account account() {
        // The server's account for the token the app has stored.
        return StubServer.store().account(activity.sharePref.getString(Contants.KEY_TOKEN));
    }
}
