/*
 * Serves as the base fragment that nests screens through its child FragmentManager. While
 * needSubscribe is true, it registers itself with RemoteManager as a Handler.Callback from attach
 * until detach. The back key pops the child back stack first, and listener interfaces are resolved
 * from the parent fragment or the host activity. handleMessage answers false, so subclasses
 * override it to react to messages.
 */
package ru.dortaria.engster.controller.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.remote.RemoteManager;

/**
 * Базовый фрагмент.
 * В нем заключена общая логика работы всех дочерних классов
 */
public class BaseController extends Fragment implements Handler.Callback {

  /**
   * Read in both onAttach and onDetach, so a subclass must set it before attach and keep it
   * unchanged until detach, or the subscribe and unsubscribe calls will not pair up.
   */
  protected boolean needSubscribe = true;//разрешение на подключение к подписке

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
  }

  protected void replace( int viewId, BaseController fragment, boolean back, String fragmentTag ){
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    // The back stack entry is named after the fragment class, and popping it in onBackPressed
    // brings back the child that was replaced.
    if (back) {
      fragmentTransaction.addToBackStack(fragment.getClass().getName());
    }
    // A null or empty tag falls back to the fragment's own getFragmentTag, which is empty unless a
    // subclass overrides it.
    fragmentTransaction.replace(viewId, fragment, TextUtils.isEmpty(fragmentTag) ? fragment.getFragmentTag() : fragmentTag);
    // commitAllowingStateLoss runs the transaction even after state was saved instead of throwing,
    // but the change can be lost when that state is restored.
    fragmentTransaction.commitAllowingStateLoss();
  }

  protected void replace( int viewId, BaseController fragment, boolean back ){
    replace(viewId, fragment, back, null );
  }

  protected void addFragment( int viewId, BaseController fragment, boolean back ){
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    if (back) {
      fragmentTransaction.addToBackStack(fragment.getClass().getName());
    }
    fragmentTransaction.add( viewId, fragment, fragment.getFragmentTag() );
    fragmentTransaction.commitAllowingStateLoss();
  }

  protected BaseController findFragment( String tag ){
    return (BaseController) getChildFragmentManager().findFragmentByTag( tag );
  }

  protected void remove( BaseController fragment ){
    if( fragment != null ){
      getChildFragmentManager().beginTransaction().remove( fragment ).commitAllowingStateLoss();
    }
  }

  @Override
  public void onAttach( Activity activity ) {
    super.onAttach(activity);
    if( needSubscribe ) RemoteManager.subscribe( this );
  }

  @Override
  public void onDetach() {
    if( needSubscribe ) RemoteManager.unsubscribe( this );
    super.onDetach();
  }

  protected String getFragmentTag() {
    return "";
  }

  @Override
  public boolean handleMessage( Message msg ) {
    return false;
  }

  /**
   * если вернулось true, родительский фрагмент не обрабатывает нажатие
   */
  public boolean onBackPressed(){
    // Pops only one child entry per press and answers true so the caller stops there; with an
    // empty child stack it answers false and the parent handles the key.
    if( getChildFragmentManager() != null ) {
      int count = getChildFragmentManager().getBackStackEntryCount();
      if ( count > 0 ) {
        getChildFragmentManager().popBackStack();
        return true;
      }
    }
    return false;
  }

  protected void hideKeyboard(){
    ((RootActivity)getActivity()).hideKeyboard();
  }

  /**
   * Проверяет, превратился ли данный фрагмент в зомбика
   * @return если фрагмент в зомбика, возвращает false
   */
  public boolean isFragmentAlive(){
    return getActivity() != null && isAdded() && !isDetached() && getView() != null && !isRemoving();
  }

  protected <T> T getParentAsListener( Class<T> cls ) {
    // The parent fragment is preferred over the activity, and the unchecked cast holds because
    // isInstance was checked first; if neither implements cls a RuntimeException is thrown.
    if( getParentFragment() != null && cls.isInstance( getParentFragment() ) ) {
      return (T) getParentFragment();
    }
    else if( (getActivity() != null) && cls.isInstance( getActivity() ) ) {
      return (T)getActivity();
    }
    throw new RuntimeException( "Parent fragment of activity must implements " + cls.getName() );
  }
}
