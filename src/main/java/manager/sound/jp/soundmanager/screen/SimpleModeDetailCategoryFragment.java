/*
 * Lists the courses of one category, opens the songs of a chosen course or a list of all songs,
 * and plays one song at a time. Courses come from an API call when the view is created. The
 * all-song list comes from a list cached on the host activity, or from a search call that fills
 * that cache. Choosing a song calls playFile, which runs a task that builds one AudioTrack per wav
 * value and starts them together. A one-second timer then drives the seek bar and time label, and
 * at a fixed length moves on to the next song of listSongToPlay. stopAllPlayer tears down tracks,
 * timer, task and player labels, and runs before every new play and every navigation.
 */
package manager.sound.jp.soundmanager.screen;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.adapter.SimpleCourseAdapter;
import manager.sound.jp.soundmanager.adapter.SimpleSongAdapter;
import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.CategoryObj;
import manager.sound.jp.soundmanager.model.CourseObj;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.utils.Logger;
import manager.sound.jp.soundmanager.utils.soundutil.GenAudioTrackRepeat;
import manager.sound.jp.soundmanager.utils.soundutil.MusicUtils;
import manager.sound.jp.soundmanager.widget.MyImageButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleModeDetailCategoryFragment extends BaseFragment {

    /**
     * Read from the fragment arguments; its name sets the title, and its id is sent with the
     * course request.
     */
    private CategoryObj category;

    /**
     * Read from the arguments and passed to AQuery's background call for the circle layout.
     */
    private int categoryColor;

    private SimpleSongAdapter songAdapter;

    private SimpleCourseAdapter courseAdapter;

    /**
     * Null until the course request succeeds; course item clicks index into it.
     */
    private ArrayList<CourseObj> listCourse;

    /**
     * A separate copy of the activity's shared song list; null until that list is loaded.
     */
    private ArrayList<SongObj> listAllSong;

    private ListView listViewCourse;

    private TextView labelPlayerTime;

    private ListView listViewSong;

    /**
     * The course whose songs the song list shows; bindListSong reads it, so it must be set first.
     */
    private CourseObj currentCourse;

    /**
     * The song playing or last chosen. Next, previous and auto-advance find its position with
     * indexOf in listSongToPlay. stopAllPlayer(true) clears it.
     */
    private SongObj currentSong;

    /**
     * Kept in step with the visible layout by showUI; the back button uses it to choose between
     * closing the song list and leaving the screen.
     */
    private boolean isShowSongList;

    /**
     * Replaced on each play; cancelled by stopAllPlayer and before a new timer starts.
     */
    private Timer timerProgress;

    /**
     * Whole seconds since the timer started; changed only on the UI thread.
     */
    int currentTime = 0;

    private AudioTrack myAudioTrack;

    /**
     * Tracks of the current run, shared with that run's task. A non-empty list means a song is
     * playing, which turns the play button into stop.
     */
    private ArrayList<AudioTrack> listAudioTrack;

    private MusicUtils utils;

    private SeekBar seekBarPlayer;

    private MyImageButton btnPlay, btnNextPlayer, btnPrevPlayer;

    /**
     * The last started preparation task; cancelled before a new one starts and by stopAllPlayer.
     */
    private prepareDataAndPlayNoRepeat playTask;

    /**
     * The list that next, previous and auto-advance walk: a course's songs or all songs. While it
     * is null, the play button only shows a toast.
     */
    private ArrayList<SongObj> listSongToPlay;

    private ArrayList<MediaPlayer> listAllPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_demo_course, null);
        aQuery = new AQuery(context, rootView);
        // setupUI must come before loadData, because it reads the category that the course request
        // uses.
        setupUI();
        // A fresh view shows the course list, also when the screen is shown again.
        showUI(false);
        // Both requests can run at once; each shows the loading view and hides it when it answers.
        loadData();
        loadAllSongData();
        return rootView;
    }

    private void showUI(boolean isSongList) {
        if (isSongList) {
            isShowSongList = true;
            aQuery.id(R.id.layoutListSong).visible();
            aQuery.id(R.id.layoutListCourse).gone();
        } else {
            isShowSongList = false;
            aQuery.id(R.id.layoutListSong).gone();
            aQuery.id(R.id.layoutListCourse).visible();
        }
    }

    public void setupUI() {
        if (context.currentLanguage.equalsIgnoreCase("en")) {
            aQuery.id(R.id.btnBack).image(R.drawable.btn_back_en);
            aQuery.id(R.id.imgTitle).image(R.drawable.img_demo_title_eng);
        }

        // The arguments must hold a category; without one, the name lookup just below throws
        // NullPointerException.
        category = (CategoryObj) getArguments().getSerializable(Contants.EXTRA_CATEGORY);
        categoryColor = getArguments().getInt(Contants.EXTRA_CATEGORY_COLOR);

        listViewCourse = rootView.findViewById(R.id.listViewCourse);
        aQuery.id(R.id.lblCategoryName).text(category.name);
        aQuery.id(R.id.layoutBgCirle).background(categoryColor);

        // In English the name set above is replaced by the English name, in a larger font.
        if (context.currentLanguage.equalsIgnoreCase("en")) {
            aQuery.id(R.id.lblCategoryName).text(category.engName);
            aQuery.id(R.id.lblCategoryName).textSize(45f);
        }

        aQuery.id(R.id.btnBack).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the song list, playback stops but currentSong is kept, and the course list
                // comes back. From the course list, everything stops and the screen is left.
                if (isShowSongList) {
                    stopAllPlayer(false);
                    showUI(false);
                } else {
                    stopAllPlayer(true);
                    context.onBackPressed();
                }
            }
        });

        aQuery.id(R.id.btnShowCategory).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAllPlayer(true);
                context.pushFragments(new SimpleModeClassificationSongFragment(), true, true);
            }
        });

        aQuery.id(R.id.btnShowCategory2).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAllPlayer(true);
                context.pushFragments(new SimpleModeClassificationSongFragment(), true, true);

            }
        });

        aQuery.id(R.id.btnPlay).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle. With tracks present it stops playback. Otherwise it starts the
                // first song of listSongToPlay, not currentSong.
                if (listSongToPlay != null) {
                    if (listAudioTrack != null && listAudioTrack.size() > 0) {
                        stopAllPlayer(true);
                    } else {
                        if (listSongToPlay.size() > 0) {
                            playFile(listSongToPlay.get(0));
                        }
                    }
                } else {
                    showToast(R.string.msg_plz_select_course);
                }
            }
        });

        aQuery.id(R.id.btnSeeAll).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bindListAllSong sets listSongToPlay to all songs at once, so the play button
                // works before any song is picked.
                bindListAllSong();
                showUI(true);
            }
        });

        setupUIPlayer();
    }

    private void loadData() {
        showLoading();
        String token = context.sharePref.getString(Contants.KEY_TOKEN);
        APIClient.getListCourseByCategory(token, category.cateroryId, new APIClientListener() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                // The list is parsed with the token stored on the user info, not the
                // shared-preference token sent with the request.
                listCourse = ParserUtil.parseListCourse(data.toString(), context.userInfo.token);
                bindListCourse();
            }

            @Override
            public void onError(String message) {
                hideLoading();
            }
        });
    }

    private void bindListSong() {
        songAdapter = new SimpleSongAdapter(context, 0, currentCourse.listSong);
        listViewSong.setAdapter(songAdapter);
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stopping first releases the old tracks before currentSong and the play list are
                // replaced.
                stopAllPlayer(true);
                currentSong = currentCourse.listSong.get(position);
                listSongToPlay = currentCourse.listSong;
                // playFile sets the same selection again through indexOf; the two agree when the
                // song is in listSongToPlay.
                songAdapter.setSelect(position);
                playFile(currentSong);
            }
        });
    }


    private void bindListAllSong() {
        isShowSongList = true;
        listSongToPlay = listAllSong;
        songAdapter = new SimpleSongAdapter(context, 0, listAllSong);
        listViewSong.setAdapter(songAdapter);
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                stopAllPlayer(true);
                currentSong = listAllSong.get(position);
                listSongToPlay = listAllSong;
                songAdapter.setSelect(position);
                playFile(currentSong);
            }
        });
    }

    private void bindListCourse() {
        courseAdapter = new SimpleCourseAdapter(context, 0, listCourse);
        listViewCourse.setAdapter(courseAdapter);

        listViewCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stops any song of the previous course, then fills the song list from the chosen
                // course and shows it.
                courseAdapter.setSelect(position);
                stopAllPlayer(true);
                currentCourse = listCourse.get(position);
                listSongToPlay = currentCourse.listSong;
                bindListSong();
                showUI(true);
            }
        });
    }

    private void setupUIPlayer() {
        btnPlay = rootView.findViewById(R.id.btnPlay);
        btnNextPlayer = rootView.findViewById(R.id.btnNextt);
        btnPrevPlayer = rootView.findViewById(R.id.btnPrevv);
        seekBarPlayer = rootView.findViewById(R.id.seekBarPlayer);
        listViewSong = rootView.findViewById(R.id.listViewSong);
        labelPlayerTime = rootView.findViewById(R.id.labelPlayerTime);

        utils = new MusicUtils();
        btnNextPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSong != null && listSongToPlay != null) {
                    // The index is taken before stopAllPlayer(true), which nulls currentSong. With
                    // 5 songs and the current one at index 3, index 4 plays; at index 4 nothing
                    // happens. If currentSong is not in the list, indexOf gives -1, which passes
                    // this test, and index 0 plays.
                    if (listSongToPlay.indexOf(currentSong) < listSongToPlay.size() - 1) {
                        int lastIndex = listSongToPlay.indexOf(currentSong);
                        stopAllPlayer(true);
                        currentSong = listSongToPlay.get(lastIndex + 1);
                        playFile(currentSong);

                    }
                }
            }
        });

        btnPrevPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSong != null && listSongToPlay != null) {
                    // At index 0, or when currentSong is missing from the list (-1), nothing
                    // happens.
                    if (listSongToPlay.indexOf(currentSong) > 0) {
                        int lastIndex = listSongToPlay.indexOf(currentSong);
                        stopAllPlayer(true);
                        currentSong = listSongToPlay.get(lastIndex - 1);
                        playFile(currentSong);
                    }
                }
            }
        });

    }


    //Load all song data to support "See All" feature.
    private void loadAllSongData() {
        // The activity's list serves as a cache across screens; only an empty or null cache
        // triggers the search.
        if (context.listAllSong == null || context.listAllSong.size() == 0) {
            showLoading();
            String token = context.sharePref.getString(Contants.KEY_TOKEN);
            // The search is sent with an empty query and the arguments 1 and 1000.
            APIClient.searchFile(token, "", 1, 1000, new APIClientListener() {
                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    try {
                        context.listAllSong = ParserUtil.parserListSong(
                                new JSONObject(data.toString()).getJSONObject("data").getJSONArray("records")
                                , "YOUR_MEMBER_ID");
                        Logger.d(TAG, "Search result : " + context.listAllSong.size());
                        // Copied so this screen's list is a separate object from the activity's
                        // list.
                        listAllSong = new ArrayList<>(context.listAllSong);
                    } catch (JSONException e) {
                        // On bad JSON the cache is left as it was and listAllSong stays null.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String message) {
                    hideLoading();
                }
            });
        } else {
            listAllSong = new ArrayList<>(context.listAllSong);
        }
    }

    private void playSoundList(ArrayList<SongObj> song) {

        // Only one preparation runs at a time; a cancelled task releases its tracks itself in
        // onCancelled.
        if (playTask != null && !playTask.isCancelled()) {
            playTask.cancel(true);
        }
        playTask = new prepareDataAndPlayNoRepeat(song);
        // The string argument is not read by doInBackground.
        playTask.execute("");
    }


    private void startTimerSongDuration(final ArrayList<SongObj> songs) {

        // Stops the old timer so two timers never advance currentTime together.
        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
        }
        currentTime = 0;
        timerProgress = new Timer();
        // First tick after one second, then one per second. Each tick is posted to the UI thread,
        // so the views and currentTime change only there.
        timerProgress.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTime++;
                        Logger.d(TAG, "Timer Song Progress : " + currentTime);
                        seekBarPlayer.setProgress(currentTime);
                        labelPlayerTime.setText(utils.milliSecondsToTimer(context, currentTime * 1000));

                        // The song counts as finished after a fixed number of ticks, the same
                        // value set as the seek bar maximum. For example, if the product is 180,
                        // the song ends on the 180th tick.
                        if (currentTime == (Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE)) {

                            try {
                                labelPlayerTime.setText(R.string.default_duration);
                                seekBarPlayer.setProgress(0);
                                if (listAudioTrack.size() > 0) {
                                    // Passing false keeps currentSong, so indexOf below can still
                                    // find it. This call also cancels this timer.
                                    stopAllPlayer(false);
                                    btnPlay.setImageResource(R.drawable.btn_play);
                                    // playFile always passes one song, so runs from the list
                                    // auto-advance; a run of several songs just stops.
                                    if (songs.size() == 1) {
                                        Logger.d(TAG, "Play next file" + listSongToPlay.indexOf(currentSong));
                                        if (listSongToPlay.indexOf(currentSong) < listSongToPlay.size() - 1) {
                                            int lastIndex = listSongToPlay.indexOf(currentSong);
                                            currentSong = listSongToPlay.get(lastIndex + 1);
                                            playFile(currentSong);
                                        } else {
                                            Logger.d(TAG, "End of list play files");
                                            // After the last song, everything stops and
                                            // currentSong is cleared.
                                            stopAllPlayer(true);
                                        }
                                    } else if (songs.size() > 1) {
                                        stopAllPlayer(true);
                                    }
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

            }
        }, 1000, 1000);

    }


    private void playFile(SongObj songObj) {
        Logger.d(TAG, "Start play file : " + songObj.title);
        // The seek bar and label are reset before preparation, which can take a while.
        seekBarPlayer.setProgress(0);
        labelPlayerTime.setText(R.string.default_duration);
        currentSong = songObj;
        aQuery.id(R.id.txtSongName).text(songObj.title);
        // The song is wrapped in a one-element list, which the timer reads as a single-song run
        // that should auto-advance.
        playSoundList(new ArrayList<>(Collections.singletonList(songObj)));
        // Needs songAdapter and listSongToPlay set. With a song not in the list, indexOf passes
        // -1.
        songAdapter.setSelect(listSongToPlay.indexOf(currentSong));
    }


    private void stopAllPlayer(boolean isResetCurrentSong) {
        try {
            if (myAudioTrack != null) {
                // stop is called only on a playing or paused track, since AudioTrack.stop throws
                // IllegalStateException on an uninitialized track; release runs either way.
                if (myAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                        || myAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    myAudioTrack.stop();
                }
                myAudioTrack.release();
            }
            if (listAudioTrack != null) {
                for (AudioTrack audioTrack : listAudioTrack) {
                    if (audioTrack != null) {
                        // Each track has its own try, so one failing track does not keep the rest
                        // from being released.
                        try {
                            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                                    || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                                audioTrack.stop();
                            }
                            audioTrack.release();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Also empties the running task's list, which is the same object; the play button
                // then treats playback as stopped.
                listAudioTrack.clear();
            }
            if (timerProgress != null) {
                timerProgress.purge();
                timerProgress.cancel();
            }
            // Cancelling interrupts the worker thread and makes onCancelled release that task's
            // tracks instead of playing them.
            if (playTask != null && !playTask.isCancelled()) {
                playTask.cancel(true);
            }

            btnPlay.setImageResource(R.drawable.btn_play);
            aQuery.id(R.id.progressPlayer).invisible();
            labelPlayerTime.setText(R.string.default_duration);
            aQuery.id(R.id.txtSongName).text("");
            aQuery.id(R.id.txtTimeSetting).text("");
            seekBarPlayer.setProgress(0);
            // False keeps the song so that auto-advance and back from the song list know where
            // they were.
            if (isResetCurrentSong) {
                currentSong = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void savePlayHistory() {

    }

    /**
     * Builds one AudioTrack per wav value of every song on worker threads, then starts all tracks
     * together. Cancelling stops new generators from starting; nothing is played, and the tracks
     * made are released.
     */
    public class prepareDataAndPlayNoRepeat extends AsyncTask<String, Void, String> {
        /**
         * The songs of this run; playFile passes exactly one.
         */
        ArrayList<SongObj> songs;
        /**
         * Set false in onCancelled; onPostExecute hands over and plays the tracks only while it is
         * true.
         */
        private boolean running = true;
        // The tracks of this run. The UI thread makes them listAudioTrack, or releases them if
        // the task was cancelled.
        private ArrayList<AudioTrack> tracks = new ArrayList<AudioTrack>();

        public prepareDataAndPlayNoRepeat(ArrayList<SongObj> songs) {
            this.songs = songs;
        }

        /**
         * AsyncTask calls this on the UI thread after doInBackground returns, so tracks is
         * complete by then. Null entries come from generators that never ran.
         */
        @Override
        protected void onCancelled() {
            running = false;
            for (AudioTrack track : tracks) {
                if (track != null) {
                    track.release();
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            Logger.d(TAG, "Start prepare data");

            // This count is only logged; the generator list below gives the same number.
            int totalAudioTrack = 0;
            for (SongObj song : songs) {
                totalAudioTrack += song.wavs.size();
            }
            Logger.d(TAG, "Total Audio Track : " + totalAudioTrack);

            // Grouping the generators lets activeCount tell how many are still running.
            ThreadGroup generatorGroup = new ThreadGroup("main");
            // At most this many generators run at once.
            int core_number = Runtime.getRuntime().availableProcessors();
            Logger.d(TAG, "Available processor : " + core_number);
            List<GenAudioTrackRepeat> generators = new ArrayList<GenAudioTrackRepeat>();
            int k = 0;
            // k numbers the songs, so all generators of one song share a thread name. Songs with 3
            // and 2 wavs give three threads ending in 1 and two ending in 2.
            for (SongObj song : songs) {
                k++;
                for (double d : song.wavs) {
                    generators.add(new GenAudioTrackRepeat("AudioGenThread" + k, generatorGroup, d));
                }
            }
            k = 0;
            // Starts generators in order, polling every 100 ms while the cap is reached. With 4
            // processors and 10 generators, 4 start at once and each later one starts when a
            // running one ends. Once cancelled, no more start.
            while (k < generators.size() && !isCancelled()) {
                if (generatorGroup.activeCount() < core_number) {
                    generators.get(k).start();
                    k++;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Waits until every started generator has finished, even after cancellation, so each
            // track is complete before it is collected.
            while (generatorGroup.activeCount() > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            // Tracks are collected in the order the generators were created, one per wav; a
            // generator that never started has none.
            for (k = 0; k < generators.size(); k++) {
                GenAudioTrackRepeat generator = generators.get(k);
                tracks.add(generator.getAudioTrack());
            }
            Logger.d(TAG, "Finish prepare data");
            return "Finished";
        }

        @Override
        protected void onPostExecute(String result) {
            aQuery.id(R.id.progressPlayer).invisible();
            // The seek bar maximum equals the tick count at which the timer ends the song, so one
            // step is one second.
            seekBarPlayer.setMax(Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE);
            hideLoading();
            if (running == true) {
                // Only this run's tracks are in the list that stopAllPlayer sees.
                listAudioTrack = tracks;
                if (listAudioTrack.size() > 0) {
                    savePlayHistory();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    // All wav tracks start in one loop on the UI thread, one after another, to
                    // sound together.
                    for (AudioTrack audio : listAudioTrack) {
                        audio.play();
                    }
                    if (listAudioTrack.size() > 0) {
                        startTimerSongDuration(songs);
                        listAudioTrack.get(0).setPlaybackPositionUpdateListener(
                                new AudioTrack.OnPlaybackPositionUpdateListener() {
                                    @Override
                                    public void onPeriodicNotification(AudioTrack track) {

                                    }

                                    @Override
                                    public void onMarkerReached(AudioTrack track) {
                                        Logger.i("AudioTrack", " Player Finish reached " + listAudioTrack.size());
                                    }
                                });
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Hidden again in onPostExecute or by stopAllPlayer.
            aQuery.id(R.id.progressPlayer).visible();
            Logger.d(TAG, "Start prepare data");

        }
    }
}
