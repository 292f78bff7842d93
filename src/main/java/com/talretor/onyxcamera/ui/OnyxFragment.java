package com.talretor.onyxcamera.ui;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talretor.onyxcamera.capture.FingerListener;
import com.talretor.onyxcamera.config.OnyxConfiguration;
import com.talretor.onyxcamera.config.remote.RemoteConfigReader;
import com.talretor.onyxcamera.ui.reticles.ReticleView;

/**
 * This is the base class of all fragment classes. It contains all the shared camera functionality
 */
@Keep
@SuppressWarnings("deprecation")
public abstract class OnyxFragment extends Fragment {
    /**
     * Also used as the key under which onCreateView looks for a nested saved-state bundle.
     */
    private static final String TAG = OnyxFragment.class.getSimpleName();
    // Used as the weight sum of the upper third layout
    public static final float LAYOUT_ROWS = 3.0f;
    public static final float DEFAULT_RETICLE_SCALE = 1.0f;
    // these two are used to recreate the reticles when OnyxFragments are changed
    private float reticleScale;
    /**
     * Set in onCreate when a non-zero scale was given before creation, so the remote multiplier is
     * applied to it rather than to the default.
     */
    private boolean reticleScaleWasSetExternally = false;
    private static final String RETICLE_SCALE_STATE = "reticle_scale_state";
    private OnyxConfiguration onyxConfig = null;
    private FingerListener detectedCallback = null;
    private float reticleScaleMultiplier = 1.0f;
    private int reticleVisibility = View.VISIBLE;
    private long stabilityThreshold = 1000;
    private OnyxFragment onyxFragment;
    private FrameLayout onyxLayout;
    private static boolean mAfterOnSaveInstanceState;
    private CameraPreviewView cameraLayoutController;
    private PreviewEventListener onyxPreview;
    private ReticleView reticleView;
    /**
     * Static, so every OnyxFragment shares it and the last one set up wins.
     */
    private static String thisOnyxFragmentTagName;
    private boolean startAutoCapture = false;
    private boolean autoCaptureTimeoutNotify = false;

    /**
     * Sets the layout for the OnyxFragment
     */
    private OnyxConfiguration.LayoutPreference layoutPreference = OnyxConfiguration.LayoutPreference.UPPER_THIRD;
    /**
     * A public no-argument constructor is needed for the framework to recreate the fragment.
     */
    public OnyxFragment() {
        // default
    }

    /**
     *
     * @param onyxLayout
     *            the OnyxFragment's view that we will be dynamically adding/removing views to
     *  @param cameraLayoutController
     *            the camera layout that shows the camera preview
     */
    protected void createOnyxFragment(CameraPreviewView cameraLayoutController, FrameLayout onyxLayout) {
        this.onyxLayout = onyxLayout;
        this.cameraLayoutController = cameraLayoutController;
    }

    private void resumeCamera() {
        // Requires onyxConfig and cameraLayoutController to be set before onResume.
        cameraLayoutController.startCamera(isStartAutoCapture(), onyxConfig.getErrorCallback());
    }




    /**
     * Carries the reticle scale from onDestroyView to the next onCreateView of this retained
     * instance, and is cleared once it has been used.
     */
    private Bundle savedState = null;

    /**
     * Saves all data that is contained inside the OnyxFragment when it changes views
     *
     * Bundle containing saved state for the camera
     */
    private Bundle saveState() {
        // Only the reticle scale is saved.
        Bundle state = new Bundle();
        state.putFloat(RETICLE_SCALE_STATE, reticleScale);
        return state;
    }

    /**
     * Retains the instance, remembers whether the reticle scale was set before creation and reads
     * the reticle scale multiplier
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so its fields keep their values and
        // onCreate does not run again; the multiplier is read only once.
        setRetainInstance(true);
        // A scale of 0 means none was set, so any non-zero value here came from setReticleScale
        // before creation.
        if (reticleScaleWasSetOnOnyxFragment()) reticleScaleWasSetExternally = true;
        reticleScaleMultiplier = RemoteConfigReader.getReticleScaleMultiplier(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The capture layout is built for portrait only.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getReticleView() != null) {
            getReticleView().invalidate();
        }
        // A bundle kept from onDestroyView takes priority over the one from the system.
        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle(TAG);
        }
        // The scale must be resolved before setupOnyxPreview pushes it to the reticle view.
        // savedState is cleared afterwards so that stale data is not applied to a later view.
        setReticleScaleToUse();
        savedState = null;
        setupOnyxPreview();
        return createCameraFragmentLayout();
    }

    private void setupOnyxPreview() {
        // Does nothing without a camera layout. When there is one, reticleView and onyxConfig must
        // be non-null.
        if (cameraLayoutController != null) {
            if (getTag() == null || getTag().isEmpty()) {
                // if this OnyxFragment is not tagged (in the layout xml),
                // give it this tag
                thisOnyxFragmentTagName =
                        "OnyxFragmentTagInOnyxFragmentClass";
            } else {
                thisOnyxFragmentTagName = getTag();
            }
            getReticleView().setReticleScale(reticleScale);
            getReticleView().setVisibility(getReticleVisibility());
            onyxPreview = cameraLayoutController.getOnyxPreviewState();
            setCameraLayoutController(cameraLayoutController);
            onyxPreview.setConfiguration(getOnyxConfig());
            onyxPreview.setErrorCallback(onyxConfig.getErrorCallback());
            onyxPreview.setTimeout(getStabilityThreshold());
            onyxPreview.setImageCallback(getDetectedCallback());
        }
    }

    /**
     * Priority is saved state, then an external scale, then the default. For example, an external
     * 1.5 with multiplier 0.8 gives 1.2, and an unset scale gives 1.0 * 0.8 = 0.8. Because
     * onDestroyView always saves the scale, a recreated view takes the first branch and does not
     * multiply again.
     */
    private void setReticleScaleToUse() {
        if (savedState != null) {
            reticleScale = savedState.getFloat(RETICLE_SCALE_STATE);
        } else if (reticleScaleWasSetExternally) {
            reticleScale *= reticleScaleMultiplier;
        } else if (reticleScaleWasNotSetOnOnyxFragment()) {
            reticleScale = DEFAULT_RETICLE_SCALE * reticleScaleMultiplier;
        }
    }

