package manager.sound.jp.soundmanager.screen;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import manager.sound.jp.soundmanager.BaseFragment;
import manager.sound.jp.soundmanager.MainActivity;
import manager.sound.jp.soundmanager.R;
import manager.sound.jp.soundmanager.adapter.CategoryAdapter;
import manager.sound.jp.soundmanager.adapter.CourseAdapter;
import manager.sound.jp.soundmanager.adapter.PatientAdapter;
import manager.sound.jp.soundmanager.adapter.PatientHistoryAdapter;
import manager.sound.jp.soundmanager.adapter.SongTypeAdapter;
import manager.sound.jp.soundmanager.config.Contants;
import manager.sound.jp.soundmanager.model.CategoryObj;
import manager.sound.jp.soundmanager.model.CourseObj;
import manager.sound.jp.soundmanager.model.PatientObj;
import manager.sound.jp.soundmanager.model.SongObj;
import manager.sound.jp.soundmanager.model.SongTypeObj;
import manager.sound.jp.soundmanager.network.APIClient;
import manager.sound.jp.soundmanager.network.APIClientListener;
import manager.sound.jp.soundmanager.network.ParserUtil;
import manager.sound.jp.soundmanager.utils.CommonUtil;
import manager.sound.jp.soundmanager.utils.DialogUtil;
import manager.sound.jp.soundmanager.utils.Logger;
import manager.sound.jp.soundmanager.utils.StringUtil;
import manager.sound.jp.soundmanager.utils.ViewUtils;
import manager.sound.jp.soundmanager.utils.soundutil.GenAudioTrack;
import manager.sound.jp.soundmanager.utils.soundutil.GenAudioTrackRepeat;
import manager.sound.jp.soundmanager.utils.soundutil.MusicUtils;
import manager.sound.jp.soundmanager.utils.soundutil.SongOrderSaveUtils;
import manager.sound.jp.soundmanager.widget.LinearLayoutListView;
import manager.sound.jp.soundmanager.widget.MyButton;
import manager.sound.jp.soundmanager.widget.MyImageButton;
import manager.sound.jp.soundmanager.widget.dragsortlistview.DragSortController;
import manager.sound.jp.soundmanager.widget.dragsortlistview.DragSortItemView;
import manager.sound.jp.soundmanager.widget.dragsortlistview.DragSortListView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Session token passed to the APIClient calls; it stays empty in demo mode, where onCreateView
     * never reads it from preferences.
     */
    private String token = "";
    private AudioTrack myAudioTrack;
    private MyImageButton btnNextPlayer, btnPrevPlayer, btnPlay;
    private ListView listViewCategory, listViewSongType, listViewCourse, listViewSongSearchResult, listViewPatient,
            listViewCategoryHistory;
    private DragSortListView listViewPlayistSong;
    /**
     * songAdapter shows the playlist and is built over listSongDisplay wherever it is created;
     * searchAdapter shows the song search or group column.
     */
    private SongAdapter songAdapter, searchAdapter;
    private SongTypeAdapter songTypeAdapter;
    private CategoryAdapter categoryAdapter;
    private CourseAdapter courseAdapter;
    private PatientAdapter customerAdapter;
    private TextView labelPlayerTime;
    private EditText txtSearch, txtSearch4, txtStartDate, txtBirthdate, txtSettingTime;
    private MyButton btnSettingTime;
    private ArrayList<CategoryObj> listCategory;
    private ArrayList<PatientObj> listPatient;
    private ArrayList<SongTypeObj> listSongType;
    /**
     * listSongSearch holds the songs from the server, listSongSearchDisplay the text-filtered
     * subset, listSongSearchInView the list the search column's row clicks index into,
     * listSongToPlay the sequence that Next, Prev and auto-advance walk through, and listSongCopy
     * the buffer filled by Copy and read by Paste.
     */
    private ArrayList<SongObj> listSongDisplay, listSongSearch, listSongSearchDisplay, listSongSearchInView,
            listSongToPlay, listSongCopy;
    private LinearLayoutListView layoutPanel3, layoutPanel4;
    private ArrayList<MediaPlayer> listAllPlayer;
    /**
     * Tracks currently playing. The Play button and the row click handlers treat a non-empty list
     * as "playing".
     */
    private ArrayList<AudioTrack> listAudioTrack;
    /**
     * Background colour put back on a playlist row once a drag leaves it, drops on it or ends.
     */
    private int resumeColor;
    private MusicUtils utils;
    private prepareDataAndPlayNoRepeat playTask;// play song without repeat
    private prepareDataAndPlayByRepeat repeatPlayTask;// play song and repeat
    private SeekBar seekBarPlayer;
    /**
     * Ticks once a second while a song plays; stopAllPlayer and startTimerSongDuration cancel it.
     */
    private Timer timerProgress;
    private String currentLanguageCode;
    private CategoryObj currentCategory;
    private CourseObj currentCourse;
    private SongObj currentSong;
    private PatientObj currentPatient;
    /**
     * isSelectingSearchList records whether the last selected row came from the search column,
     * which picks the branch in getFirstSongToPlay; isEditPatientMode makes Save update rather
     * than create; the three edit flags toggle row delete and sort controls.
     */
    private boolean isPlaySingleSong, isSelectingSearchList, isDemoMode, isEditPatientMode, editListSongMode,
            editListCategoryMode, editListCourseMode;
    /**
     * Seconds elapsed in the current playback, reset by startTimerSongDuration and changed only on
     * the UI thread by its ticks.
     */
    int currentTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, null);
        // Both lists must exist before loadData, because loadData calls stopAllPlayer, which
        // iterates listAudioTrack.
        listAllPlayer = new ArrayList<>();
        listAudioTrack = new ArrayList<>();
        // setupUI must run before loadData: it finds the views and builds the aQuery that
        // stopAllPlayer updates, and initDragList inside it needs the list views.
        setupUI();
        loadData();
        utils = new MusicUtils();
        // The demo flag is read only after the UI is built; setupUI and loadData do not depend on
        // it.
        if (getArguments() != null) {
            isDemoMode = getArguments().getBoolean("EXTRA_DEMO_MODE");
        }
        if (isDemoMode) {
            disableControlForDemoMode();
            showEmptySonglist();
        } else {
            token = context.sharePref.getString(Contants.KEY_TOKEN);
            // These three requests run in parallel; loadSongData and bindListSongGroup each check
            // whether the other's data is there, so the search column ends up filtered by the
            // first group whichever response arrives last.
            loadDataCategory();
            loadSongData();
            loadListCustomer();
        }
        // Runs in both modes, with the demo flag passed as the trial flag; in demo mode the token
        // is still empty here.
        loadDataListGroupFile(isDemoMode);
        return rootView;
    }

    private void showEmptySonglist() {
        // Demo mode gets an empty playlist with checkboxes and edit controls but no delete
        // listener, so a click on the delete icon does nothing.
        listSongDisplay = new ArrayList<>();
        songAdapter = new SongAdapter(context, 0, listSongDisplay, true, true);
        listViewPlayistSong.setAdapter(songAdapter);
    }

    private void loadDataCategory() {
        // Only the success path builds the category list; on error listCategory stays null and no
        // category adapter is bound.
        showLoading();
        APIClient.getListCategory(token, new APIClientListener() {
            @Override
            public void onError(String message) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                hideLoading();
                listCategory = ParserUtil.parserListCategory(data.toString());
                // Binding also selects the first category, which in turn requests its courses.
                bindListCategory();
            }
        });
    }

    private void loadDataListGroupFile(boolean isTrial) {
        // The group list drives the song-group column; a response that is not valid JSON is logged
        // and leaves the column unbound.
        showLoading();
        APIClient.getListGroupFile(isTrial, token, new APIClientListener() {
            @Override
            public void onError(String message) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                hideLoading();
                try {
                    listSongType = ParserUtil.parserListGroup(new JSONObject(data.toString()));
                    bindListSongGroup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void disableControlForDemoMode() {
        // INVISIBLE keeps the space of the two lists in the layout, so the columns keep their
        // width in demo mode.
        listViewCategory.setVisibility(View.INVISIBLE);
        listViewCourse.setVisibility(View.INVISIBLE);

        aQuery.id(R.id.btnCreateCategory).enabled(false);
        aQuery.id(R.id.btnCreateCourse).enabled(false);
        aQuery.id(R.id.btnUpdateCategory).enabled(false);
        aQuery.id(R.id.btnUpdateCourse).enabled(false);
        aQuery.id(R.id.btnCopyProgram).enabled(false);
        aQuery.id(R.id.btnPassProgram).enabled(false);
        aQuery.id(R.id.btnShowUserInfo).enabled(false);
        aQuery.id(R.id.btnShowListCustomer).enabled(false);
        aQuery.id(R.id.btnProfile).enabled(false);
        aQuery.id(R.id.btnShowAllSong).enabled(false);
        aQuery.id(R.id.btnEditList).enabled(false);
        aQuery.id(R.id.btnEditListCategory).enabled(false);
        aQuery.id(R.id.btnEditListCourse).enabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyBoard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases every track and cancels the repeat task and timer, so audio does not
        // continue after the fragment is destroyed.
        stopAllPlayer(true);
    }

    private void copySong() {
        // The buffer is a new ArrayList, so later playlist edits do not change it, but its SongObj
        // elements are the same objects shown in the playlist.
        listSongCopy = new ArrayList<>(listSongDisplay);
    }

    private void pasteSong() {
        // The "global" check comes first, so nothing is pasted into the default category. Before
        // a category is loaded there is no course either, so nothing is pasted.
        if (currentCategory != null && currentCategory.type.toLowerCase().equalsIgnoreCase("global")) {
            // Cannot add to Default Category
            showToast(R.string.cannot_modify_default_category);
        } else if (currentCourse != null && currentCategory.listCourse.size() > 0 && listSongCopy != null &&
                listSongCopy.size() > 0) {
            // Only songs whose title is not yet in the playlist are sent to the server.
            final ArrayList<SongObj> listSongToCopy = new ArrayList<>();
            for (SongObj song:listSongCopy) {
                // Songs whose title is already in the playlist are skipped, so a second paste
                // adds nothing.
                if (!checkExistSong(listSongDisplay, song)) {
                    listSongToCopy.add(song);
                }
            }
            // The server is updated first; the local playlist changes only in finish, which
            // addSongToCurrentCourse calls on success.
            addSongToCurrentCourse(listSongToCopy, new ActionListener() {
                @Override
                public void finish() {
                    for (SongObj song : listSongToCopy) {
                        // Marking pasted songs as USER lets their delete icon show and keeps them
                        // out of the GLOBAL refusal in the delete handler.
                        song.songType = "USER";
                    }
                    listSongDisplay.addAll(listSongToCopy);
                    // The course's own list is replaced by a copy of the playlist so both match
                    // after the paste.
                    currentCourse.listSong = new ArrayList<>(listSongDisplay);
                    songAdapter.notifyDataSetChanged();
                    listSongToCopy.clear();
                    showToast(R.string.paste_completed);
                }
            });
        }
    }

    private void loadSongData() {
        // A non-empty song cache on the activity is reused instead of a request; a null or empty
        // cache triggers a search with an empty query for page 1 of up to 1000 records.
        if (context.listAllSong != null && context.listAllSong.size() != 0) {
            listSongSearch = new ArrayList<>(context.listAllSong);
            listSongSearchDisplay = new ArrayList<>(listSongSearch);
            context.listAllSong = new ArrayList<>(listSongSearch);
            if (listSongType != null && listSongType.size() > 0) {
                // If the groups have already arrived the column shows the first group; otherwise
                // the full list shows until bindListSongGroup runs.
                showSongByGroup(listSongType.get(0));
            } else {
                bindSearchData();
            }
        } else {
            // Load search result for first time
            showLoading();
            APIClient.searchFile(token, "", 1, 1000, new APIClientListener() {

                @Override
                public void onError(String message) {
                    hideLoading();
                    // On error the song list becomes empty, so filtering by group shows an empty
                    // column.
                    listSongSearch = new ArrayList<>();
                }

                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    try {
                        // Records are read from data.records and parsed with a fixed string
                        // argument; a JSON error leaves listSongSearch as it was and binds
                        // nothing.
                        listSongSearch = ParserUtil.parserListSong(new JSONObject(data.toString()).getJSONObject("data").getJSONArray("records"), "e0bae8018528fac69d7bc8ef93df11f6");
                        Logger.d(TAG, "Search result : " + listSongSearch.size());
                        listSongSearchDisplay = new ArrayList<>(listSongSearch);
                        // The activity cache is refreshed so later loads of this screen and
                        // makeFilter use this result.
                        context.listAllSong = new ArrayList<>(listSongSearch);
                        if (listSongType != null && listSongType.size() > 0) {
                            showSongByGroup(listSongType.get(0));
                        } else {
                            bindSearchData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Releases every AudioTrack, cancels the repeat task and progress timer, and returns the
     * player controls to idle. With isResetCurrentSong false, currentSong is kept so the timer's
     * end-of-song step can look up the next index; every other caller passes true.
     */
    private void stopAllPlayer(boolean isResetCurrentSong) {
        try {
            if (myAudioTrack != null) {
                // stop() is called only in the playing or paused states, while release() runs
                // regardless of state.
                if (myAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING || myAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    myAudioTrack.stop();
                }
                myAudioTrack.release();
            }
            // Each track has its own try, so one track in a bad state does not keep the others
            // from being released.
            for (AudioTrack audioTrack : listAudioTrack) {
                if (audioTrack != null) {
                    try {
                        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING || audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                            audioTrack.stop();
                        }
                        audioTrack.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Emptying the list is what lets the Play button start playback again and re-enables
            // row selection.
            listAudioTrack.clear();
            // The task is nulled so that row clicks, which check repeatPlayTask == null, work again.
            if (repeatPlayTask != null && !repeatPlayTask.isCancelled()) {
                repeatPlayTask.cancel(true);
                repeatPlayTask = null;
            }
            // The timer is cancelled but the field keeps the object; startTimerSongDuration
            // replaces it on the next play.
            if (timerProgress != null) {
                timerProgress.purge();
                timerProgress.cancel();
            }

            btnPlay.setImageResource(R.drawable.btn_play);
            aQuery.id(R.id.progressPlayer).invisible();
            labelPlayerTime.setText(R.string.default_duration);
            aQuery.id(R.id.txtSongName).text("");
            aQuery.id(R.id.txtTimeSetting).text("");
            seekBarPlayer.setProgress(0);
            isPlaySingleSong = true;
            // Every checkbox in the playlist is cleared, so after Stop, Next or Prev the selection
            // is gone and getListCheck returns 0.
            if (listSongDisplay != null) {
                for (SongObj song : listSongDisplay) {
                    song.isSelected = false;
                }
                songAdapter.notifyDataSetChanged();
            }
            if (isResetCurrentSong) {
                currentSong = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters the whole song cache: title and hiraname match as case-sensitive substrings, engName
     * case-insensitively. For example "ame" matches an engName of "AMEN". An empty query restores
     * the full cache before rebinding.
     */
    private void makeFilter(String name) {
        if (name.length() > 0) {
            if (listSongSearchDisplay != null) {
                listSongSearchDisplay.clear();
            } else {
                listSongSearchDisplay = new ArrayList<>();
            }

            for (SongObj song : context.listAllSong) {
                if (song.title.contains(name) || song.hiraname.contains(name) || song.engName.toLowerCase().contains(name.toLowerCase())) {
                    listSongSearchDisplay.add(song);
                }
            }
        } else {
            listSongSearchDisplay = new ArrayList<>(context.listAllSong);
        }
        bindSearchData();
    }

    private void bindSearchData() {
        // Nothing is bound until the full song list has loaded, even when a filtered list already
        // exists.
        if (listSongSearch != null && listSongSearchDisplay != null) {
            // The view list is the same object as the filtered list, so row positions from clicks
            // map straight onto it.
            listSongSearchInView = listSongSearchDisplay;
            searchAdapter = new SongAdapter(context, 0, listSongSearchInView, false, false);
            listViewSongSearchResult.setAdapter(searchAdapter);
        }
    }

    private void setupUI() {

        // Returning false lets the touch go on to child views after the keyboard is hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                context.hideSoftKeyboard();
                return false;
            }
        });
        listViewCategoryHistory = rootView.findViewById(R.id.listViewHistoryCategory);
        txtStartDate = rootView.findViewById(R.id.textStartDate);
        txtBirthdate = rootView.findViewById(R.id.textBirthdate);
        ViewUtils.setDatePickerForEditText(context, txtStartDate);
        ViewUtils.setDatePickerForEditText(context, txtBirthdate);
        btnSettingTime = rootView.findViewById(R.id.btnTimeSetting);
        txtSettingTime = rootView.findViewById(R.id.txtTimeSetting);
        // The time field starts with the shared duration setting, in minutes.
        txtSettingTime.setText(String.valueOf(Contants.DEFAULT_SONG_DURATION));
        // aQuery must be built before any of the clicked() bindings below.
        aQuery = new AQuery(context, rootView);
        btnPlay = rootView.findViewById(R.id.btnPlay);
        btnNextPlayer = rootView.findViewById(R.id.btnNextt);
        btnPrevPlayer = rootView.findViewById(R.id.btnPrevv);
        seekBarPlayer = rootView.findViewById(R.id.seekBarPlayer);
        labelPlayerTime = rootView.findViewById(R.id.labelPlayerTime);
        listViewCategory = rootView.findViewById(R.id.listView1);
        listViewSongType = rootView.findViewById(R.id.listView5);
        listViewCourse = rootView.findViewById(R.id.listView2);
        listViewPlayistSong = rootView.findViewById(R.id.listView3);
        listViewSongSearchResult = rootView.findViewById(R.id.listView4);
        listViewPatient = rootView.findViewById(R.id.listViewCustomer);
        txtSearch4 = rootView.findViewById(R.id.txtSearch4);
        // Filters the cached song list by the text in txtSearch4 and rebinds the search column.
        aQuery.id(R.id.btnSearch4).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.hideSoftKeyboard();
                makeFilter(txtSearch4.getText().toString());
            }
        });
        // Click on Profile button to open Profile Fragment
        aQuery.id(R.id.btnProfile).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before leaving so no track keeps playing under the profile
                // screen.
                stopAllPlayer(true);
                context.pushFragments(new ProfileFragment(), true, true);
            }
        });
        // Enter/Exit Edit list song mode
        aQuery.id(R.id.btnEditList).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redrawing the playlist is enough: getView reads editListSongMode to show or hide
                // the sort and delete icons.
                editListSongMode = !editListSongMode;
                aQuery.id(R.id.btnEditList).text(editListSongMode ? R.string.done_edit : R.string.edit_list);
                if (songAdapter != null)
                    songAdapter.notifyDataSetChanged();
            }
        });
        // Enter/Exit Edit list category mode
        aQuery.id(R.id.btnEditListCategory).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editListCategoryMode = !editListCategoryMode;
                aQuery.id(R.id.btnEditListCategory).text(editListCategoryMode ? R.string.done_edit : R.string.btn_delete);
                if (categoryAdapter != null) {
                    // The adapter gets a delete callback that asks for confirmation, deletes on
                    // the server and only then removes the row locally.
                    categoryAdapter.changeMode(editListCategoryMode, new CategoryAdapter.DeleteListener() {
                        @Override
                        public void onDelete(final int position) {
                            DialogUtil.showYesNoDialog(context, R.string.msg_confirm_delete_course_category,
                                    R.string.cmn_yes, R.string.cmn_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            showLoading();
                                            // position is the row index at the moment the delete
                                            // icon was clicked.
                                            CategoryObj cat = listCategory.get(position);
                                            APIClient.deleteCategory(token, cat.cateroryId, new APIClientListener() {
                                                @Override
                                                public void onError(String message) {
                                                    hideLoading();
                                                    showToast(message);
                                                }

                                                @Override
                                                public void onSuccess(Object data) {
                                                    hideLoading();
                                                    if (processData(data.toString())) {
                                                        CategoryObj cat = listCategory.get(position);
                                                        // Whether the deleted row was the selected category
                                                        // is decided before removal; if it was and
                                                        // categories remain, the first one is selected and
                                                        // its courses reloaded. If none remain, the course
                                                        // column and playlist keep their content.
                                                        boolean isCurrent = cat.cateroryId.equalsIgnoreCase(currentCategory.cateroryId);
                                                        listCategory.remove(position);
                                                        categoryAdapter.notifyDataSetChanged();
                                                        // Force reload data
                                                        if (isCurrent && listCategory.size() > 0) {
                                                            categoryAdapter.setSelect(0);
                                                            showDataForCategory(listCategory.get(0));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });
                }
            }
        });
        // Enter/Exit Edit list course mode
        aQuery.id(R.id.btnEditListCourse).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editListCourseMode = !editListCourseMode;
                aQuery.id(R.id.btnEditListCourse).text(editListCourseMode ? R.string.done_edit : R.string.btn_delete);
                if (courseAdapter != null) {
                    courseAdapter.changeMode(editListCourseMode, new CategoryAdapter.DeleteListener() {
                        @Override
                        public void onDelete(final int position) {
                            DialogUtil.showYesNoDialog(context, R.string.msg_confirm_delete_course_category,
                                    R.string.cmn_yes, R.string.cmn_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            showLoading();
                                            // Same flow as category deletion, against the selected
                                            // category's course list.
                                            CourseObj course = currentCategory.listCourse.get(position);
                                            APIClient.deleteCourse(token, course.courseId, new APIClientListener() {
                                                @Override
                                                public void onError(String message) {
                                                    hideLoading();
                                                    showToast(message);
                                                }

                                                @Override
                                                public void onSuccess(Object data) {
                                                    hideLoading();
                                                    if (processData(data.toString())) {
                                                        CourseObj course = currentCategory.listCourse.get(position);
                                                        // If the deleted course was the open one and courses
                                                        // remain, the first course is opened; otherwise the
                                                        // playlist keeps the removed course's songs on
                                                        // screen.
                                                        boolean isCurrent = course.courseId.equalsIgnoreCase(currentCourse.courseId);
                                                        currentCategory.listCourse.remove(position);
                                                        courseAdapter.notifyDataSetChanged();
                                                        // Force reload data
                                                        if (isCurrent && currentCategory.listCourse.size() > 0) {
                                                            courseAdapter.setSelect(0);
                                                            showDataForCourse(currentCategory.listCourse.get(0));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });
                }
            }
        });
        // Click on Add Customer button to show Add Patient Screen
        aQuery.id(R.id.btnAddPatient).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNewPatient();
            }
        });

        // When clicking on Edit User info button, enable all fields
        aQuery.id(R.id.btnEditPatientInfo).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose id is empty cannot be edited; the customer list's click handler skips
                // them the same way.
                if (currentPatient != null && !currentPatient.id.equalsIgnoreCase("")) {
                    // disablePatientInfo(true) enables the fields; history is hidden while
                    // editing.
                    disablePatientInfo(true);
                    aQuery.id(R.id.btnSavePatient).visible();
                    aQuery.id(R.id.layoutHistory).gone();
                    isEditPatientMode = true;
                }
            }
        });

        // When clicking on Delete User button, ask for confirmation and delete user from list
        aQuery.id(R.id.btnDeletePatient).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPatient != null && !currentPatient.id.equalsIgnoreCase("")) {
                    DialogUtil.showYesNoDialog(context, R.string.msg_confirm_delete_patient,
                            R.string.cmn_yes, R.string.cmn_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoading();
                                    APIClient.deletePatient(token, currentPatient.id,
                                            new APIClientListener() {

                                                @Override
                                                public void onError(String message) {
                                                    hideLoading();
                                                    showToast(R.string.cmn_connection_error);
                                                }

                                                @Override
                                                public void onSuccess(Object data) {
                                                    hideLoading();
                                                    // The list is loaded again from the server only after
                                                    // the call succeeds. Server errors leave the list
                                                    // unchanged.
                                                    loadListCustomer();
                                                    currentPatient = null;
                                                    // Reset tab highlight and show the customer list again
                                                    hightlightTabInLastColumn(-1);
                                                    customerAdapter.notifyDataSetChanged();
                                                    aQuery.id(R.id.btnShowListCustomer).getButton().performClick();
                                                }
                                            });
                                }
                            });
                }
            }
        });

        // Click on Next button to play next song
        btnNextPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next acts only when currentSong is in listSongToPlay and is not the last entry.
                // The index is read before stopAllPlayer(true), which clears currentSong. For a
                // list of 3 with the current song at index 1, index 2 plays; at index 2 nothing
                // happens.
                if (currentSong != null && listSongToPlay != null && listSongDisplay != null) {
                    if (listSongToPlay.indexOf(currentSong) >= 0 &&
                            listSongToPlay.indexOf(currentSong) < listSongToPlay.size() - 1) {
                        int lastIndex = listSongToPlay.indexOf(currentSong);
                        stopAllPlayer(true);
                        currentSong = listSongToPlay.get(lastIndex + 1);
                        playFile(currentSong);
                    }
                }
            }
        });

        // Click on Prev button to play previous song
        btnPrevPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev mirrors Next: at index 0 nothing happens, otherwise the song before the
                // current one plays.
                if (currentSong != null && listSongToPlay != null && listSongDisplay != null) {
                    if (listSongToPlay.indexOf(currentSong) >= 0 &&
                            listSongToPlay.indexOf(currentSong) > 0) {
                        int lastIndex = listSongToPlay.indexOf(currentSong);
                        stopAllPlayer(true);
                        currentSong = listSongToPlay.get(lastIndex - 1);
                        playFile(currentSong);
                    }
                }
            }
        });

        // Click on Play button to start or stop playing music
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listAudioTrack.size() > 0) { // Audio is playing -> stop
                    stopAllPlayer(true);
                    // Stopping also resets the shared duration to 1 minute, which the adapters
                    // then show in every row; the time field itself keeps its text.
                    Contants.DEFAULT_SONG_DURATION = 1;
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                } else {
                    getFirstSongToPlay();
                }
            }
        });
        // Both need the list views found above.
        initDragList();
        initSwipeList();
        // Set time for the playing song
        btnSettingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtSettingTime.getText().toString().isEmpty()) {
                    // The duration is set to 1 before parsing, so text that is not a number leaves
                    // 1 minute. A value of 0 is accepted and ends playback on the first timer
                    // tick, since 1 >= 0 × SECONDS_PER_MINUTE.
                    Contants.DEFAULT_SONG_DURATION = 1;
                    try {
                        Contants.DEFAULT_SONG_DURATION = Integer.parseInt(txtSettingTime
                                .getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Rows show the duration, so both lists are redrawn.
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }
                hideKeyBoard();
            }
        });
        // Show last column as list customer tab
        aQuery.id(R.id.btnShowListCustomer).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Weight 1 gives the last column the full width once the category and song-type
                // column is gone.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                aQuery.id(R.id.layoutCategorySongType).gone();
                aQuery.id(R.id.dividerLastColumn).gone();
                param.setMargins(CommonUtil.dpToPx(context, 10), 0, 0, 0);
                aQuery.id(R.id.layoutLastColumn).getView().setLayoutParams(param);
                aQuery.id(R.id.layoutLastColumnSong).gone();
                aQuery.id(R.id.layoutLastColumnProfile).gone();
                // Index 4 has no case in hightlightTabInLastColumn, so all three tab buttons stay
                // gray while the customer list shows.
                hightlightTabInLastColumn(4);
                aQuery.id(R.id.layoutLastColumnListCustomer).visible();
            }
        });
        // Show only category
        aQuery.id(R.id.btnShowCategory).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the category view the last column takes weight 0.7 beside the category and
                // song-type column.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
                param.setMargins(CommonUtil.dpToPx(context, 10), 0, 0, 0);
                aQuery.id(R.id.layoutCategorySongType).visible();
                aQuery.id(R.id.dividerLastColumn).visible();
                aQuery.id(R.id.layoutLastColumn).getView().setLayoutParams(param);
                aQuery.id(R.id.layoutLastColumnSong).visible();
                aQuery.id(R.id.layoutLastColumnProfile).gone();
                aQuery.id(R.id.layoutLastColumnListCustomer).gone();
                hightlightTabInLastColumn(1);
                // Returning to this tab applies the first group to the search column again.
                if (listSongType != null && listSongType.size() > 0) {
                    showSongByGroup(listSongType.get(0));
                }
            }
        });
        // Show last column as all song tab
        aQuery.id(R.id.btnShowAllSong).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                aQuery.id(R.id.layoutCategorySongType).gone();
                aQuery.id(R.id.dividerLastColumn).gone();
                param.setMargins(CommonUtil.dpToPx(context, 10), 0, 0, 0);
                aQuery.id(R.id.layoutLastColumn).getView().setLayoutParams(param);
                aQuery.id(R.id.layoutLastColumnSong).visible();
                aQuery.id(R.id.layoutLastColumnProfile).gone();
                aQuery.id(R.id.layoutLastColumnListCustomer).gone();
                hightlightTabInLastColumn(2);
                // The all-songs tab rebinds the search column to the text-filtered list.
                bindSearchData();
            }
        });
        // Show last column as user profile tab
        aQuery.id(R.id.btnShowUserInfo).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layout weights stay as the previous tab set them; only the inner panels switch.
                aQuery.id(R.id.layoutLastColumnProfile).visible();
                aQuery.id(R.id.layoutLastColumnSong).gone();
                aQuery.id(R.id.layoutLastColumnListCustomer).gone();
                hightlightTabInLastColumn(3);
                bindPatientInfo();
            }
        });

        // After change patient info -> Save filled info to server
        aQuery.id(R.id.btnSavePatient).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isEditPatientMode is set by the Edit button and cleared by showAddNewPatient.
                if (isEditPatientMode) {
                    updatePatient();
                } else {
                    createNewPatient();
                }
            }
        });

        // Copy current song list
        aQuery.id(R.id.btnCopyProgram).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copySong();
            }
        });

        // Paste copied song list to current list
        aQuery.id(R.id.btnPassProgram).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteSong();
            }
        });

        // Create new category
        aQuery.id(R.id.btnCreateCategory).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name, or one matching an existing category ignoring case, is dropped
                // without a message.
                final String name = aQuery.id(R.id.txtCategoryName).getText().toString();
                hideKeyBoard();
                if (!name.equalsIgnoreCase("") && !checkExistCategory(name)) {
                    showLoading();
                    APIClient.addCategory(token, name, new APIClientListener() {
                        @Override
                        public void onError(String message) {
                            hideLoading();
                            showToast(R.string.cmn_connection_error);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            hideLoading();
                            if (processData(data.toString())) {
                                try {
                                    // The new category is built from the response's data object
                                    // and appended; a parse failure is logged and the name field
                                    // is still cleared.
                                    listCategory.add(new CategoryObj(new JSONObject(data.toString()).getJSONObject("data")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                categoryAdapter.notifyDataSetChanged();

                                aQuery.id(R.id.txtCategoryName).text("");
                            }
                        }
                    });
                }
            }
        });

        aQuery.id(R.id.btnUpdateCategory).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = aQuery.id(R.id.txtCategoryName).getText().toString();
                hideKeyBoard();
                // Renames the selected category unless its type is global.
                if (!name.equalsIgnoreCase("") && currentCategory != null) {
                    if (currentCategory.type.toLowerCase().equalsIgnoreCase("global")) {
                        // Cannot modify Default Category
                        showToast(R.string.cannot_modify_default_category);
                    } else {
                        showLoading();
                        APIClient.updateCategory(token, currentCategory.cateroryId, name, new APIClientListener() {
                            @Override
                            public void onError(String message) {
                                hideLoading();
                                showToast(R.string.cmn_connection_error);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                hideLoading();
                                if (processData(data.toString())) {
                                    // Both name and engName take the typed text, so the category
                                    // shows it in either language.
                                    currentCategory.name = name;
                                    currentCategory.engName = name;
                                    categoryAdapter.notifyDataSetChanged();
                                    aQuery.id(R.id.txtCategoryName).text("");
                                }
                            }
                        });
                    }
                }
            }
        });

        aQuery.id(R.id.btnCreateCourse).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = aQuery.id(R.id.txtCourseName).getText().toString();
                hideKeyBoard();
                // New courses go into the selected category; global categories are refused and a
                // duplicate name is ignored without a message.
                if (!name.equalsIgnoreCase("") && currentCategory != null) {
                    if (currentCategory.type.toLowerCase().equalsIgnoreCase("global")) {
                        // Cannot add to Default Category
                        showToast(R.string.cannot_modify_default_category);
                    } else if (!checkExistCourse(name)){
                        showLoading();
                        APIClient.addCourse(token, currentCategory.cateroryId, name, new APIClientListener() {
                            @Override
                            public void onError(String message) {
                                hideLoading();
                                showToast(R.string.cmn_connection_error);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                hideLoading();
                                if (processData(data.toString())) {
                                    try {
                                        currentCategory.listCourse.add(new CourseObj(new JSONObject(data.toString()).getJSONObject("data"), token));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The first course of an empty category is opened at once so
                                    // the playlist has a course to add to.
                                    if (currentCategory.listCourse.size() == 1) {
                                        showDataForCourse(currentCategory.listCourse.get(0));
                                    }
                                    courseAdapter.notifyDataSetChanged();
                                    aQuery.id(R.id.txtCourseName).text("");
                                }
                            }
                        });
                    }
                }
            }
        });

        aQuery.id(R.id.btnUpdateCourse).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = aQuery.id(R.id.txtCourseName).getText().toString();
                hideKeyBoard();
                // currentCategory is set whenever currentCourse is, since showDataForCourse is
                // reached only after a category is selected.
                if (!name.equalsIgnoreCase("") && currentCourse != null) {
                    if (currentCategory.type.toLowerCase().equalsIgnoreCase("global")) {
                        // Cannot modify Default Category
                        showToast(R.string.cannot_modify_default_category);
                    } else {
                        showLoading();
                        APIClient.updateCourse(token, currentCourse.courseId, name, new APIClientListener() {
                            @Override
                            public void onError(String message) {
                                hideLoading();
                                showToast(R.string.cmn_connection_error);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                hideLoading();
                                if (processData(data.toString())) {
                                    currentCourse.name = name;
                                    currentCourse.engName = name;
                                    courseAdapter.notifyDataSetChanged();
                                    aQuery.id(R.id.txtCourseName).text("");
                                }
                            }
                        });
                    }
                }
            }
        });

        aQuery.id(R.id.btnChangeLanguage).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between "en" and "ja"; any other stored code switches to "en".
                if (currentLanguageCode.equalsIgnoreCase("en")) {
                    currentLanguageCode = "ja";
                } else {
                    currentLanguageCode = "en";
                }
                changeLocale(context, currentLanguageCode);

            }
        });
    }

    public void changeLocale(Activity activity, String lang) {
        // Adapters choose engName or title from context.currentLanguage, so each is redrawn after
        // the language changes, then setupLanguage reloads the fixed labels.
        context.changeLanguage(activity, lang);
        context.currentLanguage = lang;
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        if (songTypeAdapter != null) {
            songTypeAdapter.notifyDataSetChanged();
        }
        setupLanguage();
    }

    /**
     * All three tab buttons are reset first; index 1 to 3 then colours one of them, and any other
     * value, such as -1 or 4, leaves them all gray.
     */
    private void hightlightTabInLastColumn(int index) {
        // Reset to default background
        aQuery.id(R.id.btnShowCategory).backgroundColorId(R.color.cmn_gray_button);
        aQuery.id(R.id.btnShowAllSong).backgroundColorId(R.color.cmn_gray_button);
        aQuery.id(R.id.btnShowUserInfo).backgroundColorId(R.color.cmn_gray_button);
        switch (index) {
            case 1:
                aQuery.id(R.id.btnShowCategory).backgroundColorId(R.color.cmn_green);
                break;
            case 2:
                aQuery.id(R.id.btnShowAllSong).backgroundColorId(R.color.cmn_green);
                break;
            case 3:
                aQuery.id(R.id.btnShowUserInfo).backgroundColorId(R.color.cmn_green);
        }
    }

    private void bindPatientInfo() {
        // Fields start read-only; the Edit button enables them.
        disablePatientInfo(false);
        if (currentPatient != null && !currentPatient.id.equalsIgnoreCase("")) {
            // Bind user info for detail tab
            aQuery.id(R.id.layoutPatientInfoHeader).visible();
            aQuery.id(R.id.textBirthdate).text(currentPatient.birthday);
            aQuery.id(R.id.textUserName).text(currentPatient.name);
            aQuery.id(R.id.textEmail).text(currentPatient.email);
            aQuery.id(R.id.textAddress).text(currentPatient.address);
            aQuery.id(R.id.textNote).text(currentPatient.description);
            aQuery.id(R.id.textPhone).text(currentPatient.mobile);
            try {
                // Only the first ten characters are shown. A shorter or null value throws, and the
                // field is emptied so the previous patient's date doesn't stay.
                aQuery.id(R.id.textStartDate).text(currentPatient.startDate.substring(0,10));
            } catch (Exception e) {
                e.printStackTrace();
                aQuery.id(R.id.textStartDate).text("");
            }
            aQuery.id(R.id.layoutStartDate).visible();
            aQuery.id(R.id.layoutHistory).visible();
        } else {

            // With no real patient every field is emptied, so nothing from the previous patient
            // stays visible.
            aQuery.id(R.id.textBirthdate).text("");
            aQuery.id(R.id.textUserName).text("");
            aQuery.id(R.id.textEmail).text("");
            aQuery.id(R.id.textAddress).text("");
            aQuery.id(R.id.textNote).text("");
            aQuery.id(R.id.textPhone).text("");
            aQuery.id(R.id.textStartDate).text("");
        }
        // Save stays hidden until Edit is pressed.
        aQuery.id(R.id.btnSavePatient).gone();
    }

    /**
     * true enables the seven patient fields for input, false makes them read-only.
     */
    private void disablePatientInfo(boolean flag) {
        aQuery.id(R.id.textBirthdate).getEditText().setEnabled(flag);
        aQuery.id(R.id.textUserName).getEditText().setEnabled(flag);
        aQuery.id(R.id.textEmail).getEditText().setEnabled(flag);
        aQuery.id(R.id.textAddress).getEditText().setEnabled(flag);
        aQuery.id(R.id.textNote).getEditText().setEnabled(flag);
        aQuery.id(R.id.textPhone).getEditText().setEnabled(flag);
        aQuery.id(R.id.textStartDate).getEditText().setEnabled(flag);
    }

    // Setting language for all textbox and button
    private void setupLanguage() {
        aQuery.id(R.id.btnShowListCustomer).text(R.string.btn_mergelist);
        aQuery.id(R.id.btnShowAllSong).text(R.string.btn_show_all_song);
        aQuery.id(R.id.btnShowCategory).text(R.string.btn_show_category);
        aQuery.id(R.id.btnCreateCategory).text(R.string.btn_create);
        aQuery.id(R.id.btnCreateCourse).text(R.string.btn_create);
        aQuery.id(R.id.btnUpdateCategory).text(R.string.btn_edit);
        aQuery.id(R.id.btnUpdateCourse).text(R.string.btn_edit);
        aQuery.id(R.id.btnTimeSetting).text(R.string.btn_time_setting);
        aQuery.id(R.id.btnCopyProgram).text(R.string.btn_copy_program);
        aQuery.id(R.id.btnPassProgram).text(R.string.btn_paste_program);

        aQuery.id(R.id.btnShowUserInfo).text(R.string.btn_show_user_info);
        aQuery.id(R.id.btnSearch4).text(R.string.btn_search);
        aQuery.id(R.id.btnProfile).text(R.string.profile);
        aQuery.id(R.id.btnChangeLanguage).text(R.string.btn_language);
        aQuery.id(R.id.lblTitleCategory).text(R.string.category);
        aQuery.id(R.id.lblTitleCourse).text(R.string.course);
        aQuery.id(R.id.lblTitleProgram2).text(R.string.program);
        aQuery.id(R.id.labelPlayerTime).text(R.string.default_duration);
        // Last column
        aQuery.id(R.id.btnEditPatientInfo).text(R.string.btn_edit_userinfo);
        aQuery.id(R.id.btnDeletePatient).text(R.string.btn_delete_userinfo);
        aQuery.id(R.id.btnAddPatient).text(R.string.btn_add_customer);
        aQuery.id(R.id.lblTitleListPatient).text(R.string.title_customer);
        aQuery.id(R.id.lblTitleUserInfoDetail).text(R.string.btn_show_user_info);
        // Edit buttons are relabelled from their current mode, so a language switch keeps "done"
        // shown while a mode is on.
        aQuery.id(R.id.btnEditList).text(editListSongMode ? R.string.done_edit : R.string.edit_list);
        aQuery.id(R.id.btnEditListCourse).text(editListCourseMode ? R.string.done_edit : R.string.btn_delete);
        aQuery.id(R.id.btnEditListCategory).text(editListCategoryMode ? R.string.done_edit : R.string.btn_delete);
        // The player label follows the language too; with no current song it is left as it is.
        if (currentSong != null) {
            aQuery.id(R.id.txtSongName).text(context.currentLanguage.equalsIgnoreCase("en") ? currentSong.engName : currentSong.title);
        }
    }

    private void createNewPatient() {
        // Reads the form; name and email are required and the email must pass StringUtil's check
        // before any request is made.
        String name = aQuery.id(R.id.textUserName).getText().toString();
        String email = aQuery.id(R.id.textEmail).getText().toString();
        String address = aQuery.id(R.id.textAddress).getText().toString();
        String birthdate = aQuery.id(R.id.textBirthdate).getText().toString();
        String phone = aQuery.id(R.id.textPhone).getText().toString();
        String description = aQuery.id(R.id.textNote).getText().toString();

        if (name.equalsIgnoreCase("") || email.equalsIgnoreCase("")) {
            showToast(R.string.please_enter_all_info);
        } else if (!StringUtil.isValidEmailAddress(email)) {
            showToast(R.string.invalid_email);
        } else {
            showLoading();
            APIClient.addPatient(token, name, email, address, phone, description, birthdate,
                    new APIClientListener() {

                        @Override
                        public void onError(String message) {
                            hideLoading();
                            showToast(R.string.cmn_connection_error);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            hideLoading();
                            if (processData(data.toString())) {
                                try {
                                    // The response's data object becomes a new patient at the end
                                    // of the list, and performClick switches to the customer list
                                    // tab.
                                    listPatient.add(new PatientObj(new JSONObject(data.toString()).getJSONObject("data")));
                                    aQuery.id(R.id.btnShowListCustomer).getButton().performClick();
                                    customerAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    });
        }
    }

    private void updatePatient() {
        // Same checks as creating, applied to the selected patient only.
        if (currentPatient != null && !currentPatient.id.equalsIgnoreCase("")) {
            String name = aQuery.id(R.id.textUserName).getText().toString();
            String email = aQuery.id(R.id.textEmail).getText().toString();
            String address = aQuery.id(R.id.textAddress).getText().toString();
            String birthdate = aQuery.id(R.id.textBirthdate).getText().toString();
            String phone = aQuery.id(R.id.textPhone).getText().toString();
            String description = aQuery.id(R.id.textNote).getText().toString();

            if (name.equalsIgnoreCase("") || email.equalsIgnoreCase("")) {
                showToast(R.string.please_enter_all_info);
            } else if (!StringUtil.isValidEmailAddress(email)) {
                showToast(R.string.invalid_email);
            } else {
                showLoading();
                APIClient.updatePatient(token, currentPatient.id, name, email, address, phone, description, birthdate,
                        new APIClientListener() {

                            @Override
                            public void onError(String message) {
                                hideLoading();
                                showToast(R.string.cmn_connection_error);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                hideLoading();
                                if (processData(data.toString())) {
                                    try {
                                        // currentPatient is replaced by the server's copy, and
                                        // loadListCustomer rebuilds the list, so it is no longer
                                        // the same object as any list row.
                                        currentPatient = new PatientObj(new JSONObject(data.toString()).getJSONObject("data"));
                                        loadListCustomer();
                                        aQuery.id(R.id.btnShowListCustomer).getButton().performClick();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });
            }
        }
    }

    private void showAddNewPatient() {
        // Clearing the edit flag makes Save create a new patient rather than update the selected
        // one.
        isEditPatientMode = false;
        // Enable button save paitent info
        aQuery.id(R.id.btnSavePatient).visible();
        // Hide last column tab
        aQuery.id(R.id.layoutLastColumnListCustomer).gone();
        aQuery.id(R.id.layoutLastColumnProfile).visible();
        aQuery.id(R.id.textBirthdate).text("");
        aQuery.id(R.id.textUserName).text("");
        aQuery.id(R.id.textEmail).text("");
        aQuery.id(R.id.textAddress).text("");
        aQuery.id(R.id.textNote).text("");
        aQuery.id(R.id.textPhone).text("");
        aQuery.id(R.id.textStartDate).text("");
        // Start date and history are hidden; a new patient has neither.
        aQuery.id(R.id.layoutStartDate).gone();
        aQuery.id(R.id.layoutHistory).gone();
        aQuery.id(R.id.layoutLastColumnSong).gone();
        aQuery.id(R.id.layoutPatientInfoHeader).gone();
        // The fields are enabled for typing.
        disablePatientInfo(true);
    }

    private boolean checkExistCategory(String name) {
        // Compares only name, ignoring case; engName is not checked.
        for (CategoryObj cate : listCategory) {
            if (cate.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkExistCourse(String name) {
        // Same check within the selected category's courses, so currentCategory must be set.
        for (CourseObj course : currentCategory.listCourse) {
            if (course.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    // Initialize drag and drop feature

    private void initDragList() {
        layoutPanel3 = rootView.findViewById(R.id.panelListView3);
        layoutPanel4 = rootView.findViewById(R.id.panelListView4);
        // Only the playlist panel gets the drag listener, so a drop on empty space there adds to
        // the playlist; the search panel only gets its list view.
        layoutPanel3.setOnDragListener(myOnDragListener);
        layoutPanel3.setListView(listViewPlayistSong);
        layoutPanel4.setListView(listViewSongSearchResult);
        // A long press on a search row starts the drag.
        listViewSongSearchResult.setOnItemLongClickListener(myOnItemLongClickListener);
        resumeColor = getResources().getColor(android.R.color.background_light);
    }

    private void initSwipeList() {
        // The controller handles reordering inside the playlist through the imgSort handle and is
        // also the touch listener that starts those drags.
        mController = buildController(listViewPlayistSong);
        listViewPlayistSong.setFloatViewManager(mController);
        listViewPlayistSong.setOnTouchListener(mController);
        // dragEnabled and the fields below are initialised at construction, before setupUI calls
        // this method, so their values are already in place.
        listViewPlayistSong.setDragEnabled(dragEnabled);
        listViewPlayistSong.setDropListener(onDrop);
    }

    /**
     * Settings read by buildController; changing them after initSwipeList does not affect the
     * controller already built.
     */
    private DragSortController mController;
    public int dragStartMode = 0;
    public boolean removeEnabled = false;
    public int removeMode = 0;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;


    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Reorders within the playlist. For [A, B, C] and a drop from 0 to 2, A is
                    // removed giving [B, C], then inserted at 2 giving [B, C, A]. insert writes to
                    // listSongDisplay, which backs songAdapter.
                    if (from != to) {
                        SongObj item = listSongDisplay.get(from);
                        // Remove
                        listSongDisplay.remove(item);
                        // Add to new position
                        songAdapter.insert(item, to);

                        // The new order is stored locally under the course id; showDataForCourse
                        // reapplies it when the course opens again.
                        saveSongOrder();
                    }
                }
            };


    public DragSortController buildController(DragSortListView dslv) {
        // imgSort is the drag handle and imgDelete the click-remove view.
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.imgSort);
        controller.setClickRemoveId(R.id.imgDelete);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    // Drag and Drop
    // Long item click to get select song from search group and save to hold state
    AdapterView.OnItemLongClickListener myOnItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {

                    // The parent is the search ListView, whose adapter is set only as a
                    // SongAdapter in this class.
                    SongObj selectedItem = (SongObj) parent.getItemAtPosition(position);
                    SongAdapter associatedAdapter = (SongAdapter) parent.getAdapter();
                    ArrayList<SongObj> associatedList = associatedAdapter.getListData();

                    // The source view, song and source list travel as the drag's local state to
                    // whichever listener takes the drop.
                    PassObject passObj = new PassObject(view, selectedItem, associatedList);

                    // The clip data is empty; the drop handlers read everything from the local
                    // state.
                    ClipData data = ClipData.newPlainText("", "");
                    /*
                     * Start the drag. The DragEvent localState property is set with a PassObject instance
                     * that contains the drag source View, its item value, and the View's associated
                     * ListView.
                     */

                    View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view);

                    view.startDrag(data,  // the data to be dragged
                            dragShadow,  // the drag shadow builder
                            passObj,      // local state passed to the drop target
                            0          // flags (not currently used, set to 0)
                    );
                    // vibrate(500) confirms the drag start.
                    vibrate(500);
                    // Indicate that the long-gesture is finished.
                    return true;

                }
            };
    View.OnDragListener myOnDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            // Only ACTION_DROP does work; every event returns true, which keeps this panel
            // receiving events after ACTION_DRAG_STARTED.
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    // Gets the drag data from the local state
                    PassObject passObj = (PassObject) event.getLocalState();
                    // Gets the view being dragged
                    View view = passObj.view;
                    // Gets the item being dragged
                    SongObj passedItem = passObj.item;
                    final ArrayList<SongObj> srcList = passObj.srcList;
                    // The dragged view's parent is the ListView it came from, whose adapter is
                    // redrawn after the drop.
                    ListView oldParent = (ListView) view.getParent();
                    final SongAdapter srcAdapter = (SongAdapter) oldParent.getAdapter();
                    final LinearLayoutListView newParent = (LinearLayoutListView) v;
                    final SongAdapter destAdapter;
                    // For the playlist panel the fragment's songAdapter is used instead of the
                    // list view's own adapter.
                    if (newParent.listView instanceof DragSortListView) {
                        destAdapter = songAdapter;
                    } else {
                        destAdapter = (SongAdapter) newParent.listView.getAdapter();
                    }
                    // If the selected song is added
                    if (destAdapter != null) {
                        // The duplicate check below is made against the playlist by title,
                        // whatever list the drop targets.
                        final ArrayList<SongObj> destList = destAdapter.getListData();
                        // If song is not already exist in playing list -> add to current list
                        if (!checkExistSong(listSongDisplay, passedItem)) {
                            // Outside demo mode the song is added on the server first and locally
                            // only in finish; demo mode changes just the local list.
                            if (!isDemoMode) {
                                addSongToCurrentCourse(
                                        new ArrayList<>(Collections.singletonList(passedItem)), new ActionListener() {
                                            @Override
                                            public void finish() {

                                                addItemToList(destList, passedItem);
                                                // The course's own list is replaced by a copy of the
                                                // playlist so both match.
                                                currentCourse.listSong = new ArrayList<>(listSongDisplay);
                                                srcAdapter.notifyDataSetChanged();
                                                destAdapter.notifyDataSetChanged();
                                                // The song was appended, so the list scrolls to its
                                                // last row.
                                                newParent.listView.smoothScrollToPosition(destAdapter.getCount() - 1);
                                                // The order, with the new song at the end, is saved
                                                // for this course.
                                                saveSongOrder();

                                            }
                                        });
                            } else {
                                addItemToList(destList, passedItem);
                                srcAdapter.notifyDataSetChanged();
                                destAdapter.notifyDataSetChanged();
                                newParent.listView.smoothScrollToPosition(destAdapter.getCount() - 1);
                            }
                        } else {
                            // Show error song exist
                            showToast(R.string.song_exist_in_list);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private interface ActionListener {
        /**
         * Called by addSongToCurrentCourse only after the server accepts the songs.
         */
        void finish();
    }

    // Get first song to play
    private SongObj getFirstSongToPlay() {
        // Chooses what to play. A song picked in the search column plays alone. In the playlist,
        // with no boxes checked the whole playlist becomes listSongToPlay and only currentSong
        // plays, so the timer steps through the rest one by one; with boxes checked those songs
        // play together. For example, with 2 of 5 checked, listSongToPlay holds those 2 and both
        // start at once.
        SongObj result = null;
        if (isSelectingSearchList && currentSong != null) {
            isPlaySingleSong = true;
            // Next, Prev and auto-advance then walk the search column's visible list.
            listSongToPlay = listSongSearchInView;
            playFiles(new ArrayList<>(Collections.singletonList(currentSong)));
        } else if (listSongDisplay != null && listSongDisplay.size() > 0) {
            // getListCheck counts the playlist's checked rows, which the adapter caps at 5.
            if (getListCheck() == 0) {
                // Get all list of song to play
                isPlaySingleSong = true;
                listSongToPlay = listSongDisplay;
            } else {
                // Get checked list to play
                isPlaySingleSong = false;
                listSongToPlay = new ArrayList<>();
                for (SongObj song : listSongDisplay) {
                    if (song.isSelected) {
                        listSongToPlay.add(song);
                    }
                }
            }
            // With nothing checked and no song selected, nothing plays; the method only returns
            // the first song.
            result = listSongToPlay.get(0);
            if (getListCheck() == 0 && currentSong != null) {
                // No selected check item
                playFiles(new ArrayList<>(Collections.singletonList(currentSong)));
            } else if (getListCheck() > 0) {
                playFiles(listSongToPlay);
            }
        }
        return result;
    }

    private int getListCheck() {
        // Counts checked rows in the playlist.
        int all = 0;
        for (SongObj song : listSongDisplay) {
            if (song.isSelected) {
                all++;
            }
        }
        return all;
    }

    private void playFile(SongObj songObj) {
        Logger.d(TAG, "Start play file : " + songObj.title);
        seekBarPlayer.setProgress(0);
        labelPlayerTime.setText(R.string.default_duration);
        currentSong = songObj;
        // With no sequence set, the song becomes a one-song sequence so Next and auto-advance have
        // something to index.
        if (listSongToPlay == null || listSongToPlay.size() == 0) {
            listSongToPlay = new ArrayList<>();
            listSongToPlay.add(currentSong);
        }
        // The label shows the English name only when the app language is "en".
        aQuery.id(R.id.txtSongName).text(context.currentLanguage.equalsIgnoreCase("en") ? songObj.engName : songObj.title);
        // Start play single file
        playFiles(new ArrayList<>(Collections.singletonList(songObj)));
    }

    private void playFiles(ArrayList<SongObj> songObjs) {
        isPlaySingleSong = false;
        // With more than one song the name and time labels are cleared, since no single song is
        // playing.
        if (songObjs.size() > 1) {
            aQuery.id(R.id.txtSongName).text("");
            aQuery.id(R.id.txtTimeSetting).text("");
        }
        playSoundList(songObjs);
    }

    // Playing functions

    private void loadData() {
        // The stored language code is what the language button toggles from.
        currentLanguageCode = context.sharePref.getString(Contants.KEY_LANGUAGE);
        // Resets the player to idle at startup; it relies on the views and lists set up earlier in
        // onCreateView.
        stopAllPlayer(true);
        // Event when click on Category item
        listViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                // This listener is replaced in bindListCategory with the same behaviour.
                showDataForCategory(listCategory.get(pos));// Update course and program data

            }
        });
        // Event when click on Song List item
        listViewPlayistSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                // Selecting a row is ignored while tracks play or a prepare task is pending;
                // stopAllPlayer clears both.
                if (listAudioTrack != null && listAudioTrack.size() == 0 && repeatPlayTask == null) {
                    // Selecting here makes Play use the playlist branch.
                    isSelectingSearchList = false;
                    SongObj song = listSongDisplay.get(pos);
                    currentSong = song;
                    aQuery.id(R.id.txtSongName).text(context.currentLanguage.equalsIgnoreCase("en") ? song.engName : song.title);
                    // The time label shows the shared duration setting.
                    aQuery.id(R.id.txtTimeSetting).text(Contants.DEFAULT_SONG_DURATION + "");
                }
            }
        });

        // Event when click on Song Search List item
        listViewSongSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                if (listAudioTrack != null && listAudioTrack.size() == 0 && repeatPlayTask == null) {
                    // Selecting here makes Play start this song alone, with the search column as
                    // its sequence.
                    isSelectingSearchList = true;
                    SongObj song = listSongSearchInView.get(pos);
                    currentSong = song;
                    aQuery.id(R.id.txtSongName)
                            .text(context.currentLanguage.equalsIgnoreCase("en") ? song.engName : song.title);
                    aQuery.id(R.id.txtTimeSetting).text(Contants.DEFAULT_SONG_DURATION + "");
                }
            }
        });
    }

    private void loadListCustomer() {
        // The list is rebuilt with a placeholder row at index 0 before the request; the adapter
        // and click listener are created only on success, so after an error the adapter bound
        // earlier stays in place.
        listPatient = new ArrayList<>();
        listPatient.add(new PatientObj(getString(R.string.no_customer)));
        showLoading();
        APIClient.getListCustomer(token, new APIClientListener() {
            @Override
            public void onError(String message) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object data) {
                hideLoading();
                try {
                    listPatient.addAll(ParserUtil.parserListCustomer(new JSONObject(data.toString())));
                    customerAdapter = new PatientAdapter(context, 0, listPatient);
                    listViewPatient.setAdapter(customerAdapter);
                    // A new click listener is attached with each rebuilt adapter.
                    listViewPatient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Any row sets currentPatient, including the placeholder, so Edit and
                            // Delete check its id.
                            currentPatient = listPatient.get(position);
                            customerAdapter.setSelect(position);
                            // Only rows with a non-empty id open the detail tab and request
                            // history.
                            if (!currentPatient.id.equalsIgnoreCase("")) {
                                aQuery.id(R.id.btnShowUserInfo).getButton().performClick();
                                showDetailPatient(currentPatient);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void bindListCategory() {
        // Selecting the first category starts the cascade: its courses, then the playlist of its
        // first course.
        categoryAdapter = new CategoryAdapter(context, 0, listCategory, 1);
        listViewCategory.setAdapter(categoryAdapter);
        if (listCategory.size() > 0) {
            currentCategory = listCategory.get(0);
            showDataForCategory(currentCategory);// Update course and program data
        }
        listViewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                showDataForCategory(listCategory.get(pos));
            }
        });
    }

    private void bindListCourse() {
        // The adapter is built over the category's own course list, so additions and deletions on
        // that list show after notifyDataSetChanged.
        courseAdapter = new CourseAdapter(context, 0, currentCategory.listCourse);
        // Set first course as default
        listViewCourse.setAdapter(courseAdapter);
        if (currentCategory.listCourse.size() > 0) {
            courseAdapter.setSelect(0);
        }
        // A fresh adapter starts outside delete mode, so the flag and button label are reset to
        // match.
        editListCourseMode = false;
        aQuery.id(R.id.btnEditListCourse).text(R.string.btn_delete);
    }

    private void bindListSongGroup() {
        songTypeAdapter = new SongTypeAdapter(context, 0, listSongType);
        listViewSongType.setAdapter(songTypeAdapter);
        // The first group is selected and filtered into the search column straight away.
        if (listSongType.size() > 0) {
            songTypeAdapter.setSelect(0);
            showSongByGroup(listSongType.get(0));
        }
        listViewSongType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                songTypeAdapter.setSelect(pos);
                showSongByGroup(listSongType.get(pos));// Show search result
            }
        });
    }

    private void showDataForCategory(CategoryObj categoryObj) {
        // Clears the course and playlist at once, then loads courses. If the category has none,
        // currentCourse stays null and drops or pastes into the playlist do nothing.
        currentCategory = categoryObj;
        currentCourse = null;
        // Delete all program from current course
        if (listSongDisplay != null) {
            // Cleared in place because songAdapter is built over this same list.
            listSongDisplay.clear();
            songAdapter.notifyDataSetChanged();
        }
        showLoading();
        APIClient.getListCourseByCategory(token, currentCategory.cateroryId, new APIClientListener() {
            @Override
            public void onError(String message) {
                hideLoading();

            }

            @Override
            public void onSuccess(Object data) {
                hideLoading();
                ArrayList<CourseObj> listCourse = ParserUtil.parseListCourse(data.toString(), token);
                currentCategory.listCourse = listCourse;
                bindListCourse();
                if (listCourse.size() > 0) {
                    showDataForCourse(currentCategory.listCourse.get(0));
                }
            }
        });
        // The category row is highlighted at once, before the courses arrive.
        categoryAdapter.setSelect(listCategory.indexOf(categoryObj));
    }

    private void showDetailPatient(PatientObj patientObj) {
        if (patientObj != null) {
            showLoading();
            APIClient.getPatientHistory(token, patientObj.id, new APIClientListener() {
                @Override
                public void onError(String message) {
                    // hideAllLoading is used here rather than hideLoading.
                    context.loadingManager.hideAllLoading();
                }

                @Override
                public void onSuccess(Object data) {
                    context.loadingManager.hideAllLoading();
                    // Both histories are parsed from the same response and shown together in one
                    // adapter.
                    ArrayList<String> courseHistory = ParserUtil.parserListCourseHistory(data.toString());
                    ArrayList<String> categoryHistory = ParserUtil.parserListCategoryHistory(data.toString());
                    PatientHistoryAdapter adapter = new PatientHistoryAdapter(context, 0, categoryHistory, courseHistory);
                    listViewCategoryHistory.setAdapter(adapter);
                }
            });

        }
    }

    private void showDataForCourse(CourseObj course) {
        currentCourse = course;
        // A course without songs gets an empty list so sorting and copying work.
        if (currentCourse.listSong == null) {
            currentCourse.listSong = new ArrayList<>();
        }
        // The locally saved order for this course is applied to its list in place, then the
        // playlist becomes a copy of it.
        SongOrderSaveUtils.sortSongList(context, currentCourse.courseId, currentCourse.listSong);
        listSongDisplay = new ArrayList<>(currentCourse.listSong);
        // The delete callback refuses GLOBAL songs, otherwise asks for confirmation, deletes on
        // the server and removes the row on success.
        songAdapter = new SongAdapter(context, 0, listSongDisplay, true, true, new DeleteSongListener() {
            @Override
            public void onDelete(final int position) {
                if (currentCategory != null) {
                    if (listSongDisplay.get(position).songType.equalsIgnoreCase("GLOBAL")) {
                        showToast(R.string.cannot_modify_default_category);
                        // The redraw resets the row after the refusal.
                        songAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                DialogUtil.showYesNoDialog(context, R.string.msg_confirm_delete_course_category,
                        R.string.cmn_yes, R.string.cmn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showLoading();
                                // The song at position is read when Yes is pressed.
                                APIClient.deleteSongFromCourse(token, listSongDisplay.get(position), currentCourse.courseId, new APIClientListener() {
                                    @Override
                                    public void onError(String message) {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onSuccess(Object data) {
                                        hideLoading();
                                        // The index is checked again in case the list shrank while
                                        // the request ran.
                                        if (listSongDisplay.size() > position) {
                                            listSongDisplay.remove(position);
                                        }
                                        currentCourse.listSong = new ArrayList<>(listSongDisplay);
                                        songAdapter.notifyDataSetChanged();
                                        // The saved order is replaced with the remaining songs.
                                        saveSongOrder();
                                    }
                                });

                            }
                        });
            }
        });
        listViewPlayistSong.setAdapter(songAdapter);
        courseAdapter.setSelect(currentCategory.listCourse.indexOf(course));
        // The course click listener is set again on every call with the same behaviour.
        listViewCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                showDataForCourse(currentCategory.listCourse.get(pos));
            }
        });
    }

    private void showSongByGroup(SongTypeObj group) {
        songTypeAdapter.setSelect(listSongType.indexOf(group));
        // Outside demo mode the group is filtered locally from listSongSearch by each song's
        // listGroup membership; demo mode fetches the group's files from the server.
        if (!isDemoMode) {
            listSongSearchInView = new ArrayList<>();
            if (listSongSearch != null && listSongSearch.size() > 0) {
                for (SongObj song : listSongSearch) {
                    if (song.listGroup.contains(group)) {
                        listSongSearchInView.add(song);
                    }
                }
            }
            // A new adapter is bound each time, so the search column shows the chosen group.
            searchAdapter = new SongAdapter(context, 0, listSongSearchInView, false, false);
            listViewSongSearchResult.setAdapter(searchAdapter);
        } else {
            showLoading();
            APIClient.getDetailGroupTrial(group.groupId, new APIClientListener() {
                @Override
                public void onError(String message) {
                    hideLoading();
                }

                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    if (processData(data.toString())) {
                        listSongSearchInView = new ArrayList<>();
                        try {
                            listSongSearchInView = ParserUtil.parserListSongTrial(new JSONObject(data.toString())
                                    .getJSONObject("data").getJSONArray("files"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // In demo mode the group's files also replace the song cache, so the text
                        // filter searches only this group.
                        listSongSearchDisplay = new ArrayList<>(listSongSearchInView);
                        context.listAllSong = new ArrayList<>(listSongSearchInView);
                        // Demo rows can be edited but not checked.
                        searchAdapter = new SongAdapter(context, 0, listSongSearchDisplay, false, true);
                        listViewSongSearchResult.setAdapter(searchAdapter);
                    }
                }
            });
        }
    }

    private boolean addItemToList(ArrayList<SongObj> listSong, SongObj song) {
        // Appends and returns the result of ArrayList.add, which is true.
        return listSong.add(song);
    }

    // class to pass data during drag and drop operation
    class PassObject {
        /**
         * Local state of a drag: the dragged row view, its song and the list that held it.
         */
        View view;
        SongObj item;
        ArrayList<SongObj> srcList;

        PassObject(View view, SongObj item, ArrayList<SongObj> srcList) {
            this.view = view;
            this.item = item;
            this.srcList = srcList;
        }
    }

    // Play sound list file stored in List Song

    private void playSoundList(ArrayList<SongObj> song) {
        // Every play request cancels any pending task before the repeat task is started.
        if (playTask != null && !playTask.isCancelled()) {
            playTask.cancel(true);
        }
        if (repeatPlayTask != null && !repeatPlayTask.isCancelled()) {
            repeatPlayTask.cancel(true);
            repeatPlayTask = null;
        }
        // Playing song with repeat mode ->  keep playing same song between timer
        repeatPlayTask = new prepareDataAndPlayByRepeat(song);
        repeatPlayTask.execute("");

    }

    // TimerTask to count song progress

    private void startTimerSongDuration(final ArrayList<SongObj> songs) {
        // An earlier timer is cancelled so only one counts at a time.
        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
        }
        currentTime = 0;
        timerProgress = new Timer();
        // The first tick comes after 1 s, then every second; each tick is posted to the UI thread,
        // so currentTime and the views change only there.
        timerProgress.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTime++;
                        Logger.d(TAG, "Timer Song Progress : " + currentTime);
                        // Progress is in seconds, matching the seek bar maximum set in
                        // onPostExecute.
                        seekBarPlayer.setProgress(currentTime);
                        labelPlayerTime
                                .setText(utils.milliSecondsToTimer(context, currentTime * 1000));
                        // Playback ends when the tick count reaches minutes × SECONDS_PER_MINUTE.
                        // For example, with a duration of 3 the stop fires when 3 ×
                        // SECONDS_PER_MINUTE ticks have passed, or at once if a shorter duration
                        // is set after that.
                        if (currentTime >= Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE) {
                            try {
                                labelPlayerTime.setText(R.string.default_duration);
                                seekBarPlayer.setProgress(0);
                                // The stop runs only while tracks are listed.
                                if (listAudioTrack.size() > 0) {
                                    // false keeps currentSong, which the next-song lookup below
                                    // needs.
                                    stopAllPlayer(false);
                                    btnPlay.setImageResource(R.drawable.btn_play);
                                    // Get Next song if only 1 song is playing
                                    if (songs.size() == 1) {
                                        // Check if song not last song of list then play next song
                                        Logger.d(TAG, "Play next file" + listSongToPlay.indexOf(currentSong));
                                        // Example: listSongToPlay [A, B, C] with B finished plays
                                        // C; when C finishes, stopAllPlayer(true) ends playback.
                                        // playFile starts a new task, which restarts the timer
                                        // once its tracks are ready.
                                        if (listSongToPlay.indexOf(currentSong) >= 0 &&
                                                listSongToPlay.indexOf(currentSong) < listSongToPlay.size() - 1) {
                                            int lastIndex = listSongToPlay.indexOf(currentSong);
                                            currentSong = listSongToPlay.get(lastIndex + 1);
                                            playFile(currentSong);
                                        } else {
                                            Logger.d(TAG, "End of list play files");
                                            stopAllPlayer(true);
                                        }
                                    } else if (songs.size() > 1) {
                                        // Multiple songs are playing -> just stop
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
        }, 1000L, 1000L);
    }

    // Store current playing history
    private void savePlayHistory() {
        if (currentPatient != null && !currentPatient.id.equalsIgnoreCase("") && currentCourse != null) {
            // History is recorded only when a patient with a non-empty id and a course are
            // selected. It uses the current course and category.
            APIClient.addHistory(token, currentCourse.courseId, currentCategory.cateroryId, currentPatient.id, null);
        }
    }

    // Add selected to current course
    private void addSongToCurrentCourse(ArrayList<SongObj> songs, ActionListener listener) {
        // Without a course nothing is sent and listener never runs; on error only the loading
        // indicator is hidden, so callers leave their lists unchanged.
        if (currentCourse != null && songs != null) {
            showLoading();
            APIClient.addSongToCourse(token, songs, currentCourse.courseId, new APIClientListener() {

                @Override
                public void onError(String message) {
                    hideLoading();
                }

                @Override
                public void onSuccess(Object data) {
                    hideLoading();
                    if (listener != null) {
                        listener.finish();
                    }
                }
            });
        }
    }

    // Check if the selected song is already exist in list
    private boolean checkExistSong(ArrayList<SongObj> songs, SongObj song) {
        // Compares titles ignoring case, so two songs with the same title count as one: adding
        // "Rain" is refused if "rain" is already in the playlist.
        for (SongObj item : songs) {
            if (item.title.equalsIgnoreCase(song.title)) {
                return true;
            }
        }
        return false;
    }

    private void saveSongOrder() {
        // Needs currentCourse; the order is stored under its course id.
        SongOrderSaveUtils.saveOrder(context, currentCourse.courseId, listSongDisplay);
    }

    public interface DeleteSongListener {
        /**
         * Receives the row position whose delete icon was clicked.
         */
        void onDelete(int position);
    }

    /**
     * Binds song rows; canCheck shows the row checkbox and canEdit allows the sort and delete
     * icons while editListSongMode is on, both fixed per adapter.
     */
    public class SongAdapter extends ArrayAdapter<SongObj> {
        private MainActivity context;
        private ArrayList<SongObj> arrData;
        private AQuery listQuery;
        private boolean canCheck;
        private boolean canEdit;
        private DeleteSongListener listener;

        public SongAdapter(MainActivity context, int resourceLayout,
                           ArrayList<SongObj> arrMenu, boolean canCheck, boolean canEdit, DeleteSongListener listener) {
            super(context, resourceLayout, arrMenu);
            this.context = context;
            this.canCheck = canCheck;
            this.listener = listener;
            this.canEdit = canEdit;
            // The adapter keeps the caller's list, so changes to it show after
            // notifyDataSetChanged.
            this.arrData = arrMenu;
            listQuery = new AQuery(context);
        }

        public SongAdapter(MainActivity context, int resourceLayout,
                           ArrayList<SongObj> arrMenu, boolean canCheck, boolean canEdit) {
            super(context, resourceLayout, arrMenu);
            this.context = context;
            this.canCheck = canCheck;
            this.canEdit = canEdit;
            this.arrData = arrMenu;
            // This constructor leaves listener null.
            listQuery = new AQuery(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(
                        R.layout.item_song_list, null);
            }
            final SongObj item = arrData.get(position);
            // recycle points aQuery at the reused row.
            final AQuery aq = listQuery.recycle(convertView);
            // Rows are recycled, so the background is set on every bind.
            aq.id(R.id.layoutRoot).backgroundColorId(R.color.cmn_gray_bg);
            aq.id(R.id.lblSongName).text(item.title);
            if (context.currentLanguage.equalsIgnoreCase("en")) {
                aq.id(R.id.lblSongName).text(item.engName);
            } else {
                aq.id(R.id.lblSongName).text(item.title);
            }
            // Row numbers start at 1.
            aq.id(R.id.lblSongId).text(String.valueOf(position + 1));
            // Every row shows the same shared duration in minutes.
            aq.id(R.id.lblDuration).text(Contants.DEFAULT_SONG_DURATION + "分");
            if (!canCheck) {
                aq.id(R.id.checkboxCheck).gone();
            }
            if (canEdit && editListSongMode) {
                aq.id(R.id.imgSort).visible();
                aq.id(R.id.imgDelete).visible();
                // With no course there is nothing to reorder, so only delete is shown.
                if (currentCourse == null) {
                    aq.id(R.id.imgSort).gone();
                }
                if (item.songType.toLowerCase().equalsIgnoreCase("global")) {
                    // Handle for Default Category
                    aq.id(R.id.imgDelete).gone();
                }
            } else {
                aq.id(R.id.imgSort).gone();
                aq.id(R.id.imgDelete).gone();
            }
            // The click passes the position this row was bound for.
            aq.id(R.id.imgDelete).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                }
            });
            // The checked state comes from the item before the listener for this row is attached;
            // a recycled row's old listener is dropped first so it can't change its earlier song.
            aq.id(R.id.checkboxCheck).getCheckBox().setOnCheckedChangeListener(null);
            aq.id(R.id.checkboxCheck).checked(item.isSelected);
            aq.id(R.id.checkboxCheck).getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // The adapter's own count runs before this row is set, so a sixth tick
                        // finds 5 selected and is refused, and the redraw shows the box unchecked
                        // again. At most 5 rows can be checked.
                        if (getListCheck() > 4) {
                            Toast.makeText(context, R.string.msg_select_max_file,
                                    Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        } else {
                            item.isSelected = true;
                            notifyDataSetChanged();
                        }

                    } else {
                        // Unchecking needs no redraw; the box already shows it.
                        item.isSelected = false;
                    }
                }
            });
            // Each row is also a drop target bound to its song, so a drop on a row inserts before
            // it.
            convertView.setOnDragListener(new ItemOnDragListener(arrData.get(position)));
            return convertView;

        }

        @Override
        public void clear() {
            arrData.clear();
            notifyDataSetChanged();
        }

        public ArrayList<SongObj> getListData() {
            // Returns the live list, not a copy; drop handlers add to it directly.
            return arrData;
        }

        private int getListCheck() {
            int all = 0;
            for (SongObj song : arrData) {
                if (song.isSelected) {
                    all++;
                }
            }
            return all;
        }

    }

    public class ItemOnDragListener implements View.OnDragListener {
        /**
         * The song of the row this listener is attached to.
         */
        SongObj me;

        ItemOnDragListener(SongObj me) {
            this.me = me;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    vibrate(500);
                    break;
                case DragEvent.ACTION_DROP:
                    // v is the view that was dropped on.
                    // Gets the drag data from the local state
                    PassObject passObj = (PassObject) event.getLocalState();
                    // Gets the view being dragged
                    View view = passObj.view;
                    // Gets the item being dragged
                    SongObj passedItem = passObj.item;
                    final ArrayList<SongObj> srcList = passObj.srcList;
                    ListView oldParent = (ListView) view.getParent();
                    SongAdapter adapter = (SongAdapter) oldParent.getAdapter();
                    final SongAdapter destAdapter;
                    // Playlist rows sit inside DragSortItemView, which marks a drop on the
                    // playlist.
                    if (v.getParent() instanceof DragSortItemView) {
                        destAdapter = songAdapter;
                    } else {
                        destAdapter = (SongAdapter) ((ListView) v.getParent()).getAdapter();
                    }

                    // If the selected song is added
                    if (destAdapter != null) {
                        final ArrayList<SongObj> destList = destAdapter.getListData();
                        // location of the item in the list.
                        final int removeLocation = srcList.indexOf(passedItem);
                        // Index of the target row. For [A, B, C] and song X dropped on C,
                        // insertLocation is 2 and the list becomes [A, B, X, C].
                        final int insertLocation = destList.indexOf(me);

                        // if location is different and destination is a row of the playlist
                        // Then insert data
                        if (!(srcList == destList && removeLocation == insertLocation) && listSongDisplay != null
                                && destList == listSongDisplay) {
                            // If song is not already exist in playing list -> add to current list
                            if (!checkExistSong(listSongDisplay, passedItem)) {
                                // Same server-first order as the panel drop; demo mode changes
                                // only the local list.
                                if (!isDemoMode) {
                                    addSongToCurrentCourse(new ArrayList<>(Collections.singletonList(passedItem)), new ActionListener() {

                                        @Override
                                        public void finish() {
                                            // Inserting at the target's index puts the song before
                                            // the row it was dropped on.
                                            if (insertLocation < listSongDisplay.size()) {
                                                listSongDisplay.add(insertLocation, passedItem);
                                            }
                                            currentCourse.listSong = new ArrayList<>(listSongDisplay);
                                            destAdapter.notifyDataSetChanged();
                                            saveSongOrder();
                                        }
                                    });
                                } else {
                                    if (insertLocation < listSongDisplay.size()) {
                                        listSongDisplay.add(insertLocation, passedItem);
                                    }
                                    destAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // Show error song exist
                                showToast(R.string.song_exist_in_list);
                            }
                        }
                        // The hover tint is cleared after the drop.
                        v.setBackgroundColor(resumeColor);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Tints the row while a drag is over it.
                    v.setBackgroundColor(0x30000000);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(resumeColor);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundColor(resumeColor);
                    break;
            }
            return true;
        }
    }

    /**
     * Builds one GenAudioTrackRepeat per frequency in each song's wavs, runs them as threads
     * limited by the processor count, collects their tracks and plays them all together on the UI
     * thread. The timer, not the tracks, decides when playback stops.
     */
    public class prepareDataAndPlayByRepeat extends AsyncTask<String, Void, String> {
        ArrayList<SongObj> songs;
        /**
         * Set false by onCancelled; onPostExecute plays only while it is true.
         */
        private boolean running = true;
        // The tracks of this run. The UI thread makes them listAudioTrack, or releases them if
        // the task was cancelled.
        private ArrayList<AudioTrack> tracks = new ArrayList<>();

        public prepareDataAndPlayByRepeat(ArrayList<SongObj> song) {
            this.songs = song;
        }

        @Override
        protected void onCancelled() {
            // Releases the tracks this task collected, since after a cancel they never reach
            // listAudioTrack.
            running = false;
            for (AudioTrack track : tracks) {
                if (track != null) {
                    track.release();
                }
            }
        }

        @Override
        protected String doInBackground(String... path) {
            // Requires at least one song.
            Logger.d(TAG, "Start prepare data for songs :" + songs.get(0).title);

            int totalAudioTrack = 0;
            for (SongObj song : songs) {
                totalAudioTrack += song.wavs.size();
            }
            Logger.d(TAG, "Total Audio Track : " + totalAudioTrack);
            // A thread group per run lets activeCount track only this task's generators.
            ThreadGroup tg = new ThreadGroup("main");
            int availableProcessors = Runtime.getRuntime().availableProcessors();
            Logger.d(TAG, "Available processor : " + availableProcessors);
            List<GenAudioTrackRepeat> generators = new ArrayList<>();
            int songNumber = 0;
            for (SongObj song : songs) {
                songNumber++;
                for (double freq : song.wavs) {
                    generators.add(new GenAudioTrackRepeat("AudioGenThread" + songNumber, tg, freq));
                }
            }

            int i = 0;
            // Generate AudioTrack parallel
            while (i < generators.size()) {
                if (isCancelled()) {
                    // Cancel process of generating data
                    break;
                }
                // Throttles to about one running generator per processor, polling every 100 ms.
                // With 4 processors and 10 frequencies, 4 start at once and each later one starts
                // when a slot frees.
                if (tg.activeCount() < availableProcessors) {
                    // Go ahead
                    generators.get(i).start();
                    i++;
                } else {
                    // Wait
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Wait until all threads finish
            while (tg.activeCount() > 0) {
                // Started threads are always awaited here, even after the start loop breaks on
                // a cancel, so no generator is still writing when the result is read.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The generated tracks stay with this task; a generator that never started has none.
            for (i = 0; i < generators.size(); i++) {
                GenAudioTrackRepeat generator = generators.get(i);
                // Tracks are collected in start order: each song's frequencies in sequence.
                tracks.add(generator.getAudioTrack());
            }
            Logger.d(TAG, "Finish prepare data");
            return "Finished";
        }

        @Override
        protected void onPostExecute(String result) {
            aQuery.id(R.id.progressPlayer).invisible();
            // The seek bar maximum is the duration in seconds, matching the timer's one-second
            // ticks: 3 minutes gives 3 × SECONDS_PER_MINUTE.
            seekBarPlayer.setMax(Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE);
            hideLoading();
            if (running) {
                // This run's tracks replace the list, so tracks from an earlier run are not
                // played again.
                listAudioTrack = tracks;
                if (listAudioTrack != null && listAudioTrack.size() > 0) {
                    // History is sent only when tracks are about to play.
                    savePlayHistory();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    // All tracks start together, so a song's frequencies sound at once; a track
                    // that fails to start is logged and skipped.
                    for (AudioTrack audio : listAudioTrack) {
                        try {
                            audio.play();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    // Start timerTask to count song duration
                    if (listAudioTrack.size() > 0) {
                        // The timer, counting whole seconds, ends the playback and advances to the
                        // next song.
                        startTimerSongDuration(songs);
                        AudioTrack track = listAudioTrack.get(0);
                        // The listener only logs.
                        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

                            @Override
                            public void onPeriodicNotification(AudioTrack audioTrack) {

                            }

                            @Override
                            public void onMarkerReached(AudioTrack audioTrack) {
                                Logger.i("AudioTrack", " Player Finish reached "
                                        + listAudioTrack.size());
                            }
                        });
                    }
                }
            }

        }

        @Override
        protected void onPreExecute() {
            aQuery.id(R.id.progressPlayer).visible();
            Logger.d(TAG, "Start prepare data");
        }
    }

    // Async Task to prepare data for all song to play and play out only once
    public class prepareDataAndPlayNoRepeat extends AsyncTask<String, Void, String> {
        /**
         * Variant that plays each track through once and fills listAudioTrack directly from the
         * background thread; its marker callback releases each finished track and then advances or
         * stops by the same rule as the timer, and its periodic callback moves the seek bar.
         */
        ArrayList<SongObj> songs;
        private boolean running = true;

        public prepareDataAndPlayNoRepeat(ArrayList<SongObj> song) {
            this.songs = song;
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected String doInBackground(String... path) {
            Logger.d(TAG, "Start prepare data");

            int totalAudioTrack = 0;
            for (SongObj song : songs) {
                totalAudioTrack += song.wavs.size();
            }
            Logger.d(TAG, "Total Audio Track : " + totalAudioTrack);
            ThreadGroup tg = new ThreadGroup("main");
            int availableProcessors = Runtime.getRuntime().availableProcessors();
            Logger.d(TAG, "Available processor : " + availableProcessors);
            List<GenAudioTrack> generators = new ArrayList<>();
            int songNumber = 0;
            for (SongObj song : songs) {
                songNumber++;
                for (double freq : song.wavs) {
                    generators.add(new GenAudioTrack("AudioGenThread" + songNumber, tg, freq));
                }
            }

            int i = 0;
            // Generate AudioTrack parallel
            while (i < generators.size()) {
                if (!running) {
                    // Cancel process of generating data
                    break;
                }
                if (tg.activeCount() < availableProcessors) {
                    // Go ahead
                    generators.get(i).start();
                    i++;
                } else {
                    // Wait
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Wait until all threads finish
            while (tg.activeCount() > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only an uncancelled run replaces listAudioTrack with the new tracks.
            if (running) {
                // Not cancel This task
                listAudioTrack.clear();
                // One track per generator, in start order.
                for (i = 0; i < generators.size(); i++) {
                    GenAudioTrack generator = generators.get(i);
                    listAudioTrack.add(generator.getAudioTrack());
                }
                Logger.d(TAG, "Finish prepare data");

            }
            return "Finished";
        }

        @Override
        protected void onPostExecute(String result) {
            aQuery.id(R.id.progressPlayer).invisible();
            seekBarPlayer.setMax(Contants.DEFAULT_SONG_DURATION * Contants.SECONDS_PER_MINUTE);
            hideLoading();
            if (running) {
                if (listAudioTrack.size() > 0) {
                    savePlayHistory();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    for (AudioTrack audio : listAudioTrack) {
                        audio.play();
                    }
                    if (listAudioTrack.size() > 0) {
                        AudioTrack track = listAudioTrack.get(0);
                        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                            @Override
                            public void onMarkerReached(AudioTrack audioTrack) {
                                Logger.i("AudioTrack", " Player Finish reached "
                                        + listAudioTrack.size());
                                try {
                                    labelPlayerTime.setText(R.string.default_duration);
                                    seekBarPlayer.setProgress(0);
                                    if (listAudioTrack.size() > 0) {
                                        try {
                                            // The finished track is removed from the list first,
                                            // then paused if still playing, flushed and released.
                                            listAudioTrack.remove(audioTrack);
                                            myAudioTrack = null;
                                            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                                audioTrack.pause();
                                            }
                                            audioTrack.flush();
                                            audioTrack.release();
                                            seekBarPlayer.setProgress(0);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        Logger.d(TAG, "Remain audio player" + listAudioTrack.size());
                                        btnPlay.setImageResource(R.drawable.btn_play);
                                        // Get Next song if only 1 song is playing
                                        if (songs.size() == 1) {
                                            // Check if song not last song of list then play next song
                                            Logger.d(TAG, "Play next file" + listSongToPlay.indexOf(currentSong));
                                            // The next song plays unless the finished one was the
                                            // last in listSongToPlay.
                                            if (listSongToPlay.indexOf(currentSong) < listSongToPlay.size() - 1) {
                                                int lastIndex = listSongToPlay.indexOf(currentSong);
                                                currentSong = listSongToPlay.get(lastIndex + 1);
                                                playFile(currentSong);
                                            } else {
                                                Logger.d(TAG, "End of list play files");
                                                stopAllPlayer(true);
                                            }
                                        } else if (songs.size() > 1) {
                                            // Multiple songs are playing -> just stop
                                            stopAllPlayer(true);
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPeriodicNotification(AudioTrack audioTrack) {
                                // Only the first track's notifications move the seek bar, and only
                                // while it plays.
                                if (listAudioTrack.size() > 0) {
                                    AudioTrack myTrack = listAudioTrack.get(0);
                                    if (audioTrack.equals(myTrack)) {
                                        if (myTrack != null && myTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                            // Both values are ints, so the division truncates to
                                            // whole seconds before becoming a double: 66150 frames
                                            // at 44100 Hz gives 1.
                                            double position = myTrack.getPlaybackHeadPosition() / myTrack.getSampleRate();
                                            Logger.d(TAG, "Player position : " + position);
                                            seekBarPlayer.setProgress((int) position);
                                            labelPlayerTime.setText(utils.milliSecondsToTimer(context, (int) position * 1000));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }

        }

        @Override
        protected void onPreExecute() {
            aQuery.id(R.id.progressPlayer).visible();
            Logger.d(TAG, "Start prepare data");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        context.getBaseContext().getResources().updateConfiguration(newConfig,
                context.getBaseContext().getResources().getDisplayMetrics());
        if (Locale.ENGLISH.equals(newConfig.locale)) {
            Toast.makeText(context, "English", Toast.LENGTH_SHORT).show();
        } else if (Locale.JAPANESE.equals(newConfig.locale)) {
            Toast.makeText(context, "Japanese", Toast.LENGTH_SHORT).show();
        }
    }

}
