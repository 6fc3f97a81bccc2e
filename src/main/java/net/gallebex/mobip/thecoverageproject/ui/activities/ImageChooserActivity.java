/*
 * Lets the user pick an image by camera or gallery and returns its file path to the caller.
 * onCreate binds the views and starts a chain of animations: the background panel fades in, then
 * the camera and gallery buttons pop in together, then each label slides in. A tap launches either
 * the camera, with a fresh temp file as output, or the gallery picker. onActivityResult puts the
 * resulting path in an intent under INTENT_KEY_CAMERA_OR_GALLERY_IMAGE_PATH, sets it as the result
 * and finishes. The captured file's Uri and path are kept through setters inherited from
 * CameraActivity.
 */
package net.gallebex.mobip.thecoverageproject.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.gallebex.mobip.thecoverageproject.R;
import net.gallebex.mobip.thecoverageproject.constant.AppConstant;
import net.gallebex.mobip.thecoverageproject.ui.customviews.MobipTextView;
import net.gallebex.mobip.thecoverageproject.utility.ImageUtil;
import net.gallebex.mobip.thecoverageproject.utility.StorageHelper;
import net.gallebex.mobip.thecoverageproject.utility.Toaster;

public class ImageChooserActivity extends CameraActivity implements View.OnClickListener {