    private boolean reticleScaleWasNotSetOnOnyxFragment() {
        // 0 is the unset value, since the field defaults to 0.0f.
        return reticleScale == 0;
    }

    private boolean reticleScaleWasSetOnOnyxFragment() {
        return reticleScale != 0;
    }

    /**
     * The camera view is added first and the reticle last, so the reticle draws on top of the
     * preview.
     */
    private RelativeLayout createCameraFragmentLayout() {
        // create a parent layout for other layouts to embed in
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout camerasLayout = new RelativeLayout(getActivity());
        camerasLayout.setLayoutParams(layoutParams);
        // add camera view if upper third, other layouts
        if (getLayoutPreference() == OnyxConfiguration.LayoutPreference.UPPER_THIRD) {
            View upperThirdCameraLayout = createUpperThirdLayout();
            if (upperThirdCameraLayout.getParent() != null) {
                camerasLayout.removeView(upperThirdCameraLayout);
            }
            camerasLayout.addView(upperThirdCameraLayout);
        } else {
            View cameraLayout = getCameraLayoutController();
            // A View can have only one parent, and addView throws IllegalStateException otherwise,
            // so it is detached from the previous layout first.
            if (cameraLayout.getParent() != null) {
                ((ViewGroup) cameraLayout.getParent()).removeView(cameraLayout);
            }
            camerasLayout.addView(cameraLayout, layoutParams);
        }
        if (getReticleView().getParent() != null) {
            ((ViewGroup) getReticleView().getParent()).removeView(getReticleView());
        }
        camerasLayout.addView(getReticleView(), layoutParams);
        return camerasLayout;
    }

