/*
 * Drives the training tab: it picks which child screen fills the training container (empty,
 * general lexis, typed answers, gender answers, plugin or the learning lock) from a single int
 * state, and swaps or reuses child controllers to match. The state is set by the buttons, by card
 * database events, by numbered messages, by user and session callbacks and by outside callers
 * through the state-change listener, and each path ends in the no-argument updateState(). When
 * learning is locked the lock screen wins over any requested state. Listeners are registered in
 * onCreate/onStart and removed in the matching onDestroy/onStop.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Date;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.fragments.callbacks.TrainingTabControllerCallback;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.FileUtils;
import ru.dortaria.engster.utils.Globals;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.TrainigTabControllerStateChangeListener;
import ru.dortaria.engster.utils.TrainingManager;
import ru.dortaria.engster.utils.Utils;

public class TrainingTabController extends BaseTabController implements
        CoreDataManager.CDManagerListener,
        TrainingTabControllerCallback,
        TrainigTabControllerStateChangeListener,
        PluginEmailController.PluginEmailControllerListener {

    private static final String ATTACHED_CONTROLLER_TAG = "attachedController";

    private LearnSreenLockerController lockerController = new LearnSreenLockerController();

    AnswerPrintController apController = AnswerPrintController.newInstance(this);

    /**
     * Starts at 0, which matches no switch case, so nothing is attached until some path sets a
     * real state.
     */
    int controllerState = 0;

    GeneralLexisController glController = new GeneralLexisController();
    TrainingResultController resultController = new TrainingResultController();
    AnswerGenderController agController = new AnswerGenderController();

    private LeftMenuItemHandler leftMenuItemHandler;
    private RootActivityHandler rootActivityHandler;


    private Button appTranslateButton;
    private Button appPluginButton;
    private Button generalLexButton;

    public static final int TTC_STATE_EMPTY = 1;
    public static final int TTC_STATE_GEN_LEXIS = 2;
    public static final int TTC_STATE_GEN_LEXIS_COMPLETE = 3;
    public static final int TTC_STATE_ANSWER = 4;
    public static final int TTC_STATE_PANSWER = 5;
    public static final int TTC_STATE_GANSWER = 6;
    public static final int TTC_STATE_PLUGIN = 7;
    public static final int TTC_STATE_LOCKED = 9;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both handlers come from the parent, so they must be in place before any button click
        // uses them.
        leftMenuItemHandler = getParentAsListener(LeftMenuItemHandler.class);
        rootActivityHandler = getParentAsListener(RootActivityHandler.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.controller_training, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appTranslateButton = (Button) view.findViewById(R.id.telAppTransBtn);
        appTranslateButton.setOnClickListener(appTranslateBtnClickListener);
        appPluginButton = (Button) view.findViewById(R.id.telPluginBtn);
        appPluginButton.setOnClickListener(appPluginBtnClickListener);
        generalLexButton = (Button) view.findViewById(R.id.telGenWordsBtn);
        generalLexButton.setOnClickListener(generalLexClickListener);

        updateController();

        // Marks the training screen as shown once its view exists.
        Settings.getInstance().put("subscribe_trainig_showed",true);
    }

    /**
     * Recomputes the state from the card cache: no cards gives EMPTY, at least one available card
     * gives ANSWER, and cards that are all still blocked give GEN_LEXIS. The later calls overwrite
     * the LOCKED state, but updateState() checks the lock again, so a locked user still ends on
     * the lock screen.
     */
    private void updateController() {

        boolean isLearningLocked = Utils.isUserLearningLocked();
        if(isLearningLocked){
            updateState(TTC_STATE_LOCKED);
        }

        int cardsCount = TrainingManager.getInstance().getCardCache().size();
        boolean hasNonBlocked = hasNonBlockedCards();

        if(cardsCount == 0){
            updateState(TTC_STATE_EMPTY);
        }else{
            if(hasNonBlocked){
                updateState(TTC_STATE_ANSWER);
            }else{
                updateState(TTC_STATE_GEN_LEXIS);
            }
        }

    }

    /**
     * A card counts as available when it has no block date or its block date is already past; for
     * example a card blocked until yesterday returns true, one blocked until tomorrow is skipped.
     */
    private boolean hasNonBlockedCards(){
        Date currentDate = new Date();
        List<CDCardEntity> entityList = TrainingManager.getInstance().getCardCache();
        for (CDCardEntity card : entityList) {
           if(card.blockUntilDate == null || card.blockUntilDate.before(currentDate)){
               return true;
           }
        }
        return false;
    }

    /**
     * Logs and stores the requested state, then applies it.
     */
    public void updateState(int state){
        FileUtils.write("Update trainig tab controller state for: " + state);
        controllerState = state;
        updateState();
    }

    /**
     * Stores nothing new itself; it applies controllerState to the child container and finishes by
     * refreshing the subscribe bar.
     */
    public void updateState() {

        boolean isLearningLocked = Utils.isUserLearningLocked();

        int cardsCount = TrainingManager.getInstance().getCacheSize();

        // Without a view the state stays stored and is applied later, when onViewCreated or
        // onStart call back in.
        if(getView() == null){
            return;
        }

        if(isLearningLocked){
            controllerState = TTC_STATE_LOCKED;
        }

        switch (controllerState){
            case TTC_STATE_EMPTY:
                    // Removes whichever child was attached under the shared tag, leaving the
                    // container empty.
                    BaseController attachedController = findFragment(ATTACHED_CONTROLLER_TAG);
                    if(attachedController != null){
                        remove(attachedController);
                    }
                break;
            case TTC_STATE_ANSWER:
                    // ANSWER is never shown directly: it resolves by a recursive call to PANSWER
                    // when typed questions remain, else to GEN_LEXIS or EMPTY by the cache size
                    // read above. None of these lead back to ANSWER, so the recursion stops after
                    // one step, and the subscribe bar is refreshed by both calls.
                    int printNonAnsweredCount = TrainingManager.getInstance().nonAnsweredQuestionsCount();
                    //Ответы на слова
                    if(printNonAnsweredCount >0){
                        updateState(TTC_STATE_PANSWER);
                    }else{
                        //Изучение общей лексики
                        if(cardsCount > 0) {
                           updateState(TTC_STATE_GEN_LEXIS);
                        }else {
                           updateState(TTC_STATE_EMPTY);
                        }
                    }

                break;
            case TTC_STATE_GEN_LEXIS:
                    replace(R.id.training_fragment_container,glController,false,ATTACHED_CONTROLLER_TAG);
                break;
            case TTC_STATE_PANSWER:
                    // An attached answer screen just moves to its next question; otherwise a fresh
                    // instance replaces the current child.
                    if(apController.isAdded()){
                        apController.loadNextQuestion();
                    }else{
                        apController = new AnswerPrintController();
                        replace(R.id.training_fragment_container,apController,false,ATTACHED_CONTROLLER_TAG);
                    }
                break;
            case TTC_STATE_GANSWER:
                    replace(R.id.training_fragment_container,agController,false,ATTACHED_CONTROLLER_TAG);
                break;
            case TTC_STATE_PLUGIN:
                    // Unlike the other states this passes true and no shared tag, and builds a new
                    // plugin controller on every entry.
                    replace(R.id.training_fragment_container,new PluginEmailController(),true);
                break;
            case TTC_STATE_LOCKED:
                    // The same locker instance is reused, so isCanShowSubscribeBar can ask it
                    // whether it is alive.
                    replace(R.id.training_fragment_container,lockerController,false,ATTACHED_CONTROLLER_TAG);
                break;
        }
        updateSubscribeBarVisibility();
    }

    // Listeners :
    private View.OnClickListener appTranslateBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches the whole app to the translate tab rather than changing this tab's state.
            leftMenuItemHandler.tabFragmentChanged(BaseTabController.TabFragment.TRANSLATE);
        }
    };

    private View.OnClickListener appPluginBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets the field directly, so the change skips the log written by updateState(int).
            controllerState = TTC_STATE_PLUGIN;
            updateState();
        }
    };

    private View.OnClickListener generalLexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            controllerState = TTC_STATE_GEN_LEXIS;
            updateState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; the child controllers also get a back reference to
        // this tab here.
        AppManager.defaultManager().cdManager.addCdmListener(this);
        glController.ttConroller = this;
        agController.parentController = this;
    }

    @Override
    public void onDestroy() {
        AppManager.defaultManager().cdManager.removeCdmListener(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStart then refreshes the gender-answer cache before
        // applying the state so the screen reflects current data.
        Globals.addTrainingTabStateChangeListener(this);
        agController.updateCache();
        updateState();
    }

    @Override
    public void onStop() {
        Globals.removeTrainingTabStateChangeListener(this);
        super.onStop();
    }


    @Override
    public void cdmInserted(List<CDCardEntity> cards) {
           // Any insert goes through ANSWER, which resolves to the right screen as traced in
           // updateState().
           controllerState = TTC_STATE_ANSWER;
           updateState();
    }

    @Override
    public void cdmRemoved(List<CDCardEntity> cards) {
        // Counts rows in the card table itself, and only when none remain does the tab fall back
        // to EMPTY; partial removals leave the screen as it is.
        int cardCount = AppManager.defaultManager().cdManager.rowCount(CDCardEntity.Fields.CDCE_TABLE_CARDS);
        if(cardCount == 0){
            controllerState = TTC_STATE_EMPTY;
            updateState();
        }

    }

    @Override
    public void cdmUpdated(List<CDCardEntity> cards) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        int code = msg.what;
        switch (code){
            // These three codes drop the card cache before recomputing the state from it; every
            // message returns false.
            case 20:
            case 90:
            case 165:
                TrainingManager.getInstance().invalidateCache();
                updateController();
                break;
        }
        return false;
    }

    @Override
    public int getState() {
        return controllerState;
    }

    @Override
    public void stateChanged(int state) {
        // Lets outside code set the state through the global listener registered in onStart.
        controllerState = state;
        updateState();
    }



    @Override
    public void onUserCardsUpdated() {
        super.onUserCardsUpdated();
        // Card and logout changes both recompute the state from the card cache.
        updateController();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        updateController();
    }

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.left_menu_item_education);
    }


    @Override
    public void onUserLoggedIn() {
        super.onUserLoggedIn();
    }

    @Override
    public void onUserLangsSynchronized() {
        super.onUserLangsSynchronized();
    }

    @Override
    public void onUserLangsUpdated() {
        super.onUserLangsUpdated();
        // The lexis list is reloaded only when that child is currently attached.
        if(glController != null && glController.isAdded()){
            glController.reloadLexisIfNeeded();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean isCanShowSubscribeBar() {
        // The subscribe bar is hidden while the lock screen is alive.
        return lockerController != null ? !lockerController.isFragmentAlive() : true;
    }

    @Override
    public void onPluginDone() {
        // Clears the attached child before stepping back from the plugin screen.
        updateState(TTC_STATE_EMPTY);
        onBackPressed();
    }

    public interface TrainingTabControllerListener{
        void onTranslateWordsPressed();
    }
}
