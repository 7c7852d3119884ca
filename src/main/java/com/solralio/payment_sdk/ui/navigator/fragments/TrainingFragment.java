/*
 * Shows a list of accessibility training chapters next to a separate short-training row, and keeps
 * their Start/Started labels in step with an AccessibilityManager. init builds the adapter first,
 * then inflates the layout and wires the views. Clicks first tell the manager which training to
 * start and then update the UI. onResume rebuilds the same UI from the flags in
 * AccessibilityModeStatus. A chapter is identified only by its list index, so the position
 * constants must follow the order of the chapters built in getButtonData.
 */
package com.solralio.payment_sdk.ui.navigator.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solralio.payment_sdk.AccessibilityManager;
import com.solralio.payment_sdk.AccessibilityModeStatus;
import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ui.navigator.adapters.TrainButtonData;
import com.solralio.payment_sdk.ui.navigator.adapters.TrainRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TrainingFragment extends BaseFragment implements TrainRecyclerViewAdapter.ItemClickListener{

    /**
     * Values written to TrainButtonData.rowState: STARTED marks the selected chapter row and START
     * marks every other row.
     */
    public static final int START = 0, STARTED = 1;
    private RelativeLayout mShortTrainLayout;
    private TextView mShortStartButton, mActivateTV;
    private Button mExitButton;

    private List<TrainButtonData> mButtonDataList;
    private TrainRecyclerViewAdapter mAdapter;

    /**
     * Matches no list index, so passing it to updateButtonData sets every row back to START.
     */
    public static final int DEFAULT_ACTIVE_POSITION = -1;

    /**
     * These six indices follow the order of the chapters array in getButtonData: exploration is 0
     * and the training PIN is 5.
     */
    public static final int EXPLORATION_POSITION = 0;
    public static final int DOUBLE_TAP_POSITION = 1;
    public static final int EDGES_POSITION = 2;
    public static final int NAVIGATE_POSITION = 3;
    public static final int SUBMIT_DIGIT_POSITION = 4;
    public static final int ENTER_PIN_POSITION = 5;

    @Override
    protected void init() {
        // With no activity or inflater, nothing is inflated and the view fields stay null, so the
        // public UI methods below must not be called.
        if (this.getActivity() == null){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null ) {
            return;
        }
        // The adapter must exist before initViewIds, because that method attaches mAdapter to the
        // RecyclerView.
        initRecyclerViewAdapter(inflater);
        // A non-null root attaches the layout to mFrameLayout and returns that root, so the view
        // lookups search inside the frame.
        View view = inflater.inflate(R.layout.training_fragment_layout, mFrameLayout);
        initViewIds(view);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first active flag in this chain wins, and short training is checked before the
        // chapters. Only the UI is restored here: the manager is not called.
        if (mAccessibilityModeStatus == null)
            return;
        if (mAccessibilityModeStatus.isShortTrainingActive()) {
            setLogMessage("ShortTrainingActive");
            onShortStartButton();
        }
        else if (mAccessibilityModeStatus.isExplorationTrainingActive()) {
            setLogMessage("ExplorationTrainingActive");
            this.activateFullTraining(EXPLORATION_POSITION);
        }
        else if (mAccessibilityModeStatus.isDoubleTapTrainingActive())
        {
            setLogMessage("DoubleTapTrainingActive");
            this.activateFullTraining(DOUBLE_TAP_POSITION);
        }
        else if (mAccessibilityModeStatus.isEdgesTrainingActive()) {
            setLogMessage("EdgesTrainingActive");
            this.activateFullTraining(EDGES_POSITION);
        }
        else if (mAccessibilityModeStatus.isNavigationTrainingActive()) {
            setLogMessage("NavigationTrainingActive");
            this.activateFullTraining(NAVIGATE_POSITION);
        }
        else if (mAccessibilityModeStatus.isSubmitDigitTrainingActive()) {
            setLogMessage("SubmitDigitTrainingActive");
            this.activateFullTraining(SUBMIT_DIGIT_POSITION);
        }
        else if (mAccessibilityModeStatus.isEnterPinTrainingActive()) {
            setLogMessage("EnterPinTrainingActive");
            this.activateFullTraining(ENTER_PIN_POSITION);
        }
        else
            setLogMessage("No training mode is active");

    }


    private void initRecyclerViewAdapter(LayoutInflater inflater) {
        mButtonDataList = getButtonData();
        mAdapter = new TrainRecyclerViewAdapter(mButtonDataList, inflater);
        mAdapter.setClickListener(this);
    }

    private void initViewIds(View view) {
        mActivateTV = (TextView) view.findViewById(R.id.train_double_tap_tv);
        mShortTrainLayout = (RelativeLayout) view.findViewById(R.id.short_train_row_layout);

        mExitButton = (Button) view.findViewById(R.id.train_exit_button);
        // Returns the manager to standard mode and clears every training indicator before leaving
        // the screen through the activity's back navigation.
        mExitButton.setOnClickListener(v -> {
            if (mAccessibilityManager != null) {
                mAccessibilityManager.returnToStandardMode();
            }
            resetFullTrainButtons();
            resetShortStartButton();
            displayActivateText(false);
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        });

        mShortStartButton = (TextView) view.findViewById(R.id.short_train_row_start_button);

        // The manager is told first and the UI is updated second. With no manager, the UI still
        // shows short training as started.
        mShortStartButton.setOnClickListener(v -> {
            if (mAccessibilityManager != null) {
                mAccessibilityManager.startShortTraining();
            }
            onShortStartButton();

        });

        RecyclerView recyclerView = view.findViewById(R.id.full_train_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        startTrainingMode(position);
        activateFullTraining(position);
    }

    private void startTrainingMode(int position) {
        // With no manager this returns quietly, yet onItemClick still marks the row as started.
        if (this.mAccessibilityManager == null)
            return;

        switch (position) {
            case EXPLORATION_POSITION:
                mAccessibilityManager.startExplorationTraining();
                break;
            case DOUBLE_TAP_POSITION:
                mAccessibilityManager.startDoubleTapTraining();
                break;
            case EDGES_POSITION:
                mAccessibilityManager.startEdgesTraining();
                break;
            case NAVIGATE_POSITION:
                mAccessibilityManager.startNavigationTraining();
                break;
            case SUBMIT_DIGIT_POSITION:
                mAccessibilityManager.startSubmitDigitTraining();
                break;
            case ENTER_PIN_POSITION:
                mAccessibilityManager.startEnterPinTraining();
                break;
            default:
                // Any index outside 0 to 5 is logged and ignored.
                setLogMessage("Not a valid chapter");

        }

    }

    /**
     * Needs the views bound by initViewIds. It clears every chapter row, disables the short row
     * and its button so they cannot be pressed again, and shows the activation hint.
     */
    public void onShortStartButton() {
        resetFullTrainButtons();
        mShortTrainLayout.setEnabled(false);
        mShortStartButton.setText(R.string.started);
        mShortStartButton.setEnabled(false);
        displayActivateText(true);
    }

    /**
     * Needs the views bound by initViewIds. It makes the short row clickable again and marks only
     * the given chapter as started.
     */
    public void activateFullTraining(int position) {
        resetShortStartButton();
        setSelectedChapter(position);
    }


    private void resetFullTrainButtons() {
        updateButtonData(DEFAULT_ACTIVE_POSITION);
        // The rows are changed in place, so the adapter has to be told to redraw them.
        mAdapter.notifyDataSetChanged();
    }

    private void resetShortStartButton() {
        mShortTrainLayout.setEnabled(true);
        mShortStartButton.setText(R.string.start);
        mShortStartButton.setEnabled(true);
    }

    private void displayActivateText(boolean show) {
        // GONE also removes the hint's space from the layout.
        int visibility = (show) ? View.VISIBLE : View.GONE;
        mActivateTV.setVisibility(visibility);
    }

    private void setSelectedChapter(int selectedChapter) {
        // The activation hint is shown for a selected chapter as well as for short training.
        displayActivateText(true);
        updateButtonData(selectedChapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets exactly one row to STARTED, or none when selectedPos is out of range. For example,
     * selectedPos 2 gives index 2 STARTED with the "started" label and indexes 0, 1 and 3 to 5
     * START with the "start" label.
     */
    private void updateButtonData(int selectedPos) {
        for (int index = 0; index < mButtonDataList.size(); index++) {
            if (index == selectedPos) {
                mButtonDataList.get(index).rowState = STARTED;
                mButtonDataList.get(index).buttonState = getResources().getString(R.string.started);
            } else {
                mButtonDataList.get(index).rowState = START;
                mButtonDataList.get(index).buttonState = getResources().getString(R.string.start);
            }
        }
    }


    private List<TrainButtonData> getButtonData() {
        final List<TrainButtonData> trainButtons = new ArrayList<>();
        // The order of this array sets the list index of each chapter, and the position constants
        // depend on it.
        String [] chapters = new String[]{getString(R.string.exploration),getString(R.string.double_tap),
                getString(R.string.corners), getString(R.string.navigation), getString(R.string.submit_digit),
                getString(R.string.enter_training_pin)};

        for (String chapter : chapters) {
            TrainButtonData buttonData = new TrainButtonData();
            buttonData.chapter = chapter;
            buttonData.rowState = START;
            buttonData.buttonState = getResources().getString(R.string.start);
            trainButtons.add(buttonData);
        }

        return trainButtons;
    }
}
