// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, served only
// by JCenter): builds the intent for the crop screen with the image and the crop options, and
// reads the cropped image's uri from the screen's result. Without the library's crop screen the
// image comes back as it was picked.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImage {

    public static final String ACTION_CROP = "com.theartofdev.edmodo.cropper.CROP";
    public static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT);
        // When the result extra is missing, this stub returns the source uri. The library returns
        // only the result extra, which is null when the extra is absent.
        return new CropImageView.CropResult(uri != null ? uri : (Uri) data.getParcelableExtra(EXTRA_SOURCE));
    }

    public static class ActivityBuilder {
        private final Uri source;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int aspectRatioX;
        private int aspectRatioY;
        private int guidelinesColor;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            this.aspectRatioX = x;
            this.aspectRatioY = y;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            this.guidelinesColor = color;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(ACTION_CROP);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra("CROP_SHAPE", cropShape.name());
            intent.putExtra("GUIDELINES", guidelines.name());
            intent.putExtra("ASPECT_RATIO_X", aspectRatioX);
            intent.putExtra("ASPECT_RATIO_Y", aspectRatioY);
            intent.putExtra("GUIDELINES_COLOR", guidelinesColor);
            return intent;
        }
    }
}
