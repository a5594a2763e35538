/*
 * Fetches the song groups from the server and, once one is picked, filters the activity's full
 * song list down to that group and plays the picked song. Playing runs in two stages: an AsyncTask
 * builds one AudioTrack per wav value off the main thread, then on the main thread all tracks
 * start together and a one-second Timer drives the seek bar and time label. The track list, the
 * timer and the pending task are shared state that stopAllPlayer tears down. The item, next and
 * previous handlers call it before playFile. When the timer reaches the song's end, it stops the
 * tracks and moves on to the next entry.
 */
package manager.sound.jp.soundmanager.screen;

import android.media.AudioTrack;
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
import java.util.Timer;
import java.util.TimerTask;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.adapter.SimpleSongAdapter;
import manager.sound.jp.soundmanager.adapter.SimpleSongTypeAdapter;
import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.model.SongTypeObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.utils.Logger;
import manager.sound.jp.soundmanager.utils.soundutil.GenAudioTrackRepeat;
import manager.sound.jp.soundmanager.utils.soundutil.MusicUtils;
import manager.sound.jp.soundmanager.widget.MyImageButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple-mode song classification: lists the song groups, then the songs of a chosen group, taken
 * from the full song list that SimpleModeDetailCategoryFragment, the screen that opens this one,
 * loads into the activity, and plays the chosen song the way that screen does.
 */
public class SimpleModeClassificationSongFragment extends BaseFragment {

    private SimpleSongTypeAdapter songTypeAdapter;

    private SimpleSongAdapter songAdapter;

    /**
     * Parsed from the group answer; it stays null until that answer arrives, and bindListSongType
     * reads it only after.
     */
    private ArrayList<SongTypeObj> listSongType;

    /**
     * The songs of the chosen group, in the order of context.listAllSong; null until a group is
     * picked, which the play button checks.
     */
    private ArrayList<SongObj> listSongToPlay;

    private ListView listViewSongType;

    private ListView listViewSong;

    private TextView labelPlayerTime;

    private SeekBar seekBarPlayer;

    private MyImageButton btnPlay;

    /**
     * The song last passed to playFile, so next and previous can find their place in
     * listSongToPlay.
     */
    private SongObj currentSong;

    private boolean isShowSongList;

    /**
     * A new one is made for each play, since a cancelled Timer cannot schedule again.
     */
    private Timer timerProgress;

    /**
     * Seconds elapsed in the current play, counted by the timer and used as the seek bar progress.
     */
    int currentTime = 0;

    /**
     * Starts empty so the play toggle and stopAllPlayer work before anything has played; a
     * non-empty list means tracks are playing.
     */
    private ArrayList<AudioTrack> listAudioTrack = new ArrayList<>();

    private MusicUtils utils = new MusicUtils();

