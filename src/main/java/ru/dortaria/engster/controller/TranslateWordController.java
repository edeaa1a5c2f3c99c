/*
 * Runs the word translation screen. Typed text is saved to the "twcBuffer" setting, held back for
 * one second by translateHandler, then sent as a Volley TranslateWordRequest for the current
 * direction language. A successful response fills the child TranslationsListFragment, stores the
 * source and both languages for card creation, updates LangManager's last used language and passes
 * the result to ClipboardMonitorService. Choosing a listed translation, or typing one's own,
 * builds a card and sends it through RemoteManager behind a progress dialog. handleMessage
 * receives the add results, bad-translation reports and direction changes. Whenever the code
 * itself writes the input, it detaches the text watcher so that the write starts no new request.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.database.CDTranslationEntity;
import ru.dortaria.engster.fragments.AddOwnTranslationFragment;
import ru.dortaria.engster.fragments.PickLanguageDialogFragment;
import ru.dortaria.engster.fragments.TranslationsListFragment;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.models.Translation;
import ru.dortaria.engster.network.TranslateWordRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.TranslateWord;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.models.AddCardTranslation;
import ru.dortaria.engster.service.ClipboardMonitorService;
import ru.dortaria.engster.utils.ErrorUtils;
import ru.dortaria.engster.utils.FileUtils;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.SimpleTextWatcher;
import ru.dortaria.engster.utils.Utils;

/**
 * Fragment controller for the translate tab. It is the listener for its child translation list,
 * its language picker and its own-translation form, so their callbacks arrive here.
 */
