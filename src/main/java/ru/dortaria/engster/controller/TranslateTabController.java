/*
 * Hosts the translate tab: a translate-word child fills the layout, and after a word is added to
 * cards a confirmation screen replaces the container. The confirmation's callback returns to a
 * reset translate screen with the keyboard open, and back presses go to whichever of the two is
 * showing. The action-bar listener from the parent must be attached before these callbacks run.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.utils.ActionBarUpdateListener;

public class TranslateTabController extends BaseTabController implements
        TranslateWordController.TranslateWordControllerListener,CardAddedController.CardAddedControllerListener{


    public TranslateWordController translateWordController;

    private CardAddedController cardAddedController;

    private ActionBarUpdateListener actionBarUpdateListener;

    public static TranslateTabController newInstance(Bundle bundle){
        TranslateTabController tac = new TranslateTabController();
        tac.setArguments(bundle);
        return tac;
    }

    public interface TranslateTabControllerListener{
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child is looked up by tag once the view exists, so callbacks that use it depend on
        // this lookup.
        translateWordController = (TranslateWordController) findFragment("translateWordController");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.controller_translate, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actionBarUpdateListener = getParentAsListener(ActionBarUpdateListener.class);
    }

    //Callbacks:
    @Override
    public void onWordAddedToCards() {
        // A new confirmation instance is created for each added word; onBackPressed checks this
        // field to know whether it is showing.
        cardAddedController = CardAddedController.newInstance();
        replace(R.id.fragment_container,cardAddedController,true);
    }

    @Override
    public void onTranslateNewWord() {
        // Hides the back button, clears the input and opens the keyboard, then the activity back
        // press removes the confirmation screen.
        actionBarUpdateListener.onUpdateActionBarBackButton(false);
        translateWordController.resetWord();
        translateWordController.showKeyboardForInput();
        getActivity().onBackPressed();
    }


    @Override
    public boolean onBackPressed() {
        boolean res;
        // While the confirmation is attached the base handling leaves it; otherwise the translate
        // child decides and the back button is hidden.
        if(cardAddedController != null && cardAddedController.isAdded()){
            res = super.onBackPressed();
        }else{
            res = translateWordController.onBackPressed();
            actionBarUpdateListener.onUpdateActionBarBackButton(false);
        }
        return res;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public String getTitle() {
        return App.instance.getString(R.string.left_menu_item_translation);
    }

}