    private LinearLayout ll_chooser_bg;
    private MobipTextView tv_camera,tv_gallery;
    /**
     * Tapping either row, not its label view alone, triggers the action; onClick dispatches on the
     * view id.
     */
    private RelativeLayout rl_camera,rl_gallery;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_chooser);

        initView();
        initClickListener();

        // The entry animation begins at once. Each later step starts from an onAnimationEnd
        // callback, so the order is panel, then both buttons, then each label.
        midLvlAnim();
    }

    private void initView()
    {
        ll_chooser_bg               = (LinearLayout)findViewById(R.id.ll_chooser_bg);

        rl_camera                   = (RelativeLayout)findViewById(R.id.rl_camera);
        rl_gallery                  = (RelativeLayout)findViewById(R.id.rl_gallery);

        tv_camera                   = (MobipTextView) findViewById(R.id.tv_camera);
        tv_gallery                  = (MobipTextView) findViewById(R.id.tv_gallery);
    }

    private void initClickListener()
    {
        rl_camera.setOnClickListener(this);
        rl_gallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.rl_camera:
                dispatchTakePictureIntent();
                break;

            case R.id.rl_gallery:
                dispatchGalleryPictureIntent();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Fade in and out replaces the default exit transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //Open Gallery Intent
    private void dispatchGalleryPictureIntent() {
        // ACTION_PICK on external image media; the chosen item comes back in onActivityResult's
        // data and is turned into a path by ImageUtil.getImagePathFromData.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, AppConstant.REQUEST_GET_GALLERY_PHOTO);
    }

    //Open Camera Intent
    protected void dispatchTakePictureIntent()
    {
        //First check for Camera hardware
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // On a device without the camera feature, a short toast is shown and no intent is
            // sent.
            Toaster.msgShort(ImageChooserActivity.this, getResources().getString(R.string.error_no_camera));
        }
        else
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // resolveActivity returns null when no app handles image capture; in that case the tap
            // does nothing.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                }
                catch (Exception ex) {
                    // A failure while creating the file shows a toast and leaves photoFile null,
                    // so the camera is not started.
                    Toaster.msgShort(ImageChooserActivity.this, getResources().getString(R.string.error_camera_photo_capture));
                }

                if (photoFile != null)
                {
                    // The file Uri is both stored via setCapturedImageURI and passed as
                    // EXTRA_OUTPUT, so the camera writes the image into that file.
                    // setCurrentPhotoPath then replaces the "file:"-prefixed path set in
                    // createImageFile with the Uri's plain path, which onActivityResult returns.
                    Uri fileUri = Uri.fromFile(photoFile);
                    setCapturedImageURI(fileUri);
                    setCurrentPhotoPath(fileUri.getPath());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,getCapturedImageURI() );
                    startActivityForResult(takePictureIntent, AppConstant.REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Creates an empty .jpg in the folder given by StorageHelper.getFolderPath, named "JPEG_" plus
     * a yyyyMMdd_HHmmss stamp plus "_". createTempFile adds random characters after that prefix,
     * so two taps in the same second still get different files. An IOException from createTempFile
     * propagates to the caller.
     */
    protected File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(StorageHelper.getFolderPath(ImageChooserActivity.this));
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the file: path of the new image
        setCurrentPhotoPath("file:"+image.getAbsolutePath());
        return image;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);

        // Any result other than RESULT_OK, including the user backing out of the camera or
        // gallery, shows the failure toast and keeps this chooser open.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case AppConstant.REQUEST_TAKE_PHOTO:
                    Intent intent = new Intent();
                    intent.putExtra(AppConstant.INTENT_KEY_CAMERA_OR_GALLERY_IMAGE_PATH,getCurrentPhotoPath());
                    // Camera and gallery both report REQ_CODE_TAKE_PHOTO with the path under the
                    // same key, so the caller receives identical result shapes from either source.
                    setResult(AppConstant.REQ_CODE_TAKE_PHOTO,intent);
                    // finishActivity closes with the same fade used for back.
                    finishActivity();
                    break;

                case AppConstant.REQUEST_GET_GALLERY_PHOTO:
                    Intent gallery_intent = new Intent();
                    gallery_intent.putExtra(AppConstant.INTENT_KEY_CAMERA_OR_GALLERY_IMAGE_PATH,ImageUtil.getImagePathFromData(data,ImageChooserActivity.this));
                    setResult(AppConstant.REQ_CODE_TAKE_PHOTO,gallery_intent);
                    finishActivity();
                    break;
            }
        }
        else{
            Toaster.msgShort(ImageChooserActivity.this,getResources().getString(R.string.error_camera_capture_failed));
        }
    }

    private void finishActivity()
    {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //************ Animation methods Start *************//
    private void midLvlAnim()
    {
        // The panel slides up from a quarter of its height below its place to 0 while fading in
        // over 800 ms; the height is read when this method runs.
        ObjectAnimator 	anim_transY      = ObjectAnimator.ofFloat(ll_chooser_bg, "translationY",ll_chooser_bg.getHeight()/4,  0 );
        ObjectAnimator 	anim_alpha       = ObjectAnimator.ofFloat(ll_chooser_bg, "alpha", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim_alpha,anim_transY);
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible only once the animation starts, when alpha is at its
                // start value 0.
                ll_chooser_bg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Both button animations start together, right after the panel settles.
                cameraViewAnim();
                galleryViewAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void cameraViewAnim()
    {
        // With four values the keyframes are evenly spaced over 800 ms. Alpha reaches 1 at about
        // 267 ms and holds. Scale overshoots from 0.3 to 1.05 at about 267 ms, dips to 0.9 at
        // about 533 ms and settles at 1 at 800 ms.
        ObjectAnimator 	anim_alpha       = ObjectAnimator.ofFloat(rl_camera, "alpha", 0,  1,  1,  1);
        ObjectAnimator anim_scaleX       = ObjectAnimator.ofFloat(rl_camera, "scaleX", .3f,1.05f,0.9f,1f);
        ObjectAnimator anim_scaleY       = ObjectAnimator.ofFloat(rl_camera, "scaleY", .3f,1.05f,0.9f,1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim_alpha,anim_scaleX,anim_scaleY);
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation) {
                rl_camera.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The camera label starts after its own button finishes, independent of the
                // gallery side.
                cameraTextAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void galleryViewAnim()
    {
        // Same keyframes and timing as the camera button, so both buttons pop in in step.
        ObjectAnimator 	anim_alpha       = ObjectAnimator.ofFloat(rl_gallery, "alpha", 0,  1,  1,  1);
        ObjectAnimator anim_scaleX       = ObjectAnimator.ofFloat(rl_gallery, "scaleX", .3f,1.05f,0.9f,1f);
        ObjectAnimator anim_scaleY       = ObjectAnimator.ofFloat(rl_gallery, "scaleY", .3f,1.05f,0.9f,1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim_alpha,anim_scaleX,anim_scaleY);
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation) {
                rl_gallery.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                galleryTextAnim();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    //camera textview
    private void cameraTextAnim()
    {
        // The slide distance is a quarter of the label's bottom edge within its parent, measured
        // after the earlier animations, when layout has run. Example: top 200 px and height 40 px
        // give (200+40)/4 = 60, so the label drops from -60 to 0 in 400 ms. Integer division
        // truncates, so a sum of 243 also gives 60.
        int motionDist =(tv_camera.getTop()  + tv_camera.getHeight()) / 4;

        ObjectAnimator 	transYAnim       = ObjectAnimator.ofFloat(tv_camera, "translationY",-motionDist,  0);
        ObjectAnimator 	fadeInAnim       = ObjectAnimator.ofFloat(tv_camera, "alpha", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeInAnim, transYAnim);
        animatorSet.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation) {
                tv_camera.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    //gallery textview
    private void galleryTextAnim()
    {
        // Same formula for the gallery label; the two labels move different distances when their
        // tops or heights differ.
        int motionDist =(tv_gallery.getTop()  + tv_gallery.getHeight()) / 4;

        ObjectAnimator 	transYAnim       = ObjectAnimator.ofFloat(tv_gallery, "translationY",-motionDist,  0);
        ObjectAnimator 	fadeInAnim       = ObjectAnimator.ofFloat(tv_gallery, "alpha", 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeInAnim, transYAnim);
        animatorSet.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener()
        {

            @Override
            public void onAnimationStart(Animator animation) {
                tv_gallery.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

}