@SuppressWarnings("deprecation")
public class TranslateWordController extends BaseController
        implements TranslationsListFragment.TranslationsListFragmentListener
                , PickLanguageDialogFragment.PickLanguageDialogFragmentListener
                , AddOwnTranslationFragment.AddOwnTranslationFragmentListener
{

    /**
     * Language whose code is sent with each request. It is set in onCreate, by updateDirection()
     * and by breakTranslateDirection().
     */
    public Lang translateDirectionLang;

    private EditText translateWordEditText;
    private ImageButton playSoundBtn;
    private ViewGroup loadingView;
    private FrameLayout translationPickLanguageLayout;
    private ProgressBar imageProgress;
    private TextView langTextView;
    private ProgressDialog loadingDialog;

    /**
     * Last server response. It stays null until the first response arrives, which is why
     * addNewCard() falls back to extraTranslation for the image and sound.
     */
    private TranslateWord translateWord;

    /**
     * Languages and source word of the last non-empty result. Only updateTranslationResultList()
     * writes them and addNewCard() reads them; for the direction "en2ru" they hold "en", "ru" and
     * the origin word.
     */
    private String translateFrom;
    private String translateTo;
    private String translateSource;

    private TranslateWordControllerListener listener;
    private TranslationsListFragment translationsListFragment;
    /**
     * Translation passed in the "translation" argument. It is shown without any request when the
     * view is first created.
     */
    private Translation extraTranslation;

    private RootActivityHandler rootActivityHandler;

    /**
     * Delivers the delayed word from textChanged() to loadTranslation(). Messages are queued on
     * the looper of the thread that built this controller.
     */
    private final Handler translateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String word = (String) msg.obj;
            loadTranslation(word);
        }
    };

    public static final String STATE_TRANSLATION_FRAGMENT = "state_translation_fragment";
    public static final String NEW_WORD = "new_word";

    /**
     * Comes from the NEW_WORD argument. When true, the input starts empty and the keyboard is
     * shown, instead of restoring the saved word.
     */
    private boolean newWord = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        newWord = getArguments() != null ? getArguments().getBoolean(NEW_WORD) : false;
        // A known language stored under "langDirection" (EN by default) becomes the last used one.
        // An unknown code leaves the previous last used language in place, and that language then
        // becomes the direction.
        String langDirection = Settings.getInstance().getString("langDirection", LangManager.EN);
        Lang lang = LangManager.getInstance().getLang(langDirection);
        if (lang != null)
        {
            LangManager.getInstance().setLastUsedLang(lang.getCode());
        }
        translateDirectionLang = LangManager.getInstance().getLastUsedLang();
        if (getArguments() != null && getArguments().containsKey("translation"))
        {
            extraTranslation = getArguments().getParcelable("translation");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        listener = getParentAsListener(TranslateWordControllerListener.class);
        rootActivityHandler = getParentAsListener(RootActivityHandler.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_translate_word, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Word saved by earlier typing. It is restored into the input unless newWord is set, and
        // it is translated again on first creation.
        String prefWord = Settings.getInstance().getString("twcBuffer");

        imageProgress = (ProgressBar) view.findViewById(R.id.image_progress);

        translateWordEditText = (EditText) view.findViewById(R.id.trancInputET);
        if (newWord)
        {
            ((RootActivity)getActivity()).showKeybord(translateWordEditText);
        }
        else
        {
            translateWordEditText.setText(prefWord);
        }
        translateWordEditText.addTextChangedListener(translateTextWatcher);
        translateWordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done on the keyboard translates at once and skips the one-second delay.
                // Returning false leaves the event unconsumed, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    startTranslation();
                }

                return false;
            }
        });

        playSoundBtn = (ImageButton) view.findViewById(R.id.trancPlayIBtn);
        playSoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBtnPressed(v);
            }
        });

        loadingView = (ViewGroup) view.findViewById(R.id.trancPreloaderFL);
        translationPickLanguageLayout = (FrameLayout) view.findViewById(R.id.translate_pick_lang_layout);
        translationPickLanguageLayout.setVisibility(View.GONE);
        langTextView = (TextView) translationPickLanguageLayout.findViewById(R.id.trancResultLangBtnTV1);
        // The language label only opens the picker in flavors that are not English-only.
        if(!FlavorConfigs.isOnlyEng(getContext())){
            langTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PickLanguageDialogFragment pickLanguageDialogFragment = new PickLanguageDialogFragment();
                    pickLanguageDialogFragment.show(getChildFragmentManager(), "pickLanguage");
                }
            });
        }

        // Draws the label for the starting direction before any result arrives.
        updateDirection(translateDirectionLang);

        translationsListFragment = (TranslationsListFragment) findFragment("translationsFragment");


        // On recreation this block is skipped, so the passed-in translation is not redrawn and no
        // request is sent.
        if(savedInstanceState == null){
            if(extraTranslation != null){
                // The watcher is detached so that writing the source word does not schedule a
                // request; the passed-in translation is drawn directly.
                translateWordEditText.removeTextChangedListener(translateTextWatcher);
                translateWordEditText.setText(extraTranslation.getSource());
                translateWordEditText.addTextChangedListener(translateTextWatcher);
                updateTranslationResultList(extraTranslation);
            }
            // Translates the saved word straight away with no delay; an empty or missing buffer
            // sends nothing.
            if (!TextUtils.isEmpty(prefWord))
            {
                loadTranslation(prefWord);
            }
        }
    }

    public void playBtnPressed(View view)
    {
    }

    /**
     * Builds a card with one translation. From RU, the picked word becomes the card source in the
     * target language and the original text becomes the translation. Otherwise the original is the
     * source and the picked word the translation, with image and sound taken from the last
     * response, or from the passed-in translation before any response. translateFrom must
     * already be set by a non-empty result.
     */
    private void addNewCard(String word)
    {
        CDCardEntity card = new CDCardEntity();
        CDTranslationEntity translation = new CDTranslationEntity();

        if (translateFrom.equalsIgnoreCase(LangManager.RU))
        {
            card.source = word;
            card.lang = translateTo;
            translation.text = translateSource;
        }
        else
        {
            card.lang = translateFrom;
            card.source = translateSource;

            // Before any server response the passed-in translation is the one shown.
            card.image = translateWord != null ? translateWord.getImage() : extraTranslation.getImage();
            card.sound = translateWord != null ? translateWord.getSound() : extraTranslation.getSound();

            translation.text = word;
        }

        translation.card = card;
        translation.card_id = card._id;

        if (card.translations == null)
        {
            card.translations = new ArrayList<CDTranslationEntity>();
        }

        card.translations.add(translation);
        card.is_mutual = true;

        // Sends the card together with its single translation. Case 290 of handleMessage dismisses
        // the dialog shown here and reports success, and case 295 dismisses it and shows the
        // error.
        AddCardTranslation addCards = new AddCardTranslation(card, card.translations.get(0));
        loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
        RemoteManager.send(addCards);
    }

    public void updateDirection(Lang lang)
    {
        translateDirectionLang = lang;
        // Maps the five foreign language codes to their label strings. The label for lang's code
        // is then drawn by updatePickLangDirectionText().
        Map<String, Integer> map = new HashMap<String, Integer>(10);
        map.put(LangManager.EN, R.string.trancLangBtnEN);
        map.put(LangManager.ES, R.string.trancLangBtnES);
        map.put(LangManager.IT, R.string.trancLangBtnIT);
        map.put(LangManager.DE, R.string.trancLangBtnDE);
        map.put(LangManager.FR, R.string.trancLangBtnFR);
        int i = map.get(lang.getCode()).intValue();
        updatePickLangDirectionText(i);
    }

    private void startTranslation()
    {
        // The play button stays hidden while a new word is requested; soundLoaded() shows it again
        // only for non-empty sound data.
        playSoundBtn.setVisibility(View.GONE);

        String s = "";

        // Input of one character or none counts as empty. In that case the saved buffer is cleared
        // and an empty string is passed to loadTranslation().
        if (translateWordEditText.getText().length() > 1)
        {
            s = translateWordEditText.getText().toString();
        }

        Settings.getInstance().put("twcBuffer", s);
        loadTranslation(s);
    }

    public void textChanged()
    {

        String word = translateWordEditText.getText().toString();

        // Any pending delayed word is cancelled first. Only the last edit within one second is
        // translated, and cutting the text down to one character cancels the request.
        translateHandler.removeCallbacksAndMessages(null);
        playSoundBtn.setVisibility(View.GONE);

        if (word.length() >1)
        {
            // The saved buffer keeps line breaks; only the word sent for translation has them
            // turned into spaces.
            Settings.getInstance().put("twcBuffer", word);
            word = word.replace("\n", " ");
            // Debounce: translate one second after the last edit
            Message translateMessage = translateHandler.obtainMessage(1, word);
            translateHandler.sendMessageDelayed(translateMessage, 1000);
        }

    }

    public void showAdded()
    {
        Presenter.getInst().sendViewMessage(20);
        listener.onWordAddedToCards();
    }

    private void loadTranslation(String word)
    {
        loadTranslation(word, true);
    }

    /**
     * reportBadTranslation is passed into the request. Case 280 of handleMessage shows the
     * bad-content toast only when the returned TranslateWord reports it.
     */
    private void loadTranslation(String word, boolean reportBadTranslation)
    {
        String lang = translateDirectionLang.getCode();
        String text = Utils.trimBadSymbols(word);

        // When trimming leaves no text, nothing is sent and the loader stays hidden.
        if (!TextUtils.isEmpty(text))
        {
            loadingView.setVisibility(View.VISIBLE);

            TranslateWordRequest request = new TranslateWordRequest(text, lang, reportBadTranslation, translateWordListener, translateWordErrorListener);
            VolleyNetworkManager.getInstance().addRequest(request);
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_request_send);
        }
    }

    private void showBadContentError(){
        Toast.makeText(getActivity(), R.string.translation_not_found, Toast.LENGTH_SHORT).show();
        RootActivity ra = (RootActivity)getActivity();
        ra.hideKeyboard();
    }

    /**
     * On a network error the list is cleared with an empty list and an empty image string, a toast
     * is shown and the loader is hidden.
     */
    private Response.ErrorListener translateWordErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            translationsListFragment.updateTranslations(new ArrayList<String>(), new String());

            Toast.makeText(getActivity(), R.string.networkErrorText, Toast.LENGTH_SHORT).show();

            loadingView.setVisibility(View.GONE);
        }
    };

    private Response.Listener<TranslateWord> translateWordListener = new Response.Listener<TranslateWord>() {
        @Override
        public void onResponse(TranslateWord response)
        {
            translateWord = response;

            // Direction comes as "<from>2<to>"
            String[] translateDirections = response.getDirection().split("2");

            // fromTranslation is true here, so the picker label moves to the response's target
            // language. The same data then goes to the clipboard service.
            updateTranslationResultList(translateDirections[0], translateDirections[1], response.getOriginWord(), response.getTranslations(), response.getSound(), response.getImage(), true);
            updateClipboardData(translateDirections[0], translateDirections[1], response.getOriginWord(), response.getTranslations(), response.getSound(), response.getImage());

            loadingView.setVisibility(View.GONE);
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_response_recieved);
        }
    };

    private void updateClipboardData(String from, String to, String source, List<String> translations, String sound, String image){
        // Every response is logged through FileUtils, but the service is started only when at
        // least one translation came back.
        FileUtils.write("Translated word; from: " + from + ", to: " + to + "; originWord: " + source);
        FileUtils.write("Translations:", translations);
        if(translations != null && translations.size()>0){
            Translation translation = new Translation(from, to, source, translations, sound, image);
            Intent intent = new Intent(getContext(), ClipboardMonitorService.class);
            // The action string is built from the app's package name, so the service can tell this
            // intent apart from others.
            intent.setAction(App.instance.getPackageName() + ".action.dortaria.word_translated");
            intent.putExtra("translation", translation);
            App.instance.startService(intent);
        }
    }

    /**
     * Shows a passed-in translation. fromTranslation is false, so the picker label keeps the
     * current direction.
     */
    private void updateTranslationResultList(Translation translation){
        updateTranslationResultList(translation.getFrom()
            , translation.getTo()
            , translation.getSource()
            , translation.getTranslations()
            , translation.getSound()
            , translation.getImage(), false);
    }

    private void updateTranslationResultList(String from, String to, String originWord, List<String> translations, String sound, String image, boolean fromTranslation)
    {
        // With no translations the stored languages and source stay as they were. The picker is
        // made INVISIBLE, so it keeps its space, and the list is updated with the same empty or
        // null list.
        if (translations == null || translations.size() == 0)
        {
            responsedNoTranslations();
            translationPickLanguageLayout.setVisibility(View.INVISIBLE);
            translationsListFragment.updateTranslations(translations, image);
            return;
        }

        translationPickLanguageLayout.setVisibility(View.VISIBLE);
        translateFrom = from;
        translateTo = to;
        translateSource = originWord;

        // The watcher is detached while the origin word is written back. Otherwise textChanged()
        // would schedule a new request for the word that was just translated.
        translateWordEditText.removeTextChangedListener(translateTextWatcher);
        translateWordEditText.setText(translateSource);

        // The non-Russian side becomes the last used language, so "ru2en" and "en2ru" both store
        // "en".
        if(translateFrom.equals(LangManager.RU)){
            LangManager.getInstance().setLastUsedLang(translateTo.toLowerCase(Locale.getDefault()));
        }else{
            LangManager.getInstance().setLastUsedLang(translateFrom.toLowerCase(Locale.getDefault()));
        }

        translationsListFragment.updateTranslations(translations, image);

        translateWordEditText.addTextChangedListener(translateTextWatcher);

        AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_result_screen);

        // Only server results redraw the label. Their target language is lowercased and looked up
        // among six codes, including "ru", which maps to the native-language label.
        if(fromTranslation){
            Map<String, Integer> langs = new HashMap<String, Integer>(10);
            langs.put("ru".toLowerCase(), R.string.trancLangBtnNative);
            langs.put("en".toLowerCase(), R.string.trancLangBtnEN);
            langs.put("es".toLowerCase(), R.string.trancLangBtnES);
            langs.put("fr".toLowerCase(), R.string.trancLangBtnFR);
            langs.put("de".toLowerCase(), R.string.trancLangBtnDE);
            langs.put("it".toLowerCase(), R.string.trancLangBtnIT);
            updatePickLangDirectionText(langs.get(to.toLowerCase(Locale.getDefault())));
        }
    }


    private void soundLoaded(CDSoundEntity cdSound)
    {
        // A missing, empty or data-less sound leaves the play button hidden.
        if (cdSound == null || cdSound.data == null || cdSound.data.length == 0)
        {
            return;
        }

        playSoundBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The toast and the hidden keyboard appear only while the translate tab is selected, so a
     * result that arrives on another tab stays silent.
     */
    public void responsedNoTranslations(){
        if(rootActivityHandler.getSelectedFragment() == BaseTabController.TabFragment.TRANSLATE){
            Toast.makeText(getActivity(), getString(R.string.translation_not_found), Toast.LENGTH_SHORT).show();
            RootActivity ra = (RootActivity)getActivity();
            ra.hideKeyboard();
        }
    }

    /**
     * setText("") runs with the watcher attached. textChanged() then cancels any pending delayed
     * word and hides the play button.
     */
    public void resetWord()
    {
        translationsListFragment.updateTranslations(new ArrayList<String>(), new String());
        translateWordEditText.setText("");
        translationPickLanguageLayout.setVisibility(View.GONE);
        remove(findFragment("TranslationsListFragment"));
        playSoundBtn.setVisibility(View.GONE);
    }



    /**
     * Points requests back to English without redrawing the label and without changing
     * LangManager's last used language.
     */
    public void breakTranslateDirection()
    {
        translateDirectionLang = LangManager.getInstance().getLang(LangManager.EN);
    }

    /**
     * Handles app messages by their numeric code and always returns false.
     */
    @Override
    public boolean handleMessage(android.os.Message msg)
    {
        switch (msg.what)
        {
            // Bad-content result: the loader is hidden in every case, but the toast appears only
            // when the request asked for reporting.
            case 280:
            {
                loadingView.setVisibility(View.GONE);

                TranslateWord translate = (TranslateWord) msg.obj;

                if (translate.isReportBadTranslations())
                {
                    showBadContentError();
                }
            }
            break;

            // A card was added: the progress dialog is dismissed if it is still shown, then
            // success is reported through showAdded().
            case 290:
            {
                AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_result_word_added_to_cards);

                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }

                Presenter.getInst().sendViewMessage(17);
                showAdded();
            }
            break;

            // A card add failed. The error code from the response, or 0 when it carries none, is
            // turned into toast text by ErrorUtils.
            case 295:
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }

                AddCardTranslation addCards = (AddCardTranslation) msg.obj;
                int i = 0;
                if (addCards.getError() != null)
                {
                    i = addCards.getError().getCode();
                }

                Toast.makeText(getActivity(), ErrorUtils.getCodeDescription(i), Toast.LENGTH_SHORT).show();

            }
            break;

            // Direction changed elsewhere: the label follows LangManager's last used language, and
            // the input is reloaded with no bad-translation toast.
            case 165:
            {
                updateDirection(LangManager.getInstance().getLastUsedLang());
                loadTranslation(translateWordEditText.getText().toString(), false);
                break;
            }
        }

        return false;
    }

    @Override
    public void onTranslationSelected(String translation) {
        AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_result_word_selected);
        addNewCard(translation);
    }

    @Override
    public void onAddOwnTranslation() {
        replace(R.id.translations_container, new AddOwnTranslationFragment(), true);
    }

    /**
     * Underline and accent colour cover the first langLabel.length() characters. They mark just
     * the language name only when trancResultText puts that name first.
     */
    private void updatePickLangDirectionText(int langLabelId) {
        String langLabel = App.instance.getString(langLabelId).toLowerCase(Locale.getDefault());
        String fullLangLabel = App.instance.getString(R.string.trancResultText, langLabel);
        Spannable langSpannable = new SpannableString(fullLangLabel);
        langSpannable.setSpan(new UnderlineSpan(), 0, langLabel.length(), Spannable.SPAN_POINT_POINT);
        langSpannable.setSpan(new ForegroundColorSpan(App.instance.getResources().getColor(R.color.colorAccent)), 0, langLabel.length(), Spannable.SPAN_POINT_POINT);
        langTextView.setText(langSpannable);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Choosing the current language again does nothing. Any other language redraws the label,
     * becomes the last used one and reloads the input with bad-translation reporting on.
     */
    @Override
    public void languageSelected(DialogFragment dialog, Lang lang)
    {
        dialog.dismiss();
        if (!lang.equals(translateDirectionLang))
        {
            updateDirection(lang);
            LangManager.getInstance().setLastUsedLang(lang.getCode());
            playSoundBtn.setVisibility(View.GONE);
            loadTranslation(translateWordEditText.getText().toString());
        }
    }

    @Override
    public void onAddOwnTranslation(String word) {
        // Adds the card from the typed word, then pops the child back stack to leave the form
        // opened by onAddOwnTranslation().
        addNewCard(word);
        getChildFragmentManager().popBackStack();
    }

    /**
     * Focus is requested first so that the keyboard attaches to the input; SHOW_FORCED asks for it
     * even without a user tap.
     */
    public void showKeyboardForInput() {
        translateWordEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)App.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(translateWordEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Notified by showAdded() once a card has been added.
     */
    public interface TranslateWordControllerListener {
        void onWordAddedToCards();
    }

    /**
     * Attached once the field is restored, so the restored text schedules nothing.
     */
    private SimpleTextWatcher translateTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            textChanged();
        }
    };
}
