/*
 * Implements an editing screen for the contacts of one contact list, showing one contact at a time
 * with its name, phone, image, sound name and an attached media item that plays as audio, as a
 * local video through ExoPlayer, or as a YouTube link. The contacts of the open list live in
 * TemporaryData.listContacts, and the code keeps each contact's list index equal to its stored
 * order, while currentContactIndex picks the one on screen. Text watchers and picker results
 * switch the screen into edit mode, where update writes the fields through ContactsTableOperations
 * and repositions the contact, and cancel reloads the stored values. Navigation is refused while
 * detectChangesInContact finds unsaved edits. The single playNstop button drives every media path,
 * each with its own start, stop and pause handling.
 */
package com.solrerel.mobilepremium.app.contactlistSoundFile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.AudioVideoActivity;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.Global;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends YouTubeBaseActivity because the YouTubePlayerView used for link media must live in that
 * kind of activity. It implements OnClickListener so one switch in onClick handles every button,
 * and the audio listener interface so AudioOperations can report when playback stops.
 */
public class AdminModeActivity extends YouTubeBaseActivity implements View.OnClickListener,
        AudioOperations.AudioFileCompleteListener {
    String TAG = "ContactSwappingActivityAdmin";
    /**
     * Activity reference used for toasts raised inside anonymous listeners, where this would name
     * the listener instead.
     */
    final Context context = this;
    Button current_contact_list;
    /**
     * currentContactIndex indexes TemporaryData.listContacts and names the contact on screen;
     * currentListIndex indexes TemporaryData.listContactList and names the open list. Both are
     * saved in onSaveInstanceState and read back in onCreate.
     */
    int currentContactIndex,
            currentListIndex;
    Button addNewContact, deleteContact, nextContact, previousContact,
            update, cancel;

    ImageView moveLeft, moveRight;

    EditText contact_name, contact_phone, sound_name;
    TextView orderNumber, move_guide, add_guide, list_size;
    /**
     * These groups swap between navigation mode, with nav_buttons and add_remove_layout shown, and
     * edit mode, with update_buttons shown, through onInformationUpdated, onInformationChanged and
     * the move-button helpers.
     */
    ViewGroup add_remove_layout, play_rec_layout, update_buttons, nav_buttons;
    ImageButton imgContact, exitButton, more_features;
    /**
     * True while AudioOperations plays the file of a type 0 contact; set from the return values of
     * its start and stop calls and from updateStateofAudioControls.
     */
    boolean isSoundPlaying = false;
    int scaleIm = 0;
    Dialog dialog = null;
    ContactObject currentContactObject;
    ListObject currentListObject;
    AudioOperations audioOperations;
    Button sound_file_path, playNstop;
    /**
     * Request codes that let onActivityResult tell the image picker result from the media picker
     * result.
     */
    static int RETRIEVE_N_SET_IMAGE_CODE = 1;
    static int PICK_SOUND_FILE_PATH_CODE = 2;
    /**
     * Zero-based position the shown contact takes on update. orderNumber shows it plus one, the
     * move arrows change it, and detectChangesInContact compares it with the stored order.
     */
    int orderCurrentContact; // used in order follow ups

    boolean imgButtonFlag = false;
    ImageOperations imageOperations;
    PrefManager prefManager;

    /**
     * file_path_sound holds the stored media path of the shown contact and updated_file_path_sound
     * the pending one from the picker. They differ only while a new media item is unsaved, which
     * detectChangesInContact reports as a change. imageURI and updatedImageURI follow the same
     * stored-versus-pending pattern for the image.
     */
    String file_path_sound = "";
    String updated_file_path_sound = "";
    String updatedImageURI = "";
    String imageURI = "";

    /**
     * Media type of the shown contact: 0 plays updated_file_path_sound through AudioOperations, 1
     * plays it through ExoPlayer as a video, and 2 treats it as a YouTube link.
     */
    int mediaType = 0;

    /**
     * ExoPlayer pieces built once in initializeControls. mediaSource is rebuilt whenever a new
     * video path or extracted stream URL is loaded.
     */
    private ExtractorMediaSource mediaSource;
    private SimpleExoPlayer simpleExoPlayer;
    private DefaultDataSourceFactory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;
    private LoopingMediaSource loopingMediaSource;
    private ProgressBar progressBar;
    private DefaultBandwidthMeter defaultBandwidthMeter;
    private AdaptiveTrackSelection.Factory factory;
    private TrackSelector trackSelector;
    private LoadControl loadControl;
    /**
     * Passed as both reset flags to simpleExoPlayer.prepare. True makes the next play start from
     * position zero with fresh state; false resumes where the player stopped. Stop taps, playback
     * end and contact navigation set it true, and a long press on playNstop sets it false.
     */
    private Boolean reset = false;

    private YouTubePlayer youTubePlayer;
    /**
     * Tracks YouTube player playback. It is updated by the listeners registered in loadYoutube and
     * cleared when navigating away or when the activity is destroyed.
     */
    boolean isYoutubePlaying = false;
    MediaController mediaController;

    PlayerView videoView;
    ImageView video_thumb;
    DefaultBandwidthMeter dBandwidthMeter;
    /**
     * Container for the video thumbnail, the ExoPlayer view and the YouTube view, shown instead of
     * imgContact for the video types.
     */
    FrameLayout frame_videoview;
    /*Youtube Specific*/
    private YouTubePlayerView youtube_player_view;
    /* End Youtube Specific*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v(TAG, "In onCreate Method");

        prefManager = new PrefManager(getApplicationContext());
        imageOperations = new ImageOperations(this);

        audioOperations = new AudioOperations(AdminModeActivity.this);
        // The layout must be set before initializeControls, because every findViewById there
        // resolves against it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_admin_mode);
        // define all controls of screen

        initializeControls();

        // Stays true for fresh starts, so the fields get loaded from the stored contact. The
        // restore branch clears it because its fields already hold the edited, possibly unsaved
        // values, which a reload would overwrite.
        boolean needUpdateInfo = true;

        Bundle bundle = getIntent().getExtras();
        // The caller's extra chooses which list preference to open; a saved state takes precedence
        // over it.
        int sourceActivity = bundle.getInt(AppUtility.SOURCE_ACTIVITY);

        if (savedInstanceState != null) { // means activity is restarted after
            // switching to other activity

            TemporaryData.listContacts = savedInstanceState
                    .getParcelableArrayList(AppUtility.SAVED_CONTACT_LIST);

            // Both lists come back from the Parcelable data written in onSaveInstanceState,
            // replacing the static holder's contents.
            TemporaryData.listContactList = savedInstanceState
                    .getParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST);

            currentContactIndex = savedInstanceState
                    .getInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX);

            currentListIndex = savedInstanceState
                    .getInt(AppUtility.SAVED_CURRENT_LIST_INDEX);

            orderCurrentContact = savedInstanceState
                    .getInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT);

            // Setting these texts fires the text watchers and so enters edit mode.
            // onInformationUpdated near the end of onCreate switches back.
            orderNumber.setText("" + (orderCurrentContact + 1));

            contact_name.setText(savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
            contact_phone.setText(savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));
            sound_name.setText(savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_SOUND_NAME));
            // Both the stored and the pending paths are restored, so an unsaved media choice still
            // counts as a change after recreation.
            file_path_sound = savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_SOUND_FILE_PATH);

            updated_file_path_sound = savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_UPDATED_SOUND_FILE_PATH);

            // Same pairing for the image: the stored URI and the pending URI are kept apart.
            imageURI = savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_IMAGE_URI);
            updatedImageURI = savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI);
            // The key is "isAudio", but it carries the full media type value rather than a flag.
            mediaType = savedInstanceState.getInt("isAudio");


            // Shows the pending image, so an image that was picked but not yet saved stays on
            // screen after recreation.
            imageOperations.fillContactImage(updatedImageURI, imgContact,
                    getApplicationContext());

            Log.v(TAG, "Current Contact Index" + currentContactIndex);
            Log.v(TAG, "Current List Index" + currentListIndex);
            Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
            Log.v(TAG, "Contact Name "
                    + savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
            Log.v(TAG, "");
            Log.v(TAG, "Contact Number "
                    + savedInstanceState
                    .getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));

            currentListObject = TemporaryData.listContactList
                    .get(currentListIndex);

            // Guarded because get(0) on an empty list would throw. With no contacts,
            // currentContactObject keeps its earlier value.
            if (TemporaryData.listContacts.size() > 0)
                currentContactObject = TemporaryData.listContacts
                        .get(currentContactIndex);

            String contact_list_name = currentListObject.getName();

            current_contact_list.setText(contact_list_name);

            needUpdateInfo = false; // no information update required
            // .. restoring

        } else if (sourceActivity == AppUtility.FIRST_ACTIVITY) {
            // Fresh start from the first screen: opens the list whose id is the default preference
            // and starts at its first contact.
            currentContactIndex = 0;

            // getCurrentListIndex falls back to 0, so an id that is not in listContactList opens
            // the first list.
            currentListIndex = getCurrentListIndex(prefManager.getDefaultListLT3());

            Log.v(TAG, "" + TemporaryData.listContactList.size());
            ContactsTableOperations cto = new ContactsTableOperations(this);
            // The table helper is opened only for this query and closed right after. From then on
            // the whole list is held in memory.
            cto.open();

            TemporaryData.listContacts = cto
                    .getAllContactobjects(prefManager.getDefaultListLT3());

            cto.close();

            currentListObject = TemporaryData.listContactList
                    .get(currentListIndex);

            if (TemporaryData.listContacts.size() > 0)
                currentContactObject = TemporaryData.listContacts
                        .get(currentContactIndex);

            String contact_list_name = currentListObject.getName();

            current_contact_list.setText(contact_list_name);

        } else if (sourceActivity == AppUtility.LIST_MANAGING_ACTIVITY) {
            // Start from the list managing screen: opens the list stored as the current
            // preference, which this screen also writes before it opens that screen.
            currentContactIndex = 0;
            currentListIndex = getCurrentListIndex(prefManager.getCurrentListLT3());

            ContactsTableOperations cto = new ContactsTableOperations(this);
            cto.open();

            TemporaryData.listContacts = cto
                    .getAllContactobjects(prefManager.getCurrentListLT3());

            cto.close();

            currentListObject = TemporaryData.listContactList
                    .get(currentListIndex);

            if (TemporaryData.listContacts.size() > 0)
                currentContactObject = TemporaryData.listContacts
                        .get(currentContactIndex);

            String contact_list_name = currentListObject.getName();

            current_contact_list.setText(contact_list_name);
        }

        if (needUpdateInfo) {

            // A non-empty list shows its first contact. An empty one gets a blank contact
            // inserted, so there is a contact object to edit.
            if (TemporaryData.listContacts.size() > 0)
                updateControlsInformation();
            else if (TemporaryData.listContacts.size() == 0)
                insertFirstContactInList();

        }
        // Undoes the edit mode that the setText calls above triggered through the text watchers.
        onInformationUpdated();

        // list_size shows the count after the order number, so the pair reads like 2 /5.
        list_size.setText("/"
                + String.valueOf(TemporaryData.listContacts.size()));
    }

    /**
     * Creates an empty contact at order 0 in the open list, stores it and makes it the shown
     * contact; used when the list has no contacts. If the insert returns -1, the in-memory list is
     * not changed.
     */
    private void insertFirstContactInList() {
        orderCurrentContact = 0;
        currentContactIndex = 0;

        ContactObject co = new ContactObject();

        // gets list id of current shown list
        co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());

        // Empty strings rather than nulls, because detectChangesInContact calls equals on these
        // stored values.
        co.setName("");
        co.setOrder(orderCurrentContact);
        co.setPhone("");
        co.setPhoto("");
        co.setSoundName("");
        co.setSoundFilePath("");

        ContactsTableOperations cto = new ContactsTableOperations(this);
        cto.open();

        long id = cto.insertContact(co);

        cto.close();

        if (id != -1L) { // -1 is returned if data is not inserted

            contact_name.setText("");
            contact_phone.setText("");
            sound_name.setText("");

            file_path_sound = "";
            imageURI = "";
            updatedImageURI = "";

            imageOperations.fillContactImage(updatedImageURI, imgContact,
                    getApplicationContext());

            orderNumber.setText("" + (orderCurrentContact + 1));

            co.setId(id);
            Log.v(TAG, "New contact's row id " + id);

            // The new contact becomes index 0, matching its order, and updateControlsInformation
            // then loads its empty fields.
            TemporaryData.listContacts.add(currentContactIndex, co);
            currentContactObject = TemporaryData.listContacts
                    .get(currentContactIndex);
            updateControlsInformation();
        }
        // The net effect of this pair is navigation mode: the second call hides the update buttons
        // and the guide that the first one showed.
        onInformationChanged();
        onInformationUpdated();
    }

    /**
     * Linear search by list id. It returns the first match, or 0 when the id is absent or the list
     * is empty. For example, ids [4, 9, 12] searched for 9 give 1, and searched for 7 give 0.
     */
    int getCurrentListIndex(long list_id) {
        int index = 0;

        for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
            if (list_id == TemporaryData.listContactList.get(i).getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Same search over the contacts of the open list: the first index with the given contact id,
     * or 0 otherwise.
     */
    int getCurrentContactIndex(long contact_id) {
        int index = 0;

        for (int i = 0; i < TemporaryData.listContacts.size(); i++) {
            if (contact_id == TemporaryData.listContacts.get(i).getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Binds every view, registers the text watchers and click listeners, and builds the single
     * ExoPlayer instance. It must run after setContentView and before any field is filled.
     */
    void initializeControls() {

        current_contact_list = findViewById(R.id.current_contact_list);

        addNewContact = findViewById(R.id.add_new_contact);
        deleteContact = findViewById(R.id.delete_contact);

        moveLeft = findViewById(R.id.move_left);
        moveRight = findViewById(R.id.move_right);

        nextContact = findViewById(R.id.next_contact);
        previousContact = findViewById(R.id.previous_contact);

        imgContact = findViewById(R.id.img_contact);
        exitButton = findViewById(R.id.exit_button);
        more_features = findViewById(R.id.more_features);

        contact_name = findViewById(R.id.contact_name);
        contact_phone = findViewById(R.id.contact_phone);

        orderNumber = findViewById(R.id.order_number);
        update = findViewById(R.id.update);
        cancel = findViewById(R.id.cancel);
        sound_name = findViewById(R.id.sound_name);
        sound_file_path = findViewById(R.id.sound_file_path);
        playNstop = findViewById(R.id.playNstop);

        move_guide = findViewById(R.id.move_guide);
        add_guide = findViewById(R.id.add_guide);

        add_remove_layout = findViewById(R.id.add_remove_layout);
        play_rec_layout = findViewById(R.id.add_remove_layout);

        list_size = findViewById(R.id.list_size);

        update_buttons = findViewById(R.id.update_buttons);
        nav_buttons = findViewById(R.id.nav_buttons);

        /**
         * VideoView Initialization
         */
        frame_videoview = findViewById(R.id.frame_videoview);
        videoView = findViewById(R.id.videoView);
        video_thumb = findViewById(R.id.video_thumb);

        /*Youtube Specific*/
        youtube_player_view = findViewById(R.id.youtube_player_view);
        /*end Youtube Specific*/

        /*Android Media Based*/
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        // Each watcher fires on typing and on programmatic setText alike. Any method that fills
        // these views must therefore call onInformationUpdated afterwards to leave edit mode.
        orderNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                onInformationChanged();
            }
        });

        contact_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                onInformationChanged();
            }
        });

        contact_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                onInformationChanged();
            }
        });

        sound_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                onInformationChanged();
            }
        });

        // All these buttons share onClick, which dispatches on the view id.
        current_contact_list.setOnClickListener(this);

        addNewContact.setOnClickListener(this);
        imgContact.setOnClickListener(this);

        deleteContact.setOnClickListener(this);
        cancel.setOnClickListener(this);
        update.setOnClickListener(this);

        exitButton.setOnClickListener(this);
        more_features.setOnClickListener(this);

        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);

        previousContact.setOnClickListener(this);
        nextContact.setOnClickListener(this);

        sound_file_path.setOnClickListener(this);
        playNstop.setOnClickListener(this);

        /**
         * Exo Player
         */
        defaultBandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive track selection is driven by the bandwidth meter. The player is attached to the
        // PlayerView and released in onDestroy.
        factory = new AdaptiveTrackSelection.Factory(defaultBandwidthMeter);
        trackSelector = new DefaultTrackSelector(factory);
        loadControl = new DefaultLoadControl();
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this,
                trackSelector, loadControl);
        videoView.setPlayer(simpleExoPlayer);

        dBandwidthMeter = new DefaultBandwidthMeter();
        // One data source factory and one extractor factory serve every ExtractorMediaSource built
        // later, for local paths and for extracted stream URLs alike.
        dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "com.solrerel.mobilelite"),
                dBandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();

        // Keeps playNstop in step with ExoPlayer. The label follows playWhenReady, and at
        // STATE_ENDED the thumbnail returns and reset is set, so the next play starts from the
        // beginning.
        simpleExoPlayer.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);
                Log.e("exo", "onPlayerStateChanged: " + playbackState + " " + playWhenReady);
                if (!playWhenReady) {
                    playNstop.setText(R.string.play);
                    playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);

                } else {
                    playNstop.setText(R.string.stop);
                    playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);
                }
                // Runs after the playWhenReady branch, so the end state overrides that label even
                // while playWhenReady is still true.
                if (playbackState == Player.STATE_ENDED) {
                    video_thumb.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    reset = true;

                    playNstop.setText(R.string.play);
                    playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);

                }
            }
        });

        playNstop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears reset, so the next play resumes at the current position. It
                // acts as pause, whereas a short tap acts as stop. Audio has no pause, so its press
                // is left to the tap.
                if (mediaType == 0) return false;
                reset = false;
                playNstop.setText(R.string.play);
                playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                // ExoPlayer handles local video and links resolved by the extractor. Otherwise the
                // YouTube player is paused, if it has been created.
                if (Global.YTExtractor || mediaType == 1) {
                    video_thumb.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    youtube_player_view.setVisibility(View.GONE);
                    simpleExoPlayer.setPlayWhenReady(false);
                } else if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
                // Returning true consumes the long press, so no click follows and the stop branch
                // of onClick does not run.
                return true;
            }
        });

    }

    /**
     * Shows the YouTube view in place of the image and ExoPlayer views, then loads the video id.
     * The first call initializes the player asynchronously with Global.YOUTUBE_API_KEY and loads
     * the video in the success callback; later calls reuse youTubePlayer directly. isPlay chooses
     * loadVideo, which starts playback, or cueVideo, which only prepares it.
     */
    private void loadYoutube(String videoId, boolean isPlay) {
        frame_videoview.setVisibility(View.VISIBLE);
        video_thumb.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        imgContact.setVisibility(View.GONE);
        youtube_player_view.setVisibility(View.VISIBLE);
        if (youTubePlayer == null) {
            youtube_player_view.initialize(Global.YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                    player.setShowFullscreenButton(false);
                    youTubePlayer = player;
                    if (isPlay) {
                        isYoutubePlaying = true;
                        player.loadVideo(videoId, 0);
                    } else {
                        isYoutubePlaying = false;
                        player.cueVideo(videoId, 0);
                    }
                    // These listeners keep isYoutubePlaying and the playNstop label in step with
                    // the player for plays and pauses from any source.
                    player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                        @Override
                        public void onPlaying() {
                            isYoutubePlaying = true;
                            playNstop.setText(R.string.stop);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);
                        }

                        @Override
                        public void onPaused() {
                            isYoutubePlaying = false;
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }

                        @Override
                        public void onStopped() {

                        }

                        @Override
                        public void onBuffering(boolean b) {

                        }

                        @Override
                        public void onSeekTo(int i) {

                        }
                    });
                    player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onLoaded(String s) {

                        }

                        @Override
                        public void onAdStarted() {

                        }

                        @Override
                        public void onVideoStarted() {

                        }

                        // At video end the flag clears, so the next tap in onClick takes the start
                        // branch and calls youTubePlayer.play.
                        @Override
                        public void onVideoEnded() {
                            isYoutubePlaying = false;
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }

                        // A load error resets the button label and shows a short toast.
                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                            Toast.makeText(context, "Unable to load video", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Failure is ignored and youTubePlayer stays null, so the next loadYoutube call
                // tries to initialize again.
                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });
        } else {
            if (isPlay) {
                isYoutubePlaying = true;
                youTubePlayer.loadVideo(videoId, 0);
            } else {
                isYoutubePlaying = false;
                youTubePlayer.cueVideo(videoId, 0);
            }
        }

    }

    /**
     * Single click handler for every button registered in initializeControls, dispatched by view
     * id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_new_contact:
                // Premium has no size limit but needs an existing contact. Lite adds only while
                // fewer than 3 contacts exist, so with 3 it shows the limit toast instead.
                if (PrefManager.PREMIUM) {
                    if (TemporaryData.listContacts.size() > 0) {
                        insertNewContact();
                        list_size.setText("/"
                                + String.valueOf(TemporaryData.listContacts
                                .size()));
                        // Shown again here because insertNewContact ends in
                        // updateControlsInformation, which hides the guide.
                        add_guide.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TemporaryData.listContacts.size() >= 3) {
                        Toast.makeText(context, R.string.lite_is_limited, Toast.LENGTH_SHORT).show();
                    } else {
                        insertNewContact();
                        list_size.setText("/"
                                + String.valueOf(TemporaryData.listContacts
                                .size()));
                        add_guide.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case R.id.cancel:
                // Cancel reloads the stored contact, which resets every field, the pending path
                // and the media type, and so discards edits. It then pauses video and leaves
                // reorder mode.
                updateControlsInformation();
                if (simpleExoPlayer != null && isPlaying()) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }

                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }

                hideMoveButtons();
                break;

            case R.id.delete_contact:

                // The dialog is asynchronous, so this count is set before the user answers. The
                // confirm path refreshes it through updateControlsInformation.
                deleteContactDetails();
                list_size.setText("/" + TemporaryData.listContacts.size());
                break;

            case R.id.exit_button:
                // Audio is stopped here; the ExoPlayer is released in onDestroy after finish.
                if (isSoundPlaying) {
                    isSoundPlaying = audioOperations.stopPlayingSoundFile();
                }

                finish();
                break;

            case R.id.img_contact:
                AppUtility.SOURCE_ACTIVITY = "";

                Intent imageIntent = new Intent(this,
                        ContactImageActivity.class);

                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The result comes back in onActivityResult under RETRIEVE_N_SET_IMAGE_CODE as a
                // pending image URI.
                startActivityForResult(imageIntent, RETRIEVE_N_SET_IMAGE_CODE);
                imgButtonFlag = true;

                Log.d("activity", context.toString());

                break;

            case R.id.more_features:
                Toast.makeText(this, R.string.more_features_in_the_next_version,
                        Toast.LENGTH_SHORT).show();
                break;

            case R.id.move_left:

                // Only the pending order changes, and it never drops below 0. The orderNumber
                // watcher enters edit mode, and the move takes effect in updateContactDetails.
                if (orderCurrentContact > 0) {
                    orderCurrentContact--;
                    orderNumber.setText("" + (orderCurrentContact + 1));
                }
                break;

            case R.id.move_right:

                // The upper bound is the last index. For example, with 4 contacts the order stops
                // at 3, which is shown as 4.
                if (orderCurrentContact < TemporaryData.listContacts.size() - 1) {
                    orderCurrentContact++;
                    orderNumber.setText("" + (orderCurrentContact + 1));
                }

                break;

            case R.id.next_contact:

                // Navigation is refused without a message while detectChangesInContact finds
                // unsaved edits; the user must update or cancel first.
                if (!detectChangesInContact()) {
                    if (currentContactIndex < TemporaryData.listContacts.size() - 1) {

                        // All three players are stopped before switching, so the previous
                        // contact's media does not keep playing.
                        if (isSoundPlaying) {

                            isSoundPlaying = audioOperations.stopPlayingSoundFile();
                            // stopPlayingSoundFile returns the new playing state, so the label
                            // changes only once it reports stopped.
                            if (!isSoundPlaying) {

                                playNstop.setText(R.string.play);
                            }

                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }

                        if (simpleExoPlayer != null && isPlaying()) {
                            simpleExoPlayer.stop();
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }

                        if (youTubePlayer != null) {
                            youTubePlayer.pause();
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                            isYoutubePlaying = false;
                        }

                        Log.v(TAG,
                                "Moving to next contact from current Contact index "
                                        + currentContactIndex);
                        currentContactIndex++;
                        updateControlsInformation();
                    }

                    // Set even at the last contact, so the next ExoPlayer prepare starts from
                    // zero.
                    reset = true;
                }

                break;

            case R.id.playNstop:
                // Type 0 toggles audio through AudioOperations on the pending path, so a file that
                // was picked but not yet saved can be previewed.
                if (mediaType == 0) {
                    if (!isSoundPlaying) {
                        isSoundPlaying = audioOperations
                                .startPlayingSoundFile(this.updated_file_path_sound);
                        if (isSoundPlaying) {

                            playNstop.setText(R.string.stop);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);

                        }


                    } else {
                        isSoundPlaying = audioOperations.stopPlayingSoundFile();
                        if (!isSoundPlaying) {

                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }
                    }
                } else {
                    // Playing means ExoPlayer is ready with playWhenReady, or the YouTube flag is
                    // set. Otherwise this branch starts the media of the current type.
                    if (!isPlaying() && !isYoutubePlaying) { // nothing is playing yet
                        playNstop.setText(R.string.stop);
                        playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);

                        if (mediaType == 1) {
                            frame_videoview.setVisibility(View.VISIBLE);
                            video_thumb.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);
                            imgContact.setVisibility(View.GONE);
                            youtube_player_view.setVisibility(View.GONE);
                            // A fresh source is built from the pending path on every start.
                            // prepare with reset true restarts at zero; false, after a long press,
                            // resumes at the kept position.
                            mediaSource = new ExtractorMediaSource(Uri.parse(updated_file_path_sound),
                                    dataSourceFactory, extractorsFactory, null, null);
                            loopingMediaSource = new LoopingMediaSource(mediaSource);

                            simpleExoPlayer.prepare(mediaSource, reset, reset);
                            simpleExoPlayer.setPlayWhenReady(true);
                            videoView.requestFocus();
                        } else {
                            // With Global.YTExtractor, the link is resolved to a stream and played
                            // in ExoPlayer once extraction finishes. Otherwise the YouTube player
                            // is used.
                            if (Global.YTExtractor) {
                                extractYoutubeUrl(true);
                            } else {
                                // A recreated screen has no YouTube player yet, so it loads one.
                                if (youTubePlayer != null) {
                                    youTubePlayer.play();
                                } else {
                                    loadYoutube(getVideoIdFromYoutubeUrl(updated_file_path_sound), true);
                                }
                            }
                        }

                    } else {
                        // Stop: reset makes the next start begin at zero. ExoPlayer is only paused
                        // and the thumbnail is shown. The YouTube player is paused and sought to
                        // 0, and its onPaused listener clears isYoutubePlaying.
                        reset = true;
                        playNstop.setText(R.string.play);
                        playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);

                        if (Global.YTExtractor || mediaType == 1) {
                            video_thumb.setVisibility(View.VISIBLE);
                            videoView.setVisibility(View.GONE);
                            youtube_player_view.setVisibility(View.GONE);
                            simpleExoPlayer.setPlayWhenReady(false);
                        } else {
                            youTubePlayer.pause();
                            youTubePlayer.seekToMillis(0);
                        }
                    }
                }
                break;

            case R.id.previous_contact:

                if (!detectChangesInContact()) {
                    // Mirrors next_contact, with the lower bound 0.
                    if (currentContactIndex > 0) {

                        if (isSoundPlaying) {

                            isSoundPlaying = audioOperations.stopPlayingSoundFile();
                            if (!isSoundPlaying) {

                                playNstop.setText(R.string.play);
                            }

                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }
                        if (simpleExoPlayer != null && isPlaying()) {
                            simpleExoPlayer.stop();
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                        }

                        if (youTubePlayer != null) {
                            youTubePlayer.pause();
                            playNstop.setText(R.string.play);
                            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
                            isYoutubePlaying = false;
                        }

                        Log.v(TAG,
                                "Moving to Previous contact from current Contact index "
                                        + currentContactIndex);
                        currentContactIndex--;
                        updateControlsInformation();
                    }

                    reset = true;
                }


                break;

            case R.id.sound_file_path:
                AppUtility.SOURCE_ACTIVITY = "";

                Intent soundIntent = new Intent(this,
                        AudioVideoActivity.class);

                // The result comes back under PICK_SOUND_FILE_PATH_CODE with the media type and a
                // pending path.
                soundIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(soundIntent, PICK_SOUND_FILE_PATH_CODE);
                imgButtonFlag = true;

                Log.d("activity", context.toString());

                break;

            case R.id.update:
                // Saves and repositions the contact, then restores the normal layout whether or
                // not reorder mode was open.
                updateContactDetails();
                hideMoveButtons();
                break;

            case R.id.change_order_layout_pos:

                // Reordering needs at least two contacts; with only one there is no other position
                // to move to.
                if (TemporaryData.listContacts.size() > 1) {
                    showMoveButtons();

                } else {
                    Toast.makeText(
                            AdminModeActivity.this,
                            R.string.you_cannot_change_position_because_there_is_only_one_position,
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.current_contact_list:

                // Stores the open list id as the current-list preference, which the
                // LIST_MANAGING_ACTIVITY branch of onCreate reads. It then hands over to the list
                // screen and closes this one.
                prefManager.setCurrentListLT3(TemporaryData.listContactList.get(currentListIndex).getId());

                Intent thisIntent = new Intent(this, ListManagingActivity.class);

                startActivity(thisIntent);
                finish();

                break;

            default:
                break;
        }
    }

    /**
     * Compares the on-screen values with the stored contact and returns true at the first
     * difference, checked in this order: name, phone, sound name, media path, order, image. Paths
     * and image are compared against the stored copies file_path_sound and imageURI, not against
     * the object. The stored name, phone and sound name must not be null, because equals is called
     * on them. For example, stored order 2 with the arrows moved to 1 gives true.
     */
    boolean detectChangesInContact() {

        boolean flag = false;

        if (!currentContactObject.getName()
                .equals(contact_name.getText().toString())) {
            Log.v(TAG, "contact names is changed");
            flag = true;
        } else if (!currentContactObject.getPhone()
                .equals(contact_phone.getText().toString())) {
            Log.v(TAG, "contact number is changed");
            flag = true;
        } else if (!currentContactObject.getSoundName()
                .equals(sound_name.getText().toString())) {
            Log.v(TAG, "SoundName is changed");
            flag = true;
        } else if (!updated_file_path_sound.equals(file_path_sound)) {
            Log.v(TAG, "SoundFilePath is changed");
            flag = true;
        } else if (currentContactObject.getOrder() != orderCurrentContact) {
            Log.v(TAG, "contact order is changed");
            flag = true;
        } else if (!updatedImageURI.equals(imageURI)) {
            Log.v(TAG, "contact names is changed");
            flag = true;
        }

        Log.v(TAG, "In Detecting changes. Changes Detected - " + flag);

        return flag;

    }

    /**
     * Loads the contact at currentContactIndex into every field, resets the pending path and media
     * type to the stored ones, and lays out the views for its media type. It finishes with
     * onInformationUpdated, which undoes the edit mode that the watchers triggered.
     * currentContactIndex must lie inside listContacts.
     */
    void updateControlsInformation() {

        Log.v(TAG, "Updating Controls Information");
        // Also refreshes currentContactObject, so detectChangesInContact compares against this
        // entry.
        currentContactObject = TemporaryData.listContacts.get(currentContactIndex);

        // The stored order is narrowed to int for the index arithmetic used elsewhere.
        orderCurrentContact = (int) currentContactObject.getOrder();
        orderNumber.setText("" + (orderCurrentContact + 1));

        contact_name.setText(currentContactObject.getName());
        contact_phone.setText(currentContactObject.getPhone());
        sound_name.setText(currentContactObject.getSoundName());

        file_path_sound = currentContactObject.getSoundFilePath();
        mediaType = currentContactObject.getType();
        // After a load the pending path equals the stored one, so detectChangesInContact sees no
        // media change.
        updated_file_path_sound = file_path_sound;

        // Type 0 shows the contact image and hides the video container.
        if (mediaType == 0) {
            imgContact.setVisibility(View.VISIBLE);
            frame_videoview.setVisibility(View.GONE);
            imageURI = currentContactObject.getPhoto();
            updatedImageURI = imageURI;
            imageOperations.fillContactImage(
                    currentContactObject.getPhoto(), imgContact,
                    getApplicationContext());
        } else {
            if (mediaType == 1) {
                imgContact.setVisibility(View.GONE);
                frame_videoview.setVisibility(View.VISIBLE);
                video_thumb.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                youtube_player_view.setVisibility(View.GONE);
                /*Setup Video View
                 * */
                retrieveVideoFrameFromVideo(Uri.parse(updated_file_path_sound), video_thumb);
                // A frame from the video becomes the thumbnail and a source is built, but the
                // player is not prepared; a play tap builds its own source.
                mediaSource = new ExtractorMediaSource(Uri.parse(updated_file_path_sound),
                        dataSourceFactory, extractorsFactory, null, null);
                loopingMediaSource = new LoopingMediaSource(mediaSource);
                videoView.requestFocus();
            } else if (mediaType == 2) {
                // Type 2 is cued without playing: the extractor route downloads a thumbnail, and
                // the YouTube route cues the video.
                if (Global.YTExtractor) {
                    extractYoutubeUrl(false);
                } else {
                    loadYoutube(getVideoIdFromYoutubeUrl(updated_file_path_sound), false);
                }
            }
        }


        // Play is enabled only when the stored path is non-empty, so a blank contact cannot be
        // played until media is picked.
        if (!file_path_sound.equals("")) {
            playNstop.setEnabled(true);
        } else {
            playNstop.setEnabled(false);
        }

        onInformationUpdated();

        list_size.setText("/" + TemporaryData.listContacts.size());

    }

    /**
     * Writes both lists, both indexes, the pending order, the field texts, and both the stored and
     * pending paths and image URIs. The restore branch of onCreate reads them back under the same
     * keys. putParcelableArrayList requires the list holders to be ArrayLists of Parcelable
     * objects.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        Log.v(TAG, "In onsaveInstanceState");

        Log.v(TAG, "saving instance of activity");

        savedInstanceState.putParcelableArrayList(AppUtility.SAVED_CONTACT_LIST,
                TemporaryData.listContacts);

        savedInstanceState.putParcelableArrayList(
                AppUtility.SAVED_LIST_CONTACT_LIST, TemporaryData.listContactList);

        savedInstanceState.putInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX,
                currentContactIndex);

        savedInstanceState.putInt(AppUtility.SAVED_CURRENT_LIST_INDEX,
                currentListIndex);

        savedInstanceState.putInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT,
                orderCurrentContact);

        savedInstanceState.putParcelable(
                AppUtility.SAVED_CURRENT_CONTACT_OBJECT, currentContactObject);

        savedInstanceState.putString(AppUtility.SAVED_FILLED_CONTACT_NAME,
                contact_name.getText().toString());
        savedInstanceState.putString(AppUtility.SAVED_FILLED_CONTACT_NUMBER,
                contact_phone.getText().toString());

        savedInstanceState.putString(AppUtility.SAVED_FILLED_IMAGE_URI,
                imageURI);
        savedInstanceState.putString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI,
                updatedImageURI);

        savedInstanceState.putString(AppUtility.SAVED_FILLED_SOUND_NAME,
                sound_name.getText().toString());
        savedInstanceState.putString(AppUtility.SAVED_FILLED_SOUND_FILE_PATH,
                file_path_sound);

        savedInstanceState
                .putString(AppUtility.SAVED_FILLED_UPDATED_SOUND_FILE_PATH,
                        updated_file_path_sound);
        // Same "isAudio" key that the restore branch reads for mediaType.
        savedInstanceState.putInt("isAudio", mediaType);

        Log.v(TAG, "Current Contact Index" + currentContactIndex);
        Log.v(TAG, "Current List Index" + currentListIndex);
        Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
        Log.v(TAG, "Contact Name " + contact_name.getText().toString());
        Log.v(TAG, "");
        Log.v(TAG, "Contact Number " + contact_phone.getText().toString());
    }

    /**
     * Adds updateFactor to the order of every contact from startIdx to endIdx inclusive and writes
     * each one to the database, opening and closing the table for each row. An empty range, with
     * start past end, does nothing. For example, after an insert at index 2 in a list that now
     * holds 5, indexes 3 to 4 go from orders 2 and 3 to 3 and 4.
     */
    void updateOverOrderChange(int startIdx, int endIdx, int updateFactor) {
        Log.v(TAG, "Updating order of other contacts");
        Log.v(TAG, "Start index is " + startIdx + ", End index is " + endIdx
                + ", List size is " + TemporaryData.listContacts.size());

        for (int i = startIdx; i <= endIdx; i++) {

            Log.v(TAG,
                    "Updating order of element with index-"
                            + i
                            + "to"
                            + (TemporaryData.listContacts.get(i).getOrder() + updateFactor));
            TemporaryData.listContacts.get(i).setOrder(
                    TemporaryData.listContacts.get(i).getOrder() + updateFactor);

            ContactObject co = TemporaryData.listContacts.get(i);

            ContactsTableOperations cto = new ContactsTableOperations(this);
            cto.open();

            cto.updateContact(co);

            cto.close();
        }

    }

    /**
     * Applies picker results as pending values only and enters edit mode; nothing is stored until
     * update. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RETRIEVE_N_SET_IMAGE_CODE) {
            if (resultCode == RESULT_OK) {
                Log.v(TAG, "In cnActivityResult");

                Bundle bundle = data.getExtras();

                // Replaces only the pending URI. imageURI keeps the stored one, so
                // detectChangesInContact sees the change.
                updatedImageURI = bundle.getString(AppUtility.FILE_URI);

                imageOperations.fillContactImage(updatedImageURI, imgContact,
                        getApplicationContext());

                onInformationChanged();
            }
        } else if (requestCode == PICK_SOUND_FILE_PATH_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();

                // The picker reports the media type under "isAudio", defaulting to 0.
                mediaType = bundle.getInt("isAudio", 0);
                if (mediaType == 0) { //On Audio File is Selected
                    frame_videoview.setVisibility(View.GONE);
                    imgContact.setVisibility(View.VISIBLE);
                    updated_file_path_sound = bundle.getString("audio_path");
                    // Enables play when the contact had no stored media and a path was picked.
                    // With a stored path, play is already enabled.
                    if (file_path_sound.equals("") && !updated_file_path_sound.equals("")) {
                        playNstop.setEnabled(true);
                    }
                } else if (mediaType == 1) {
                    // Video path: a frame becomes the thumbnail and a source is made ready, while
                    // playback waits for the play tap.
                    video_thumb.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    frame_videoview.setVisibility(View.VISIBLE);
                    imgContact.setVisibility(View.GONE);
                    youtube_player_view.setVisibility(View.GONE);
                    updated_file_path_sound = bundle.getString("video_path");
                    /*Setup Video View
                     * */
                    retrieveVideoFrameFromVideo(Uri.parse(updated_file_path_sound), video_thumb);
                    mediaSource = new ExtractorMediaSource(Uri.parse(updated_file_path_sound),
                            dataSourceFactory, extractorsFactory, null, null);
                    loopingMediaSource = new LoopingMediaSource(mediaSource);

                } else {
                    // Links: the extractor route resolves without playing, while the YouTube route
                    // passes isPlay as true and so starts the video at once.
                    if (Global.YTExtractor) {
                        updated_file_path_sound = bundle.getString("video_path");
                        extractYoutubeUrl(false);
                    } else {
                        updated_file_path_sound = bundle.getString("video_path");
                        loadYoutube(getVideoIdFromYoutubeUrl(updated_file_path_sound), true);

                    }

                }
                // Turns on edit mode so update and cancel appear for the new choice.
                onInformationChanged();
            }
        }
    }

    /**
     * ExoPlayer counts as playing only in STATE_READY with playWhenReady set. Buffering, idle and
     * ended states count as stopped.
     */
    public boolean isPlaying() {
        return (simpleExoPlayer.getPlaybackState() == Player.STATE_READY
                && simpleExoPlayer.getPlayWhenReady());
    }

    /**
     * Turns a content URI into a file path by reading the _data column. On API 19 and later, media
     * document URIs carry an id of the form type:number, and the part after the colon is looked up
     * by _id in MediaStore.Images.Media.EXTERNAL_CONTENT_URI. Other URIs are queried directly, and
     * when that yields no cursor the URI's own path is returned. Null input returns null.
     */
    public String getAudioFilePath(Uri uri) {
        if (uri == null)
            return null;
        if (("com.android.providers.media.documents".equals(uri
                .getAuthority()))
                && (Build.VERSION.SDK_INT >= 19)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] split = documentId.split(":");
            // The document id must contain a colon, since split[1] supplies the selection
            // argument; for example, image:42 looks up _id 42.
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] selectionArgs = new String[1];
            selectionArgs[0] = split[1];
            String[] projection = new String[1];
            projection[0] = "_data";
            Cursor cursor = getContentResolver().query(contentUri,
                    projection, "_id=?", selectionArgs, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            return cursor.getString(columnIndex);
        }
        String[] dataProjection = new String[1];
        dataProjection[0] = "_data";
        Cursor managedCursor = managedQuery(uri, dataProjection, null, null, null);
        if (managedCursor != null) {
            int dataColumnIndex = managedCursor.getColumnIndexOrThrow("_data");
            managedCursor.moveToFirst();
            return managedCursor.getString(dataColumnIndex);
        }
        return uri.getPath();
    }

    /**
     * Makes the delete, move and navigation controls ignore clicks without hiding them;
     * activateControls reverses this.
     */
    void deactivateControls() {
        Log.v(TAG, "Deactivating Controls");

        deleteContact.setClickable(false);
        moveLeft.setClickable(false);
        moveRight.setClickable(false);
        previousContact.setClickable(false);
        nextContact.setClickable(false);
    }

    void activateControls() {
        Log.v(TAG, "Activating Controls");

        deleteContact.setClickable(true);
        moveLeft.setClickable(true);
        moveRight.setClickable(true);
        previousContact.setClickable(true);
        nextContact.setClickable(true);
    }

    /**
     * A released ExoPlayer cannot be used again, which matches the end of the activity. The
     * YouTube player is only paused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
        }
        if (youTubePlayer != null) {
            isYoutubePlaying = false;
            youTubePlayer.pause();
        }
    }

    /**
     * Edit mode: shows update and cancel and hides navigation and add/remove. add_guide appears
     * only when move_guide is not shown, so this call does not put it beside the move guide.
     */
    void onInformationChanged() {

        ((ViewGroup) findViewById(R.id.update_buttons))
                .setVisibility(View.VISIBLE);

        if (move_guide.getVisibility() != View.VISIBLE) {
            add_guide.setVisibility(View.VISIBLE);
        }

        ((ViewGroup) findViewById(R.id.nav_buttons))
                .setVisibility(View.GONE);
        add_remove_layout.setVisibility(View.GONE);
    }

    /**
     * Navigation mode: the reverse of onInformationChanged, which also hides the add guide.
     */
    void onInformationUpdated() {

        ((ViewGroup) findViewById(R.id.update_buttons))
                .setVisibility(View.GONE);

        ((ViewGroup) findViewById(R.id.nav_buttons))
                .setVisibility(View.VISIBLE);
        add_remove_layout.setVisibility(View.VISIBLE);

        add_guide.setVisibility(View.GONE);
    }

    /**
     * Inserts a blank type 0 contact right after the shown one. It stores the contact, puts it at
     * currentContactIndex + 1 with order orderCurrentContact + 1, and raises the order of every
     * later contact by one. For example, with 4 contacts and the current index at 1 with order 1,
     * the new contact gets order 2 at index 2, and the old orders 2 and 3, now at indexes 3 and 4,
     * become 3 and 4.
     */
    void insertNewContact() {
        ContactObject co = new ContactObject();

        // gets list id of current shown list
        co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());

        co.setName("");
        // Relies on list index equalling order, so the new order matches the list slot it takes
        // below.
        co.setOrder(orderCurrentContact + 1);
        co.setPhone("");
        co.setPhoto("");
        co.setSoundName("");

        co.setSoundFilePath("");
        co.setType(0);

        ContactsTableOperations cto = new ContactsTableOperations(this);
        cto.open();

        long id = cto.insertContact(co);

        cto.close();

        if (id != -1L) { // -1 is returned if data is not inserted

            Log.v(TAG, "New contact will be inserted next to contact index "
                    + currentContactIndex);
            currentContactIndex++;
            contact_name.setText("");
            contact_phone.setText("");
            sound_name.setText("");

            file_path_sound = "";
            updated_file_path_sound = "";
            imageURI = "";
            updatedImageURI = "";

            imageOperations.fillContactImage(updatedImageURI, imgContact,
                    getApplicationContext());

            // orderNumber is set before the increment, but updateControlsInformation below reloads
            // it from the new contact.
            orderNumber.setText("" + (orderCurrentContact + 1));

            orderCurrentContact++;
            co.setId(id);
            Log.v(TAG, "New contact's row id " + id);

            TemporaryData.listContacts.add(currentContactIndex, co);
            Log.v(TAG, "Contact Inserted on position " + currentContactIndex);

            Toast.makeText(AdminModeActivity.this, R.string.new_contact_inserted,
                    Toast.LENGTH_SHORT).show();

            // shift the order of the contacts after the inserted one
            if (TemporaryData.listContacts.size() > 0
                    && currentContactIndex < TemporaryData.listContacts.size() - 1) {

                // Runs only when the new contact is not last; appending at the end needs no shift.
                updateOverOrderChange(currentContactIndex + 1,
                        TemporaryData.listContacts.size() - 1, 1);

                onInformationChanged();

            }
        }
        // Shows the new contact, or the current one if the insert failed, and leaves edit mode.
        updateControlsInformation();
    }

    /**
     * Asks for confirmation and, on yes, deletes the shown contact from the database and then from
     * the list, closing the gap in the orders. The table helper is opened before the dialog and
     * closed in the yes handler.
     */
    void deleteContactDetails() {

        final ContactsTableOperations cto = new ContactsTableOperations(this);
        cto.open();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.confirm_deletion);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.sure_you_want_to_delete);

        // On pressing yes button
        alertDialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long c_id = TemporaryData.listContacts.get(
                                currentContactIndex).getId();

                        // If the database delete fails, the in-memory list is left as it was.
                        boolean r = cto.deleteContact(c_id);
                        Log.v(TAG, "Contact deleted in db with index "
                                + currentContactIndex);

                        if (r) {

                            // First contact: with others left, it is removed and every remaining
                            // order drops by one. If it was the only contact, a blank replacement
                            // is inserted so a contact object remains to edit.
                            if (currentContactIndex == 0) {
                                if (TemporaryData.listContacts.size() > 1) {

                                    TemporaryData.listContacts
                                            .remove(currentContactIndex);
                                    updateOverOrderChange(currentContactIndex,
                                            TemporaryData.listContacts.size() - 1, -1);
                                    updateControlsInformation();
                                } else if (TemporaryData.listContacts.size() == 1) {

                                    TemporaryData.listContacts
                                            .remove(currentContactIndex);
                                    insertFirstContactInList();
                                }

                            } else if (currentContactIndex == TemporaryData.listContacts
                                    .size() - 1) { // If current index is the
                                // last element in list

                                TemporaryData.listContacts
                                        .remove(TemporaryData.listContacts.size() - 1);
                                // Last contact: nothing follows it, so no order shift is needed,
                                // and the previous contact is shown.
                                currentContactIndex--;
                                updateControlsInformation();

                            } else {

                                // Middle contact: the next contact slides into the same index and
                                // later orders drop by one; for example, deleting index 2 of 5
                                // turns orders 3 and 4 into 2 and 3. updateContactDetails then
                                // saves the contact now shown, whose order already equals its
                                // index.
                                if (currentContactIndex > 0) {
                                    TemporaryData.listContacts
                                            .remove(currentContactIndex);
                                    updateOverOrderChange(currentContactIndex,
                                            TemporaryData.listContacts.size() - 1, -1);
                                    updateControlsInformation();

                                    updateContactDetails();

                                }
                            }

                        }
                        cto.close();
                        dialog.dismiss();
                    }
                });

        // On pressing cancel button
        alertDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        alertDialog.show();
    }

    /**
     * Copies the fields into the list entry at currentContactIndex and writes it to the database.
     * On success the entry moves in the list to orderCurrentContact, and the contacts it passed
     * shift by one. Moving index 3 to order 1 inserts it at 1, so old indexes 1 and 2 now sit at 2
     * and 3 and get +1. Moving index 1 to order 3 sends old 2 and 3 to 1 and 2, and they get -1.
     */
    void updateContactDetails() {

        Log.v(TAG, "Updating Contact with currentContectIndex "
                + currentContactIndex + " and " + orderCurrentContact);

        TemporaryData.listContacts.get(currentContactIndex).setName(
                contact_name.getText().toString());
        TemporaryData.listContacts.get(currentContactIndex).setPhone(
                contact_phone.getText().toString());
        TemporaryData.listContacts.get(currentContactIndex).setPhoto(
                updatedImageURI);
        TemporaryData.listContacts.get(currentContactIndex).setOrder(
                orderCurrentContact);

        TemporaryData.listContacts.get(currentContactIndex).setSoundName(
                sound_name.getText().toString());

        TemporaryData.listContacts.get(currentContactIndex).setSoundFilePath(
                updated_file_path_sound);

        TemporaryData.listContacts.get(this.currentContactIndex).setType(mediaType);

        list_size.setText("/" + TemporaryData.listContacts.size());

        currentContactObject = TemporaryData.listContacts
                .get(currentContactIndex);

        ContactsTableOperations cto = new ContactsTableOperations(this);
        cto.open();

        boolean r = cto.updateContact(currentContactObject);

        cto.close();

        if (r) {

            // Removing first means the insert index counts positions without the moved contact,
            // which matches its new order.
            TemporaryData.listContacts.remove(currentContactIndex); // remove it
            // onCurrentIndex
            TemporaryData.listContacts.add(orderCurrentContact,
                    currentContactObject);
            // update over order change .. note both commands must be in this
            // mentioned order

            Log.v(TAG,
                    "Contact has been shifted in contactList from position "
                            + currentContactIndex + " to position "
                            + orderCurrentContact);

            // Equal order and index means no other contact moved, so nothing is shifted.
            if (orderCurrentContact < currentContactIndex) {
                Log.v(TAG, "Updating order of contacts from Index "
                        + (orderCurrentContact + 1) + " to "
                        + currentContactIndex);
                updateOverOrderChange(orderCurrentContact + 1, currentContactIndex, +1);
                // updated order over all below elements in list
            } else if (orderCurrentContact > currentContactIndex) {
                Log.v(TAG, "Updating order of contacts from Index "
                        + currentContactIndex + " to "
                        + (orderCurrentContact - 1));
                updateOverOrderChange(currentContactIndex, orderCurrentContact - 1, -1);
                // updated order over all below elements in list
            }

            Toast.makeText(AdminModeActivity.this, R.string.entry_updated,
                    Toast.LENGTH_SHORT).show();
        }

        // The shown contact follows the moved entry, and the reload then leaves edit mode.
        currentContactIndex = orderCurrentContact;

        updateControlsInformation();
    }

    /**
     * Callback of AudioOperations.AudioFileCompleteListener. It stores the reported state and
     * resets the button only when playback has stopped.
     */
    @Override
    public void updateStateofAudioControls(boolean isSoundPlaying) {
        this.isSoundPlaying = isSoundPlaying;

        if (!isSoundPlaying) {

            playNstop.setText(R.string.play);
            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);

        }

    }

    /**
     * Reorder mode: shows the arrows and the move guide with update and cancel, and hides
     * navigation and add/remove. The top controls and play area become INVISIBLE, which keeps
     * their space in the layout, unlike GONE. The contact image stops responding to clicks.
     */
    public void showMoveButtons() {
        ImageView move_right = (ImageView) findViewById(R.id.move_right);
        ImageView move_left = (ImageView) findViewById(R.id.move_left);
        move_right.setVisibility(View.VISIBLE);
        move_left.setVisibility(View.VISIBLE);
        move_guide.setVisibility(View.VISIBLE);
        add_guide.setVisibility(View.GONE);
        add_remove_layout.setVisibility(View.GONE);

        update_buttons.setVisibility(View.VISIBLE);
        nav_buttons.setVisibility(View.GONE);

        exitButton.setVisibility(View.INVISIBLE);
        more_features.setVisibility(View.INVISIBLE);
        current_contact_list.setVisibility(View.INVISIBLE);
        ViewGroup play_rec_layout = (ViewGroup) findViewById(R.id.play_rec_layout);
        play_rec_layout.setVisibility(View.INVISIBLE);

        imgContact.setClickable(false);
    }

    /**
     * Leaves reorder mode by restoring every view that showMoveButtons changed; add_guide is set
     * visible rather than returned to its earlier state.
     */
    public void hideMoveButtons() {

        ImageView move_right = (ImageView) findViewById(R.id.move_right);
        ImageView move_left = (ImageView) findViewById(R.id.move_left);
        move_right.setVisibility(View.GONE);
        move_left.setVisibility(View.GONE);
        move_guide.setVisibility(View.GONE);
        add_guide.setVisibility(View.VISIBLE);
        add_remove_layout.setVisibility(View.VISIBLE);

        update_buttons.setVisibility(View.GONE);
        nav_buttons.setVisibility(View.VISIBLE);

        exitButton.setVisibility(View.VISIBLE);
        more_features.setVisibility(View.VISIBLE);
        current_contact_list.setVisibility(View.VISIBLE);
        ViewGroup play_rec_layout = (ViewGroup) findViewById(R.id.play_rec_layout);
        play_rec_layout.setVisibility(View.VISIBLE);

        imgContact.setClickable(true);
    }

    /**
     * Puts a frame of the video into imageView as a thumbnail. Without arguments, getFrameAtTime
     * lets the retriever choose a representative frame. Any failure is logged and leaves the image
     * unchanged, and the retriever is released in every case.
     */
    public void retrieveVideoFrameFromVideo(Uri videoPath, ImageView imageView) {

        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(AdminModeActivity.this, videoPath);
            Bitmap bmFrame = mediaMetadataRetriever.getFrameAtTime();
            imageView.setImageBitmap(bmFrame);
        } catch (Exception ex) {
            Log.e(TAG, "retrieveVideoFrameFromVideo: " + ex.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                // release can throw IOException, so it gets its own catch inside finally.
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e) { Log.e(TAG, "release: " + e.getMessage()); }
            }
        }
    }

    /**
     * Extraction runs asynchronously. The media source and the visible views are set, and a play
     * request is started, only in the callback, and only when the itag 18 stream was found.
     */
    private void extractYoutubeUrl(final Boolean play) {
        YouTubeExtractor mExtractor = new YouTubeExtractor(this) {

            @Override
            protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {

                // ytFiles is keyed by the number the extractor assigns to each stream. Only key 18
                // is used; without it, nothing changes on screen and no message appears.
                if (ytFiles != null && ytFiles.get(18) != null) {
                    frame_videoview.setVisibility(View.VISIBLE);
                    imgContact.setVisibility(View.GONE);
                    youtube_player_view.setVisibility(View.GONE);
                    // Playing shows the player view. Cueing shows the thumbnail, downloaded from
                    // the largest image URL in the metadata.
                    if (play) {
                        video_thumb.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                    } else {
                        video_thumb.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        //Download Youtube Thumbnail
                        new ImageLoadTask(vMeta.getMaxResImageUrl(), video_thumb).execute();
                    }

                    mediaSource = new ExtractorMediaSource(Uri.parse(ytFiles.get(18).getUrl()),
                            dataSourceFactory, extractorsFactory, null, null);
                    loopingMediaSource = new LoopingMediaSource(mediaSource);
                    videoView.requestFocus();
                    // With reset set, any playback in progress is stopped before the new source is
                    // prepared.
                    if (reset) {
                        if (isPlaying()) {
                            simpleExoPlayer.stop();
                            simpleExoPlayer.setPlayWhenReady(false);
                        }
                    }
                    if (play) {
                        // Same reset rule as in onClick: true starts at zero, false resumes.
                        simpleExoPlayer.prepare(mediaSource, reset, reset);
                        simpleExoPlayer.setPlayWhenReady(true);
                    }

                }
            }
        };
        // Works on the pending path, so a link that was picked but not yet saved can be played.
        mExtractor.extract(updated_file_path_sound, true, true);
    }

    /**
     * Returns the text after the first known link marker (watch?v=, /videos/, embed/, youtu.be/,
     * /v/, /e/ and their percent-encoded forms) up to the next #, &, ? or newline, or null when
     * none matches. The lookbehind keeps the marker out of the match, so group() holds only the
     * id. For example, a link ending in watch?v=abc123&t=5 gives abc123.
     */
    public static String getVideoIdFromYoutubeUrl(String youtubeUrl) {
        String expression = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(youtubeUrl);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Downloads an image on a background thread and sets it on the given view on the UI thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any failure returns null, and onPostExecute then sets a null bitmap, which clears
            // the view.
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so touching the view here is allowed.
            imageView.setImageBitmap(result);
        }
    }
}
