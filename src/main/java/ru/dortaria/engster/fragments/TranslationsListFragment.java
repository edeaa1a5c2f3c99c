/*
 * Lists translations one per row and shows an image beside them, passing a tapped translation, or
 * a press of the own-translation button, to the parent listener stored in onAttach. The list,
 * image view and button are bound in onViewCreated, so updateTranslations works only after the
 * view has been created. The adapter holds the only copy of the shown list, and taps read the
 * translation back from it.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.App;

/**
 * Translations of the word on the translate screen, with the word's image. A tap on a
 * translation picks it; the button below offers an own translation. Both go to the parent.
 */
public class TranslationsListFragment extends BaseController {

    private TranslationsListFragmentListener listener;

    private ImageView imageView;
    private View ownTranslationButton;
    private ArrayAdapter<String> adapter;

    public interface TranslationsListFragmentListener {
        void onTranslationSelected(String translation);

        void onAddOwnTranslation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(TranslationsListFragmentListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_translations_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.translations_image_view);
        ownTranslationButton = view.findViewById(R.id.own_translation_button);

        // The adapter starts on its own empty list, so no rows appear until updateTranslations
        // fills it.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) view.findViewById(R.id.translations_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the adapter, so the text passed on is exactly the
                // text of the row that was shown.
                listener.onTranslationSelected(adapter.getItem(position));
            }
        });

        ownTranslationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddOwnTranslation();
            }
        });
    }

    /**
     * A null or empty list clears the screen: no rows, no image and no own-translation button.
     */
    public void updateTranslations(List<String> translations, String image) {
        adapter.clear();
        if (translations != null) {
            adapter.addAll(translations);
        }

        // Counted after filling, so a null list and an empty list both give zero and hide the
        // button.
        boolean empty = adapter.getCount() == 0;
        ownTranslationButton.setVisibility(empty ? View.GONE : View.VISIBLE);

        // The image is shown only when there are rows and a non-empty address; e.g. two
        // translations and no image hides just the image.
        if (empty || TextUtils.isEmpty(image)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Copies the shared App.options and adds only a fallback drawable for a failed load,
            // so all other display settings stay as in App.options.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cloneFrom(App.options)
                    .showImageOnFail(R.drawable.image_fake)
                    .build();
            // Passing false to ImageViewAware tells the loader not to use the view's measured size
            // when it picks the decode size.
            ImageLoader.getInstance().displayImage(image, new ImageViewAware(imageView, false), options);
        }
    }
}
