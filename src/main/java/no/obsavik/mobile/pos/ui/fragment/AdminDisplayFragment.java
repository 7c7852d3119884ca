/*
 * Lets an administrator choose a custom background, either a still image or a video, and stores
 * the choice in private shared preferences under ad_path, ad_type and ad_enabled. A button click
 * first checks storage write permission, then offers an image-or-video dialog. Images come through
 * the multipicker library, are adjusted to the target screen's aspect ratio and then cropped under
 * request code 117, while videos are saved straight away. onActivityResult routes picker results
 * back into the pickers and saves crop results, and updateView refreshes the path label and switch
 * after each save.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;

import org.apache.commons.lang3.StringUtils;

public class AdminDisplayFragment extends Fragment {

    @InjectView(R.id.settings_display_root)  View root;
    @InjectView(R.id.switch_pref_advertisement)  Switch switchPrefAdvertisement;
    @InjectView(R.id.text_pref_advertisement) TextView textPrefAdvertisement;
    @InjectView(R.id.text_pref_advertisement_dimen) TextView textPrefAdvertisementDimen;

    /**
     * Opened in onViewCreated; every read and write of the background settings in this class goes
     * through it.
     */
    private SharedPreferences sharedPreferences;
    private ImagePicker imagePicker;
    /**
     * Attached to imagePicker when the pickers are built; choosing the image option in
     * showAdvertisementTypeDialog replaces it with adImagePickerCallback.
     */
    private ImagePickerCallback imagePickerCallback;
    private ImagePickerCallback adImagePickerCallback;
    /**
     * Static, so it outlives this fragment instance. onActivityResult reads it to choose a
     * callback when it has to rebuild imagePicker. The only assignment in this class sets it to
     * true.
     */
    private static boolean pickAdImage;
    private VideoPicker videoPicker;
    private VideoPickerCallback videoPickerCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_display, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // The file name is Class.toString() of this class, so it carries the "class " prefix
        // before the full class name.
        sharedPreferences = getActivity().getSharedPreferences(AdminDisplayFragment.class.toString(), Context.MODE_PRIVATE);
        initializePickers();

        // Toggling only writes ad_enabled and leaves ad_path as is, so turning the switch on
        // without a stored path is undone visually by updateView.
        switchPrefAdvertisement.setOnCheckedChangeListener((compoundButton, isChecked)
                -> sharedPreferences.edit()
                .putBoolean("ad_enabled", isChecked)
                .apply());

        // Waits for a layout pass so root has its real width, then removes itself so the size
        // label is computed only once.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null) {
                    return;
                }
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Fallback size is the root's width and the default display's height. The first
                // presentation display's metrics replace both unless that display's name is
                // non-blank and contains the excluded marker string. Example: a 1920x1080 second
                // screen gives the text "1920x1080".
                int width = root.getWidth();
                int height = size.y;
                DisplayManager displayManager = (DisplayManager) getActivity().getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager != null) {
                    Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                    if (presentationDisplays.length > 0) {
                        display = presentationDisplays[0];
                        if (StringUtils.isBlank(display.getName()) || !display.getName().contains("com.teamviewer.quicksupport")) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            display.getMetrics(metrics);
                            width = metrics.widthPixels;
                            height = metrics.heightPixels;
                        }
                    }
                }
                String dim = width + "x" + height;
                // The perfect_fit string resource is formatted with the width-x-height text.
                textPrefAdvertisementDimen.setText(getString(R.string.perfect_fit, dim));
            }
        });

        updateView();
    }

    /**
     * Builds both pickers and three callbacks. onActivityResult later feeds returned data into
     * these same picker objects through submit. adImagePickerCallback is only attached when the
     * user picks the image option.
     */
    private void initializePickers() {
        imagePicker = new ImagePicker(this);
        imagePickerCallback = new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> images) {
                if (getActivity() == null) {
                    return;
                }
                // Only the first chosen image is used. A content-scheme path is resolved to a file
                // path through Utilities.getRealPathFromURI, and a null result leads to the toast
                // below.
                String pathToOurFile = images.get(0).getOriginalPath();
                if (pathToOurFile.startsWith("content")) {
                    pathToOurFile = Utilities.getRealPathFromURI(getActivity(), Uri.parse(pathToOurFile));
                }
                Log.d("IMAGE", "Path: " + pathToOurFile);
                Log.d("IMAGE", "Query URI: " + images.get(0).getQueryUri());

                if (pathToOurFile != null) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = root.getWidth();
                    int height = size.y;
                    DisplayManager displayManager = (DisplayManager) getActivity().getSystemService(Context.DISPLAY_SERVICE);
                    if (displayManager != null) {
                        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                        if (presentationDisplays.length > 0) {
                            display = presentationDisplays[0];
                            if (StringUtils.isBlank(display.getName()) || !display.getName().contains("com.teamviewer.quicksupport")) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                display.getMetrics(metrics);
                                width = metrics.widthPixels;
                                height = metrics.heightPixels;
                            }
                        }
                    }
                    // Example: 1920x1080 gives about 1.778. The adjusted file replaces the path.
                    // If adjusting throws IOException or OutOfMemoryError, the error is only
                    // logged and the unadjusted path goes on to the crop.
                    float aspectRatio = (float) width / height;
                    try {
                        pathToOurFile = Utilities.adjustImageAspectRatio(getActivity(), pathToOurFile, aspectRatio, 0);
                    } catch (IOException e) {
                        Log.e("IMAGE", e.getMessage(), e);
                    } catch (OutOfMemoryError e) {
                        Log.e("IMAGE", e.getMessage(), e);
                    }
                    // The crop frame is locked to the same width:height. The result returns to
                    // onActivityResult under request code 117 and is saved there as ad_type 1.
                    startActivityForResult(getCropIntent(Uri.parse("file://" + pathToOurFile), width, height), 117);
                } else {
                    Toast.makeText(getActivity(), "Cannot open image", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        };
        imagePicker.setImagePickerCallback(imagePickerCallback);
        // Performs the same steps as imagePickerCallback: resolve the path, fit the aspect ratio,
        // then crop under request code 117.
        adImagePickerCallback = new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> images) {
                if (getActivity() == null) {
                    return;
                }
                String pathToOurFile = images.get(0).getOriginalPath();
                if (pathToOurFile.startsWith("content")) {
                    pathToOurFile = Utilities.getRealPathFromURI(getActivity(), Uri.parse(pathToOurFile));
                }
                Log.d("IMAGE", "Path: " + pathToOurFile);
                Log.d("IMAGE", "Query URI: " + images.get(0).getQueryUri());

                if (pathToOurFile != null) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = root.getWidth();
                    int height = size.y;
                    DisplayManager displayManager = (DisplayManager) getActivity().getSystemService(Context.DISPLAY_SERVICE);
                    if (displayManager != null) {
                        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                        if (presentationDisplays.length > 0) {
                            display = presentationDisplays[0];
                            if (StringUtils.isBlank(display.getName()) || !display.getName().contains("com.teamviewer.quicksupport")) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                display.getMetrics(metrics);
                                width = metrics.widthPixels;
                                height = metrics.heightPixels;
                            }
                        }
                    }
                    float aspectRatio = (float) width / height;
                    try {
                        pathToOurFile = Utilities.adjustImageAspectRatio(getActivity(), pathToOurFile, aspectRatio, 0);
                    } catch (IOException e) {
                        Log.e("IMAGE", e.getMessage(), e);
                    } catch (OutOfMemoryError e) {
                        Log.e("IMAGE", e.getMessage(), e);
                    }
                    startActivityForResult(getCropIntent(Uri.parse("file://" + pathToOurFile), width, height), 117);
                } else {
                    Toast.makeText(getActivity(), "Cannot open image", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        };
        videoPicker = new VideoPicker(this);
        videoPickerCallback = new VideoPickerCallback() {
            @Override
            public void onVideosChosen(List<ChosenVideo> videos) {
                if (getActivity() == null) {
                    return;
                }
                String pathToOurFile = videos.get(0).getOriginalPath();
                if (pathToOurFile.startsWith("content")) {
                    pathToOurFile = Utilities.getRealPathFromURI(getActivity(), Uri.parse(pathToOurFile));
                }
                // Saves the picker's original path, not the resolved one, as ad_path, marks the
                // background as a video with ad_type 2, and turns it on.
                if (pathToOurFile != null) {
                    sharedPreferences.edit()
                            .putString("ad_path", videos.get(0).getOriginalPath())
                            .putBoolean("ad_enabled", true)
                            .putInt("ad_type", 2)
                            .apply();
                    updateView();
                } else {
                    Toast.makeText(getActivity(), "Cannot open video", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
            }
        };
        videoPicker.setVideoPickerCallback(videoPickerCallback);
    }

    /**
     * An empty or missing ad_path shows the prompt text, otherwise the path itself. setChecked
     * fires the switch listener when the state changes, so with ad_enabled true but no path, the
     * switch goes off and ad_enabled is written back as false.
     */
    private void updateView() {
        boolean adEnabled = sharedPreferences.getBoolean("ad_enabled", false);
        String adPath = sharedPreferences.getString("ad_path", null);

        if (TextUtils.isEmpty(adPath)) {
            textPrefAdvertisement.setText("Select custom background");
        } else {
            textPrefAdvertisement.setText(adPath);
        }
        switchPrefAdvertisement.setChecked(adEnabled && !TextUtils.isEmpty(adPath));
    }

    /**
     * When permission is missing, this only requests it with code 2 and returns; the dialog is
     * then opened from onRequestPermissionsResult once it is granted.
     */
    @OnClick(R.id.button_pref_advertisement)
    public void onClickPrefAdvertisement() {
        boolean adPath = checkStorageAccessPermissions(true, 2);
        if (adPath) {
            showAdvertisementTypeDialog();
        }
    }

    public void showAdvertisementTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_background_type);
        // Positions follow R.array.advertisement_options: 0 picks an image through
        // adImagePickerCallback, 1 picks a video, and any other index does nothing.
        builder.setItems(R.array.advertisement_options, (dialog, which) -> {
            switch (which) {
                case 0:
                    pickAdImage = true;
                    imagePicker.setImagePickerCallback(adImagePickerCallback);
                    imagePicker.pickImage();
                    break;
                case 1:
                    videoPicker.pickVideo();
                    break;
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Builds a rectangular crop screen with gray guidelines whose frame keeps width:height, so the
     * saved image matches the target screen's ratio.
     */
    private Intent getCropIntent(Uri source, int width, int height) {
        CropImage.ActivityBuilder builder = CropImage.activity(source);
        builder.setCropShape(CropImageView.CropShape.RECTANGLE);
        builder.setAspectRatio(width, height);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.setGuidelinesColor(Color.GRAY);
        return builder.getIntent(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as cancelled picks or crops, are ignored and leave
        // the preferences unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 117) {
                // The cropped file's path becomes ad_path with ad_type 1, and the background is
                // forced on.
                final CropImageView.CropResult result = CropImage.getActivityResult(data);
                Log.d("AdminDisplayFragment", "Cropped image path: " + result.getUri().getPath());
                sharedPreferences.edit()
                        .putString("ad_path", result.getUri().getPath())
                        .putInt("ad_type", 1)
                        .putBoolean("ad_enabled", true)
                        .apply();
                updateView();
            } else if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // If the field is null, a fresh picker is built and pickAdImage chooses its
                // callback; submit then hands the returned data to that callback.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(pickAdImage ? adImagePickerCallback : imagePickerCallback);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_VIDEO_DEVICE) {
                if (videoPicker == null) {
                    videoPicker = new VideoPicker(this);
                    videoPicker.setVideoPickerCallback(videoPickerCallback);
                }
                videoPicker.submit(data);
            }
        }
    }

    /* Permission handling */
    @TargetApi(16)
    private boolean checkStorageAccessPermissions(boolean requestIfDenied, int requestCode) {
        // Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it returns
        // false and, if requestIfDenied is set, starts an asynchronous request under requestCode.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Permissions", "Permissions needed");
            if (requestIfDenied) {
                Log.d("Permissions", "Permissions request");
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            Log.d("Permissions", "Permissions OK");
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and the result arrays are not consulted. It re-checks without asking again,
        // so the code 1 is never sent, and it opens the type dialog only if the permission is now
        // held.
        boolean status = checkStorageAccessPermissions(false, 1);
        if (status) {
            showAdvertisementTypeDialog();
        }
    }
}
