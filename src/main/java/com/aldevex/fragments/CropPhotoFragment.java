/*
 * Shows a photo loaded from a file path in a crop view and, on save, uploads the cropped image as
 * a PNG to the profile-photo endpoint on a background AsyncTask. newInstance stores the path in
 * the arguments and retains the instance, so savePhotoTask survives rotation and createContentView
 * can restore the progress display from it. While running, SavePhotoTask hides both buttons and
 * feeds upload progress to the crop view. On success it caches the new photo URL, posts an
 * AgentEvent, refreshes the edit and profile fragments if present and closes; on failure it
 * restores the buttons and shows the error message.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldevex.BaseApplication;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources2;
import com.aldevex.config.AppConfig;
import com.aldevex.events.AgentEvent;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ProgressListener;
import com.aldevex.models.EditProfileData;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.widgets.CropImageView;
import com.aldevex.widgets.WebImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CropPhotoFragment extends BaseDialogFragment {

    public static final String TAG = CropPhotoFragment.class.getSimpleName();

    CropImageView cropImageView;
    FloatingActionButton cancelButton;
    FloatingActionButton saveButton;
    SavePhotoTask savePhotoTask;

    public static CropPhotoFragment newInstance(File photoBitmapFile) {
        CropPhotoFragment dialog = new CropPhotoFragment();
        // Retaining the instance keeps fields such as savePhotoTask across configuration changes,
        // which the progress restore in createContentView relies on.
        dialog.setRetainInstance(true);

        Bundle args = new Bundle();
        args.putString("photoBitmapFile", photoBitmapFile.getPath());
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View contentView = inflater.inflate(LayoutResources.fragment_crop_image, container, false);
        if(contentView == null) return null;
        // Without arguments the view is returned before any bitmap is loaded or any button is
        // wired.
        if(getArguments() == null) return contentView;

        // Load the bitmap from file
        Bitmap bitmap = null;
        if(getArguments() != null) {
            String photoBitmap = getArguments().getString("photoBitmapFile");
            if(photoBitmap != null)
                bitmap = com.aldevex.utils.BitmapUtils.loadBitmap(photoBitmap);
        }

        this.cropImageView = (CropImageView) contentView.findViewById(IdResources.crop_image_view);
        // If the file could not be decoded, the crop view is left empty.
        if(this.cropImageView != null && bitmap != null) {
            this.cropImageView.setImageBitmap(bitmap);
        }

        this.cancelButton = (FloatingActionButton)contentView.findViewById(IdResources.btn_cancel_edit);
        if(this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOrPop();
                }
            });
        }

        this.saveButton = (FloatingActionButton)contentView.findViewById(IdResources.btn_save_photo);
        if(this.saveButton != null) {
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // execute runs onPreExecute synchronously on the UI thread, so
                    // setProgressState(true) hides this button before a second tap can start
                    // another upload.
                    savePhotoTask = new SavePhotoTask();
                    // The crop is taken on the UI thread and reaches doInBackground as params[0].
                    savePhotoTask.execute(cropImageView.getCroppedBitmap());

                    Toast.makeText(getActivity(), "Saving photo...", Toast.LENGTH_LONG).show();
                }
            });
        }

        // Restore the progress state if an upload is still running
        setProgressState(TaskUtils.isRunning(this.savePhotoTask, false));

        return contentView;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return StringResources2.crop_photo;
    }

    @Override
    public int getPlainContainerId() {
        return -9999;
    }

    /**
     * true while uploading: the crop view shows progress and both buttons are hidden. false
     * restores both buttons so the user can retry or leave.
     */
    void setProgressState(boolean updating) {
        if(this.cropImageView != null)
            this.cropImageView.setProgressEnabled(updating);

        if(this.saveButton != null) {
            if(updating)
                this.saveButton.hide();
            else
                this.saveButton.show();
        }

        if(this.cancelButton != null) {
            if(updating)
                this.cancelButton.hide();
            else
                this.cancelButton.show();
        }
    }

    /**
     * The result is null on success; otherwise it is the exception whose message onPostExecute
     * shows.
     */
    public class SavePhotoTask extends AsyncTask<Bitmap,Double,Exception> {

        Bitmap pendingBitmap;

        @Override
        protected Exception doInBackground(Bitmap... params) {
            try {
                String uploadUrl = BaseApplication.getApiBaseUrl() + "/homespotter/update_profile_photo/";
                String agentShortCode = AppConfig.getInstance().getString("mraCustomerShortCode");
                uploadUrl += agentShortCode;

                // Kept in a field so that onPostExecute can pass the same bitmap to
                // EditProfileFragment without decoding anything again.
                pendingBitmap = params[0];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the bytes.
                pendingBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                // Upload progress arrives as a fraction and is forwarded through publishProgress
                // to onProgressUpdate on the UI thread.
                EditProfileData response = BaseHttpService.getInstance().uploadFile(uploadUrl, "agent_photo", bos.toByteArray(), new com.aldevex.mappers.EditProfileDataMapper(), new ProgressListener() {
                    @Override
                    public void onProgress(double percentComplete) {
                        publishProgress(percentComplete);
                    }
                });

                // Success requires a non-null response that reports success and carries a photo
                // URL. Any other outcome falls through to the generic error below.
                if(response != null && response.wasSuccessful()) {
                    String newPhotoUrl = response.getPhotoUrl();
                    if(newPhotoUrl != null) {
                        // Success!
                        cacheAgentPhoto(newPhotoUrl);
                        return null;
                    }
                }
            } catch(AldeVexException | IOException ex) {
                ex.printStackTrace();
                // Returning the caught exception lets its own message reach showErrorText.
                return ex;
            }

            // Reached when the response is null, reports failure, or has no photo URL.
            return new AldeVexException("There was a problem while attempting to update this photo to your profile. Please try again.");
        }

        @Override
        public void onPreExecute() {
            setProgressState(true);
        }

        @Override
        public void onPostExecute(Exception ex) {
            // The order on success is: mark progress complete, notify listeners, update any open
            // profile screens, then close this dialog last.
            if(ex == null) {
                if(cropImageView != null)
                    cropImageView.setProgressComplete(true);

                NotificationEventBus.post(new AgentEvent(null, AgentEvent.Type.BRANDED));

                // Each lookup may return null when that screen is not in the fragment manager; the
                // update is then skipped.
                EditProfileFragment efr = (EditProfileFragment)FragmentNavigator.findFragment(getFragmentManager(), EditProfileFragment.TAG);
                if(efr != null && pendingBitmap != null)
                    efr.setAgentPhoto(pendingBitmap);

                AgentProfileFragment apf = (AgentProfileFragment)FragmentNavigator.findFragment(getFragmentManager(), AgentProfileFragment.TAG);
                if(apf != null)
                    apf.populateProfile();

                dismissOrPop();
            } else {
                setProgressState(false);
                showErrorText(ex.getMessage(), false);
            }
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            if(CropPhotoFragment.this.cropImageView != null) {
                // Scales the fraction to a percentage, for example 0.25 becomes 25.0.
                CropPhotoFragment.this.cropImageView.setProgress(values[0] * 100D);
            }
        }
    }

    /**
     * Called from doInBackground, so the cache flush and the preference write happen on the worker
     * thread before onPostExecute runs.
     */
    void cacheAgentPhoto(String finalAgentPhotoUrl) {
        // Force the cached version of this image to be flushed so that the new one
        // will be loaded and saved.
        WebImage.removeFromCache(getActivity(), finalAgentPhotoUrl);

        // Update shared prefs with new agent photo URL
        SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
        // apply stores the URL in memory at once and writes it to disk asynchronously.
        editor.putString("agentPhoto", finalAgentPhotoUrl);
        editor.apply();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Passes the task to TaskUtils with true, where createContentView passes false only to
        // query its state.
        TaskUtils.isRunning(savePhotoTask, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With a retained instance, onDestroy is not called on rotation, only when the fragment is
        // finally removed.
        TaskUtils.isRunning(savePhotoTask, true);
    }
}