    /**
     * Both children use MATCH_PARENT height with weights 2 and 1 out of 3, so the weights act
     * inversely. Each child gets H plus its share of (H - 2H). For H = 1800, the surface gets 1800
     * - 1200 = 600, the top third, and the blank inset gets 1200.
     */
    private LinearLayout createUpperThirdLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setWeightSum(LAYOUT_ROWS);
        FrameLayout surface = getCameraLayoutController();
        LinearLayout.LayoutParams surfaceParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        View inset = new View(getActivity());
        LinearLayout.LayoutParams insetParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        linearLayout.addView(surface, surfaceParams);
        linearLayout.addView(inset, insetParams);
        return linearLayout;
    }


    /**
     * Called to cleanup resources
     */
    @Override
    public void onDestroy() {
        if (cameraLayoutController != null && cameraLayoutController.getCaptureNet() != null) {
            // Releases the capture net only when a camera layout was attached and its net loaded.
            cameraLayoutController.getCaptureNet().close();
        }
        super.onDestroy();
    }


    /**
     * Stores the data needed to restore the reticle when the view is recreated
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taken after the view is torn down; the retained instance reapplies it in the next
        // onCreateView.
        savedState = saveState();
    }

    /**
     * Starts the camera
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Starts the camera on every resume, with the current auto-capture flag.
        resumeCamera();
    }

    /**
     * Called when the OnyxFragment is backgrounded
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Static, so it is shared by all OnyxFragment instances.
        mAfterOnSaveInstanceState = true;
        outState.putBundle(TAG, saveState());
        super.onSaveInstanceState(outState);
    }

    public CameraPreviewView getCameraLayoutController() {
        return cameraLayoutController;
    }

    /**
     * Sets the camera layout that will be displayed on the OnyxFragment
     * @param cameraLayoutController the camera layout to set
     */
    public void setCameraLayoutController(CameraPreviewView cameraLayoutController) {
        this.cameraLayoutController = cameraLayoutController;
    }

    public FingerListener getDetectedCallback() {
        return detectedCallback;
    }

    public void setDetectedCallback(FingerListener detectedCallback) {
        this.detectedCallback = detectedCallback;
    }

    /**
     * Adds a callback to the given onyxPreview
     * @param fingerListener the callback to add
     */
    public void addFingerDetectedCallback(FingerListener fingerListener) {
        setDetectedCallback(fingerListener);
        // The listener is always stored, so setupOnyxPreview applies it when the view is created.
        // It reaches the preview now only if the view has set it up.
        if (onyxPreview != null) {
            onyxPreview.setImageCallback(getDetectedCallback());
        }
    }

    public OnyxConfiguration.LayoutPreference getLayoutPreference() {
        return layoutPreference;
    }

    public void setLayoutPreference(OnyxConfiguration.LayoutPreference layoutPreference) {
        this.layoutPreference = layoutPreference;
    }

    public FrameLayout getOnyxLayout() {
        return onyxLayout;
    }

    public void setOnyxLayout(FrameLayout onyxLayout) {
        this.onyxLayout = onyxLayout;
    }

    public PreviewEventListener getOnyxPreview() {
        return onyxPreview;
    }

    public void setOnyxPreview(PreviewEventListener onyxPreview) {
        this.onyxPreview = onyxPreview;
    }

    public ReticleView getReticleView() {
        return reticleView;
    }

    public void setReticleView(ReticleView reticleView) {
        this.reticleView = reticleView;
    }

    public float getReticleScale() {
        return reticleScale;
    }

    public void setReticleScale(float reticleScale) {
        this.reticleScale = reticleScale;
    }

    public boolean isReticleScaleWasSetExternally() {
        return reticleScaleWasSetExternally;
    }

    public void setReticleScaleWasSetExternally(boolean reticleScaleWasSetExternally) {
        this.reticleScaleWasSetExternally = reticleScaleWasSetExternally;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public OnyxFragment getOnyxFragment() {
        return onyxFragment;
    }

    public void setOnyxFragment(OnyxFragment onyxFragment) {
        this.onyxFragment = onyxFragment;
    }

    public OnyxConfiguration getOnyxConfig() {
        return onyxConfig;
    }

    public void setOnyxConfig(OnyxConfiguration onyxConfig) {
        this.onyxConfig = onyxConfig;
    }

    /**
     *
     * @return the multiplier applied to the reticle scale
     */
    public float getReticleScaleMultiplier() {
        return reticleScaleMultiplier;
    }

    public void setReticleScaleMultiplier(float reticleScaleMultiatlier) {
        this.reticleScaleMultiplier = reticleScaleMultiatlier;
    }

    /**
     *
     * Sets the visibility of the current reticles
     * @param visibility can be {@link View#GONE View.GONE}, {@link View#INVISIBLE View.INVISIBLE}, or {@link View#VISIBLE View.VISIBLE}.
     */
    public void setReticleVisibility(int visibility) {
        // Kept for setupOnyxPreview, which applies it when the view is created.
        reticleVisibility = visibility;
        if (getReticleView() != null) getReticleView().setVisibility(visibility);
    }

    public int getReticleVisibility() {
        return reticleVisibility;
    }

    public long getStabilityThreshold() {
        return stabilityThreshold;
    }

    /**
     * Keeps the stability threshold for setupOnyxPreview and passes it to the preview, if the
     * view has set one up.
     * @param stabilityThreshold the stability threshold.
     */
    public void setStabilityThreshold(long stabilityThreshold) {
        this.stabilityThreshold = stabilityThreshold;
        if (onyxPreview != null) {
            onyxPreview.setTimeout(stabilityThreshold);
        }
    }

    public boolean isAutoCaptureTimeoutNotify() {
        return autoCaptureTimeoutNotify;
    }

    public void setAutoCaptureTimeoutNotify(boolean autoCaptureTimeoutNotify) {
        this.autoCaptureTimeoutNotify = autoCaptureTimeoutNotify;
    }

    public boolean isStartAutoCapture() {
        return startAutoCapture;
    }

    public void setStartAutoCapture(boolean startAutoCapture) {
        this.startAutoCapture = startAutoCapture;
    }

    /**
     * Starts a single automatic capture.
     */
    public void startOneShotAutoCapture() {
        // Set first so a camera started later through resumeCamera also starts in auto capture.
        setStartAutoCapture(true);
        if ((getCameraLayoutController() != null) && isStartAutoCapture()) {
            getCameraLayoutController().startAutoCapture();
        }
    }

    /**
     * Starts a single manual capture.
     */
    public void startOneShotManualCapture() {
        if ((getCameraLayoutController() != null)) {
            getCameraLayoutController().startManualCapture();
        }
    }

    /**
     * Notified when the capture animation starts and ends.
     */
    @Keep
    public interface CaptureAnimationCallback {

        /**
         * This method will be called upon to indicate the capture animation has started and completed.
         *
         * @param isCapturing is the camera currently capturing a image.
         */
        void onCapturing(boolean isCapturing);
    }
}
