/*
 * A non-cancellable progress dialog that opens the shared WebSocket connection, authenticates on
 * it and tells its parent when the server answers. Creating the dialog calls connect, and onOpen
 * then sends a WsAuth payload. A WsPayloadResponseAuth arriving in onPayload stores the returned
 * profile in UserController and calls socketConnected on the parent. An error or a close dismisses
 * the dialog; on success the parent is left to dismiss it. Socket events reach the fragment only
 * between onAttach and onDetach, where it registers and unregisters with WebSocketManager.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseDialogFragment;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.WebSocketManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.network.models.ws.WsAuth;
import ru.dortaria.engster.network.models.ws.WsPayloadResponseAuth;
import ru.dortaria.engster.remote.models.base.WsPayloadResponse;
import ru.dortaria.engster.utils.UserController;

public class WebSocketConnectFragment extends BaseDialogFragment implements WebSocketManager.WebSocketListener {

    private WebSocketConnectFragmentListener listener;
    private String duelId;
    private DuelProfile opponentProfile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent is resolved as the listener while attaching, so it is set before any socket
        // event can reach onPayload.
        listener = getParentAsListener(WebSocketConnectFragmentListener.class);
        WebSocketManager.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach stops socket events from reaching a detached
        // fragment.
        WebSocketManager.getInstance().removeListener(this);

        super.onDetach();
    }

    public static WebSocketConnectFragment newInstance(@Nullable String duelId, @Nullable DuelProfile opponentProfile) {

        WebSocketConnectFragment fragment = new WebSocketConnectFragment();
        // Back presses and outside taps cannot close the dialog; it ends only through dismiss
        // calls.
        fragment.setCancelable(false);

        Bundle args = new Bundle();
        // Empty or null values are left out, so the containsKey checks in onCreateDialog turn them
        // into null fields.
        if(!TextUtils.isEmpty(duelId)) {
            args.putString("extra_duel_id", duelId);
        }
        if(opponentProfile != null){
            args.putParcelable("extra_opponent_profile", opponentProfile);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        duelId = getArguments().containsKey("extra_duel_id") ? getArguments().getString("extra_duel_id") : null;
        opponentProfile = getArguments().containsKey("extra_opponent_profile") ?
                (DuelProfile) getArguments().getParcelable("extra_opponent_profile") : null;

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(App.instance.getString(R.string.please_wait));

        // connect runs each time the dialog is created, including when it is recreated from saved
        // state.
        WebSocketManager.getInstance().connect();
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * A failed connect ends the wait, so the dialog that cannot be cancelled goes away.
     */
    @Override
    public void onError(Exception error) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onPayload(WsPayloadResponse payload) {

        // Other payload types are ignored, and the dialog keeps waiting.
        if (payload instanceof WsPayloadResponseAuth) {
            WsPayloadResponseAuth auth = (WsPayloadResponseAuth) payload;

            UserController.getInstance().setProfile(auth.getUserProfile());
            listener.socketConnected(duelId, opponentProfile);
        }

    }

    @Override
    public void onClose(int code, String reason) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onOpen() {
        // Authentication is sent only after the socket is open; the reply is handled in onPayload.
        WebSocketManager.getInstance().sendPayload(new WsAuth());
    }

    public interface WebSocketConnectFragmentListener{

        void socketConnected(String duelId, DuelProfile opponentProfile);
    }
}
