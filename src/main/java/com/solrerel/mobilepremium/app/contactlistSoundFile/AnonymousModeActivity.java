/*
 * Drives the end-user Music screen. onCreate either restores the lists and position from the saved
 * state or loads the entries of the default type 3 list. updateControlsInformation then shows the
 * entry at currentContactIndex and copies its media path and type into file_path_sound and
 * mediaType. The play button toggles between playMedia and stopMedia, which branch on mediaType to
 * AudioOperations, the VideoView or the YouTube player. isMediaPlaying is the flag that these
 * methods and the completion callbacks keep in step. The entries and lists live in TemporaryData's
 * static lists, and onSaveInstanceState writes them back into the bundle.
 */
package com.solrerel.mobilepremium.app.contactlistSoundFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.BaseAnonymousModeActivity;
import com.solrerel.mobilepremium.Global;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.AudioOperations;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.PrefManager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Music screen for the end user. It shows the entries of the default type 3 list one at a time
 * (photo, name, title) and plays the entry's media by its type, as the admin screen stores it:
 * 0 an audio file, 1 a local video, 2 a YouTube link.
 */
public class AnonymousModeActivity extends BaseAnonymousModeActivity implements
        View.OnClickListener, AudioOperations.AudioFileCompleteListener {
    String TAG = "SoundAnonymousModeActivity";

    TextView contact_name, sound_name, currentContactList, orderNumber, list_size;
    ImageView imgContact;
    Button nextContact, previousContact, playNstop;
    ImageButton exitButton;

    FrameLayout frame_videoview;
    VideoView videoView;
    MediaController mediaController;
    YouTubePlayerView youtube_player_view;
    YouTubePlayer youTubePlayer;

    /**
     * currentListIndex points into TemporaryData.listContactList and currentContactIndex into
     * TemporaryData.listContacts. orderCurrentContact is the shown entry's stored order and is
     * used only for display.
     */
    int currentListIndex, currentContactIndex, orderCurrentContact;
    /**
     * Type of the shown entry: 0 audio, 1 local video, 2 YouTube link.
     */
    int mediaType = 0;
    /**
     * Media of the shown entry, read by all three play paths: a sound file for AudioOperations, a
     * Uri string for the VideoView, or a YouTube URL for the player.
     */
    String file_path_sound = "";
    /**
     * True while the shown entry's media plays or a YouTube load is pending; the play button reads
     * it to choose between stop and play.
     */
    boolean isMediaPlaying = false;

    ContactObject currentContactObject;
    ListObject currentListObject;

    ImageOperations io;
    AudioOperations ao;
    PrefManager pm;
    SharedPreferences appPrefs;
    /**
     * Read from the preferences in onCreate, which runs before onStart, so the prompt decision in
     * onStart sees the stored setting.
     */
    Boolean audioAssistance = false;

    @Override
    protected void onStart() {
        super.onStart();

        // The previous prompt is released before its reference is replaced, so it does not play on.
        if (HomeActivity.mPlayerSubApp != null) {
            HomeActivity.mPlayerSubApp.release();
        }
        // The prompt naming the sub-app is created on every start, so returning to the screen
        // plays it again when audio assistance is on.
        HomeActivity.mPlayerSubApp = MediaPlayer.create(getBaseContext(), R.raw.soundsubapp3);
        if (HomeActivity.mPlayerSubApp.isPlaying()) {
            HomeActivity.mPlayerSubApp.stop();
            HomeActivity.mPlayerSubApp.release();
        }
        if (audioAssistance)
            HomeActivity.mPlayerSubApp.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen (exit, back, the idle timeout) stops whatever is playing.
        stopMedia();
        if (HomeActivity.mPlayerSubApp.isPlaying()) {
            HomeActivity.mPlayerSubApp.stop();
            HomeActivity.mPlayerSubApp.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "In onCreate Method");

        appPrefs = getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        audioAssistance = appPrefs.getBoolean(AppUtility.AUDIO_ASSISTANCE_ENABLED, false);

        pm = new PrefManager(getApplicationContext());
        io = new ImageOperations(this);
        ao = new AudioOperations(this);

        setContentView(R.layout.activity_sound_anony_mode);

        initializeControls();
        // Starts in the idle state: photo visible, video frame gone, play label shown and
        // isMediaPlaying false.
        updateStateofAudioControls(false);

        Bundle extras = getIntent().getExtras();
        // SOURCE_ACTIVITY tells how the screen was opened; only FIRST_ACTIVITY reloads the entries
        // from the database.
        int activity = extras.getInt(com.solrerel.mobilepremium.utils.AppUtility.SOURCE_ACTIVITY);

        // A saved state takes precedence over the launch extras, so a recreated screen keeps its
        // list and position instead of going back to the first entry.
        if (savedInstanceState != null) {
            Log.v(TAG, "Restoring data");
            TemporaryData.listContacts = savedInstanceState
                    .getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST);
            TemporaryData.listContactList = savedInstanceState
                    .getParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST);
            currentContactIndex = savedInstanceState
                    .getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX);
            currentListIndex = savedInstanceState
                    .getInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX);

        } else if (activity == com.solrerel.mobilepremium.utils.AppUtility.FIRST_ACTIVITY) {
            currentContactIndex = 0;
            // The stored default list id is mapped to an index; an id that matches no list falls
            // back to list 0.
            currentListIndex = getCurrentListIndex(pm.getDefaultListLT3());

            ContactsTableOperations cto = new ContactsTableOperations(this);
            cto.open();
            // Only the entries of the chosen list are loaded here; the list of lists itself must
            // already be in TemporaryData.
            TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());
            cto.close();
        }

        // With neither a saved state nor FIRST_ACTIVITY, both indexes keep their default 0 and
        // whatever lists TemporaryData already holds are used.
        currentListObject = TemporaryData.listContactList.get(currentListIndex);
        currentContactList.setText(currentListObject.getName());

        // With no entries the navigation and play buttons are made unclickable, so nothing
        // indexes into the empty list.
        if (TemporaryData.listContacts.size() > 0) {
            updateControlsInformation();
        } else {
            Toast.makeText(this, R.string.no_entry_present_in_default_collecton,
                    Toast.LENGTH_LONG).show();
            playNstop.setEnabled(false);
            previousContact.setClickable(false);
            nextContact.setClickable(false);
        }

        // The total is shown as "/n" beside the order number, for example "/0" for an empty list.
        list_size.setText("/" + TemporaryData.listContacts.size());
    }

    /**
     * Returns the index of the list with this id, or 0 when none matches.
     */
    int getCurrentListIndex(long list_id) {
        // Example: list ids [5, 9, 12] with list_id 9 give 1, while list_id 7 gives 0, the same
        // result as a match on the first list.
        int index = 0;
        for (int i = 0; i < TemporaryData.listContactList.size(); i++) {
            if (list_id == TemporaryData.listContactList.get(i).getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    void initializeControls() {
        imgContact = (ImageView) findViewById(R.id.img_contact);
        currentContactList = (TextView) findViewById(R.id.current_contact_list);
        nextContact = (Button) findViewById(R.id.next_contact);
        previousContact = (Button) findViewById(R.id.previous_contact);
        exitButton = (ImageButton) findViewById(R.id.exit_button);
        contact_name = (TextView) findViewById(R.id.contact_name);
        sound_name = (TextView) findViewById(R.id.sound_name);
        orderNumber = (TextView) findViewById(R.id.order_number);
        list_size = (TextView) findViewById(R.id.list_size);
        playNstop = (Button) findViewById(R.id.playNstop);

        frame_videoview = (FrameLayout) findViewById(R.id.frame_videoview);
        videoView = (VideoView) findViewById(R.id.videoView);
        youtube_player_view = (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        // One controller serves every local video; playMedia attaches it to the VideoView on each
        // play.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // A finished video brings the photo and the play label back.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateStateofAudioControls(false);
            }
        });

        // The four controls share onClick, which switches on the view id.
        exitButton.setOnClickListener(this);
        previousContact.setOnClickListener(this);
        nextContact.setOnClickListener(this);
        playNstop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_button:
                stopMedia();
                finish();
                break;

            case R.id.next_contact:
                // At the last entry the tap does nothing; with 5 entries, index 4 stays 4.
                if (currentContactIndex < TemporaryData.listContacts.size() - 1) {
                    Log.v(TAG, "Moving to next contact from current Contact index "
                            + currentContactIndex);
                    // Media is stopped before the index moves because stopMedia branches on
                    // mediaType, which still belongs to the old entry until
                    // updateControlsInformation replaces it.
                    stopMedia();
                    currentContactIndex++;
                    updateControlsInformation();
                }
                break;

            case R.id.previous_contact:
                // At index 0 the tap is ignored.
                if (currentContactIndex > 0) {
                    Log.v(TAG, "Moving to Previous contact from current Contact index "
                            + currentContactIndex);
                    stopMedia();
                    currentContactIndex--;
                    updateControlsInformation();
                }
                break;

            case R.id.playNstop:
                // The one button toggles: the flag decides which way, and playMedia or stopMedia
                // then sets the matching label.
                if (isMediaPlaying) {
                    stopMedia();
                } else {
                    playMedia();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Plays the shown entry's media by its type. The sub-app prompt is stopped first so it does
     * not overlap the media.
     */
    void playMedia() {
        if (HomeActivity.mPlayerSubApp != null && HomeActivity.mPlayerSubApp.isPlaying()) {
            HomeActivity.mPlayerSubApp.stop();
        }

        if (mediaType == 0) {
            // For audio, the flag takes whether AudioOperations reports a successful start; if it
            // reports false, the label stays on play.
            isMediaPlaying = ao.startPlayingSoundFile(file_path_sound);
        } else if (mediaType == 1) {
            // Passing true shows the VideoView and hides the photo and the YouTube view.
            showVideoFrame(true);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri.parse(file_path_sound));
            videoView.requestFocus();
            videoView.start();
            // The flag is set at once, without waiting for playback to begin; the completion
            // listener later clears it through updateStateofAudioControls.
            isMediaPlaying = true;
        } else {
            showVideoFrame(false);
            loadYoutube();
            // The flag is set before the player may be ready, so the initialization callback can
            // see that playback is still wanted.
            isMediaPlaying = true;
        }

        if (isMediaPlaying) {
            playNstop.setText(R.string.stop);
            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop48_8, 0, 0, 0);
        }
    }

    /**
     * Creates the YouTube player on first use and loads the shown entry's video from its start.
     */
    void loadYoutube() {
        // The first call only starts initialization; the video is loaded once the success callback
        // calls loadYoutube again with youTubePlayer set.
        if (youTubePlayer == null) {
            youtube_player_view.initialize(Global.YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
                    player.setShowFullscreenButton(false);
                    // The player is stored before the recheck so that the nested loadYoutube call
                    // takes the loadVideo branch.
                    youTubePlayer = player;
                    // The user may have stopped or left the entry before the player came.
                    if (isMediaPlaying && mediaType == 2) {
                        loadYoutube();
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    // On failure the screen goes back to the idle state, which also clears
                    // isMediaPlaying.
                    updateStateofAudioControls(false);
                }
            });
        } else {
            // The video id is taken from the stored link, and playback starts at 0 ms.
            youTubePlayer.loadVideo(AdminModeActivity.getVideoIdFromYoutubeUrl(file_path_sound), 0);
        }
    }

    /**
     * Stops any playing media and shows the entry's photo and the play label again.
     */
    void stopMedia() {
        // When nothing plays, only the idle view is restored, so exit, navigation and onStop can
        // all call this while idle.
        if (isMediaPlaying) {
            if (mediaType == 0) {
                ao.stopPlayingSoundFile();
            } else if (mediaType == 1) {
                videoView.stopPlayback();
            } else if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        }
        updateStateofAudioControls(false);
    }

    /**
     * Called by AudioOperations when the audio file ends, and by the video views when they stop.
     */
    @Override
    public void updateStateofAudioControls(boolean isPlaying) {
        // Only the false case changes the view; true just sets the flag and leaves the label to
        // playMedia.
        isMediaPlaying = isPlaying;
        if (!isPlaying) {
            imgContact.setVisibility(View.VISIBLE);
            frame_videoview.setVisibility(View.GONE);
            playNstop.setText(R.string.play);
            playNstop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play48_8, 0, 0, 0);
        }
    }

    /**
     * The video frame takes the photo's place while a video plays: the VideoView for a local
     * video, the YouTube view for a link.
     */
    void showVideoFrame(boolean local) {
        imgContact.setVisibility(View.GONE);
        frame_videoview.setVisibility(View.VISIBLE);
        videoView.setVisibility(local ? View.VISIBLE : View.GONE);
        youtube_player_view.setVisibility(local ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the entry at currentContactIndex, which must be within the list.
     */
    void updateControlsInformation() {
        Log.v(TAG, "Updating Controls Information");
        currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
        // The order is stored as a long and narrowed to int for display.
        orderCurrentContact = (int) currentContactObject.getOrder();

        // The stored order is 0-based and shown 1-based.
        orderNumber.setText("" + (orderCurrentContact + 1));
        contact_name.setText(currentContactObject.getName());
        sound_name.setText(currentContactObject.getSoundName());
        list_size.setText("/" + TemporaryData.listContacts.size());

        file_path_sound = currentContactObject.getSoundFilePath();
        // mediaType follows the entry, so the next playMedia or stopMedia takes this entry's
        // branch.
        mediaType = currentContactObject.getType();

        io.fillContactImage(currentContactObject.getPhoto(), imgContact, getApplicationContext());

        // Without a stored file there is nothing to play.
        playNstop.setEnabled(file_path_sound != null && !file_path_sound.equals(""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "saving instance of activity");

        // Both lists and both indexes are saved, so onCreate's restore branch can rebuild the
        // screen without the database.
        outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CONTACT_LIST,
                TemporaryData.listContacts);
        outState.putParcelableArrayList(com.solrerel.mobilepremium.utils.AppUtility.SAVED_LIST_CONTACT_LIST,
                TemporaryData.listContactList);
        outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_CONTACT_INDEX, currentContactIndex);
        outState.putInt(com.solrerel.mobilepremium.utils.AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);
    }
}