    /**
     * The latest preparation, kept so a newer play or a stop can cancel it.
     */
    private prepareDataAndPlayNoRepeat playTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_demo_classification_song, null);
        aQuery = new AQuery(context, rootView);
        setupUI();
        loadData();
        return rootView;
    }

    /**
     * The back button reads isShowSongList to decide between returning to the groups and leaving.
     */
    private void showUI(boolean isSongList) {
        isShowSongList = isSongList;
        if (isSongList) {
            aQuery.id(R.id.layoutListSong).visible();
            aQuery.id(R.id.layoutListCourse).gone();
        } else {
            aQuery.id(R.id.layoutListSong).gone();
            aQuery.id(R.id.layoutListCourse).visible();
        }
    }

    public void setupUI() {
        // Only "en" swaps the back button and title images; any other language keeps the ones from
        // the layout.
        if (context.currentLanguage.equalsIgnoreCase("en")) {
            aQuery.id(R.id.btnBack).image(R.drawable.btn_back_en);
            aQuery.id(R.id.imgTitle).image(R.drawable.img_demo_title_eng);
        }

        listViewSongType = rootView.findViewById(R.id.listViewCourse);
        listViewSong = rootView.findViewById(R.id.listViewSong);
        btnPlay = rootView.findViewById(R.id.btnPlay);
        seekBarPlayer = rootView.findViewById(R.id.seekBarPlayer);
        labelPlayerTime = rootView.findViewById(R.id.labelPlayerTime);

        aQuery.id(R.id.btnBack).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound stops before either branch, so neither the group list nor the previous
                // screen keeps playing.
                stopAllPlayer(true);
                if (isShowSongList) {
                    showUI(false);
                } else {
                    context.onBackPressed();
                }
            }
        });

        // Play/stop toggle: a press while tracks play stops them, otherwise the shown list starts.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listAudioTrack.size() > 0) {
                    stopAllPlayer(true);
                } else if (listSongToPlay != null && listSongToPlay.size() > 0) {
                    playFile(listSongToPlay.get(0));
                }
            }
        });

        rootView.findViewById(R.id.btnNextt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext(1);
            }
        });

        rootView.findViewById(R.id.btnPrevv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNext(-1);
            }
        });
    }

    private void loadData() {
        showLoading();
        // The saved token goes with the request; a missing one reads as "".
        String token = context.sharePref.getString(Contants.KEY_TOKEN);
        APIClient.getListGroupFile(false, token, new APIClientListener() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                try {
                    // A malformed answer is only logged below, leaving listSongType null and the
                    // group list without an adapter.
                    listSongType = ParserUtil.parserListGroup(new JSONObject(data.toString()));
                    bindListSongType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // The error message is not shown; the screen just stays without groups.
                hideLoading();
            }
        });
    }

    private void bindListSongType() {
        songTypeAdapter = new SimpleSongTypeAdapter(context, 0, listSongType);
        listViewSongType.setAdapter(songTypeAdapter);
        listViewSongType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                songTypeAdapter.setSelect(position);
                // Stopping first keeps the previous group's song from playing on under the new
                // list.
                stopAllPlayer(true);
                bindListSong(listSongType.get(position));
                showUI(true);
            }
        });
    }

    /**
     * Shows the songs whose groups contain the given one; next/prev walk this list.
     */
    private void bindListSong(SongTypeObj group) {
        listSongToPlay = new ArrayList<>();
        for (SongObj song : context.listAllSong) {
            // contains compares with SongTypeObj's equals, so a song is kept when one of its
            // groups equals the picked one.
            if (song.listGroup.contains(group)) {
                listSongToPlay.add(song);
            }
        }
        // A group no song belongs to gives an empty list, and the play button then does nothing.
        songAdapter = new SimpleSongAdapter(context, 0, listSongToPlay);
        listViewSong.setAdapter(songAdapter);
        listViewSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                stopAllPlayer(true);
                playFile(listSongToPlay.get(position));
            }
        });
    }

    /**
     * Plays the song step places away from the current one, if the list has it.
     */
    private void playNext(int step) {
        // stopAllPlayer(true) clears currentSong, so after a full stop next and previous do
        // nothing until a song plays again.
        if (currentSong != null) {
            // indexOf gives -1 when the current song is not in this list, so step 1 then lands on
            // the first song. With 3 songs and the current one at index 2, step 1 gives 3 and
            // nothing plays, while step -1 gives 1.
            int index = listSongToPlay.indexOf(currentSong) + step;
            if (index >= 0 && index < listSongToPlay.size()) {
                stopAllPlayer(true);
                playFile(listSongToPlay.get(index));
            }
        }
    }

    private void startTimerSongDuration() {
        // Counting restarts at 0 for each play; the first tick comes one second after the start.
        currentTime = 0;
        timerProgress = new Timer();
        // The task runs on the Timer's own thread, so every view change is posted to the UI thread
        // below.
        timerProgress.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One tick per second; the song ends at the seek bar max and the next starts.
                        currentTime++;
                        seekBarPlayer.setProgress(currentTime);
                        labelPlayerTime.setText(utils.milliSecondsToTimer(context, currentTime * 1000));
                        // The end tick is the product of the two constants; with 3 and 60 the song
                        // ends after 180 ticks. The size check keeps a stopped play from
                        // advancing.
                        if (currentTime == Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE
                                && listAudioTrack.size() > 0) {
                            // false keeps currentSong, which playNext needs to find the next
                            // index; after the last song of the list playback simply ends.
                            stopAllPlayer(false);
                            playNext(1);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private void playFile(SongObj songObj) {
        Logger.d(TAG, "Start play file : " + songObj.title);
        // Set before preparation ends, so next or previous pressed while loading moves from this
        // song.
        currentSong = songObj;
        aQuery.id(R.id.txtSongName).text(songObj.title);
        // songAdapter is made by bindListSong, which every caller follows, so it is set here.
        songAdapter.setSelect(listSongToPlay.indexOf(songObj));
        // A new play cancels the pending preparation, so two songs never play at once.
        if (playTask != null) {
            playTask.cancel(true);
        }
        playTask = new prepareDataAndPlayNoRepeat(songObj);
        playTask.execute();
    }

    private void stopAllPlayer(boolean isResetCurrentSong) {
        // stop is called only on playing or paused tracks; release frees each track's native
        // resources either way.
        for (AudioTrack audioTrack : listAudioTrack) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                    || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                audioTrack.stop();
            }
            audioTrack.release();
        }
        // Clearing makes the next press of the play button start a song rather than stop one.
        listAudioTrack.clear();
        if (timerProgress != null) {
            timerProgress.cancel();
        }
        if (playTask != null) {
            playTask.cancel(true);
        }

        btnPlay.setImageResource(R.drawable.btn_play);
        aQuery.id(R.id.progressPlayer).invisible();
        // The name is cleared here; callers that play on call playFile afterwards, which sets it
        // again.
        aQuery.id(R.id.txtSongName).text("");
        labelPlayerTime.setText(R.string.default_duration);
        seekBarPlayer.setProgress(0);
        if (isResetCurrentSong) {
            currentSong = null;
        }
    }

    /**
     * Builds one AudioTrack per wav value of the song on worker threads, then starts them together.
     * A cancelled task plays nothing and releases its tracks.
     */
    private class prepareDataAndPlayNoRepeat extends AsyncTask<Void, Void, ArrayList<AudioTrack>> {
        SongObj song;

        prepareDataAndPlayNoRepeat(SongObj song) {
            this.song = song;
        }

        @Override
        protected void onPreExecute() {
            // The spinner stays until onPostExecute, or until stopAllPlayer hides it after a
            // cancel.
            aQuery.id(R.id.progressPlayer).visible();
        }

        @Override
        protected ArrayList<AudioTrack> doInBackground(Void... voids) {
            ThreadGroup generatorGroup = new ThreadGroup("main");
            ArrayList<GenAudioTrackRepeat> generators = new ArrayList<>();
            // One generator thread per wav value, all started before any join, so the tracks are
            // built in parallel.
            for (double d : song.wavs) {
                GenAudioTrackRepeat generator = new GenAudioTrackRepeat("AudioGenThread1", generatorGroup, d);
                generators.add(generator);
                generator.start();
            }

            ArrayList<AudioTrack> tracks = new ArrayList<>();
            for (GenAudioTrackRepeat generator : generators) {
                try {
                    // Joined in start order, so tracks keeps the order of song.wavs; a song with
                    // no wav values gives an empty list.
                    generator.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                tracks.add(generator.getAudioTrack());
            }
            Logger.d(TAG, "Finish prepare data : " + tracks.size());
            return tracks;
        }

        @Override
        protected void onPostExecute(ArrayList<AudioTrack> tracks) {
            aQuery.id(R.id.progressPlayer).invisible();
            // The max matches the timer's end tick, so the bar is full exactly when the song ends.
            seekBarPlayer.setMax(Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE);
            listAudioTrack = tracks;
            btnPlay.setImageResource(R.drawable.btn_pause);
            // The tracks start back to back so the wav values sound together.
            for (AudioTrack audio : listAudioTrack) {
                audio.play();
            }
            startTimerSongDuration();
        }

        @Override
        protected void onCancelled(ArrayList<AudioTrack> tracks) {
            // A cancelled run plays nothing: its tracks, if it made them, are released.
            if (tracks != null) {
                for (AudioTrack track : tracks) {
                    if (track != null) {
                        track.release();
                    }
                }
            }
        }
    }
}
