/*
 * Gives dialog fragments the same listener lookup as BaseController: the parent fragment if it
 * implements the interface, else the activity, else a RuntimeException.
 */
package ru.dortaria.engster.controller.base;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

  protected <T> T getParentAsListener( Class<T> cls ) {
    if( getParentFragment() != null && cls.isInstance( getParentFragment() ) ) {
      return (T) getParentFragment();
    }
    else if( (getActivity() != null) && cls.isInstance( getActivity() ) ) {
      return (T)getActivity();
    }
    throw new RuntimeException( "Parent fragment of activity must implements " + cls.getName() );
  }
}
