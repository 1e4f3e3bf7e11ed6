/*
 * Shows a feedback screen that sends e-mail to an address chosen by subject, optionally with a
 * camera photo or gallery image attached. On view creation it asks a headless network fragment for
 * the subject list and shows a progress wheel until the answer arrives in onActivityResult. Once
 * the subjects load, their titles fill a spinner and a floating action menu from the host activity
 * is revealed with send, camera and gallery actions. The photo actions store the image in
 * m_photoFile, set m_imageAttached and then open an e-mail chooser for the selected subject.
 * Errors hide the content and show a snackbar whose retry action repeats the subject request or
 * the camera action.
 */
package com.oblalin.ulf.info.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavera.frontend.ulf0main.FeedbackSettings;
import com.oblalin.ulf.ApplicationState;
import com.oblalin.ulf.R;
import com.oblalin.ulf.corefragments.Communication;
import com.oblalin.ulf.corefragments.NetworkHeadlessFragment;
import com.oblalin.ulf.interfaces.OnInflateMenuFloatingButton;
import com.oblalin.ulf.utils.FileUtils;
import com.oblalin.ulf.utils.Utils;
import com.oblalin.ulf.utils.ValidationUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lets the user send feedback by e-mail, optionally with a photo from the camera or the gallery attached.
 */
public class FeedbackFragment extends Fragment {
    /**
     * The reference of the classes which implement the interface
     * {@link com.oblalin.ulf.interfaces.OnInflateMenuFloatingButton} to communicate with them.
     */
    private OnInflateMenuFloatingButton m_callback;

    private FloatingActionButton m_emailFab;
    private FloatingActionButton m_galleryFab;
    private FloatingActionButton m_cameraFab;
    private FrameLayout m_content;
    /**
     * Comes from the host activity through m_callback, not from this fragment's layout; onStart
     * uses its null state to wire the menu only once per fragment instance.
     */
    private FloatingActionMenu m_fab;
    private Spinner m_subjectSp;
    private TextView m_spinnerTv;
    private Communication m_communication;
    private ProgressWheel m_progressWheel;
    private LinearLayout m_contentLayout;
    private View m_rootView;
    /**
     * Holds either the file the camera writes into or the file resolved from a gallery Uri; it is
     * attached to the e-mail only while m_imageAttached is true.
     */
    private File m_photoFile;
    private String m_photoPath;
    /**
     * Titles in the same order as m_fSettings, so a spinner position is also an index into
     * m_fSettings in showEmailChooser.
     */
    private String[] m_items;
    private ArrayList<FeedbackSettings> m_fSettings;
    /**
     * These request codes share onActivityResult with
     * FeedbackNetworkFragment.TYPE_GET_SUBJECT_OPTIONS (28), so each branch is chosen only by its
     * distinct code.
     */
    private final int REQUEST_IMAGE_CAPTURE = 1234;
    private final int REQUEST_EMAIL_CHOOSER = 1235;
    private final int REQUEST_PICK_IMAGE = 1236;
    /**
     * Negative so it differs from RESULT_OK (-1) and RESULT_CANCELED (0); treatError uses it to
     * pick the camera snackbar, whose retry repeats the camera action.
     */
    private final int CAMERA_ERROR = -125;
    /**
     * Set when an image is captured or picked and cleared only when the e-mail chooser returns
     * RESULT_OK, so after a cancelled chooser the image is still attached to the next send.
     */
    private boolean m_imageAttached;

