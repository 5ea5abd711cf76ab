/*
 * Reads a video path from its intent, plays the video on a loop under a save button, and converts
 * it to a GIF with GifConverter when the button is tapped. A public GIF is moved into the album
 * and added as a media item; a private one is handed to EncryptedFileManager. Every outcome ends
 * in done on the UI thread: a uri sets RESULT_OK and finishes, and null shows an error and
 * re-enables the button.
 */
package com.talsabex.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.talsabex.camera.av.edit.GifConverter;
import com.talsabex.camera.files.FileUtils;
import com.talsabex.camera.gallery.encrypt.EncryptCallback;
import com.talsabex.camera.gallery.encrypt.EncryptedFileManager;
import com.ygy.mini.two.photo.R;

import java.io.File;

/**
 * The dynamic-video editor in its plainest form: plays the video, and saves it as a GIF to the
 * album (or the private box for a private video), answering RESULT_OK with the new item's uri.
 */
public class VideoEditActivity extends Activity {

    /**
     * The caller gets the result in onActivityResult under requestCode; the extra keys must match
     * the ones onCreate reads.
     */
    public static void startVideoEditActivity(Activity activity, String path, int requestCode, boolean isPrivate) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("isPrivate", isPrivate);
        activity.startActivityForResult(intent, requestCode);
    }

    private String path;
    private boolean isPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        isPrivate = getIntent().getBooleanExtra("isPrivate", false);
        // A missing path, or one that is not a file, ends the screen at once without setting a
        // result.
        if (path == null || !new File(path).isFile()) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        VideoView video = new VideoView(this);
        // If decryption returns null, the path stays that of the encrypted file, which is then
        // both played and converted.
        if (isPrivate) {
            // the decrypted copy both plays and is turned into the GIF
            File copy = EncryptedFileManager.decryptToFile(this, Uri.fromFile(new File(path)), true);
            if (copy != null) {
                path = copy.getPath();
            }
        }
        video.setVideoURI(Uri.fromFile(new File(path)));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the player once it is prepared, so the preview repeats until
                // the screen closes.
                mp.setLooping(true);
            }
        });
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button save = new Button(this);
        // The id lets done find the button again to re-enable it after a failure.
        save.setId(R.id.preview_save_gif);
        save.setText(R.string.preview_save_gif);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so a second tap cannot start another conversion
                // while one is running.
                v.setEnabled(false);
                saveGif();
            }
        });
        root.addView(save, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        video.start();
    }

    private void saveGif() {
        try {
            // The GIF is written to a fresh output path from FileUtils; if building or starting
            // the converter throws, the catch below reports a failure.
            new GifConverter(new File(path), FileUtils.getOutputPath(this, FileUtils.TYPE_GIF),
                    new GifConverter.GifProgressCallback() {
                        @Override
                        public void onFailed(File file) {
                            // The partial output is deleted so no broken GIF is left behind.
                            file.delete();
                            done(null);
                        }

                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onSuccess(File file) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decoding only the bounds fills outWidth and outHeight without
                            // loading pixels, which gives the size for the media records.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getPath(), options);
                            if (isPrivate) {
                                // The current time in milliseconds serves as the stored name, and
                                // the uri reaches done only when encryption reports that it is
                                // complete.
                                EncryptedFileManager.encryptFile(VideoEditActivity.this, file.getPath(),
                                        String.valueOf(System.currentTimeMillis()), FileUtils.getGifMimeType(),
                                        file.length(), options.outWidth, options.outHeight, 0, new EncryptCallback() {
                                            @Override
                                            public void onComplete(Uri srcUri, Uri encryptedUri) {
                                                done(encryptedUri);
                                            }
                                        });
                            } else {
                                File moved = FileUtils.moveToAlbum(VideoEditActivity.this, file, FileUtils.getGifMimeType());
                                // The moved file's name, length and path describe the new album
                                // entry; the length is cast to int.
                                done(FileUtils.insertMedia(VideoEditActivity.this, moved.getName(),
                                        FileUtils.getGifMimeType(), System.currentTimeMillis(), null, 0,
                                        (int) moved.length(), moved.getPath(), options.outWidth, options.outHeight));
                            }
                        }
                    }).start();
        } catch (Exception e) {
            done(null);
        }
    }

    private void done(final Uri uri) {
        // Posting to the UI thread lets done be called from any thread, including the converter's
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null uri means failure: the tq message is shown and the button works again so
                // the user can retry.
                if (uri == null) {
                    Toast.makeText(VideoEditActivity.this, R.string.tq, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.preview_save_gif).setEnabled(true);
                    return;
                }
                Toast.makeText(VideoEditActivity.this, R.string.kt, Toast.LENGTH_SHORT).show();
                // The new item's uri goes back as the data of the result intent.
                setResult(RESULT_OK, new Intent().setData(uri));
                finish();
            }
        });
    }
}
