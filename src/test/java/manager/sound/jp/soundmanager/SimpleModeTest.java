package manager.sound.jp.soundmanager;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.screen.ChooseTypeFragment;
import manager.sound.jp.soundmanager.screen.SimpleModeClassificationSongFragment;
import manager.sound.jp.soundmanager.screen.SimpleModeDetailCategoryFragment;
import manager.sound.jp.soundmanager.screen.SimpleModeListCategoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J9: simple mode, from ChooseType's left button, on the stand-in's seed. */
public class SimpleModeTest extends AppTest {
    private final List<AudioTrack> tracks = new ArrayList<>();

    @Before
    public void hearTracks() {
        Contants.SECONDS_PER_MINUTE = 10;
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            synchronized (tracks) {
                tracks.add(track);
            }
        });
    }

    @After
    public void restore() {
        Contants.SECONDS_PER_MINUTE = 60;
    }

    /** J7: the seed's categories of the fixed list, in its order; a tap opens one in its tile's colour. */
    @Test
    public void categoryGrid() {
        openGrid("SIMPLE7");
        assertEquals(Arrays.asList("リラックス", "ストレス解消", "安眠", "集中力", "元気", "瞑想"),
                texts(R.id.gridViewCategory, R.id.lblMessage));
        int tileColour = resId(row(R.id.gridViewCategory, 1).findViewById(R.id.layoutBgCirle).getBackground());
        clickRow(R.id.gridViewCategory, 1);
        waitForScreen(SimpleModeDetailCategoryFragment.class);
        assertEquals("ストレス解消", text(R.id.lblCategoryName));
        assertEquals(tileColour, resId(view(R.id.layoutBgCirle).getBackground()));
        click(R.id.btnBack);
        click(R.id.btnBack);
        waitForScreen(ChooseTypeFragment.class);
    }

    /** J8: Play with nothing chosen, then "see all" and Play; a course's songs, next/prev; back twice. */
    @Test
    public void categoryCoursesAndSongs() throws InterruptedException {
        openCategory("SIMPLE8");
        // The two buttons under the courses stand level: their row doesn't align the texts'
        // baselines, which differ with the device's fonts (this host measures no real text here).
        assertFalse(((LinearLayout) view(R.id.btnSeeAll).getParent()).isBaselineAligned());
        click(R.id.btnPlay);
        waitForToast(string(R.string.msg_plz_select_course));
        click(R.id.btnSeeAll);
        assertEquals(12, ((AdapterView<?>) view(R.id.listViewSong)).getCount());
        click(R.id.btnPlay);
        waitForPlaying("森の朝");
        assertEquals(5, tracks.size());
        waitFor("a second played", () -> ((SeekBar) view(R.id.seekBarPlayer)).getProgress() == 1
                && text(R.id.labelPlayerTime).equals("00:01"));
        click(R.id.btnPlay);
        assertTrue(tracks.stream().noneMatch(t -> t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING));

        click(R.id.btnBack);
        assertEquals(Arrays.asList("やすらぎの時間", "深呼吸"), texts(R.id.listViewCourse, R.id.lblContent));
        clickRow(R.id.listViewCourse, 0);
        assertEquals(Arrays.asList("1   森の朝", "2   海の波", "3   小川"), texts(R.id.listViewSong, R.id.lblSongName));
        // Another song tapped while the first one's tones are made: it plays, and every track of
        // the first is released.
        int heard = tracks.size();
        ((AdapterView<?>) view(R.id.listViewSong)).performItemClick(row(R.id.listViewSong, 0), 0, 0);
        long end = System.currentTimeMillis() + 15000;
        while (tracks.size() == heard && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        clickRow(R.id.listViewSong, 1);
        waitForPlaying("海の波");
        synchronized (tracks) {
            for (AudioTrack track : tracks.subList(0, tracks.size() - 5)) {
                assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
            }
        }
        click(R.id.btnNextt);
        waitForPlaying("小川");
        click(R.id.btnPrevv);
        waitForPlaying("海の波");
        click(R.id.btnBack);
        assertEquals(View.VISIBLE, view(R.id.layoutListCourse).getVisibility());
        click(R.id.btnBack);
        waitForScreen(SimpleModeListCategoryFragment.class);
    }

    /** J9: both "show category" buttons open the groups; a group's songs; a song plays; back. */
    @Test
    public void songClassification() {
        openCategory("SIMPLE9");
        click(R.id.btnShowCategory);
        waitForScreen(SimpleModeClassificationSongFragment.class);
        waitFor("groups", () -> ((AdapterView<?>) view(R.id.listViewCourse)).getCount() > 0);
        assertEquals(Arrays.asList("リラックス", "集中", "睡眠", "活力"), texts(R.id.listViewCourse, R.id.lblContent));
        clickRow(R.id.listViewCourse, 2);
        assertEquals(Arrays.asList("1   月の光", "2   星空", "3   雨音", "4   深い眠り", "5   静かな湖"),
                texts(R.id.listViewSong, R.id.lblSongName));
        clickRow(R.id.listViewSong, 1);
        waitForPlaying("星空");
        click(R.id.btnPlay);
        // Play pressed while a tapped song's tones are made: one song plays, and Back stops it.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ((AdapterView<?>) view(R.id.listViewSong)).performItemClick(row(R.id.listViewSong, 2), 2, 2);
        view(R.id.btnPlay).performClick();
        worker.runAll();
        idle();
        assertEquals("月の光", text(R.id.txtSongName));
        assertEquals(5, tracks.stream().filter(t -> t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING).count());
        // The same once the tapped song's generators have started (they log it), so Play cancels a
        // task that waits for them; a whole minute's tones keep them busy until then.
        ShadowPausedAsyncTask.reset();
        Contants.SECONDS_PER_MINUTE = 60;
        int logged = ShadowLog.getLogsForTag("AudioTrack").size();
        ((AdapterView<?>) view(R.id.listViewSong)).performItemClick(row(R.id.listViewSong, 2), 2, 2);
        waitFor("the generators to start", () -> ShadowLog.getLogsForTag("AudioTrack").size() > logged);
        view(R.id.btnPlay).performClick();
        waitForPlaying("月の光");
        assertEquals(5, tracks.stream().filter(t -> t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING).count());
        click(R.id.btnBack);
        assertTrue(tracks.stream().noneMatch(t -> t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING));
        assertEquals(View.VISIBLE, view(R.id.layoutListCourse).getVisibility());
        click(R.id.btnBack);
        waitForScreen(SimpleModeDetailCategoryFragment.class);
        waitFor("courses", () -> ((AdapterView<?>) view(R.id.listViewCourse)).getCount() > 0);
        clickRow(R.id.listViewCourse, 0);
        click(R.id.btnShowCategory2);
        waitForScreen(SimpleModeClassificationSongFragment.class);
        // Back shows the category's courses, and the next Back the grid.
        click(R.id.btnBack);
        waitForScreen(SimpleModeDetailCategoryFragment.class);
        click(R.id.btnBack);
        waitForScreen(SimpleModeListCategoryFragment.class);
    }

    private void openGrid(String code) {
        loginBehindCoupon(code);
        click(R.id.btnLeft);
        waitForScreen(SimpleModeListCategoryFragment.class);
        waitFor("tiles", () -> ((AdapterView<?>) view(R.id.gridViewCategory)).getAdapter() != null);
    }

    private void openCategory(String code) {
        openGrid(code);
        clickRow(R.id.gridViewCategory, 0);
        waitForScreen(SimpleModeDetailCategoryFragment.class);
        waitFor("courses and songs", () -> ((AdapterView<?>) view(R.id.listViewCourse)).getCount() > 0
                && activity.listAllSong.size() > 0);
    }

    /** Waits until the song's five tones play: Play shows pause and the newest tracks heard are playing. */
    private void waitForPlaying(String title) {
        assertEquals(title, text(R.id.txtSongName));
        waitFor(title, () -> resId(((ImageView) view(R.id.btnPlay)).getDrawable()) == R.drawable.btn_pause);
        synchronized (tracks) {
            for (AudioTrack track : tracks.subList(tracks.size() - 5, tracks.size())) {
                assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
            }
        }
    }

    private View row(int listId, int pos) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        return list.getAdapter().getView(pos, null, list);
    }

    private void clickRow(int listId, int pos) {
        ((AdapterView<?>) view(listId)).performItemClick(row(listId, pos), pos, pos);
        idle();
    }

    private List<String> texts(int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((AdapterView<?>) view(listId)).getCount(); i++) {
            texts.add(((TextView) row(listId, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
