/*
 * Shows a three-by-three grid of word and translation pairs fetched from the server, and lets the
 * user ask for an easier, harder or different set, or add every shown pair to their cards.
 * onViewCreated builds the cells and calls request, which sends a GeneralLexisRequest through
 * RemoteManager or shows the network error panel when offline. Results come back as numbered
 * messages in handleMessage, which fills currentWords and the cells in step, or answers the
 * add-cards outcome started by learnBtnPressed. currentWords, translationCells and
 * lastLexisRequestLang are shared between these paths, and the language kept decides when a later
 * message triggers a reload.
 */
package ru.dortaria.engster.controller;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.models.AddCard;
import ru.dortaria.engster.remote.models.AddCards;
import ru.dortaria.engster.remote.models.AddCardsGeneralLexis;
import ru.dortaria.engster.remote.models.GeneralLexisRequest;
import ru.dortaria.engster.utils.Globals;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.TrainingManager;

/**
 * Controlles user interface global training tab card translation
 * <p/>
 */

public class GeneralLexisController extends BaseController {

    /**
     * Equals the grid size, three rows of three cells, and caps how many received words are kept
     * and shown.
     */
    private static final int CELLS_COUNT = 9;

    /**
     * Controller states read by updateState: the title bar shows only in the new state, the
     * completion label only in the complete state.
     */
    static final int  GLC_STATE_NEW = 1;
    static final int  GLC_STATE_COMPLETE = 2;
    
    /**
     * Words currently displayed, at most CELLS_COUNT; entry i belongs to translationCells entry i.
     * It outlives the view, so a rebuilt view can show them again.
     */
    List<NetworkManager.ResponseGenLexis.WtPair> currentWords = new ArrayList<>(CELLS_COUNT + 1);

    private LinearLayout rootLayout;
    /**
     * Filled in onViewCreated, in row order, with each grid child whose id is gliRootFL; created
     * in onCreate so it exists before any view.
     */
    private List<View>   translationCells = null;

    private TextView todaysComplete;
    private Button learnBtn;

    private Button hardesBtn, easiestBtn, retryBtn;

    /**
     * Language of the last loaded response; compared with the current or enabled languages to
     * decide whether the shown words are stale.
     */
    private Lang lastLexisRequestLang;

    /**
     * Shown while cards are being added and dismissed when either the success or the failure
     * message arrives.
     */
    private ProgressDialog loadingDialog;

    TrainingTabController ttConroller = null;

    private LinearLayout networkErrorLayout;

    int controllerState = GLC_STATE_NEW;