    public FeedbackFragment() {
        m_imageAttached = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //interface from FragmentActivity
        try {
            m_callback = (OnInflateMenuFloatingButton) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInflateFloatingActionButton");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overrides give Communication the type and tag of the network fragment;
        // findNetworkFragmentByTag ignores its argument and always looks up
        // FeedbackNetworkFragment.TAG. This must exist before onCreateView calls
        // sendRequestSubjectOptions.
        m_communication = new Communication(this) {

            @Override
            public NetworkHeadlessFragment createNetworkFragment() {
                return new FeedbackNetworkFragment();
            }

            @Override
            public String getNetworkFragmentTag() {
                return FeedbackNetworkFragment.TAG;
            }

            @Override
            public NetworkHeadlessFragment findNetworkFragmentByTag(String tag) {
                return (FeedbackNetworkFragment) FeedbackFragment.this.getActivity().getSupportFragmentManager()
                        .findFragmentByTag(FeedbackNetworkFragment.TAG);
            }

        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        m_contentLayout = (LinearLayout) m_rootView.findViewById(R.id.content_layout);
        m_progressWheel = (ProgressWheel) m_rootView.findViewById(R.id.progressbar);
        m_subjectSp = (Spinner) m_rootView.findViewById(R.id.spinner);
        m_spinnerTv = (TextView) m_rootView.findViewById(R.id.header);
        m_content = (FrameLayout) m_rootView.findViewById(R.id.content);
        m_spinnerTv.setTextColor(getResources().getColor(R.color.orange));
        m_spinnerTv.setText(getString(R.string.email_subject));
        // The answer comes back later through onActivityResult with request code
        // TYPE_GET_SUBJECT_OPTIONS.
        sendRequestSubjectOptions();
        return m_rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Later onStart calls, such as after returning from the camera or a chooser, keep the
        // listeners wired the first time. The menu starts hidden until the subjects have loaded.
        if (m_fab == null) {
            m_fab = getFloatingButtonWithIds(R.id.stub_import, R.id.floating_button, R.id.fab_reserved_space);
            m_fab.setVisibility(View.GONE);
            m_cameraFab = (FloatingActionButton) m_fab.findViewById(R.id.menu_camera);
            // On a device without any camera the camera action is hidden, and only the gallery and
            // plain send actions stay.
            if (!ValidationUtils.hasDeviceAnyCamera()) {
                m_cameraFab.setVisibility(View.GONE);
            }
            m_galleryFab = (FloatingActionButton) m_fab.findViewById(R.id.menu_gallery);
            m_emailFab = (FloatingActionButton) m_fab.findViewById(R.id.menu_simply_send);


            m_cameraFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchTakePictureIntent();
                }
            });

            m_galleryFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGalleryChooser();
                }
            });

            m_emailFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEmailChooser();
                }
            });

        }
    }

    private void showEmailChooser() {
        // Needs m_fSettings to be loaded, and the menu that calls this is made visible only after
        // a load with at least one subject.
        FeedbackSettings feedback = m_fSettings.get(m_subjectSp.getSelectedItemPosition());
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", feedback.getEmailAddress(), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedback.getSubject());
        if (m_imageAttached) {
            // The file is passed as a file Uri in EXTRA_STREAM, and only when an image was
            // captured or picked.
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(m_photoFile));
        }
        startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.chooser_header)), REQUEST_EMAIL_CHOOSER);
    }

    private void showGalleryChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.chooser_header)), REQUEST_PICK_IMAGE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, whatever the request code, so the content layout is always
        // restored.
        hideProgressBar();
        if (requestCode == FeedbackNetworkFragment.TYPE_GET_SUBJECT_OPTIONS) {
            if (resultCode == FeedbackNetworkFragment.SUBJECT_OPTIONS_LOADED) {
                // The result carries no data, because FeedbackNetworkFragment stored the list in
                // ApplicationState before reporting SUBJECT_OPTIONS_LOADED.
                m_fSettings = ApplicationState.getFeedbackSettings();
                m_content.setVisibility(View.VISIBLE);
                initSpinnerItems(m_fSettings);
                // Without a subject there is nothing to send, so the send buttons stay hidden.
                if (!m_fSettings.isEmpty())
                    m_fab.setVisibility(View.VISIBLE);
                // Built from a copy of m_items, so spinner positions line up with m_fSettings.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_in_reservation,
                        getSpinnerItems());
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_subjectSp.setAdapter(dataAdapter);
            } else {
                hideContentAndHandleError(resultCode);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // The camera wrote into m_photoFile through EXTRA_OUTPUT, so data is not read; the
            // chooser opens with the photo attached.
            if (resultCode == getActivity().RESULT_OK) {
                m_imageAttached = true;
                showEmailChooser();
            } else if (resultCode != getActivity().RESULT_CANCELED) {
                hideContentAndHandleError(resultCode);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == getActivity().RESULT_OK) {
                m_imageAttached = true;
                // Turns the content Uri into a file path so the image can be attached through
                // Uri.fromFile in showEmailChooser.
                String picturePath = FileUtils.getPath(getActivity().getBaseContext(), data.getData());
                m_photoFile = new File(picturePath);
                showEmailChooser();
            } else if (resultCode != getActivity().RESULT_CANCELED) {
                hideContentAndHandleError(resultCode);
            }
        } else if (requestCode == REQUEST_EMAIL_CHOOSER) {
            if (resultCode == getActivity().RESULT_OK) {
                // Only a completed send clears the attachment. A cancelled chooser falls through
                // without a message.
                m_imageAttached = false;
            } else if (resultCode != getActivity().RESULT_CANCELED) {
                hideContentAndHandleError(resultCode);
            }
        }
    }

    /**
     * Click action for the snackbar
     * @return a click listener to be used in the snackbar
     */
    public ActionClickListener clickSnackBarAction() {
        // Retry for subject-loading and other errors: it requests the subjects again with the
        // progress wheel showing.
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                sendRequestSubjectOptions();
            }
        };
    }

    /**
     * Retries the camera by simulating a click, so it follows the same path as a user tap.
     */
    public ActionClickListener clickCameraSnackBarAction() {
        return new ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                m_cameraFab.performClick();
            }
        };
    }

    /**
     * Hides the content behind the progress wheel until onActivityResult calls hideProgressBar. No
     * bundle is passed with the request.
     */
    private void sendRequestSubjectOptions() {
        showProgressBar();
        m_communication.sendRequestWithCode(FeedbackNetworkFragment.TYPE_GET_SUBJECT_OPTIONS, null);
    }

    protected void initSpinnerItems(ArrayList<FeedbackSettings> fSettings) {
        // An empty list gives a zero-length array, which leaves the spinner empty.
        m_items = new String[fSettings.size()];
        for (int i = 0; i < fSettings.size(); i++) {
            m_items[i] = fSettings.get(i).getTitle();
        }
    }

    protected String[] getSpinnerItems() {
        // Returns a copy so the adapter cannot change m_items.
        return m_items.clone();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            m_photoFile = null;
            try {
                // If creating the file fails, a camera snackbar is shown and m_photoFile stays
                // null, so the camera is not started.
                m_photoFile = Utils.createImageFile(m_photoPath);
            } catch (IOException ex) {
                //Because I am in the UIThread I must show the Error
                treatError(CAMERA_ERROR);
            }
            // Continue only if the File was successfully created
            if (m_photoFile != null) {
                // EXTRA_OUTPUT makes the camera app write the full image into this file instead of
                // returning it in the result.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            // Shown when no installed app can handle image capture, even though the device has a
            // camera.
            Toast.makeText(getActivity().getApplicationContext(),
                    getActivity().getResources().getString(R.string.no_camera_app),
                    Toast.LENGTH_LONG).show();
        }

    }

    //*************************************************************Helper Methods****************************

    // ********** FAB menu****************************

    //  returns the FAB menu
    private FloatingActionMenu getFloatingButtonWithIds(int stubResId, int stubInflatedResId, int inflateResId) {
        // Passes the stub id, the id the stub gets once inflated, and the reserved-space id to the
        // host activity, which returns the menu.
        return m_callback.getActivityFloatingButtonWithIds(stubResId, stubInflatedResId, inflateResId);
    }

    private void showProgressBar(){
        m_contentLayout.setVisibility(View.GONE);
        m_progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        m_progressWheel.setVisibility(View.GONE);
        m_contentLayout.setVisibility(View.VISIBLE);
    }

    private void hideContentAndHandleError(int resultCode) {
        // INVISIBLE hides the content but keeps its space in the layout.
        m_content.setVisibility(View.INVISIBLE);
        // -20: the configuration is not up to date
        if (resultCode == NetworkHeadlessFragment.NON_AUTHORIZED_TOKEN) {
            // This token code gets a toast instead of a snackbar, so it offers no retry action.
            Utils.showToastConfigurationIsNotUpdated(getActivity());
        } else {
            treatError(resultCode);
        }
    }

    private void treatError(int resultCode) {
        // Cancelled results show nothing. CAMERA_ERROR, RESULT_OK and any other code each map to
        // their own snackbar in the branches below.
        if (resultCode != getActivity().RESULT_CANCELED) {

            if (resultCode == CAMERA_ERROR) {
                Utils.showSnackbar(getString(R.string.camera_error),
                        getString(R.string.retry_action_error), getActivity(), clickCameraSnackBarAction());
            }else if (resultCode == getActivity().RESULT_OK){
                Utils.showSnackbar(getString(R.string.network_error),
                        getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
            }  else {
                Utils.showSnackbar(getString(R.string.unknown_message_error),
                        getString(R.string.retry_action_error), getActivity(), clickSnackBarAction());
            }
        }
    }
}
