package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Replacement for the PhotoPicker library (not served): hands the pick to the system's image picker
 * for the given request code. That picker offers its own camera and preview.
 */
public class PhotoPicker {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int photoCount = 1;
        private boolean showGif = true;

        public Builder setPhotoCount(int count) {
            photoCount = count;
            return this;
        }

        public Builder setShowCamera(boolean show) {
            return this;
        }

        public Builder setShowGif(boolean show) {
            showGif = show;
            return this;
        }

        public Builder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, photoCount > 1);
            if (!showGif) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