    public final void updateState(){
        // Skips the update before the view exists or after it is destroyed.
        if(getView() != null){
            getView().findViewById(R.id.gllTitleBarTVT).setVisibility(controllerState == GLC_STATE_NEW ? View.VISIBLE : View.GONE);
            todaysComplete.setVisibility(controllerState == GLC_STATE_COMPLETE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_lexis_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        translationCells = new ArrayList<>(CELLS_COUNT + 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = (LinearLayout) view.findViewById(R.id.gllRootLLV);
        networkErrorLayout = (LinearLayout) view.findViewById(R.id.network_error_layout);
        // Starts hidden; it becomes visible only when offline or when loading fails.
        networkErrorLayout.setVisibility(View.INVISIBLE);

        todaysComplete = (TextView)view.findViewById(R.id.gllTitleBarCompleteTV);

        int[] containerIds = {R.id.gllContainerLLH1,R.id.gllContainerLLH2,R.id.gllContainerLLH3};
        // Each row gets three inflated items with weight 1 against a weight sum of 3, so every
        // cell takes a third of the row's width.
        for(int id : containerIds){
            LinearLayout llContainer = (LinearLayout) view.findViewById(id);
            llContainer.setWeightSum(3f);

            int colCount =  3;
            for(int i = 0; i < colCount; ++i){
                View subview = getActivity().getLayoutInflater().inflate(R.layout.general_lexis_item, llContainer, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1);
                 subview.setLayoutParams(lp);
                llContainer.addView(subview);

                TextView upTV = (TextView) subview.findViewById(R.id.gliUpTV);
                TextView downTV = (TextView) subview.findViewById(R.id.gliDownTV);

                // The typeface is loaded from assets once per cell and shared with the lower text.
                upTV.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf"));
                downTV.setTypeface(upTV.getTypeface());
            }
        }

        View.OnClickListener hlClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hlBtnsPressed(v);
            }
        };

        retryBtn = (Button)view.findViewById(R.id.general_lexis_retry);
        hardesBtn = (Button)view.findViewById(R.id.gllHarderBtn);
        easiestBtn = (Button)view.findViewById(R.id.gllEasierBtn);
        hardesBtn.setOnClickListener(hlClicker);
        easiestBtn.setOnClickListener(hlClicker);
        learnBtn = (Button)view.findViewById(R.id.gllLearnBtn);
        learnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentWords == null || currentWords.size() == 0) return;

                learnBtnPressed(v);
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(GeneralLexisRequest.REQUEST_DIFF);
            }
        });

        // The fragment's view can be rebuilt without onCreate running again, so the old cell
        // references are dropped before the new ones are gathered.
        translationCells.clear();
        LinearLayout gridLLV = (LinearLayout) view.findViewById(R.id.gllContainerLLV);
        int[] lines = {R.id.gllContainerLLH1, R.id.gllContainerLLH2, R.id.gllContainerLLH3};
        for(int i = 0; i < lines.length; ++i) {

            LinearLayout lineLLH = (LinearLayout) gridLLV.findViewById(lines[i]);
            int count = lineLLH.getChildCount();
            for (int j = 0; j < count; ++j) {
                View cell = lineLLH.getChildAt(j);
                // Only item roots count as cells. The k-th cell found, counting from 1, takes
                // currentWords entry k-1 when there is one; otherwise it is blanked.
                if (cell.getId() == R.id.gliRootFL) {
                    translationCells.add(cell);

                    NetworkManager.ResponseGenLexis.WtPair wtp = null;
                    if (translationCells.size() <= currentWords.size()) {
                        wtp = currentWords.get(translationCells.size() - 1);
                    }

                    if (wtp != null) {
                        loadWtPair(cell, wtp);
                    } else {
                        clearCell(cell);
                    }
                }
            }

        }
        // A fresh set is asked for every time the view is built, even when currentWords could
        // refill the cells.
        request(GeneralLexisRequest.REQUEST_DIFF);
    }

    // requestType: 1 - easier words, 2 - reload, 3 - harder words
    public void     request( int requestType ) {
        // Offline, nothing is sent: the grid is hidden and the error panel shown, and its retry
        // button calls back here.
        if (NetworkUtils.isNetworkEnabled()) {
            showProgress(true);
            RemoteManager.send(new GeneralLexisRequest(requestType, LangManager.getInstance().getLastUsedLang()));

        } else {
            rootLayout.setVisibility(View.INVISIBLE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * While loading, the progress view replaces the grid and the easier, harder and learn buttons
     * are disabled; the error panel is hidden in both directions.
     */
    private void showProgress(boolean show) {
        if(getView() != null) {
            getView().findViewById(R.id.general_lexis_progress).setVisibility(show ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.gllContainerLLV).setVisibility(show ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.gllEasierBtn).setEnabled(!show);
            getView().findViewById(R.id.gllHarderBtn).setEnabled(!show);
            getView().findViewById(R.id.gllLearnBtn).setEnabled(!show);
            networkErrorLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Does nothing for a null pair or a view that is not an item root; the tag keeps the pair
     * behind the cell.
     */
    public void loadWtPair(View cell, NetworkManager.ResponseGenLexis.WtPair wtPair){
        if(cell != null                     &&
           cell.getId() == R.id.gliRootFL   && 
           wtPair != null                      ) {
            updateCell(cell, wtPair.w, wtPair.t);
            cell.setTag(wtPair);
        }
    }

    /**
     * Empties both texts and drops the tag, so the cell no longer holds a pair.
     */
    public void clearCell(View cell) {
        if(cell != null) {
            updateCell(cell, null, null);
            cell.setTag(null);
        }
    }

    /**
     * The upper text holds the word and the lower one its translation; null empties a text.
     */
    public void updateCell(View cell, String up, String down){
        TextView wTV = (TextView) cell.findViewById(R.id.gliUpTV);
        TextView tTV = (TextView) cell.findViewById(R.id.gliDownTV);

        wTV.setText(up);
        tTV.setText(down);
    }

    public void hlBtnsPressed(View view){
        // Any view other than the harder button counts as a request for lighter words.
        boolean harder = view.getId() == R.id.gllHarderBtn ? true : false;

        request(harder ? GeneralLexisRequest.REQUEST_HARDER : GeneralLexisRequest.REQUEST_LIGHTER );
    }

    /**
     * Builds an unsaved card in the given language with one translation that points back to it;
     * card_id is copied from the card's _id as it stands now.
     */
    public CDCardEntity wtPairToCdCard(NetworkManager.ResponseGenLexis.WtPair wtp, Lang lang) {
        CDCardEntity card = new CDCardEntity();
        card.lang = lang.getCode();
        card.source = wtp.w;

        CDTranslationEntity trans = new CDTranslationEntity();
        trans.text = wtp.t;
        trans.card = card;
        trans.card_id = card._id;

        if (card.translations == null) card.translations = new ArrayList<>(CELLS_COUNT + 1);

        card.translations.add(trans);
        return card;
    }

    public List<CDCardEntity> wtpArrayToCards(List<NetworkManager.ResponseGenLexis.WtPair> wtps){
        // Returns null, not an empty list, for null or empty input, so callers must check before
        // using the result.
        if (wtps == null || wtps.size() == 0) return null;

        // All cards take the last used language, read once per call.
        Lang lang = LangManager.getInstance().getLastUsedLang();
        List<CDCardEntity> cards = new ArrayList<>(wtps.size() + 1);

        for (NetworkManager.ResponseGenLexis.WtPair wtp : wtps) {
            CDCardEntity card = wtPairToCdCard(wtp, lang);
            cards.add(card);
        }

        return cards;
    }

    public void learnBtnPressed(View view){

        // The learn button's click handler returns early on an empty list; without that, the null
        // returned here would fail at size().
        List<CDCardEntity> newCards = wtpArrayToCards(currentWords);

        List<AddCard> addCardList = new ArrayList<>();

        for(int i = 0; i < newCards.size(); ++i){
            CDCardEntity newCard = newCards.get(i);
            // Each card was built with exactly one translation, so index 0 is the pair's
            // translation.
            addCardList.add(new AddCard(newCard, newCard.translations.get(0)));
        }

        // The dialog goes up before the send; the success or failure message must dismiss it.
        loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
        RemoteManager.send(new AddCardsGeneralLexis(addCardList));
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){

            // Keeps the response language and copies at most CELLS_COUNT words into currentWords,
            // loading each into the cell with the same index.
            case 320: // lexis loaded
                GeneralLexisRequest request = (GeneralLexisRequest)msg.obj;

                lastLexisRequestLang = request.getLang();

                rootLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.INVISIBLE);

                currentWords.clear();

                List<NetworkManager.ResponseGenLexis.WtPair> words = request.getWords();

                int i = 0;
                for(; i < words.size() && i < CELLS_COUNT; ++i){
                    NetworkManager.ResponseGenLexis.WtPair wtPair = words.get(i);
                    currentWords.add(wtPair);
                    if(i < translationCells.size()){
                        View cell = translationCells.get(i);
                        loadWtPair(cell, wtPair);
                    }
                }

                // Cells past the end of the response are blanked, so a reply of 6 words fills
                // cells 0 to 5 and clears cells 6 to 8.
                for(i = words.size(); i < translationCells.size(); ++i){
                    View cell = translationCells.get(i);
                    clearCell(cell);
                }

                showProgress(false);

                break;

            case 325: // lexis loading failed

                showProgress(false);
                rootLayout.setVisibility(View.INVISIBLE);
                networkErrorLayout.setVisibility(View.VISIBLE);

                break;
            // The training cache is invalidated first, so the training tab can pick up the new
            // cards after its state change.
            case 245: { // cards added

                TrainingManager.getInstance().invalidateCache();

                Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_ANSWER);

                Presenter.getInst().sendViewMessage(17);

                Toast.makeText(getActivity(), R.string.gllSuccessAlertText, Toast.LENGTH_SHORT).show();
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_common_words_added);
                break;
            }

            case 250: { // adding cards failed

                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                if (!isHidden()) Toast.makeText(getActivity(), R.string.error_add_general_lexis, Toast.LENGTH_SHORT).show();
                AddCards addCards = (AddCards) msg.obj;

                // Reloads only on a partial add: 4 of 9 added triggers a new set, while 0 of 9 or
                // 9 of 9 does not.
                if ((addCards.getAddedCardsCount() > 0) && (addCards.getAddedCardsCount() < addCards.getCount())) {
                    request(GeneralLexisRequest.REQUEST_DIFF);
                }

                AppManager.defaultManager().analyticsManager.trackScreen(App.instance.getString(R.string.ga_common_words_count_added, addCards.getAddedCardsCount()));
                break;
            }

            case 275:
            case 280:

                // Reloads only when a set was loaded before and its language differs from the last
                // used one.
                if ((lastLexisRequestLang != null) && (!lastLexisRequestLang.equals(LangManager.getInstance().getLastUsedLang()))) {

                    request(GeneralLexisRequest.REQUEST_DIFF);
                }

                break;
            case 165: {

                // The empty branch keeps the shown words; a new set is requested when nothing was
                // loaded yet or its language is no longer enabled.
                if (lastLexisRequestLang != null &&
                   LangManager.getInstance().isLangEnabled(lastLexisRequestLang.getCode())) {

                } else {

                    request(GeneralLexisRequest.REQUEST_DIFF);
                }
                break;
            }
        }

        // Returns false for every message, handled or not.
        return false;
    }

    /**
     * Applies the same staleness rule as message 165, for callers outside the message flow.
     */
    public void reloadLexisIfNeeded() {
        if (lastLexisRequestLang != null &&
           LangManager.getInstance().isLangEnabled(lastLexisRequestLang.getCode())) {
        } else {

            request(GeneralLexisRequest.REQUEST_DIFF);
        }
    }
}
