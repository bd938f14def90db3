package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.BaseClickListener;

final class MBridgeVideoViewPlayClick extends BaseClickListener {
   /**
    * The click reaches the video view only through this reference's videoView field.
    */
   final MBridgeVideoView$12 owner;

   /**
    * A null outer is accepted here but throws NullPointerException on the first click.
    */
   MBridgeVideoViewPlayClick(MBridgeVideoView$12 outer) {
      this.owner = outer;
   }

   // Forwards the click to the video view as a "video_play_click" event.
   @Override
   protected final void onVideoPlayClick(View view) {
      MBridgeVideoView.access$53100(this.owner.videoView, "video_play_click");
   }
}
