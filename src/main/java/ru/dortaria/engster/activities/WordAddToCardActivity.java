/*
 * Adds a word pair taken from an incoming translation as a card, sent through RemoteManager.
 * onCreate reads the Translation extra. If a single "translate_result" is present, it is sent at
 * once; if a "translate_results" list is present, the user picks one entry. addWordToCard builds
 * the card and sends it. The activity is subscribed to RemoteManager from onCreate to onDestroy,
 * and handleMessage swaps the spinner for the confirmation view on code 305. Both buttons only
 * close the screen.
 */
package ru.dortaria.engster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.adapters.WordAddToCardListAdapter;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.models.Translation;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.models.AddCard;
import ru.dortaria.engster.remote.models.AddCardsFromWidget;

public class WordAddToCardActivity extends Activity implements Handler.Callback{

    private View workAddedToCardListView;
    private View workAddedToCardView;
    private Button cancelButton;
    private Button okButton;

    private ProgressBar loadingBar;
    private ListView translatedResultsListView;

    private List<String> translatedResultList;
    private String translatedResult;

    private Translation translation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribes before any send can happen. The matching unsubscribe is in onDestroy.
        RemoteManager.subscribe(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_word_to_card);

        workAddedToCardListView = findViewById(R.id.word_list_add_to_card_view);
        translatedResultsListView = (ListView) findViewById(R.id.translated_result_list);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        workAddedToCardView = findViewById(R.id.word_added_to_card_view);

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must be present, because getSource is called on it below without a null check.
        translation = getIntent().getParcelableExtra("translation");

        String origin = translation.getSource();
        getIntent().getExtras().getString("translate_result");

        // The single result wins when both extras are present. With neither extra, nothing is sent
        // and only the layout's initial views show.
        if(getIntent().hasExtra("translate_result")) {
            translatedResult = getIntent().getStringExtra("translate_result");
            addWordToCard(origin, translatedResult);
        }else if(getIntent().hasExtra("translate_results")) {
            translatedResultList = getIntent().getStringArrayListExtra("translate_results");

            workAddedToCardListView.setVisibility(View.VISIBLE);
            translatedResultsListView.setAdapter(new WordAddToCardListAdapter(this, translatedResultList));
            // The spinner is hidden while the list waits for a pick. addWordToCard shows it again.
            loadingBar.setVisibility(View.INVISIBLE);

            translatedResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    addWordToCard(origin, translatedResultList.get(position));
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        RemoteManager.unsubscribe(this);
        super.onDestroy();
    }

    public void addWordToCard(String origin, String word){
        workAddedToCardListView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        // Reads the field through this before the local variable of the same name, declared below,
        // shadows it.
        final String translateFrom = this.translation.getFrom();
        final String translateTo = this.translation.getTo();

        final CDCardEntity card = new CDCardEntity();
        final CDTranslationEntity translation = new CDTranslationEntity();

        // The card source is always the side that is not LangManager.RU (compared ignoring case).
        // From RU to a target language, the picked word becomes card.source with the target as
        // lang, and origin becomes the translation text. Otherwise origin is the source,
        // translateFrom is the lang, and the picked word is the translation.
        if (translateFrom.equalsIgnoreCase(LangManager.RU)) {
            card.source = word;
            card.lang = translateTo;
            translation.text = origin;
        }
        else {
            card.source = origin;
            card.lang = translateFrom;
            translation.text = word;
        }

        card.is_mutual = true;
        card.translations = new ArrayList<CDTranslationEntity>();
        card.translations.add(translation);

        // Back-links the translation to its card, so each refers to the other.
        translation.card = card;

        List<AddCard> addCardList = new ArrayList<AddCard>();
        // Sends a list holding this one card; the request type takes a list.
        addCardList.add(new AddCard(card, card.translations.get(0)));

        RemoteManager.send(new AddCardsFromWidget(addCardList));
    }

    @Override
    public boolean handleMessage(Message msg) {
        final int code = msg.what;

        switch (code) {
            // card was added
            case 305: {
                workAddedToCardView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                // Once the card is shown as added, code 17 is forwarded to the Presenter.
                Presenter.getInst().sendViewMessage(17);
            }
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
