/*
 * Dialog where the user picks one of five languages. Each button carries its Lang object as a tag,
 * and all five share one click listener that reads the tag and passes it, with this dialog, to the
 * parent listener found in onAttach. The dialog neither stores the choice nor dismisses itself;
 * that is left to the parent. The Spanish, Italian, German and French buttons are hidden together
 * with their separators when LangManager reports that language disabled, while English is always
 * shown.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseDialogFragment;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;

/**
 * Диалог для выбора языка
 */

public class PickLanguageDialogFragment extends BaseDialogFragment {

    private Button langEnBtn;
    private Button langEsBtn;
    private Button langItBtn;
    private Button langDeBtn;
    private Button langFrBtn;
    /**
     * Separators 2 to 5 pair with the ES, IT, DE and FR buttons in that order; English has none,
     * so it never needs hiding.
     */
    private View separator_2;
    private View separator_3;
    private View separator_4;
    private View separator_5;

    private PickLanguageDialogFragmentListener listener;


    /**
     * The dialog is passed along so one parent can tell dialogs apart and dismiss the right one.
     */
    public interface PickLanguageDialogFragmentListener {
        void languageSelected(DialogFragment fragment, Lang lang);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Found once on attach; the click handler below calls it directly.
        listener =  getParentAsListener(PickLanguageDialogFragmentListener.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set, which is why the title bar
        // is removed here, before the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.langs_alert_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        separator_2 = view.findViewById(R.id.separator_2);
        separator_3 = view.findViewById(R.id.separator_3);
        separator_4 = view.findViewById(R.id.separator_4);
        separator_5 = view.findViewById(R.id.separator_5);

        langEnBtn = (Button) view.findViewById(R.id.ladlBtnEN);
        langEsBtn = (Button) view.findViewById(R.id.ladlBtnES);
        langItBtn = (Button) view.findViewById(R.id.ladlBtnIT);
        langDeBtn = (Button) view.findViewById(R.id.ladlBtnDE);
        langFrBtn = (Button) view.findViewById(R.id.ladlBtnFR);

        // Storing the Lang in the tag lets one listener serve every button without a switch on
        // view ids.
        langEnBtn.setTag(LangManager.getInstance().getLang(LangManager.EN));
        langEsBtn.setTag(LangManager.getInstance().getLang(LangManager.ES));
        langItBtn.setTag(LangManager.getInstance().getLang(LangManager.IT));
        langDeBtn.setTag(LangManager.getInstance().getLang(LangManager.DE));
        langFrBtn.setTag(LangManager.getInstance().getLang(LangManager.FR));

        langEnBtn.setOnClickListener(languageClickListener);
        langEsBtn.setOnClickListener(languageClickListener);
        langItBtn.setOnClickListener(languageClickListener);
        langDeBtn.setOnClickListener(languageClickListener);
        langFrBtn.setOnClickListener(languageClickListener);

        // Using GONE rather than INVISIBLE removes both the button and its separator from the
        // layout, so no empty gap or stray line remains.
        if (!LangManager.getInstance().isLangEnabled(LangManager.ES)) {
            separator_2.setVisibility(View.GONE);
            langEsBtn.setVisibility(View.GONE);
        }
        if (!LangManager.getInstance().isLangEnabled(LangManager.IT)) {
            separator_3.setVisibility(View.GONE);
            langItBtn.setVisibility(View.GONE);
        }
        if (!LangManager.getInstance().isLangEnabled(LangManager.DE)) {
            separator_4.setVisibility(View.GONE);
            langDeBtn.setVisibility(View.GONE);
        }
        if (!LangManager.getInstance().isLangEnabled(LangManager.FR)) {
            separator_5.setVisibility(View.GONE);
            langFrBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Клик по любой кнопке смены языка
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        // Any view using this listener must carry a Lang tag, since the cast below depends on it.
        @Override
        public void onClick(View v) {
            //получаем язык и передаем его в листнер
            Lang lang = (Lang) v.getTag();
            listener.languageSelected(PickLanguageDialogFragment.this, lang);
        }
    };
}
