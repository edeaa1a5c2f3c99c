/*
 * Shows a duel profile (avatar, name, rating and, for the own profile, the phone) and lets the
 * owner rename themselves and replace the avatar. With no profile in the arguments it shows the
 * own profile from UserController; with one, it shows that profile read-only with the invite
 * button. An edit flag switches the name field and the avatar overlay on, and a second press of
 * the edit button saves. A new avatar goes from camera or gallery to a square crop, is resized or
 * rotated by Picasso if needed, then uploaded with Volley. The photo path, crop output Uri and
 * edit flag are kept in the saved state so this chain survives recreation.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.network.UpdateUsernameRequest;
import ru.dortaria.engster.network.UploadUserpicRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.DuelProfilesList;
import ru.dortaria.engster.utils.ActionBarUpdateListener;
import ru.dortaria.engster.utils.FontSpan;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.TypefaceUtils;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class UserProfileFragment extends BaseTabController{

	protected static final String EXTRA_USER_PROFILE = "extra_user_profile";

	/**
	 * Drawable resource id read from Settings, used for a missing userpic and as the loading,
	 * empty and failure image of the avatar loader.
	 */
	protected int getDefaultImageRes(){
		return Settings
                .getInstance().getInt("defaultUserAvatar");
	}

    private ImageView userProfileImageView;
    private EditText userNameTextView;
    protected TextView userPhoneTextView;
    private TextView userRatingStrTextView;
    private TextView userRatingIntTextView;
    private ImageButton editProfileBtn;
    private ImageView imageEditOverlay;

    /**
     * Profile being shown. It is replaced after a rename, after an avatar upload (through
     * onUserDuelProfileUpdated) and when the own profile becomes visible again.
     */
    protected DuelProfile userProfile;

    /**
     * True when the own profile is shown. It controls the edit button, the phone row and the
     * invite button, and whether a re-shown fragment reloads from UserController.
     */
    protected boolean isUserProfile;

	protected TextView inviteToDuelBtn;
    private ActionBarUpdateListener actionBarUpdateListener;
    /**
     * Created with the fragment, so it posts to the looper of the constructing thread. SaveTarget
     * uses it to get back from its worker thread.
     */
    private Handler handler = new Handler();
    private DisplayImageOptions userProfileImageOptions;

    /**
     * Edit mode flag. Only updateOnEdit applies it to the views, so each change to it is followed
     * by a call to that method.
     */
    private boolean isEdit = false;

    public static UserProfileFragment newInstance(DuelProfile profile){
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_USER_PROFILE, profile);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actionBarUpdateListener = getParentAsListener(ActionBarUpdateListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A profile passed through newInstance means another player's profile. Without arguments
        // the own profile is taken from the controller.
        if(getArguments() != null && getArguments().containsKey(EXTRA_USER_PROFILE)){
            userProfile = getArguments().getParcelable(EXTRA_USER_PROFILE);
            isUserProfile = false;
        } else {
            userProfile = UserController.getInstance().getProfile();
            isUserProfile= true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Half the avatar size makes the rounded displayer draw a circle, e.g. a 100 px image gets
        // a 50 px radius.
        int cornerRadius = App.instance.getResources().getDimensionPixelSize(R.dimen.user_profile_image_size)/2;

        userProfileImageOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(getDefaultImageRes())
                .showImageOnFail(getDefaultImageRes())
                .showImageOnLoading(getDefaultImageRes())
                .build();

        userProfileImageView = (ImageView) view.findViewById(R.id.user_image_view);
        userNameTextView = (EditText) view.findViewById(R.id.user_name_view);
        userNameTextView.setEnabled(false);
        // Appends a 10-character LengthFilter to whatever filters the layout already set, so those
        // stay active. With none, the limit is the only filter. Together with the 4-character
        // minimum in save, names are 4 to 10 characters long.
        InputFilter[] filters = userNameTextView.getFilters();
        if(filters != null && filters.length > 0){
        	InputFilter[] newFitlers = new InputFilter[filters.length+1];
        	System.arraycopy(filters, 0, newFitlers, 0, filters.length);
        	newFitlers[filters.length] = new InputFilter.LengthFilter(10);
        	userNameTextView.setFilters(newFitlers);
        } else {
        	userNameTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        userRatingStrTextView = (TextView) view.findViewById(R.id.user_rating_str_view);
        userPhoneTextView = (TextView) view.findViewById(R.id.user_phone_view);
        userRatingIntTextView = (TextView) view.findViewById(R.id.user_rating_int_view);
        editProfileBtn = (ImageButton) view.findViewById(R.id.edit_profile_btn);
        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
        imageEditOverlay = (ImageView) view.findViewById(R.id.image_edit_overlay);
        imageEditOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        // Hidden until edit mode. After that updateOnEdit toggles it between VISIBLE and
        // INVISIBLE.
        imageEditOverlay.setVisibility(View.GONE);

        inviteToDuelBtn = (TextView) view.findViewById(R.id.invite_to_duel_button);
        inviteToDuelBtn.setVisibility(isUserProfile ? View.GONE : View.VISIBLE);

        updateUserProfile();

        updateOnEdit();
    }

    /**
     * Copies userProfile into the views. Does nothing while userProfile is null.
     */
    private void updateUserProfile(){
        if(userProfile != null){
            editProfileBtn.setVisibility(isUserProfile ? View.VISIBLE : View.GONE);

            if(TextUtils.isEmpty(userProfile.getUserpic())) {
                userProfileImageView.setImageResource(getDefaultImageRes());
            } else {
                ImageLoader.getInstance().displayImage(userProfile.getUserpic(), new ImageViewAware(userProfileImageView, false), userProfileImageOptions);
            }
            userNameTextView.setText(userProfile.getUsername());
            userRatingStrTextView.setText(userProfile.getRatingStr());

            // The rating number is appended to the localized label and only its trailing digits
            // get the bold serif font. For example, an 8-character label plus 1234 gives 12
            // characters and a span over 8..12.
            String ratingIntStr = String.valueOf(userProfile.getRatingInt());
            Spannable rating = new SpannableString(App.instance.getString(R.string.rating) + userProfile.getRatingInt());
            rating.setSpan(new FontSpan(TypefaceUtils.loadTypeface(App.instance.getString(R.string.font_officina_serif_bold_c))), rating.length() - ratingIntStr.length(), rating.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            userRatingIntTextView.setText(rating);

            // The phone field is only touched when a user exists; otherwise it keeps its current
            // visibility. Only the own profile shows the own phone.
            if(UserController.hasUser()){
                User user = UserController.getInstance().getUser();
                if(isUserProfile && !TextUtils.isEmpty(user.phone)){
                    userPhoneTextView.setVisibility(View.VISIBLE);
                    userPhoneTextView.setText(user.phone);
                } else {
                    userPhoneTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies isEdit to the button icon, the name field and the avatar overlay. It also resets the
     * name text from userProfile, so leaving edit mode by back discards typed text. userProfile
     * must be non-null here.
     */
    private void updateOnEdit(){

        editProfileBtn.setImageResource(isEdit ? R.drawable.ic_profile_save : R.drawable.ic_profile_edit);

        userNameTextView.setEnabled(isEdit);
        userNameTextView.setText(userProfile.getUsername());
        imageEditOverlay.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
    }

    private void pickPhoto() {
        Utils.closeKeyboard(userNameTextView.getWindowToken());
        // Item positions follow the upload_photo_source array: 0 starts the camera, 1 the gallery,
        // and other positions do nothing.
        pickDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upload_photo)
                .setItems(R.array.upload_photo_source, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                uploadPhotoFromCamera();
                                break;
                            case 1:
                                uploadPhotoFromGallery();
                                break;
                        }
                    }
                })
                .create();
        pickDialog.show();
    }

    /**
     * The same button enters edit mode and, when pressed again, saves. Saving leaves edit mode
     * only on success or when the name is unchanged.
     */
    private void edit(){
        if(!isEdit){
            isEdit = true;
            updateOnEdit();
            Utils.showKeyboard(userNameTextView);
        } else {
            save();
        }
    }

    /**
     * Upper bound in pixels for both crop sides and for the resize before upload.
     */
    static final int MAX_IMAGE_SIZE = 512;

    private AlertDialog pickDialog;
    private ProgressDialog loadingDialog;

    /**
     * Absolute path of the last file from createImageFile. The camera result reads it to find the
     * captured photo.
     */
    private String mCurrentPhotoPath;
    /**
     * Where the crop activity writes its result. It is read back when the crop returns, so it is
     * kept in the saved state.
     */
    private Uri outputUri;

    private void uploadPhotoFromCamera(){
        if(pickDialog != null){
            pickDialog.dismiss();
        }
        dispatchTakePictureIntent();
    }

    private void uploadPhotoFromGallery(){
        if(pickDialog != null){
            pickDialog.dismiss();
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, App.instance.getString(R.string.upload_photo)), RootActivity.REQUEST_IMAGE_PICK);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent, or when the target file can't
        // be created. In both cases the picker simply closes.
        if (takePictureIntent.resolveActivity(App.instance.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // The camera writes the full picture into this file instead of returning a
                // thumbnail. Its path is already in mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, RootActivity.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the public Pictures directory and records its path
     * in mCurrentPhotoPath. Later calls overwrite that path.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;

    }

    /**
     * Extra keys read by the crop activity. requestImageCrop uses them for a 1:1 aspect and a size
     * limit.
     */
    static String ASPECT_X = "aspect_x";
    static String ASPECT_Y = "aspect_y";
    static String MAX_X = "max_x";
    static String MAX_Y = "max_y";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is handled only with RESULT_OK, so a cancelled camera, gallery or crop ends
        // the flow. The crop branch reads outputUri instead of the returned intent.
        if(requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK){

            finishImageProceed(outputUri.getPath());

        } else if(requestCode == RootActivity.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK){

            try {
                // The Uri must be built before createImageFile, because that call replaces
                // mCurrentPhotoPath with the crop output file.
                Uri imageUri = Uri.parse("file://"+mCurrentPhotoPath);
                File newFile = createImageFile();
                requestImageCrop(imageUri, Uri.fromFile(newFile));
            } catch (Exception exc){
                exc.printStackTrace();
            }

        } else if(requestCode == RootActivity.REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK){

            try {
                Uri selectedImageUri = data.getData();
                File newFile = createImageFile();
                requestImageCrop(selectedImageUri, Uri.fromFile(newFile));
            } catch (Exception exc){
                exc.printStackTrace();
            }

        }
    }

    /**
     * Stores the output Uri in the field before starting the crop, since the crop result is found
     * through it.
     */
    private void requestImageCrop(Uri source, Uri output){
        outputUri = output;
        Intent intent = new Intent();
        intent.setClass(getActivity(), CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra(MAX_X, MAX_IMAGE_SIZE);
        intent.putExtra(MAX_Y, MAX_IMAGE_SIZE);
        intent.putExtra(ASPECT_X, 1);
        intent.putExtra(ASPECT_Y, 1);
        startActivityForResult(intent, Crop.REQUEST_CROP);
    }

    /**
     * Decides whether the cropped file can be uploaded as is or must be re-encoded first. A
     * re-encoded copy goes through imagePickTarget and the handler. An unchanged file goes
     * straight to the upload.
     */
    private void finishImageProceed(String imagePath) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the image bounds into options, so no pixel buffer is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int angle = getRotatedAngle(imagePath);
            boolean needReSave = false;

            // The returned array holds the current width and height, then the target width and
            // height. A difference in either side triggers a resize.
            int[] newSize = Utils.getResizedImageSize(imagePath, MAX_IMAGE_SIZE);
            int currentWidth = newSize[0];
            int currentHeight = newSize[1];
            int newWidth = newSize[2];
            int newHeight = newSize[3];

            RequestCreator creator = Picasso.with(getActivity()).load(new File(imagePath));

            if(newWidth != currentWidth || newHeight != currentHeight){
                creator.resize(newWidth, newHeight);
                needReSave = true;
            }

            // Rotation from the EXIF orientation is requested only when no resize was queued.
            if(angle > 0 && !needReSave){
                creator.rotate(angle);
                needReSave = true;
            }

            if(needReSave){
                creator.into(imagePickTarget);
            } else {
                createImageThumbnail(new File(imagePath));
            }

        } catch (IOException exc){
            exc.printStackTrace();
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. Only the three rotate values give 90, 180 or 270.
     * Normal, missing and mirrored orientations all give 0.
     */
    private int getRotatedAngle(String imagePath) throws IOException {
        ExifInterface exif = new ExifInterface(imagePath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }

        return rotate;
    }


    /**
     * Kept in a field so the target stays strongly referenced while Picasso loads, since Picasso
     * holds targets only weakly. The callback comes from SaveTarget's worker thread, so the upload
     * is posted to the handler to run on the UI thread.
     */
    private SaveTarget imagePickTarget = new SaveTarget() {
        @Override
        public void onImageSaved(File file) {
            final File fileFinal = file;
            handler.post(new Runnable() {
                public void run() {
                    createImageThumbnail(fileFinal);
                }
            });
        }
    };

    /**
     * Shows a modal progress dialog and queues the userpic upload. Both upload listeners dismiss
     * the dialog before anything else.
     */
    public void createImageThumbnail(File file) {
        loadingDialog = ProgressDialog.show(getActivity(), null, App.instance.getString(R.string.please_wait));
        VolleyNetworkManager.getInstance().addRequest(
                new UploadUserpicRequest(
                        file,
                        uploadUserpicListener,
                        uploadUserpicErrorListener));
    }

    /**
     * Looks up the file-system path of a media Uri through its DATA column, reading the first row
     * of the query.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private Response.Listener<DuelProfilesList> uploadUserpicListener = new Response.Listener<DuelProfilesList>() {
        @Override
        public void onResponse(DuelProfilesList duelProfilesList) {
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            // Only status "ok" counts as success. The first returned profile becomes the
            // controller's profile, and onUserDuelProfileUpdated then reloads it into this
            // fragment.
            if("ok".equals(duelProfilesList.getStatus())){
                DuelProfile profile = duelProfilesList.getProfiles().get(0);
                UserController.getInstance().setProfile(profile);
                onUserDuelProfileUpdated();
                Toast.makeText(getActivity(), App.instance.getString(R.string.photo_updated), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), App.instance.getString(R.string.photo_update_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Response.ErrorListener uploadUserpicErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            Toast.makeText(getActivity(), App.instance.getString(R.string.photo_update_error), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onBackPressed() {
        if(isEdit){
            isEdit = false;
            updateOnEdit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty name does nothing and stays in edit mode. Fewer than 4 characters shows an error. A
     * name equal to the stored one leaves edit mode without a request. Any other name opens a
     * progress dialog and sends the rename request.
     */
    private void save() {
        String username = userNameTextView.getText().toString();
        if(!TextUtils.isEmpty(username)){
            String currentUsername = UserController.getInstance().getProfile().getUsername();
            if(username.length() < 4){
                Toast.makeText(getActivity(), R.string.user_name_length_error, Toast.LENGTH_SHORT).show();
            } else if(username.equals(currentUsername)){
                isEdit = false;
                updateOnEdit();
            } else {
                loadingDialog = ProgressDialog.show(getActivity(), null, App.instance.getString(R.string.please_wait));
                VolleyNetworkManager.getInstance().addRequest(new UpdateUsernameRequest(username, updateUsernameListener, updateUsernameErrorListener));
            }
        }
    }

    private Response.Listener<DuelProfilesList> updateUsernameListener = new Response.Listener<DuelProfilesList>() {
        @Override
        public void onResponse(DuelProfilesList duelProfilesList) {

            if(loadingDialog != null){
                loadingDialog.dismiss();
            }

            // On success the returned profile replaces both the field and the controller copy
            // before the views are refreshed. On failure a server-supplied error text is preferred
            // over the generic message.
            if("ok".equals(duelProfilesList.getStatus())){
                userProfile = duelProfilesList.getProfiles().get(0);
                UserController.getInstance().setProfile(userProfile);
                isEdit = false;
                updateOnEdit();
                updateUserProfile();
                Toast.makeText(getActivity(), R.string.user_profile_updated, Toast.LENGTH_SHORT).show();
            } else if(!TextUtils.isEmpty(duelProfilesList.getErrorDesc())){
                Toast.makeText(getActivity(), duelProfilesList.getErrorDesc(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.user_profile_update_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Response.ErrorListener updateUsernameErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
            Toast.makeText(getActivity(), R.string.user_profile_update_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.left_menu_item_my_profile);
    }

    private static final String STATE_IMAGE_PHOTO_CURRENT_PATH = "state_image_photo_current_path";
    private static final String STATE_IMAGE_CROP_OUTPUT_URI = "state_image_crop_output_uri";
    private static final String STATE_IS_EDIT = "state_is_edit";

    /**
     * Saves the photo path, crop Uri and edit flag so that a camera or crop result arriving after
     * recreation can still be processed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_IMAGE_PHOTO_CURRENT_PATH, mCurrentPhotoPath);
        outState.putParcelable(STATE_IMAGE_CROP_OUTPUT_URI, outputUri);
        outState.putBoolean(STATE_IS_EDIT, isEdit);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            mCurrentPhotoPath = savedInstanceState.getString(STATE_IMAGE_PHOTO_CURRENT_PATH);
            outputUri = savedInstanceState.getParcelable(STATE_IMAGE_CROP_OUTPUT_URI);
            isEdit = savedInstanceState.getBoolean(STATE_IS_EDIT);
            updateOnEdit();
        }
    }

    @Override
    public void onUserDuelProfileUpdated() {
        super.onUserDuelProfileUpdated();
        userProfile = UserController.getInstance().getProfile();
        updateUserProfile();
    }

    /**
     * The own profile is reloaded when the fragment becomes visible again, because it may have
     * changed while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && isUserProfile){
            userProfile = UserController.getInstance().getProfile();
            updateUserProfile();
        }
    }

    /**
     * Picasso Target that writes the loaded bitmap to a fresh temp JPEG at quality 75 on a new
     * thread, then calls onImageSaved on that same thread. onImageSaved is called even if writing
     * failed, with whatever file was created, which can be null. Failed and preparing loads are
     * ignored.
     */
    abstract class SaveTarget implements Target {
        public SaveTarget() {}

        @Override public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override public void run() {
                    try {

                        file = createImageFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
                        ostream.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onImageSaved(file);
                }
            }).start();
        }
        @Override public void onBitmapFailed(Drawable errorDrawable) {}
        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}

        /**
         * Last file written by this target, set on the worker thread before onImageSaved is
         * called.
         */
        private File file;

        public abstract void onImageSaved(File file);
    }
}
