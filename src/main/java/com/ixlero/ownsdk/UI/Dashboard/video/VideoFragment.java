/*
 * Plays the video of a VideoData passed through the fragment arguments. URLs naming a YouTube host
 * load in the web view with JavaScript on. Every other URL streams in the VideoView with media
 * controls and starts as soon as it is prepared. onDestroyView stops playback so the player does
 * not run on after its view.
 */
package com.ixlero.ownsdk.UI.Dashboard.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import androidx.fragment.app.Fragment;

import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.databinding.FragmentVideoBinding;

/** A section's video full screen: a YouTube link in the web view, any other URL played in the video view. */
public class VideoFragment extends Fragment {

    VideoData videoData;
    FragmentVideoBinding videoBinding;

    public VideoFragment() {
    }

    public VideoFragment(VideoData videoData) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("videoData", videoData);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoBinding = FragmentVideoBinding.inflate(inflater, container, false);
        videoData = (VideoData) getArguments().getSerializable("videoData");
        videoBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        String url = videoData.getVideo_url();
        // A plain substring test: any URL containing either host text, anywhere in it, goes to the
        // web view.
        if (url.contains("youtube.com") || url.contains("youtu.be")) {
            videoBinding.videoView.setVisibility(View.GONE);
            videoBinding.webView.setVisibility(View.VISIBLE);
            videoBinding.webView.getSettings().setJavaScriptEnabled(true);
            videoBinding.webView.loadUrl(url);
        } else {
            MediaController controller = new MediaController(getActivity());
            // The controls are anchored to the video view so they appear over it.
            controller.setAnchorView(videoBinding.videoView);
            videoBinding.videoView.setMediaController(controller);
            videoBinding.videoView.setVideoURI(Uri.parse(url));
            // Playback starts only once the source is prepared; setVideoURI alone does not start
            // it.
            videoBinding.videoView.setOnPreparedListener(player -> videoBinding.videoView.start());
        }
        return videoBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the VideoView's playback whenever the view is torn down, whichever branch was
        // taken.
        videoBinding.videoView.stopPlayback();
    }
}
