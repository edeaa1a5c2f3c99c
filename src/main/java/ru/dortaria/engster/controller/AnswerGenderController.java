package ru.dortaria.engster.controller;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.Globals;

public class AnswerGenderController extends BaseController implements CoreDataManager.CDManagerListener {

    /**
     * Controller states: answer means the choice buttons are shown, result means the outcome panel
     * is shown.
     */
    static final int AGC_STATE_ANSWER = 1;
    static final int AGC_STATE_RESULT = 2;

    TrainingTabController parentController = null;

    /**
     * Stays 0, matching no state, until onViewCreated sets the answer state.
     */
    int controllerState = 0;
    List<CDCardEntity> cardCache = null;
    CDCardEntity sourceCard = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.answer_gender_layout, container, false);
    }

    @SuppressWarnings({"ConstantConditions", "CodeBlock2Expr"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button maleBtn = (Button) view.findViewById(R.id.aglMaleBtn);
        Button femaleBtn = (Button) view.findViewById(R.id.aglFemaleBtn);
        Button idnBtn = (Button) view.findViewById(R.id.aglIdnBtn);
        Button continueBtn = (Button) view.findViewById(R.id.aglrContinueBtn);

        View.OnClickListener genderOnclicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderBtnPressed(v);
            }
        };
        maleBtn.setOnClickListener(genderOnclicker);
        // Tags 0 and 1 identify the gender button, so one listener serves both; genderBtnPressed
        // reads them back as Integer.
        maleBtn.setTag(0);
        femaleBtn.setOnClickListener(genderOnclicker);
        femaleBtn.setTag(1);
        idnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idontknowBtnPressed(v);
            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueBtnPressed(v);
            }
        });

        // The initial state is set after the listeners are wired, matching the default visibility
        // of the answer layout.
        controllerState = AnswerGenderController.AGC_STATE_ANSWER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment must be a TrainingTabController, otherwise this cast throws.
        parentController = (TrainingTabController) getParentFragment();

        // Paired with removeCdmListener in onDestroy, so the manager does not hold this controller
        // after it is destroyed.
        AppManager.defaultManager().cdManager.addCdmListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppManager.defaultManager().cdManager.removeCdmListener(this);
    }

    public void updateCache() {
    }

    public void genderBtnPressed(View view) {
        int gender = (Integer) view.getTag();
        controllerState = AnswerGenderController.AGC_STATE_RESULT;
        showResult(true, false);
    }

    public void idontknowBtnPressed(View view) {
        controllerState = AnswerGenderController.AGC_STATE_RESULT;
        showResult(true, true);
    }

    public void continueBtnPressed(View view) {
        controllerState = AnswerGenderController.AGC_STATE_ANSWER;
        showResult(false, false);
        Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_ANSWER);
    }

    /**
     * answered swaps the answer and result blocks, and dontKnow hides the result row. For example,
     * (true, true) shows the result block without its row, and (false, false) restores the answer
     * view. The view must already exist, since getView is used directly.
     */
    public void showResult(boolean answered, boolean dontKnow) {
        getView().findViewById(R.id.aglrResultLLH).setVisibility(dontKnow ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.aglAnswerLLV).setVisibility(answered ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.aglResultLLV).setVisibility(answered ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true only when a result was showing and it has been handled by going back to the
     * answer state; otherwise it returns false so the caller can handle back itself.
     */
    public boolean _backHBtnPressed() {
        boolean result = false;
        switch (controllerState) {
            case AnswerGenderController.AGC_STATE_RESULT: {
                controllerState = AnswerGenderController.AGC_STATE_ANSWER;
                showResult(false, false);
                Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_ANSWER);
                result = true;
            }
            break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void cdmInserted(List<CDCardEntity> cards) {
        updateCache();
    }

    @Override
    public void cdmRemoved(List<CDCardEntity> cards) {
        updateCache();
    }

    @Override
    public void cdmUpdated(List<CDCardEntity> cards) {
        updateCache();
    }

    /**
     * Returns the number of cached cards, or 0 for a null or empty cache, so callers can use it
     * both as a count and as a validity test.
     */
    public int isValid() {
        return cardCache == null || cardCache.size() == 0 ? 0 : cardCache.size();
    }

    public void nextRndCard() {
        if (cardCache == null || cardCache.size() == 0) {
            sourceCard = null;
        } else {
            // nextInt(size) gives an index from 0 to size-1. For example, a 5-card cache picks one
            // of indexes 0 through 4.
            sourceCard = cardCache.get(AppManager.defaultManager().sharedRandom.nextInt(cardCache.size()));
        }
    }

    public void loadSource() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
