/*
 * Plays one video whose URL arrives in the intent built by intentFor. onCreate connects a
 * VideoView to the app's own MediaController and registers this activity as the prepared, error
 * and completion listener. A spinner stays visible from then until the player is prepared or
 * fails. Playback starts only after preparation finishes. Both the end of the video and a
 * confirmed error close the activity through onCompletion.
 */
package ru.dortaria.engster.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.player.MediaController;
import ru.dortaria.engster.utils.L;

public class VideoPlayerActivity extends ToolbarActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String EXTRA_URL = "extra_url";

    private ProgressBar mProgressBar;
    private VideoView mVideoView;

    public static Intent intentFor(Context context, String url){
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.putExtra(EXTRA_URL, url);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        setDisplayLogoEnabled(false);
        setTitle(R.string.app_name);

        // Skipped when getToolbar returns null. The same value, null or not, is passed to the
        // media controller below.
        if(getToolbar() != null) getToolbar().setBackgroundResource(R.color.colorPrimaryPlayer);

        this.mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        this.mVideoView = (VideoView)findViewById(R.id.video_view);

        String videoUrl = getIntent().getStringExtra(EXTRA_URL);
        L.e(">>>" + videoUrl);

        MediaController mediaController = new MediaController(this);
        mediaController.setToolbar(getToolbar());

        Uri videoUri = Uri.parse(videoUrl);
        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoURI(videoUri);

        mProgressBar.setVisibility(View.VISIBLE);
        mVideoView.requestFocus();

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mProgressBar.setVisibility(View.GONE);
        // Starting is deferred to this callback because the video source has to be prepared before
        // it can play.
        mVideoView.start();
    }

    @Override
    public boolean onError(final MediaPlayer mp, int what, int extra) {
        mProgressBar.setVisibility(View.GONE);
        // The same message is shown whatever the what and extra codes say.
        int messageId = R.string.video_error;
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.video_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onCompletion(mp);
                    }
                })
                .setCancelable(false)
                .show();

        // Returning true marks the error as handled, so the player does not call onCompletion
        // itself. The dialog button calls it instead, and setCancelable(false) leaves that button
        // as the only way out.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached both at the normal end of playback and from the error dialog, so any finished or
        // failed playback closes the screen.
        finish();
    }
}
