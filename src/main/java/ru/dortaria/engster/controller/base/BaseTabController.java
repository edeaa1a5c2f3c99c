/*
 * Base for the main screen's tab fragments. On attach it resolves an action bar listener and a
 * subscribe bar listener from the parent fragment or activity, and on create it watches its own
 * child back stack so the action bar back button appears whenever a child screen is stacked. If
 * the layout has a subscribe_text_view, that view is styled once in onViewCreated, and its
 * visibility is recomputed on start, on unhide, on login and on logout. The onUser hooks only log
 * here and are meant for subclasses to override.
 */
package ru.dortaria.engster.controller.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.ActionBarUpdateListener;
import ru.dortaria.engster.utils.FontSpan;
import ru.dortaria.engster.utils.L;
import ru.dortaria.engster.utils.TypefaceUtils;
import ru.dortaria.engster.utils.Utils;

/**
 * Базовый класс для фрагментов в табах главного экрана
 */
public abstract class BaseTabController extends BaseController
    implements FragmentManager.OnBackStackChangedListener{


  private ActionBarUpdateListener actionBarUpdateListener;
  private SubscribeBarListener subscribeBarListener;

  private TextView subscribeTextView;

  private Bundle extras;

  public static enum TabFragment {
    TRANSLATE,
    VIDEO,
    TRAINING,
    CARDS,
    SETTINGS,
    DUEL,
    PROFILE,
    GENERAL_LEXIS,
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Both lookups throw if the host lacks the interface, and they run after super.onAttach, so
    // the RemoteManager subscription is already in place.
    actionBarUpdateListener = getParentAsListener(ActionBarUpdateListener.class);
    subscribeBarListener = getParentAsListener(SubscribeBarListener.class);
  }

  public boolean isCanShowSubscribeBar(){
    return true;
  }

  public void onUserLoggedIn(){
    L.d("on user stats updated called");
    updateSubscribeBarVisibility();
  }

  public void onUserStatsUpdated(){
    L.d("on user stats updated called");
  }

  public void onUserDuelProfileUpdated(){
    L.d("on user duel profile updated called");
  }

  public void onUserCardsUpdated(){
    L.d("on user cards updated called");
  }

  public void onUserLangsUpdated(){
    L.d("on user langs updated called");
  }

  public void onUserLangsSynchronized(){
    L.d("on user langs synchronized called");
  }

  public void onUserLogout(){
    L.d("on user logout called");
    updateSubscribeBarVisibility();
  }

  public void updateSubscribeBarVisibility() {
    boolean isUserLoggedIn = Utils.isUserLoggedIn();
    if (subscribeTextView != null) {
      // The bar is shown only when no user is logged in and the subclass allows it; a null view,
      // before onViewCreated or in a layout without the bar, is skipped.
      subscribeTextView.setVisibility(!isUserLoggedIn && isCanShowSubscribeBar() ? View.VISIBLE : View.GONE);
    }
  }

  public abstract String getTitle();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered in onCreate so child pushes and pops reach onBackStackChanged, which relies on
    // actionBarUpdateListener having been set in onAttach.
    getChildFragmentManager().addOnBackStackChangedListener( this );
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    subscribeTextView = (TextView) view.findViewById(R.id.subscribe_text_view);
    if (subscribeTextView != null) {
      Drawable iconDrawable = getResources().getDrawable(R.drawable.subscribe_bar_icon);
      subscribeTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);

      String firstLine = getString(R.string.non_authorized_bar_title);
      String text = getString(R.string.non_authorized_bar_text);
      Spannable spanText = new SpannableStringBuilder(firstLine + "\n" + text);
      int fontSize = getResources().getDimensionPixelSize(R.dimen.subscribe_view_subtext_size);
      // The smaller serif span starts at the newline and runs to the end; with a 10-character
      // title and 20-character text it covers indexes 10 to 31, leaving the title in the view's
      // own font.
      spanText.setSpan(new FontSpan(TypefaceUtils.loadTypeface(getString(R.string.font_officina_serif_book_c)), fontSize),
              firstLine.length(), spanText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

      subscribeTextView.setText(spanText);
      subscribeTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          subscribeBarListener.onSubscribeBarSelected();
        }
      });
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    updateSubscribeBarVisibility();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      updateSubscribeBarVisibility();
    }
  }

  public Bundle getExtras() {
    return extras;
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  @Override
  public void onBackStackChanged() {
    int count = getChildFragmentManager().getBackStackEntryCount();
    // One or more stacked child screens show the back button, and zero hides it.
    actionBarUpdateListener.onUpdateActionBarBackButton(count >= 1);
  }

  public interface SubscribeBarListener{
    void onSubscribeBarSelected();
  }
}
